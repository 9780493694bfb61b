package org.caltevex.mygram.ui.chat

internal suspend fun ContactChatActivity.submitChatMessages(list: List<ChatMessage>) {
    // Read before submitting, since the new items change whether the list can scroll further.
    val wasAtBottom = !binding.messagesRecyclerView.canScrollVertically(1)
    val wasEmpty = chatAdapter.itemCount == 0
    // Jump to the newest message only if the list was empty or already scrolled to the bottom
    chatAdapter.submitList(list) {
        if (list.isNotEmpty() && (wasEmpty || wasAtBottom)) {
            // Posted so the scroll runs after the layout for the new list.
            binding.messagesRecyclerView.post {
                binding.messagesRecyclerView.scrollToPosition(list.size - 1)
            }
        }
    }
}
