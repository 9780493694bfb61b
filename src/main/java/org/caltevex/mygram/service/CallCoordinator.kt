package org.caltevex.mygram.service

import android.content.Context
import android.telecom.DisconnectCause
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.ServerFallbackError
import org.caltevex.mygram.domain.ServerFallbackExecutor
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.domain.model.GroupCallParticipant
import org.caltevex.mygram.livekit.LiveKitCallManager
import org.caltevex.mygram.ui.call.CallActivityManager
import org.caltevex.mygram.ui.call.CallState
import org.caltevex.mygram.ui.call.CallStateManager
import org.caltevex.mygram.ui.common.ToastManager

/**
 * The call engine: starts outgoing, group and conference calls at the server, hands incoming calls
 * to IncomingCallHandler, and ends calls with their history entry and chat system message. Call
 * state lives in CallStateMachine; the call screen connects to LiveKit with the details it is
 * given through CallActivityManager.
 */
@Singleton
class CallCoordinator @Inject constructor(
    val apiService: ApiService,
    val userRepository: UserRepository,
    private val liveKitCallManager: LiveKitCallManager,
    private val callKitManager: CallKitManager,
    private val cryptoManager: CryptoManager,
    private val keychainManager: KeychainManager,
    private val callActivityManager: CallActivityManager,
    val chatService: ChatService,
    private val permissionsManager: PermissionsManager,
    private val toastManager: ToastManager,
    private val serverFallbackExecutor: ServerFallbackExecutor,
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "CallCoordinator"
    }

    data class IncomingCallPayload(
        val room: String,
        val callerDisplayName: String,
        val wsUrl: String?,
        val token: String?,
        val initiatorPublicKey: String?,
        val allRecipients: List<String>?,
        val allRecipientNames: List<String>?,
        val conferenceUUID: String?
    )

    data class CallInfo(
        val callId: String,
        val allRecipientPublicKeys: List<String>?,
        val allRecipientNames: List<String>?,
        val contactName: String,
        val contactPublicKey: String,
        val initiatorPublicKey: String?,
        val direction: CallDirection,
        val startTime: Date,
        val wsUrl: String?,
        val token: String?,
        val room: String?,
        val conferenceUUID: String?
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // The component does not build these three; the coordinator owns them.
    internal val callStateMachine = CallStateMachine(keychainManager, cryptoManager, toastManager)
    private val callHistoryManager = CallHistoryManager(userRepository, chatService)
    internal val incomingCallHandler = IncomingCallHandler(
        apiService, userRepository, callKitManager, callActivityManager, chatService,
        permissionsManager, callStateMachine, callHistoryManager, context
    )

    private val _microphonePermissionEvent = MutableSharedFlow<MicrophonePermissionEvent>(extraBufferCapacity = 1)
    val microphonePermissionEvent: Flow<MicrophonePermissionEvent> = _microphonePermissionEvent.asSharedFlow()

    // The call waiting for the microphone permission
    private var pendingCall: (() -> Unit)? = null

    private var callAnsweredAt: Date? = null

    init {
        incomingCallHandler.micPermissionFlow = _microphonePermissionEvent
        incomingCallHandler.onEndCurrentCall = { endCurrentCall() }
        incomingCallHandler.onCallAnsweredCallback = { _, _, _ -> onIncomingCallAnswered() }
        callStateMachine.onEndStaleCall = { endCurrentCall() }
        // The call screen moves the shared state to CALL_ACTIVE once the other side is in the room.
        scope.launch {
            CallStateManager.shared.state.collect { state ->
                if (state == CallState.CALL_ACTIVE && callStateMachine.currentCallId != null && !callStateMachine.wasCallAnswered) {
                    callStateMachine.getCurrentCallInfo()?.let { markAnswered(it) }
                }
            }
        }
    }

    // ── Outgoing ────────────────────────────────────────────────────

    fun startOutgoingCall(recipientPublicKey: String, recipientName: String, pushServerUrl: String) {
        if (!permissionsManager.hasMicrophonePermission()) {
            pendingCall = { startOutgoingCall(recipientPublicKey, recipientName, pushServerUrl) }
            _microphonePermissionEvent.tryEmit(MicrophonePermissionEvent.RequiredForOutgoingCall(recipientName, recipientPublicKey))
            return
        }
        if (!callStateMachine.canStartNewCall()) return

        val contactName = userRepository.resolveContactName(recipientPublicKey, recipientName)
        val callId = beginOutgoingCall(
            contactName, recipientPublicKey, listOf(recipientPublicKey), listOf(contactName), conferenceUUID = null
        )
        callHistoryManager.recordCallInHistory(contactName, recipientPublicKey, CallDirection.OUTGOING, callStateMachine.getCurrentUserPublicKey())

        scope.launch {
            val callerName = userRepository.currentUser.value?.name ?: "Unknown"
            val result = serverFallbackExecutor.executeWithFallback(recipientPublicKey) { server ->
                OutgoingCallFallbackInitiation(this@CallCoordinator, recipientPublicKey, contactName, callerName, server, callId)()
            }.map { it.result }.recoverCatching { error ->
                // A contact known on no server is called through the server the caller names.
                if (error !is ServerFallbackError.NoServersConfigured) throw error
                apiService.initiateCall(listOf(recipientPublicKey), listOf(contactName), "", callerName, pushServerUrl, callId).getOrThrow()
            }
            onCallInitiated(callId, result)
        }
    }

    fun startGroupCall(recipients: List<String>, recipientNames: List<String>, pushServerUrl: String) {
        if (!permissionsManager.hasMicrophonePermission()) {
            pendingCall = { startGroupCall(recipients, recipientNames, pushServerUrl) }
            _microphonePermissionEvent.tryEmit(MicrophonePermissionEvent.RequiredForGroupCall(recipientNames))
            return
        }
        if (!callStateMachine.canStartNewCall()) return

        // The caller's own key is never one of the recipients.
        val myPublicKey = callStateMachine.getCurrentUserPublicKey()
        val pairs = recipients.zip(recipientNames).filter { it.first != myPublicKey }
        if (pairs.isEmpty()) return
        val filteredRecipients = pairs.map { it.first }
        val filteredNames = pairs.map { it.second }
        val groupName = "Групповой звонок (${filteredRecipients.size + 1})"
        val callId = beginOutgoingCall(groupName, filteredRecipients.first(), filteredRecipients, filteredNames, conferenceUUID = null)
        callHistoryManager.recordCallInHistory(
            groupName, filteredRecipients.first(), CallDirection.OUTGOING, myPublicKey, isGroupCall = true,
            participants = pairs.map { GroupCallParticipant(name = it.second, publicKey = it.first) }
        )

        scope.launch {
            val callerName = userRepository.currentUser.value?.name ?: "Unknown"
            val result = serverFallbackExecutor.executeWithFallback(filteredRecipients.first()) { server ->
                GroupCallFallbackWithTimeout(this@CallCoordinator, filteredRecipients, filteredNames, callerName, callId)(server)
            }.map { it.result }.recoverCatching { error ->
                if (error !is ServerFallbackError.NoServersConfigured) throw error
                apiService.initiateCall(filteredRecipients, filteredNames, "", callerName, pushServerUrl, callId).getOrThrow()
            }
            onCallInitiated(callId, result)
        }
    }

    fun joinConference(uuid: String, title: String, pushServerUrl: String) {
        if (!permissionsManager.hasMicrophonePermission()) {
            pendingCall = { joinConference(uuid, title, pushServerUrl) }
            _microphonePermissionEvent.tryEmit(MicrophonePermissionEvent.RequiredForConference(title, uuid))
            return
        }
        if (!callStateMachine.canStartNewCall()) return

        val callId = beginOutgoingCall(title, uuid, null, null, conferenceUUID = uuid)
        callHistoryManager.recordCallInHistory(
            title, uuid, CallDirection.OUTGOING, callStateMachine.getCurrentUserPublicKey(), isGroupCall = true, conferenceTitle = title
        )

        scope.launch {
            val callerName = userRepository.currentUser.value?.name ?: "Unknown"
            onCallInitiated(callId, ConferenceJoinCall(this@CallCoordinator, callerName, pushServerUrl, callId, uuid)())
        }
    }

    /** Registers the call, shows the call screen and returns the new call id. */
    private fun beginOutgoingCall(
        contactName: String,
        contactPublicKey: String,
        recipients: List<String>?,
        recipientNames: List<String>?,
        conferenceUUID: String?
    ): String {
        val callId = UUID.randomUUID().toString()
        val callInfo = CallInfo(
            callId = callId,
            allRecipientPublicKeys = recipients,
            allRecipientNames = recipientNames,
            contactName = contactName,
            contactPublicKey = contactPublicKey,
            initiatorPublicKey = callStateMachine.getCurrentUserPublicKey(),
            direction = CallDirection.OUTGOING,
            startTime = Date(),
            wsUrl = null,
            token = null,
            room = null,
            conferenceUUID = conferenceUUID
        )
        callStateMachine.registerCall(callId, callInfo, contactPublicKey, contactName)
        callStateMachine.addOurOwnCallId(callId)
        callStateMachine.isInitiatingCall = true
        callAnsweredAt = null

        val manager = CallStateManager.shared
        manager.setCurrentCallId(callId)
        manager.setCurrentCallContactName(contactName)
        manager.transitionTo(CallState.CALLING_WAIT_RESPONSE, "Outgoing call started")

        callKitManager.startOutgoingCall(callId, contactPublicKey, contactName)
        callActivityManager.showCall(
            contactName = contactName,
            callId = callId,
            isOutgoing = true,
            isConference = conferenceUUID != null,
            conferenceUuid = conferenceUUID,
            contactPublicKey = contactPublicKey.takeIf { conferenceUUID == null }
        )
        return callId
    }

    /** The server answered the initiation: the call screen gets the room's URL and token. */
    private fun onCallInitiated(callId: String, result: Result<Pair<String, String>>) {
        callStateMachine.isInitiatingCall = false
        // A call ended while the request was running is left ended.
        if (callStateMachine.currentCallId != callId) return
        result.onSuccess { (wsUrl, token) ->
            callStateMachine.markCallInitiationSucceeded()
            callStateMachine.getCallInfo(callId)?.let {
                callStateMachine.updateCallInfo(callId, it.copy(wsUrl = wsUrl, token = token))
            }
            callActivityManager.updateCall(wsUrl, token)
        }.onFailure { error ->
            Log.e(TAG, "❌ Call initiation failed: ${error.message}", error)
            toastManager.showError("Не удалось начать звонок: ${error.message}")
            endCurrentCall()
        }
    }

    // ── Incoming ────────────────────────────────────────────────────

    fun handleIncomingCall(payload: IncomingCallPayload) {
        incomingCallHandler.handleIncomingCall(payload)
    }

    fun acceptIncomingCall() {
        incomingCallHandler.acceptIncomingCall()
    }

    fun declineIncomingCall() {
        incomingCallHandler.declineIncomingCall()
    }

    private fun onIncomingCallAnswered() {
        val info = callStateMachine.getCurrentCallInfo() ?: return
        markAnswered(info)
        CallStateManager.shared.transitionTo(CallState.CALL_ANSWERED, "Incoming call accepted")
        callActivityManager.showCall(
            contactName = info.contactName,
            callId = info.callId,
            isOutgoing = false,
            wsUrl = info.wsUrl ?: "",
            token = info.token ?: "",
            isConference = info.conferenceUUID != null,
            conferenceUuid = info.conferenceUUID,
            contactPublicKey = info.contactPublicKey
        )
    }

    /** The call was answered: its live "call started" chat message begins (not for conferences). */
    private fun markAnswered(info: CallInfo) {
        callStateMachine.markCallAnswered()
        val answeredAt = Date()
        callAnsweredAt = answeredAt
        if (info.conferenceUUID != null || info.contactPublicKey.isEmpty()) return
        val direction = if (info.direction == CallDirection.INCOMING) "incoming" else "outgoing"
        val messageId = callHistoryManager.createInitialCallMessage(info.contactPublicKey, info.contactName, direction)
        callHistoryManager.startCallLiveUpdateTimer(direction, info.contactPublicKey, info.contactName, messageId, answeredAt)
    }

    // ── Ending ──────────────────────────────────────────────────────

    fun endCallFromCallBar() {
        endCurrentCall()
    }

    /** Ends the current call; given the id of a call that already ended, a newer call is left alone. */
    fun clearCallState(callId: String? = null) {
        if (callId == null || callId == callStateMachine.currentCallId) endCurrentCall()
    }

    private fun endCurrentCall() {
        incomingCallHandler.cancelIncomingCallTimeoutTimer()
        callHistoryManager.cancelCallLiveUpdateTimer()
        val callId = callStateMachine.currentCallId
        val info = callId?.let { callStateMachine.getCallInfo(it) }
        if (callId != null && info != null) {
            val wasAnswered = callStateMachine.wasCallAnswered
            val callDuration = Ref.ObjectRef<Long?>()
            callDuration.element = callAnsweredAt?.takeIf { wasAnswered }?.let { (Date().time - it.time) / 1000 }
            // ChatService takes "incoming" or "outgoing" and tells a missed call by its missing duration.
            val callDirection = if (info.direction == CallDirection.OUTGOING) "outgoing" else "incoming"
            val liveMessageId = callHistoryManager.getActiveCallMessageId()
            callHistoryManager.resetActiveCallMessageId()
            if (info.conferenceUUID == null && info.contactPublicKey.isNotEmpty()) {
                scope.launch {
                    EndCurrentCallSystemMessage(
                        this@CallCoordinator, liveMessageId, wasAnswered, info.contactPublicKey,
                        callDirection, callDuration, info.contactName
                    )()
                }
            }
            callDuration.element?.let { duration ->
                userRepository.findCallHistoryByContactToken(info.contactPublicKey)?.let {
                    callHistoryManager.updateCallDuration(it.id, duration)
                }
            }
            callKitManager.endCall(callId)
            IncomingCallNotificationManager.cancel(context, callId)
            (callStateMachine.getActiveConnection() as? MyGramConnection)?.let {
                it.setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
                it.destroy()
            }
            callStateMachine.cleanupDeclinedParticipants(callId)
            Log.d(TAG, "📞 Call ended: $callId ($callDirection, ${callDuration.element}s)")
        }
        callStateMachine.clearCurrentCall()
        callAnsweredAt = null
        scope.launch { liveKitCallManager.disconnect() }
        if (callId != null) {
            CallStateManager.shared.transitionTo(CallState.CALL_ENDED, "Call ended")
            callActivityManager.resetCall()
        }
        CallStateManager.shared.transitionTo(CallState.IDLE, "Call state cleared")
    }

    // ── Telecom and permissions ─────────────────────────────────────

    fun isOurOwnCall(callId: String): Boolean = callStateMachine.isOurOwnCall(callId)

    /** The system call log redials a handle, which is the contact's public key. */
    fun handleRedialFromSystemHistory(phoneNumber: String, displayName: String?) {
        val pushServerUrl = userRepository.serverConfig.value?.pushServerUrl ?: return
        val contact = userRepository.contacts.value.find { it.pushToken == phoneNumber }
        startOutgoingCall(phoneNumber, contact?.name ?: displayName ?: phoneNumber, pushServerUrl)
    }

    fun retryPendingCall() {
        val call = pendingCall
        pendingCall = null
        call?.invoke()
        if (incomingCallHandler.hasPendingIncomingCall()) {
            incomingCallHandler.clearPendingIncomingCall()
            incomingCallHandler.acceptIncomingCall()
        }
    }

    fun clearPendingCalls() {
        pendingCall = null
        incomingCallHandler.clearPendingIncomingCall()
    }
}
