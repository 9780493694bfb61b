package org.caltevex.mygram.ui.conference

/**
 * Suspends for as long as the calling scope is active; each emitted editing state goes to
 * EditPreviewCollector.
 */
internal suspend fun ConferenceChatActivity.collectEditingMessage() {
    viewModel.editingMessage.collect(EditPreviewCollector(this))
}
