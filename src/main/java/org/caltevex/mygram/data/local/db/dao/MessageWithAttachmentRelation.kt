/*
 * Pairs a message with every attachment whose messageLocalUUID equals its localUUID; Room fills an
 * empty list when none match.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Embedded
import androidx.room.Relation
import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity
import org.caltevex.mygram.data.local.db.entity.MessageEntity

data class MessageWithAttachmentRelation(
    @Embedded val message: MessageEntity,
    @Relation(parentColumn = "localUUID", entityColumn = "messageLocalUUID")
    val attachments: List<MediaAttachmentEntity>
)
