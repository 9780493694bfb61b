package org.caltevex.mygram.service

import android.net.Uri
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.telecom.TelecomManager

/**
 * The Telecom side of one call: the system's answer and reject buttons reach the coordinator, and
 * an incoming connection is registered so IncomingCallHandler can activate or reject it.
 */
class MyGramConnection(
    private val callCoordinator: CallCoordinator,
    val uuid: String,
    val phoneNumber: String,
    val displayName: String,
    val isIncoming: Boolean
) : Connection() {
    init {
        // Self-managed: the app shows its own call UI, and Telecom only handles audio routing and
        // system call state.
        connectionProperties = PROPERTY_SELF_MANAGED
        audioModeIsVoip = true
        setAddress(Uri.fromParts("tel", phoneNumber, null), TelecomManager.PRESENTATION_ALLOWED)
        setCallerDisplayName(displayName, TelecomManager.PRESENTATION_ALLOWED)
        if (isIncoming) {
            setRinging()
            // Only incoming connections are registered. Outgoing ones never reach the state
            // machine here.
            callCoordinator.callStateMachine.registerConnection(this)
        } else {
            setDialing()
        }
    }

    override fun onAnswer() {
        callCoordinator.acceptIncomingCall()
    }

    // Unregistered first, so the decline that follows takes the handler's own path (cancel sent
    // to the caller, call ended) instead of coming back here.
    override fun onReject() {
        callCoordinator.callStateMachine.unregisterConnection()
        setDisconnected(DisconnectCause(DisconnectCause.REJECTED))
        destroy()
        callCoordinator.declineIncomingCall()
    }

    /**
     * Same order as onReject, with LOCAL as the cause, so endCallFromCallBar does not come back to
     * this connection.
     */
    override fun onDisconnect() {
        callCoordinator.callStateMachine.unregisterConnection()
        setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
        destroy()
        callCoordinator.endCallFromCallBar()
    }
}
