/*
 * Carries a contact's name and public key together with an isNew flag.
 */
package org.caltevex.mygram.ui.contacts

data class ContactEditData(
    val name: String,
    val publicKey: String,
    val isNew: Boolean,
)
