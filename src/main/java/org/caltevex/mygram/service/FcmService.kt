/*
 * Receives Firebase pushes and handles each one on a background coroutine, choosing the branch by
 * the "type" key. A new message is fetched through chatService history rather than read from the
 * push. Its sender's unread count and a notification depend on whether that chat is open, and a
 * file message with a chat key also starts a download. Receipts, calls, cancellations and
 * conference messages go to the status update, the call classes or a notification. The three
 * public show methods and all chat and file posts share one channel through notify, whose id
 * scheme decides which notifications replace each other.
 */
package org.caltevex.mygram.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.ui.chat.ContactChatActivity

/**
 * Incoming pushes: new chat messages, delivery/read receipts, calls and conference messages.
 * The only emitter of EventBus events.
 */
class FcmService : Hilt_FcmService() {

    companion object {
        private const val TAG = "FcmService"
        private const val CHAT_CHANNEL_ID = "chat_messages_channel"
    }

    /**
     * Field-injected by Hilt_FcmService.inject in onCreate, before any push or token callback can
     * run; reading one earlier would throw.
     */
    @Inject lateinit var callCoordinator: CallCoordinator
    @Inject lateinit var pushTokenManager: PushTokenManager
    @Inject lateinit var badgeManager: BadgeManager
    @Inject lateinit var chatStateManager: ChatStateManager
    @Inject lateinit var chatService: ChatService
    @Inject lateinit var messageRepository: MessageRepository
    @Inject lateinit var contactRepository: ContactRepository
    @Inject lateinit var chatKeyRepository: ChatKeyRepository
    @Inject lateinit var fileService: FileService
    @Inject lateinit var cryptoManager: CryptoManager
    @Inject lateinit var keychainManager: KeychainManager
    @Inject lateinit var eventBus: EventBus
    @Inject lateinit var serverDao: ServerDao

    /**
     * SupervisorJob keeps one failing push handler from cancelling the others running in the same
     * scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        pushTokenManager.onTokenReceived(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        Log.d(TAG, "📩 Push received: ${data["type"]}")
        // onMessageReceived returns at once, and the work finishes asynchronously on the IO
        // dispatcher.
        serviceScope.launch {
            // Each branch returns from the coroutine without notice when a key it requires is
            // absent. A missing type reaches the else branch and is logged as null.
            when (data["type"]) {
                "new_message" -> handleNewMessage(data["message_id"] ?: return@launch, data["chat_id"] ?: return@launch,
                    data["sender_public_key"] ?: return@launch)
                "delivered", "read" -> {
                    val messageId = data["message_id"] ?: return@launch
                    // A read receipt maps to status 3 and a delivered receipt to 2, applied to a
                    // one-element list.
                    updateDeliveryStatusBulk(listOf(messageId), if (data["type"] == "read") 3 else 2)
                    // The !! cannot throw here, since this branch is reached only when type is
                    // "delivered" or "read".
                    eventBus.emit(EventBus.Event.DeliveryStatus(messageId, data["type"]!!))
                }
                "incoming_call" -> {
                    // Only "room" is required. The caller name defaults to empty, and the URL,
                    // token, initiator key and conference id may stay null.
                    val payload = CallCoordinator.IncomingCallPayload(data["room"] ?: return@launch, data["caller_name"].orEmpty(),
                        data["ws_url"], data["token"], data["initiator_public_key"], null, null, data["conference_uuid"])
                    // Any conference_uuid, even an empty one, routes the call to
                    // ConferenceCallAction instead of one-to-one handling.
                    if (payload.conferenceUUID != null) ConferenceCallAction(payload, this@FcmService).run() else handleIncomingCall(payload)
                }
                "message_update" -> handleMessageUpdate(data["action"] ?: return@launch, data["payload"] ?: "{}", data["message_id"] ?: return@launch)
                "call_cancel" -> callCoordinator.incomingCallHandler.handleCallCancellation(data["room"].orEmpty(), data["caller_name"].orEmpty(), null)
                "conference_message" -> {
                    // A conference message without a uuid is dropped entirely.
                    val uuid = data["conference_uuid"] ?: return@launch
                    val senderName = data["sender_name"].orEmpty()
                    // The title falls back to the sender name. For example, sender "Ann" with no
                    // conference_title gives title "Ann" and text "Ann: hi". A missing
                    // message_type counts as text.
                    showConferenceMessage(uuid, data["conference_title"] ?: senderName, senderName, data["content"].orEmpty(), data["message_type"] ?: "text")
                    eventBus.emit(EventBus.Event.ConferenceMessage(uuid, data["message_id"].orEmpty(), data["sender_public_key"].orEmpty()))
                }
                else -> Log.w(TAG, "⚠️ Unknown push type: ${data["type"]}")
            }
        }
    }

    /** Stores the new message (history load decrypts it), raises the unread count, notifies and tells the open screens. */
    private suspend fun handleNewMessage(messageId: String, chatId: String, senderPublicKey: String) {
        // Loads the sender's history to obtain the decrypted message; a failed load drops the push
        // after a warning.
        val loaded = chatService.loadHistory(senderPublicKey, null).getOrElse {
            Log.w(TAG, "⚠️ Failed to load new message: ${it.message}")
            return
        }
        // If the pushed id is absent from the loaded history, nothing follows: no unread count,
        // notification or event.
        val message = loaded.firstOrNull { it.id == messageId } ?: return
        // An open chat suppresses the unread increment and the notification, but the EventBus
        // event is still emitted.
        val chatOpen = chatStateManager.isChatOpen(senderPublicKey)
        if (!chatOpen) contactRepository.incrementUnreadCount("default", senderPublicKey)
        val senderName = contactRepository.resolveContactName("default", senderPublicKey)
        // The file path needs type "file" plus both fileId and fileUrl; a file message lacking
        // either takes the text branch.
        if (message.messageType == "file" && message.fileId != null && message.fileUrl != null) {
            if (!chatOpen) {
                FileBadgeUpdate(this).run()
                FileNotificationAction(this, senderName, senderPublicKey, message.fileName ?: message.text).run()
            }
            // The download starts only when a current chat key exists, and the file event is
            // emitted either way.
            chatKeyRepository.getCurrentKeyForChat("default", chatId)?.let { key ->
                ChatFileDownloadJob(this, message.fileUrl, message.fileId, key.keyBase64, messageId).run()
            }
            eventBus.emit(EventBus.Event.ChatFile(senderPublicKey, chatId, messageId, message.fileId, message.fileUrl))
        } else {
            if (!chatOpen) {
                ChatBadgeUpdate(this).run()
                ChatNotificationAction(this, senderName, senderPublicKey, message.text, message.isEncrypted).run()
            }
            eventBus.emit(EventBus.Event.ChatMessage(senderPublicKey, chatId, messageId))
        }
    }

