package org.caltevex.mygram.service

import android.util.Log
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.CallCoordinator.CallInfo
import org.caltevex.mygram.ui.common.ToastManager

@Singleton
class CallStateMachine @Inject constructor(
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val toastManager: ToastManager
) {
    companion object {
        private const val TAG = "CallStateMachine"
        private const val STALE_CALL_THRESHOLD_SECONDS = 300L
    }

    var onEndStaleCall: (() -> Unit)? = null

    val activeCallBlockMessage = "Сейчас уже идет активный звонок. Завершите его, чтобы начать новый."

    private val callInfoById = mutableMapOf<String, CallInfo>()
    private val ourOwnCallIds = mutableSetOf<String>()
    private val declinedParticipantsByCallId = mutableMapOf<String, MutableSet<String>>()

    var currentCallId: String? = null
        private set

    var currentCallStartTime: Date? = null
        private set

    var currentCallContactToken: String? = null
        private set

    var currentCallContactName: String? = null
        private set

    var wasCallAnswered = false
        private set

    var callInitiationSucceeded = false
        private set

    var isInitiatingCall = false

    private var activeConnection: Any? = null

    /**
     * Replaces the current call and resets the answered and initiation flags; any previous current
     * call's info stays in the map.
     */
    fun registerCall(callId: String, callInfo: CallInfo, contactToken: String?, contactName: String?) {
        callInfoById[callId] = callInfo
        currentCallId = callId
        currentCallStartTime = Date()
        currentCallContactToken = contactToken
        currentCallContactName = contactName
        wasCallAnswered = false
        callInitiationSucceeded = false
        Log.d(TAG, "📋 Registered call: $callId, contact: $contactName")
    }

    fun updateCallInfo(callId: String, callInfo: CallInfo) {
        callInfoById[callId] = callInfo
    }

    /**
     * Read the id before nulling it so its call info and own-call flag are dropped too; the
     * declined set for the call is kept until cleanupDeclinedParticipants.
     */
    fun clearCurrentCall() {
        val callId = currentCallId
        currentCallId = null
        currentCallStartTime = null
        currentCallContactToken = null
        currentCallContactName = null
        wasCallAnswered = false
        callInitiationSucceeded = false
        activeConnection = null
        if (callId != null) {
            callInfoById.remove(callId)
            ourOwnCallIds.remove(callId)
        }
        Log.d(TAG, "🧹 Current call state cleared")
    }

    fun markCallAnswered() {
        wasCallAnswered = true
    }

    fun markCallInitiationSucceeded() {
        callInitiationSucceeded = true
    }

    fun getCallInfo(callId: String): CallInfo? = callInfoById[callId]

    fun getCurrentCallInfo(): CallInfo? {
        val callId = currentCallId ?: return null
        return callInfoById[callId]
    }

    fun addOurOwnCallId(callId: String) {
        ourOwnCallIds.add(callId)
    }

    /**
     * True only for ids added through addOurOwnCallId and not yet removed by clearCurrentCall.
     */
    fun isOurOwnCall(callId: String): Boolean = callId in ourOwnCallIds

    /**
     * Only calls still present in callInfoById can match, since the lookup runs through that map.
     */
    fun hasOurOwnCallWith(contactPublicKey: String): Boolean {
        return ourOwnCallIds.any { callId ->
            callInfoById[callId]?.contactPublicKey == contactPublicKey
        }
    }

    /**
     * Returns the number of distinct declined keys for this call, e.g. A, B, A gives 2.
     */
    fun trackDeclinedParticipant(callId: String, publicKey: String): Int {
        if (!declinedParticipantsByCallId.containsKey(callId)) {
            declinedParticipantsByCallId[callId] = mutableSetOf()
        }
        // Set semantics mean a repeat decline from the same key does not raise the count returned.
        declinedParticipantsByCallId[callId]!!.add(publicKey)
        val count = declinedParticipantsByCallId[callId]!!.size
        Log.d(TAG, "📊 Tracked declined participant for call $callId: total declined = $count")
        return count
    }

    fun cleanupDeclinedParticipants(callId: String) {
        declinedParticipantsByCallId.remove(callId)
    }

    fun registerConnection(connection: Any) {
        activeConnection = connection
        Log.d(TAG, "🔗 Connection registered")
    }

    fun unregisterConnection() {
        activeConnection = null
        Log.d(TAG, "🔗 Connection unregistered")
    }

    fun getActiveConnection(): Any? = activeConnection

    fun canStartNewCall(): Boolean {
        if (currentCallId == null) {
            return true
        }

        // A missing start time counts as age 0, so a call with an id but no start time is never
        // treated as stale and always blocks. Example: started 301 s ago gives 301 > 300, stale;
        // exactly 300 s still blocks.
        val callAgeSeconds = currentCallStartTime?.let {
            (Date().time - it.time) / 1000
        } ?: 0L

        // A call older than the threshold is treated as left over and may be replaced
        val isStaleCall = callAgeSeconds > STALE_CALL_THRESHOLD_SECONDS
        if (isStaleCall) {
            Log.w(TAG, "⚠️ Active call is stale (age: ${callAgeSeconds}s), clearing before new call")
            // Returns true right after the callback without clearing state here; currentCallId
            // stays set unless the callback clears it.
            onEndStaleCall?.invoke()
            return true
        }

        toastManager.showWarning(activeCallBlockMessage)
        Log.w(TAG, "⚠️ Blocking new call because another call is active")
        return false
    }

    /**
     * Returns null both when no key pair is stored and when loading or export throws.
     */
    fun getCurrentUserPublicKey(): String? {
        return try {
            keychainManager.loadKeyPair()?.let { keyPair ->
                cryptoManager.exportPublicKey(keyPair.public)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get public key", e)
            null
        }
    }

    // Order-independent key: non-blank participants, sorted and joined with "|"
    fun buildCallKey(participants: List<String>): String? {
        val normalized = participants
            .filter { it.isNotBlank() }
            .sorted()
        // An empty or all-blank participant list gives null rather than an empty string, so
        // callers cannot match on an empty key.
        if (normalized.isEmpty()) return null
        return normalized.joinToString("|")
    }

    fun getCallKeyForIncomingPayload(payload: CallCoordinator.IncomingCallPayload): String? {
        val participants = mutableListOf<String>()
        payload.initiatorPublicKey?.let { if (it.isNotBlank()) participants.add(it) }
        val recipients = payload.allRecipients
        if (!recipients.isNullOrEmpty()) {
            participants.addAll(recipients)
        } else {
            // With no recipient list, the local user stands in as the other participant, so an
            // incoming key matches one built from the caller's side.
            getCurrentUserPublicKey()?.let { if (it.isNotBlank()) participants.add(it) }
        }
        return buildCallKey(participants)
    }

    fun getCallKeyForCallInfo(callInfo: CallInfo): String? {
        val participants = mutableListOf<String>()
        callInfo.initiatorPublicKey?.let { if (it.isNotBlank()) participants.add(it) }
        val recipients = callInfo.allRecipientPublicKeys
        if (!recipients.isNullOrEmpty()) {
            participants.addAll(recipients)
        } else if (callInfo.contactPublicKey.isNotBlank() && callInfo.contactPublicKey != callInfo.initiatorPublicKey) {
            participants.add(callInfo.contactPublicKey)
        } else {
            // An incoming one-to-one call's contact is its initiator; the local user is the other
            // participant, as in getCallKeyForIncomingPayload.
            getCurrentUserPublicKey()?.let { if (it.isNotBlank()) participants.add(it) }
        }
        return buildCallKey(participants)
    }

    fun isSameCallKey(existingCallInfo: CallInfo, payload: CallCoordinator.IncomingCallPayload): Boolean {
        val existingKey = getCallKeyForCallInfo(existingCallInfo)
        val incomingKey = getCallKeyForIncomingPayload(payload)
        // Two null keys never match, so calls whose participants are all blank or unknown are
        // never treated as the same call.
        return !existingKey.isNullOrBlank() && !incomingKey.isNullOrBlank() && existingKey == incomingKey
    }
}
