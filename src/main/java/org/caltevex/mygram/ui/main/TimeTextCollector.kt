/*
 * Writes each emitted time string into the view; a null view ignores updates.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

internal class TimeTextCollector(
    private val timeView: TextView?
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        timeView?.text = value
    }
}
