package org.caltevex.mygram.ui.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.databinding.ItemServerPriorityBinding

/**
 * Shows contact servers in priority order. Toggles report the server id and the new state, and
 * drag gestures are handed to the caller to start.
 */
class ServerPriorityAdapter(
    private val onToggle: (String, Boolean) -> Unit,
    private val onDragStart: (androidx.recyclerview.widget.RecyclerView.ViewHolder) -> Unit
) : ListAdapter<ContactServerEntry, ServerPriorityAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemServerPriorityBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemServerPriorityBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(entry: ContactServerEntry) {
            binding.textServerName.text = entry.server.name.ifBlank { entry.server.serverURL }
            binding.textServerUrl.text = entry.server.serverURL
            if (entry.isDefault) {
                binding.textDefaultBadge.visibility = View.VISIBLE
            } else {
                binding.textDefaultBadge.visibility = View.GONE
            }

            // Clear the listener before setting isChecked, or binding a recycled row would fire
            // onToggle for the previous entry's server.
            binding.switchEnabled.setOnCheckedChangeListener(null)
            binding.switchEnabled.isChecked = entry.isEnabled
            binding.switchEnabled.setOnCheckedChangeListener { _, isChecked ->
                onToggle(entry.server.id, isChecked)
            }

            // Setup drag handle
            binding.dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == android.view.MotionEvent.ACTION_DOWN) {
                    onDragStart(this)
                }
                // Returning false leaves the touch unconsumed, so the handle still gets normal
                // touch handling after the drag starts.
                false
            }
        }
    }

    /** The order a drag has built so far; null between drags. */
    private var dragList: MutableList<ContactServerEntry>? = null

    /**
     * Both indexes refer to the current list, so `to` is the position after removal. For example,
     * moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    fun moveItem(from: Int, to: Int) {
        val list = dragList ?: currentList.toMutableList()
        val item = list.removeAt(from)
        list.add(to, item)
        dragList = list
        // submitList diffs the new list asynchronously, so later moves of the same drag build on
        // the drag list rather than on a currentList that still holds the old order.
        submitList(list.toList())
    }

    /**
     * The ids come back in display order, which is the priority order the user has arranged.
     * Called when a drag ends, which also ends the drag list.
     */
    fun getCurrentServerIds(): List<String> {
        val order = dragList ?: currentList
        dragList = null
        return order.map { it.server.id }
    }

    class DiffCallback : DiffUtil.ItemCallback<ContactServerEntry>() {
        override fun areItemsTheSame(oldItem: ContactServerEntry, newItem: ContactServerEntry): Boolean {
            // Matching on server id lets a moved or toggled row be animated as the same item.
            return oldItem.server.id == newItem.server.id
        }

        override fun areContentsTheSame(oldItem: ContactServerEntry, newItem: ContactServerEntry): Boolean {
            return oldItem == newItem
        }
    }
}
