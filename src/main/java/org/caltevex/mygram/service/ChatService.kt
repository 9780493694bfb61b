/*
 * Sends, loads, edits and deletes one-to-one chat messages over a signed HTTP API, and records
 * call events as local system messages. Chat-scoped calls first derive the chat ID from the stored
 * own public key and the contact's key, then build a JSON body or query string. History, clear,
 * edit, delete, sync and bulk-read requests go through SignedApiService with the shared
 * OkHttpClient, while sending goes through ServerFallbackExecutor, which tries servers in turn.
 * Text can be sealed with AES-GCM under a shared base64 chat key, with a truncated SHA-256 key
 * hash sent alongside so loadHistory can pick the matching key from ChatKeyRepository. loadHistory
 * also writes each new server message into MessageRepository, and clearChat removes local rows and
 * unread counts only after the server confirms.
 */
package org.caltevex.mygram.service

import android.content.Context
import android.util.Base64
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.ServerFallbackError
import org.caltevex.mygram.domain.ServerFallbackExecutor
import org.json.JSONArray
import org.json.JSONObject

/**
 * ChatService - text chat service
 *
 * Encryption model:
 * - When a chatKey is set, text is encrypted with AES-256-GCM on the client (end-to-end)
 *   and only the ciphertext is sent to the server.
 * - key_hash (first 16 bytes of SHA-256(chatKey), hex) is sent alongside ciphertext so the receiver
 *   can find the right chatKey in its local ChatKeyRepository.
 * - {server_url}/api/v1/chat/send      — POST text messages (client-encrypted ciphertext)
 * - {server_url}/api/v1/chat/history   — GET chat history (includes ciphertext)
 * - {server_url}/api/v1/chat/clear     — DELETE chat history
 * - {server_url}/api/v1/chat/message/{id} — DELETE or PUT individual messages
 * - {server_url}/api/v1/chat/delivered — POST mark message as delivered
 * - {server_url}/api/v1/chat/read      — POST mark chat as read
 * - {server_url}/api/v1/chat/sync      — GET sync message delivery/read statuses
 */
