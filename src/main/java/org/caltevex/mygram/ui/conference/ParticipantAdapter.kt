package org.caltevex.mygram.ui.conference

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.databinding.ItemParticipantBinding

/**
 * Participants of a conference being created or edited; the remove button passes the row's public
 * key to onRemove, and the list itself changes only when the new list is submitted.
 */
class ParticipantAdapter(
    private val onRemove: (publicKey: String) -> Unit
) : ListAdapter<ParticipantItem, ParticipantAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ParticipantItem>() {
            override fun areItemsTheSame(oldItem: ParticipantItem, newItem: ParticipantItem) = oldItem.publicKey == newItem.publicKey
            override fun areContentsTheSame(oldItem: ParticipantItem, newItem: ParticipantItem) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemParticipantBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemParticipantBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ParticipantItem) {
            binding.textViewParticipantName.text = item.name
            binding.buttonRemove.setOnClickListener { onRemove(item.publicKey) }
        }
    }
}
