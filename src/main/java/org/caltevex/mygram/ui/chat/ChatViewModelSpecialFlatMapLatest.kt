/*
 * For a chat id, forwards each message list that the repository observes for that chat, with the
 * "default" argument and wrapped in MessagesMapFlow, into the collector; a null id emits one empty
 * list instead.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Переключает поток сообщений на текущий чат; без чата — пустой список.
 */
class ChatViewModelSpecialFlatMapLatest(
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<List<ChatMessage>>, chatId: String?) {
        val flow: Flow<List<ChatMessage>> = if (chatId == null) flowOf(emptyList()) else MessagesMapFlow(
            viewModel.messageRepository.observeMessagesWithAttachments(chatId, "default"),
            viewModel
        )
        // Suspends until the chosen flow completes or the coroutine is cancelled.
        collector.emitAll(flow)
    }
}
