/*
 * Opens the call screen and sends it in-app broadcasts, keeping the id of the current call, a
 * visibility flag and a pending pair of callbacks. showCall stores the call id and marks the call
 * visible, then starts CallActivity with the call details as extras. updateCall, hideCall and
 * handleIncomingCallDuringActiveCall each send a broadcast limited to this app's package.
 * updateCall reads the id stored by showCall, so it should follow showCall. The accept/decline
 * pair stays stored until a reader fetches it and calls clearParallelCallCallbacks.
 */
package org.caltevex.mygram.ui.call

import android.content.Context
import android.content.Intent
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.repository.UserRepository

@Singleton
class CallActivityManager @Inject constructor(
    private val context: Context,
    private val userRepository: UserRepository
) {

    companion object {
        private const val TAG = "CallActivityManager"
    }

    /**
     * Only showCall sets this and only resetCall clears it; hideCall leaves it, so
     * getCurrentCallId still returns the id of a hidden call.
     */
    private var currentCallId: String? = null
    /**
     * Only showCall sets this to true; hideCall and resetCall set it back to false.
     */
    private var isVisible: Boolean = false
    /**
     * First is accept, second is decline; each new incoming call replaces the previous pair.
     */
    private var parallelCallCallbacks: Pair<() -> Unit, () -> Unit>? = null

    fun showCall(
        contactName: String,
        callId: String,
        isOutgoing: Boolean,
        wsUrl: String = "",
        token: String = "",
        isConference: Boolean = false,
        conferenceUuid: String? = null,
        contactPublicKey: String? = null
    ) {
        Log.d(
            TAG,
            "Showing call: contactName=$contactName, callId=$callId, isOutgoing=$isOutgoing, isConference=$isConference, hasConnectionDetails=${wsUrl.isNotEmpty()}"
        )
        currentCallId = callId
        isVisible = true

        val intent = Intent(context, CallActivity::class.java).apply {
            // NEW_TASK lets startActivity work from a Context that is not an Activity; CLEAR_TOP
            // with SINGLE_TOP reuses a CallActivity already on top, which receives the new extras
            // through onNewIntent rather than a second screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

            putExtra("contact_name", contactName)
            putExtra("call_id", callId)
            putExtra("is_outgoing", isOutgoing)
            putExtra("is_conference", isConference)
            putExtra("conference_uuid", conferenceUuid)
            putExtra("ws_url", wsUrl)
            putExtra("token", token)
            putExtra("contact_public_key", contactPublicKey)
        }

        context.startActivity(intent)
    }

    /**
     * Update call with connection details
     */
    fun updateCall(wsUrl: String, token: String) {
        Log.d(TAG, "Updating call connection details: callId=$currentCallId")

        // Broadcast the updated connection details within the app
        val intent = Intent("org.caltevex.mygram.UPDATE_CONNECTION_DETAILS").apply {
            // Null if showCall has not run yet or resetCall has cleared the id.
            putExtra("call_id", currentCallId)
            putExtra("ws_url", wsUrl)
            putExtra("token", token)
            // setPackage limits delivery to receivers in this app's own package.
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)
    }

    /**
     * The default is read at call time, so a plain hideCall() targets the current call, and the
     * stored id stays set.
     */
    fun hideCall(callId: String? = currentCallId) {
        Log.d(TAG, "Hiding call")
        isVisible = false
        val intent = Intent("org.caltevex.mygram.CALL_CANCELLED").apply {
            putExtra("call_id", callId)
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)
    }

    fun resetCall() {
        Log.d(TAG, "Resetting call manager")
        // The id is copied before clearing so that the cancel broadcast still names the call being
        // reset.
        val callId = currentCallId
        currentCallId = null
        isVisible = false
        hideCall(callId)
    }

    fun isCallVisible(): Boolean = isVisible

    fun getCurrentCallId(): String? = currentCallId

    fun handleIncomingCallDuringActiveCall(
        newCallContactName: String,
        newCallId: String,
        onAccept: () -> Unit,
        onDecline: () -> Unit
    ) {
        Log.d(TAG, "Handling incoming call during active call: $newCallContactName")

        // Store callbacks for later retrieval
        parallelCallCallbacks = Pair(onAccept, onDecline)

        // Send custom broadcast for parallel call dialog
        val intent = Intent("org.caltevex.mygram.SHOW_PARALLEL_CALL_DIALOG").apply {
            putExtra("new_call_contact_name", newCallContactName)
            putExtra("new_call_id", newCallId)
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)
    }

    /**
     * Returns the pair without clearing it, so the caller must call clearParallelCallCallbacks
     * after invoking one of them.
     */
    fun getParallelCallCallbacks(): Pair<() -> Unit, () -> Unit>? = parallelCallCallbacks

    fun clearParallelCallCallbacks() {
        parallelCallCallbacks = null
    }
}
