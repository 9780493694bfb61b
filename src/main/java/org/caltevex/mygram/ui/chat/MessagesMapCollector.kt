/*
 * Maps each list of stored messages into chat messages for the downstream collector, reversing the
 * list's order before mapping.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.data.repository.MessageWithAttachment

internal class MessagesMapCollector(
    private val collector: FlowCollector<List<ChatMessage>>,
    private val viewModel: ChatViewModel
) : FlowCollector<List<MessageWithAttachment>> {
    override suspend fun emit(value: List<MessageWithAttachment>) {
        // A missing contact falls back to "Unknown", and a missing own key falls back to an empty
        // string.
        collector.emit(with(viewModel) { value.reversed().map { it.toChatMessage(currentContact?.name ?: "Unknown", myPublicKey ?: "") } })
    }
}
