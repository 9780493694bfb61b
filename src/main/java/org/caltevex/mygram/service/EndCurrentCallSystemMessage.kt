/*
 * Records the end of a call in chat as a system message. An answered call that has a live message
 * id gets that message updated with its final direction and duration. Any other call gets a new
 * message created. The duration is read from the shared Ref.ObjectRef when this runs, so it uses
 * whatever value the holder has written by then. Chat-service failures are logged and swallowed,
 * so this step never throws to its caller.
 */
package org.caltevex.mygram.service

import android.util.Log
import kotlin.jvm.internal.Ref

/** Finalize or create the call system message when the current call ends. */
class EndCurrentCallSystemMessage(
    private val coordinator: CallCoordinator,
    private val liveMessageId: String?,
    private val wasAnswered: Boolean,
    private val contactPublicKey: String,
    private val callDirection: String,
    private val callDuration: Ref.ObjectRef<Long?>,
    private val contactName: String,
) {
    suspend operator fun invoke() {
        try {
            val chatService = coordinator.chatService
            // Both conditions must hold: a live id on an unanswered call (one that rang out)
            // creates a new message. The update branch turns a null duration into 0, while the
            // create branch passes null through.
            if (liveMessageId != null && wasAnswered) {
                // Finalize the live call message to persist duration & status
                chatService.updateCallSystemMessage(
                    callId = liveMessageId,
                    contactPublicKey = contactPublicKey,
                    callDirection = callDirection,
                    durationSeconds = callDuration.element ?: 0L,
                    contactName = contactName
                )
                Log.d("CallCoordinator", "📨 Finalized call message: $callDirection duration=${callDuration.element}s")
            } else {
                // Missed or unanswered call
                chatService.createCallSystemMessage(
                    contactPublicKey = contactPublicKey,
                    callDirection = callDirection,
                    durationSeconds = callDuration.element,
                    contactName = contactName
                )
                Log.d("CallCoordinator", "📨 Created call system message: $callDirection")
            }
        } catch (err: Exception) {
            Log.e("CallCoordinator", "❌ Failed to create/update call system message: ${err.message}", err)
        }
    }
}
