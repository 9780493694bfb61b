package org.caltevex.mygram.security

/**
 * Shared key encrypted per device ID, with one salt and IV for the whole payload.
 */
data class KeyDistributionPayload(
    val encryptedKeys: Map<String, String>, // deviceId: base64 encrypted shared key
    val salt: String,
    val iv: String
)
