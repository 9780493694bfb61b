/*
 * Keeps a call's history entry and its chat system message in sync across the call's lifetime,
 * passing history writes to UserRepository and chat messages to ChatService. A call usually begins
 * with createInitialCallMessage, which stores the message ID. startCallLiveUpdateTimer then
 * rewrites that message with the elapsed duration until the timer is cancelled.
 * finalizeCallMessage writes the final state, either into the live message or as a new one. All
 * chat writes run in coroutines on one main-dispatcher scope, and each catches its own exceptions
 * so a failed write is only logged.
 */
package org.caltevex.mygram.service

import android.util.Base64
import android.util.Log
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.CallDirection
import org.caltevex.mygram.domain.model.GroupCallParticipant
import org.json.JSONObject

/**
 * Управление историей звонков — запись, обновление длительности,
 * создание системных сообщений в чате, таймер live-update.
 */
@Singleton
class CallHistoryManager @Inject constructor(private val userRepository: UserRepository, private val chatService: ChatService) {

    companion object {
        private const val TAG = "CallHistoryManager"
    }

    /**
     * SupervisorJob means a failing child coroutine does not cancel the scope, so later launches
     * still run; all work here is dispatched on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Timer job for live-updating duration of active sent call messages */
    private var callLiveUpdateJob: Job? = null

    /** ID of the active sent-call system message (for live duration updates) */
    private var activeCallMessageId: String? = null

    /**
     * Holds the value set by createInitialCallMessage until resetActiveCallMessageId clears it.
     */
    fun getActiveCallMessageId(): String? = activeCallMessageId

    // ── Live timer ──────────────────────────────────────────────────

    fun startCallLiveUpdateTimer(
        callDirection: String,
        contactPublicKey: String,
        contactName: String,
        messageId: String,
        callStartTime: Date
    ) {
        // Cancelling first means at most one timer job exists at a time; calling start again
        // replaces the old loop rather than adding a second one.
        cancelCallLiveUpdateTimer()

        callLiveUpdateJob = scope.launch {
            // The loop has no exit condition and stops only through cancelLiveUpdateTimer, because
            // the cancellable delay throws CancellationException on cancellation.
            while (true) {
                delay(10_000)  // Update every 10 seconds
                // Elapsed milliseconds divided by 1000, truncated; a call started 25 500 ms ago
                // gives 25 s. The first update comes about 10 s after start, since the delay runs
                // before each write.
                val duration = (Date().time - callStartTime.time) / 1000
                // The catch is inside the loop, so one failed update is logged and the next tick
                // still runs.
                try {
                    chatService.updateCallSystemMessage(
                        callId = messageId,
                        contactPublicKey = contactPublicKey,
                        callDirection = callDirection,
                        durationSeconds = duration,
                        contactName = contactName
                    )

                } catch (e: Exception) {
                    Log.e(TAG, "❌ Live update call message failed: ${e.message}", e)
                }
            }
        }
        Log.d(TAG, "🔄 Started call live-update timer")
    }

    /**
     * Safe to call when no timer is running, because the null-safe cancel does nothing then.
     */
    fun cancelCallLiveUpdateTimer() {
        callLiveUpdateJob?.cancel()
        callLiveUpdateJob = null
    }

    /**
     * Clears only the stored ID; a running live-update timer keeps its own copy of messageId and
     * continues until it is cancelled.
     */
    fun resetActiveCallMessageId() {
        activeCallMessageId = null
    }

    // ── History ─────────────────────────────────────────────────────

    fun recordCallInHistory(
        contactName: String,
        contactPublicKey: String,
        direction: CallDirection,
        initiatorPublicKey: String? = null,
        isGroupCall: Boolean = false,
        participants: List<GroupCallParticipant>? = null,
        conferenceTitle: String? = null
    ) {
        // Runs synchronously on the caller's thread, unlike the chat-message methods, which launch
        // coroutines.
        userRepository.addCallToHistory(
            contactName = contactName,
            contactPublicKey = contactPublicKey,
            direction = direction,
            initiatorPublicKey = initiatorPublicKey,
            isGroupCall = isGroupCall,
            participants = participants,
            conferenceTitle = conferenceTitle
        )
        Log.d(TAG, "📝 Recorded call in history: $contactName, direction=$direction, group=$isGroupCall")
    }

    /**
     * Записывает входящий звонок в историю, автоматически определяя,
     * является ли он групповым (по allRecipients в payload).
     * Для групповых звонков создаёт участников из allRecipients + allRecipientNames
     * и формирует contactName как "Групповой звонок (N)".
     */
    fun recordIncomingCallInHistory(
        payload: CallCoordinator.IncomingCallPayload,
        contactPublicKey: String,
        contactName: String
    ) {
        val allRecipients = payload.allRecipients
        val allRecipientNames = payload.allRecipientNames
        // A single recipient, or a null list, counts as a one-to-one call.
        val isGroupCall = allRecipients != null && allRecipients.size > 1

        // Participants are built only when names line up with keys one-to-one. A group call whose
        // name list is missing or a different length is still recorded with isGroupCall true, but
        // with the plain contactName and no participant list.
        val (historyContactName, participants) = if (isGroupCall && allRecipientNames != null && allRecipients!!.size == allRecipientNames.size) {
            val participantList = allRecipients.zip(allRecipientNames).map { (key, name) ->
                GroupCallParticipant(name = name, publicKey = key)
            }.toMutableList()
            // Добавляем инициатора, если его нет в списке
            val initiatorKey = payload.initiatorPublicKey
            // Example: recipients [A, B] with names [a, b] and initiator C gives the list [C, A,
            // B]; the initiator goes first.
            if (initiatorKey != null && participantList.none { it.publicKey == initiatorKey }) {
                // contactName is passed as the fallback name for the initiator's key.
                val initiatorName = userRepository.resolveContactName(initiatorKey, contactName)
                participantList.add(0, GroupCallParticipant(name = initiatorName, publicKey = initiatorKey))
            }
            // The count includes the added initiator, so the example above is labelled with 3.
            val groupName = "Групповой звонок (${participantList.size})"
            groupName to participantList
        } else {
            contactName to null
        }

        recordCallInHistory(
            contactName = historyContactName,
            contactPublicKey = contactPublicKey,
            direction = CallDirection.INCOMING,
            initiatorPublicKey = payload.initiatorPublicKey,
            isGroupCall = isGroupCall,
            participants = participants,
            conferenceTitle = extractConferenceTitle(payload.token)
        )
    }

