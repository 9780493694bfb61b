/*
 * Defines one row of the Room "messages" table, holding a chat message's content, sender, delivery
 * and read state, reply and edit data, and audio metadata.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * Each new instance gets a random UUID key unless one is passed, while copy() keeps it; isOutgoing
 * and errorMessage are stored as columns isFromMe and saveError, and Date and List<Float> fields
 * need Room type converters.
 */
@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val localUUID: String = UUID.randomUUID().toString(),
    val serverMessageId: String? = null,
    val serverId: String, val chatId: String, val messageType: String = "text",
    val senderPublicKey: String, @ColumnInfo(name = "isFromMe") val isOutgoing: Boolean = true, val content: String? = null,
    val timestamp: Date,
    val deliveryStatus: Int = 0,
    val sentAt: Date? = null, val deliveredAt: Date? = null, val readAt: Date? = null, @ColumnInfo(name = "saveError") val errorMessage: String? = null,
    val retryCount: Int = 0,
    val replyToId: String? = null, val replyToPreview: String? = null, val replyToSenderName: String? = null,
    val editedAt: Date? = null, val deletedAt: Date? = null, // Media fields
    val audioDuration: Double = 0.0, val audioWaveform: List<Float>? = null, val isEncrypted: Boolean = false,
    val isRead: Boolean = false, val isSentToServer: Boolean = false, val sendFailed: Boolean = false,
    val createdAt: Date = Date(), val updatedAt: Date? = null
)
