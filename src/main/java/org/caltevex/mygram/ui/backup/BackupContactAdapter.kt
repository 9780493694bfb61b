/*
 * Shows a checklist of contacts to back up and tracks which are checked, keyed by public key, in a
 * set that the adapter and its inner view holders share. submitList replaces the rows and checks
 * every contact, and selectAll checks them all again. Each checkbox toggle edits the set. Every
 * change calls onSelectionChanged so the caller can read the selected and total counts.
 */
package org.caltevex.mygram.ui.backup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.databinding.ItemBackupContactBinding

class BackupContactAdapter(
    private val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<BackupContactAdapter.ContactViewHolder>() {

    private val items = mutableListOf<ContactEntity>()
    /**
     * Holds public keys rather than positions, so a checked state stays with its contact when rows
     * rebind or scroll.
     */
    private val selected = mutableSetOf<String>()

    fun submitList(contacts: List<ContactEntity>) {
        items.clear()
        items.addAll(contacts)
        selected.clear()
        // A new list starts fully checked: for example, 3 contacts give 3 of 3 selected.
        selected.addAll(contacts.map { it.publicKey })
        notifyDataSetChanged()
        onSelectionChanged()
    }

    fun selectAll() {
        selected.clear()
        selected.addAll(items.map { it.publicKey })
        notifyDataSetChanged()
        onSelectionChanged()
    }

    /**
     * Filters items rather than the set, so the result keeps list order.
     */
    fun getSelectedContacts(): List<ContactEntity> =
        items.filter { it.publicKey in selected }

    fun getSelectedCount(): Int = selected.size

    fun getTotalCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val binding = ItemBackupContactBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ContactViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Inner so holders can read and write the adapter's selected set directly.
     */
    inner class ContactViewHolder(
        private val binding: ItemBackupContactBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: ContactEntity) {
            binding.checkboxContact.text = contact.name
            // Detach the recycled listener before changing the checked state
            binding.checkboxContact.setOnCheckedChangeListener(null)
            binding.checkboxContact.isChecked = contact.publicKey in selected

            // Captures this row's contact, so a rebind replaces the listener instead of toggling a
            // previously bound contact.
            binding.checkboxContact.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selected.add(contact.publicKey)
                } else {
                    selected.remove(contact.publicKey)
                }
                onSelectionChanged()
            }
        }

    }
}
