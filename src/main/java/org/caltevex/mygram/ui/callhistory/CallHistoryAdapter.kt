/*
 * Renders call-history entries in a RecyclerView, resolving display names against a contact list
 * by matching each contact's push token to a call or participant public key. The adapter builds
 * view holders that share the two click callbacks and the contacts list. Each bind fills one row
 * from a single CallHistoryItem: title, participants, icon, tint, date, duration and buttons.
 * Submitted lists are diffed by item id, then by full equality, so only changed rows are rebound.
 */
package org.caltevex.mygram.ui.callhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.ItemCallHistoryBinding
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.domain.model.CallHistoryItem
import org.caltevex.mygram.domain.model.Contact

/**
 * Every holder keeps the same contacts reference given here, and name lookups scan it linearly on
 * each bind.
 */
class CallHistoryAdapter(
    private val onRedialClick: (CallHistoryItem) -> Unit,
    private val onAddContactClick: (CallHistoryItem) -> Unit,
    private val contacts: List<Contact>
) : ListAdapter<CallHistoryItem, CallHistoryAdapter.CallHistoryViewHolder>(CallHistoryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallHistoryViewHolder {
        // attachToParent is false because RecyclerView attaches the row itself.
        val binding = ItemCallHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CallHistoryViewHolder(binding, onRedialClick, onAddContactClick, contacts)
    }

    override fun onBindViewHolder(holder: CallHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class CallHistoryViewHolder(
        private val binding: ItemCallHistoryBinding,
        private val onRedialClick: (CallHistoryItem) -> Unit,
        private val onAddContactClick: (CallHistoryItem) -> Unit,
        private val contacts: List<Contact>
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(call: CallHistoryItem) {
            // The add-contact button is hidden for saved contacts, group calls and conferences, so
            // it appears only for one-to-one calls from unknown keys.
            if (contacts.any { it.pushToken == call.contactPublicKey } || call.isGroupCall || call.conferenceTitle != null) {
                binding.buttonAddContact.visibility = View.GONE
            } else {
                binding.buttonAddContact.visibility = View.VISIBLE
                // The listener is set only in the visible branch; a hidden button keeps any
                // listener from an earlier bind but cannot be tapped.
                binding.buttonAddContact.setOnClickListener { onAddContactClick(call) }
            }
            // A conference title takes priority. Otherwise the saved contact name is used, falling
            // back to the name stored on the call.
            if (call.conferenceTitle != null) {
                binding.textViewContactName.text = call.conferenceTitle
            } else {
                val contact = contacts.find { it.pushToken == call.contactPublicKey }
                binding.textViewContactName.text = contact?.name ?: call.contactName
            }

            // Participants appear only for group calls with a non-empty list, and each name is
            // swapped for the saved contact name when its public key matches.
            if (call.isGroupCall && !call.participants.isNullOrEmpty()) {
                binding.textViewParticipants.text = call.participants.joinToString(", ") { participant ->
                    contacts.find { it.pushToken == participant.publicKey }?.name ?: participant.name
                }
                binding.textViewParticipants.visibility = View.VISIBLE
            } else {
                binding.textViewParticipants.visibility = View.GONE
            }

            // The icon is chosen in priority order: conference, then group, then single person.
            if (call.conferenceTitle != null) {
                binding.imageViewDirection.setImageResource(R.drawable.ic_dashboard_black_24dp)
            } else if (call.isGroupCall) {
                binding.imageViewDirection.setImageResource(R.drawable.ic_contacts)
            } else {
                binding.imageViewDirection.setImageResource(R.drawable.ic_person)
            }
            
            // Incoming calls are tinted green, and every other direction is tinted blue.
            val color = if (call.direction == CallDirection.INCOMING) {
                ContextCompat.getColor(binding.root.context, android.R.color.holo_green_dark)
            } else {
                ContextCompat.getColor(binding.root.context, android.R.color.holo_blue_dark)
            }
            binding.imageViewDirection.setColorFilter(color)
            binding.textViewDate.text = formatDate(call.date)

            // A zero or negative duration hides the text. For example, 125 seconds shows "• 2:05".
            if (call.duration > 0) {
                binding.textViewDuration.visibility = View.VISIBLE
                binding.textViewDuration.text = "• ${formatDuration(call.duration)}"
            } else {
                binding.textViewDuration.visibility = View.GONE
            }

            // The listener is reassigned on every bind, so a recycled row redials the call it
            // currently shows.
            binding.buttonRedial.setOnClickListener {
                onRedialClick(call)
            }
        }

        private fun formatDate(date: Date): String {
            val calendar = Calendar.getInstance()
            val inputCalendar = Calendar.getInstance().apply { time = date }

            // The label depends on the current time: the same day shows only HH:mm, the previous
            // day gets a prefix, the same week shows the weekday, and anything else gets the full
            // date.
            return when {
                calendar.get(Calendar.YEAR) == inputCalendar.get(Calendar.YEAR) &&
                        calendar.get(Calendar.DAY_OF_YEAR) == inputCalendar.get(Calendar.DAY_OF_YEAR) -> {
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
                }
                // The previous-day case matches only within one calendar year, when today's
                // day-of-year is exactly one greater.
                calendar.get(Calendar.YEAR) == inputCalendar.get(Calendar.YEAR) &&
                        calendar.get(Calendar.DAY_OF_YEAR) == inputCalendar.get(Calendar.DAY_OF_YEAR) + 1 -> {
                    "Вчера, ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)}"
                }
                // Week numbers come from the default-locale Calendar, so which days share a week
                // follows that locale's rules. Weekday names are always Russian.
                calendar.get(Calendar.WEEK_OF_YEAR) == inputCalendar.get(Calendar.WEEK_OF_YEAR) &&
                        calendar.get(Calendar.YEAR) == inputCalendar.get(Calendar.YEAR) -> {
                    val dayOfWeek = SimpleDateFormat("EEEE", Locale("ru")).format(date)
                    val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
                    "$dayOfWeek, $time"
                }
                else -> {
                    // Older dates, and dates in other years, get the full date.
                    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date)
                }
            }
        }

        /**
         * Whole minutes come before zero-padded seconds: 125 gives "2:05" and 45 gives "0:45".
         */
        private fun formatDuration(seconds: Long): String {
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            return if (minutes > 0) {
                String.format(Locale.getDefault(), "%d:%02d", minutes, remainingSeconds)
            } else {
                String.format(Locale.getDefault(), "0:%02d", remainingSeconds)
            }
        }
    }

    class CallHistoryDiffCallback : DiffUtil.ItemCallback<CallHistoryItem>() {
        /**
         * Rows are matched by id, and their contents are compared with equality, so any field
         * change rebinds the row.
         */
        override fun areItemsTheSame(oldItem: CallHistoryItem, newItem: CallHistoryItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: CallHistoryItem, newItem: CallHistoryItem): Boolean {
            return oldItem == newItem
        }
    }
}
