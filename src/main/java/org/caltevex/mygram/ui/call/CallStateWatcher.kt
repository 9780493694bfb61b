package org.caltevex.mygram.ui.call

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Observes CallStateManager and triggers UI updates and sounds based on state changes
 */
class CallStateWatcher private constructor(private val context: Context) {
    companion object {
        private const val TAG = "CallStateWatcher"
        @Volatile
        private var instance: CallStateWatcher? = null

        // Call timeout: 20 seconds
        private const val CALL_TIMEOUT_DURATION_MS = 20000L // 20 seconds

        fun getInstance(context: Context): CallStateWatcher {
            return instance ?: synchronized(this) {
                // Only the application context is held, so this process-wide singleton does not
                // keep an Activity alive.
                instance ?: CallStateWatcher(context.applicationContext).also { instance = it }
            }
        }
    }

    private val callStateManager = CallStateManager.shared
    private val callSoundManager = CallSoundManager.getInstance(context)

    /**
     * SupervisorJob keeps one failing child from cancelling the scope; Main dispatcher means state
     * handling, callbacks and the timeout all run on the main thread, so the unsynchronized fields
     * below are touched from one thread.
     */
    private val watcherScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var stateCollectionJob: Job? = null
    
    // Track previous state for transition logic
    private var previousState: CallState = CallState.IDLE
    
    // Call timeout tracking
    private var callTimeoutHandler: Handler? = null
    private var callTimeoutRunnable: Runnable? = null
    private var callStartTime: Long = 0L
    private var isNoAnswerAlertShown: Boolean = false

    // UI callbacks
    var onShowRingingUI: (() -> Unit)? = null

    var onShowActiveCallUI: (() -> Unit)? = null

    var onUpdateStatusLabel: ((String) -> Unit)? = null

    var onStartCallDurationTimer: (() -> Unit)? = null

    // Timeout callbacks
    var onCancelCallTimeout: (() -> Unit)? = null
    var onStartCallTimeout: (() -> Unit)? = null
    var onShowNoAnswerAlert: ((String) -> Unit)? = null
    var onGetCurrentContactName: (() -> String)? = null

    // Speaker callbacks
    var onGetSpeakerState: (() -> Boolean)? = null

    init {
        setupStateSubscription()
    }

    private fun setupStateSubscription() {
        // Cancel existing subscription if any
        stateCollectionJob?.cancel()
        
        // The collection job is never cancelled by release(); it lives as long as the singleton.
        stateCollectionJob = watcherScope.launch {
            callStateManager.state.collect { newState ->
                handleStateChange(newState)
            }
        }
    }

    private fun handleStateChange(newState: CallState) {
        Log.d(TAG, "🎯 CallStateWatcher: Handling state change to $newState")
        
        // The old state is kept only so E2EE_KEY_EXCHANGE can tell an outgoing call from other
        // paths.
        val oldState = previousState
        previousState = newState

        when (newState) {
            CallState.IDLE -> {
                // Stop all sounds when call is completely ended
                callSoundManager.stopAllSounds()
                // Cancel call timeout
                cancelCallTimeout()
            }

            CallState.CALLING_WAIT_RESPONSE -> {
                // Outgoing call: speaker state comes from the callback, defaults to off
                val isSpeakerEnabled = onGetSpeakerState?.invoke()
                    ?: false

                // Play ringing sound
                callSoundManager.playRinging(isSpeakerEnabled)

                // Show active call screen with ringing animation
                onShowActiveCallUI?.invoke()
                // Each UI callback is optional; a null callback silently skips that update.
                onUpdateStatusLabel?.invoke("Ждем ответа абонента")
                
                // Start call timeout
                startCallTimeout()
                
                Log.d(TAG, "🎯 Showing active call screen with ringing: 'Ждем ответа абонента' (speaker: $isSpeakerEnabled)")
            }

            CallState.INCOMING_RINGING -> {
                // Start incoming ringing and show incoming call UI
                callSoundManager.startIncomingRinging()
                onShowRingingUI?.invoke()
                onUpdateStatusLabel?.invoke("Входящий звонок")
            }

            CallState.CALL_ANSWERED -> {
                // Stop ringing sounds
                callSoundManager.stopIncomingRinging()
                callSoundManager.stopRinging()
                onUpdateStatusLabel?.invoke("Подключение...")
                // Cancel call timeout - call was answered
                cancelCallTimeout()
            }

            CallState.CONNECTING_TO_SFU -> {
                onUpdateStatusLabel?.invoke("Подключение к серверу...")
            }

            CallState.SFU_SERVER_RECONNECTING -> {
                onUpdateStatusLabel?.invoke("Переподключение...")
            }

            CallState.E2EE_KEY_EXCHANGE -> {
                // Coming straight from CALLING_WAIT_RESPONSE, the outgoing ringing is neither
                // stopped nor relabelled here, so it keeps playing until CALL_ACTIVE, CALL_ENDED
                // or IDLE stops it.
                if (oldState == CallState.CALLING_WAIT_RESPONSE) {
                    // Outgoing call - keep playing ringing sound and hide status label
                    Log.d(TAG, "🎯 E2EE key exchange started, ringing sound continues (outgoing call), status hidden")
                } else {
                    onUpdateStatusLabel?.invoke("Установка защищенного соединения...")
                }
                // Cancel call timeout - call was answered
                cancelCallTimeout()
            }

            CallState.CALL_ACTIVE -> {
                // Call is now active - stop ringing sounds and show active call screen
                callSoundManager.stopIncomingRinging()
                callSoundManager.stopRinging()

                // Show the active call screen
                onShowActiveCallUI?.invoke()
                
                // Cancel call timeout - call was answered and is now active
                cancelCallTimeout()

                // Start timer
                onStartCallDurationTimer?.invoke()
                onUpdateStatusLabel?.invoke("Звонок активен")
                
                Log.d(TAG, "🎯 Showing active call screen - participant joined")
            }

            CallState.CALL_ENDED -> {
                // Stop all sounds when call ends
                callSoundManager.stopAllSounds()
                cancelCallTimeout()
            }
        }
    }

