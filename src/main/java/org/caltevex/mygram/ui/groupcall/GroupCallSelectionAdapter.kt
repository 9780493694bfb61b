/*
 * Lists contacts with a checkbox each and reports selection changes by contact id through a
 * callback, without changing its own items. Rows match by contact id and redraw when any field
 * differs, so a new list with a flipped isSelected updates just that row.
 */
package org.caltevex.mygram.ui.groupcall

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.databinding.ItemContactSelectionBinding

class GroupCallSelectionAdapter(
    private val onToggleSelection: (String, Boolean) -> Unit
) : ListAdapter<ContactSelectionItem, GroupCallSelectionAdapter.ContactSelectionViewHolder>(
    ContactSelectionDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSelectionViewHolder {
        val binding = ItemContactSelectionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ContactSelectionViewHolder(binding, onToggleSelection)
    }

    override fun onBindViewHolder(holder: ContactSelectionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class ContactSelectionViewHolder(
        private val binding: ItemContactSelectionBinding,
        private val onToggleSelection: (String, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ContactSelectionItem) {
            binding.apply {
                textViewContactName.text = item.contact.name
                // Bei mehr als 20 Zeichen zeigen wir die ersten 16 Zeichen des Push-Tokens, sonst die ersten 8
                textViewContactToken.text = if (item.contact.pushToken.length > 20) {
                    item.contact.pushToken.take(16) + "..."
                } else {
                    item.contact.pushToken.take(8) + "..."
                }
                checkboxContact.isChecked = item.isSelected

                // Klick auf das Item selbst toggled die Checkbox
                root.setOnClickListener {
                    // The new state comes from the bound item, not the checkbox, so until a list
                    // with the changed isSelected is submitted, a second tap sends the same state
                    // again.
                    val newState = !item.isSelected
                    checkboxContact.isChecked = newState
                    onToggleSelection(item.contact.id, newState)
                }

                // Klick auf die Checkbox selbst
                checkboxContact.setOnClickListener {
                    // The box has already flipped itself; forwarding to the row sets it from the
                    // bound item and gives both click paths one callback.
                    root.performClick()
                }
            }
        }
    }

    class ContactSelectionDiffCallback : DiffUtil.ItemCallback<ContactSelectionItem>() {
        override fun areItemsTheSame(oldItem: ContactSelectionItem, newItem: ContactSelectionItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ContactSelectionItem, newItem: ContactSelectionItem): Boolean {
            return oldItem == newItem
        }
    }
}
