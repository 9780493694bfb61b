/*
 * Shows the remote-recording banner while the emitted flag is true and hides it when false,
 * posting either to the UI thread.
 */
package org.caltevex.mygram.ui.call

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteRecordingStateCollector(private val activity: CallActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.runOnUiThread {
            if (value) {
                activity.showRemoteRecordingBanner()
            } else {
                activity.hideRemoteRecordingBanner()
            }
        }
    }
}
