/*
 * Feeds each voice-player visibility value to a CallBarVisibilityCollector, suspending for as long
 * as collection runs.
 */
package org.caltevex.mygram.ui.main

import android.view.View

internal suspend fun MainActivity.observeCallBarVisibility(callBar: View, callModeSection: View, voicePlayerSection: View) {
    voiceMessagePlayer.isVisible.collect(CallBarVisibilityCollector(this, callBar, callModeSection, voicePlayerSection))
}
