/*
 * Drives the app's chat and push services, taken as fields of an FcmService that Robolectric
 * builds, against a StubServer. Setup saves the server config as onboarding does, waits for
 * UserPreferences to hold it, and stores Bob and Alice as contacts under "default". The test
 * switches the device's key pair between bob and alice with become. Bob registers his push token,
 * Alice sends, and the pushes the server recorded are replayed into FirebaseMessagingHost.deliver
 * while the device is Bob. It then polls for the stored plaintext, Bob's unread count, and Alice's
 * later edit and deletion.
 */
package org.caltevex.mygram.service

import org.caltevex.mygram.TestHost.eventually
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingHost
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The services as the app's Hilt component builds them, on one device whose identity is switched
 * between Alice and Bob, against the server stand-in on loopback (entered as onboarding does).
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    companion object {
        /**
         * This runs before any instance is built, so the FcmService created in the fields below
         * already sees the installed keystore.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val server = StubServer().start()
    private val context = TestHost.context
    // The app's FcmService, injected by the component; the services under test are its fields.
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    private val crypto = fcm.cryptoManager
    private val keychain = fcm.keychainManager
    private val db = TestHost.database(fcm.serverDao)
    private val userRepository = (context as MyGramApplication).userRepository
    private val preferences = UserPreferences(context)
    private val messages = fcm.messageRepository
    private val contacts = fcm.contactRepository
    private val chatKeys = fcm.chatKeyRepository
    private val chat = fcm.chatService
    private val pushTokens = fcm.pushTokenManager
    private val alice = key("alice")
    private val bob = key("bob")
    /**
     * Both public keys are sorted and joined with ':', so the chat id is the same whichever side
     * builds it.
     */
    private val chatId = listOf(alice, bob).sorted().joinToString(":")

    init {
        userRepository.saveServerConfig(server.url, server.publicKey)
        // Waits until the config JSON is in the preferences before the contacts below are added.
        eventually { preferences.getServerConfigJson() != null }
        runBlocking {
            contacts.upsertContact("default", "Bob", bob)
            contacts.upsertContact("default", "Alice", alice)
        }
    }

    @After
    fun stop() = server.close()

    private fun key(seed: String) = crypto.exportPublicKey(crypto.generateKeyPair(seed).public)
    private fun become(seed: String) = TestHost.become(keychain, crypto, seed)


    @Test
    fun messagePushedToBobsFcmServiceIsStoredDecryptedAndRaisesHisUnreadCount() = runBlocking {
        val chatKey = chat.generateChatKey()
        chatKeys.storeKey("default", chatId, chatKey)
        become("bob")
        // Bob's token comes from FirebaseMessaging in the test host, and the sync must succeed so
        // the server holds it before Alice sends.
        pushTokens.onTokenReceived(FirebaseMessaging.getInstance().token.await())
        assertTrue(pushTokens.syncTokensWithBackend(server.url))
        become("alice")
        val sent = chat.sendMessage(bob, "hello via push", chatKey).getOrThrow()

        // One device plays both identities, so Bob's push is handed on once the device is Bob again.
        become("bob")
        // Because the listener is set first, pushes the server sends later, such as the
        // message_update ones below, reach deliver directly; the forEach replays the pushes it had
        // already recorded.
        server.pushListener = FirebaseMessagingHost::deliver
        server.pushes.forEach { (token, data) -> server.pushListener(token, data) }
        // Passes only when the message is stored decrypted under its server id and Alice's contact
        // under "default" shows exactly one unread message.
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.content == "hello via push" && db.contactDao().getByPublicKey("default", alice)?.unreadCount == 1 } }

        // Alice's edit and delete reach Bob's copy as message_update pushes.
        become("alice")
        chat.updateMessage(sent.id, "edited", chatKey).getOrThrow()
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.content == "edited" } }
        chat.deleteMessage(sent.id).getOrThrow()
        eventually { runBlocking { messages.getByServerMessageId(sent.id)?.deletedAt != null } }
    }
}
