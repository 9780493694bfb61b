package org.caltevex.mygram.ui.call

import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.delay

// Try to re-subscribe by toggling subscriptions
internal suspend fun CallActivity.attemptResubscribeParticipantTracks(
    participant: RemoteParticipant,
    participantIdentity: String,
    reason: String
) {
    // Each publication is toggled in turn, so the pauses add up across publications.
    participant.trackPublications.values.forEach { publication ->
        // Try to toggle subscription (false then true)
        val wasSubscribed = trySetPublicationSubscribed(publication, false, participantIdentity, reason)
        // Pause only when the unsubscribe call returns true.
        if (wasSubscribed) {
            // Only delay if we actually unsubscribed
            delay(150)
        }
        trySetPublicationSubscribed(publication, true, participantIdentity, reason)
    }
    // Video tracks are rechecked once every publication is toggled.
    checkRemoteParticipantVideoTracks(participant)
}
