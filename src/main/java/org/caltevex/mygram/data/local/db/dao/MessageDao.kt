package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.MessageEntity

/**
 * An insert uses ABORT, so a duplicate primary key throws. A batch insert uses REPLACE and
 * silently overwrites instead.
 */
@Dao
interface MessageDao {

    /** Deleta todas as mensagens de uma conversa */
    @Query("DELETE FROM messages WHERE chatId = :chatId AND serverId = :serverId")
    suspend fun deleteAllForChat(chatId: String, serverId: String)

    /** Verifica em lote quais desses serverMessageId já existem (dedup) */
    @Query("SELECT serverMessageId FROM messages WHERE serverMessageId IN (:ids)")
    suspend fun getExistingServerMessageIds(ids: List<String>): List<String>

    /** Observa mensagens de uma conversa em tempo real via Flow */
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND serverId = :serverId ORDER BY timestamp DESC LIMIT :limit")
    fun observeMessages(chatId: String, serverId: String, limit: Int = 50): Flow<List<MessageEntity>>

    /** Observa mensagens com seus anexos numa única query */
    @Transaction
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND serverId = :serverId ORDER BY timestamp DESC LIMIT :limit")
    fun observeMessagesWithAttachments(chatId: String, serverId: String, limit: Int = 50): Flow<List<MessageWithAttachmentRelation>>

    /** Observa contador de não lidas para badge */
    @Query("SELECT COUNT(*) FROM messages WHERE chatId = :chatId AND serverId = :serverId AND isFromMe = 0 AND isRead = 0 AND deletedAt IS NULL")
    fun observeUnreadCount(chatId: String, serverId: String): Flow<Int>

    /** Busca mensagens antigas para lazy loading */
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND serverId = :serverId AND timestamp < :before ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getMessagesBefore(chatId: String, serverId: String, before: Date, limit: Int = 50): List<MessageEntity>

    /** Busca mensagem por serverMessageId */
    @Query("SELECT * FROM messages WHERE serverMessageId = :serverMessageId")
    suspend fun getByServerMessageId(serverMessageId: String): MessageEntity?

    /** Existe alguma mensagem com esse serverMessageId? */
    @Query("SELECT EXISTS(SELECT 1 FROM messages WHERE serverMessageId = :serverMessageId)")
    suspend fun existsByServerMessageId(serverMessageId: String): Boolean

    /** Insere uma nova mensagem */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(message: MessageEntity): Long

    /** Insere mensagens em lote */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<MessageEntity>): List<Long>

    /** Atualiza uma mensagem existente */
    @Update
    suspend fun update(message: MessageEntity)

    /** Marca como enviada com serverMessageId (sem serverId) */
    @Query("UPDATE messages SET isSentToServer = 1, deliveryStatus = 1, serverMessageId = :serverMessageId, sentAt = :sentAt WHERE localUUID = :localUUID")
    suspend fun markAsSent(localUUID: String, serverMessageId: String, sentAt: Date = Date())

    /** Marca como enviada com serverMessageId e serverId */
    @Query("UPDATE messages SET isSentToServer = 1, deliveryStatus = 1, serverMessageId = :serverMessageId, serverId = :serverId, sentAt = :sentAt WHERE localUUID = :localUUID")
    suspend fun markAsSentWithServerId(
        localUUID: String,
        serverMessageId: String,
        serverId: String,
        sentAt: Date = Date()
    )

    /** Marca como falha no envio */
    @Query("UPDATE messages SET sendFailed = 1, isSentToServer = 0, deliveryStatus = -1, saveError = :error WHERE localUUID = :localUUID")
    suspend fun markAsFailed(localUUID: String, error: String)

    /** Soft-delete de mensagem */
    @Query("UPDATE messages SET deletedAt = :deletedAt WHERE serverMessageId = :serverMessageId")
    suspend fun softDelete(serverMessageId: String, deletedAt: Date = Date())

    /** Edição de mensagem */
    @Query("UPDATE messages SET content = :newContent, editedAt = :editedAt WHERE serverMessageId = :serverMessageId")
    suspend fun editMessage(serverMessageId: String, newContent: String, editedAt: Date = Date())

    /** Atualiza status de entrega de mensagem enviada */
    @Query("UPDATE messages SET deliveryStatus = :status, updatedAt = :updatedAt WHERE serverMessageId = :serverMessageId")
    suspend fun updateDeliveryStatus(serverMessageId: String, status: Int, updatedAt: Date = Date())

    /** Busca mensagens falhadas para retry */
    @Query("SELECT * FROM messages WHERE sendFailed = 1 AND isSentToServer = 0 AND serverId = :serverId ORDER BY createdAt ASC")
    suspend fun getFailedMessages(serverId: String): List<MessageEntity>

    /** Busca mensagens não enviadas */
    @Query("SELECT * FROM messages WHERE isSentToServer = 0 AND sendFailed = 0 AND serverId = :serverId AND isFromMe = 1 ORDER BY createdAt ASC")
    suspend fun getPendingMessages(serverId: String): List<MessageEntity>

    /** Busca mensagem por UUID local */
    @Query("SELECT * FROM messages WHERE localUUID = :localUUID")
    suspend fun getByLocalUUID(localUUID: String): MessageEntity?

    /** Apaga uma mensagem por UUID local */
    @Query("DELETE FROM messages WHERE localUUID = :localUUID")
    suspend fun deleteByLocalUUID(localUUID: String)

    /** Busca timestamp mais antigo de uma conversa (para lazy loading) */
    @Query("SELECT MIN(timestamp) FROM messages WHERE chatId = :chatId AND serverId = :serverId")
    suspend fun getOldestTimestamp(chatId: String, serverId: String): Date?

    /** Busca timestamp mais recente de uma conversa */
    @Query("SELECT MAX(timestamp) FROM messages WHERE chatId = :chatId AND serverId = :serverId")
    suspend fun getNewestTimestamp(chatId: String, serverId: String): Date?
}
