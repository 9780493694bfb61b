/*
 * Starts a group call through the API service with the filtered recipient keys and names, a blank
 * room name, and the given server's URL as the push server.
 */
package org.caltevex.mygram.service

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/** initiateCall for group call. */
class GroupCallFallbackInitiation(
    private val coordinator: CallCoordinator,
    private val filteredRecipients: List<String>,
    private val filteredNames: List<String>,
    private val callerName: String,
    private val server: ServerEntity,
    private val callId: String,
) {
    /**
     * getOrThrow turns a failed Result into a thrown exception, so callers get the pair directly
     * or must catch.
     */
    suspend operator fun invoke(): Pair<String, String> =
        coordinator.apiService.initiateCall(
            recipients = filteredRecipients,
            recipientNames = filteredNames,
            roomName = "",
            callerName = callerName,
            pushServerUrl = server.serverURL,
            callUUID = callId
        ).getOrThrow()
}
