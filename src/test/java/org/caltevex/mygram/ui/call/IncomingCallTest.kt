/*
 * Runs incoming calls end to end in the full MyGramApplication. Bob's requests are signed by
 * saving his key pair in the app's keychain, the StubServer logs the pushes it sends, and deliver
 * hands Alice's pushes to FirebaseMessagingHost. bobCalls has Bob start a call, delivers the push,
 * waits for ringing and a Telecom incoming call, then allows it; incomingScreen opens
 * IncomingCallActivity from the call notification's full-screen intent. Tests then answer,
 * decline, cancel, time out or take a second call. They check CallStateManager.shared, finishing
 * activities, pushes to Bob and call history, always waiting through eventually.
 */
package org.caltevex.mygram.ui.call

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.telecom.Connection
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingHost
import io.livekit.android.LiveKit
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.service.MyGramConnection
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Incoming calls through the app: Bob (his requests signed with his key on this device) calls
 * Alice at the server stand-in; his call push reaches her app's FcmService through the FCM
 * stand-in, Telecom creates the connection through MyGramConnectionService, and the incoming call
 * notification opens IncomingCallActivity.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val server = StubServer().start()
    private val app = TestHost.context as MyGramApplication
    private val crypto = app.cryptoManager
    private val users = app.userRepository
    private val api = app.callCoordinator.apiService
    private val alice = crypto.generateKeyPair("alice")
    private val bob = crypto.generateKeyPair("bob")
    private val aliceKey = crypto.exportPublicKey(alice.public)
    private val bobKey = crypto.exportPublicKey(bob.public)
    /**
     * This install's FCM token; only pushes addressed to it are forwarded by deliver.
     */
    private val device = runBlocking { FirebaseMessaging.getInstance().token.await() }
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val telecom = shadowOf(app.getSystemService(TelecomManager::class.java))

    init {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_OWN_CALLS, Manifest.permission.RECORD_AUDIO)
        users.saveServerConfig(server.url, server.publicKey)
        // The saved config must be visible before any signed request below is made.
        eventually { users.serverConfig.value != null }
        // Bob's push token is registered under his key so cancels can reach "bob-device"; asBob
        // saves Alice's pair again afterwards.
        asBob { api.registerPushToken("bob-device", "test", "", server.url).getOrThrow() }
        app.keychainManager.saveKeyPair(alice)
        runBlocking { api.registerPushToken(device, "test", "", server.url).getOrThrow() }
        users.saveProfile("Alice", "")
        users.saveRegistrationComplete()
        // The wait matches the contact whose pushToken equals Bob's public key.
        users.addContact("Bob", bobKey)
        eventually { users.contacts.value.any { it.pushToken == bobKey } }
    }

    @After
    fun stop() {
        app.callCoordinator.clearCallState()
        // Idling runs any callbacks that clearing the call posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle()
        server.close()
    }

    private fun <T> asBob(request: suspend () -> T): T {
        app.keychainManager.saveKeyPair(bob)
        // The request runs under Bob's key, and Alice's pair is saved again once it returns.
        return runBlocking { request() }.also { app.keychainManager.saveKeyPair(alice) }
    }

    /** Hands this install's pushes to the FCM stand-in, once the device is Alice again. */
    private fun deliver() {
        // Pushes to bob-device or carol-device stay in the log, where bobsCancel and the tests
        // look for them.
        val mine = server.pushes.filter { it.first == device }
        // Removing them before delivery keeps a later deliver from handing the same push twice.
        server.pushes.removeAll(mine.toSet())
        mine.forEach { (token, data) -> FirebaseMessagingHost.deliver(token, data) }
    }

    /** Bob calls; Alice's phone rings and Telecom takes the call. Returns Bob's room details. */
    private fun bobCalls(): Pair<String, String> {
        // The result is destructured by the tests as the LiveKit URL and token for Bob's room.
        val room = asBob { api.initiateCall(listOf(aliceKey), listOf("Alice"), "", "Bob", server.url).getOrThrow() }
        deliver()
        // Waits for both the ringing state and a Telecom incoming call before allowing that call.
        eventually { CallStateManager.shared.state.value == CallState.INCOMING_RINGING && telecom.lastIncomingCall != null }
        telecom.allowIncomingCall(telecom.lastIncomingCall)
        return room
    }

    /**
     * The incoming-call notification is told apart by the call category plus a full-screen intent;
     * null once it is cancelled.
     */
    private fun incomingNotification(): Notification? =
        notifications.allNotifications.firstOrNull { it.category == Notification.CATEGORY_CALL && it.fullScreenIntent != null }

    private fun incomingScreen(): IncomingCallActivity {
        // The activity is built from the saved Intent behind the full-screen PendingIntent, as
        // opening the notification would.
        val intent = shadowOf(eventually { incomingNotification() }.fullScreenIntent).savedIntent
        return Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
    }

    /**
     * Returns the first non-null value other than false, so Boolean conditions and lookups both
     * work; polls every 20 ms for up to 30 s, idling the main looper each time.
     */
    private fun <T : Any> eventually(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /**
     * Waits for the call_cancel push the server sent to Bob's token.
     */
    private fun bobsCancel() = eventually { server.pushes.firstOrNull { it.first == "bob-device" && it.second["type"] == "call_cancel" } }

    @Test
    fun aliceAnswersBobsCallFromTheIncomingScreenAndJoinsHisRoom() {
        val (wsUrl, token) = bobCalls()
        // Bob joins his own room in a separate LiveKit Room, so Alice's arrival shows up as his
        // remote participant.
        val bobRoom = LiveKit.create(app).apply { runBlocking { connect(wsUrl, token) } }
        val incoming = incomingScreen()
        assertEquals("Bob", incoming.findViewById<TextView>(R.id.callerNameTextView).text.toString())

        incoming.findViewById<View>(R.id.acceptButton).performClick()
        // Accept starts CallActivity by intent, which Robolectric records rather than launches, so
        // the test builds it from nextStartedActivity.
        val call = Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Alice joining Bob's room makes his remote participant count 1.
        eventually { bobRoom.remoteParticipants.size == 1 }
        assertTrue(incoming.isFinishing)
        assertEquals(null, incomingNotification())
        assertEquals(Connection.STATE_ACTIVE, (app.callCoordinator.callStateMachine.getActiveConnection() as MyGramConnection).state)

        // Bob hangs up: Alice's call screen closes and her history keeps the incoming call.
        bobRoom.disconnect()
        // Bob leaving ends Alice's call: state returns to IDLE and her call screen finishes.
        eventually { CallStateManager.shared.state.value == CallState.IDLE && call.isFinishing }
        // History is written asynchronously, so the lookup is polled until a record exists.
        assertEquals(CallDirection.INCOMING, eventually { users.findCallHistoryByContactToken(bobKey) }.direction)
    }

    @Test
    fun declineFromTheNotificationSendsTheCancelToBobAndLeavesTheCallInHistory() {
        bobCalls()
        val incoming = incomingScreen()
        // The notification carries exactly one action; sending its PendingIntent declines as a tap
        // would.
        eventually { incomingNotification() }.actions.single().actionIntent.send()
        // The cancel pushed to Bob names Alice as caller_name, since she is the one ending the
        // call.
        assertEquals("Alice", bobsCancel().second["caller_name"])
        eventually { CallStateManager.shared.state.value == CallState.IDLE }
        assertTrue(incoming.isFinishing)
        assertEquals(null, incomingNotification())
        assertEquals(CallDirection.INCOMING, users.findCallHistoryByContactToken(bobKey)!!.direction)
    }

    @Test
    fun bobsCancelBeforeTheAnswerClosesTheIncomingScreen() {
        bobCalls()
        val incoming = incomingScreen()
        // The room Alice's state machine recorded, so Bob cancels this exact call.
        val room = app.callCoordinator.callStateMachine.getCurrentCallInfo()!!.room!!
        asBob { api.cancelCall(aliceKey, room, "Bob", server.url).getOrThrow() }
        deliver()
        eventually { incoming.isFinishing && CallStateManager.shared.state.value == CallState.IDLE }
        // Bob's cancel also leaves a notification whose text names Bob.
        assertTrue(notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == "Bob отменил звонок" })
    }

    @Test
    fun anUnansweredCallEndsAfterTwentySecondsAndBobIsTold() {
        bobCalls()
        val incoming = incomingScreen()
        // Moves the main looper's clock 20 s ahead so the unanswered-call timer fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        // The timeout sends Bob the same call_cancel push a decline does.
        bobsCancel()
        eventually { incoming.isFinishing && CallStateManager.shared.state.value == CallState.IDLE }
    }

    @Test
    fun aSecondCallDuringACallAsksWhetherToTakeItOrStay() {
        val (wsUrl, token) = bobCalls()
        // Bob is connected so that Alice's call is active when Carol calls.
        LiveKit.create(app).apply { runBlocking { connect(wsUrl, token) } }
        incomingScreen().findViewById<View>(R.id.acceptButton).performClick()
        val call = Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val carol = crypto.generateKeyPair("carol")
        // Carol registers and calls under her own key, then Alice's pair is saved again and the
        // push delivered; the latest showing AlertDialog is returned.
        fun carolCalls(): AlertDialog {
            app.keychainManager.saveKeyPair(carol)
            runBlocking { api.registerPushToken("carol-device", "test", "", server.url).getOrThrow() }
            runBlocking { api.initiateCall(listOf(aliceKey), listOf("Alice"), "", "Carol", server.url).getOrThrow() }
            app.keychainManager.saveKeyPair(alice)
            deliver()
            return eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        }

        // Stay: Carol is told Alice is busy; Bob's call goes on.
        carolCalls().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button keeps Bob's call, and Carol's device gets a call_cancel.
        eventually { server.pushes.any { it.first == "carol-device" && it.second["type"] == "call_cancel" } }
        // The current call still belongs to Bob.
        assertEquals(bobKey, app.callCoordinator.callStateMachine.getCurrentCallInfo()!!.contactPublicKey)

        // Take it: Bob's call ends and Carol's rings.
        carolCalls().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Taking Carol's call leaves it unanswered, so the state is INCOMING_RINGING for her.
        eventually { CallStateManager.shared.state.value == CallState.INCOMING_RINGING }
        assertEquals(crypto.exportPublicKey(carol.public), app.callCoordinator.callStateMachine.getCurrentCallInfo()!!.contactPublicKey)
        // Bob's CallActivity finishes once his call ends.
        assertTrue(call.isFinishing)
    }
}
