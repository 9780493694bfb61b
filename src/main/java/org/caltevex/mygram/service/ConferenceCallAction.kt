/*
 * Resolves the caller's contact name for an incoming conference call, then hands the coordinator a
 * payload copy with that name.
 */
package org.caltevex.mygram.service

internal class ConferenceCallAction(
    private val payload: CallCoordinator.IncomingCallPayload,
    private val service: FcmService
) {
    suspend fun run() {
        // With no initiator key, or a null lookup result, the payload's own display name is kept.
        val resolvedName = payload.initiatorPublicKey?.let { key ->
            service.contactRepository.resolveContactName(
                "default",
                key,
                payload.callerDisplayName
            )
        } ?: payload.callerDisplayName
        service.callCoordinator.handleIncomingCall(payload.copy(callerDisplayName = resolvedName))
    }
}
