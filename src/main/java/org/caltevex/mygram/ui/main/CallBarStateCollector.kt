/*
 * Reacts to each call state by recording whether a call is active, deciding whether the bar stays
 * sticky, then refreshing the bar's visibility and which of its two sections shows.
 */
package org.caltevex.mygram.ui.main

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.service.CallForegroundService
import org.caltevex.mygram.ui.call.CallState

internal class CallBarStateCollector(
    private val activity: MainActivity,
    private val callBar: View,
    private val callModeSection: View,
    private val voicePlayerSection: View
) : FlowCollector<CallState> {
    override suspend fun emit(state: CallState) {
        // Any state other than IDLE and CALL_ENDED counts as active, and below it makes the bar
        // sticky.
        activity.isCallActive = state != CallState.IDLE && state != CallState.CALL_ENDED
        if (state == CallState.CALL_ENDED || state == CallState.IDLE) {
            activity.isCallBarSticky = false
        } else if (activity.isCallActive) {
            activity.isCallBarSticky = true
        }

        // No active call and no running call service: the bar must not stay sticky
        if (!activity.isCallActive && !CallForegroundService.isRunning()) {
            activity.isCallBarSticky = false
        }

        // Both updates run after the flags are set, so they read the values for this state.
        activity.updateCallBarVisibility(callBar)
        activity.updateCallBarMode(callModeSection, voicePlayerSection)
    }
}
