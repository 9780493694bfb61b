/*
 * Runs call history end to end under Robolectric against a StubServer, which records every push it
 * sends in `server.pushes`. The key pair saved in the keychain decides which identity an API call
 * is made as, so the tests swap it before each request. `register()` must run first: it stores the
 * server config, registers push tokens for all three identities and leaves Alice as the current
 * user with Bob as a contact. The helpers all poll through `eventually`, which idles the main
 * looper between checks. `stop()` ends any call state and closes the server after each test.
 */
package org.caltevex.mygram.ui.callhistory

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingHost
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.service.FcmService
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.call.CallActivity
import org.caltevex.mygram.ui.call.CallState
import org.caltevex.mygram.ui.call.CallStateManager
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Call history through the app: Alice's calls (a missed one from unknown Carol, a group call from a
 * selection of contacts that Bob answers, a redial) show in the history tab, which adds the caller
 * as a contact and clears. Bob's end is his app's LiveKitCallManager joined with his call push's token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CallHistoryTest {
    companion object {
        /**
         * JUnit runs this before it builds any test instance, so the key generation in the field
         * initialisers below already finds the software key store.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    /**
     * A fresh server per test instance; `stop()` closes it.
     */
    private val server = StubServer().start()
    private val app = TestHost.context as MyGramApplication
    private val crypto = app.cryptoManager
    private val users = app.userRepository
    private val coordinator = app.callCoordinator
    /**
     * Each identity's key pair is generated from a fixed string, so its exported public key below
     * can be compared with the keys the app and server report.
     */
    private val alice = crypto.generateKeyPair("alice")
    private val bob = crypto.generateKeyPair("bob")
    private val carol = crypto.generateKeyPair("carol")
    private val aliceKey = crypto.exportPublicKey(alice.public)
    private val bobKey = crypto.exportPublicKey(bob.public)
    private val carolKey = crypto.exportPublicKey(carol.public)

    init {
        // Both permissions are granted on the shadowed application before any test runs, for the
        // call flows the tests start.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_OWN_CALLS, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stop() {
        // Clearing the coordinator's call state first, then idling the looper, lets the work that
        // clearing posts run before the server it may talk to is closed.
        coordinator.clearCallState()
        shadowOf(Looper.getMainLooper()).idle()
        server.close()
    }

    /**
     * Polls for up to 30 s and returns the first usable value, idling the main looper before each
     * read and sleeping 20 ms between rounds so background threads can advance. It serves both
     * kinds of lambda: `{ x != null }` returns `true` once it holds, and `{ list.row(...) }`
     * returns the found view. On timeout, `check` throws IllegalStateException and the test fails.
     */
    private fun <T : Any> eventually(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // `null` and `false` both mean "not yet". So a Boolean condition ends only on `true`,
            // and a lookup ends on any non-null result.
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /** Alice registered with Bob as her contact; Bob's, Carol's and Alice's devices have their push tokens at the server. */
    private fun register(): String = runBlocking {
        users.saveServerConfig(server.url, server.publicKey)
        // The waits stop later steps from running before the repository shows the saved config.
        eventually { users.serverConfig.value != null }
        val token = FirebaseMessaging.getInstance().token.await()
        // Saving each key pair makes that identity current, so the following `registerPushToken`
        // is made as it. Bob registers "bob-device", Carol registers "carol-device" and Alice
        // registers her real token. Alice comes last, so her key pair stays saved for the rest of
        // the test.
        for ((identity, device) in listOf(bob to "bob-device", carol to "carol-device", alice to token)) {
            app.keychainManager.saveKeyPair(identity)
            // `getOrThrow` turns a failed result into an exception, so a registration error stops
            // the test here.
            coordinator.apiService.registerPushToken(device, "test", "", server.url).getOrThrow()
        }
        users.saveProfile("Alice", "")
        users.saveRegistrationComplete()
        users.addContact("Bob", bobKey)
        // The contact is matched by its `pushToken` field against Bob's public key, which is what
        // `addContact` was given.
        eventually { users.contacts.value.any { it.pushToken == bobKey } }
        token
    }

    /**
     * The database is built from the `serverDao` of an FcmService started through Robolectric. It
     * is lazy, so it is created only when `messages()` first runs.
     */
    private val db by lazy { TestHost.database(Robolectric.buildService(FcmService::class.java).create().get().serverDao) }
    /**
     * `Date(Long.MAX_VALUE)` as the upper bound leaves no message of the chat out by time.
     */
    private fun messages(chat: String) = runBlocking { db.messageDao().getMessagesBefore(chat, "default", Date(Long.MAX_VALUE)) }
    /**
     * Waits until the server has sent an incoming_call push to that device and returns the data
     * map of the latest one.
     */
    private fun pushTo(device: String) = eventually { server.pushes.lastOrNull { it.first == device && it.second["type"] == "incoming_call" }?.second }
    /**
     * Pops started activities off the shadow application until one targets CallActivity.
     * Non-matching intents are consumed as well, so each call sees only launches newer than the
     * last one found.
     */
    private fun callScreen() = eventually { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == CallActivity::class.java.name } }
    /**
     * Only a showing AlertDialog counts, so a dismissed earlier dialog does not satisfy the wait.
     */
    private fun alert(): AlertDialog = eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
    /**
     * Only attached children are searched, so the row must be laid out on screen to be found.
     */
    private fun RecyclerView.row(name: String): View = eventually {
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.textViewContactName).text == name }
    }

    @Test
    fun callsOfEachKindAreListedRedialledAddedAsContactAndCleared() {
        // `register()` leaves Alice's key pair saved, so everything below runs as Alice.
        val token = register()
        // `setup()` takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val nav = host.navController
        // Looks the id up in the fragment the nav host currently shows; it returns null while
        // another fragment, or none, is shown.
        fun <T : View> shown(id: Int): T? = host.childFragmentManager.primaryNavigationFragment?.view?.findViewById(id)
        eventually { nav.currentDestination?.id == R.id.navigation_contacts }

        // Unknown Carol calls Alice; nobody answers within 20 s: a missed call in her chat.
        app.keychainManager.saveKeyPair(carol)
        // With Carol's key pair saved, the call is placed as Carol to Alice's public key.
        runBlocking { coordinator.apiService.initiateCall(listOf(aliceKey), listOf("Alice"), "", "Carol", server.url).getOrThrow() }
        // Switching back to Alice before delivery makes the push be handled as her incoming call.
        app.keychainManager.saveKeyPair(alice)
        FirebaseMessagingHost.deliver(token, pushTo(token))
        eventually { CallStateManager.shared.state.value == CallState.INCOMING_RINGING }
        // Advancing the looper clock by 21 s passes the 20 s ring time without waiting that long
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        eventually { CallStateManager.shared.state.value == CallState.IDLE }
        // The chat id is both public keys sorted and joined with ":", so either side computes the
        // same id; keys "k2" and "k1" give "k1:k2".
        val chat = listOf(aliceKey, carolKey).sorted().joinToString(":")
        assertEquals("Missed call from Carol", eventually { messages(chat).firstOrNull()?.content })

        // The history tab lists it with the add button; adding Carol makes her a contact.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_call_history
        val list = eventually { shown<RecyclerView>(R.id.recyclerViewCallHistory) }
        val carolRow = list.row("Carol")
        // The add button opens a confirmation; its positive button adds the caller under the name
        // shown in the row.
        carolRow.findViewById<View>(R.id.buttonAddContact).performClick()
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { users.contacts.value.any { it.pushToken == carolKey && it.name == "Carol" } }

        // A group call with Bob and Carol picked from the contacts: Bob answers, Alice hangs up after a second.
        nav.navigate(R.id.navigation_group_call_selection)
        // The picker must show exactly the two contacts, Bob and Carol, before both rows are
        // clicked to select them.
        val pick = eventually { shown<RecyclerView>(R.id.recyclerViewContacts)?.takeIf { it.childCount == 2 } }
        (0..1).forEach { pick.getChildAt(it).performClick() }
        shown<View>(R.id.buttonCall)!!.performClick()
        // Building CallActivity from the intent MainActivity launched gives the test the instance,
        // so it can reach its binding and its LiveKitCallManager.
        val call = Robolectric.buildActivity(CallActivity::class.java, callScreen()).setup().get()
        val push = pushTo("bob-device")
        // Both invitees must be sent the same room.
        assertEquals(push["room"], pushTo("carol-device")["room"])
        // Bob's side is a second LiveKitCallManager joined with the ws_url and token from his
        // push, so Alice's room sees one remote participant.
        val bobEnd = LiveKitCallManager(app, users).apply { connect(push["ws_url"]!!, push["token"]!!) }
        eventually { CallStateManager.shared.state.value == CallState.CALL_ACTIVE && call.liveKitCallManager.room?.remoteParticipants?.size == 1 }
        // At least 1.1 s of real time passes while the call is active, so the recorded duration is
        // at least one second.
        Thread.sleep(1_100)
        call.binding.endCallButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Bob's room must lose Alice as a participant, and Alice's call state must return to IDLE.
        eventually { bobEnd.room!!.remoteParticipants.isEmpty() && CallStateManager.shared.state.value == CallState.IDLE }

        // Both calls are listed, newest first, with direction and the group call's duration.
        nav.navigate(R.id.navigation_call_history)
        val history = eventually { shown<RecyclerView>(R.id.recyclerViewCallHistory)?.takeIf { it.childCount == 2 } }
        // Row 0 is the newest entry, the group call. Its duration text must read from "• 0:01" to
        // "• 0:09".
        assertTrue(history.getChildAt(0).findViewById<TextView>(R.id.textViewDuration).text.matches(Regex("• 0:0[1-9]")))
        // Newest first: the outgoing group call, whose label carries the participant count (3),
        // then Carol's incoming call.
        assertEquals(listOf("Групповой звонок (3)" to CallDirection.OUTGOING, "Carol" to CallDirection.INCOMING),
            users.callHistory.value.map { it.contactName to it.direction })

        // Redial of Carol's call calls her back.
        history.row("Carol").findViewById<View>(R.id.buttonRedial).performClick()
        // Carol's device already had one push from the group call, so a count of 2 means the
        // redial reached her.
        eventually { server.pushes.count { it.first == "carol-device" } == 2 }
        assertEquals(carolKey, callScreen().getStringExtra("contact_public_key"))
        // Ends the redialled call before the history is cleared.
        coordinator.clearCallState()

        // Clear history empties the list.
        shadowOf(main).clickMenuItem(R.id.menu_clear_history)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The empty state appearing shows the list was rebuilt after the confirmation.
        eventually { shown<View>(R.id.emptyStateLayout)?.visibility == View.VISIBLE }
        assertTrue(users.callHistory.value.isEmpty())
    }

    @Test
    fun aConferenceRowRejoinsTheConferenceAndOffersNoAddButton() {
        register()
        // With Bob's key pair saved, the conference "Team" is created as Bob with Alice invited.
        // Its start time lies far in the future.
        app.keychainManager.saveKeyPair(bob)
        val group = runBlocking {
            coordinator.apiService.createConference(listOf(aliceKey), listOf("Alice"), "Bob", "Team", "2099-01-01T00:00:00Z", null, server.url).getOrThrow()
        }
        app.keychainManager.saveKeyPair(alice)
        // Joining as Alice starts the call screen; `callScreen()` waits for that launch and
        // `clearCallState` ends it, leaving a history entry named "Team".
        coordinator.joinConference(group.conferenceUuid!!, "Team", server.url)
        callScreen()
        coordinator.clearCallState()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_call_history
        val row = eventually { main.findViewById<RecyclerView>(R.id.recyclerViewCallHistory) }.row("Team")
        // A conference row hides the add-contact button.
        assertEquals(View.GONE, row.findViewById<View>(R.id.buttonAddContact).visibility)
        row.findViewById<View>(R.id.buttonRedial).performClick()
        // Redialling a conference row starts the call screen with the same conference uuid, not a
        // contact key.
        assertEquals(group.conferenceUuid, callScreen().getStringExtra("conference_uuid"))
    }
}
