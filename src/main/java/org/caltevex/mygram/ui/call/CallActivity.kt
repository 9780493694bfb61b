/*
 * Holds one call from the incoming intent to teardown. handleCallIntent reads the call extras,
 * connectToRoom starts LiveKitCallManager and collects its events, and handleRoomEvent routes each
 * event to the participant bookkeeping, E2EEManager and the shared CallStateManager. That shared
 * state moves from answered to connecting, then key exchange and active as the room connects,
 * someone joins and the delegate reports a key. Coroutines that belong to one room sit in roomJobs
 * so a reconnect or terminate cancels them together. terminate is the one exit path, guarded by
 * isTerminated; onDestroy only stops E2EE when terminate never ran.
 */
package org.caltevex.mygram.ui.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import dagger.hilt.android.AndroidEntryPoint
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.ActivityCallBinding
import org.caltevex.mygram.databinding.DialogAudioDevicePickerBinding
import org.caltevex.mygram.databinding.ItemAudioDeviceBinding
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.ConferenceParticipant
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.security.E2EEManager
import org.caltevex.mygram.security.E2EEManagerDelegate
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.service.CallForegroundService
import org.caltevex.mygram.service.CallRecordingService
import org.caltevex.mygram.ui.main.MainActivity

/**
 * The call screen: connects to the LiveKit room with the details CallActivityManager hands over
 * (in its extras, or later by the UPDATE_CONNECTION_DETAILS broadcast), runs the E2EE key exchange
 * through E2EEManager over the room's data channel and participant attributes, and ends the call
 * by broadcasting LIVEKIT_CALL_TERMINATED.
 */
@AndroidEntryPoint
class CallActivity : Hilt_CallActivity(), E2EEManagerDelegate {

    companion object {
        private const val TAG = "CallActivity"
        private const val E2EE_TOPIC = "e2ee-signaling"
        /**
         * Number of checks in a row with no growth in received bytes before checkMediaFlow
         * resubscribes; with 5, the fifth flat reading after a baseline triggers it.
         */
        private const val STALLED_CHECKS_BEFORE_RESUBSCRIBE = 5
    }

    @Inject lateinit var callCoordinator: CallCoordinator
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var liveKitCallManager: LiveKitCallManager
    @Inject lateinit var keychainManager: KeychainManager
    @Inject lateinit var cryptoManager: CryptoManager
    @Inject lateinit var callActivityManager: CallActivityManager
    @Inject lateinit var callRecordingService: CallRecordingService

    internal lateinit var binding: ActivityCallBinding
    internal var audioSwitch: AudioSwitch? = null
    /**
     * Set from the call intent; it decides whether an empty room shows the waiting dialog or ends
     * the call, whether participant rows are drawn, and whether the contact key limits the key
     * exchange.
     */
    internal var isConference = false
    /**
     * Cleared when the user chooses to wait or the dialog is hidden, so the dialog can appear
     * again the next time the room empties.
     */
    internal var isNoParticipantsDialogShown = false

    private var contactName = ""
    private var callId: String? = null
    private var conferenceUuid: String? = null
    private var contactPublicKey: String? = null
    /**
     * Holds the last requested "url#token" pair so the same connection details are not acted on
     * twice.
     */
    private var connectedUrl: String? = null

    private var e2eeManager: E2EEManager? = null
    /**
     * Keyed by participant identity; a LinkedHashMap keeps rows in the order participants were
     * first seen.
     */
    private val participants = LinkedHashMap<String, ParticipantInfo>()
    /**
     * Last full attribute map per identity, used to pass only changed keys to E2EEManager; cleared
     * on each room connect and per identity when that participant leaves.
     */
    private val lastAttributes = HashMap<String, Map<String, String>>()
    /**
     * Keyed "identity/audio" or "identity/video"; holds the last byte count, while stalledChecks
     * below counts flat readings for the same key.
     */
    private val lastBytesReceived = HashMap<String, Long>()
    private val stalledChecks = HashMap<String, Int>()
    /**
     * Coroutines tied to the current room: event collection and the periodic checks; cancelled on
     * a new connection and on terminate.
     */
    private val roomJobs = mutableListOf<Job>()
    private var durationJob: Job? = null
    private var noParticipantsDialog: AlertDialog? = null
    private var remoteRecordingBanner: Snackbar? = null
    /**
     * Makes terminate run once and tells onDestroy whether teardown already happened.
     */
    private var isTerminated = false
    // LiveKitCallManager turns the microphone on once connected.
    private var isMicrophoneEnabled = true

