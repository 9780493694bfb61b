package org.caltevex.mygram.ui.server

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-reorder for the server list: rows move up and down while dragged by their handle
 * (ServerListAdapter starts the drag), no swipe; the new order is reported once the drag ends.
 */
class ServerItemTouchCallback(
    private val adapter: ServerListAdapter
) : ItemTouchHelper.Callback() {

    /**
     * Only vertical drag flags; the swipe flags are 0, so onSwiped is never called.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Called at each row passed during one drag, so the adapter moves the item step by step;
        // true confirms the move.
        adapter.onItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    // Drags start from the handle only.
    override fun isLongPressDragEnabled(): Boolean = false

    /**
     * Runs once when the drag and its settle animation end, so the order is reported once per
     * drag, not per step.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onDragFinished()
    }
}
