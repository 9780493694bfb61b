package org.caltevex.mygram.ui.call

import kotlinx.coroutines.delay

// Activate AudioSwitch after a short delay
internal suspend fun CallActivity.activateAudioSwitchAfterDelay() {
    delay(500)
    // If audioSwitch is null, nothing happens after the wait.
    audioSwitch?.activate()
}
