package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity

/**
 * The status codes used in these queries are 0 for pending upload, 2 for uploaded, 4 for failed
 * and 5 for downloaded. Codes 1 and 3 are treated as needing a download.
 */
@Dao
interface MediaAttachmentDao {

    /** Insere um novo anexo de mídia */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(attachment: MediaAttachmentEntity): Long

    /** Atualiza um anexo existente */
    @Update
    suspend fun update(attachment: MediaAttachmentEntity)

    /** Deleta um anexo existente */
    @Delete
    suspend fun delete(attachment: MediaAttachmentEntity)

    /** Busca anexo pelo localUUID */
    @Query("SELECT * FROM media_attachments WHERE localUUID = :localUUID")
    suspend fun getByLocalUUID(localUUID: String): MediaAttachmentEntity?

    /** Observa anexos de uma mensagem em tempo real */
    @Query("SELECT * FROM media_attachments WHERE messageLocalUUID = :messageLocalUUID ORDER BY createdAt ASC")
    fun observeForMessage(messageLocalUUID: String): Flow<List<MediaAttachmentEntity>>

    /** Busca o anexo de uma mensagem */
    @Query("SELECT * FROM media_attachments WHERE messageLocalUUID = :messageLocalUUID")
    suspend fun getForMessage(messageLocalUUID: String): MediaAttachmentEntity?

    /** Anexos pendentes de upload */
    @Query("SELECT * FROM media_attachments WHERE status = 0 AND serverFileId IS NULL")
    suspend fun getPendingUploads(): List<MediaAttachmentEntity>

    /** Anexos pendentes de download */
    @Query("SELECT * FROM media_attachments WHERE status = 3 OR status = 1")
    suspend fun getPendingDownloads(): List<MediaAttachmentEntity>

    /** Anexos de uma conversa */
    @Query("SELECT * FROM media_attachments WHERE chatId = :chatId AND serverId = :serverId ORDER BY createdAt DESC")
    suspend fun getAttachmentsForChat(chatId: String, serverId: String): List<MediaAttachmentEntity>

    /** Deleta todos os anexos de uma conversa */
    @Query("DELETE FROM media_attachments WHERE chatId = :chatId AND serverId = :serverId")
    suspend fun deleteAllForChat(chatId: String, serverId: String)

    /** Atualiza status e progresso */
    @Query("UPDATE media_attachments SET status = :status, uploadProgress = :progress WHERE localUUID = :localUUID")
    suspend fun updateProgress(localUUID: String, status: Int, progress: Double)

    /** Marca como uploaded */
    @Query("UPDATE media_attachments SET status = 2, serverFileId = :serverFileId, uploadedAt = CURRENT_TIMESTAMP WHERE localUUID = :localUUID")
    suspend fun markAsUploaded(localUUID: String, serverFileId: String)

    /** Anexo de saída ainda pendente com esse serverFileId */
    @Query("SELECT * FROM media_attachments WHERE serverFileId = :serverFileId AND status = 0 LIMIT 1")
    suspend fun findPendingOutgoingByServerFileId(serverFileId: String): MediaAttachmentEntity?

    /** Marca como download concluído */
    @Query("UPDATE media_attachments SET status = 5, localPath = :localPath, downloadedAt = CURRENT_TIMESTAMP WHERE localUUID = :localUUID")
    suspend fun markAsDownloaded(localUUID: String, localPath: String)

    /** Marca como falha */
    @Query("UPDATE media_attachments SET status = 4, errorMessage = :error WHERE localUUID = :localUUID")
    suspend fun markAsFailed(localUUID: String, error: String)
}
