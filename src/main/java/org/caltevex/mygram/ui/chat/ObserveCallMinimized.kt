/*
 * Copies the call manager's minimized flag into the activity and refreshes the call bar on each
 * change.
 */
package org.caltevex.mygram.ui.chat

import android.view.View

internal suspend fun ContactChatActivity.observeCallMinimized(callBar: View) {
    callStateManager.isMinimized.collect { isMinimized ->
        isCallMinimized = isMinimized
        updateCallBarVisibility(callBar)
    }
}
