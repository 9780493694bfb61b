/*
 * Links a contact's public key and name to server ids.
 */
package org.caltevex.mygram.domain.mdm

data class ManagedContact(
    val publicKey: String,
    val name: String,
    val serverIds: List<String>
)