    fun playKeyEstablishedSound() {
        callSoundManager.playKeyEstablished()
    }

    fun playDeclinedSound() {
        callSoundManager.playDeclined()
    }

    /**
     * Starts call timeout. If no answer within 20 seconds, ends call and shows alert.
     */
    private fun startCallTimeout() {
        // Cancel existing timeout if any
        cancelCallTimeout()
        
        callStartTime = System.currentTimeMillis()
        Log.d(TAG, "🎯 Starting call timeout (${CALL_TIMEOUT_DURATION_MS}ms)")
        
        // A fresh Handler on the main looper is made per call; cancelCallTimeout() must remove
        // this exact runnable instance or the old timeout would still fire.
        callTimeoutHandler = Handler(Looper.getMainLooper())
        callTimeoutRunnable = Runnable {
            handleCallTimeout()
        }
        
        // With CALL_TIMEOUT_DURATION_MS at 20000, a call placed at t=0 ms times out at t=20000 ms
        // unless cancelled first.
        callTimeoutHandler?.postDelayed(callTimeoutRunnable!!, CALL_TIMEOUT_DURATION_MS)
    }

    /**
     * Cancels call timeout.
     */
    private fun cancelCallTimeout() {
        // Safe to call when nothing is armed; every state that leaves the waiting phase calls it,
        // and it also clears callStartTime back to 0.
        callTimeoutRunnable?.let { runnable ->
            callTimeoutHandler?.removeCallbacks(runnable)
        }
        callTimeoutHandler = null
        callTimeoutRunnable = null
        callStartTime = 0L
        Log.d(TAG, "🎯 Call timeout cancelled")
    }

    /**
     * Handles call timeout - called when no answer within 20 seconds.
     * Double-checks call state before acting: timeout is ignored for calls that
     * transitioned to E2EE_KEY_EXCHANGE (call answered) or CALL_ACTIVE (call already active).
     */
    private fun handleCallTimeout() {
        // Prevent duplicate handling
        if (isNoAnswerAlertShown) {
            Log.d(TAG, "🎯 Call timeout already handled, skipping")
            return
        }

        // The delayed runnable can fire after the state moved on, so the live state is read again
        // here rather than trusting the state that armed the timer.
        val currentState = callStateManager.state.value
        // Any other state, including IDLE or CALL_ENDED, lets the timeout end the call.
        val shouldIgnoreTimeout = currentState == CallState.E2EE_KEY_EXCHANGE || currentState == CallState.CALL_ACTIVE ||
            currentState == CallState.CALL_ANSWERED || currentState == CallState.CONNECTING_TO_SFU

        if (shouldIgnoreTimeout) {
            Log.d(TAG, "🎯 Call timeout ignored: currentState=$currentState")
            return
        }

        Log.d(TAG, "🎯 Call timeout reached - no answer")
        
        // Cancel timeout to prevent multiple calls
        cancelCallTimeout()
        
        // End call
        callStateManager.transitionTo(CallState.CALL_ENDED, "Call timeout - no answer")
        
        // Show no answer alert with contact name
        val contactName = onGetCurrentContactName?.invoke()
        // The flag is set only when an alert is actually shown; with no contact name the call
        // still ends, but a later timeout is not blocked and no alert appears.
        if (!contactName.isNullOrEmpty()) {
            isNoAnswerAlertShown = true
            onShowNoAnswerAlert?.invoke(contactName)
            Log.d(TAG, "🎯 Showing no answer alert for $contactName")
        } else {
            Log.w(TAG, "🎯 Cannot show no answer alert - contactName not available")
        }
    }

    /**
     * Resets the no-answer alert flag.
     */
    fun resetNoAnswerAlertFlag() {
        // Until this is called, every later timeout returns early without ending the call, so the
        // alert is shown at most once per reset.
        isNoAnswerAlertShown = false
    }

    /**
     * Safe to call more than once for the timeout part; sounds released here may be needed again
     * by later state changes since the subscription stays active.
     */
    fun release() {
        // Cancel call timeout
        cancelCallTimeout()
        // Release sound manager resources, but keep state subscription active
        // since CallStateWatcher is a singleton and should always observe state changes
        callSoundManager.release()
        Log.d(TAG, "Released CallStateWatcher resources (keeping state subscription active)")
    }
}
