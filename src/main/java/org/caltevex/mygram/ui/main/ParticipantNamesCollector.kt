/*
 * Shows the participants as a comma-separated list; when the list is empty, it falls back to the
 * current contact name and then to a fixed label.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.ui.call.CallStateManager

internal class ParticipantNamesCollector(
    private val callStateManager: CallStateManager,
    private val participantsNames: TextView?
) : FlowCollector<List<String>> {
    override suspend fun emit(names: List<String>) {
        // The elvis applies only to the else branch, e.g. ["A", "B"] gives "A, B", while an empty
        // list with no contact name gives the fixed label.
        val text =
            if (names.isNotEmpty()) names.joinToString(", ") else callStateManager.currentCallContactName.value
                ?: "Звонок"
        participantsNames?.text = text
        // Selection is what lets a marquee-ellipsized TextView scroll long text.
        participantsNames?.isSelected = true
    }
}
