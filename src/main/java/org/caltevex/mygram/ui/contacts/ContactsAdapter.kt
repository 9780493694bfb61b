package org.caltevex.mygram.ui.contacts

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.databinding.ItemContactBinding
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.utils.SERVER_COLOR_PALETTE
import org.caltevex.mygram.utils.parseHexColor
import org.caltevex.mygram.utils.serverColorIndex

class ContactsAdapter(
    private val userPreferences: UserPreferences,
    private val onRowClick: (Contact) -> Unit,
    private val onLongPress: ((Contact) -> Unit)? = null
) : ListAdapter<Contact, ContactsAdapter.ContactViewHolder>(ContactDiffCallback()) {

    private var serverColorMap: Map<String, Int> = emptyMap()

    fun updateServerColors(map: Map<String, Int>) {
        serverColorMap = map
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val binding = ItemContactBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ContactViewHolder(binding, userPreferences, onRowClick, onLongPress) { serverColorMap }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ContactViewHolder(
        private val binding: ItemContactBinding,
        @Suppress("UNUSED_PARAMETER") private val userPreferences: UserPreferences,
        private val onRowClick: (Contact) -> Unit,
        private val onLongPress: ((Contact) -> Unit)?,
        private val getServerColors: () -> Map<String, Int>
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: Contact) {
            binding.textViewContactName.text = contact.name

            val tokenPreview = if (contact.pushToken.length > 20) {
                "${contact.pushToken.take(16)}..."
            } else {
                "${contact.pushToken.take(8)}..."
            }
            val tokenLabel = when {
                contact.isManaged -> "Из MDM"
                contact.isArchived -> "Архив MDM"
                else -> "Ручной"
            }
            binding.textViewContactToken.text = "$tokenLabel · $tokenPreview"

            val count = contact.unreadCount
            android.util.Log.d("ContactsAdapter", "Contact: ${contact.name}, unreadCount: $count")
            if (count > 0) {
                binding.unreadBadge.visibility = android.view.View.VISIBLE
                binding.unreadBadge.text = if (count > 99) "99+" else count.toString()
                android.util.Log.d("ContactsAdapter", "Badge shown for ${contact.name}: $count")
            } else {
                binding.unreadBadge.visibility = android.view.View.GONE
            }

            // Цветные кружки серверов
            bindServerDots(contact)

            binding.root.setOnClickListener {
                onRowClick(contact)
            }
            if (onLongPress != null) {
                binding.root.setOnLongClickListener {
                    onLongPress(contact)
                    true
                }
            } else {
                binding.root.setOnLongClickListener(null)
            }
        }

        private fun bindServerDots(contact: Contact) {
            binding.serverDotsContainer.removeAllViews()
            if (contact.serverIds.size <= 1) {
                binding.serverDotsContainer.visibility = View.GONE
                return
            }
            binding.serverDotsContainer.visibility = View.VISIBLE
            val context = binding.serverDotsContainer.context
            val dotSizePx = (8 * context.resources.displayMetrics.density).toInt()
            val marginPx = (3 * context.resources.displayMetrics.density).toInt()

            val colorMap = getServerColors()
            contact.serverIds.forEachIndexed { index, serverId ->
                val dotColor = colorMap[serverId]
                    ?: parseHexColor(SERVER_COLOR_PALETTE[serverColorIndex(serverId)])
                    ?: 0xFF888888.toInt()

                val dot = View(context).apply {
                    val params = ViewGroup.MarginLayoutParams(dotSizePx, dotSizePx)
                    if (index > 0) {
                        params.marginStart = marginPx
                    }
                    layoutParams = params
                    background = createCircleDrawable(dotColor)
                }
                binding.serverDotsContainer.addView(dot)
            }
        }

        private fun createCircleDrawable(color: Int): android.graphics.drawable.Drawable {
            return android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(color)
            }
        }
    }

    class ContactDiffCallback : DiffUtil.ItemCallback<Contact>() {
        override fun areItemsTheSame(oldItem: Contact, newItem: Contact): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Contact, newItem: Contact): Boolean {
            return oldItem == newItem
        }
    }
}
