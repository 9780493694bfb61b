/*
 * Refreshes the optional timer view about once a second until the coroutine is cancelled, and
 * shows 00:00 while there is no start time.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView
import kotlinx.coroutines.delay

internal suspend fun ContactChatActivity.updateCallTimer(callTimer: TextView?) {
    while (true) {
        val startTime = callStateManager.callStartTime.value
        val display = if (startTime == null) {
            "00:00"
        } else {
            // Integer division truncates, so 61,500 ms elapsed gives 61 seconds.
            val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000
            formatCallDuration(elapsedSeconds)
        }
        callTimer?.text = display
        delay(1000)
    }
}
