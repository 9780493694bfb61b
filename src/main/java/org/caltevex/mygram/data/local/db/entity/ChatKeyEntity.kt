package org.caltevex.mygram.data.local.db.entity

import java.util.Date
import java.util.UUID

/**
 * createdAt and lastUsedAt default to construction time; keyIndex and messageCount start at zero.
 */
data class ChatKeyEntity(
    val id: String = UUID.randomUUID().toString(),
    val serverId: String,
    val chatId: String,
    val keyBase64: String,
    val keyHash: String,
    val keyIndex: Int = 0,
    val createdAt: Date = Date(),
    val lastUsedAt: Date = Date(),
    val messageCount: Int = 0
)
