/*
 * Stores chat messages and their media attachments in the local database, turning each send,
 * receive, status change, edit and delete into calls on the message and attachment DAOs. Outgoing
 * messages get a random localUUID and are inserted before any server id is known; the status and
 * link methods later attach the serverMessageId by that localUUID. Incoming messages are checked
 * against existing serverMessageIds before insert, and incoming media first gets an attachment row
 * with no local file, which a later download call completes. Each attachment created here points
 * at its message through messageLocalUUID, so the message row is inserted first and per-message
 * attachment lookups go through the message's localUUID.
 */
package org.caltevex.mygram.data.repository

import android.util.Log
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao
import org.caltevex.mygram.data.local.db.dao.MessageDao
import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity
import org.caltevex.mygram.data.local.db.entity.MessageEntity

/**
 * Held as one shared instance by the injector, so every caller works through the same two DAOs.
 */
@Singleton
class MessageRepository @Inject constructor(
    private val messageDao: MessageDao,
    private val mediaAttachmentDao: MediaAttachmentDao
) {
    companion object {
        private const val TAG = "MessageRepository"
    }

    // ─── Queries ──────────────────────────────────────────────────────────────

    /** Observe messages for a chat, limited to [limit]. */
    fun observeMessages(chatId: String, serverId: String, limit: Int = 50): Flow<List<MessageEntity>> {
        // The DAO applies the limit, so at most 50 rows are emitted by default, and a new list
        // arrives whenever the DAO flow emits.
        return messageDao.observeMessages(chatId, serverId, limit)
    }

    /** Observe messages paired with their first attachment (if any). */
    fun observeMessagesWithAttachments(chatId: String, serverId: String, limit: Int = 50): Flow<List<MessageWithAttachment>> {
        // Each emitted list is rebuilt row by row; only the first attachment of a message is kept,
        // and a message without one is paired with null.
        return messageDao.observeMessagesWithAttachments(chatId, serverId, limit).map { list ->
            list.map { MessageWithAttachment(it.message, it.attachments.firstOrNull()) }
        }
    }

    /** Get attachment for a message by localUUID. */
    suspend fun getAttachmentForMessage(messageLocalUUID: String): MediaAttachmentEntity? {
        // Looks the attachment up by its parent message's localUUID, not by the attachment's own
        // id; returns null when the message has none.
        return mediaAttachmentDao.getForMessage(messageLocalUUID)
    }

    /** Observe unread incoming message count. */
    fun observeUnreadCount(chatId: String, serverId: String): Flow<Int> {
        return messageDao.observeUnreadCount(chatId, serverId)
    }

    /** Returns the subset of [ids] that exist in local DB. Queried in chunks of 900 ids. */
    suspend fun getExistingServerMessageIds(ids: List<String>): Set<String> {
        // An empty input returns at once without a DAO call.
        if (ids.isEmpty()) return emptySet()
        val result = mutableListOf<String>()
        // Splits the ids so no DAO call gets more than 900 of them; for example, 2,000 ids become
        // three calls of 900, 900 and 200 ids.
        ids.chunked(900).forEach { chunk ->
            result.addAll(messageDao.getExistingServerMessageIds(chunk))
        }
        // Results from all chunks are merged into one set, so an id that appears more than once in
        // the input is returned once.
        return result.toSet()
    }

    // ─── Outgoing messages ────────────────────────────────────────────────────

    /** Save a new outgoing text/voice message. Returns MessageEntity with generated localUUID. */
    suspend fun createOutgoingMessage(
        serverId: String,
        chatId: String,
        senderPublicKey: String,
        content: String,
        messageType: String = "text",
        replyToId: String? = null,
        replyToPreview: String? = null,
        replyToSenderName: String? = null,
        audioDuration: Double = 0.0,
        audioWaveform: List<Float>? = null,
        isEncrypted: Boolean = false
    ): MessageEntity {
        // The localUUID is generated here and is the only id the row has until markAsSent or
        // markAsSentWithServerId adds the serverMessageId; the timestamp is the local time of
        // creation and the delivery status starts at 0.
        val entity = MessageEntity(
            localUUID = UUID.randomUUID().toString(),
            serverId = serverId,
            chatId = chatId,
            messageType = messageType,
            senderPublicKey = senderPublicKey,
            isOutgoing = true,
            content = content,
            timestamp = Date(),
            deliveryStatus = 0,
            replyToId = replyToId,
            replyToPreview = replyToPreview,
            replyToSenderName = replyToSenderName,
            audioDuration = audioDuration,
            audioWaveform = audioWaveform,
            isEncrypted = isEncrypted
        )
        // The returned entity is the same object that was inserted, so callers can read its
        // localUUID for later status updates.
        messageDao.insert(entity)
        Log.d(TAG, "📤 Created outgoing message: ${entity.localUUID.take(8)}... type=$messageType")
        return entity
    }

    /** Save a new outgoing media message at once — message + attachment. */
    suspend fun createOutgoingMediaMessage(
        serverId: String,
        chatId: String,
        senderPublicKey: String,
        content: String?,
        messageType: String,
        localFilePath: String,
        mimeType: String,
        fileName: String,
        fileSize: Long = 0,
        replyToId: String? = null,
        replyToPreview: String? = null,
        replyToSenderName: String? = null,
        audioDuration: Double = 0.0,
        audioWaveform: List<Float>? = null,
        isEncrypted: Boolean = false
    ): Pair<MessageEntity, MediaAttachmentEntity> {
        // Built exactly as in createOutgoingMessage, except that content may be null for media
        // without a caption.
        val message = MessageEntity(
            localUUID = UUID.randomUUID().toString(),
            serverId = serverId,
            chatId = chatId,
            messageType = messageType,
            senderPublicKey = senderPublicKey,
            isOutgoing = true,
            content = content,
            timestamp = Date(),
            deliveryStatus = 0,
            replyToId = replyToId,
            replyToPreview = replyToPreview,
            replyToSenderName = replyToSenderName,
            audioDuration = audioDuration,
            audioWaveform = audioWaveform,
            isEncrypted = isEncrypted
        )
        // The message is inserted before the attachment because the attachment stores this
        // message's localUUID as its link.
        messageDao.insert(message)

        // The attachment gets its own random localUUID, copies the chat and server ids, uses the
        // message type as its attachment type and starts with upload status 0.
        val attachment = MediaAttachmentEntity(
            localUUID = UUID.randomUUID().toString(),
            messageLocalUUID = message.localUUID,
            chatId = chatId,
            serverId = serverId,
            localFilePath = localFilePath,
            attachmentType = messageType,
            mimeType = mimeType,
            fileName = fileName,
            fileSize = fileSize,
            uploadStatus = 0
        )
        mediaAttachmentDao.insert(attachment)

        Log.d(TAG, "📤 Created outgoing media message: ${message.localUUID.take(8)}... type=$messageType file=${fileName}")
        return Pair(message, attachment)
    }

    // ─── Incoming messages ────────────────────────────────────────────────────

    /** Save a received message. Returns null if serverMessageId already exists (dedup). */
    suspend fun createIncomingMessage(
        serverId: String,
        chatId: String,
        serverMessageId: String,
        senderPublicKey: String,
        decryptedContent: String,
        messageType: String = "text",
        timestamp: Date,
        replyToId: String? = null,
        replyToPreview: String? = null,
        replyToSenderName: String? = null,
        audioDuration: Double = 0.0,
        audioWaveform: List<Float>? = null,
        editedAt: Date? = null,
        deletedAt: Date? = null,
        isEncrypted: Boolean = false,
        isOutgoing: Boolean = false
    ): MessageEntity? {
        // Duplicates are detected only by serverMessageId; a message already stored under that id
        // returns null and nothing is written.
        if (messageDao.existsByServerMessageId(serverMessageId)) {
            Log.d(TAG, "⏭️ Skipping duplicate message: $serverMessageId")
            return null
        }

        // Unlike outgoing messages, an incoming row is stored with its serverMessageId and sender
        // timestamp at once and starts with delivery status 2; isOutgoing is taken from the
        // caller, so messages sent from this key on another device can also be stored through
        // here.
        val entity = MessageEntity(
            localUUID = UUID.randomUUID().toString(),
            serverMessageId = serverMessageId,
            serverId = serverId,
            chatId = chatId,
            messageType = messageType,
            senderPublicKey = senderPublicKey,
            isOutgoing = isOutgoing,
            content = decryptedContent,
            timestamp = timestamp,
            deliveryStatus = 2,
            replyToId = replyToId,
            replyToPreview = replyToPreview,
            replyToSenderName = replyToSenderName,
            editedAt = editedAt,
            deletedAt = deletedAt,
            audioDuration = audioDuration,
            audioWaveform = audioWaveform,
            isEncrypted = isEncrypted
        )
        messageDao.insert(entity)
        Log.d(TAG, "📥 Saved incoming message: $serverMessageId type=$messageType")
        return entity
    }

    /** Save a received message with a media attachment placeholder. Returns null on duplicates. */
    suspend fun createIncomingMediaPlaceholder(
        serverId: String,
        chatId: String,
        serverMessageId: String,
        senderPublicKey: String,
        messageType: String,
        timestamp: Date,
        replyToId: String? = null,
        replyToPreview: String? = null,
        replyToSenderName: String? = null,
        audioDuration: Double = 0.0,
        audioWaveform: List<Float>? = null,
        serverFileId: String? = null,
        downloadURL: String? = null,
        fileName: String = "",
        mimeType: String = "",
        fileSize: Long = 0,
        decryptionKeyBase64: String? = null,
        isEncrypted: Boolean = false
    ): Pair<MessageEntity, MediaAttachmentEntity>? {
        // Same serverMessageId check as createIncomingMessage: a duplicate returns null and
        // neither row is written.
        if (messageDao.existsByServerMessageId(serverMessageId)) {
            Log.d(TAG, "⏭️ Skipping duplicate media message: $serverMessageId")
            return null
        }

        // No content is passed here, so the message row carries only metadata until its media is
        // downloaded.
        val message = MessageEntity(
            localUUID = UUID.randomUUID().toString(),
            serverMessageId = serverMessageId,
            serverId = serverId,
            chatId = chatId,
            messageType = messageType,
            senderPublicKey = senderPublicKey,
            isOutgoing = false,
            timestamp = timestamp,
            deliveryStatus = 2,
            replyToId = replyToId,
            replyToPreview = replyToPreview,
            replyToSenderName = replyToSenderName,
            audioDuration = audioDuration,
            audioWaveform = audioWaveform,
            isEncrypted = isEncrypted
        )
        // Inserted first so the attachment below can reference message.localUUID.
        messageDao.insert(message)

        // Not downloaded yet, so no local file path
        val attachment = MediaAttachmentEntity(
            localUUID = UUID.randomUUID().toString(),
            messageLocalUUID = message.localUUID,
            chatId = chatId,
            serverId = serverId,
            serverFileId = serverFileId,
            attachmentType = messageType,
            mimeType = mimeType,
            fileName = fileName,
            fileSize = fileSize,
            uploadStatus = 4,
            downloadURL = downloadURL,
            decryptionKeyBase64 = decryptionKeyBase64
        )
        // The attachment keeps the server file id, download URL and base64 key with upload status
        // 4, and no local path is set, so markAttachmentDownloaded must later supply the file
        // path.
        mediaAttachmentDao.insert(attachment)
        Log.d(TAG, "📥 Saved incoming media placeholder: $serverMessageId type=$messageType")
        return Pair(message, attachment)
    }

    // ─── Status updates ───────────────────────────────────────────────────────

    suspend fun markAsSent(localUUID: String, serverMessageId: String) {
        // Finds the row by the localUUID that was returned when the outgoing message was created
        // and records the serverMessageId the server assigned.
        messageDao.markAsSent(localUUID, serverMessageId)
        Log.d(TAG, "✅ Marked as sent: ${localUUID.take(8)}... -> $serverMessageId")
    }

    suspend fun markAsSentWithServerId(localUUID: String, serverMessageId: String, serverId: String) {
        // Same as markAsSent, but also passes serverId to the DAO.
        messageDao.markAsSentWithServerId(localUUID, serverMessageId, serverId)
        Log.d(TAG, "✅ Marked as sent: ${localUUID.take(8)}... -> $serverMessageId (server=$serverId)")
    }

    /**
     * Resolve a pending outgoing media message by matching the server file_id.
     * Returns true if a pending message was found & updated.
     */
    suspend fun linkPendingOutgoingByFileId(serverFileId: String, serverMessageId: String): Boolean {
        // Looks up a pending outgoing attachment by the server file id; when none matches, false
        // is returned and nothing is changed.
        val attachment = mediaAttachmentDao.findPendingOutgoingByServerFileId(serverFileId) ?: return false
        // The parent message is marked sent through the attachment's messageLocalUUID, which is
        // how a server message id reaches a media message sent without one.
        messageDao.markAsSent(attachment.messageLocalUUID, serverMessageId)
        Log.d(TAG, "🔗 Linked pending outgoing media -> serverMessageId=$serverMessageId via fileId=${serverFileId.take(16)}...")
        return true
    }

    suspend fun updateDeliveryStatus(serverMessageId: String, status: Int) {
        // Addressed by serverMessageId, so this reaches only messages that already have one; rows
        // known only by localUUID are not affected.
        messageDao.updateDeliveryStatus(serverMessageId, status)
    }

    /** Update content of a call message, found by serverMessageId. */
    suspend fun updateCallMessageContent(chatId: String, serverMessageId: String, newContent: String) {
        // The message is found by serverMessageId alone and is stamped with the current time as
        // its edit time.
        messageDao.editMessage(serverMessageId, newContent, java.util.Date())
        Log.d(TAG, "🔄 Updated call message content: ${serverMessageId.take(12)}...")
    }

    suspend fun markAsFailed(localUUID: String, error: String) {
        // Addressed by localUUID, so it also works for outgoing messages that never got a
        // serverMessageId.
        messageDao.markAsFailed(localUUID, error)
    }

    // ─── Attachment updates ───────────────────────────────────────────────────

    suspend fun markAttachmentDownloaded(messageLocalUUID: String, localPath: String) {
        // Finds the attachment through its message and then updates it by the attachment's own
        // localUUID; if the message has no attachment, the method returns and nothing is logged.
        val att = mediaAttachmentDao.getForMessage(messageLocalUUID) ?: return
        mediaAttachmentDao.markAsDownloaded(att.localUUID, localPath)
        Log.d(TAG, "📥 Attachment downloaded: ${messageLocalUUID.take(8)}... -> $localPath")
    }

    suspend fun markAttachmentUploaded(messageLocalUUID: String, serverFileId: String) {
        // Same two-step lookup as markAttachmentDownloaded; nothing happens when the message has
        // no attachment.
        val att = mediaAttachmentDao.getForMessage(messageLocalUUID) ?: return
        mediaAttachmentDao.markAsUploaded(att.localUUID, serverFileId)
        Log.d(TAG, "📤 Attachment uploaded: ${messageLocalUUID.take(8)}... -> $serverFileId")
    }

    suspend fun markAttachmentFailed(messageLocalUUID: String, error: String) {
        // Same lookup again; a message without an attachment is skipped.
        val att = mediaAttachmentDao.getForMessage(messageLocalUUID) ?: return
        mediaAttachmentDao.markAsFailed(att.localUUID, error)
    }

    // ─── Edit / Delete ────────────────────────────────────────────────────────

    suspend fun editMessage(serverMessageId: String, newContent: String) {
        // Addressed by serverMessageId, so only messages already known to the server can be edited
        // here.
        messageDao.editMessage(serverMessageId, newContent)
    }

    suspend fun softDelete(serverMessageId: String) {
        // Passes only the serverMessageId; the DAO decides how the row is marked.
        messageDao.softDelete(serverMessageId)
    }

    // ─── Local system messages (calls) ────────────────────────────────────────

    /**
     * Saves a call entry as a local system message under the given id. It is never sent, so it is
     * stored as already on the server; status and duration are part of its text.
     */
    suspend fun createLocalSystemMessage(
        serverId: String,
        chatId: String,
        messageId: String,
        senderPublicKey: String,
        text: String,
        messageType: String,
        callDirection: String,
        callStatus: String,
        callDuration: Long?,
        serverMessageId: String?,
    ): MessageEntity {
        // The caller's messageId becomes the localUUID instead of a random one, so the same id can
        // later be passed to getByLocalUUID, exists or deleteMessage.
        val message = MessageEntity(
            localUUID = messageId,
            serverMessageId = serverMessageId,
            serverId = serverId,
            chatId = chatId,
            messageType = messageType,
            senderPublicKey = senderPublicKey,
            isOutgoing = callDirection == "outgoing",
            content = text,
            timestamp = Date(),
            isSentToServer = true,
        )
        messageDao.insert(message)
        // callStatus and callDuration are used only in this log line, and a null duration is shown
        // as 0s.
        Log.d(TAG, "📞 Saved $callStatus call message ${messageId.take(8)}... (${callDuration ?: 0}s)")
        return message
    }

    /** Puts the final text on the call message with this serverMessageId; null when the chat has none. */
    suspend fun completeCallSystemMessage(
        serverId: String,
        chatId: String,
        serverMessageId: String,
        newText: String,
        callStatus: String,
        callDuration: Long,
        senderPublicKey: String,
        myPublicKey: String,
        contactName: String?,
        callDirection: String,
    ): String? {
        // The lookup also requires the stored message to belong to chatId, so an id from another
        // chat returns null and nothing is edited.
        val existing = getMessageByServerMessageId(chatId, serverMessageId) ?: return null
        // The new text replaces the content and the current time is recorded as the edit time.
        messageDao.editMessage(serverMessageId, newText, Date())
        Log.d(TAG, "📞 Completed $callStatus $callDirection call message with ${contactName ?: senderPublicKey.take(8)} (${callDuration}s)")
        // Returns the localUUID of the edited row, the id the other localUUID-based methods here
        // accept.
        return existing.localUUID
    }

    // ─── Lookups ──────────────────────────────────────────────────────────────

    suspend fun getByServerMessageId(serverMessageId: String): MessageEntity? {
        return messageDao.getByServerMessageId(serverMessageId)
    }

    suspend fun getByLocalUUID(localUUID: String): MessageEntity? {
        return messageDao.getByLocalUUID(localUUID)
    }

    /** Deletes one message with its attachment row; the rest of the chat stays. */
    suspend fun deleteMessage(localUUID: String) {
        // The attachment row is removed before the message row; only the rows go, and unlike
        // deleteAllForChat no file on disk is touched.
        mediaAttachmentDao.getForMessage(localUUID)?.let { mediaAttachmentDao.delete(it) }
        messageDao.deleteByLocalUUID(localUUID)
    }

    /**
     * True only when the message exists and belongs to chatId; a missing message gives null, which
     * never equals chatId, so the result is false.
     */
    suspend fun exists(localUUID: String, chatId: String): Boolean =
        messageDao.getByLocalUUID(localUUID)?.chatId == chatId

    /**
     * Returns null both when no message has this serverMessageId and when it belongs to a
     * different chat.
     */
    suspend fun getMessageByServerMessageId(chatId: String, serverMessageId: String): MessageEntity? =
        messageDao.getByServerMessageId(serverMessageId)?.takeIf { it.chatId == chatId }

    /**
     * Same flow as observeMessagesWithAttachments with its default limit of 50.
     */
    fun getByChatId(chatId: String, serverId: String): Flow<List<MessageWithAttachment>> =
        observeMessagesWithAttachments(chatId, serverId)

    // ─── Sync helpers ─────────────────────────────────────────────────────────

    suspend fun getOldestTimestamp(chatId: String, serverId: String): Date? {
        // Returns null when the chat has no stored messages.
        return messageDao.getOldestTimestamp(chatId, serverId)
    }

    suspend fun getNewestTimestamp(chatId: String, serverId: String): Date? {
        return messageDao.getNewestTimestamp(chatId, serverId)
    }

    /** Get messages before a given timestamp for pagination */
    suspend fun getMessagesBefore(chatId: String, serverId: String, before: Date, limit: Int = 50): List<MessageEntity> {
        // Delegates the timestamp cut-off and the limit to the DAO, so pages are fetched by moving
        // before to the oldest timestamp of the previous page.
        return messageDao.getMessagesBefore(chatId, serverId, before, limit)
    }

    /** Delete ALL messages and file attachments for a chat. */
    suspend fun deleteAllForChat(chatId: String, serverId: String) {
        // Delete local files first
        val attachments = mediaAttachmentDao.getAttachmentsForChat(chatId, serverId)
        // Counts a file when it existed and delete was called on it.
        var deletedFiles = 0
        for (att in attachments) {
            // Attachments with an empty path, such as incoming placeholders not yet downloaded,
            // have no file to remove.
            if (att.localFilePath.isNotEmpty()) {
                // Each file is handled in its own try block, so an exception on one file does not
                // stop the loop or the row deletion below.
                try {
                    val file = java.io.File(att.localFilePath)
                    if (file.exists()) {
                        file.delete()
                        deletedFiles++
                    }
                } catch (_: Exception) {}
            }
        }
        // File paths are read before this point because they are lost once the attachment rows are
        // deleted; attachment rows then go before message rows.
        mediaAttachmentDao.deleteAllForChat(chatId, serverId)
        messageDao.deleteAllForChat(chatId, serverId)
        Log.d(TAG, "🧹 Cleared chat: ${chatId.take(16)}... (${attachments.size} attachments, $deletedFiles local files)")
    }

    /** Get messages with failed delivery status */
    suspend fun getFailedMessages(serverId: String): List<MessageEntity> {
        // Scoped by serverId only, so it covers every chat on that server.
        return messageDao.getFailedMessages(serverId)
    }

    suspend fun getPendingMessages(serverId: String): List<MessageEntity> {
        // Scoped by serverId only, like getFailedMessages.
        return messageDao.getPendingMessages(serverId)
    }

    // ─── Reply helper ─────────────────────────────────────────────────────────

    /** Get a message by serverMessageId and resolve reply preview */
    suspend fun resolveReplyPreview(replyToId: String, contactNameResolver: suspend (String) -> String): Pair<String?, String?> {
        // The replied message is found by serverMessageId in any chat; if none exists, (null,
        // null) is returned and the resolver is never called.
        val replied = messageDao.getByServerMessageId(replyToId) ?: return Pair(null, null)
        // Keeps the first 50 characters, so a 120-character message gives a 50-character preview;
        // null content gives a null preview while the sender name is still resolved.
        val preview = replied.content?.take(50)
        val senderName = contactNameResolver(replied.senderPublicKey)
        return Pair(preview, senderName)
    }
}
