package org.caltevex.mygram.ui.call

import io.livekit.android.room.Room
import kotlinx.coroutines.delay

/**
 * Starts the video state check loop.
 * Checks both participant list changes and video track states every second.
 */
suspend fun CallActivity.runVideoStateCheck(room: Room) {
    // The baseline is taken from the room passed in, while later checks read the manager's current
    // room.
    var previousParticipantCount = room.remoteParticipants.size
    android.util.Log.d("CallActivity", "Starting participant monitoring, initial count: $previousParticipantCount")
    
    try {
        while (true) {
            delay(1000) // Check every second
            
            try {
                // This return ends monitoring quietly when the room is gone. It skips the
                // cancellation log.
                val currentRoom = liveKitCallManager.room ?: return
                val currentParticipantCount = currentRoom.remoteParticipants.size
                
                // Check if participant count changed
                if (currentParticipantCount != previousParticipantCount) {
                    android.util.Log.d("CallActivity", "Participant count changed: $previousParticipantCount -> $currentParticipantCount")
                    
                    // Update the participant list on the UI thread
                    runOnUiThread {
                        updateParticipantsList()
                    }
                    
                    // Check if all participants disconnected
                    if (currentParticipantCount == 0 && previousParticipantCount > 0) {
                        if (isConference) {
                            // For conference/group calls, show notification instead of ending the call
                            android.util.Log.d("CallActivity", "All remote participants disconnected in conference/group call (detected by monitoring), showing notification")
                            runOnUiThread {
                                showNoParticipantsNotification()
                            }
                        } else {
                            // For 1:1 calls, end the call immediately
                            android.util.Log.d("CallActivity", "All remote participants disconnected (detected by monitoring), terminating call immediately")
                            // This is called directly from the monitoring coroutine, not through
                            // runOnUiThread.
                            terminate()
                            return // Exit monitoring
                        }
                    }
                    
                    // Hide "No Participants" dialog when someone joins
                    if (currentParticipantCount > 0 && previousParticipantCount == 0 && isNoParticipantsDialogShown) {
                        android.util.Log.d("CallActivity", "Participant appeared (detected by monitoring), hiding no participants dialog")
                        runOnUiThread {
                            hideNoParticipantsDialog()
                        }
                    }
                    
                    // The baseline is updated only after both transition checks, which compare
                    // against the old value.
                    previousParticipantCount = currentParticipantCount
                } else {
                    // Update UI to reflect current state even if count is the same
                    runOnUiThread {
                        // The list is refreshed every second even without a count change, so track
                        // and state changes inside the same count still appear.
                        updateParticipantsList()
                    }
                }
                
                // Check each participant's video tracks for changes
                for (participant in currentRoom.remoteParticipants.values) {
                    checkRemoteParticipantVideoTracks(participant)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                android.util.Log.e("CallActivity", "Error checking video state", e)
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        android.util.Log.d("CallActivity", "Video state check cancelled")
        throw e  // Re-throw to properly propagate cancellation
    }
}
