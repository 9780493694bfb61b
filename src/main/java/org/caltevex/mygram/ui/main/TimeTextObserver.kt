/*
 * Streams the player's current time text into the given view.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView

internal suspend fun MainActivity.observeTimeText(timeView: TextView?) {
    voiceMessagePlayer.currentTimeText.collect(TimeTextCollector(timeView))
}
