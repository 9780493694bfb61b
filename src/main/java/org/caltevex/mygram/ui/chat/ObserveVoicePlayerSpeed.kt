/*
 * Each speed change relabels the view with the player's formatted text, ignoring the emitted
 * value.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView

internal suspend fun ContactChatActivity.observeVoicePlayerSpeed(voicePlayerSpeed: TextView?) {
    voiceMessagePlayer.playbackSpeed.collect {
        voicePlayerSpeed?.text = voiceMessagePlayer.speedDisplayText()
    }
}
