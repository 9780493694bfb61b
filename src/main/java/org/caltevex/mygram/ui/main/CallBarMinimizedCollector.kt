/*
 * Receives each call-minimized value, stores it on the activity, makes the call bar sticky once
 * minimized, then refreshes the bar's visibility.
 */
package org.caltevex.mygram.ui.main

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class CallBarMinimizedCollector(
    private val activity: MainActivity,
    private val callBar: View
) : FlowCollector<Boolean> {
    override suspend fun emit(isMinimized: Boolean) {
        activity.isCallMinimized = isMinimized
        if (isMinimized) activity.isCallBarSticky = true
        activity.updateCallBarVisibility(callBar)
    }
}
