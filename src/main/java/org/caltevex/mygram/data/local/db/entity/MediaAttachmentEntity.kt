package org.caltevex.mygram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A file attached to a message. Column `status` (read as uploadStatus): 0 pending upload,
 * 2 uploaded, 4 failed or not downloaded yet, 5 downloaded; `localPath` holds the local file.
 */
@Entity(tableName = "media_attachments")
data class MediaAttachmentEntity(
    @PrimaryKey val localUUID: String,
    val messageLocalUUID: String,
    val chatId: String = "",
    val serverId: String = "",
    @ColumnInfo(name = "localPath") val localFilePath: String = "",
    val attachmentType: String,
    val mimeType: String = "",
    val fileName: String = "",
    val fileSize: Long = 0,
    @ColumnInfo(name = "status") val uploadStatus: Int = 0,
    val uploadProgress: Double = 0.0,
    val uploadRetryCount: Int = 0,
    val serverFileId: String? = null,
    val downloadURL: String? = null,
    val decryptionKeyBase64: String? = null,
    val errorMessage: String? = null,
    val createdAt: Date = Date(),
    val uploadedAt: String? = null,
    val downloadedAt: String? = null,
)
