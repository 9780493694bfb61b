/*
 * Builds the telecom connection for each incoming or outgoing call request handed to this service,
 * reading the number from the request address and the display name and call id from its extras.
 * Every connection shares the Hilt-injected CallCoordinator. Before an outgoing connection is
 * built, the coordinator is asked whether the call id is one of its own, and unknown requests are
 * passed to it as redials.
 */
package org.caltevex.mygram.service

import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccountHandle
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MyGramConnectionService : Hilt_MyGramConnectionService() {
    
    companion object {
        private const val TAG = "ConnectionService"
    }
    
    @Inject
    lateinit var callCoordinator: CallCoordinator
    
    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        Log.d(TAG, "📞 onCreateIncomingConnection")
        
        // The scheme-specific part of a tel: address is the number, e.g. "tel:5551234" gives
        // "5551234"; a null request or address yields "".
        val phoneNumber = request?.address?.schemeSpecificPart ?: ""
        val displayName = request?.extras?.getString("display_name") ?: ""
        // With no "call_id" extra the phone number becomes the uuid, and with neither it is empty.
        val uuid = request?.extras?.getString("call_id") ?: phoneNumber
        
        val connection = MyGramConnection(
            callCoordinator = callCoordinator,
            uuid = uuid,
            phoneNumber = phoneNumber,
            displayName = displayName,
            isIncoming = true
        )
        
        return connection
    }
    
    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        Log.d(TAG, "📞 onCreateOutgoingConnection")
        
        val phoneNumber = request?.address?.schemeSpecificPart ?: ""
        val displayName = request?.extras?.getString("display_name") ?: ""
        val callId = request?.extras?.getString("call_id")
        
        // Check if this is a redial from system history (not from our app)
        val isOurOwnCall = callId != null && callCoordinator.isOurOwnCall(callId)
        
        // A missing call id counts as not ours, so every outgoing request without "call_id" is
        // treated as a redial; an empty display name is passed as null.
        if (!isOurOwnCall) {
            Log.d(TAG, "📞 Detected redial from system history, handle: $phoneNumber")
            callCoordinator.handleRedialFromSystemHistory(phoneNumber, displayName.takeIf { it.isNotEmpty() })
        }
        
        // A connection is returned whether or not the redial path ran.
        val connection = MyGramConnection(
            callCoordinator = callCoordinator,
            uuid = callId ?: phoneNumber,
            phoneNumber = phoneNumber,
            displayName = displayName,
            isIncoming = false
        )
        
        return connection
    }
}
