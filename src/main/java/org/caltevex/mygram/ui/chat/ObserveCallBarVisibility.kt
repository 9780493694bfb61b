/*
 * Mirrors voice player visibility onto the call bar, except while a call is active, then refreshes
 * the bar's mode.
 */
package org.caltevex.mygram.ui.chat

import android.view.View

internal suspend fun ContactChatActivity.observeCallBarVisibility(
    callBar: View,
    callModeSection: View,
    voicePlayerSection: View,
) {
    voiceMessagePlayer.isVisible.collect { playerVisible ->
        if (playerVisible && !isCallActive) {
            updateCallBarVisibility(callBar, true)
        } else if (!playerVisible && !isCallActive && !isCallMinimized) {
            updateCallBarVisibility(callBar, false)
        }
        updateCallBarMode(callModeSection, voicePlayerSection)
    }
}
