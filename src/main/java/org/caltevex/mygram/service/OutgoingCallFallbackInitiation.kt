/*
 * Starts a one-to-one call through the API service, using the chat id as the only recipient and
 * the resolved name as its display name, with a blank room name.
 */
package org.caltevex.mygram.service

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/** Simple fallback initiateCall for outgoing calls. */
class OutgoingCallFallbackInitiation(
    private val coordinator: CallCoordinator,
    private val chatId: String,
    private val resolvedRecipientName: String,
    private val callerName: String,
    private val server: ServerEntity,
    private val callId: String,
) {
    /**
     * The push server comes from the passed server entity. getOrThrow rethrows any failure, so the
     * caller gets the pair or an exception. Unlike the conference join call, no conferenceUUID is
     * sent.
     */
    suspend operator fun invoke(): Pair<String, String> =
        coordinator.apiService.initiateCall(
            recipients = listOf(chatId),
            recipientNames = listOf(resolvedRecipientName),
            roomName = "",
            callerName = callerName,
            pushServerUrl = server.serverURL,
            callUUID = callId
        ).getOrThrow()
}