    /**
     * Looks up the entry by callId in the repository; this does not touch the chat system message.
     */
    fun updateCallDuration(callId: String, durationSeconds: Long) {
        userRepository.updateCallDuration(callId, durationSeconds)
        Log.d(TAG, "📞 Updated call duration: ${durationSeconds}s for callId=$callId")
    }

    // ── Chat system messages ────────────────────────────────────────

    /**
     * Create initial system message when call starts.
     * Returns the messageId for later live-updates.
     */
    fun createInitialCallMessage(
        contactPublicKey: String,
        contactName: String,
        callDirection: String
    ): String {
        // The random UUID makes each call's message ID unique, and the prefix marks it as a call
        // message.
        val messageId = "call_${UUID.randomUUID()}"
        activeCallMessageId = messageId
        // Creation is launched asynchronously, so the ID is returned before the message exists in
        // the chat.
        scope.launch {
            try {
                chatService.createCallSystemMessage(
                    contactPublicKey = contactPublicKey,
                    callDirection = callDirection,
                    durationSeconds = 0,
                    contactName = contactName,
                    messageId = messageId
                )
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to create initial call message: ${e.message}", e)
            }
        }
        return messageId
    }

    /**
     * Finalize the call system message when call ends.
     * If a live message exists and the call was answered, updates it in-place.
     * Otherwise creates a new system message.
     */
    fun finalizeCallMessage(
        contactPublicKey: String,
        contactName: String,
        callDirection: String,
        callDuration: Long?,
        wasAnswered: Boolean,
        liveMessageId: String?
    ) {
        scope.launch {
            try {
                // Both conditions are needed for the in-place update. An unanswered call, or one
                // with no live message, gets a fresh message, so a live message left at zero
                // duration is not reused for a missed call.
                if (liveMessageId != null && wasAnswered) {
                    // Update existing "call started" message in-place with final duration
                    chatService.updateCallSystemMessage(
                        callId = liveMessageId,
                        contactPublicKey = contactPublicKey,
                        callDirection = callDirection,
                        durationSeconds = callDuration ?: 0,
                        contactName = contactName
                    )
                    Log.d(TAG, "📨 Finalized call message: $callDirection duration=${callDuration}s")
                } else {
                    // Create new system message
                    chatService.createCallSystemMessage(
                        contactPublicKey = contactPublicKey,
                        callDirection = callDirection,
                        durationSeconds = callDuration,
                        contactName = contactName
                    )
                    Log.d(TAG, "📨 Created call system message: $callDirection")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to create/update call system message: ${e.message}", e)
            }
        }
    }

    /**
     * Record both a history entry and system chat message for a declined parallel call.
     */
    fun recordDeclinedParallelCall(
        contactPublicKey: String,
        contactName: String,
        initiatorPublicKey: String?
    ) {
        // The resolved name is used for both the history entry and the chat message so the two
        // match.
        val resolvedName = userRepository.resolveContactName(contactPublicKey, contactName)
        recordCallInHistory(
            contactName = resolvedName,
            contactPublicKey = contactPublicKey,
            direction = CallDirection.INCOMING,
            initiatorPublicKey = initiatorPublicKey
        )
        // The history entry above is written synchronously, while the chat message is created
        // later on the main scope.
        scope.launch {
            try {
                // A declined parallel call is an incoming call with no duration, which the chat
                // shows as missed.
                chatService.createCallSystemMessage(
                    contactPublicKey = contactPublicKey,
                    callDirection = "incoming",
                    durationSeconds = null,
                    contactName = resolvedName
                )
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to create missed call message: ${e.message}", e)
            }
        }
        Log.d(TAG, "📝 Recorded declined parallel call as missed: $resolvedName")
    }

    // ── Helpers ─────────────────────────────────────────────────────

    fun extractConferenceTitle(token: String?): String? {
        // A null token means no title.
        token ?: return null
        return try {
            // The title is read from the second dot-separated segment; a token with fewer than two
            // segments yields null.
            val parts = token.split(".")
            if (parts.size < 2) return null
            val payload = parts[1]
            // URL_SAFE decodes the '-' and '_' alphabet; malformed input throws and falls through
            // to the catch.
            val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
            val decodedString = String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8)
            val json = JSONObject(decodedString)
            // A missing key or an empty string both give null, so callers see only non-empty
            // titles.
            if (json.has("conference_title")) json.getString("conference_title").takeIf { it.isNotEmpty() } else null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract conference title", e)
            null
        }
    }
}
