package org.caltevex.mygram.service

/** Create a "missed" call system message for a declined call. */
class DeclinedCallSystemMessage(
    private val coordinator: CallCoordinator,
    private val declinedContactPublicKey: String,
    private val declinedContactName: String,
) {
    /**
     * Failures propagate to the caller, unlike the end-of-call path, which logs and swallows them.
     */
    suspend operator fun invoke() {
        val chatService = coordinator.chatService
        // The call type is always "missed" here, whatever direction the call had.
        chatService.createCallSystemMessage(
            contactPublicKey = declinedContactPublicKey,
            callDirection = "missed",
            durationSeconds = null,  // No duration for declined/missed calls
            contactName = declinedContactName
        )
    }
}
