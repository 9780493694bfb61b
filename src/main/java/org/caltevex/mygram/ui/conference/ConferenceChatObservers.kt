package org.caltevex.mygram.ui.conference

// ── Observers (suspend-функции, собирающие потоки ViewModel) ─────────────────

internal suspend fun ConferenceChatActivity.observeMessages() {
    // collect suspends for as long as the flow is active. Each observer must run in its own
    // coroutine, or a later one never starts.
    viewModel.messages.collect(MessagesCollector(this))
}

internal suspend fun ConferenceChatActivity.observeLoading() {
    viewModel.isLoading.collect(LoadingCollector(this))
}

internal suspend fun ConferenceChatActivity.observeErrors() {
    viewModel.error.collect(ErrorCollector(this))
}

internal suspend fun ConferenceChatActivity.observeScrollToBottom() {
    viewModel.scrollToBottom.collect(ScrollToBottomCollector(this))
}

internal suspend fun ConferenceChatActivity.observeReplyToMessage() {
    // These two observers write to the same preview container. Each checks the other's current
    // value before hiding it.
    viewModel.replyToMessage.collect(ReplyPreviewCollector(this))
}

internal suspend fun ConferenceChatActivity.observeEditingMessage() {
    viewModel.editingMessage.collect(EditPreviewCollector(this))
}
