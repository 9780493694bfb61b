/*
 * Refreshes the call timer text once a second for as long as the coroutine runs, showing the time
 * elapsed since the call start, or 00:00 when no start is set.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView
import kotlinx.coroutines.delay
import org.caltevex.mygram.ui.call.CallStateManager

internal class CallTimerLambda(
    private val callStateManager: CallStateManager,
    private val activity: MainActivity,
    private val callTimer: TextView?
) {
    suspend operator fun invoke() {
        while (true) {
            val start = callStateManager.callStartTime.value
            val text = if (start == null) "00:00" else {
                // Elapsed time in whole seconds, e.g. a start 65,500 ms ago gives 65.
                val duration = (System.currentTimeMillis() - start) / 1000
                activity.formatCallDuration(duration)
            }
            callTimer?.text = text
            delay(1000)
        }
    }
}
