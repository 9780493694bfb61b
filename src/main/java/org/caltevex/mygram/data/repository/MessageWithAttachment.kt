package org.caltevex.mygram.data.repository

import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity
import org.caltevex.mygram.data.local.db.entity.MessageEntity

/**
 * Обёртка для сообщения с вложением
 */
data class MessageWithAttachment(
    val message: MessageEntity,
    val attachment: MediaAttachmentEntity? = null
)
