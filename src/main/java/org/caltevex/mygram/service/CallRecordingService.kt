package org.caltevex.mygram.service

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import io.livekit.android.room.Room
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.ui.chat.ChatIdHelper
import org.caltevex.mygram.ui.common.ToastManager

/**
 * Call recording for the call screen, which is its only user. The call's audio is recorded as a
 * voice message is (VoiceRecorderService); the other participants learn the state from this
 * participant's RECORDING_ATTRIBUTE, as the E2EE exchange shares its state. A finished recording
 * goes into the chat with the call's contact as a voice message, encrypted with the chat key when
 * there is one.
 */
@Singleton
class CallRecordingService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val fileService: FileService,
    private val toastManager: ToastManager,
    private val messageRepository: MessageRepository
) {
    companion object {
        private const val TAG = "CallRecordingService"
        const val RECORDING_ATTRIBUTE = "call-recording"
    }

    /**
     * Built here, not injected, and lives as long as this singleton.
     */
    private val recorder = VoiceRecorderService(context)
    /**
     * The SupervisorJob means one failed send does not cancel later ones. IO suits the file and
     * network work in sendToChat.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var room: Room? = null
    private var contactPublicKey: String? = null

    /** True while this end records the call. */
    val isRecording: StateFlow<Boolean> = recorder.isRecording

    private val _isRemoteRecording = MutableStateFlow(false)
    /** True while another participant of the call records it. */
    val isRemoteRecording: StateFlow<Boolean> = _isRemoteRecording.asStateFlow()

    /** Starts recording and tells the room; false when the recorder could not start. */
    fun start(room: Room, contactPublicKey: String?): Boolean {
        // On failure nothing is stored or announced, so a later stop() sees no recording and
        // returns at once.
        if (!recorder.startRecording()) {
            toastManager.showError("Не удалось начать запись звонка")
            return false
        }
        this.room = room
        this.contactPublicKey = contactPublicKey
        // updateRemoteRecording on the other ends matches exactly the string "true".
        room.localParticipant.updateAttributes(mapOf(RECORDING_ATTRIBUTE to "true"))
        return true
    }

    /** Stops a running recording, tells the room and sends the recording into the contact's chat. */
    fun stop() {
        // Makes stop() repeatable: a second call, or a call without start, does nothing.
        if (!recorder.isRecording.value) return
        val recording = recorder.stopRecording()
        // The room is told even when the file was not saved, so the other ends drop their
        // indicator.
        room?.localParticipant?.updateAttributes(mapOf(RECORDING_ATTRIBUTE to "false"))
        room = null
        // contactPublicKey is not cleared here; the next start overwrites it.
        val contact = contactPublicKey
        when {
            recording == null -> toastManager.showError("Запись звонка не сохранена")
            // With no contact the file only stays on the device, and its path is shown.
            contact.isNullOrEmpty() -> toastManager.showSuccess("Запись звонка сохранена: ${recording.filePath}")
            else -> scope.launch { sendToChat(recording, contact) }
        }
    }

    /** The other participants' recording state, read from their attributes. */
    fun updateRemoteRecording(room: Room) {
        // False for an empty room. Any other value, or no value, counts as not recording.
        _isRemoteRecording.value = room.remoteParticipants.values.any { it.attributes[RECORDING_ATTRIBUTE] == "true" }
    }

    /** Sends the recording as ChatViewModel sends a voice message, and tells the outcome. */
    private suspend fun sendToChat(recording: VoiceRecording, contact: String) {
        // Without a key pair no message row is created, and the recording file stays where it is.
        val myPublicKey = keychainManager.loadKeyPair()?.let { cryptoManager.exportPublicKey(it.public) }
            ?: return toastManager.showError("Запись звонка не отправлена: ключи не найдены")
        val chatId = ChatIdHelper.generateChatIdForOneOnOne(myPublicKey, contact)
        val chatKey = keychainManager.loadChatKey(contact)
        val file = File(recording.filePath)
        // The row exists before the upload, so it can be marked sent or failed whatever the
        // outcome.
        val (entity, _) = messageRepository.createOutgoingMediaMessage(
            serverId = ServerRepository.DEFAULT_SERVER_ID,
            chatId = chatId,
            senderPublicKey = myPublicKey,
            content = "🎤 Голосовое сообщение",
            messageType = "voice",
            localFilePath = recording.filePath,
            mimeType = "audio/mp4",
            fileName = file.name,
            fileSize = file.length(),
            audioDuration = recording.duration.toDouble(),
            audioWaveform = recording.waveform,
            isEncrypted = chatKey != null
        )
        // last() waits for the flow's final status. It throws NoSuchElementException if the flow
        // completes without emitting.
        val result = fileService.uploadVoiceFile(recording.filePath, recording.duration, recording.waveform, contact, chatId, chatKey).last()
        if (result is FileService.FileTransferStatus.Success) {
            // A Success without a URL is still marked sent, with an empty URL.
            messageRepository.markAsSent(entity.localUUID, result.fileUrl ?: "")
            toastManager.showSuccess("Запись звонка отправлена в чат")
        } else {
            // A final status that is neither Success nor Error gives an empty error text.
            val error = (result as? FileService.FileTransferStatus.Error)?.message.orEmpty()
            Log.e(TAG, "❌ Call recording not sent: $error")
            messageRepository.markAsFailed(entity.localUUID, error)
            toastManager.showError("Не удалось отправить запись звонка: $error")
        }
    }
}
