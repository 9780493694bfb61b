/*
 * Holds one chat message from history as an immutable value: sender and recipient keys, text with
 * an encryption flag, and a timestamp.
 */
package org.caltevex.mygram.service

/**
 * Only the first eight fields are required; the rest default to a plain text message with no file,
 * reply, edit, deletion or audio data.
 */
data class ChatHistoryMessage(
    val id: String,
    val senderPublicKey: String,
    val recipientPublicKey: String,
    val chatId: String,
    val text: String,
    val isEncrypted: Boolean,
    val timestamp: Long,
    val isSelf: Boolean,
    val messageType: String = "text",
    val fileId: String? = null,
    val fileUrl: String? = null,
    val fileName: String? = null,
    val mimeType: String? = null,
    val fileDeleted: Boolean = false,
    val replyToId: String? = null,
    val serverMessageId: String? = null,
    val editedAt: Long? = null,
    val deletedAt: Long? = null,
    val deletedByName: String? = null,
    val audioDuration: Int? = null,
    val audioWaveform: List<Float>? = null
)