    fun showChatNotification(senderName: String, senderPublicKey: String, text: String, isEncrypted: Boolean) {
        // The id is the sender key's hash, so a newer message from the same sender replaces the
        // older notification.
        notify(senderPublicKey.hashCode(), senderName, if (isEncrypted) "🔒 $text" else text,
            ContactChatActivity.createIntent(this, senderName, senderPublicKey))
    }

    fun showFileNotification(senderName: String, senderPublicKey: String?, fileName: String) {
        // With a sender key, the id matches showChatNotification's, so a file notice replaces that
        // sender's chat notice. Without a key, the file name supplies the id and a tap opens
        // nothing.
        notify((senderPublicKey ?: fileName).hashCode(), senderName, "📎 $fileName",
            senderPublicKey?.let { ContactChatActivity.createIntent(this, senderName, it) })
    }

    fun showConferenceMessageNotification(conferenceUuid: String, conferenceTitle: String, senderName: String, content: String, messageType: String) {
        // Non-text content shows as a paperclip. An image from Ann reads "Ann: 📎" under the
        // conference title.
        notify(conferenceUuid.hashCode(), conferenceTitle, "$senderName: ${if (messageType == "text") content else "📎"}")
    }

    /** A tap on the notification opens [open] (the sender's chat). */
    private fun notify(id: Int, title: String, text: String, open: Intent? = null) {
        // Throws if the notification manager is unavailable.
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHAT_CHANNEL_ID, "Сообщения", NotificationManager.IMPORTANCE_HIGH))
        // The same id also serves as the PendingIntent request code, so each sender keeps its own
        // tap intent. FLAG_UPDATE_CURRENT refreshes its extras on reuse.
        manager.notify(id, NotificationCompat.Builder(this, CHAT_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifications_black_24dp)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(open?.let { PendingIntent.getActivity(this, id, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) })
            .build())
    }
}
