/*
 * Feeds the call manager's minimized flow into a CallBarMinimizedCollector; invoke suspends while
 * that collection runs.
 */
package org.caltevex.mygram.ui.main

import android.view.View
import org.caltevex.mygram.ui.call.CallStateManager

internal class CallBarMinimizedLambda(
    private val callStateManager: CallStateManager,
    private val activity: MainActivity,
    private val callBar: View
) {
    suspend operator fun invoke() {
        callStateManager.isMinimized.collect(CallBarMinimizedCollector(activity, callBar))
    }
}
