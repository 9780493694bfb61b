/*
 * Feeds the call manager's participant-names flow into a ParticipantNamesCollector bound to the
 * given label; invoke suspends while that collection runs.
 */
package org.caltevex.mygram.ui.main

import android.widget.TextView
import org.caltevex.mygram.ui.call.CallStateManager

internal class ParticipantNamesLambda(
    private val callStateManager: CallStateManager,
    private val participantsNames: TextView?
) {
    suspend operator fun invoke() {
        callStateManager.participantNames.collect(ParticipantNamesCollector(callStateManager, participantsNames))
    }
}
