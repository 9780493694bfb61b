/*
 * Models a managed server-and-contact setup and fingerprints it by hashing its serialized fields.
 */
package org.caltevex.mygram.domain.mdm

import com.google.gson.Gson
import java.security.MessageDigest

data class ManagedConfiguration(
    val schemaVersion: Int,
    val revision: Long,
    val managed: Boolean,
    val servers: List<ManagedServer>,
    val activeServerId: String?,
    val contacts: List<ManagedContact>,
    val iceTransportPolicy: String?
) {
    // Hex-encoded SHA-256 of this configuration's JSON form
    val contentHash: String get() {
        val digest = MessageDigest.getInstance("SHA-256")
        // Recomputed on each access; this getter has no backing field, so Gson does not serialize
        // it.
        val json = Gson().toJson(this)
        val bytes = digest.digest(json.toByteArray())
        // Two lowercase hex digits per byte: 32 bytes give 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
