/*
 * Derives the activity's active-call flag from each call state, counting every state except idle
 * and ended. It then refreshes the call bar's visibility, its mode sections and the call button.
 */
package org.caltevex.mygram.ui.chat

import android.view.View
import org.caltevex.mygram.ui.call.CallState

internal suspend fun ContactChatActivity.observeCallState(
    callBar: View,
    callModeSection: View,
    voicePlayerSection: View
) {
    callStateManager.state.collect { state ->
        isCallActive = state != CallState.IDLE && state != CallState.CALL_ENDED
        updateCallBarVisibility(callBar)
        updateCallBarMode(callModeSection, voicePlayerSection)
        updateCallButtonState()
    }
}
