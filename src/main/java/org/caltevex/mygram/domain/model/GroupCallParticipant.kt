/*
 * Holds a group call member as a display name and a public key.
 */
package org.caltevex.mygram.domain.model

data class GroupCallParticipant(
    val name: String,
    val publicKey: String,
)
