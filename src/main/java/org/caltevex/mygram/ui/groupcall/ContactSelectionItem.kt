package org.caltevex.mygram.ui.groupcall

import org.caltevex.mygram.domain.model.Contact

// Data-Class for Selektion in der UI
data class ContactSelectionItem(
    val contact: Contact,
    val isSelected: Boolean
) {
    /**
     * The contact id is the identity the diff callback uses for this item.
     */
    val id: String get() = contact.id
}
