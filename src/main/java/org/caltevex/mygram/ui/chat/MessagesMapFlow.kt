/*
 * Exposes a stored-message flow as a flow of chat-message lists. Each collect subscribes upstream
 * afresh through a MessagesMapCollector.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.data.repository.MessageWithAttachment

internal class MessagesMapFlow(
    private val flow: Flow<List<MessageWithAttachment>>,
    private val viewModel: ChatViewModel
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        flow.collect(MessagesMapCollector(collector, viewModel))
    }
}
