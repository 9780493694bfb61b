/*
 * Mirrors playback progress into an optional progress bar and resets the play/pause icon on every
 * tick by querying the player's current item.
 */
package org.caltevex.mygram.ui.main

import android.widget.ImageButton
import android.widget.ProgressBar
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.R

internal class ProgressCollector(
    private val progressBar: ProgressBar?,
    private val activity: MainActivity,
    private val playPauseButton: ImageButton?
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // Scales the fraction by 1000, so 0.25 becomes 250 and 1.0 becomes 1000.
        progressBar?.progress = (value * 1000).toInt()
        val currentPlaying = activity.voiceMessagePlayer.getCurrentPlayingId()
        // With no current item, the play icon is shown.
        val isPlaying = currentPlaying?.let { activity.voiceMessagePlayer.isPlaying(it) } ?: false
        playPauseButton?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow)
    }
}
