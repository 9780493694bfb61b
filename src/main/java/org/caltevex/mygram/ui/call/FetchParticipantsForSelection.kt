/*
 * Fetches a conference's participants and hands them to the selection dialog; failures are only
 * logged, so no dialog appears and nothing is thrown to the caller.
 */
package org.caltevex.mygram.ui.call

import android.util.Log

// Load participants from server and show selection dialog
internal suspend fun CallActivity.fetchParticipantsForSelection(confUuid: String) {
    try {
        val result = userRepository.getConferenceParticipants(confUuid)
        if (result.isSuccess) {
            // A success carrying null still opens the dialog, just with an empty list.
            val participants = result.getOrNull() ?: emptyList()
            showParticipantsSelectionDialog(participants)
        } else {
            Log.e("CallActivity", "Failed to load participants for selection")
        }
    } catch (e: Exception) {
        Log.e("CallActivity", "Error fetching participants for selection", e)
    }
}
