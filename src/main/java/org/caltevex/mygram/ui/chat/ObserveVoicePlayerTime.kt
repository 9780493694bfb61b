/*
 * Shows each emitted time string in the label; a null label is skipped.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView

internal suspend fun ContactChatActivity.observeVoicePlayerTime(voicePlayerTime: TextView?) {
    voiceMessagePlayer.currentTimeText.collect { timeText ->
        voicePlayerTime?.text = timeText
    }
}
