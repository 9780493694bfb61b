/*
 * Polls every remote participant of a LiveKit room about five times per second, reads its
 * attributes through getParticipantAttributes and passes them with the identity to
 * processE2EEAttributes. A participant with no identity, no identity value or no attributes is
 * skipped for that pass. Only cancellation ends the loop.
 */
package org.caltevex.mygram.ui.call

import io.livekit.android.room.Room
import kotlinx.coroutines.delay

/**
 * Starts the E2EE attributes monitoring loop.
 * Checks participant attributes every 200ms.
 */
suspend fun CallActivity.runAttributesCheck(room: Room) {
    try {
        while (true) {
            // A failure anywhere in one pass is logged and the loop waits and tries again, so one
            // bad participant cannot stop monitoring.
            try {
                for (participant in room.remoteParticipants.values) {
                    participant.identity?.let { participantIdentity ->
                        participantIdentity.value?.let { identity ->
                            getParticipantAttributes(participant)?.let { attributes ->
                                processE2EEAttributes(attributes, identity)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("CallActivity", "Error checking attributes", e)
            }

            delay(200)
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        android.util.Log.d("CallActivity", "Attributes check cancelled")
        throw e  // Re-throw to properly propagate cancellation
    }
}
