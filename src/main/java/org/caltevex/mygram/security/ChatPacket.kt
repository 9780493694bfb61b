package org.caltevex.mygram.security

/**
 * Wire packet for chat and file transfer; file fields stay null on plain encrypted messages.
 */
data class ChatPacket(
    val type: String, // encrypted, fileStart, fileChunk, fileEnd
    val payload: String, // base64 ciphertext or metadata
    val keyId: String,
    val iv: String? = null,
    val transferId: String? = null,
    val chunkIndex: Int? = null,
    val totalChunks: Int? = null,
    val fileName: String? = null
)
