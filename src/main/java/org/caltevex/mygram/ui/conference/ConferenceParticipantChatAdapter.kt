/*
 * Lists a conference's participants in a RecyclerView, one row per participant with a name, an
 * admin badge and a remove button. New lists go through the ListAdapter, which diffs them with
 * DIFF_CALLBACK. onCreateViewHolder inflates a row, and onBindViewHolder passes the participant to
 * the holder's bind, which sets the text and visibility and wires onRemoveClick.
 */
package org.caltevex.mygram.ui.conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.R
import org.caltevex.mygram.domain.model.ConferenceParticipant

class ConferenceParticipantChatAdapter(
    private val isOwner: Boolean,
    private val onRemoveClick: (ConferenceParticipant) -> Unit,
) : ListAdapter<ConferenceParticipant, ConferenceParticipantChatAdapter.ParticipantViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConferenceParticipant>() {
            // Rows are matched by publicKey, so a participant whose name or admin flag changes is
            // updated in place rather than removed and re-added; full equality then decides
            // whether the row is rebound.
            override fun areItemsTheSame(oldItem: ConferenceParticipant, newItem: ConferenceParticipant): Boolean =
                oldItem.publicKey == newItem.publicKey

            override fun areContentsTheSame(oldItem: ConferenceParticipant, newItem: ConferenceParticipant): Boolean =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder =
        ParticipantViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_conference_participant_chat, parent, false)
        )

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textParticipantName: TextView = itemView.findViewById(R.id.textParticipantName)
        private val textOwnerBadge: TextView = itemView.findViewById(R.id.textOwnerBadge)
        private val buttonRemoveParticipant: ImageButton = itemView.findViewById(R.id.buttonRemoveParticipant)

        fun bind(participant: ConferenceParticipant) {
            // Unnamed participants are shown by a shortened public key
            textParticipantName.text = participant.name.ifBlank { participant.publicKey.take(16) + "..." }
            textOwnerBadge.visibility = if (participant.isAdmin) View.VISIBLE else View.GONE
            // Both branches set the button's visibility because holders are recycled: without the
            // else branch, a row reused for an admin, or shown to a non-owner, could keep a button
            // from its earlier participant.
            if (isOwner && !participant.isAdmin) {
                buttonRemoveParticipant.visibility = View.VISIBLE
                buttonRemoveParticipant.setOnClickListener { onRemoveClick(participant) }
            } else {
                buttonRemoveParticipant.visibility = View.GONE
            }
        }
    }
}
