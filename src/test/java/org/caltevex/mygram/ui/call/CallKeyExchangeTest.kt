package org.caltevex.mygram.ui.call

import android.app.Application
import android.os.Looper
import com.google.gson.Gson
import io.livekit.android.e2ee.BaseKeyProvider
import io.livekit.android.events.RoomEvent
import java.security.KeyPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.security.E2EEManager
import org.caltevex.mygram.security.E2EEManagerDelegate
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The call screen's key exchange: two ends of a 1:1 call join their room through LiveKitCallManager
 * with the tokens the server hands out, and each runs E2EEManager on the room's events as
 * CallActivity does (its identity key signs the handshake, only the contact's key is allowed).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallKeyExchangeTest {
    private val server = StubServer().start()
    private val context = TestHost.context
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val userRepository = TestHost.userRepository(TestHost.database(keychain), keychain, crypto)
    private val apiService = ApiService(SignedApiService(keychain, crypto), OkHttpClient(), Gson(), userRepository)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val alice = crypto.generateKeyPair("alice")
    private val bob = crypto.generateKeyPair("bob")

    /** One end: CallActivity's part of handleRoomEvent and didUpdateEncryptionKey. */
    private inner class End(private val identity: KeyPair, private val contactKey: String) : E2EEManagerDelegate {
        val liveKit = LiveKitCallManager(context, userRepository)
        var key: String? = null
        private var e2ee: E2EEManager? = null

        fun join(wsUrl: String, token: String) {
            val events = liveKit.connect(wsUrl, token)
            scope.launch {
                events.collect { event ->
                    when (event) {
                        is RoomEvent.Connected -> e2ee = E2EEManager(event.room).also {
                            it.delegate = this@End
                            it.setIdentityKeyPair(identity)
                            it.setAllowedKeys(listOf(contactKey))
                            it.start()
                        }
                        is RoomEvent.ParticipantConnected -> e2ee?.participantDidJoin(event.participant)
                        is RoomEvent.DataReceived -> if (event.topic == "e2ee-signaling") {
                            e2ee?.handleDataMessage(event.data, event.participant!!.identity!!.value)
                        }
                        is RoomEvent.ParticipantAttributesChanged ->
                            e2ee?.handleAttributesUpdate(event.changedAttributes, event.participant.identity!!.value)
                        else -> Unit
                    }
                }
            }
        }

        fun stop() = e2ee?.stop()

        override fun didUpdateEncryptionKey(key: String) {
            liveKit.keyProvider?.setSharedKey(key)
            this.key = key
        }
        override fun didReceiveChatText(text: String, fromSenderIdentity: String) = Unit
        override fun didReceiveFile(fileData: ByteArray, fileName: String, fromSenderIdentity: String) = Unit
        override fun didUpdateFileProgress(transferId: String, progress: Float) = Unit
        override fun didLog(message: String) = Unit
        override fun didReceiveError(error: String) = Unit
    }

    private val aliceEnd = End(alice, crypto.exportPublicKey(bob.public))
    private val bobEnd = End(bob, crypto.exportPublicKey(alice.public))

    @After
    fun stop() {
        aliceEnd.stop()
        bobEnd.stop()
        scope.cancel()
        server.close()
    }

    @Test
    fun bothEndsOfACallAgreeOnTheSameRoomKey() {
        keychain.saveServerPublicKey(server.publicKey)
        // Bob registers a push token, so the server's call push with his room token reaches him.
        keychain.saveKeyPair(bob)
        runBlocking { apiService.registerPushToken("bob-token", "test", "", server.url).getOrThrow() }
        keychain.saveKeyPair(alice)
        val (wsUrl, aliceToken) = runBlocking {
            apiService.initiateCall(listOf(crypto.exportPublicKey(bob.public)), listOf("Bob"), "", "Alice", server.url).getOrThrow()
        }
        val bobToken = server.pushes.single { it.second["type"] == "incoming_call" }.second["token"]!!

        aliceEnd.join(wsUrl, aliceToken)
        bobEnd.join(wsUrl, bobToken)

        val deadline = System.currentTimeMillis() + 10_000
        while (aliceEnd.key == null || aliceEnd.key != bobEnd.key) {
            check(System.currentTimeMillis() < deadline) { "No common key: ${aliceEnd.key} / ${bobEnd.key}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull(aliceEnd.key)
        val aliceProvider = aliceEnd.liveKit.keyProvider as BaseKeyProvider
        assertEquals(aliceProvider.sharedKeys[0], (bobEnd.liveKit.keyProvider as BaseKeyProvider).sharedKeys[0])
    }
}
