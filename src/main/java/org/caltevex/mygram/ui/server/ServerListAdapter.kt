package org.caltevex.mygram.ui.server

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.databinding.ItemServerBinding

/**
 * RecyclerView adapter for the server list.
 *
 * Displays each server with name, URL, active indicator (green/gray dot),
 * color tag dot, and edit/share/delete action buttons.
 *
 * Drag-and-drop reordering: hold drag handle to reorder.
 * Only enabled when no server is MDM-managed.
 *
 * Active server highlighted in green; inactive servers in gray.
 * Taps on inactive servers invoke the server click callback.
 */
class ServerListAdapter(
    private val onServerClick: (ServerEntity) -> Unit,
    private val onEditClick: (ServerEntity) -> Unit,
    private val onDeleteClick: (ServerEntity) -> Unit,
    private val onShareClick: (ServerEntity) -> Unit,
    private val onReorderFinished: (List<String>) -> Unit
) : ListAdapter<ServerEntity, ServerListAdapter.ServerViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ServerEntity>() {
            override fun areItemsTheSame(oldItem: ServerEntity, newItem: ServerEntity): Boolean {
                // Identity is the server id, so an edited server animates in place and is not
                // removed and re-added.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ServerEntity, newItem: ServerEntity): Boolean {
                // Data class equality, so any changed field causes a rebind.
                return oldItem == newItem
            }
        }
    }

    private var activeServerId: String? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private var dragList: MutableList<ServerEntity>? = null

    /**
     * Sets the active server ID so the adapter can highlight it.
     */
    fun setActiveServerId(id: String?) {
        activeServerId = id
        // Any row may gain or lose the highlight, so all rows are rebound.
        notifyDataSetChanged()
    }

    /**
     * Attaches an ItemTouchHelper so the drag handle can start drags.
     */
    fun attachTouchHelper(helper: ItemTouchHelper) {
        itemTouchHelper = helper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val binding = ItemServerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ServerViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Moves an item in the adapter's data set. Called during drag operations.
     * Does nothing while any server is MDM-managed;
     * [ServerViewHolder.bind] also hides the drag handle in that case.
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // MDM-managed servers cannot be reordered
        if (currentList.any { it.isManaged }) return
        // Reordering copies currentList, because the list held by ListAdapter must not be changed
        // in place.
        val mutableList = dragList ?: currentList.toMutableList()
        val item = mutableList.removeAt(fromPosition)
        mutableList.add(toPosition, item)
        dragList = mutableList
        // submitList diffs asynchronously, so later moves of the same drag build on the pending
        // drag list rather than on a list that has not yet been replaced.
        submitList(mutableList.toList())
    }

    /**
     * Called when the drag operation finishes — sends the new order to the listener.
     */
    fun onDragFinished() {
        // MDM-managed servers cannot be reordered
        if (currentList.any { it.isManaged }) return
        // Only ids are reported, in their new order; the listener must persist the order itself.
        val order = dragList ?: currentList
        dragList = null
        onReorderFinished(order.map { it.id })
    }

    inner class ServerViewHolder(
        private val binding: ItemServerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(server: ServerEntity) {
            // Compared on every bind, so setActiveServerId must be called again whenever the
            // active server changes.
            val isActive = server.id == activeServerId
            val isEnabled = server.isEnabled

            // Server name (or URL if name is empty) + MDM suffix
            val name = server.name.ifBlank { server.serverURL }
            val mdmSuffix = if (server.isManaged) " · MDM" else ""
            binding.textViewServerName.text = "${name}${mdmSuffix}"

            // MDM servers cannot be edited
            binding.buttonEditServer.isEnabled = !server.isManaged

            // MDM servers cannot be deleted
            binding.buttonDeleteServer.isEnabled = !server.isManaged

            // No drag reorder while any server is MDM-managed
            binding.imageDragHandle.visibility = if (currentList.any { it.isManaged }) View.GONE else View.VISIBLE

            // Server URL
            binding.textViewServerUrl.text = server.serverURL

            // Dim the whole row when server is disabled
            binding.root.alpha = if (isEnabled) 1.0f else 0.4f

            // Color dot
            val dotColor = org.caltevex.mygram.utils.effectiveServerColorInt(server)
            binding.viewServerColorDot.backgroundTintList =
                android.content.res.ColorStateList.valueOf(dotColor)

            // Active indicator: green if active, gray otherwise
            val indicatorColor = when {
                // Colors resolve through the row's context, so they follow the current theme.
                isActive -> binding.root.context.getColor(
                    android.R.color.holo_green_dark
                )
                else -> binding.root.context.getColor(
                    android.R.color.darker_gray
                )
            }
            binding.viewActiveIndicator.backgroundTintList =
                android.content.res.ColorStateList.valueOf(indicatorColor)

            // Active / Disabled label
            when {
                // A server that is active but disabled falls through to the "Отключён" label.
                isActive && isEnabled -> {
                    binding.textViewServerStatus.text = "Активен"
                    binding.textViewServerStatus.visibility = View.VISIBLE
                }
                !isEnabled -> {
                    binding.textViewServerStatus.text = "Отключён"
                    binding.textViewServerStatus.visibility = View.VISIBLE
                }
                else -> {
                    binding.textViewServerStatus.visibility = View.GONE
                }
            }

            // Click handlers — only for inactive AND enabled servers, and only when no server is managed
            binding.cardServer.setOnClickListener {
                // The state is captured at bind time; isManaged is checked again at click time
                // because the list may have changed since then.
                if (!isActive && isEnabled && currentList.none { it.isManaged }) {
                    onServerClick(server)
                }
            }

            // These handlers fire even for managed servers while the buttons are enabled, so the
            // enabled flags above are the only guard.
            binding.buttonEditServer.setOnClickListener { onEditClick(server) }
            binding.buttonShareServer.setOnClickListener { onShareClick(server) }
            binding.buttonDeleteServer.setOnClickListener { onDeleteClick(server) }

            // Wire the drag handle — starts a drag when touched
            binding.imageDragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // A drag starts only after attachTouchHelper has run; before that the touch is
                    // ignored.
                    itemTouchHelper?.startDrag(this)
                }
                // Returning false leaves the event unconsumed, so other touch handling on the view
                // still receives it.
                false
            }
        }
    }
}
