/*
 * Holds the screen state for one conference chat and turns user actions into calls on the
 * conference use case, folding each returned Result into the message list or into an error event.
 * init must run first, because it stores the conference id and exports the local public key; the
 * load and send methods return at once while that id is still empty. Messages live in one
 * StateFlow kept in createdAt order. History replaces the list, older pages and sent or incoming
 * messages are merged into it, and edits and deletes rewrite entries in place. The reply and edit
 * flows hold the message that the next send points to or replaces, and error and scrollToBottom
 * are one-shot events for the UI.
 */
package org.caltevex.mygram.ui.conference

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.domain.ConferenceChatUseCase
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.ConferenceMessage

@HiltViewModel
class ConferenceChatViewModel @Inject constructor(
    private val useCase: ConferenceChatUseCase,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager
) : ViewModel() {

    companion object {
        private const val TAG = "ConferenceChatViewModel"
    }

    /**
     * Stays empty until init sets it, and the load and send guards treat the empty value as not
     * yet initialised.
     */
    private var conferenceUuid: String = ""

    private val _messages = MutableStateFlow<List<ConferenceMessage>>(emptyList())
    val messages: StateFlow<List<ConferenceMessage>> = _messages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    /**
     * Has no replay or buffer, so an error emitted while nothing collects is dropped, and emit
     * suspends until active collectors take the value.
     */
    private val _error = MutableSharedFlow<String>()
    val error: SharedFlow<String> = _error.asSharedFlow()

    /**
     * Emitted after history loads with at least one message, after successful sends and for every
     * incoming message.
     */
    private val _scrollToBottom = MutableSharedFlow<Unit>()
    val scrollToBottom: SharedFlow<Unit> = _scrollToBottom.asSharedFlow()

    // Reply state
    private val _replyToMessage = MutableStateFlow<ConferenceMessage?>(null)
    val replyToMessage: StateFlow<ConferenceMessage?> = _replyToMessage.asStateFlow()

    // Edit mode
    private val _editingMessage = MutableStateFlow<ConferenceMessage?>(null)
    val editingMessage: StateFlow<ConferenceMessage?> = _editingMessage.asStateFlow()

    // Keys
    var myPublicKey: String? = null
        private set

    /**
     * Calling this again switches the conference id but leaves the current messages, reply and
     * edit state as they are.
     */
    fun init(conferenceUuid: String) {
        this.conferenceUuid = conferenceUuid

        // Загружаем ключи
        val keyPair = keychainManager.loadKeyPair()
        // Stays null when the keychain holds no key pair; otherwise it is the exported form of
        // that pair's public key.
        myPublicKey = keyPair?.let { cryptoManager.exportPublicKey(it.public) }
    }

    fun loadHistory() {
        if (conferenceUuid.isEmpty()) return

        // Replaces the whole list with the server history sorted by ascending createdAt, so the
        // newest message is last and the scroll event targets it. isLoading is reset after the
        // fold on both the success and the failure path.
        viewModelScope.launch {
            _isLoading.value = true

            useCase.loadHistory(conferenceUuid).fold(
                onSuccess = { messages ->
                    val sortedMessages = messages.sortedBy { it.createdAt }
                    _messages.value = sortedMessages
                    if (sortedMessages.isNotEmpty()) {
                        _scrollToBottom.emit(Unit)
                    }
                    Log.d(TAG, "Loaded ${messages.size} messages")
                },
                onFailure = {
                    Log.e(TAG, "Failed to load history: ${it.message}")
                    _error.emit("Ошибка загрузки: ${it.message}")
                }
            )

            _isLoading.value = false
        }
    }

    fun loadMore() {
        if (conferenceUuid.isEmpty()) return
        // The page check runs synchronously before any coroutine starts, so no loading flag is
        // raised when the use case reports no further pages.
        if (!useCase.hasMoreMessages(conferenceUuid)) return

        viewModelScope.launch {
            _isLoadingMore.value = true

            // Older and current messages are concatenated with the older page first. distinctBy
            // keeps the first copy of each id, and then the result is re-sorted. For example,
            // current [c@5, d@6] and older [a@1, c@5] give [a, c, d], where c is the copy from the
            // older page. A failure is only logged and emits no error event.
            useCase.loadMore(conferenceUuid).fold(
                onSuccess = { olderMessages ->
                    // Prepend старые сообщения
                    val allMessages = (olderMessages + _messages.value)
                        .distinctBy { it.id }
                        .sortedBy { it.createdAt }
                    _messages.value = allMessages
                    Log.d(TAG, "Loaded ${olderMessages.size} older messages")
                },
                onFailure = {
                    Log.w(TAG, "Failed to load more: ${it.message}")
                }
            )

            _isLoadingMore.value = false
        }
    }

    fun sendMessage(text: String) {
        if (text.isBlank() || conferenceUuid.isEmpty()) return

        // Если в режиме редактирования
        val editing = _editingMessage.value
        // Edit mode takes priority over sending, and the reply target is left untouched when the
        // text goes to performEdit.
        if (editing != null) {
            performEdit(editing.id, text)
            return
        }

        viewModelScope.launch {
            // The reply id is read before clearReply so that the reply bar clears at once. If the
            // send then fails, that reply target is gone.
            val replyToId = _replyToMessage.value?.id
            clearReply()

            // The result goes through addOrUpdateMessage, so a message whose id already arrived
            // through handleIncomingMessage is replaced rather than duplicated.
            useCase.sendMessage(
                conferenceUuid = conferenceUuid,
                messageType = "text",
                content = text,
                replyToId = replyToId
            ).fold(
                onSuccess = { message ->
                    // Добавляем отправленное сообщение локально
                    addOrUpdateMessage(message)
                    _scrollToBottom.emit(Unit)
                    Log.d(TAG, "Message sent: ${message.id}")
                },
                onFailure = {
                    Log.e(TAG, "Failed to send: ${it.message}")
                    _error.emit("Ошибка отправки: ${it.message}")
                }
            )
        }
    }

    fun sendVoiceMessage(filePath: String, duration: Int, waveform: List<Float>) {
        if (conferenceUuid.isEmpty()) return

        viewModelScope.launch {
            val replyToId = _replyToMessage.value?.id
            clearReply()

            // 1. Загружаем файл
            val file = java.io.File(filePath)
            // The waveform samples are serialised as a JSON array string for the upload call.
            val waveformJson = org.json.JSONArray(waveform).toString()

            // This is a two-step flow: the upload must return a file id before the voice message
            // referencing it is sent. An upload failure sends nothing, and a send failure after
            // upload only emits an error.
            useCase.uploadFile(
                conferenceUuid = conferenceUuid,
                file = file,
                mimeType = "audio/mp4",
                duration = duration,
                waveformJson = waveformJson
            ).fold(
                onSuccess = { fileId ->
                    // 2. Отправляем сообщение
                    useCase.sendMessage(
                        conferenceUuid = conferenceUuid,
                        messageType = "voice",
                        content = "🎤 Голосовое сообщение",
                        replyToId = replyToId,
                        fileId = fileId
                    ).fold(
                        onSuccess = { message ->
                            addOrUpdateMessage(message)
                            _scrollToBottom.emit(Unit)
                        },
                        onFailure = {
                            _error.emit("Ошибка отправки голосового: ${it.message}")
                        }
                    )
                },
                onFailure = {
                    Log.e(TAG, "Failed to upload voice: ${it.message}")
                    _error.emit("Ошибка загрузки голосового: ${it.message}")
                }
            )
        }
    }

    fun sendFile(file: java.io.File, mimeType: String, fileName: String) {
        if (conferenceUuid.isEmpty()) return

        viewModelScope.launch {
            val replyToId = _replyToMessage.value?.id
            clearReply()

            // The message type is chosen by MIME prefix, so "image/png" gives image, "video/mp4"
            // gives video and "application/pdf" falls through to file.
            val type = when {
                mimeType.startsWith("image/") -> "image"
                mimeType.startsWith("video/") -> "video"
                else -> "file"
            }

            // 1. Загружаем файл
            useCase.uploadFile(
                conferenceUuid = conferenceUuid,
                file = file,
                mimeType = mimeType
            ).fold(
                onSuccess = { fileId ->
                    // 2. Отправляем сообщение
                    useCase.sendMessage(
                        conferenceUuid = conferenceUuid,
                        messageType = type,
                        content = "📎 $fileName",
                        replyToId = replyToId,
                        fileId = fileId
                    ).fold(
                        onSuccess = { message ->
                            addOrUpdateMessage(message)
                            _scrollToBottom.emit(Unit)
                        },
                        onFailure = {
                            _error.emit("Ошибка отправки файла: ${it.message}")
                        }
                    )
                },
                onFailure = {
                    Log.e(TAG, "Failed to upload file: ${it.message}")
                    _error.emit("Ошибка загрузки файла: ${it.message}")
                }
            )
        }
    }

    /**
     * The local copy changes only after the server accepts the edit, with editedAt in epoch
     * seconds (milliseconds divided by 1000). Edit mode is cleared only on success, so after a
     * failure the user stays in edit mode with the same message.
     */
    private fun performEdit(messageId: String, newText: String) {
        viewModelScope.launch {
            useCase.editMessage(conferenceUuid, messageId, newText).fold(
                onSuccess = {
                    // Обновляем локально
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == messageId) {
                            msg.copy(content = newText, editedAt = System.currentTimeMillis() / 1000)
                        } else msg
                    }
                    _editingMessage.value = null
                    Log.d(TAG, "Message edited: $messageId")
                },
                onFailure = {
                    Log.e(TAG, "Failed to edit: ${it.message}")
                    _error.emit("Ошибка редактирования: ${it.message}")
                }
            )
        }
    }

    /**
     * This has no empty-id guard. On success the message is marked with deletedAt in epoch seconds
     * and stays in the list rather than being removed.
     */
    fun deleteMessage(messageId: String) {
        viewModelScope.launch {
            useCase.deleteMessage(conferenceUuid, messageId).fold(
                onSuccess = {
                    // Помечаем как удалённое локально
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == messageId) {
                            msg.copy(deletedAt = System.currentTimeMillis() / 1000)
                        } else msg
                    }
                    Log.d(TAG, "Message deleted: $messageId")
                },
                onFailure = {
                    Log.e(TAG, "Failed to delete: ${it.message}")
                    _error.emit("Ошибка удаления: ${it.message}")
                }
            )
        }
    }

    // Обработка входящего сообщения
    fun handleIncomingMessage(message: ConferenceMessage) {
        // A coroutine is launched because emitting the scroll event can suspend.
        viewModelScope.launch {
            addOrUpdateMessage(message)
            _scrollToBottom.emit(Unit)
        }
    }

    /**
     * This is a read-modify-write of the list. A known id is replaced in its current slot without
     * re-sorting, and a new id is appended and then sorted by createdAt. For example, createdAt
     * values [10, 20] plus a new 15 give [10, 15, 20].
     */
    private fun addOrUpdateMessage(message: ConferenceMessage) {
        val current = _messages.value.toMutableList()
        val existingIndex = current.indexOfFirst { it.id == message.id }
        if (existingIndex >= 0) {
            current[existingIndex] = message
        } else {
            current.add(message)
            current.sortBy { it.createdAt }
        }
        _messages.value = current
    }

    /**
     * Passing null has the same effect as clearReply.
     */
    fun setReplyTo(message: ConferenceMessage?) {
        _replyToMessage.value = message
    }

    fun clearReply() {
        _replyToMessage.value = null
    }

    fun startEditing(message: ConferenceMessage) {
        _editingMessage.value = message
    }

    fun cancelEditing() {
        _editingMessage.value = null
    }

    /**
     * The URL is built with the current conference id, which is still empty if init has not run.
     */
    fun buildFileUrl(fileId: String): String {
        return useCase.buildFileDownloadUrl(conferenceUuid, fileId)
    }
}