@Singleton
class ChatService @Inject constructor(
    internal val signedApiService: SignedApiService,
    internal val keychainManager: KeychainManager,
    internal val cryptoManager: CryptoManager,
    private val userPreferences: UserPreferences,
    internal val badgeManager: BadgeManager,
    internal val messageRepository: MessageRepository,
    internal val contactRepository: ContactRepository,
    private val chatKeyRepository: ChatKeyRepository,
    internal val serverFallbackExecutor: ServerFallbackExecutor,
    @ApplicationContext private val context: Context
) {
    /**
     * encryptText and decryptText share these GCM constants, so changing either one makes all
     * ciphertext written with the old values unreadable: the first GCM_NONCE_LENGTH bytes of a
     * decoded payload are always read back as the nonce.
     */
    companion object {
        private const val TAG = "ChatService"
        /**
         * This has the same value as the literal "default" passed to the repositories elsewhere in
         * this class; the two must stay equal so rows written by every path share one serverId.
         */
        private const val DEFAULT_SERVER_ID = "default"
        private const val GCM_NONCE_LENGTH = 12    // AES-GCM standard nonce size (bytes)
        private const val GCM_TAG_LENGTH = 128      // AES-GCM auth tag size (bits)
    }

    /**
     * One client with 30-second connect, read and write timeouts is reused for every signed
     * request made here. Its internal visibility lets other code in the module pass the same
     * client.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Create a system message for call status (stored locally only, not sent to server).
     *
     * @param messageId Optional server message ID for incoming calls, used to skip duplicates.
     */
    suspend fun createCallSystemMessage(
        contactPublicKey: String,
        callDirection: String,  // "incoming" or "outgoing"
        durationSeconds: Long?, // seconds, only for completed
        contactName: String?,
        messageId: String? = null,
    ): Int = withContext(Dispatchers.IO) {
        // The parameter is copied here because the local val messageId declared further down
        // shadows it; from that point the name refers to the local row ID, not the server's.
        val serverMessageId = messageId
        try {
            // Without a stored key pair no chat ID can be formed, so the call returns 0 and
            // nothing is written.
            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext 0

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            // Generate readable text for cache
            val durationText = durationSeconds?.let { total ->
                val minutes = total / 60
                // Worked example: 125 seconds gives minutes 2 and seconds 5, so "2m 5s"; 45
                // seconds gives minutes 0 and the text "45s".
                val seconds = total % 60
                if (minutes > 0) {
                    "${minutes}m ${seconds}s"
                } else {
                    "${seconds}s"
                }
            }

            // Calls with a duration are completed, the rest are missed
            val callStatus = if (durationSeconds != null && durationSeconds > 0) "completed" else "missed"

            // Only a positive duration counts as completed. A null, zero or negative duration
            // gives the missed wording, and a null contactName drops the " from …" or " to …"
            // suffix.
            val callText = if (callStatus == "missed") {
                if (callDirection == "incoming") {
                    "Missed call${contactName?.let { " from $it" } ?: ""}"
                } else {
                    "Missed call${contactName?.let { " to $it" } ?: ""}"
                }
            } else {
                // For a completed call of 125 seconds the text becomes "Incoming call - 2m 5s" or
                // "Outgoing call - 2m 5s".
                val durationInfo = durationText?.let { " - $it" } ?: ""
                if (callDirection == "incoming") {
                    "Incoming call$durationInfo"
                } else {
                    "Outgoing call$durationInfo"
                }
            }

            // Calls without a duration get a unique ID,
            // completed calls a deterministic ID based on contact + timestamp
            val messageId = if (durationSeconds == null || durationSeconds == 0L) {
                // A null or zero duration gets a random ID, so two identical missed-call events
                // are both stored unless the serverMessageId check above catches the repeat.
                java.util.UUID.randomUUID().toString()
            } else {
                // Use only first 32 chars of public key for shorter ID
                val keyPrefix = contactPublicKey.take(32)
                // The ID is "call_" followed by the first 32 key characters and the epoch seconds.
                // Two completed calls with the same contact in the same second yield the same ID
                // and are caught by the exists check below.
                val timestamp = System.currentTimeMillis() / 1000
                "call_$keyPrefix$timestamp"
            }

            // Check if message with this serverMessageId already exists (deduplication)
            if (serverMessageId != null) {
                // This duplicate check runs before any write and applies to every call status, but
                // only when the caller passed a server message ID.
                val existing = messageRepository.getMessageByServerMessageId(chatId, serverMessageId)
                if (existing != null) {
                    Log.w(TAG, "⚠️ Call message with serverMessageId $serverMessageId already exists, skipping duplicate")
                    return@withContext 0
                }
            }

            // Check if message already exists (only for completed calls)
            if (durationSeconds != null && durationSeconds > 0) {
                // The lookup by local ID only runs for completed calls, since only those IDs are
                // deterministic and can collide with an earlier row.
                val exists = messageRepository.exists(messageId, chatId)
                if (exists) {
                    Log.w(TAG, "⚠️ Call message already exists, skipping duplicate")
                    return@withContext 0
                }
            }

            // The sender is this device for outgoing calls and the contact for incoming ones,
            // which decides which side of the chat the system row belongs to.
            messageRepository.createLocalSystemMessage(
                serverId = "default",
                chatId = chatId,
                messageId = messageId,
                senderPublicKey = if (callDirection == "outgoing") myPublicKey else contactPublicKey,
                text = callText,
                messageType = "system",
                callDirection = callDirection,
                callStatus = callStatus,
                callDuration = durationSeconds,
                serverMessageId = serverMessageId,
            )

            Log.d(TAG, "✅ Call system message created: $callText (id: $messageId)")
            // Each path returns 0, whether the row was created, skipped as a duplicate or failed,
            // so the result cannot tell these outcomes apart.
            0
        } catch (e: Exception) {
            // Repository and key-loading errors are logged and swallowed here; the caller sees the
            // same 0 as on success.
            Log.e(TAG, "❌ Failed to create call system message", e)
            0
        }
    }

    /**
     * Complete an existing in-progress call message instead of creating a new one.
     * If no message with the given serverMessageId exists, it is created from scratch.
     *
     * @param callId The call's serverMessageId, used to find the message to update.
     * @param contactPublicKey The peer's public key.
     * @param callDirection "incoming" | "outgoing".
     * @param durationSeconds seconds.
     * @param contactName optional display name.
     */
    suspend fun updateCallSystemMessage(
        callId: String,
        contactPublicKey: String,
        callDirection: String,
        durationSeconds: Long,
        contactName: String?,
    ): Int = withContext(Dispatchers.IO) {
        // callId is the server message ID of the in-progress call row that should be completed.
        val serverMessageId = callId
        try {
            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext 0

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            // Generate readable text for cache
            val durationText = if (durationSeconds > 0) {
                // Same formatting as in createCallSystemMessage: 61 seconds gives "1m 1s". A zero
                // or negative duration leaves durationText null, so the text is just "Incoming
                // call" or "Outgoing call".
                val minutes = durationSeconds / 60
                val seconds = durationSeconds % 60
                if (minutes > 0) "${minutes}m ${seconds}s" else "${seconds}s"
            } else null

            // This path only produces completed-call wording; missed wording comes from
            // createCallSystemMessage alone.
            val callText = if (callDirection == "incoming") {
                "Incoming call${durationText?.let { " - $it" } ?: ""}"
            } else {
                "Outgoing call${durationText?.let { " - $it" } ?: ""}"
            }

            // The repository looks for the row in this chat by serverMessageId and rewrites its
            // text and call fields. A null result is treated as "no such row" and triggers the
            // fallback below.
            val messageId = messageRepository.completeCallSystemMessage(
                serverId = DEFAULT_SERVER_ID,
                chatId = chatId,
                serverMessageId = serverMessageId,
                newText = callText,
                callStatus = "completed",
                callDuration = durationSeconds,
                senderPublicKey = contactPublicKey,
                myPublicKey = myPublicKey,
                contactName = contactName,
                callDirection = callDirection,
            )

            if (messageId != null) {
                Log.d(TAG, "✅ Call system message completed: $callText (id: $messageId)")
                return@withContext 0
            } else {
                // When no in-progress row exists the call is stored as a fresh completed row. Here
                // the contact is recorded as sender for both directions.
                Log.w(TAG, "⚠️ Call system message with serverMessageId=$serverMessageId not found for update, creating it from scratch with correct data")
                // A random ID is used because no deterministic local ID is derived on this path;
                // the serverMessageId still ties the row to the call.
                val newMessageId = UUID.randomUUID().toString()
                messageRepository.createLocalSystemMessage(
                    serverId = DEFAULT_SERVER_ID,
                    chatId = chatId,
                    messageId = newMessageId,
                    senderPublicKey = contactPublicKey,
                    text = callText,
                    messageType = "system",
                    callDirection = callDirection,
                    callStatus = "completed",
                    callDuration = durationSeconds,
                    serverMessageId = serverMessageId,
                )
                Log.d(TAG, "✅ Call system message created from scratch after save failure: $callText (id: $newMessageId)")
                return@withContext 0
            }
        } catch (e: Exception) {
            // As in createCallSystemMessage, every failure is logged and reported as 0.
            Log.e(TAG, "❌ Failed to update call system message", e)
            0
        }
    }

    /**
     * The getter re-reads preferences on every access, so a config change is seen on the next read
     * without rebuilding the service.
     */
    internal val serverUrl: String? get() = getServerUrl()

    /**
     * Get server URL (pushServerUrl) from the server config in preferences
     */
    private fun getServerUrl(): String? {
        // No stored server config means no URL, and callers turn that into a "Server not
        // configured" failure.
        val json = userPreferences.getServerConfigJson() ?: return null
        return try {
            val config = JSONObject(json)
            // A missing pushServerUrl key yields "", and takeIf turns blank strings into null, so
            // an empty setting counts as unconfigured.
            val url = config.optString("pushServerUrl", "")
            url.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Send text message
     *
     * @param recipientPublicKey Recipient's public key
     * @param messageText Message text (plaintext — function handles encryption internally if chatKey is set)
     * @param chatKey Chat key for end-to-end encryption (null = send plain text)
     * @param replyToId Server message ID of the message being replied to (optional)
     */
    suspend fun sendMessage(
        recipientPublicKey: String,
        messageText: String,
        chatKey: String?,
        replyToId: String? = null,
    ): Result<ChatMessageResponse> = withContext(Dispatchers.IO) {
        try {
            // Every chat ID depends on the own public key, so a missing key pair ends the call
            // before any request is built.
            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, recipientPublicKey)

            // Only encrypt if chatKey is provided
            val effectiveChatKey = chatKey?.takeIf { it.isNotEmpty() }

            // The body carries recipient, chat ID and a send time in epoch seconds, plus either
            // the plaintext or the encrypted fields.
            val requestJson = JSONObject().apply {
                put("recipient_public_key", recipientPublicKey)
                put("chat_id", chatId)
                put("timestamp", System.currentTimeMillis() / 1000)

                // Include reply_to_id if replying to a message
                if (replyToId != null) {
                    put("reply_to_id", replyToId)
                }

                // An empty chatKey string is treated like null, so an empty key sends plain text
                // rather than failing in Base64 decoding.
                if (effectiveChatKey != null) {
                    // With a key the plaintext never goes into the body: only ciphertext and the
                    // key hash are sent, and no "message" field is present.
                    val ciphertext = encryptText(messageText, effectiveChatKey)
                    val keyHash = computeKeyHash(effectiveChatKey)
                    put("key_hash", keyHash)
                    put("ciphertext", ciphertext)
                } else {
                    // Without a key the text travels as plaintext in "message", the field
                    // loadHistory falls back to when no ciphertext can be decrypted.
                    put("message", messageText)
                }
            }

            Log.d(TAG, "📤 Sending message to ${recipientPublicKey.take(16)}... (with fallback)")

            // The body is serialized once, so every fallback attempt sends identical bytes,
            // including the same nonce, ciphertext and timestamp.
            val requestBody = requestJson.toString()

            // Execute with fallback across the available servers
            val fallbackResult = serverFallbackExecutor.executeWithFallback(
                contactPublicKey = recipientPublicKey,
                action = { server -> fallbackSendBody(server, requestBody) }
            )

            // On success the server's reply is parsed here; a parse error is thrown out of the
            // fold and caught by the outer catch as a failure.
            fallbackResult.fold(
                onSuccess = { sendResult ->
                    Log.d(TAG, "✅ Message sent successfully via server ${sendResult.serverId}")
                    val json = JSONObject(sendResult.result)
                    val messageId = json.optString("message_id", "").ifEmpty {
                        // The server ID comes from "message_id", else "id", else stays empty. A
                        // missing timestamp is replaced by the local time in seconds.
                        json.optString("id", "")
                    }
                    val timestamp = json.optLong("timestamp", System.currentTimeMillis() / 1000)
                    Result.success(
                        ChatMessageResponse(
                            id = messageId,
                            timestamp = timestamp,
                            serverId = sendResult.serverId
                        )
                    )
                },
                onFailure = { error ->
                    val userMessage = when (error) {
                        is ServerFallbackError.AllServersUnavailable,
                        is ServerFallbackError.NoServersConfigured -> "Не удалось отправить — все серверы недоступны"
                        else -> error.message ?: "Ошибка отправки"
                    }
                    Log.e(TAG, "❌ Failed to send message: ${error.message}")
                    Result.failure(Exception(userMessage))
                }
            )
        } catch (e: Exception) {
            // The outer catch also covers encryption errors, such as a chat key that is not valid
            // base64 or has no valid AES length.
            Log.e(TAG, "❌ Exception sending message", e)
            Result.failure(e)
        }
    }

    /**
     * Load chat history.
     *
     * Encrypted messages are decrypted client-side using the chatKey looked up by key_hash.
     * key_hash is the hex of the first 16 bytes of SHA-256(chatKeyBytes).
     *
     * @param contactPublicKey Contact's public key
     * @param chatKey Chat key to decrypt messages (null = return raw ciphertext)
     * @param limit Number of messages
     * @param beforeTimestamp Load messages before this timestamp
     */
    suspend fun loadHistory(
        contactPublicKey: String,
        chatKey: String?,
        limit: Int = 50,
        beforeTimestamp: Long? = null
    ): Result<List<ChatHistoryMessage>> = withContext(Dispatchers.IO) {
        // The server URL is checked before the key pair, so an unconfigured app reports "Server
        // not configured" even when keys are missing.
        try {
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            // Only use chatKey if provided
            val effectiveChatKey = chatKey?.takeIf { it.isNotEmpty() }

            // Build URL
            val encodedChatId = URLEncoder.encode(chatId, "UTF-8")
            // URLEncoder turns the ':' separator and any '+', '/' or '=' from base64 keys into
            // percent escapes. "before" is only added for paging back through older messages.
            var urlString = "$serverUrl/api/v1/chat/history?chat_id=$encodedChatId&limit=$limit"
            if (beforeTimestamp != null) urlString += "&before=$beforeTimestamp"

            Log.d(TAG, "📥 Loading chat history for ${contactPublicKey.take(16)}...")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "GET",
                body = null,
                client = httpClient
            )

            // Result.fold is inline, so the suspend repository calls inside these lambdas run in
            // this coroutine.
            result.fold(
                onSuccess = { responseBody ->
                    val json = JSONObject(responseBody)
                    val messagesArray = json.optJSONArray("messages") ?: JSONArray()

                    val messages = mutableListOf<ChatHistoryMessage>()

                    // Collect all server message IDs for deduplication
                    val allServerIds = mutableListOf<String>()
                    for (i in 0 until messagesArray.length()) {
                        // The first pass only collects non-empty server IDs so the repository can
                        // be asked once which of them are already stored.
                        val messageJson = messagesArray.getJSONObject(i)
                        val messageId = messageJson.optString("id", "")
                        if (messageId.isNotEmpty()) {
                            allServerIds.add(messageId)
                        }
                    }

                    // Get existing message IDs from Room to skip already processed messages
                    val existingIds = messageRepository.getExistingServerMessageIds(allServerIds)

                    val newMessagesCount = allServerIds.size - existingIds.size
                    Log.d(TAG, "📊 Server returned ${allServerIds.size} messages, ${existingIds.size} already cached, $newMessagesCount new")

                    // Process only new messages
                    for (i in 0 until messagesArray.length()) {
                        // Second pass: build a message for each entry that is not already cached.
                        val messageJson = messagesArray.getJSONObject(i)
                        val serverMessageId = messageJson.optString("id", "")

                        // Skip messages already in Room
                        if (serverMessageId.isNotEmpty() && serverMessageId in existingIds) {
                            // Cached messages are skipped and are not part of the returned list.
                            // Example: 5 IDs from the server with 3 already stored gives 2 new
                            // messages returned. Entries with an empty ID are never skipped.
                            continue
                        }

                        val messageType = messageJson.optString("type", "text")
                        val isEncrypted = messageJson.optBoolean("is_encrypted", false)
                        // The key hash names which chat key sealed this message; it is only used
                        // when is_encrypted is true.
                        val keyHash = messageJson.optString("key_hash", "")

                        // Look up chatKey from local store by key_hash
                        val lookedUpKey = if (isEncrypted && keyHash.isNotEmpty()) {
                            // The locally stored key whose hash matches wins, so messages sealed
                            // under an older or different key can still be read.
                            chatKeyRepository.getKeyByHash(keyHash)?.keyBase64
                        } else null
                        // If no stored key matches, the caller's chatKey is tried instead. With a
                        // wrong key, decryption fails and the "verify the key" text is shown.
                        val messageKey = lookedUpKey ?: effectiveChatKey

                        // Build text and file/audio fields
                        var text: String
                        // These are vars because the nested applyFileMeta function assigns them.
                        var fileId: String? = null
                        var fileUrl: String? = null
                        var fileName: String? = null
                        var mimeType: String? = null
                        var fileDeleted = false
                        var audioDuration: Int? = null
                        var audioWaveform: List<Float>? = null

                        // File messages take their display text and file fields from metadata,
                        // which is either encrypted in file_meta_cipher or plain in
                        // file_meta_plain.
                        if (messageType == "file") {
                            fileId = messageJson.optString("file_id", "")
                            fileUrl = messageJson.optString("file_url", "")
                            fileDeleted = messageJson.optBoolean("file_deleted", false)

                            val fileMetaCipher = messageJson.optString("file_meta_cipher", "")
                            val fileMetaPlain = messageJson.optString("file_meta_plain", "")

                            // The voice-message label is only a default; applyFileMeta replaces it
                            // with a file label when the metadata has no positive duration.
                            text = "🎤 Голосовое сообщение"

                            // Reads name, MIME type and voice duration/waveform from file metadata
                            fun applyFileMeta(fileMeta: JSONObject) {
                                // Blank names and MIME types become null so the file label and
                                // placeholder fall back to defaults.
                                fileName = fileMeta.optString("name", "").takeIf { it.isNotBlank() }
                                mimeType = fileMeta.optString("mimeType", "").takeIf { it.isNotBlank() }

                                // Check if this is an audio voice message
                                val duration = fileMeta.optDouble("duration", 0.0)
                                if (duration > 0) {
                                    // Durations are rounded down with a floor of 1: 0.4 becomes 1
                                    // and 2.9 becomes 2, so a very short clip still counts as
                                    // voice.
                                    audioDuration = maxOf(1, duration.toInt())
                                    // Parse waveform if present
                                    fileMeta.optJSONArray("waveform")?.let { waveformArray ->
                                        val waveform = mutableListOf<Float>()
                                        for (j in 0 until waveformArray.length()) {
                                            // A non-numeric waveform entry throws here, and the
                                            // surrounding try reports it as a decrypt or file-meta
                                            // failure even if some fields were already set.
                                            waveform.add(waveformArray.getDouble(j).toFloat())
                                        }
                                        audioWaveform = waveform
                                    }
                                }

                                // Without a positive duration the entry is a plain file, shown
                                // with its name or the generic "Файл".
                                if (audioDuration == null) {
                                    text = "📎 ${fileName ?: "Файл"}"
                                }
                            }

                            // Decrypt or parse file metadata
                            if (isEncrypted && messageKey != null && fileMetaCipher.isNotEmpty()) {
                                // The decrypted metadata must be a JSON object; a wrong key, a
                                // failed tag check or bad JSON all land in the catch below.
                                try {
                                    val metaJson = decryptText(fileMetaCipher, messageKey)
                                    applyFileMeta(JSONObject(metaJson))
                                } catch (e: Exception) {
                                    Log.w(TAG, "⚠️ Failed to decrypt file meta: ${e.message}")
                                    // A failed decryption leaves the file fields null but keeps
                                    // file_id and file_url, so the entry is still built and saved.
                                    text = "Не удалось расшифровать вложение, сверьте ключ с собеседником"
                                }
                            } else if (isEncrypted && fileMetaCipher.isNotEmpty()) {
                                // The message is encrypted but neither a stored key nor the
                                // caller's key is available.
                                Log.w(TAG, "⚠️ No decryption key for file, hash=$keyHash")
                                text = "Не удалось расшифровать вложение, сверьте ключ с собеседником"
                            } else if (fileMetaPlain.isNotEmpty()) {
                                // Unencrypted metadata is parsed directly; a parse failure shows
                                // the generic file label.
                                try {
                                    applyFileMeta(JSONObject(fileMetaPlain))
                                } catch (e: Exception) {
                                    text = "📎 Файл"
                                }
                            } else {
                                // With no metadata at all only the generic file label is shown.
                                text = "📎 Файл"
                            }
                        } else {
                            // Text message
                            val ciphertext = messageJson.optString("ciphertext", "")
                            // The plain "message" field is kept as a fallback for senders without
                            // a chat key.
                            val messageFallback = messageJson.optString("message", "")

                            text = when {
                                // Decryption is only attempted when the server flags the message
                                // as encrypted and both a key and ciphertext exist.
                                isEncrypted && messageKey != null && ciphertext.isNotEmpty() -> {
                                    try {
                                        decryptText(ciphertext, messageKey)
                                    } catch (e: Exception) {
                                        Log.w(TAG, "⚠️ Failed to decrypt message: ${e.message}")
                                        "Не удалось расшифровать сообщение, сверьте ключ с собеседником"
                                    }
                                }
                                // Plain text wins next, including when an encrypted message also
                                // carries a "message" field and no key is available.
                                messageFallback.isNotEmpty() -> messageFallback
                                // As a last resort the raw base64 ciphertext is shown as the text.
                                ciphertext.isNotEmpty() -> ciphertext
                                else -> ""
                            }
                        }

                        // isSelf compares the sender key with the own exported key, so it depends
                        // on both using the same string export.
                        val senderPublicKey = messageJson.optString("sender_public_key", "")

                        // Zero edited_at or deleted_at values and empty reply or deleted_by fields
                        // become null, so "not set" is null.
                        val historyMessage = ChatHistoryMessage(
                            id = serverMessageId,
                            senderPublicKey = senderPublicKey,
                            recipientPublicKey = messageJson.optString("recipient_public_key", ""),
                            chatId = messageJson.optString("chat_id", ""),
                            text = text,
                            isEncrypted = isEncrypted,
                            timestamp = messageJson.optLong("timestamp", 0L),
                            isSelf = senderPublicKey == myPublicKey,
                            messageType = messageType,
                            fileId = fileId,
                            fileUrl = fileUrl,
                            fileName = fileName,
                            mimeType = mimeType,
                            fileDeleted = fileDeleted,
                            replyToId = messageJson.optString("reply_to_id", "").takeIf { it.isNotEmpty() },
                            serverMessageId = serverMessageId.takeIf { it.isNotEmpty() },
                            editedAt = messageJson.optLong("edited_at", 0L).takeIf { it != 0L },
                            deletedAt = messageJson.optLong("deleted_at", 0L).takeIf { it != 0L },
                            deletedByName = messageJson.optString("deleted_by", "").takeIf { it.isNotEmpty() },
                            audioDuration = audioDuration,
                            audioWaveform = audioWaveform
                        )

                        // The message is added to the result before the Room write, so a failed
                        // save does not drop it from what the caller gets.
                        messages.add(historyMessage)

                        // Save to Room so fileStateVersion updates and file downloads re-trigger
                        if (serverMessageId.isNotEmpty()) {
                            // Without a server ID there is no key to upsert or link by, so such
                            // entries are returned but never stored.
                            try {
                                // Resolve reply preview if replying to a message
                                val (replyPreviewText, replyPreviewName) = historyMessage.replyToId?.let { replyToId ->
                                    messageRepository.resolveReplyPreview(replyToId) { pubKey -> replyPreviewName(pubKey) }
                                } ?: Pair(null, null)

                                // Server timestamps are epoch seconds and Date expects
                                // milliseconds, hence the factor 1000: 1000 seconds becomes
                                // 1,000,000 ms.
                                if (messageType != "file") {
                                    // Text message: upsert so deletedAt/editedAt are synced
                                    messageRepository.createIncomingMessage(
                                        serverId = "default",
                                        chatId = historyMessage.chatId,
                                        serverMessageId = serverMessageId,
                                        senderPublicKey = historyMessage.senderPublicKey,
                                        decryptedContent = historyMessage.text,
                                        messageType = "text",
                                        timestamp = Date(historyMessage.timestamp * 1000),
                                        replyToId = historyMessage.replyToId,
                                        replyToSenderName = replyPreviewName,
                                        replyToPreview = replyPreviewText,
                                        deletedAt = historyMessage.deletedAt?.let { Date(it * 1000) },
                                        editedAt = historyMessage.editedAt?.let { Date(it * 1000) },
                                        isEncrypted = historyMessage.isEncrypted
                                    )
                                } else if (!historyMessage.isSelf) {
                                    // Incoming file/voice message: save a media placeholder
                                    val effectiveType = if ((historyMessage.audioDuration ?: 0) > 0) "voice" else "file"
                                    // Incoming files become placeholders with a "voice" or "file"
                                    // type, chosen by a positive audio duration, together with the
                                    // server file ID and URL.
                                    messageRepository.createIncomingMediaPlaceholder(
                                        serverId = "default",
                                        chatId = historyMessage.chatId,
                                        serverMessageId = serverMessageId,
                                        senderPublicKey = historyMessage.senderPublicKey,
                                        messageType = effectiveType,
                                        timestamp = Date(historyMessage.timestamp * 1000),
                                        replyToId = historyMessage.replyToId,
                                        replyToSenderName = replyPreviewName,
                                        replyToPreview = replyPreviewText,
                                        audioDuration = historyMessage.audioDuration?.toDouble() ?: 0.0,
                                        audioWaveform = historyMessage.audioWaveform,
                                        serverFileId = historyMessage.fileId,
                                        downloadURL = historyMessage.fileUrl,
                                        fileName = historyMessage.fileName ?: "",
                                        mimeType = historyMessage.mimeType ?: "",
                                        isEncrypted = historyMessage.isEncrypted
                                    )
                                } else {
                                    // Sent file message: link pending placeholder by fileId
                                    historyMessage.fileId?.let { fid ->
                                        val linked = messageRepository.linkPendingOutgoingByFileId(fid, serverMessageId)
                                        // For own file messages the pending local row is linked to
                                        // the server ID by file ID; false just means there was
                                        // nothing pending to link.
                                        if (!linked) {
                                            Log.d(TAG, "⏭️ Own file message already saved or upload complete: $serverMessageId")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Each message is saved in its own try, so one failing row does
                                // not stop the rest of the batch.
                                Log.w(TAG, "⚠️ Failed to save history message to Room: ${e.message}")
                            }
                        }
                    }

                    Log.d(TAG, "✅ Loaded ${messagesArray.length()} from server, decrypted $newMessagesCount new messages")
                    Result.success(messages)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to load history: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            // Errors outside the per-message try, such as a non-JSON response body, end the whole
            // load as a failure.
            Log.e(TAG, "❌ Exception loading history", e)
            Result.failure(e)
        }
    }

    /**
     * Generate chat ID from two public keys (sorted alphabetically)
     */
    fun generateChatId(myPublicKey: String, contactPublicKey: String): String {
        // Sorting makes both participants derive the same ID: keys "B" and "A" give "A:B" on
        // either side. The order is plain string order.
        val sortedKeys = listOf(myPublicKey, contactPublicKey).sorted()
        return sortedKeys.joinToString(":")
    }

    // ── End-to-end encryption helpers ──────────────────────────────────────

    /**
     * Computes the hex of the first 16 bytes of SHA-256(chatKeyBytes) — used as key identifier
     * sent alongside the ciphertext.
     */
    private fun computeKeyHash(keyBase64: String): String {
        // Surrounding whitespace is trimmed before decoding, so "key" and "key\n" hash to the same
        // identifier.
        val trimmed = keyBase64.trim()
        val keyBytes = Base64.decode(trimmed, Base64.NO_WRAP)
        val sha256 = MessageDigest.getInstance("SHA-256")
        val hash = sha256.digest(keyBytes)
        // Sixteen bytes become 32 lowercase hex characters; each byte is formatted as two hex
        // digits, negative bytes included.
        val result = hash.take(16).joinToString("") { "%02x".format(it) }
        Log.d(TAG, "🔑 computeKeyHash: keyLen=${trimmed.length} bytesLen=${keyBytes.size} → $result")
        return result
    }

    /**
     * AES-256-GCM encrypt plaintext text.
     * Output: base64( nonce[12] + ciphertext + GCM_tag[16] )
     */
    private fun encryptText(plaintext: String, keyBase64: String): String {
        // The key length decides the AES variant: 32 decoded bytes give AES-256, and a length that
        // is not valid for AES makes cipher.init throw.
        val keyBytes = Base64.decode(keyBase64, Base64.NO_WRAP)
        val secretKey = SecretKeySpec(keyBytes, "AES")

        val nonce = ByteArray(GCM_NONCE_LENGTH)
        // A fresh random nonce is drawn for every call; GCM requires that a nonce never repeats
        // under the same key.
        SecureRandom().nextBytes(nonce)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, nonce)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec)

        val ciphertextWithTag = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        // The nonce comes first, then ciphertext and tag. Example: "hi" is 2 bytes, giving 12 + 2
        // + 16 = 30 bytes, which encode to 40 base64 characters.
        val combined = nonce + ciphertextWithTag

        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    /**
     * AES-256-GCM decrypt text.
     * Input: base64( nonce[12] + ciphertext + GCM_tag[16] )
     */
    fun decryptText(encryptedBase64: String, keyBase64: String): String {
        // Unlike computeKeyHash the key is not trimmed here, and the same holds in encryptText.
        val keyBytes = Base64.decode(keyBase64, Base64.NO_WRAP)
        val secretKey = SecretKeySpec(keyBytes, "AES")

        val combined = Base64.decode(encryptedBase64, Base64.NO_WRAP)
        // Input shorter than 12 bytes makes sliceArray throw before any decryption is tried.
        val nonce = combined.sliceArray(0 until GCM_NONCE_LENGTH)
        val ciphertextWithTag = combined.sliceArray(GCM_NONCE_LENGTH until combined.size)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, nonce)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

        // doFinal checks the GCM tag, so a wrong key or altered data throws AEADBadTagException
        // instead of returning garbage.
        val plaintext = cipher.doFinal(ciphertextWithTag)
        return String(plaintext, Charsets.UTF_8)
    }

    /**
     * Generate a new random 256-bit chat key (base64-encoded)
     */
    fun generateChatKey(): String {
        // Thirty-two random bytes encode to 44 base64 characters with one '=' of padding, a key
        // that encryptText accepts as AES-256.
        val keyBytes = ByteArray(32)
        SecureRandom().nextBytes(keyBytes)
        return Base64.encodeToString(keyBytes, Base64.NO_WRAP)
    }

    /**
     * Increment unread count for incoming message
     */
    fun incrementUnreadCount(contactPublicKey: String) {
        // Each call starts a new scope that nothing cancels, so the method returns at once and
        // callers cannot wait for or observe the update.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                contactRepository.incrementUnreadCount("default", contactPublicKey)
                Log.d(TAG, "📊 Unread count incremented for ${contactPublicKey.take(16)}...")

                // Update app icon badge on the main thread
                withContext(Dispatchers.Main) {
                    // The badge update is switched to the main thread after the database
                    // increment; a failure in either step is only logged.
                    incrementUnreadCountBody()
                }
            } catch (e: Exception) {
                Log.w(TAG, "⚠️ Failed to increment unread count: ${e.message}")
            }
        }
    }

    /**
     * Clear chat history
     */
    suspend fun clearChat(
        contactPublicKey: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Like loadHistory, the configuration is checked before the key pair.
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            val urlString = "$serverUrl/api/v1/chat/clear"
            val requestJson = JSONObject().apply {
                put("chat_id", chatId)
            }

            Log.d(TAG, "🧹 Clearing chat for ${contactPublicKey.take(16)}...")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "DELETE",
                body = requestJson.toString(),
                client = httpClient
            )

            // Local messages, the unread count and the badge are only reset after the server
            // confirms, so a failed request leaves the local chat unchanged.
            result.fold(
                onSuccess = { _ ->
                    Log.d(TAG, "✅ Chat cleared on server")

                    // ✅ Delete local messages for this chat (isolated - only this serverId + chatId)
                    messageRepository.deleteAllForChat(chatId, "default")

                    // ✅ Reset unread count to 0
                    contactRepository.clearUnreadCount("default", contactPublicKey)

                    // ✅ Update app icon badge
                    badgeManager.updateBadge()

                    Log.d(TAG, "✅ Chat cleared completely")

                    Result.success(Unit)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to clear chat: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception clearing chat", e)
            Result.failure(e)
        }
    }

    /**
     * Delete message by ID
     */
    suspend fun deleteMessage(messageId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            // The message ID is inserted into the path as given, without URL encoding.
            val urlString = "$serverUrl/api/v1/chat/message/$messageId"
            Log.d(TAG, "🗑 Deleting message: $messageId")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "DELETE",
                body = null,
                client = httpClient
            )

            // Only the server copy is deleted here; no local rows are touched.
            result.fold(
                onSuccess = { _ ->
                    Log.d(TAG, "✅ Message deleted successfully")
                    Result.success(Unit)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to delete message: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception deleting message", e)
            Result.failure(e)
        }
    }



    /**
     * Update message text; with a chatKey the new text goes as ciphertext, like sendMessage.
     */
    suspend fun updateMessage(messageId: String, newText: String, chatKey: String?): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            // Check if we have keys loaded
            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            // Same sealing as sendMessage, but the plain-text field is named "text" rather than
            // "message".
            val requestJson = JSONObject().apply {
                val effectiveChatKey = chatKey?.takeIf { it.isNotEmpty() }
                if (effectiveChatKey != null) {
                    put("key_hash", computeKeyHash(effectiveChatKey))
                    put("ciphertext", encryptText(newText, effectiveChatKey))
                } else {
                    put("text", newText)
                }
            }

            val urlString = "$serverUrl/api/v1/chat/message/$messageId"
            Log.d(TAG, "✏️ Updating message: $messageId")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "PUT",
                body = requestJson.toString(),
                client = httpClient
            )

            result.fold(
                onSuccess = { _ ->
                    Log.d(TAG, "✅ Message updated successfully")
                    Result.success(Unit)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to update message: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception updating message", e)
            Result.failure(e)
        }
    }

    /**
     * Sync message updates (delivered/read statuses)
     */
    suspend fun syncMessageUpdates(contactPublicKey: String): Result<List<ChatMessageUpdate>> = withContext(Dispatchers.IO) {
        try {
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            val myPublicKey = cryptoManager.exportPublicKey(keyPair.public)
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            val encodedChatId = URLEncoder.encode(chatId, "UTF-8")
            // The chat ID is URL-encoded here for the same reason as in loadHistory.
            val urlString = "$serverUrl/api/v1/chat/sync?chat_id=$encodedChatId"

            Log.d(TAG, "🔄 Syncing message updates for ${contactPublicKey.take(16)}...")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "GET",
                body = null,
                client = httpClient
            )

            // Missing delivered_at or read_at values become 0, so 0 means "not yet" for callers.
            result.fold(
                onSuccess = { responseBody ->
                    val json = JSONObject(responseBody)
                    val updatesArray = json.optJSONArray("updates") ?: JSONArray()

                    val updates = mutableListOf<ChatMessageUpdate>()
                    for (i in 0 until updatesArray.length()) {
                        val updateJson = updatesArray.getJSONObject(i)
                        updates.add(
                            ChatMessageUpdate(
                                messageId = updateJson.optString("id", ""),
                                deliveredAt = updateJson.optLong("delivered_at", 0L),
                                readAt = updateJson.optLong("read_at", 0L)
                            )
                        )
                    }

                    Log.d(TAG, "✅ Synced ${updates.size} message updates")
                    Result.success(updates)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to sync message updates: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception syncing message updates", e)
            Result.failure(e)
        }
    }

    /**
     * Mark message as delivered
     */
    suspend fun reportDelivered(messageId: String, sourceServerUrl: String? = null): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // An explicit source server URL takes precedence over the configured one; the call
            // only fails when both are missing.
            val url = sourceServerUrl ?: getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            // The key pair is only checked for presence before delegating to reportDeliveredBody
            // with the chosen URL.
            reportDeliveredBody(url, messageId)
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Exception reporting message delivered: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Mark message as read
     */
    suspend fun reportRead(messageId: String, sourceServerUrl: String? = null): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val url = sourceServerUrl ?: getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val keyPair = keychainManager.loadKeyPair()
                ?: return@withContext Result.failure(Exception("Keys not found"))

            // Same order as reportDelivered: URL choice, key check, then reportReadBody.
            reportReadBody(url, messageId)
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Exception reporting message read: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Mark chat as read (bulk read)
     * Returns list of message IDs that were marked as read
     */
    suspend fun reportChatRead(chatId: String): Result<List<String>> = withContext(Dispatchers.IO) {
        // The chat ID is taken from the caller as is, not derived from keys as in the other
        // chat-scoped methods.
        try {
            val serverUrl = getServerUrl()
                ?: return@withContext Result.failure(Exception("Server not configured"))

            val urlString = "$serverUrl/api/v1/chat/read"
            val requestJson = JSONObject().apply {
                put("chat_id", chatId)
            }

            Log.d(TAG, "👁️ Reporting chat read: ${chatId.take(16)}...")

            // Perform signed request - SignedApiService handles auth, we just need to parse response
            val result = signedApiService.performSignedRequest(
                url = urlString,
                method = "POST",
                body = requestJson.toString(),
                client = httpClient
            )

            result.fold(
                onSuccess = { responseBody ->
                    val json = JSONObject(responseBody)
                    val messagesArray = json.optJSONArray("messages") ?: JSONArray()

                    val messageIds = mutableListOf<String>()
                    for (i in 0 until messagesArray.length()) {
                        // The response lists the IDs of messages the server marked as read,
                        // returned in the server's order.
                        messageIds.add(messagesArray.getString(i))
                    }

                    Log.d(TAG, "✅ Chat read reported, ${messageIds.size} messages marked")
                    Result.success(messageIds)
                },
                onFailure = { error ->
                    Log.w(TAG, "⚠️ Failed to report chat read: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            // Failures here are logged as warnings, not errors, and returned to the caller.
            Log.w(TAG, "⚠️ Exception reporting chat read: ${e.message}")
            Result.failure(e)
        }
    }
}
