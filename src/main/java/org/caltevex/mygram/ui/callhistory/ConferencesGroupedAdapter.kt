/*
 * Flattens per-server conference sections into one RecyclerView list of header rows and conference
 * rows, and binds each row. Callers pass sections to submitSections, which emits a header for
 * every server and adds that server's conferences only when it is expanded. It then hands the list
 * to ListAdapter, which diffs it by serverId or conference uuid. The adapter keeps no expansion
 * state: header taps, join, chat and menu choices only go out through the constructor callbacks,
 * so the caller must rebuild the sections and submit them again to change what is shown.
 */
package org.caltevex.mygram.ui.callhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.ItemConferenceBinding
import org.caltevex.mygram.databinding.ItemConferenceHeaderBinding
import org.caltevex.mygram.domain.model.ConferenceInfo

/**
 * The Int passed to onActionClick is the raw menu item id set in showPopupMenu, so handlers must
 * use those same numbers.
 */
class ConferencesGroupedAdapter(
    private val onJoinClick: (ConferenceInfo) -> Unit,
    private val onChatClick: (ConferenceInfo) -> Unit,
    private val onActionClick: (ConferenceInfo, Int) -> Unit,
    private val onHeaderClick: (String) -> Unit // serverId
) : ListAdapter<ConferencesGroupedAdapter.ListItem, RecyclerView.ViewHolder>(ListItemDiffCallback()) {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_CONFERENCE = 1
    }

    // Этот адаптер просто отображает плоский список элементов

    sealed class ListItem {
        /**
         * Carries isExpanded and conferenceCount so that data-class equality changes when a
         * section toggles or its size changes, which makes DiffUtil rebind the chevron and the
         * count.
         */
        data class Header(
            val serverId: String,
            val serverName: String,
            val serverPublicKey: String?,
            val conferenceCount: Int,
            val isExpanded: Boolean
        ) : ListItem()
        data class ConferenceItem(val conference: ConferenceInfo) : ListItem()
    }

    /**
     * A blank server name falls back to the server URL. A collapsed section still gets its header,
     * so two sections, one with 3 conferences expanded and one with 5 collapsed, give 1 + 3 + 1 =
     * 5 items.
     */
    fun submitSections(sections: List<ServerSection>) {
        val list = mutableListOf<ListItem>()
        sections.forEach { section ->
            // Header — всегда
            list.add(ListItem.Header(
                serverId = section.server.id,
                serverName = section.server.name.ifBlank { section.server.serverURL },
                serverPublicKey = section.server.serverPublicKey,
                conferenceCount = section.conferences.size,
                isExpanded = section.isExpanded
            ))
            // Конференции — только если секция развёрнута
            if (section.isExpanded) {
                section.conferences.forEach { conf ->
                    list.add(ListItem.ConferenceItem(conf))
                }
            }
        }
        submitList(list)
    }

    /**
     * The view type follows the item class, and onCreateViewHolder and the casts in
     * onBindViewHolder rely on this mapping staying in step.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ListItem.Header -> TYPE_HEADER
            is ListItem.ConferenceItem -> TYPE_CONFERENCE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val binding = ItemConferenceHeaderBinding.inflate(inflater, parent, false)
            HeaderViewHolder(binding)
        } else {
            val binding = ItemConferenceBinding.inflate(inflater, parent, false)
            ConferenceViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ListItem.Header -> (holder as HeaderViewHolder).bind(item)
            is ListItem.ConferenceItem -> (holder as ConferenceViewHolder).bind(item.conference)
        }
    }

    inner class HeaderViewHolder(private val binding: ItemConferenceHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(header: ListItem.Header) {
            binding.textViewServerName.text = header.serverName
            binding.textViewCount.text = header.conferenceCount.toString()

            // Цвет акцента сервера
            val color = ServerColorUtil.defaultColor(header.serverPublicKey, header.serverId)
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that share the same background resource.
            binding.viewServerColor.background?.mutate()?.setTint(color)
            binding.textViewCount.background?.mutate()?.setTint(color)

            // Стрелка раскрытия/сворачивания
            binding.imageViewChevron.setImageResource(
                if (header.isExpanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
            )

            // Обработчик клика по заголовку секции
            binding.root.setOnClickListener {
                // Listeners are set on every bind because holders are recycled, and the lambda
                // captures the header bound now rather than an earlier one.
                onHeaderClick(header.serverId)
            }
        }
    }

    inner class ConferenceViewHolder(private val binding: ItemConferenceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        
        fun bind(conference: ConferenceInfo) {
            binding.textViewTitle.also { it.text = conference.title ?: "Группа" }

            // expiresAt is read as a UTC timestamp with no zone suffix and shown in the device's
            // zone and locale; if parsing throws, date stays null and the raw string is shown
            // instead.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val date = try {
                dateFormat.parse(conference.expiresAt)
            } catch (e: Exception) {
                null
            }
            val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            binding.textViewDate.text = "Действует до: ${if (date != null) sdf.format(date) else conference.expiresAt}"

            binding.iconOwner.visibility = if (conference.isOwner) View.VISIBLE else View.GONE

            binding.btnJoin.setOnClickListener { onJoinClick(conference) }
            binding.btnChat.setOnClickListener { onChatClick(conference) }

            binding.btnMore.setOnClickListener { view ->
                showPopupMenu(view, conference)
            }

            // Статус (активна/неактивна, истекла)
            val now = Date()
            // A null date, from an unparsable value, never counts as expired.
            val isExpired = date != null && date.before(now)

            // Inactive takes precedence over expired. Both show a status and disable joining, and
            // only the last branch hides the status and enables the button again, which a recycled
            // holder needs.
            if (!conference.isActive) {
                binding.textViewStatus.visibility = View.VISIBLE
                binding.textViewStatus.text = "Неактивна"
                binding.textViewStatus.setTextColor(0xFF888888.toInt())
                binding.btnJoin.isEnabled = false
            } else if (isExpired) {
                binding.textViewStatus.visibility = View.VISIBLE
                binding.textViewStatus.text = "Истекла"
                binding.textViewStatus.setTextColor(0xFFFF0000.toInt())
                binding.btnJoin.isEnabled = false
            } else {
                binding.textViewStatus.visibility = View.GONE
                binding.btnJoin.isEnabled = true
            }
        }

        private fun showPopupMenu(view: View, conference: ConferenceInfo) {
            val popup = PopupMenu(view.context, view)
            // Ids 100 to 106 are what onActionClick receives. The order values fix each item's
            // position, so share is third for owners and others alike.
            popup.menu.add(0, 100, 0, "Присоединиться")
            popup.menu.add(0, 106, 1, "Открыть чат")
            if (conference.isOwner) {
                popup.menu.add(0, 101, 2, "Поделиться")
                popup.menu.add(0, 104, 3, "Редактировать")
                popup.menu.add(0, 102, 4, "Редактировать участников")
                // Deactivate is offered only to owners of active conferences, and delete is always
                // last for owners.
                if (conference.isActive) {
                    popup.menu.add(0, 105, 5, "Деактивировать")
                }
                popup.menu.add(0, 103, 6, "Удалить")
            } else {
                popup.menu.add(0, 101, 2, "Поделиться")
            }
            popup.setOnMenuItemClickListener { item ->
                onActionClick(conference, item.itemId)
                true
            }
            popup.show()
        }
    }

    class ListItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return when {
                // Items of different kinds are never the same. Headers match by serverId and
                // conferences by uuid, so a changed row animates as an update rather than a remove
                // and insert.
                oldItem is ListItem.Header && newItem is ListItem.Header ->
                    oldItem.serverId == newItem.serverId
                oldItem is ListItem.ConferenceItem && newItem is ListItem.ConferenceItem ->
                    oldItem.conference.uuid == newItem.conference.uuid
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            // Data-class equality compares every field, so any change, such as isExpanded or the
            // conference data, triggers a rebind.
            return oldItem == newItem
        }
    }
}
