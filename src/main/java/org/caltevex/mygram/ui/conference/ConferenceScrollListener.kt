/*
 * Calls loadMore on every scroll event while the first visible position is at most five, such as
 * 3. It also calls loadMore when the position is -1 because no item is visible.
 */
package org.caltevex.mygram.ui.conference

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ConferenceScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val activity: ConferenceChatActivity
) : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        if (layoutManager.findFirstVisibleItemPosition() <= 5) {
            activity.viewModel.loadMore()
        }
    }
}
