/*
 * Smoothly scrolls the message list to its last item, doing nothing when the adapter is empty.
 */
package org.caltevex.mygram.ui.chat

internal fun ContactChatActivity.scrollMessagesToBottom() {
    // Scroll to bottom
    val rv = binding.messagesRecyclerView
    // Posting defers the count check and the scroll to a later pass of the view's message queue.
    rv.post {
        if (chatAdapter.itemCount > 0) {
            binding.messagesRecyclerView.smoothScrollToPosition(chatAdapter.itemCount - 1)
        }
    }
}
