package org.caltevex.mygram.ui.main

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

/**
 * Any speed change triggers a refresh of the player's formatted label.
 */
internal class SpeedCollector(
    private val speedView: TextView?,
    private val activity: MainActivity
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        // The emitted speed is ignored; the player formats its own display text.
        speedView?.text = activity.voiceMessagePlayer.speedDisplayText()
    }
}
