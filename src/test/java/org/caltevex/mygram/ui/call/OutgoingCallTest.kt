/*
 * Drives outgoing calls end to end under Robolectric, using MyGramApplication's own CryptoManager,
 * UserRepository and CallCoordinator against a StubServer. Bob's side is End, a LiveKitCallManager
 * with an E2EEManager, joined with the token from his incoming_call push or a conference token.
 * register prepares the server config, Bob's device token and Alice as the current identity with
 * Bob as contact. Helpers advance the main looper while polling, pop started activities and find
 * dialogs. stop clears the shared call state and idles the looper before closing the server.
 */
package org.caltevex.mygram.ui.call

import android.Manifest
import android.content.Intent
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import io.livekit.android.room.Room
import io.livekit.android.e2ee.BaseKeyProvider
import androidx.core.view.descendants
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.last
import org.caltevex.mygram.service.CallRecordingService
import org.caltevex.mygram.service.FileService
import org.caltevex.mygram.service.VoiceRecorderService
import org.caltevex.mygram.ui.chat.MessageStatus
import org.caltevex.mygram.data.local.db.entity.ContactServerConfigEntity
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.service.FcmService
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.track.Track
import java.security.KeyPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.security.E2EEManager
import org.caltevex.mygram.security.E2EEManagerDelegate
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.chat.ContactChatActivity
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Outgoing calls through the app: Alice, registered with Bob as her contact, calls him; the app's
 * CallCoordinator initiates at the server stand-in and CallActivity joins the LiveKit stand-in's
 * room. Bob's end is his app's LiveKitCallManager and E2EEManager, joined with the room token the
 * server pushes to his device.
 */
