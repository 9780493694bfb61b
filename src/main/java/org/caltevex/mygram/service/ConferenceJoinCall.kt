package org.caltevex.mygram.service

/** apiService.initiateCall for conference join. */
class ConferenceJoinCall(
    private val coordinator: CallCoordinator,
    private val callerName: String,
    private val pushServerUrl: String,
    private val callId: String,
    private val conferenceUUID: String,
) {
    /**
     * The recipient lists are empty and the room name is blank, so this call is addressed
     * only by callId and conferenceUUID. The Result is returned unwrapped, leaving failure
     * handling to the caller.
     */
    suspend operator fun invoke(): Result<Pair<String, String>> =
        coordinator.apiService.initiateCall(
            recipients = emptyList(),
            recipientNames = emptyList(),
            roomName = "",
            callerName = callerName,
            pushServerUrl = pushServerUrl,
            callUUID = callId,
            conferenceUUID = conferenceUUID
        )
}
