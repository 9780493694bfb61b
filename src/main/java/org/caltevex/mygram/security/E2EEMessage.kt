package org.caltevex.mygram.security

/**
 * Outer envelope; payload may hold nested JSON such as a handshake or key distribution.
 */
data class E2EEMessage(
    val type: String,
    val senderIdentity: String,
    val payload: String // base64 encoded binary data or nested JSON
)
