/*
 * Maps each recording flag to the record button's look, posting the change to the UI thread since
 * views may only be touched there.
 */
package org.caltevex.mygram.ui.call

import kotlinx.coroutines.flow.FlowCollector

// Updates the record button when the local recording state changes
internal class RecordingStateCollector(private val activity: CallActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.runOnUiThread {
            // True shows a pause icon at full opacity; false shows a play icon dimmed to 0.7.
            if (value) {
                activity.binding.recordButton.setImageResource(android.R.drawable.ic_media_pause)
                activity.binding.recordButton.alpha = 1.0f
            } else {
                activity.binding.recordButton.setImageResource(android.R.drawable.ic_media_play)
                activity.binding.recordButton.alpha = 0.7f
            }
        }
    }
}
