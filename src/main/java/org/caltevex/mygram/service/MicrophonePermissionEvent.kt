package org.caltevex.mygram.service

/**
 * Asks the UI for the microphone permission a call needs; the call waits in the coordinator until
 * retryPendingCall or clearPendingCalls.
 */
sealed class MicrophonePermissionEvent {
    data class RequiredForOutgoingCall(val recipientName: String, val recipientPublicKey: String) : MicrophonePermissionEvent()
    data class RequiredForGroupCall(val recipientNames: List<String>) : MicrophonePermissionEvent()
    /**
     * Unlike the other cases it carries the whole payload, not just names or keys.
     */
    data class RequiredForIncomingCall(val payload: CallCoordinator.IncomingCallPayload) : MicrophonePermissionEvent()
    data class RequiredForConference(val conferenceTitle: String, val conferenceUuid: String) : MicrophonePermissionEvent()
}
