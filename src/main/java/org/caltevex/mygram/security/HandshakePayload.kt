/*
 * Handshake message with a base64 public key and optional signed identity.
 */
package org.caltevex.mygram.security

data class HandshakePayload(
    val publicKey: String, // base64
    val timestamp: Double? = null,
    val identityKey: String? = null, // base64
    val signature: String? = null    // base64
)
