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

/**
 * Suspends for as long as the calling scope is active; each emitted editing state goes to
 * EditPreviewCollector.
 */
internal suspend fun ConferenceChatActivity.observeEditingMessage() {
    viewModel.editingMessage.collect(EditPreviewCollector(this))
}

/**
 * Never returns normally while the scope runs; cancelling the scope is the only way to stop
 * listening for bus events.
 */
internal suspend fun ConferenceChatActivity.collectEventBus() {
    eventBus.events.collect(ConferenceEventCollector(this))
}
