package org.caltevex.mygram.service

import android.app.NotificationManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import android.app.Application
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingHost
import com.google.gson.Gson
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.ServerFallbackExecutor
import org.caltevex.mygram.domain.ServerPriorityResolver
import org.caltevex.mygram.service.workers.RetryMessageWorker
import org.caltevex.mygram.service.workers.RetryUploadWorker
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.call.CallActivityManager
import org.caltevex.mygram.ui.common.ToastManager
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The services as the Dagger component builds them, on one device whose identity is switched
 * between Alice and Bob, against the server stand-in on loopback (entered as onboarding does).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServicesTest {
    private val server = StubServer().start()
    private val context = TestHost.context
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val db = TestHost.database(keychain)
    private val userRepository = TestHost.userRepository(db, keychain, crypto)
    private val preferences = UserPreferences(context)
    private val signedApi = SignedApiService(keychain, crypto)
    private val badgeManager = BadgeManager(db.contactDao(), context)
    private val messages = MessageRepository(db.messageDao(), db.mediaAttachmentDao())
    private val contacts = ContactRepository(db.contactDao(), db.contactAliasDao(), preferences, Gson(), db)
    private val chatKeys = ChatKeyRepository(db.chatKeyDao(), keychain)
    private val chat = ChatService(signedApi, keychain, crypto, preferences, badgeManager, messages, contacts, chatKeys,
        ServerFallbackExecutor(ServerPriorityResolver(db.serverDao(), db.contactDao(), db.contactServerConfigDao())), context)
    private val files = FileService(context, signedApi, keychain, crypto, preferences)
    private val apiService = ApiService(signedApi, OkHttpClient(), Gson(), userRepository)
    private val pushTokens = PushTokenManager(context, keychain, apiService, userRepository)
    private val alice = key("alice")
    private val bob = key("bob")
    private val chatId = listOf(alice, bob).sorted().joinToString(":")

    init {
        // The app's FcmService as the component injects it, in place before the FCM stand-in makes one.
        val fcm = Robolectric.buildService(FcmService::class.java).create().get()
        val fallback = ServerFallbackExecutor(ServerPriorityResolver(db.serverDao(), db.contactDao(), db.contactServerConfigDao()))
        FcmService_MembersInjector.create({ CallCoordinator(apiService, userRepository, LiveKitCallManager(context, userRepository), CallKitManager(context),
            crypto, keychain, CallActivityManager(context, userRepository), chat, PermissionsManager(context), ToastManager(context as Application), fallback, context) },
            { pushTokens }, { badgeManager }, { ChatStateManager() }, { chat }, { messages }, { contacts }, { chatKeys }, { files }, { crypto },
            { keychain }, { EventBus() }, { db.serverDao() }).injectMembers(fcm)
        FirebaseMessagingHost::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, fcm)
        userRepository.saveServerConfig(server.url, server.publicKey)
        eventually { preferences.getServerConfigJson() != null }
        runBlocking {
            contacts.upsertContact("default", "Bob", bob)
            contacts.upsertContact("default", "Alice", alice)
        }
    }

    @After
    fun stop() = server.close()

    private fun key(seed: String) = crypto.exportPublicKey(crypto.generateKeyPair(seed).public)
    private fun become(seed: String) {
        keychain.saveSeedPhrase(seed)
        keychain.saveKeyPair(crypto.generateKeyPair(seed))
    }

    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun encryptedTextFromAliceIsDecryptedByBobAndHisReadReceiptComesBack() = runBlocking {
        val chatKey = chat.generateChatKey()
        chatKeys.storeKey("default", chatId, chatKey)
        become("alice")
        val sent = chat.sendMessage(bob, "hello bob", chatKey).getOrThrow()

        become("bob")
        val received = chat.loadHistory(alice, null).getOrThrow().single()
        assertEquals("hello bob", received.text)
        assertTrue(received.isEncrypted)
        assertEquals("hello bob", messages.getByServerMessageId(sent.id)!!.content)
        chat.reportRead(sent.id).getOrThrow()

        become("alice")
        assertTrue(chat.syncMessageUpdates(bob).getOrThrow().single { it.messageId == sent.id }.readAt > 0)
    }

    @Test
    fun encryptedVoiceFileIsUploadedDownloadedAndDecrypted() = runBlocking {
        val chatKey = chat.generateChatKey()
        chatKeys.storeKey("default", chatId, chatKey)
        val recording = File(context.cacheDir, "voice.m4a").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        become("alice")
        assertTrue(files.uploadVoiceFile(recording.path, 4, listOf(0.1f, 0.9f), bob, chatId, chatKey).last() is FileService.FileTransferStatus.Success)

        become("bob")
        val message = chat.loadHistory(alice, null).getOrThrow().single()
        assertEquals(4, message.audioDuration)
        val done = files.downloadFile(message.fileUrl!!, message.fileId!!, chatKey, null).last() as FileService.FileTransferStatus.Success
        assertArrayEquals(recording.readBytes(), File(done.localPath!!).readBytes())
    }

    @Test
    fun pushTokenOfThisInstallIsRegisteredWithTheServer() = runBlocking {
        become("bob")
        val token = FirebaseMessaging.getInstance().token.await()
        pushTokens.onTokenReceived(token)
        assertTrue(pushTokens.syncTokensWithBackend(server.url))

        become("alice")
        chat.sendMessage(bob, "ping", null).getOrThrow()
        assertEquals(listOf(token), server.pushes.map { it.first })
    }

    @Test
    fun messagePushedToBobsFcmServiceIsStoredDecryptedAndRaisesHisUnreadCount() = runBlocking {
        val chatKey = chat.generateChatKey()
        chatKeys.storeKey("default", chatId, chatKey)
        become("bob")
        pushTokens.onTokenReceived(FirebaseMessaging.getInstance().token.await())
        assertTrue(pushTokens.syncTokensWithBackend(server.url))
        become("alice")
        val sent = chat.sendMessage(bob, "hello via push", chatKey).getOrThrow()

        // One device plays both identities, so Bob's push is handed on once the device is Bob again.
        become("bob")
        server.pushListener = FirebaseMessagingHost::deliver
        server.pushes.forEach { (token, data) -> server.pushListener(token, data) }
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.content == "hello via push" && db.contactDao().getByPublicKey("default", alice)?.unreadCount == 1 } }

        // Alice's edit and delete reach Bob's copy as message_update pushes.
        become("alice")
        chat.updateMessage(sent.id, "edited").getOrThrow()
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.content == "edited" } }
        chat.deleteMessage(sent.id).getOrThrow()
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.deletedAt != null } }
    }

    @Test
    fun badgeFollowsTheUnreadCount() = runBlocking {
        become("alice")
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        chat.incrementUnreadCount(bob)
        chat.incrementUnreadCount(bob)
        eventually { notifications.allNotifications.singleOrNull()?.number == 2 }

        contacts.clearUnreadCount("default", bob)
        badgeManager.updateBadge()
        eventually { notifications.allNotifications.isEmpty() }
    }

    @Test
    fun retryWorkerEnqueuedWhenTheAppGoesToBackgroundMarksAStuckMessageFailed() = runBlocking {
        WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(appContext: android.content.Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
                if (workerClassName == RetryMessageWorker::class.java.name) RetryMessageWorker(appContext, workerParameters, db.messageDao())
                else RetryUploadWorker(appContext, workerParameters, db.mediaAttachmentDao())
        }).build())
        val stuck = messages.createOutgoingMessage("default", chatId, alice, "stuck")
        db.messageDao().update(stuck.copy(timestamp = Date(System.currentTimeMillis() - 120_000)))

        BackgroundTaskManager(context).onAppBackground()
        val workManager = WorkManager.getInstance(context)
        eventually { workManager.getWorkInfosForUniqueWork("${RetryMessageWorker.WORK_NAME}_now").get().single().state == WorkInfo.State.SUCCEEDED }
        assertEquals(listOf(stuck.localUUID), db.messageDao().getFailedMessages("default").map { it.localUUID })
    }
}
