package org.caltevex.mygram.service

/**
 * Resolves the caller's contact name, then hands the call to the coordinator.
 */
internal suspend fun FcmService.handleIncomingCall(payload: CallCoordinator.IncomingCallPayload) {
    // With no initiator key, or when the lookup finds no contact, the payload's own display name
    // is kept.
    val resolvedName = payload.initiatorPublicKey?.let { initiator ->
        contactRepository.resolveContactName("default", initiator, payload.callerDisplayName)
            ?: payload.callerDisplayName
    } ?: payload.callerDisplayName
    callCoordinator.handleIncomingCall(payload.copy(callerDisplayName = resolvedName))
}
