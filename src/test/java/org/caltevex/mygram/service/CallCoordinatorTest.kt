/*
 * Builds CallCoordinator by hand from real repositories, API services and a test database, all
 * pointed at a StubServer, with Alice's key pair active in the keychain. The test feeds Bob's
 * payload to handleIncomingCall several times. A repeat push for the ringing call changes nothing,
 * while one for a call that has rung too long gets a new call id. declineIncomingCall then makes
 * the server push a call_cancel to Bob's token and sets the shared state back to IDLE. awaitValue
 * idles the main looper between polls so posted work runs.
 */
package org.caltevex.mygram.service

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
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
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.call.CallActivityManager
import org.caltevex.mygram.ui.call.CallState
import org.caltevex.mygram.ui.call.CallStateManager
import org.caltevex.mygram.ui.common.ToastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Calls through CallCoordinator, built as the Dagger component builds it, against the server and LiveKit stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallCoordinatorTest {
    /**
     * Started first, because the fields and init below read its url and publicKey.
     */
    private val server = StubServer().start()
    private val context = TestHost.context
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val db = TestHost.database(keychain)
    private val userRepository = TestHost.userRepository(db, keychain, crypto)
    private val signedApi = SignedApiService(keychain, crypto)
    private val apiService = ApiService(signedApi, OkHttpClient(), Gson(), userRepository)
    /**
     * One executor is shared by ChatService and CallCoordinator, so both resolve servers from the
     * same database rows.
     */
    private val fallback = ServerFallbackExecutor(ServerPriorityResolver(db.serverDao(), db.contactDao(), db.contactServerConfigDao()))
    private val chatService = ChatService(signedApi, keychain, crypto, UserPreferences(context), BadgeManager(db.contactDao(), context),
        MessageRepository(db.messageDao(), db.mediaAttachmentDao()),
        ContactRepository(db.contactDao(), db.contactAliasDao(), UserPreferences(context), Gson(), db),
        ChatKeyRepository(db.chatKeyDao(), keychain), fallback, context)
    private val liveKit = LiveKitCallManager(context, userRepository)
    private val coordinator = CallCoordinator(apiService, userRepository, liveKit, CallKitManager(context), crypto, keychain,
        CallActivityManager(context, userRepository), chatService, PermissionsManager(context), ToastManager(context as Application), fallback, context)

    /**
     * The pairs come from seeds; whichever pair is saved in the keychain decides whose identity
     * signs requests.
     */
    private val alice = crypto.generateKeyPair("alice")
    private val bob = crypto.generateKeyPair("bob")
    private val bobKey = crypto.exportPublicKey(bob.public)

    init {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_OWN_CALLS)
        keychain.saveServerPublicKey(server.publicKey)
        keychain.saveKeyPair(alice)
        userRepository.saveServerConfig(server.url, server.publicKey)
        userRepository.saveProfile("Alice", "alice-token")
        // serverConfig is polled until it is set, so no test starts before the saved config is
        // visible.
        waitFor { userRepository.serverConfig.value != null }
    }

    @After
    fun stop() {
        // CallStateManager.shared outlives this test instance, so the call state is cleared before
        // the server closes.
        coordinator.clearCallState()
        server.close()
    }

    @Test
    fun incomingCallIsDeclinedAtTheServerItsDuplicateIgnoredAndAStaleOneReplaced() {
        // Bob registers a push token, so the server's cancel reaches him.
        keychain.saveKeyPair(bob)
        // Registering while Bob's pair is saved ties "bob-token" to Bob at the server; Alice's
        // pair is saved again right after.
        runBlocking { apiService.registerPushToken("bob-token", "test", "", server.url).getOrThrow() }
        keychain.saveKeyPair(alice)
        val payload = CallCoordinator.IncomingCallPayload("room-1", "Bob", server.livekitUrl, null, bobKey, null, null, null)

        coordinator.handleIncomingCall(payload)
        val callId = coordinator.callStateMachine.currentCallId
        // The same payload while ringing keeps the call id and broadcasts no parallel-call dialog.
        coordinator.handleIncomingCall(payload)
        assertEquals(callId, coordinator.callStateMachine.currentCallId)
        assertTrue(broadcasts("org.caltevex.mygram.SHOW_PARALLEL_CALL_DIALOG").isEmpty())
        assertEquals(CallState.INCOMING_RINGING, CallStateManager.shared.state.value)
        // The same push for a call ringing over five minutes replaces it.
        CallStateMachine::class.java.getDeclaredField("currentCallStartTime").apply { isAccessible = true }
            .set(coordinator.callStateMachine, java.util.Date(System.currentTimeMillis() - 301_000))
        // A start time 301 000 ms back is past a 300 000 ms limit, so this identical push replaces
        // the call and gets a new id.
        coordinator.handleIncomingCall(payload)
        assertTrue(callId != coordinator.callStateMachine.currentCallId)

        coordinator.declineIncomingCall()
        // The cancel is sent asynchronously, so the server's push log is polled; first is the
        // target token and second the data map.
        val cancel = awaitValue { server.pushes.firstOrNull { it.second["type"] == "call_cancel" } }
        assertEquals("bob-token", cancel.first)
        assertEquals("room-1", cancel.second["room"])
        assertEquals(CallState.IDLE, CallStateManager.shared.state.value)
    }

    private fun broadcasts(action: String): List<Intent> =
        shadowOf(context as Application).broadcastIntents.filter { it.action == action }

    /**
     * Polls for up to 30 s, idling the main looper before each check and sleeping 20 ms after a
     * miss; check throws IllegalStateException on timeout.
     */
    private fun <T : Any> awaitValue(condition: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Maps true to a non-null value so awaitValue can return, and false to null so it keeps
     * polling.
     */
    private fun waitFor(condition: () -> Boolean) { awaitValue { if (condition()) true else null } }
}
