package org.caltevex.mygram.service

import org.caltevex.mygram.TestHost.eventually
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.firebase.messaging.FirebaseMessagingHost
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity
import org.caltevex.mygram.data.repository.ConferenceChatRepository
import org.caltevex.mygram.service.workers.RetryMessageWorker
import org.caltevex.mygram.service.workers.RetryUploadWorker
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.chat.ContactChatActivity
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Pushes, notifications, the badge and background work as the app runs them: Alice is registered
 * on this device (MainActivity started, then sent to the background); Bob acts through the same
 * services with the device's identity switched to his, and his pushes reach Alice's FcmService
 * through the FCM stand-in once the device is hers again.
 */
@RunWith(RobolectricTestRunner::class)
class PushesJobTest {
    companion object {
        /**
         * Runs before the instance fields, which generate key pairs through an Android KeyStore
         * that Robolectric lacks.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val server = StubServer().start()
    private val context = TestHost.context
    private val app = context as MyGramApplication
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    private val crypto = fcm.cryptoManager
    private val chat = fcm.chatService
    private val db = TestHost.database(fcm.serverDao)
    private val alice = key("alice")
    private val bob = key("bob")
    /**
     * Sorted keys joined by ":" give the same chat id from either side.
     */
    private val chatId = listOf(alice, bob).sorted().joinToString(":")
    private val groupChat = ConferenceChatRepository(chat.signedApiService, OkHttpClient(), Gson(), app.userRepository)
    private val manager = context.getSystemService(NotificationManager::class.java)

    init {
        // WorkManager keeps its instance in a static that outlives earlier apps: drop it before this app schedules.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        app.userRepository.saveServerConfig(server.url, server.publicKey)
        // The device acts as Alice from here on, except inside asBob.
        become("alice")
        app.userRepository.saveProfile("Alice", "")
        app.userRepository.saveRegistrationComplete()
        runBlocking {
            // Bob's contact name is the notification title the checks look for.
            fcm.contactRepository.upsertContact("default", "Bob", bob)
            fcm.contactRepository.upsertContact("default", "Alice", alice)
        }
    }

    @After
    fun stop() = server.close()

    private fun key(seed: String) = crypto.exportPublicKey(crypto.generateKeyPair(seed).public)
    private fun become(seed: String) = TestHost.become(fcm.keychainManager, crypto, seed)


    /** Bob acts; the pushes the server sent meanwhile reach this device once it is Alice's again. */
    private fun <T> asBob(action: suspend () -> T): T {
        // The device switches back to Alice before delivery so her FcmService handles the pushes.
        // The list is copied and cleared first, so each push is delivered once.
        become("bob")
        val result = runBlocking { action() }
        become("alice")
        val pending = server.pushes.toList().also { server.pushes.clear() }
        pending.forEach { (token, data) -> FirebaseMessagingHost.deliver(token, data) }
        return result
    }

    private fun shown(title: String): Notification? = shadowOf(manager).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    /**
     * The badge is the number on the unread-badge channel's notification. No such notification
     * counts as 0.
     */
    private fun badge() = shadowOf(manager).allNotifications.firstOrNull { it.channelId == "unread_badge_channel" }?.number ?: 0
    /**
     * Bob's unread count lives on his contact row under "default".
     */
    private fun unread() = runBlocking { db.contactDao().getByPublicKey("default", bob)!!.unreadCount }
    // FileProvider keeps the paths of the first app of this JVM in a static cache: this app's paths are read afresh.
    private fun file(name: String) = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear().let { FileProvider.getUriForFile(context, "org.caltevex.mygram.fileprovider",
        File(context.cacheDir, name).apply { writeBytes(ByteArray(2000) { it.toByte() }) }) }

    @Test
    fun pushesInTheBackgroundAreStoredNotifiedCountedAndTheNotificationOpensTheChat() {
        // The start registers this install's token and schedules the periodic sweeps; a new token replaces it at the server.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val token = runBlocking { FirebaseMessaging.getInstance().token.await() }
        // Stored by the app once registered: the old token it sends for revocation with the new one.
        eventually { server.pushTokens[alice] == listOf(token) && fcm.pushTokenManager.getLastPushToken() == token }
        val work = WorkManager.getInstance(context)
        for (name in listOf(RetryMessageWorker.WORK_NAME, RetryUploadWorker.WORK_NAME))
            eventually { work.getWorkInfosForUniqueWork(name).get().singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        // Clearing Firebase's stored state makes the next token call return a new token. The
        // server then lists only that one, not both.
        context.getSharedPreferences("com.google.firebase.messaging", 0).edit().clear().commit()
        val fresh = runBlocking { FirebaseMessaging.getInstance().token.await() }
        eventually { server.pushTokens[alice] == listOf(fresh) }

        // Going to the background runs the retry sweeps: a message stuck in sending is failed.
        val stuck = runBlocking { fcm.messageRepository.createOutgoingMessage("default", chatId, alice, "stuck") }
        // The message is backdated two minutes, so the background sweep treats it as stuck. The
        // last test shows a just-created message staying pending.
        runBlocking { db.messageDao().update(stuck.copy(timestamp = Date(System.currentTimeMillis() - 120_000))) }
        // Pausing and stopping sends the app to the background, which runs the one-off "_now"
        // sweeps awaited below.
        main.pause().stop()
        eventually { work.getWorkInfosForUniqueWork("${RetryMessageWorker.WORK_NAME}_now").get().single().state == WorkInfo.State.SUCCEEDED }
        assertEquals(listOf(stuck.localUUID), runBlocking { db.messageDao().getFailedMessages("default").map { it.localUUID } })

        // Bob's encrypted text, then his reply to it: stored decrypted with the reply preview, notified, counted.
        val chatKey = chat.generateChatKey()
        // Alice's side stores the key for the chat. Bob's send uses the same key, as both run in
        // this process.
        runBlocking { fcm.chatKeyRepository.storeKey("default", chatId, chatKey) }
        val hello = asBob { chat.sendMessage(alice, "hello alice", chatKey).getOrThrow() }
        // The lock marks an encrypted message, and the unread count and the badge move together.
        eventually { shown("Bob")?.text() == "🔒 hello alice" && unread() == 1 && badge() == 1 }
        val reply = asBob { chat.sendMessage(alice, "did you see?", chatKey, hello.id).getOrThrow() }
        // The reply's preview is filled from the stored text of the message it answers.
        eventually { runBlocking { fcm.messageRepository.getByServerMessageId(reply.id) }?.replyToPreview == "hello alice" && badge() == 2 }

        // A file: its name in the notification; a group message: the group's title, sender and text.
        asBob { check(fcm.fileService.uploadFile(file("photo.png"), alice, chatId, chatKey).last() is FileService.FileTransferStatus.Success) }
        // A file counts as unread like text and shows its name after the clip.
        eventually { shown("Bob")?.text() == "📎 photo.png" && unread() == 3 && badge() == 3 }
        asBob {
            val group = app.userRepository.apiService.get().createConference(listOf(alice), listOf("Alice"), "Bob", "Team", "2099-01-01T00:00:00", null, server.url).getOrThrow()
            groupChat.sendMessage(group.conferenceUuid!!, "text", "hi team").getOrThrow()
        }
        eventually { shown("Team")?.text() == "Bob: hi team" }

        // Tapping Bob's notification opens his chat, which shows his messages and clears the count and the badge.
        val opened = Robolectric.buildActivity(ContactChatActivity::class.java, shadowOf(shown("Bob")!!.contentIntent).savedIntent).setup().get()
        eventually { opened.chatAdapter.currentList.map { it.text }.containsAll(listOf("hello alice", "did you see?")) && unread() == 0 && badge() == 0 }

        // With the chat open a message shows in it, without a notification or count.
        manager.cancelAll()
        asBob { chat.sendMessage(alice, "still there?", chatKey).getOrThrow() }
        eventually { opened.chatAdapter.currentList.any { it.text == "still there?" } }
        assertEquals(null, shown("Bob"))
        assertEquals(0, unread())
    }

    @Test
    fun aPushForAnUnknownMessageIsDroppedPlainTextShowsNoLockAndAnUntitledGroupFileShowsSenderAndClip() {
        runBlocking { fcm.pushTokenManager.onTokenReceived(FirebaseMessaging.getInstance().token.await()) }
        eventually { server.pushTokens[alice]?.size == 1 }
        // A push for a message id the server does not have is dropped. The unread count below is
        // 1, from the next message alone.
        FirebaseMessagingHost.deliver(server.pushTokens[alice]!!.single(), mapOf("type" to "new_message", "message_id" to "nope", "chat_id" to chatId, "sender_public_key" to bob))
        // A null chat key sends in the clear, which is shown without the lock.
        asBob { chat.sendMessage(alice, "in the clear", null).getOrThrow() }
        eventually { shown("Bob")?.text() == "in the clear" && unread() == 1 }

        manager.cancelAll()
        asBob {
            val group = app.userRepository.apiService.get().createConference(listOf(alice), listOf("Alice"), "Bob", null, "2099-01-01T00:00:00", null, server.url).getOrThrow()
            groupChat.sendMessage(group.conferenceUuid!!, "file", "photo.png", fileId = "file-id").getOrThrow()
        }
        // A group without a title shows the sender as the title and only the clip for a file.
        eventually { shown("Bob")?.text() == "Bob: 📎" }
        // The group file leaves Bob's direct-chat unread count at 1.
        assertEquals(1, unread())
    }

    @Test
    fun goingToTheBackgroundFailsOnlyStaleMessagesAndUploadsTriedThreeTimes() {
        val fresh = runBlocking { fcm.messageRepository.createOutgoingMessage("default", chatId, alice, "just sent") }
        // These uploads were already tried two and three times. Only the one at three is failed,
        // its status going from 0 to 4.
        val uploads = (2..3).map { tries -> MediaAttachmentEntity("upload-$tries", fresh.localUUID, chatId, "default", attachmentType = "file", uploadRetryCount = tries) }
        runBlocking { uploads.forEach { db.mediaAttachmentDao().insert(it) } }
        // Calls the background hook directly, without an activity.
        app.backgroundTaskManager.onAppBackground()
        val work = WorkManager.getInstance(context)
        for (name in listOf(RetryMessageWorker.WORK_NAME, RetryUploadWorker.WORK_NAME))
            eventually { work.getWorkInfosForUniqueWork("${name}_now").get().single().state == WorkInfo.State.SUCCEEDED }
        // The message created just now is not stale, so it stays pending.
        assertEquals(listOf(fresh.localUUID), runBlocking { db.messageDao().getPendingMessages("default").map { it.localUUID } })
        assertEquals(listOf(0, 4), runBlocking { uploads.map { db.mediaAttachmentDao().getByLocalUUID(it.localUUID)!!.uploadStatus } })
    }
}
