/*
 * Turns voice-player visibility changes into the activity's sticky call-bar flag, refreshing the
 * call bar only while no call is active, then always refreshing the bar mode.
 */
package org.caltevex.mygram.ui.main

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class CallBarVisibilityCollector(
    private val activity: MainActivity,
    private val callBar: View,
    private val callModeSection: View,
    private val voicePlayerSection: View
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && !activity.isCallActive) {
            activity.isCallBarSticky = true
            activity.updateCallBarVisibility(callBar)
        } else if (!value && !activity.isCallActive && !activity.isCallMinimized) {
            activity.isCallBarSticky = false
            activity.updateCallBarVisibility(callBar)
        }
        activity.updateCallBarMode(callModeSection, voicePlayerSection)
    }
}