    /**
     * Lazy, so the watcher is first obtained in setupCallStateWatcher during onCreate.
     */
    private val callStateWatcher by lazy { CallStateWatcher.getInstance(this) }

    /**
     * Registered as not exported in onCreate, so broadcasts from other apps do not reach it.
     */
    private val callReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "org.caltevex.mygram.UPDATE_CONNECTION_DETAILS" -> {
                    val wsUrl = intent.getStringExtra("ws_url").orEmpty()
                    val token = intent.getStringExtra("token").orEmpty()
                    // Both values are needed; a broadcast missing either is ignored, and a repeat
                    // of the current details is dropped in connectToRoom.
                    if (wsUrl.isNotEmpty() && token.isNotEmpty()) connectToRoom(wsUrl, token)
                }
                // The coordinator ended the call (declined, cancelled or ended elsewhere).
                "org.caltevex.mygram.CALL_CANCELLED" -> terminate()
                // Committing a fragment after the state is saved throws, so the parallel-call
                // dialog is skipped while the activity's state is saved.
                ParallelCallDialogFragment.ACTION_SHOW -> if (!supportFragmentManager.isStateSaved) {
                    ParallelCallDialogFragment.show(
                        supportFragmentManager,
                        intent.getStringExtra("new_call_contact_name").orEmpty(),
                        intent.getStringExtra("new_call_id").orEmpty()
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val filter = IntentFilter().apply {
            addAction("org.caltevex.mygram.UPDATE_CONNECTION_DETAILS")
            addAction("org.caltevex.mygram.CALL_CANCELLED")
            addAction(ParallelCallDialogFragment.ACTION_SHOW)
        }
        ContextCompat.registerReceiver(this, callReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        setupButtons()
        setupCallStateWatcher()
        // The listener fires on device changes; the speaker button is fully opaque only while the
        // speakerphone is selected.
        audioSwitch = AudioSwitch(applicationContext).also { switch ->
            switch.start { _, selected -> binding.speakerButton.alpha = if (selected is AudioDevice.Speakerphone) 1.0f else 0.7f }
        }
        // The three flows are collected in lifecycleScope, so collection ends when the activity is
        // destroyed.
        lifecycleScope.launch { userRepository.contacts.collect(ContactsUpdateCollector(this@CallActivity)) }
        lifecycleScope.launch { callRecordingService.isRecording.collect(RecordingStateCollector(this@CallActivity)) }
        lifecycleScope.launch { callRecordingService.isRemoteRecording.collect(RemoteRecordingStateCollector(this@CallActivity)) }
        // Handled last, once binding, buttons and AudioSwitch exist, because it writes to the
        // views and may connect at once.
        handleCallIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent)
        handleCallIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        CallStateManager.shared.restore()
    }

    private fun handleCallIntent(intent: Intent) {
        // The call bar's expand button opens the screen with no extras: the running call stays.
        val newCallId = intent.getStringExtra("call_id") ?: return
        callId = newCallId
        contactName = intent.getStringExtra("contact_name").orEmpty()
        isConference = intent.getBooleanExtra("is_conference", false)
        conferenceUuid = intent.getStringExtra("conference_uuid")
        contactPublicKey = intent.getStringExtra("contact_public_key")
        binding.contactNameText.text = contactName
        binding.activeCallContactNameText.text = contactName
        binding.inviteButton.visibility = if (isConference) View.VISIBLE else View.GONE
        // Runs after contactPublicKey is set, because the lookup matches contacts by that key.
        updateContactNameFromContacts()

        val wsUrl = intent.getStringExtra("ws_url").orEmpty()
        val token = intent.getStringExtra("token").orEmpty()
        if (wsUrl.isNotEmpty() && token.isNotEmpty()) connectToRoom(wsUrl, token)
    }

    private fun setupButtons() {
        binding.cancelButton.setOnClickListener { terminate() }
        binding.endCallButton.setOnClickListener { terminate() }
        binding.minimizeButton.setOnClickListener {
            CallStateManager.shared.minimize()
            // The call stays up; the app's main screen shows the call bar.
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        }
        binding.microphoneButton.setOnClickListener {
            // The new state is flipped from the last confirmed one; isMicrophoneEnabled changes
            // only after setMicrophoneEnabled returns, so a tap that fails in the call leaves it
            // unchanged.
            val enabled = !isMicrophoneEnabled
            lifecycleScope.launch {
                liveKitCallManager.setMicrophoneEnabled(enabled)
                isMicrophoneEnabled = enabled
                binding.microphoneButton.setImageResource(if (enabled) R.drawable.ic_mic else R.drawable.ic_mic_off)
            }
        }
        binding.cameraButton.setOnClickListener {
            // Camera on or off is read from the local preview's visibility; there is no separate
            // flag.
            val enabled = binding.localVideoContainer.visibility != View.VISIBLE
            lifecycleScope.launch {
                liveKitCallManager.setCameraEnabled(enabled)
                binding.localVideoContainer.visibility = if (enabled) View.VISIBLE else View.GONE
                binding.cameraButton.setImageResource(if (enabled) R.drawable.ic_camera else R.drawable.ic_camera_off)
                // A camera track makes the key rotate less often.
                e2eeManager?.updateRotationInterval()
            }
        }
        binding.switchCameraButton.setOnClickListener { lifecycleScope.launch { liveKitCallManager.switchCamera() } }
        binding.speakerButton.setOnClickListener { showAudioDevicePicker() }
        binding.recordButton.setOnClickListener {
            // Starting needs a connected room; with no room a tap does nothing. The contact key is
            // handed to the recorder as it stands, null in calls without one.
            if (callRecordingService.isRecording.value) callRecordingService.stop()
            else liveKitCallManager.room?.let { callRecordingService.start(it, contactPublicKey) }
        }
        binding.inviteButton.setOnClickListener {
            // The invite list is fetched only when a conference uuid came with the intent.
            conferenceUuid?.let { uuid -> lifecycleScope.launch { fetchParticipantsForSelection(uuid) } }
        }
    }

    /**
     * Hands the watcher callbacks into this screen; the watcher decides when to call them as the
     * call state changes.
     */
    private fun setupCallStateWatcher() {
        callStateWatcher.onShowRingingUI = { showRingingUI() }
        callStateWatcher.onShowActiveCallUI = { showActiveCallUI() }
        callStateWatcher.onUpdateStatusLabel = { status -> binding.statusText.text = status }
        callStateWatcher.onStartCallDurationTimer = { startCallDurationTimer() }
        callStateWatcher.onGetCurrentContactName = { contactName }
        callStateWatcher.onGetSpeakerState = { audioSwitch?.selectedAudioDevice is AudioDevice.Speakerphone }
        // The alert cannot be cancelled, so confirming it is the way out, and that ends the call.
        callStateWatcher.onShowNoAnswerAlert = { name ->
            MaterialAlertDialogBuilder(this)
                .setTitle("Нет ответа")
                .setMessage("$name не отвечает")
                .setPositiveButton("OK") { _, _ -> terminate() }
                .setCancelable(false)
                .show()
        }
        // Cleared here so an alert from an earlier call does not block one for this call.
        callStateWatcher.resetNoAnswerAlertFlag()
    }

    private fun showRingingUI() {
        binding.ringingContainer.visibility = View.VISIBLE
        binding.activeCallContainer.visibility = View.GONE
    }

    private fun showActiveCallUI() {
        // Only CALL_ACTIVE shows the active layout; any other state falls back to the ringing
        // layout even when the active view was asked for.
        val active = CallStateManager.shared.state.value == CallState.CALL_ACTIVE
        binding.ringingContainer.visibility = if (active) View.GONE else View.VISIBLE
        binding.activeCallContainer.visibility = if (active) View.VISIBLE else View.GONE
    }

    private fun startCallDurationTimer() {
        // A start time already in the shared state is reused, so reopening the screen continues
        // the count; otherwise now is stored as the start.
        val start = CallStateManager.shared.callStartTime.value ?: System.currentTimeMillis().also {
            CallStateManager.shared.setCallStartTime(it)
        }
        // The previous loop is cancelled so only one coroutine writes the duration text.
        durationJob?.cancel()
        durationJob = lifecycleScope.launch {
            while (true) {
                // Example: 125000 ms since start gives 125 s, shown as 02:05; past an hour minutes
                // keep growing, e.g. 3725 s shows 62:05.
                val seconds = (System.currentTimeMillis() - start) / 1000
                binding.callDurationText.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
                delay(1000)
            }
        }
    }

    // ── Room ────────────────────────────────────────────────────────

    private fun connectToRoom(wsUrl: String, token: String) {
        // The same details may arrive both in the extras and by broadcast.
        if (connectedUrl == "$wsUrl#$token") return
        connectedUrl = "$wsUrl#$token"
        // A new connection drops the previous room's jobs before starting its own.
        roomJobs.forEach { it.cancel() }
        roomJobs.clear()
        val manager = CallStateManager.shared
        // Only an answered call moves to CONNECTING_TO_SFU; other states are left alone.
        if (manager.state.value == CallState.CALL_ANSWERED) {
            manager.transitionTo(CallState.CONNECTING_TO_SFU, "Connecting to LiveKit")
        }
        try {
            // connect returns the event stream; an exception from it ends the call through
            // terminate, and the foreground service is then never started.
            val events = liveKitCallManager.connect(wsUrl, token)
            roomJobs += lifecycleScope.launch { collectRoomEvents(events) }
            ContextCompat.startForegroundService(this, Intent(this, CallForegroundService::class.java))
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to connect: ${e.message}", e)
            terminate()
        }
    }

    internal fun handleRoomEvent(event: RoomEvent) {
        // Every event, whatever its type, refreshes the remote-recording flag from the event's
        // room.
        callRecordingService.updateRemoteRecording(event.room)
        when (event) {
            is RoomEvent.Connected -> onRoomConnected(event.room)
            is RoomEvent.ParticipantConnected -> {
                e2eeManager?.participantDidJoin(event.participant)
                onRemoteParticipantPresent()
                hideNoParticipantsDialog()
                updateParticipantsList()
            }
            is RoomEvent.ParticipantDisconnected -> {
                e2eeManager?.participantDidLeave(event.participant)
                // Dropping the stored attributes means all of this identity's attributes count as
                // changed if it joins again.
                event.participant.identity?.value?.let { lastAttributes.remove(it) }
                updateParticipantsList()
                // An empty room keeps a conference open behind a dialog but ends a one-to-one
                // call.
                if (event.room.remoteParticipants.isEmpty()) {
                    if (isConference) showNoParticipantsNotification() else terminate()
                }
            }
            is RoomEvent.DataReceived -> {
                // Data without a sender identity is dropped, and only messages on the E2EE topic
                // reach the E2EE manager.
                val sender = event.participant?.identity?.value ?: return
                if (event.topic == E2EE_TOPIC) e2eeManager?.handleDataMessage(event.data, sender)
            }
            is RoomEvent.ParticipantAttributesChanged -> {
                val identity = event.participant.identity?.value ?: return
                // Attributes that cannot be read are skipped for this event.
                getParticipantAttributes(event.participant)?.let { processE2EEAttributes(it, identity) }
            }
            is RoomEvent.Disconnected -> terminate()
        }
    }

    private fun onRoomConnected(room: Room) {
        Log.d(TAG, "✅ Connected to room ${room.name}")
        // A second Connected replaces the old manager; clearing the attribute history lets the new
        // manager see every attribute again.
        e2eeManager?.stop()
        lastAttributes.clear()
        e2eeManager = E2EEManager(room).also { manager ->
            manager.delegate = this
            keychainManager.loadKeyPair()?.let { manager.setIdentityKeyPair(it) }
            // In a 1:1 call only the contact's identity key may take part in the key exchange.
            contactPublicKey?.takeIf { !isConference && it.isNotEmpty() }?.let { manager.setAllowedKeys(listOf(it)) }
            manager.start()
        }
        roomJobs += lifecycleScope.launch { runAttributesCheck(room) }
        roomJobs += lifecycleScope.launch { runVideoStateCheck(room) }
        roomJobs += lifecycleScope.launch { runMediaFlowMonitoring() }
        // Not added to roomJobs, so a reconnect or terminate does not cancel it.
        lifecycleScope.launch { activateAudioSwitchAfterDelay() }
        // Covers participants who were already in the room when the connection completed.
        if (room.remoteParticipants.isNotEmpty()) onRemoteParticipantPresent()
        updateParticipantsList()
    }

    /** Someone else is in the room: the key exchange runs until the group key arrives. */
    private fun onRemoteParticipantPresent() {
        val manager = CallStateManager.shared
        when (manager.state.value) {
            // Leaves CALL_ACTIVE and an ongoing key exchange untouched, so a later join does not
            // drop an active call back.
            CallState.CALL_ACTIVE, CallState.E2EE_KEY_EXCHANGE -> Unit
            else -> manager.transitionTo(CallState.E2EE_KEY_EXCHANGE, "Participant in the room")
        }
    }

    internal fun trySetPublicationSubscribed(
        publication: TrackPublication,
        subscribed: Boolean,
        identity: String,
        reason: String
    ): Boolean {
        // Only remote publications can change subscription; any other returns false, and a failure
        // is logged and also returns false.
        val remote = publication as? RemoteTrackPublication ?: return false
        return try {
            remote.setSubscribed(subscribed)
            Log.d(TAG, "Track ${publication.sid} of ${identity.take(8)} subscribed=$subscribed ($reason)")
            true
        } catch (e: Exception) {
            Log.w(TAG, "Could not set subscription of ${publication.sid}: ${e.message}")
            false
        }
    }

    internal fun checkRemoteParticipantVideoTracks(participant: RemoteParticipant) {
        // A video publication counts only when its track is attached, i.e. track is non-null.
        val hasVideo = participant.trackPublications.values.any { it.kind == Track.Kind.VIDEO && it.track != null }
        e2eeManager?.updateRotationInterval()
        // The label goes through runOnUiThread so callers need not be on the main thread; it shows
        // only in an active call with no attached video.
        runOnUiThread {
            binding.noVideoLabel.visibility =
                if (hasVideo || CallStateManager.shared.state.value != CallState.CALL_ACTIVE) View.GONE else View.VISIBLE
        }
    }

    internal fun updateContactNameFromContacts() {
        // Only one-to-one calls look up a name, matching a contact whose pushToken equals the
        // contact's public key.
        val key = contactPublicKey?.takeIf { !isConference } ?: return
        // When no contact matches, the name from the intent stays.
        val name = userRepository.contacts.value.find { it.pushToken == key }?.name ?: return
        contactName = name
        binding.contactNameText.text = name
        binding.activeCallContactNameText.text = name
        CallStateManager.shared.setCurrentCallContactName(name)
    }

    internal fun updateParticipantsList() {
        val remotes = liveKitCallManager.room?.remoteParticipants?.values.orEmpty()
        val present = remotes.mapNotNull { it.identity?.value }.toSet()
        // Drops participants no longer in the room; those still present are renamed and newcomers
        // added below.
        participants.keys.retainAll(present)
        for (identity in present) {
            // The second argument is the previously stored name, or the first eight characters of
            // the identity for a newcomer.
            val name = userRepository.resolveContactName(identity, participants[identity]?.name ?: identity.take(8))
            // getOrPut creates an entry once per identity with its two flags true and false; the
            // name is refreshed on every pass.
            participants.getOrPut(identity) { ParticipantInfo(identity, name, true, false) }.name = name
        }
        // Names are published to the shared state for every call, while rows are drawn only for
        // conferences.
        CallStateManager.shared.setParticipantNames(participants.values.map { it.name })
        binding.participantsListContainer.removeAllViews()
        if (!isConference) return
        for (info in participants.values) {
            binding.participantsListContainer.addView(TextView(this).apply {
                text = info.name
                setTextColor(ContextCompat.getColor(this@CallActivity, android.R.color.white))
            })
        }
    }

    internal fun showParticipantsSelectionDialog(participants: List<ConferenceParticipant>) {
        // Null when no key pair is stored; then no candidate is filtered out as this user.
        val myKey = keychainManager.loadKeyPair()?.let { cryptoManager.exportPublicKey(it.public) }
        val inRoom = this.participants.keys
        // Participants are compared by publicKey against this user's key and the identities in the
        // room.
        val candidates = participants.filter { it.publicKey != myKey && it.publicKey !in inRoom }
        if (candidates.isEmpty()) {
            MaterialAlertDialogBuilder(this).setMessage("Все участники уже в звонке").setPositiveButton("OK", null).show()
            return
        }
        // checked is indexed like candidates and updated as boxes are ticked.
        val checked = BooleanArray(candidates.size)
        MaterialAlertDialogBuilder(this)
            .setTitle("Пригласить участников")
            .setMultiChoiceItems(candidates.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("Пригласить") { _, _ ->
                val recipients = candidates.filterIndexed { index, _ -> checked[index] }.map { it.publicKey }
                val uuid = conferenceUuid
                // Ticking nothing sends nothing, and a missing conference uuid skips the send.
                if (recipients.isNotEmpty() && uuid != null) lifecycleScope.launch { sendInvites(uuid, recipients) }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    internal fun showRemoteRecordingBanner() {
        // An indefinite Snackbar already showing is left as it is, so repeated events do not stack
        // banners.
        if (remoteRecordingBanner?.isShown == true) return
        remoteRecordingBanner = Snackbar.make(binding.root, "Собеседник записывает звонок", Snackbar.LENGTH_INDEFINITE)
            .also { it.show() }
    }

    internal fun hideRemoteRecordingBanner() {
        remoteRecordingBanner?.dismiss()
        remoteRecordingBanner = null
    }

    /**
     * Reading attributes can throw; null makes the caller skip this update.
     */
    internal fun getParticipantAttributes(participant: Participant): Map<String, String>? = try {
        participant.attributes
    } catch (e: Exception) {
        Log.w(TAG, "Could not read attributes: ${e.message}")
        null
    }

    /** Hands the E2EE manager only the attributes that changed since it last saw this participant. */
    internal fun processE2EEAttributes(attributes: Map<String, String>, identity: String) {
        val previous = lastAttributes[identity].orEmpty()
        // Example: previous {a=1, b=2}, now {a=1, b=3, c=4} gives changed {b=3, c=4}; a key that
        // disappears is not counted as a change.
        val changed = attributes.filter { (key, value) -> previous[key] != value }
        if (changed.isEmpty()) return
        // The full map is stored, not just the changed part, as the base for the next comparison.
        lastAttributes[identity] = attributes
        e2eeManager?.handleAttributesUpdate(changed, identity)
    }

    /** A track whose received byte count stops growing for several checks is resubscribed. */
    internal fun checkMediaFlow(bytesReceived: Long, participantIdentity: String, isAudioTrack: Boolean) {
        val key = "$participantIdentity/${if (isAudioTrack) "audio" else "video"}"
        // put returns the old count. Example: readings 100, 100, 100, 100, 100, 100 set a
        // baseline, then flat counts 1 to 5, firing on the fifth; a rise to 150 at any point
        // resets the count.
        val previous = lastBytesReceived.put(key, bytesReceived)
        if (previous == null || bytesReceived > previous) {
            stalledChecks.remove(key)
            return
        }
        val stalled = (stalledChecks[key] ?: 0) + 1
        stalledChecks[key] = stalled
        if (stalled < STALLED_CHECKS_BEFORE_RESUBSCRIBE) return
        // Reset before resubscribing, so another five flat checks are needed before the next
        // attempt.
        stalledChecks.remove(key)
        // A participant no longer in the room ends the check without a resubscribe.
        val participant = liveKitCallManager.room?.remoteParticipants?.values?.find { it.identity?.value == participantIdentity } ?: return
        lifecycleScope.launch { attemptResubscribeParticipantTracks(participant, participantIdentity, "no media for $key") }
    }

    internal fun showNoParticipantsNotification() {
        // A dialog already up, or a finishing activity, shows nothing.
        if (isNoParticipantsDialogShown || isFinishing) return
        isNoParticipantsDialogShown = true
        noParticipantsDialog = MaterialAlertDialogBuilder(this)
            .setTitle("Нет участников")
            .setMessage("Все участники покинули звонок")
            .setPositiveButton("Завершить") { _, _ -> terminate() }
            .setNegativeButton("Ждать") { _, _ -> isNoParticipantsDialogShown = false }
            .setCancelable(false)
            .show()
    }

    internal fun hideNoParticipantsDialog() {
        noParticipantsDialog?.dismiss()
        noParticipantsDialog = null
        isNoParticipantsDialogShown = false
    }

    private fun showAudioDevicePicker() {
        val switch = audioSwitch ?: return
        val picker = DialogAudioDevicePickerBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(this).setView(picker.root).create()
        // One row per available device, with the checkmark on the device currently selected;
        // picking a row selects it and closes the dialog.
        for (device in switch.availableAudioDevices) {
            val item = ItemAudioDeviceBinding.inflate(layoutInflater, picker.deviceListContainer, true)
            item.deviceName.text = device.name
            item.deviceIcon.setImageResource(
                when (device) {
                    is AudioDevice.Speakerphone -> R.drawable.ic_speaker
                    is AudioDevice.BluetoothHeadset -> R.drawable.ic_bluetooth_audio
                    is AudioDevice.WiredHeadset -> R.drawable.ic_headset
                    else -> R.drawable.ic_earpiece
                }
            )
            item.checkmark.visibility = if (device == switch.selectedAudioDevice) View.VISIBLE else View.GONE
            item.root.setOnClickListener {
                switch.selectDevice(device)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /** Ends the call once: leaves the room, tells the app, and closes the screen. */
    internal fun terminate() {
        // Set before the work is queued, so later calls return even before the queued teardown
        // runs.
        if (isTerminated) return
        isTerminated = true
        runOnUiThread {
            // Ending the call ends a recording, which then goes into the chat.
            callRecordingService.stop()
            e2eeManager?.stop()
            e2eeManager = null
            roomJobs.forEach { it.cancel() }
            durationJob?.cancel()
            stopService(Intent(this, CallForegroundService::class.java))
            callStateWatcher.release()
            // setPackage keeps the broadcast inside this app; call_id is null if no call intent
            // ever arrived.
            sendBroadcast(Intent("org.caltevex.mygram.LIVEKIT_CALL_TERMINATED").setPackage(packageName).putExtra("call_id", callId))
            finish()
        }
    }

    override fun onDestroy() {
        unregisterReceiver(callReceiver)
        hideNoParticipantsDialog()
        audioSwitch?.stop()
        audioSwitch = null
        // Reached when the activity is destroyed without terminate: only E2EE is stopped, and no
        // termination broadcast goes out.
        if (!isTerminated) {
            isTerminated = true
            e2eeManager?.stop()
        }
        super.onDestroy()
    }

    // ── E2EEManagerDelegate ─────────────────────────────────────────

    override fun didUpdateEncryptionKey(key: String) {
        runOnUiThread {
            // The shared key is set only if the room has a key provider.
            liveKitCallManager.keyProvider?.setSharedKey(key)
            // Without a key provider the room was created unencrypted, and the label says so.
            binding.encryptionKeyLabel.text = if (liveKitCallManager.keyProvider != null) "🔒" else "🔓 Без шифрования"
            val manager = CallStateManager.shared
            // Moves to CALL_ACTIVE once, and only while someone else is in the room; later key
            // updates just set the key.
            if (manager.state.value != CallState.CALL_ACTIVE && liveKitCallManager.room?.remoteParticipants?.isNotEmpty() == true) {
                manager.transitionTo(CallState.CALL_ACTIVE, "E2EE key established")
                callStateWatcher.playKeyEstablishedSound()
            }
        }
    }

    override fun didReceiveError(error: String) {
        runOnUiThread { binding.statusText.text = error }
    }

    override fun didLog(message: String) {
        Log.d(TAG, message)
    }

    /**
     * Chat text and file callbacks are ignored on this screen.
     */
    override fun didReceiveChatText(text: String, fromSenderIdentity: String) = Unit

    override fun didReceiveFile(fileData: ByteArray, fileName: String, fromSenderIdentity: String) = Unit

    override fun didUpdateFileProgress(transferId: String, progress: Float) = Unit
}
