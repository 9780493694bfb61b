package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends until cancelled; collectLatest drops unfinished work when newer messages arrive.
 */
internal suspend fun ContactChatActivity.observeMessages() {
    viewModel.messages.collectLatest(messagesCollector())
}

/** Hands each list to the adapter through submitChatMessages, which keeps the newest message in view. */
internal fun ContactChatActivity.messagesCollector(): suspend (List<ChatMessage>) -> Unit = { submitChatMessages(it) }
