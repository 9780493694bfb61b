/*
 * Passes each batch of waveform samples from the recorder service to the recording waveform view,
 * doing nothing when that view is absent.
 */
package org.caltevex.mygram.ui.chat

import kotlinx.coroutines.flow.collectLatest
import org.caltevex.mygram.R

internal suspend fun ContactChatActivity.observeWaveformSamples() {
    voiceRecorderService.waveformSamples.collectLatest { samples ->
        findViewById<AudioWaveformView?>(R.id.recordingWaveform)?.setWaveform(samples)
    }
}
