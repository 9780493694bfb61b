/*
 * Feeds the call manager's state flow into a CallBarStateCollector that drives the call bar and
 * its call and voice-player sections; invoke suspends while that collection runs.
 */
package org.caltevex.mygram.ui.main

import android.view.View
import org.caltevex.mygram.ui.call.CallStateManager

internal class CallBarStateLambda(
    private val callStateManager: CallStateManager,
    private val activity: MainActivity,
    private val callBar: View,
    private val callModeSection: View,
    private val voicePlayerSection: View
) {
    suspend operator fun invoke() {
        callStateManager.state.collect(
            CallBarStateCollector(
                activity,
                callBar,
                callModeSection,
                voicePlayerSection
            )
        )
    }
}
