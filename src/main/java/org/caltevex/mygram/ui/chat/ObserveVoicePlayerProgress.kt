/*
 * Drives the player bar's progress and play/pause icon from each progress emission.
 */
package org.caltevex.mygram.ui.chat

import android.widget.ImageButton
import android.widget.ProgressBar
import org.caltevex.mygram.R

internal suspend fun ContactChatActivity.observeVoicePlayerProgress(
    voicePlayerProgress: ProgressBar?,
    voicePlayerPlayPause: ImageButton?,
) {
    voiceMessagePlayer.currentProgress.collect { progress ->
        // Progress is a 0..1 fraction; the bar works in thousandths
        voicePlayerProgress?.progress = (progress * 1000).toInt()
        // With no current id the result is false, showing the play icon.
        val playing = voiceMessagePlayer.currentPlayingId?.let {
            voiceMessagePlayer.isPlaying(it)
        } ?: false
        voicePlayerPlayPause?.setImageResource(
            if (playing) R.drawable.ic_pause else R.drawable.ic_play_arrow,
        )
    }
}
