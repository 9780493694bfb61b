/*
 * Room entity for the chat_keys table, one row per key of a chat on a server, with usage counters
 * and an active flag.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity(tableName = "chat_keys")
data class ChatKeyEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val serverId: String,
    val chatId: String,
    val keyBase64: String,
    val keyHash: String,
    @ColumnInfo(name = "rotation") val keyIndex: Int = 0,
    val createdAt: Date = Date(),
    val lastUsedAt: Date = Date(),
    val messageCount: Int = 0,
    val isActive: Boolean = true
)
