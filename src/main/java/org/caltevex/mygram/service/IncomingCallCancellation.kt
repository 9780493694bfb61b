/*
 * Tells the call's initiator that this device won't answer, sending the cancellation via the push
 * server from the user's current server config.
 */
package org.caltevex.mygram.service

// MARK: - Incoming Call Cancellation

/** Notify the caller that we're not answering. */
class IncomingCallCancellation(
    private val coordinator: CallCoordinator,
    private val payload: CallCoordinator.IncomingCallPayload,
    private val callerName: String,
) {
    suspend operator fun invoke() {
        // Arguments are evaluated in order, so a payload without initiatorPublicKey returns before
        // any request is sent. A missing serverConfig makes !! throw.
        coordinator.apiService.cancelCall(
            initiatorPublicKey = payload.initiatorPublicKey ?: return,
            room = payload.room,
            callerName = callerName,
            pushServerUrl = coordinator.userRepository.serverConfig.value!!.pushServerUrl
        )
    }
}
