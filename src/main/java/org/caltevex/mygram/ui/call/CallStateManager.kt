/*
 * Holds one process-wide call lifecycle as StateFlows, created on first access through shared.
 * Callers move it with transitionTo, which checks the transition table in isValidTransition only
 * to log a warning. Reaching CALL_ENDED or IDLE clears the minimized flag, start time, contact
 * name, call id and participants. The setters fill those values one at a time, so any value set
 * before a transition into a final state is wiped by that transition. isCallActive,
 * participantsNames and elapsedSeconds are derived from these flows for readers.
 */
package org.caltevex.mygram.ui.call

import android.util.Log
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Shared call state manager for tracking call lifecycle across the app
 */
class CallStateManager private constructor() {
    companion object {
        private const val TAG = "CallStateManager"
        
        @Volatile
        private var INSTANCE: CallStateManager? = null
        
        val shared: CallStateManager
            get() = INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                INSTANCE ?: CallStateManager().also { INSTANCE = it }
            }
    }
    
    private val _state = MutableStateFlow(CallState.IDLE)
    val state: StateFlow<CallState> = _state.asStateFlow()
    
    private val _isMinimized = MutableStateFlow(false)
    val isMinimized: StateFlow<Boolean> = _isMinimized.asStateFlow()
    
    private val _callStartTime = MutableStateFlow<Long?>(null)
    val callStartTime: StateFlow<Long?> = _callStartTime.asStateFlow()
    
    private val _currentCallContactName = MutableStateFlow<String?>(null)
    val currentCallContactName: StateFlow<String?> = _currentCallContactName.asStateFlow()
    
    private val _currentCallId = MutableStateFlow<String?>(null)
    val currentCallId: StateFlow<String?> = _currentCallId.asStateFlow()
    
    private val _participantNames = MutableStateFlow<List<String>>(emptyList())
    val participantNames: StateFlow<List<String>> = _participantNames.asStateFlow()
    
    /**
     * True for every state from CALLING_WAIT_RESPONSE through CALL_ACTIVE, including reconnecting
     * and key exchange.
     */
    val isCallActive: Flow<Boolean> = state.map { it != CallState.IDLE && it != CallState.CALL_ENDED }

    /** Joined participant names, else the current contact name, else the fixed label. */
    val participantsNames: Flow<String> = combine(participantNames, currentCallContactName) { names, contactName ->
        if (names.isNotEmpty()) names.joinToString(", ") else contactName ?: "Звонок"
    }

    /** Whole seconds since the call started, ticking every second; 0 without a start time. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val elapsedSeconds: Flow<Long> = callStartTime.flatMapLatest { start ->
        if (start == null) flowOf(0L) else flow {
            // flatMapLatest cancels this loop whenever callStartTime changes, so a new start time
            // or null stops the old ticker.
            while (true) {
                // Long division truncates: with a start of 10000 ms and a current time of 12500
                // ms, 2500 / 1000 gives 2.
                emit((System.currentTimeMillis() - start) / 1000)
                delay(1000)
            }
        }
    }

    /**
     * Written on each real transition but not read in this class.
     */
    private var lastTransitionReason: String? = null
    
    init {
        Log.d(TAG, "CallStateManager initialized with state: ${_state.value}")
    }
    
    fun transitionTo(newState: CallState, reason: String) {
        val oldState = _state.value
        // Returning here skips the clearing below, so transitionTo(IDLE) while already IDLE leaves
        // the other flows untouched.
        if (oldState == newState) {
            Log.d(TAG, "Call state unchanged: $oldState, reason: $reason")
            return
        }
        
        // Validate transition
        if (!isValidTransition(oldState, newState)) {
            Log.w(TAG, "⚠️ Invalid state transition: $oldState -> $newState, reason: $reason")
            // Still allow the transition but log a warning
        }
        
        lastTransitionReason = reason
        // The state is published before the other flows are cleared, so collectors can briefly see
        // CALL_ENDED together with the old contact and id.
        _state.value = newState
        Log.d(TAG, "📞 Call state changed: $oldState -> $newState, reason: $reason")
        
        // Reset related flags on final states
        if (newState == CallState.CALL_ENDED || newState == CallState.IDLE) {
            _isMinimized.value = false
            _callStartTime.value = null
            _currentCallContactName.value = null
            _currentCallId.value = null
            _participantNames.value = emptyList()
        }
    }
    
    /**
     * Clears the fields itself because transitionTo does nothing when the state is already IDLE.
     */
    fun reset() {
        transitionTo(CallState.IDLE, "Reset called")
        _isMinimized.value = false
        _callStartTime.value = null
        _currentCallContactName.value = null
        _currentCallId.value = null
        _participantNames.value = emptyList()
    }
    
    /**
     * Does not change the state; a transition to CALL_ENDED or IDLE sets this back to false.
     */
    fun minimize() {
        _isMinimized.value = true
        Log.d(TAG, "📱 Call minimized")
    }
    
    fun restore() {
        _isMinimized.value = false
        Log.d(TAG, "📱 Call restored")
    }
    
    /**
     * Expected in epoch milliseconds, because elapsedSeconds subtracts it from
     * System.currentTimeMillis.
     */
    fun setCallStartTime(timestamp: Long) {
        _callStartTime.value = timestamp
    }
    
    fun setCurrentCallContactName(name: String?) {
        _currentCallContactName.value = name
    }
    
    fun setCurrentCallId(id: String?) {
        _currentCallId.value = id
    }
    
    fun setParticipantNames(names: List<String>) {
        _participantNames.value = names
    }
    
    /**
     * From IDLE any target passes. Every other state may go to CALL_ENDED, IDLE or its listed next
     * steps. For example, CALL_ACTIVE to CONNECTING_TO_SFU fails the check, yet transitionTo still
     * applies it.
     */
    private fun isValidTransition(from: CallState, to: CallState): Boolean {
        // Define valid state transitions
        return when (from) {
            CallState.IDLE -> true // Can transition to any state from idle
            CallState.CALLING_WAIT_RESPONSE -> to in listOf(
                CallState.CALL_ANSWERED,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            CallState.INCOMING_RINGING -> to in listOf(
                CallState.CALL_ANSWERED,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            CallState.CALL_ANSWERED -> to in listOf(
                CallState.CONNECTING_TO_SFU,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            CallState.CONNECTING_TO_SFU -> to in listOf(
                CallState.E2EE_KEY_EXCHANGE,
                CallState.CALL_ACTIVE,
                CallState.CALL_ENDED,
                CallState.SFU_SERVER_RECONNECTING,
                CallState.IDLE
            )
            CallState.SFU_SERVER_RECONNECTING -> to in listOf(
                CallState.CONNECTING_TO_SFU,
                CallState.CALL_ACTIVE,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            CallState.E2EE_KEY_EXCHANGE -> to in listOf(
                CallState.CALL_ACTIVE,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            CallState.CALL_ACTIVE -> to in listOf(
                CallState.SFU_SERVER_RECONNECTING,
                CallState.CALL_ENDED,
                CallState.IDLE
            )
            // Once ended, IDLE is the only target that passes.
            CallState.CALL_ENDED -> to == CallState.IDLE
        }
    }
}
