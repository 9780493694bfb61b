/*
 * Holds one call participant's fixed identity plus mutable name, connection and speaking flags.
 */
package org.caltevex.mygram.ui.call

data class ParticipantInfo(
    val identity: String,
    var name: String,
    var isConnected: Boolean,
    var isSpeaking: Boolean
)
