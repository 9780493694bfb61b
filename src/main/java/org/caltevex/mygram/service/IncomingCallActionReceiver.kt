/*
 * Dismisses an incoming call from its notification. A broadcast carrying the decline action and a
 * call id cancels that call's notification, then asks the injected CallCoordinator to decline the
 * incoming call.
 */
package org.caltevex.mygram.service

import android.content.Context
import android.content.Intent
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class IncomingCallActionReceiver : Hilt_IncomingCallActionReceiver() {

    @Inject
    lateinit var callCoordinator: CallCoordinator

    override fun onReceive(context: Context, intent: Intent) {
        // This must run first because the Hilt base class injects callCoordinator here, and the
        // field is unset before that.
        super.onReceive(context, intent)

        if (intent.action != ACTION_DECLINE) {
            return
        }

        // Without a call id there is nothing to cancel, so the call is left undeclined.
        val callId = intent.getStringExtra(EXTRA_CALL_ID) ?: return
        IncomingCallNotificationManager.cancel(context, callId)
        Log.d(TAG, "📞 Declining incoming call from notification")
        callCoordinator.declineIncomingCall()
    }

    companion object {
        const val ACTION_DECLINE = "org.caltevex.mygram.action.DECLINE_INCOMING_CALL"
        const val EXTRA_CALL_ID = "call_id"

        private const val TAG = "IncomingCallAction"
    }
}
