/*
 * Streams the voice player's current sender name into the given view.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView

internal suspend fun MainActivity.observeSenderName(senderNameView: TextView?) {
    voiceMessagePlayer.currentSenderName.collect(SenderNameCollector(senderNameView))
}
