package org.caltevex.mygram.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import org.caltevex.mygram.R
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.ui.call.CallActivityManager
import org.caltevex.mygram.ui.call.CallState
import org.caltevex.mygram.ui.call.CallStateManager
import org.caltevex.mygram.ui.call.CallStateWatcher

/**
 * Handles incoming call lifecycle: push notification processing, parallel call handling,
 * incoming call timeout, accept/decline operations, and call cancellation notifications.
 */
@Singleton
class IncomingCallHandler @Inject constructor(
    private val apiService: ApiService,
    private val userRepository: UserRepository,
    private val callKitManager: CallKitManager,
    private val callActivityManager: CallActivityManager,
    private val chatService: ChatService,
    private val permissionsManager: PermissionsManager,
    private val callStateMachine: CallStateMachine,
    private val callHistoryManager: CallHistoryManager,
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val TAG = "IncomingCallHandler"
        private const val INCOMING_CALL_TIMEOUT_MS = 20_000L
        private const val CALL_NOTIFICATIONS_CHANNEL = "call_notifications_channel"
    }

    // Pending incoming call payload for retry after microphone permission
    var pendingIncomingCallPayload: CallCoordinator.IncomingCallPayload? = null
        private set

    // Incoming call timeout timer
    private var incomingCallTimeoutJob: Job? = null

    // Coroutine scope
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Callback that ends the current call
    var onEndCurrentCall: (() -> Unit)? = null

    // Callback invoked when the incoming call is answered
    var onCallAnsweredCallback: ((publicKey: String, contactName: String, isIncoming: Boolean) -> Unit)? = null

    // Microphone permission flow reference
    var micPermissionFlow: MutableSharedFlow<MicrophonePermissionEvent>? = null

    /**
     * Clears the pending incoming call payload (after it has been processed).
     */
    fun clearPendingIncomingCall() {
        pendingIncomingCallPayload = null
    }

    /**
     * Checks if there is a pending incoming call awaiting processing.
     */
    fun hasPendingIncomingCall(): Boolean {
        return pendingIncomingCallPayload != null
    }

    /**
     * Handles an incoming call notification from push.
     * Checks for duplicates and active calls before registering.
     */
    fun handleIncomingCall(payload: CallCoordinator.IncomingCallPayload) {
        Log.d(TAG, "📞 STARTING INCOMING CALL")
        Log.d(TAG, "Room: ${payload.room}, Caller: ${payload.callerDisplayName}")

        // If we already have a call, don't create another one
        // Check if we have an active call that's not stale (less than 5 minutes old)
        val hasActiveCall = callStateMachine.currentCallId != null

        if (hasActiveCall) {
            // Check if call is stale (older than 5 minutes - likely a stuck/ghost call)
            val callAge = if (callStateMachine.currentCallStartTime != null) {
                (java.util.Date().time - callStateMachine.currentCallStartTime!!.time) / 1000
            } else {
                0L
            }
            // A call whose start time is unknown gets age 0 and is never treated as stale, so it
            // always goes through the duplicate and parallel-call checks.
            val isStaleCall = callAge > 300  // 5 minutes (300 seconds)

            // If call is stale, clear it first (helps user get into a good state again)
            if (isStaleCall) {
                Log.w(TAG, "⚠️ Found stale call (age: ${callAge}s), clearing before handling new call")
                // The stale call is ended and then control falls through to register the new call;
                // the ended call's broadcasts name its id, so they leave the new call alone.
                onEndCurrentCall?.invoke()
            } else {
                val activeCallInfo = callStateMachine.getCurrentCallInfo()
                // Check if this is a duplicate push for the same conference
                val isSameConference = activeCallInfo?.conferenceUUID != null &&
                        payload.conferenceUUID != null &&
                        activeCallInfo!!.conferenceUUID == payload.conferenceUUID
                // Both conference IDs must be non-null, so two pushes without a conference ID are
                // never matched here; they fall to the call-key check below.
                if (isSameConference) {
                    Log.d(TAG, "⚠️ Ignoring duplicate push for same conference: ${payload.conferenceUUID}")
                    return
                }

                // A second push for the call already in progress returns without showing the
                // parallel-call prompt and without sending a busy signal.
                if (activeCallInfo != null && callStateMachine.isSameCallKey(activeCallInfo, payload)) {
                    Log.d(TAG, "⚠️ Incoming call matches active call key, skipping auto-decline")
                    return
                }

                Log.w(TAG, "⚠️ Already have active call (age: ${callAge}s), showing parallel call warning")

                // This ID is created before the user chooses, so if they accept, the new call is
                // registered under the same ID the parallel-call prompt was shown with.
                val callId = java.util.UUID.randomUUID().toString()
                val callerName = userRepository.resolveContactName(payload.initiatorPublicKey, payload.callerDisplayName)

                // Use CallActivityManager to handle parallel call detection
                // onEndCurrentCall() is called via callback when user accepts
                callActivityManager.handleIncomingCallDuringActiveCall(
                    newCallContactName = callerName,
                    newCallId = callId,
                    onAccept = {
                        // Accept New Call: ANSWER new, END current
                        Log.d(TAG, "User accepted new call, ending current call")
                        onEndCurrentCall?.invoke()
                        processIncomingCallAfterParallel(payload, callId)
                    },
                    onDecline = {
                        // Continue With Current Call: Send busy signal back
                        Log.d(TAG, "User declined new call, continuing with current call")

                        // Record declined parallel call in history
                        val declinedContactPublicKey = payload.initiatorPublicKey ?: ""
                        callHistoryManager.recordDeclinedParallelCall(declinedContactPublicKey, payload.callerDisplayName, payload.initiatorPublicKey)

                        // Send busy signal to the person calling you
                        if (payload.initiatorPublicKey != null && userRepository.serverConfig.value?.pushServerUrl != null) {
                            // The local user's name, sent as the sender of the busy signal.
                            val ownName = userRepository.currentUser.value?.name ?: "Unknown"

                            // Send busy signal to the incoming caller
                            serviceScope.launch {
                                // The busy signal is sent only when both the initiator key and a
                                // push server URL exist; the result of the call is not checked.
                                apiService.cancelCall(
                                    initiatorPublicKey = payload.initiatorPublicKey,
                                    room = payload.room,
                                    callerName = ownName,
                                    pushServerUrl = userRepository.serverConfig.value!!.pushServerUrl
                                )
                            }
                        }
                    }
                )
                return
            }
        }

        val callId = java.util.UUID.randomUUID().toString()
        processIncomingCallAfterParallel(payload, callId)
    }

    /**
     * Processes the incoming call after parallel call handling (or when no active call).
     */
    private fun processIncomingCallAfterParallel(
        payload: CallCoordinator.IncomingCallPayload,
        callId: String
    ) {
        // An empty key stands for an unknown initiator; the system call UI then gets the contact
        // name as its handle instead.
        val contactPublicKey = payload.initiatorPublicKey ?: ""
        val contactName = userRepository.resolveContactName(contactPublicKey, payload.callerDisplayName)

        val callInfo = CallCoordinator.CallInfo(
            callId = callId,
            allRecipientPublicKeys = payload.allRecipients,
            allRecipientNames = payload.allRecipientNames,
            contactName = contactName,
            contactPublicKey = contactPublicKey,
            initiatorPublicKey = payload.initiatorPublicKey,
            direction = CallDirection.INCOMING,
            startTime = Date(),
            wsUrl = payload.wsUrl,
            token = payload.token,
            room = payload.room,
            conferenceUUID = payload.conferenceUUID
        )

        // The call must be registered before the timeout starts, because the timer only declines
        // while currentCallId still equals this ID.
        callStateMachine.registerCall(callId, callInfo, contactPublicKey, contactName)
        try {
            // Only the side effect of getInstance is needed; a failure is logged and the incoming
            // call still goes ahead.
            CallStateWatcher.getInstance(context)
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Failed to init CallStateWatcher for incoming call: ${e.message}")
        }
        val manager = CallStateManager.shared
        manager.setCurrentCallId(callId)
        manager.setCurrentCallContactName(contactName)
        // The transition is skipped when the state is already INCOMING_RINGING, so a repeated ring
        // does not trigger a second same-state transition.
        if (manager.state.value != CallState.INCOMING_RINGING) {
            manager.transitionTo(CallState.INCOMING_RINGING, "Incoming call received")
        }

        // Store in call history immediately
        callHistoryManager.recordIncomingCallInHistory(payload, contactPublicKey, contactName)

        // Report the incoming call to the system call UI
        callKitManager.reportIncomingCall(callId, contactPublicKey.takeIf { it.isNotEmpty() } ?: contactName, contactName)
        IncomingCallNotificationManager.show(context, callId, contactName)

        // Start 20-second timeout timer for incoming call
        startIncomingCallTimeoutTimer(callId)
    }

    /**
     * Starts a 20-second timer that automatically declines incoming call if not answered.
     */
    fun startIncomingCallTimeoutTimer(callId: String) {
        // At most one timer runs at a time; starting a timer for a new call cancels the timer of
        // the previous call.
        cancelIncomingCallTimeoutTimer()

        incomingCallTimeoutJob = serviceScope.launch {
            // Example: a call that rings for 20 000 ms without being answered is declined, unless
            // a newer call or an answer has changed the state machine by then.
            delay(INCOMING_CALL_TIMEOUT_MS)

            // Only decline if this call is still active and not answered
            if (callStateMachine.currentCallId == callId && !callStateMachine.wasCallAnswered) {
                Log.d(TAG, "⏰ Incoming call timeout (20 seconds) - auto-dismissing call")
                declineIncomingCall()
            }
        }
        Log.d(TAG, "⏰ Started 20-second timeout timer for incoming call ID: $callId")
    }

    /**
     * Cancels the incoming call timeout timer.
     */
    fun cancelIncomingCallTimeoutTimer() {
        // Cancelling is idempotent; with no timer set, only the log line runs.
        incomingCallTimeoutJob?.cancel()
        incomingCallTimeoutJob = null
        Log.d(TAG, "⏰ Cancelled incoming call timeout timer")
    }

    /**
     * Accept incoming call (called from the UI)
     */
    fun acceptIncomingCall() {
        Log.d(TAG, "✅ Accepting incoming call from UI")

        // Check microphone permission before answering
        if (!permissionsManager.hasMicrophonePermission()) {
            Log.w(TAG, "🎤 Microphone permission not granted for incoming call, requesting...")
            // Store the pending call payload for retry after permission granted
            val currentCallId = callStateMachine.currentCallId
            // Without a current call or its info, nothing is stored and no event is sent, so the
            // accept is silently dropped while the timer keeps running.
            if (currentCallId != null) {
                val callInfo = callStateMachine.getCallInfo(currentCallId)
                if (callInfo != null) {
                    // The payload is rebuilt from the stored call info, so the contact's resolved
                    // name takes the place of the original display name, and a missing room
                    // becomes an empty string.
                    pendingIncomingCallPayload = CallCoordinator.IncomingCallPayload(
                        room = callInfo.room ?: "",
                        callerDisplayName = callInfo.contactName,
                        wsUrl = callInfo.wsUrl,
                        token = callInfo.token,
                        initiatorPublicKey = callInfo.initiatorPublicKey,
                        allRecipients = callInfo.allRecipientPublicKeys,
                        allRecipientNames = callInfo.allRecipientNames,
                        conferenceUUID = callInfo.conferenceUUID
                    )
                    // Notify UI to request permission
                    micPermissionFlow?.tryEmit(MicrophonePermissionEvent.RequiredForIncomingCall(pendingIncomingCallPayload!!))
                }
            }
            // The timeout is left running here, so if the permission request takes longer than the
            // remaining ring time, the call can still be auto-declined.
            return
        }

        // The timer is cancelled before the connection is activated, so an answer made late in the
        // ring cannot be declined by the timeout.
        cancelIncomingCallTimeoutTimer()
        callStateMachine.currentCallId?.let { IncomingCallNotificationManager.cancel(context, it) }

        // Set the Connection as active
        val connection = callStateMachine.getActiveConnection()
        if (connection != null) {
            try {
                // setActive is looked up by reflection on the runtime class; if it is missing or
                // throws, the answer callback below still runs.
                val setActiveMethod = connection.javaClass.getMethod("setActive")
                setActiveMethod.invoke(connection)
                Log.d(TAG, "Set connection active")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set connection active", e)
            }
        }

        // Notify the answer callback
        val currentCallId = callStateMachine.currentCallId
        val callInfo = if (currentCallId != null) callStateMachine.getCallInfo(currentCallId) else null
        if (callInfo != null) {
            onCallAnsweredCallback?.invoke(
                callInfo.contactPublicKey,
                callInfo.contactName,
                true
            )
        }
    }

    /**
     * Decline incoming call (called from the UI).
     */
    fun declineIncomingCall() {
        Log.d(TAG, "❌ Declining incoming call from UI")

        cancelIncomingCallTimeoutTimer()

        // Reject the Connection
        val connection = callStateMachine.getActiveConnection()
        if (connection != null) {
            try {
                // If onReject is found and succeeds, the fallback is not run, so no cancellation
                // push or end callback comes from this method.
                val onRejectMethod = connection.javaClass.getMethod("onReject")
                onRejectMethod.invoke(connection)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to reject connection", e)
                // Fallback: manually end the call
                declineViaCallbackFallback()
            }
        } else {
            declineViaCallbackFallback()
        }
    }

    /**
     * Fallback decline when Connection object is not available.
     */
    private fun declineViaCallbackFallback() {
        val callId = callStateMachine.currentCallId ?: return
        val callInfo = callStateMachine.getCallInfo(callId) ?: return

        // Only incoming calls notify the initiator; outgoing calls are just ended locally.
        if (callInfo.direction == CallDirection.INCOMING) {
            sendCallCancellationNotification(callInfo)
        }

        onEndCurrentCall?.invoke()
    }

    /**
     * Handles a call cancellation notification from the other side.
     */
    fun handleCallCancellation(room: String, callerName: String, message: String?) {
        Log.d(TAG, "📞 Received call cancellation notification. Room: $room, Caller: $callerName, Message: $message")

        val currentCallId = callStateMachine.currentCallId
        val callInfo = if (currentCallId != null) callStateMachine.getCallInfo(currentCallId) else null
        val isIncomingCall = callInfo?.direction == CallDirection.INCOMING

        val currentRoom = callInfo?.room
        if (currentRoom != null && currentRoom != room) {
            Log.d(TAG, "📞 Cancellation for room $room does not match current call room $currentRoom, ignoring")
            return
        }

        // A message from the sender replaces both built-in texts.
        val cancellationMessage = message ?: if (isIncomingCall) {
            "$callerName отменил звонок"
        } else {
            "Абонент отклонил ваш звонок"
        }

        showCallCancelledNotification(cancellationMessage)

        // For group calls: handle partial declines
        if (currentCallId != null && callInfo != null) {
            val recipientKeys = callInfo.allRecipientPublicKeys
            val recipientNames = callInfo.allRecipientNames
            // Example: recipients [A, B] make 3 participants including the caller, which counts as
            // a group; a single recipient makes a one-to-one call, which ends at once.
            val isGroupCall = recipientKeys != null && recipientKeys.size >= 2
            val totalParticipants = (recipientKeys?.size ?: 0) + 1 // +1 for caller

            if (isGroupCall && totalParticipants >= 3 && !isIncomingCall) {
                val keys = recipientKeys ?: emptyList()
                var declinedKey: String? = null
                if (recipientNames != null) {
                    for (i in recipientNames.indices) {
                        // The declined participant is found by display name, so the first
                        // recipient with a matching name is taken; the index check covers a name
                        // list longer than the key list.
                        if (recipientNames[i] == callerName && i < keys.size) {
                            declinedKey = keys[i]
                            break
                        }
                    }
                }

                if (declinedKey != null) {
                    val declinedCount = callStateMachine.trackDeclinedParticipant(currentCallId, declinedKey)
                    // Example: 4 recipient keys with 3 declined leaves 1 remaining, which is below
                    // 2, so the call ends.
                    val remaining = keys.size - declinedCount

                    // Ending the call clears the declined-participant record first, so a later
                    // call under this ID starts its count from zero.
                    if (remaining < 2) {
                        Log.d(TAG, "📞 Group call: 2+ participants declined, ending call")
                        callStateMachine.cleanupDeclinedParticipants(currentCallId)
                        onEndCurrentCall?.invoke()
                    } else {
                        Log.d(TAG, "📞 Group call: $declinedCount participant(s) declined, but $remaining remaining - keeping call active")
                    }
                } else {
                    // If the participant cannot be matched by name, the call stays active and no
                    // decline is counted.
                    Log.w(TAG, "⚠️ Could not identify declined participant in group call")
                }
            } else {
                Log.d(TAG, "📞 Single call: ending immediately due to cancellation")
                onEndCurrentCall?.invoke()
            }
        } else {
            Log.d(TAG, "📞 No active call to cancel, notification shown")
        }
    }

    /**
     * Shows a local notification when call is cancelled.
     */
    fun showCallCancelledNotification(message: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel with an ID that already exists does not duplicate it, so calling this
        // on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CALL_NOTIFICATIONS_CHANNEL,
                "Call notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(context, CALL_NOTIFICATIONS_CHANNEL)
            .setSmallIcon(R.drawable.ic_call_end)
            .setContentTitle("Звонок отклонен")
            .setContentText(message)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setAutoCancel(true)
            .build()

        // A time-based ID means each cancellation shows as its own notification instead of
        // replacing the last one; the modulo keeps the value within Int range.
        notificationManager.notify((System.currentTimeMillis() % Int.MAX_VALUE).toInt(), notification)
    }

    /**
     * Sends call cancellation notification to the caller via PushServer.
     */
    fun sendCallCancellationNotification(callInfo: CallCoordinator.CallInfo) {
        val initiatorKey = callInfo.initiatorPublicKey
        if (initiatorKey.isNullOrEmpty()) {
            Log.w(TAG, "⚠️ Cannot send cancellation notification: missing initiator public key")
            return
        }

        val serverConfig = userRepository.serverConfig.value
        if (serverConfig == null) {
            Log.w(TAG, "⚠️ Cannot send cancellation notification: server not configured")
            return
        }

        val currentUser = userRepository.currentUser.value
        val calleeName = currentUser?.name ?: "Unknown"
        // The current call ID is used as the room when the call has none; if both are missing, the
        // push is skipped.
        val room = callInfo.room ?: callStateMachine.currentCallId ?: ""

        if (room.isEmpty()) {
            Log.w(TAG, "⚠️ Cannot send cancellation notification: room is empty")
            return
        }

        Log.d(TAG, "📤 Sending call cancellation to initiator: ${initiatorKey.take(16)}..., room: $room")

        serviceScope.launch {
            apiService.cancelCall(
                initiatorPublicKey = initiatorKey,
                room = room,
                callerName = calleeName,
                pushServerUrl = serverConfig.pushServerUrl
            ).onSuccess {
                Log.d(TAG, "✅ Call cancellation notification sent successfully")
            }.onFailure { error ->
                Log.e(TAG, "❌ Failed to send call cancellation notification: ${error.message}")
            }
        }
    }
}