@RunWith(RobolectricTestRunner::class)
class OutgoingCallTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
        /**
         * A fixed 3000-byte pattern that record writes into the recorder's temp file; the
         * downloaded voice message is later compared with it byte for byte.
         */
        private val MICROPHONE = ByteArray(3000) { it.toByte() }
    }

    private val server = StubServer().start()
    /**
     * The test application is the app's own MyGramApplication, so its components are the ones
     * under test.
     */
    private val app = TestHost.context as MyGramApplication
    private val crypto = app.cryptoManager
    private val users = app.userRepository
    private val coordinator = app.callCoordinator
    /**
     * These key pairs are saved into the keychain in turn to switch which identity the device acts
     * as.
     */
    private val alice = crypto.generateKeyPair("alice")
    private val bob = crypto.generateKeyPair("bob")
    private val bobKey = crypto.exportPublicKey(bob.public)
    /**
     * Main.immediate runs End's collectors on the main looper, which the tests advance with idle;
     * SupervisorJob keeps one failing collector from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // Granted for every test, while RECORD_AUDIO is left to register so one test can run
        // without the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_OWN_CALLS)
    }

    /** A registered app with Bob as a contact; Bob's device token is at the server, so his call push reaches him. */
    private fun register(microphone: Boolean = true) {
        if (microphone) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        users.saveServerConfig(server.url, server.publicKey)
        eventually { users.serverConfig.value != null }
        // Bob's token is registered while his key pair is in the keychain, then Alice's pair
        // replaces it so everything after runs as her.
        app.keychainManager.saveKeyPair(bob)
        runBlocking { coordinator.apiService.registerPushToken("bob-device", "test", "", server.url).getOrThrow() }
        app.keychainManager.saveKeyPair(alice)
        users.saveProfile("Alice", "")
        users.saveRegistrationComplete()
        users.addContact("Bob", bobKey)
        // The contact's pushToken is Bob's public key, so this waits until the contacts flow lists
        // him.
        eventually { users.contacts.value.any { it.pushToken == bobKey } }
    }

    @After
    fun stop() {
        // CallStateManager.shared lives across tests, so the state is cleared here; the tests that
        // check for IDLE would otherwise start from the last call.
        coordinator.clearCallState()
        // The process-wide CallStateWatcher takes the cleared state before the looper is reset.
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the scope stops End's event collectors before the server closes.
        scope.cancel()
        server.close()
    }

    /** Bob's end: CallActivity's part of handleRoomEvent and didUpdateEncryptionKey. */
    private inner class End(private val identity: KeyPair, private val contactKey: String?) : E2EEManagerDelegate {
        val liveKit = LiveKitCallManager(app, users)
        /**
         * Set by didUpdateEncryptionKey; it stays null until E2EE has agreed a key, which the
         * tests poll for.
         */
        var key: String? = null
        /**
         * Created only on Connected, so earlier participant and data events are dropped by the ?.
         * calls.
         */
        private var e2ee: E2EEManager? = null

        fun join(wsUrl: String, token: String) {
            // connect hands back the room's events, collected on scope so join returns at once;
            // the conference test calls join again after a disconnect.
            val events = liveKit.connect(wsUrl, token)
            scope.launch {
                events.collect { event ->
                    when (event) {
                        is RoomEvent.Connected -> e2ee = E2EEManager(event.room).also {
                            it.delegate = this@End
                            it.setIdentityKeyPair(identity)
                            // With a null contactKey, as in the conference test, no allowed-key
                            // list is set.
                            contactKey?.let { key -> it.setAllowedKeys(listOf(key)) }
                            it.start()
                        }
                        is RoomEvent.ParticipantConnected -> e2ee?.participantDidJoin(event.participant)
                        is RoomEvent.DataReceived -> if (event.topic == "e2ee-signaling") {
                            // Only data on the e2ee-signaling topic reaches E2EEManager, and a
                            // message without a sender identity throws at the !!.
                            e2ee?.handleDataMessage(event.data, event.participant!!.identity!!.value)
                        }
                        is RoomEvent.ParticipantAttributesChanged ->
                            e2ee?.handleAttributesUpdate(event.changedAttributes, event.participant.identity!!.value)
                        else -> Unit
                    }
                }
            }
        }

        override fun didUpdateEncryptionKey(key: String) {
            // The key goes to the LiveKit key provider and is also kept in key so the test can
            // compare it with Alice's side.
            liveKit.keyProvider?.setSharedKey(key)
            this.key = key
        }
        /**
         * The remaining delegate callbacks do nothing; the tests only use the key.
         */
        override fun didReceiveChatText(text: String, fromSenderIdentity: String) = Unit
        override fun didReceiveFile(fileData: ByteArray, fileName: String, fromSenderIdentity: String) = Unit
        override fun didUpdateFileProgress(transferId: String, progress: Float) = Unit
        override fun didLog(message: String) = Unit
        override fun didReceiveError(error: String) = Unit
    }

    /**
     * Idles the main looper, then evaluates value, repeating every 20 ms; a non-null result other
     * than false is returned. A predicate returning true therefore returns true, one returning
     * false keeps polling, and a lookup returns the found object.
     */
    private fun <T : Any> eventually(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.takeIf { it != false }?.let { return it }
            // After 30 000 ms without a result, check throws IllegalStateException and fails the
            // test.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    /**
     * Pops the next activity the application started, so each call consumes one intent.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun aliceCallsBobFromHisChatBothShareTheKeyAndHerHangUpEndsItOnBothSides() {
        register()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the contacts list shows exactly one row, Bob's, before clicking it.
        val contacts = eventually { main.findViewById<RecyclerView>(R.id.recyclerViewContacts)?.takeIf { it.childCount == 1 } }
        contacts.getChildAt(0).performClick()
        // The chat screen is built from the intent MainActivity started on that click.
        val chat = Robolectric.buildActivity(ContactChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        chat.findViewById<View>(R.id.callButton).performClick()
        val call = Robolectric.buildActivity(CallActivity::class.java, started()).setup().get()
        assertEquals("Bob", call.binding.contactNameText.text.toString())

        // Bob's app answers with the room token of his call push; both ends agree the room key.
        val push = eventually { server.pushes.firstOrNull { it.first == "bob-device" && it.second["type"] == "incoming_call" }?.second }
        assertEquals("Alice", push["caller_name"])
        // Bob's end allows only Alice's public key.
        val bobEnd = End(bob, crypto.exportPublicKey(alice.public)).apply { join(push["ws_url"]!!, push["token"]!!) }
        eventually { CallStateManager.shared.state.value == CallState.CALL_ACTIVE && bobEnd.key != null }
        assertEquals("🔒", call.binding.encryptionKeyLabel.text.toString())
        // Both ends agree: Alice's key provider holds the same key as its first shared key.
        assertEquals(bobEnd.key, (call.liveKitCallManager.keyProvider as BaseKeyProvider).sharedKeys[0])
        assertEquals(View.VISIBLE, call.binding.activeCallContainer.visibility)

        // Mute and camera act on Alice's room, as Bob sees it; the audio-device picker selects a device.
        val aliceRoom = call.liveKitCallManager.room!!
        call.binding.microphoneButton.performClick()
        call.binding.cameraButton.performClick()
        eventually { !aliceRoom.localParticipant.isMicrophoneEnabled }
        // Bob sees exactly one remote participant with exactly one publication, a video track, so
        // the camera button published video.
        assertEquals(Track.Kind.VIDEO, bobEnd.liveKit.room!!.remoteParticipants.values.single().trackPublications.values.single().kind)
        call.binding.speakerButton.performClick()
        val picker = eventually { ShadowDialog.getLatestDialog() }
        val devices = picker.findViewById<ViewGroup>(R.id.deviceListContainer)
        // Takes the last device row of the picker; its name must be what AudioSwitch then reports
        // as selected.
        val earpieceOrSpeaker = devices.getChildAt(devices.childCount - 1)
        val deviceName = earpieceOrSpeaker.findViewById<TextView>(R.id.deviceName).text.toString()
        earpieceOrSpeaker.performClick()
        assertEquals(deviceName, call.audioSwitch!!.selectedAudioDevice!!.name)

        // Alice records the call: her button shows it and Bob's end learns it; Bob recording shows her the banner.
        val chatKey = java.util.Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })
        app.keychainManager.saveChatKey(bobKey, chatKey)
        val aliceSeenByBob = bobEnd.liveKit.room!!.remoteParticipants.values.single()
        record(call)
        // Alpha 1.0 shows recording on, and 0.7 (asserted after the stop) shows it off.
        assertEquals(1.0f, call.binding.recordButton.alpha)
        eventually { aliceSeenByBob.attributes[CallRecordingService.RECORDING_ATTRIBUTE] == "true" }
        // Bob sets the recording attribute to true and then false; the banner must appear and then
        // go.
        for (recording in listOf("true", "false")) {
            bobEnd.liveKit.room!!.localParticipant.updateAttributes(mapOf(CallRecordingService.RECORDING_ATTRIBUTE to recording))
            eventually { banner(call) == (recording == "true") }
        }
        // Stop: the button returns and the recording is a voice message in Bob's chat, which his app downloads and decrypts.
        call.binding.recordButton.performClick()
        assertEquals(0.7f, call.binding.recordButton.alpha)
        eventually { aliceSeenByBob.attributes[CallRecordingService.RECORDING_ATTRIBUTE] == "false" }
        // The stopped recording shows in Alice's chat as her own encrypted voice message with
        // status SENT.
        eventually { chat.chatAdapter.currentList.any { it.isSelf && it.isVoiceMessage && it.isEncrypted && it.messageStatus == MessageStatus.SENT } }
        // The keychain switches to Bob and a new FcmService is built so that history is loaded and
        // the file downloaded as him; Alice's pair is restored afterwards.
        app.keychainManager.saveKeyPair(bob)
        app.keychainManager.saveChatKey(crypto.exportPublicKey(alice.public), chatKey)
        val fcm = Robolectric.buildService(FcmService::class.java).create().get()
        val sent = runBlocking { fcm.chatService.loadHistory(crypto.exportPublicKey(alice.public), chatKey).getOrThrow() }.single { it.fileId != null }
        // downloadFile yields a flow of transfer states, and its last one must be Success.
        val downloaded = runBlocking { fcm.fileService.downloadFile(sent.fileUrl!!, sent.fileId!!, chatKey, null).last() } as FileService.FileTransferStatus.Success
        assertTrue(File(downloaded.localPath!!).readBytes().contentEquals(MICROPHONE))
        app.keychainManager.saveKeyPair(alice)
        // A recording still running when the call ends is sent too.
        record(call)

        // Minimise: the call bar shows Bob and the timer in the main screen and in the chat; expand returns.
        call.binding.minimizeButton.performClick()
        // Minimising starts MainActivity from the call screen.
        assertEquals(MainActivity::class.java.name, shadowOf(call).nextStartedActivity.component!!.className)
        for (screen in listOf(main, chat)) {
            val bar = screen.findViewById<View>(R.id.callBar)
            eventually { bar.visibility == View.VISIBLE && bar.findViewById<TextView>(R.id.participantsNames).text == "Bob" }
            // The timer reads as two digits, a colon and two digits, such as 00:07.
            assertTrue(bar.findViewById<TextView>(R.id.callTimer).text.matches(Regex("\\d\\d:\\d\\d")))
        }
        main.findViewById<View>(R.id.callBar).findViewById<View>(R.id.expandButton).performClick()
        // The expand button on the call bar starts CallActivity again and clears the minimised
        // flag.
        assertEquals(CallActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(CallStateManager.shared.isMinimized.value)

        // Alice hangs up: Bob's room loses her, the call screen closes and the call state is cleared.
        call.binding.endCallButton.performClick()
        eventually { bobEnd.liveKit.room!!.remoteParticipants.isEmpty() && CallStateManager.shared.state.value == CallState.IDLE }
        assertTrue(call.isFinishing)
        eventually { main.findViewById<View>(R.id.callBar).visibility == View.GONE }
        // Waits for a call history entry for Bob, which must be recorded as outgoing.
        assertEquals(CallDirection.OUTGOING, eventually { users.findCallHistoryByContactToken(bobKey) }.direction)
        // Two voice messages: the one stopped during the call and the one still recording when it
        // ended.
        eventually { chat.chatAdapter.currentList.count { it.isSelf && it.isVoiceMessage && it.messageStatus == MessageStatus.SENT } == 2 }
    }

    /** Taps record; the host's microphone writes the recording's file. */
    private fun record(call: CallActivity) {
        call.binding.recordButton.performClick()
        // Reads the private recorder field by reflection, then its tempFile, and writes MICROPHONE
        // there so the recording has known content.
        val recorder = CallRecordingService::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(call.callRecordingService)
        (VoiceRecorderService::class.java.getDeclaredField("tempFile").apply { isAccessible = true }.get(recorder) as File).writeBytes(MICROPHONE)
    }

    /**
     * Idles the looper, then searches the whole window for a shown TextView carrying the recording
     * banner's text.
     */
    private fun banner(call: CallActivity) = shadowOf(Looper.getMainLooper()).idle().let {
        (call.window.decorView as ViewGroup).descendants.any { it is TextView && it.isShown && it.text == "Собеседник записывает звонок" }
    }

    /**
     * Opens Bob's chat directly by intent instead of through MainActivity, and returns the
     * CallActivity its call button starts.
     */
    private fun callFromChat(): CallActivity {
        val chat = Robolectric.buildActivity(ContactChatActivity::class.java,
            ContactChatActivity.createIntent(app, users.contacts.value.single { it.pushToken == bobKey })).setup().get()
        chat.findViewById<View>(R.id.callButton).performClick()
        return Robolectric.buildActivity(CallActivity::class.java, started()).setup().get()
    }

    /**
     * Waits for the newest dialog that is an AlertDialog and is showing.
     */
    private fun latestAlert(): AlertDialog = eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    @Test
    fun redialWithoutMicrophoneAsksForItFirstAndCallsOnceGranted() {
        register(microphone = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        eventually { main.findViewById<RecyclerView>(R.id.recyclerViewContacts)?.takeIf { it.childCount == 1 } }
        // The broadcast is limited to the app's own package and carries Bob's key.
        val redial = Intent("org.caltevex.mygram.REDIAL_CALL").putExtra("contact_public_key", bobKey).setPackage(app.packageName)
        app.sendBroadcast(redial)
        val ask = latestAlert()
        assertTrue(ask.findViewById<TextView>(android.R.id.message)!!.text.contains("звонка Bob"))
        // Declining the microphone request must leave the call state IDLE.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CallState.IDLE, CallStateManager.shared.state.value)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.sendBroadcast(redial)
        // generateSequence stops at the first null, so the started intents are drained until one
        // targets CallActivity.
        val call = eventually { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == CallActivity::class.java.name } }
        assertEquals(bobKey, call.getStringExtra("contact_public_key"))
    }

    @Test
    fun withoutAServerTheChatStartsNoCall() {
        // No server config is saved, unlike in register, so the call button only shows the toast.
        app.keychainManager.saveKeyPair(alice)
        val chat = Robolectric.buildActivity(ContactChatActivity::class.java,
            ContactChatActivity.createIntent(app, Contact(name = "Bob", pushToken = bobKey))).setup().get()
        chat.findViewById<View>(R.id.callButton).performClick()
        assertEquals("Сервер не настроен", ShadowToast.getTextOfLatestToast())
        assertEquals(CallState.IDLE, CallStateManager.shared.state.value)
    }

    @Test
    fun anUnansweredCallEndsWithTheNoAnswerNotice() {
        register()
        val call = callFromChat()
        eventually { call.liveKitCallManager.room?.state == Room.State.CONNECTED }
        // Advances the looper's clock 21 seconds with no answer from Bob, after which the notice
        // is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val notice = latestAlert()
        assertEquals("Bob не отвечает", notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the notice must end the call and drop the room.
        eventually { CallStateManager.shared.state.value == CallState.IDLE && call.liveKitCallManager.room == null }
        assertTrue(call.isFinishing)
    }

    @Test
    fun aCallGoesThroughBobsNextServerWhenHisFirstRefuses() {
        register()
        // The server is started and closed at once, so its URL takes no connections.
        val down = StubServer().start().apply { close() }
        val fcm = Robolectric.buildService(FcmService::class.java).create().get()
        val db = TestHost.database(fcm.serverDao)
        // register left exactly one server, the live one.
        val live = runBlocking { db.serverDao().getAll() }.single()
        val first = runBlocking { ServerRepository(db.serverDao(), db.contactServerConfigDao(), db).addServer("Down", down.url, down.publicKey)!! }
        runBlocking {
            fcm.contactRepository.upsertContact(first, "Bob", bobKey)
            // Priority 0 puts the closed server first and the live one at 1, so the call reaches
            // Bob only if it falls back.
            db.contactServerConfigDao().upsertConfigs(listOf(ContactServerConfigEntity(contactPublicKey = bobKey, serverId = first, priority = 0),
                ContactServerConfigEntity(contactPublicKey = bobKey, serverId = live.id, priority = 1)))
        }
        val call = callFromChat()
        eventually { call.liveKitCallManager.room?.state == Room.State.CONNECTED }
        assertTrue(server.pushes.any { it.first == "bob-device" && it.second["type"] == "incoming_call" })
    }

    @Test
    fun aJoinedConferenceInvitesTheMemberNotInItAndNoticesWhenEveryoneLeft() {
        register()
        // Carol's token is registered under her key pair, then Bob's pair creates the conference
        // with Alice and Carol as members, making Bob the initiator.
        val carol = crypto.generateKeyPair("carol")
        app.keychainManager.saveKeyPair(carol)
        runBlocking { coordinator.apiService.registerPushToken("carol-device", "test", "", server.url).getOrThrow() }
        app.keychainManager.saveKeyPair(bob)
        val group = runBlocking {
            coordinator.apiService.createConference(listOf(crypto.exportPublicKey(alice.public), crypto.exportPublicKey(carol.public)),
                listOf("Alice", "Carol"), "Bob", "Team", "2099-01-01T00:00:00Z", null, server.url).getOrThrow()
        }
        app.keychainManager.saveKeyPair(alice)
        // Bob joins with the initiator token, and the null contact key leaves his E2EE without an
        // allowed-key list.
        val bobEnd = End(bob, null).apply { join(group.initiatorWsUrl!!, group.initiatorToken!!) }

        coordinator.joinConference(group.conferenceUuid!!, "Team", server.url)
        val call = Robolectric.buildActivity(CallActivity::class.java, started()).setup().get()
        // Waits until Alice sees exactly one remote participant, Bob.
        eventually { call.liveKitCallManager.room?.remoteParticipants?.size == 1 }
        call.binding.inviteButton.performClick()
        val invite = latestAlert()
        // Picks the first row of the invite list; the list itself is passed as the view when the
        // row is not yet laid out.
        invite.listView.performItemClick(invite.listView.getChildAt(0) ?: invite.listView, 0, 0)
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The invite counts as sent once the server records a push to Carol's device naming this
        // conference.
        eventually { server.pushes.any { it.first == "carol-device" && it.second["conference_uuid"] == group.conferenceUuid } }

        // The screen checks the participants' video once a second.
        fun videoChecked() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Each poll advances one second so the once-a-second check runs; Bob has no camera yet, so
        // the no-video label must show.
        eventually { videoChecked(); call.binding.noVideoLabel.visibility == View.VISIBLE }
        // Bob leaving makes Alice the only one left, which brings up the everyone-left notice.
        bobEnd.liveKit.room!!.disconnect()
        val alone = latestAlert()
        assertEquals("Все участники покинули звонок", alone.findViewById<TextView>(android.R.id.message)!!.text.toString())
        videoChecked()

        // Bob comes back with his camera on: the notice goes and the screen sees his video.
        bobEnd.join(group.initiatorWsUrl!!, group.initiatorToken!!)
        // Bob rejoining must dismiss the notice.
        eventually { !alone.isShowing }
        runBlocking { bobEnd.liveKit.setCameraEnabled(true) }
        eventually { videoChecked(); call.binding.noVideoLabel.visibility == View.GONE }
    }
}
