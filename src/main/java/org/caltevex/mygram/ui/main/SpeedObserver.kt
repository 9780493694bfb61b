/*
 * Refreshes the speed label whenever the player's playback speed emits.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView

internal suspend fun MainActivity.observeSpeed(speedView: TextView?) {
    voiceMessagePlayer.playbackSpeed.collect(SpeedCollector(speedView, this))
}
