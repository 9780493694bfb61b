/*
 * Pairs a participant's public key with a name as one immutable value.
 */
package org.caltevex.mygram.ui.conference

data class ParticipantItem(
    val publicKey: String,
    val name: String,
)
