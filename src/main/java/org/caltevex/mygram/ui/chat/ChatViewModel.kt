/*
 * Drives one open one-to-one chat. initChat sets the contact, own public key, chat key and chat
 * ID, and publishing that ID starts a Room-backed message list. Sends, voice, files, edits,
 * deletes and syncs each launch in viewModelScope, call ChatService or FileService, and then
 * record the outcome through MessageRepository rather than editing UI lists directly.
 * currentChatKey is shared by all paths and is re-read from the keychain before new text, retries,
 * files and voice are sent. Most actions return early until initChat has run. One-shot events such
 * as errors and scroll requests go out through shared flows.
 */
package org.caltevex.mygram.ui.chat

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.transformLatest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.data.repository.MessageWithAttachment
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.service.BadgeManager
import org.caltevex.mygram.service.ChatService
import org.caltevex.mygram.service.FileService

/**
 * ViewModel для чата — reactive Room + incremental sync.
 *
 * Сообщения загружаются из Room через Flow.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val chatService: ChatService,
    private val fileService: FileService,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val userPreferences: UserPreferences,
    private val badgeManager: BadgeManager,
    internal val messageRepository: MessageRepository,
    internal val contactRepository: ContactRepository,
    private val chatKeyRepository: ChatKeyRepository
) : ViewModel() {

    companion object {
        private const val TAG = "ChatViewModel"
        /**
         * Every Room write, key store and timestamp query in this class uses this server ID, so
         * rows written here are found by the same queries.
         */
        private const val DEFAULT_SERVER_ID = "default"
    }

    /**
     * Set only by initChat. While it is null, the chat actions return without doing anything.
     */
    internal var currentContact: Contact? = null
    /**
     * Base64 chat key for the current contact, or null when the keychain has none. It is passed to
     * the services as is, and new rows get isEncrypted = false when it is null.
     */
    private var currentChatKey: String? = null
    /**
     * Exported own public key, or null when the keychain holds no key pair. When it is null,
     * outgoing rows get an empty senderPublicKey and reportChatRead does nothing.
     */
    internal var myPublicKey: String? = null
    /** Флаг: первое incremental sync завершено для текущего чата */
    private var hasCompletedInitialSync = false

    // ─── Room-backed chat ID ───

    private val _currentChatId = MutableStateFlow<String?>(null)

    /** Сообщения из Room — единый источник данных для UI */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    // The mapper reads currentContact and myPublicKey when each Room list is emitted. If initChat
    // changes them, rows already emitted keep the old sender name until Room emits again.
    val messages: StateFlow<List<ChatMessage>> = _currentChatId
        .transformLatest { ChatViewModelSpecialFlatMapLatest(this@ChatViewModel)(this, it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ─── UI state ───

    private val _isLoading = MutableStateFlow(false)
    /**
     * Set true only by a first-ever load with no local rows, or by clearChat. Both paths reset it
     * to false when they finish.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** Первое incremental sync завершено */
    private val _isInitialLoadDone = MutableStateFlow(false)
    /**
     * Becomes true as soon as loadHistory finds local rows, and again after any sync finishes,
     * whether it succeeded or failed.
     */
    val isInitialLoadDone: StateFlow<Boolean> = _isInitialLoadDone.asStateFlow()

    /**
     * Created with no replay and no extra buffer. An emit with no collector is dropped, and an
     * emit with collectors suspends the emitting coroutine until they receive it.
     */
    internal val _error = MutableSharedFlow<String>()
    val error: SharedFlow<String> = _error.asSharedFlow()

    /**
     * Mirrors currentChatKey != null. Every place in this class that assigns the key also updates
     * this flow.
     */
    private val _chatKeyStatus = MutableStateFlow(false)
    val chatKeyStatus: StateFlow<Boolean> = _chatKeyStatus.asStateFlow()

    /** Ивент для UI — нужно проскроллить к новому сообщению */
    private val _scrollToBottom = MutableSharedFlow<Unit>()
    /**
     * Has the same no-replay behaviour as _error, so a scroll request sent while the UI is not
     * collecting is lost.
     */
    val scrollToBottom: SharedFlow<Unit> = _scrollToBottom.asSharedFlow()

    /** Pending file URIs: messageId → URI (для retry) */
    internal val pendingFileUris = mutableMapOf<String, Uri>()

    /**
     * Read once at the start of a text or voice send and cleared by clearReply after the outgoing
     * row is created. File sends do not read it.
     */
    private val _replyToMessageId = MutableStateFlow<String?>(null)
    val replyToMessageId: StateFlow<String?> = _replyToMessageId.asStateFlow()

    /**
     * When non-null, sendMessage routes the text to updateMessage instead of creating a new row.
     * It is cleared only when the server accepts the edit or cancelEditing is called.
     */
    private val _editingMessageId = MutableStateFlow<String?>(null)
    val editingMessageId: StateFlow<String?> = _editingMessageId.asStateFlow()

    /**
     * Maps one Room row and its optional attachment to the UI model. The contactName argument
     * labels incoming rows.
     */
    internal fun MessageWithAttachment.toChatMessage(contactName: String, myPublicKey: String?): ChatMessage {
        val msg = this.message
        val att = this.attachment
        val isCurrentUser = msg.isOutgoing

        // The label depends only on isOutgoing. The row's senderPublicKey is not compared with
        // anything here.
        val senderName = if (isCurrentUser) "Вы" else contactName
        // Codes 0 to 3 map in order, and both -1 and 4 mean FAILED. Any other code, for example 7,
        // is shown as SENT.
        val status = when (msg.deliveryStatus) {
            0 -> MessageStatus.SENDING
            1 -> MessageStatus.SENT
            2 -> MessageStatus.DELIVERED
            3 -> MessageStatus.READ
            -1, 4 -> MessageStatus.FAILED
            else -> MessageStatus.SENT
        }

        // Display type codes chosen below: 0 text, 1 image, 2 video, 3 other file, 4 call, 5
        // voice.
        val type: Int
        val fileId: String?
        val fileUrl: String?
        val localFilePath: String?
        val mimeType: String?
        val fileName: String?
        val audioDuration: Int?
        var audioWaveform: List<Float>?
        val audioUrl: String?
        val fileStatus: FileStatus
        val messageText: String?

        val isVoiceMessage = msg.messageType == "voice" || (msg.audioDuration > 0 && msg.messageType == "file")

        // Voice detection looks at the row itself: a "voice" row, or a "file" row with positive
        // audioDuration, counts as voice. For example, messageType "file" with audioDuration 3.0
        // becomes type 5.
        if (att != null) {
            fileId = att.serverFileId
            fileUrl = att.downloadURL
            // An empty stored path counts as missing. In that case the path is looked up through
            // FileService by the server file ID, when the attachment has one.
            var resolvedLocalPath = att.localFilePath.takeIf { it.isNotEmpty() }
            if (resolvedLocalPath == null && fileId != null) {
                resolvedLocalPath = fileService.getLocalFilePath(fileId)
            }
            // A path is kept only if FileService reports it accessible. A deleted cache file
            // therefore shows as not downloaded, and autoDownloadMedia can pick the message up
            // again.
            val validLocalPath = resolvedLocalPath?.takeIf { fileService.isFileAccessible(it) }
            localFilePath = validLocalPath
            mimeType = att.mimeType.takeIf { it.isNotEmpty() }
            fileName = att.fileName.takeIf { it.isNotEmpty() }
            // Zero or negative durations become null. Positive values are truncated, so 12.9
            // becomes 12.
            audioDuration = msg.audioDuration.takeIf { it > 0 }?.toInt()
            audioWaveform = msg.audioWaveform
            audioUrl = att.downloadURL

            // Voice is checked first, then the MIME prefix, then the file extension. A file with
            // mimeType "image/png" named "a.mp4" is therefore an image. The extension check
            // ignores case, so "PHOTO.HEIC" with no MIME type gives 1.
            type = when {
                isVoiceMessage -> 5
                mimeType?.startsWith("image/") == true -> 1
                mimeType?.startsWith("video/") == true -> 2
                else -> {
                    val lowerFileName = fileName?.lowercase()
                    when {
                        lowerFileName?.endsWith(".jpg") == true ||
                        lowerFileName?.endsWith(".jpeg") == true ||
                        lowerFileName?.endsWith(".png") == true ||
                        lowerFileName?.endsWith(".gif") == true ||
                        lowerFileName?.endsWith(".webp") == true ||
                        lowerFileName?.endsWith(".heic") == true -> 1
                        lowerFileName?.endsWith(".mp4") == true ||
                        lowerFileName?.endsWith(".mov") == true ||
                        lowerFileName?.endsWith(".m4v") == true ||
                        lowerFileName?.endsWith(".avi") == true -> 2
                        else -> 3
                    }
                }
            }

            // The order of the cases matters. For own messages, an upload in progress or a failed
            // upload is shown even when a local file exists. For incoming messages, a valid local
            // file gives DOWNLOADED before any upload code is looked at. For example, an incoming
            // row with uploadStatus 2 and no local file gives SENT.
            fileStatus = when {
                isCurrentUser && (att.uploadStatus == 0 || att.uploadStatus == 1) -> FileStatus.UPLOADING
                isCurrentUser && (att.uploadStatus == 3) -> FileStatus.ERROR_RETRY
                validLocalPath != null -> FileStatus.DOWNLOADED
                att.uploadStatus == 3 -> FileStatus.ERROR_RETRY
                att.uploadStatus == 0 || att.uploadStatus == 1 -> FileStatus.UPLOADING
                att.uploadStatus == 4 -> FileStatus.NONE
                att.uploadStatus == 2 -> FileStatus.SENT
                else -> FileStatus.NONE
            }

            // Stored content wins. Without content, a voice placeholder or a paperclip label is
            // built, and the label falls back to a generic word when fileName is null.
            messageText = msg.content ?: when {
                isVoiceMessage -> "🎤 Голосовое сообщение"
                else -> "📎 ${fileName ?: "Файл"}"
            }
        } else {
            // Rows without an attachment are call entries only when messageType is "call".
            // Everything else is shown as text, including voice rows that have no attachment row.
            type = if (msg.messageType == "call") 4 else 0
            fileId = null
            fileUrl = null
            localFilePath = null
            mimeType = null
            fileName = null
            audioDuration = msg.audioDuration.takeIf { it > 0 }?.toInt()
            audioWaveform = msg.audioWaveform
            audioUrl = null
            fileStatus = FileStatus.NONE
            messageText = msg.content
        }

        // fileProgress always starts at 0 from this mapping. The UI message keeps the local UUID
        // as its id and carries serverMessageId separately.
        return ChatMessage(
            id = msg.localUUID,
            type = type,
            senderName = senderName,
            isSelf = isCurrentUser,
            timestamp = msg.timestamp.time,
            chatId = msg.chatId,
            text = messageText,
            isEncrypted = msg.isEncrypted,
            senderPublicKey = msg.senderPublicKey,
            fileStatus = fileStatus,
            fileProgress = 0,
            fileId = fileId,
            fileUrl = fileUrl,
            localFilePath = localFilePath,
            mimeType = mimeType,
            fileName = fileName,
            replyToId = msg.replyToId,
            replyToPreview = msg.replyToPreview,
            replyToSenderName = msg.replyToSenderName,
            serverMessageId = msg.serverMessageId,
            messageStatus = status,
            audioDuration = audioDuration,
            audioWaveform = audioWaveform,
            audioUrl = audioUrl,
            editedAt = msg.editedAt?.time,
            deletedAt = msg.deletedAt?.time
        )
    }

    // ─── Init ───

    fun initChat(contact: Contact) {
        // Contact and keys are assigned before the chat ID is published, because publishing
        // restarts the Room flow whose mapper reads them.
        this.currentContact = contact
        this.myPublicKey = keychainManager.loadKeyPair()?.public?.let { cryptoManager.exportPublicKey(it) }
        // Chat keys are stored per contact pushToken, not per chat ID.
        this.currentChatKey = keychainManager.loadChatKey(contact.pushToken)
        _chatKeyStatus.value = currentChatKey != null

        // With no key pair, an empty string is passed in place of the own key when the chat ID is
        // generated.
        val myKey = myPublicKey ?: ""
        val chatId = chatService.generateChatId(myKey, contact.pushToken)
        // A new ID cancels the previous Room collection through transformLatest and starts one for
        // this chat. Assigning the same ID again emits nothing, because StateFlow skips equal
        // values.
        _currentChatId.value = chatId

        Log.d(TAG, "🔐 Chat initialized with ${contact.name}, key: ${_chatKeyStatus.value}, chatId: ${chatId.take(16)}...")

        // Save chat key to Room
        if (currentChatKey != null) {
            // The keychain value is already in memory and the status flow is already set. Only the
            // Room mirror is written asynchronously.
            viewModelScope.launch {
                chatKeyRepository.storeKey(DEFAULT_SERVER_ID, chatId, currentChatKey!!)
            }
        }
    }

    // ─── Incremental sync ───

    fun refreshKeyStatus() {
        // Re-reads the keychain for the open contact, for example after the key was changed
        // elsewhere. Before initChat it does nothing.
        val contact = currentContact ?: return
        currentChatKey = keychainManager.loadChatKey(contact.pushToken)
        _chatKeyStatus.value = currentChatKey != null
        Log.d(TAG, "🔐 Key status refreshed: ${_chatKeyStatus.value}")
    }

    fun getChatKey(): String? = currentChatKey

    /**
     * Chooses between a visible first load and a silent background sync by whether Room already
     * holds any row for this chat. The list returned by the server is used here only for its size
     * and emptiness.
     */
    fun loadHistory() {
        val contact = currentContact
        if (contact == null) {
            Log.w(TAG, "⚠️ loadHistory called but no contact set")
            return
        }
        val chatId = _currentChatId.value ?: return

        viewModelScope.launch {
            // A null newest timestamp means no local rows. This single check decides whether the
            // loader is shown, whether errors are emitted and whether a scroll follows.
            val newestTimestamp = messageRepository.getNewestTimestamp(chatId, DEFAULT_SERVER_ID)
            val isLocalEmpty = newestTimestamp == null

            if (isLocalEmpty) {
                // Первый запуск для этого чата — показываем лоадер
                _isLoading.value = true
                Log.d(TAG, "📥 First load for ${contact.name} — showing loader")
            } else {
                // Не первый — фоновый sync, не трогаем лоадер
                _isInitialLoadDone.value = true
                Log.d(TAG, "📥 Incremental sync for ${contact.name} (newest local: ${newestTimestamp?.time})")
            }

            // The chat key may be null and is passed on unchanged.
            val result = chatService.loadHistory(contact.pushToken, currentChatKey)

            result.fold(
                onSuccess = { serverMessages ->
                    Log.d(TAG, "✅ Synced ${serverMessages.size} messages from server")

                    // Sync delivery statuses and read receipts from server
                    syncDeliveryStatuses(contact)

                    // Авто-download медиа сообщений
                    autoDownloadMedia()

                    // Если это первая загрузка — скроллим к последнему сообщению
                    if (isLocalEmpty && serverMessages.isNotEmpty()) {
                        // Only a first load that returned at least one message triggers a scroll.
                        // Background syncs leave the scroll position alone.
                        _scrollToBottom.emit(Unit)
                    }
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to sync history: ${error.message}")
                    if (isLocalEmpty) {
                        // When local rows already existed, a failed background sync is only
                        // logged.
                        _error.emit("Ошибка загрузки истории: ${error.message}")
                    }
                }
            )

            // Reached after both success and failure, so the loader is always turned off once the
            // request finishes.
            _isLoading.value = false
            _isInitialLoadDone.value = true
            hasCompletedInitialSync = true
        }
    }

    /**
     * Sync delivery statuses and read receipts from server and update Room.
     */
    private suspend fun syncDeliveryStatuses(contact: Contact) {
        // A failure here is logged and swallowed, so loadHistory goes on to autoDownloadMedia
        // either way. An empty update list returns straight out of this method, because fold is
        // inline.
        val result = chatService.syncMessageUpdates(contact.pushToken)

        result.fold(
            onSuccess = { updates ->
                if (updates.isEmpty()) return

                Log.d(TAG, "✅ Synced ${updates.size} message status updates")

                for (update in updates) {
                    // Read beats delivered. An update with readAt 5 and deliveredAt 4 gives 3, and
                    // one with both at 0 gives 1. These codes are the same ones decoded in
                    // toChatMessage.
                    val deliveryStatus = when {
                        update.readAt > 0 -> 3 // read
                        update.deliveredAt > 0 -> 2 // delivered
                        else -> 1 // sent
                    }

                    // Each update is applied by the messageId that comes with the update.
                    messageRepository.updateDeliveryStatus(update.messageId, deliveryStatus)
                }
            },
            onFailure = { error ->
                Log.w(TAG, "⚠️ Failed to sync message updates: ${error.message}")
            }
        )
    }

    /**
     * Works on the current messages.value snapshot, so rows that Room has not yet emitted are not
     * considered.
     */
    private fun autoDownloadMedia() {
        val mediaMessages = messages.value
            .filter {
                (it.type == 1 || it.type == 2 || it.type == 5) &&
                it.localFilePath == null && it.fileUrl != null && it.fileId != null &&
                it.fileStatus != FileStatus.ERROR
            }
        // The filter keeps images, videos and voice messages that have no accessible local file,
        // have both a URL and a file ID, and are not in ERROR. That filter is why the non-null
        // assertions below hold. Each match starts its own download coroutine.
        for (message in mediaMessages) {
            downloadFile(message.id, message.fileUrl!!, message.fileId!!, message.mimeType)
        }
    }

    /**
     * Load older messages from server (when needed).
     */
    fun loadOlderMessages() {
        // Does nothing before initChat.
        val chatId = _currentChatId.value ?: return
        val contact = currentContact ?: return

        viewModelScope.launch {
            // With no local rows there is nothing to page back from, so no request is made.
            val oldestTimestamp = messageRepository.getOldestTimestamp(chatId, DEFAULT_SERVER_ID)
                ?: return@launch

            Log.d(TAG, "📜 Loading older messages before ${oldestTimestamp.time}")

            // Room timestamps are in milliseconds, but beforeTimestamp is sent in seconds. For
            // example, 5,432,100 ms becomes 5432, because the integer division drops the
            // remainder.
            val result = chatService.loadHistory(
                contact.pushToken,
                currentChatKey,
                beforeTimestamp = oldestTimestamp.time / 1000
            )

            // The outcome is only logged. No state in this class changes here.
            result.fold(
                onSuccess = { messages ->
                    Log.d(TAG, "📜 Loaded ${messages.size} older messages")
                },
                onFailure = { error ->
                    Log.w(TAG, "⚠️ Failed to load older messages: ${error.message}")
                }
            )
        }
    }

    // ─── Send ───

    fun sendMessage(text: String) {
        // Blank text, such as spaces only, is ignored before any coroutine starts.
        val contact = currentContact ?: return
        if (text.isBlank()) return
        val chatId = _currentChatId.value ?: return

        viewModelScope.launch {
            val replyTo = _replyToMessageId.value
            val editingId = _editingMessageId.value
            // While an edit is active, the text replaces that message instead of being sent as a
            // new one, and the reply state is left as it is.
            if (editingId != null) {
                updateMessage(editingId, text)
                return@launch
            }

            // The keychain is re-read on every send, so a key set or removed elsewhere applies to
            // this message and to its isEncrypted flag.
            val freshKey = keychainManager.loadChatKey(contact.pushToken)
            if (freshKey != currentChatKey) {
                Log.d(TAG, "🔐 Chat key changed: was ${if (currentChatKey != null) "set" else "null"}, now ${if (freshKey != null) "set" else "null"}")
                currentChatKey = freshKey
                _chatKeyStatus.value = freshKey != null
            }

            var replyToPreview: String? = null
            var replyToSenderName: String? = null
            if (replyTo != null) {
                // The repository returns a pair that is destructured into the preview text and the
                // sender name. The resolver is built with this view model.
                val (preview, senderName) = messageRepository.resolveReplyPreview(replyTo) { SendMessageNameResolver(this@ChatViewModel).resolve(it) }
                replyToPreview = preview
                replyToSenderName = senderName
            }

            // Add outgoing message to Room — Flow picks it up automatically
            val entity = messageRepository.createOutgoingMessage(
                serverId = DEFAULT_SERVER_ID,
                chatId = chatId,
                senderPublicKey = myPublicKey ?: "",
                content = text,
                messageType = "text",
                replyToId = replyTo,
                replyToPreview = replyToPreview,
                replyToSenderName = replyToSenderName,
                isEncrypted = currentChatKey != null
            )

            // The row is written before the network call, so it can show in the list while the
            // request is still running.
            _scrollToBottom.emit(Unit)
            // The reply is cleared before the request. A failed send keeps its reply data on the
            // row, but replyToMessageId is already null.
            clearReply()

            // currentChatKey is read again here, after the suspending repository calls above.
            val result = chatService.sendMessage(contact.pushToken, text, currentChatKey, replyTo)
            result.fold(
                onSuccess = { sendResult ->
                    val validServerMessageId = sendResult.id.takeIf { it.isNotEmpty() }
                    if (validServerMessageId != null) {
                        // An empty server ID is treated as missing, and the row is then left
                        // without one. The success log is still written.
                        messageRepository.markAsSentWithServerId(entity.localUUID, validServerMessageId, sendResult.serverId)
                    }
                    Log.d(TAG, "✅ Message sent with serverMessageId: $validServerMessageId via server: ${sendResult.serverId}")
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to send message: ${error.message}")
                    messageRepository.markAsFailed(entity.localUUID, error.message ?: "")
                    _error.emit(error.message ?: "Ошибка отправки")
                }
            )
        }
    }

    /**
     * A message whose text is null is not retried. The resend goes back through ChatService with
     * the message's original reply ID.
     */
    fun retryMessage(failedMessage: ChatMessage) {
        val contact = currentContact ?: return
        val text = failedMessage.text ?: return

        viewModelScope.launch {
            // Refreshes the key the same way sendMessage does, but without logging.
            val freshKey = keychainManager.loadChatKey(contact.pushToken)
            if (freshKey != currentChatKey) {
                currentChatKey = freshKey
                _chatKeyStatus.value = freshKey != null
            }

            // Find existing entity and update its delivery status to sending
            val existingEntity = messageRepository.getByLocalUUID(failedMessage.id)
            if (existingEntity != null) {
                messageRepository.updateDeliveryStatus(existingEntity.serverMessageId ?: "", 0)
            }

            val result = chatService.sendMessage(
                contact.pushToken, text, currentChatKey, failedMessage.replyToId
            )
            // On success the existing local row is updated with the returned IDs, so no second row
            // is created. The returned ID is passed on even if it is empty.
            result.fold(
                onSuccess = { sendResult ->
                    messageRepository.markAsSentWithServerId(
                        failedMessage.id,
                        sendResult.id,
                        sendResult.serverId
                    )
                    Log.d(TAG, "✅ Retry succeeded: ${sendResult.id} via server: ${sendResult.serverId}")
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Retry failed: ${error.message}")
                    messageRepository.markAsFailed(failedMessage.id, error.message ?: "")
                    _error.emit(error.message ?: "Повторная отправка не удалась")
                }
            )
        }
    }

    // ─── Incoming ───

    fun handleIncomingMessage(messageId: String, senderPublicKey: String, senderName: String, text: String, isEncrypted: Boolean, timestamp: Long, serverMessageId: String? = null, replyToId: String? = null) {
        // Pushes from any contact other than the open one are ignored. For the open contact only a
        // scroll event is sent, and Room is not written here.
        val contact = currentContact ?: return
        if (senderPublicKey != contact.pushToken) return

        // Room Flow picks up the new message — just trigger scroll to bottom
        viewModelScope.launch {
            _scrollToBottom.emit(Unit)
        }
    }

    /**
     * Only logs the ID and action. No state in this class changes.
     */
    fun handleMessageUpdateFromPush(messageId: String, action: String, data: String) {
        Log.d(TAG, "📝 Message update received (Room handles UI): $messageId $action")
    }

    /**
     * Only logs the first 16 characters of the ID and the status.
     */
    fun handleDeliveryStatusPush(messageId: String, status: String) {
        Log.d(TAG, "📬 Delivery status update received (Room handles UI): ${messageId.take(16)}... -> $status")
    }

    /**
     * Only writes a log line.
     */
    fun markAllMessagesAsRead() {
        Log.d(TAG, "📖 All messages marked as read (Room handles UI)")
    }

    /**
     * Report chat as read to the server.
     */
    fun reportChatRead() {
        // The elvis return inside the argument list ends the method when no own key is loaded. The
        // chat ID is recomputed here rather than read from _currentChatId.
        val contact = currentContact ?: return
        val chatId = chatService.generateChatId(myPublicKey ?: return, contact.pushToken)

        viewModelScope.launch {
            chatService.reportChatRead(chatId).fold(
                onSuccess = { messageIds ->
                    if (messageIds.isNotEmpty()) {
                        Log.d(TAG, "✅ Reported chat read, ${messageIds.size} messages updated on server")
                    }
                },
                onFailure = { error ->
                    Log.w(TAG, "⚠️ Failed to report chat read: ${error.message}")
                }
            )
        }
    }

    /**
     * Ignores files from other contacts. The scroll is emitted first, and autoDownloadMedia then
     * uses the list as it stands, which may not yet contain the new file row.
     */
    fun handleIncomingFile(senderPublicKey: String) {
        val contact = currentContact ?: return
        if (senderPublicKey != contact.pushToken) return

        viewModelScope.launch {
            _scrollToBottom.emit(Unit)
            autoDownloadMedia()
        }
    }

    // ─── File download ───

    fun downloadFile(messageId: String, fileUrl: String, fileId: String, mimeType: String?) {
        // The entity is null when no row has that local UUID, and it is handed to
        // DownloadFileCollector as is. The download uses the chat key held at launch time.
        viewModelScope.launch {
            // Find message in Room
            val entity = messageRepository.getByLocalUUID(messageId)

            fileService.downloadFile(fileUrl, fileId, currentChatKey, null).collect(DownloadFileCollector(this@ChatViewModel, entity))
        }
    }

    // ─── Chat key ───

    fun setChatKey(keyBase64: String) {
        // Nothing changes unless the keychain save reports success. After that come the in-memory
        // key, the status flow, the Room copy and a new history sync.
        val contact = currentContact ?: return
        val chatId = _currentChatId.value ?: return

        if (keychainManager.saveChatKey(contact.pushToken, keyBase64)) {
            currentChatKey = keyBase64
            _chatKeyStatus.value = true

            // Also store in Room
            viewModelScope.launch {
                chatKeyRepository.storeKey(DEFAULT_SERVER_ID, chatId, keyBase64)
            }

            Log.d(TAG, "✅ Chat key set successfully")
            // loadHistory starts immediately and reads the currentChatKey set above. The Room
            // store runs in a separate coroutine and may not have finished yet.
            loadHistory()
        }
    }

    /**
     * Only generates a key. It is not stored until it is passed to setChatKey.
     */
    fun generateNewChatKey(): String = chatService.generateChatKey()

    /**
     * The in-memory key and status are cleared only if the keychain delete reports success. Room
     * keys are removed only when a chat ID exists. Existing message rows are not touched.
     */
    fun removeChatKey() {
        val contact = currentContact ?: return
        val chatId = _currentChatId.value

        if (keychainManager.deleteChatKey(contact.pushToken)) {
            currentChatKey = null
            _chatKeyStatus.value = false

            if (chatId != null) {
                viewModelScope.launch {
                    chatKeyRepository.deleteKeysForChat(DEFAULT_SERVER_ID, chatId)
                }
            }

            Log.d(TAG, "✅ Chat key removed")
        }
    }

    fun getCurrentChatKey(): String? = currentChatKey

    /**
     * Returns the pushToken, which this class uses both as the contact's public key and as the
     * keychain lookup key.
     */
    fun getContactPublicKey(): String? = currentContact?.pushToken

    /**
     * Accepts any contact key, not only the open chat's. The log line is written before the
     * coroutine has run.
     */
    fun markAsRead(contactPublicKey: String) {
        viewModelScope.launch {
            contactRepository.clearUnreadCount(DEFAULT_SERVER_ID, contactPublicKey)
            badgeManager.updateBadge()
        }
        Log.d(TAG, "✅ Marked messages as read for ${contactPublicKey.take(16)}...")
    }

    /**
     * Shares isLoading with loadHistory, so whichever of them finishes first sets it to false even
     * if the other is still running.
     */
    fun clearChat() {
        val contact = currentContact ?: return
        viewModelScope.launch {
            _isLoading.value = true
            val result = chatService.clearChat(contact.pushToken)
            result.fold(
                onSuccess = {
                    Log.d(TAG, "✅ Chat cleared successfully")
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to clear chat: ${error.message}")
                    _error.emit("Ошибка очистки чата: ${error.message}")
                }
            )
            _isLoading.value = false
        }
    }

    // ─── File upload ───

    fun sendFile(uri: Uri) {
        // Unlike text and voice sends, file sends ignore replyToMessageId and leave it set.
        val contact = currentContact ?: return
        val chatId = _currentChatId.value ?: return

        viewModelScope.launch {
            val freshKey = keychainManager.loadChatKey(contact.pushToken)
            if (freshKey != currentChatKey) {
                Log.d(TAG, "🔐 Chat key changed before file send")
                currentChatKey = freshKey
                _chatKeyStatus.value = freshKey != null
            }

            // The row's messageType is "file" for any MIME type. toChatMessage later derives image
            // or video from the stored mimeType.
            val (fileName, mimeType) = fileService.resolveUriMetadata(uri)
            val isImage = mimeType.startsWith("image/")
            val isVideo = mimeType.startsWith("video/")
            // The URI string itself is stored as localFilePath. toChatMessage shows it only when
            // FileService reports it accessible.
            val localPath = uri.toString() // content:// URI or file path

            val (entity, _) = messageRepository.createOutgoingMediaMessage(
                serverId = DEFAULT_SERVER_ID,
                chatId = chatId,
                senderPublicKey = myPublicKey ?: "",
                content = null,
                messageType = "file",
                localFilePath = localPath,
                mimeType = mimeType,
                fileName = fileName,
                isEncrypted = currentChatKey != null
            )

            // Store pending URI for retry
            pendingFileUris[entity.localUUID] = uri

            // The URI was recorded in pendingFileUris under the new row's local UUID just above,
            // so getPendingFileUri can return it later.
            _scrollToBottom.emit(Unit)

            // A fresh Ref.IntRef, starting at 0, is created for each upload and passed to
            // SendFileCollector together with the new row.
            fileService.uploadFile(uri, contact.pushToken, chatId, currentChatKey)
                .collect(SendFileCollector(this@ChatViewModel, entity, Ref.IntRef()))
        }
    }

    /**
     * The same Int duration is stored in Room as a Double and sent with the upload unchanged.
     */
    fun sendVoiceMessage(filePath: String, duration: Int, waveform: List<Float>) {
        val contact = currentContact ?: return
        val chatId = _currentChatId.value ?: return

        viewModelScope.launch {
            val replyTo = _replyToMessageId.value
            val freshKey = keychainManager.loadChatKey(contact.pushToken)
            if (freshKey != currentChatKey) {
                Log.d(TAG, "🔐 Chat key changed before voice send")
                currentChatKey = freshKey
                _chatKeyStatus.value = freshKey != null
            }

            var replyToPreview: String? = null
            var replyToSenderName: String? = null
            if (replyTo != null) {
                val (preview, senderName) = messageRepository.resolveReplyPreview(replyTo) { SendVoiceMessageNameResolver(this@ChatViewModel).resolve(it) }
                replyToPreview = preview
                replyToSenderName = senderName
            }

            // File.length() returns 0 for a file that does not exist, so a missing recording still
            // creates a row, with size 0.
            val file = File(filePath)

            // The content is a fixed voice label and the MIME type is always audio/mp4, whatever
            // file is at filePath.
            val (entity, _) = messageRepository.createOutgoingMediaMessage(
                serverId = DEFAULT_SERVER_ID,
                chatId = chatId,
                senderPublicKey = myPublicKey ?: "",
                content = "🎤 Голосовое сообщение",
                messageType = "voice",
                localFilePath = filePath,
                mimeType = "audio/mp4",
                fileName = file.name,
                fileSize = file.length(),
                audioDuration = duration.toDouble(),
                audioWaveform = waveform,
                isEncrypted = currentChatKey != null,
                replyToId = replyTo,
                replyToPreview = replyToPreview,
                replyToSenderName = replyToSenderName
            )

            _scrollToBottom.emit(Unit)
            clearReply()

            // The reply ID read at the start goes with the upload, even though clearReply has
            // already run.
            fileService.uploadVoiceFile(
                filePath = filePath,
                duration = duration,
                waveform = waveform,
                recipientPublicKey = contact.pushToken,
                chatId = chatId,
                chatKey = currentChatKey,
                replyToId = replyTo
            ).collect(SendVoiceMessageCollector(this@ChatViewModel, entity))
        }
    }

    /**
     * With a URI, a new upload row is started and the old row is deleted in a separate coroutine.
     * The two launches are independent, so their order is not fixed. A null URI does nothing.
     */
    fun retryFileTransfer(messageId: String, uri: Uri?) {
        if (uri != null) {
            sendFile(uri)
            viewModelScope.launch {
                val existingEntity = messageRepository.getByLocalUUID(messageId)
                if (existingEntity != null) {
                    messageRepository.deleteMessage(existingEntity.localUUID)
                }
            }
        }
    }

    /**
     * The map exists only in memory, so this returns null for rows not sent through sendFile in
     * this view model instance.
     */
    fun getPendingFileUri(messageId: String): Uri? = pendingFileUris[messageId]

    /**
     * Drops only the in-memory URI. The Room row stays.
     */
    fun removeMessage(messageId: String) {
        pendingFileUris.remove(messageId)
    }

    // ─── Reply / Edit ───

    fun setReplyTo(messageId: String) {
        // The ID is not checked here. It is resolved against Room only when a text or voice
        // message is sent.
        _replyToMessageId.value = messageId
        Log.d(TAG, "📎 Reply to message: $messageId")
    }

    fun clearReply() {
        _replyToMessageId.value = null
    }

    fun startEditing(messageId: String) {
        // Elvis binds tighter than ==, so this compares (serverMessageId ?: id) with messageId.
        // The server ID is matched when present, and the local ID otherwise.
        val message = messages.value.find { it.serverMessageId ?: it.id == messageId } ?: return
        // Messages with null text cannot be edited. The ID stored is the one passed in.
        if (message.text != null) {
            _editingMessageId.value = messageId
            Log.d(TAG, "✏️ Start editing message: $messageId")
        }
    }

    fun cancelEditing() {
        _editingMessageId.value = null
    }

    /**
     * Room is soft-deleted only after the server confirms. The same messageId is passed to both.
     */
    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            val result = chatService.deleteMessage(messageId)
            result.fold(
                onSuccess = {
                    Log.d(TAG, "✅ Message deleted successfully")
                    // Room reactive Flow handles UI update — no need to manually remove
                    messageRepository.softDelete(messageId)
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to delete message: ${error.message}")
                    _error.emit("Ошибка удаления: ${error.message}")
                }
            )
        }
    }

    /**
     * On failure the editing state stays set, so the next sendMessage attempts the edit again.
     */
    fun updateMessage(messageId: String, newText: String) {
        viewModelScope.launch {
            val result = chatService.updateMessage(messageId, newText, currentChatKey)
            result.fold(
                onSuccess = {
                    Log.d(TAG, "✅ Message updated successfully")
                    // Room reactive Flow handles UI update — update Room entity directly
                    messageRepository.editMessage(messageId, newText)
                    _editingMessageId.value = null
                },
                onFailure = { error ->
                    Log.e(TAG, "❌ Failed to update message: ${error.message}")
                    _error.emit("Ошибка редактирования: ${error.message}")
                }
            )
        }
    }

    // ─── Call messages ───

    fun createCallSystemMessage(callDirection: String, duration: Long?, contactName: String) {
        // The call's result is not checked. The scroll is emitted once the call returns, whatever
        // its outcome.
        val contact = currentContact ?: return
        viewModelScope.launch {
            chatService.createCallSystemMessage(
                contact.pushToken, callDirection, duration, contactName
            )
            // Room Flow picks up the new message
            _scrollToBottom.emit(Unit)
            Log.d(TAG, "✅ Created call system message for $callDirection")
        }
    }
}
