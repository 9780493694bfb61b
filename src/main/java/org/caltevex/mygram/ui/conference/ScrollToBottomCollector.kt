/*
 * On each signal, smoothly scrolls the chat list to the adapter's last item; with 10 items it
 * targets position 9, and an empty adapter is skipped.
 */
package org.caltevex.mygram.ui.conference

import kotlinx.coroutines.flow.FlowCollector

/** FlowCollector — прокручивает список к последнему сообщению */
internal class ScrollToBottomCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val count = activity.chatAdapter.itemCount
        if (count > 0)
            activity.recyclerView.smoothScrollToPosition(count - 1)
    }
}
