/*
 * Feeds each voice-player progress value to a ProgressCollector bound to this activity and its
 * views.
 */
package org.caltevex.mygram.ui.main

import android.widget.ImageButton
import android.widget.ProgressBar

internal suspend fun MainActivity.observeProgress(progressBar: ProgressBar?, playPauseButton: ImageButton?) {
    voiceMessagePlayer.currentProgress.collect(ProgressCollector(progressBar, this, playPauseButton))
}
