/*
 * Copies each emitted sender name into the label; a null label is skipped.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView

internal suspend fun ContactChatActivity.observeVoicePlayerSenderName(voicePlayerSenderName: TextView?) {
    voiceMessagePlayer.currentSenderName.collect { name ->
        voicePlayerSenderName?.text = name
    }
}
