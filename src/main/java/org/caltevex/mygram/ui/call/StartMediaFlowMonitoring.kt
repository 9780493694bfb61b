/*
 * Polls the LiveKit room once per second and asks WebRTC for statistics on each track of each
 * remote participant. For every inbound-rtp entry with a numeric bytesReceived, it calls
 * checkMediaFlow with the participant identity and whether the track is audio. Conference calls
 * only sleep and count cycles. The loop ends when liveKitCallManager.room becomes null or the
 * coroutine is cancelled. Logging is throttled to cycles 1, 11, 21 and so on, and an error in one
 * cycle is logged without stopping the next.
 */
package org.caltevex.mygram.ui.call

import io.livekit.android.room.track.Track
import kotlinx.coroutines.delay

/**
 * Starts monitoring of media flow using WebRTC statistics.
 * Checks every 1 second while the room exists.
 * Skips monitoring for conference calls.
 */
suspend fun CallActivity.runMediaFlowMonitoring() {
    val monitorInterval = 1000L  // Check every 1 second
    
    // This count includes conference cycles. Cycle 1 triggers the one-time conference log, and
    // count % 10 == 1 picks cycles 1, 11 and 21 for diagnostic logs.
    var monitoringCycleCount = 0
    
    try {
        while (true) {
            // The delay comes before the check, so the first stats request happens one second
            // after start.
            delay(monitorInterval)
            
            try {
                monitoringCycleCount++
                
                val room = liveKitCallManager.room
                if (room == null) {
                    // break, unlike return, falls through to the final log, which reports a count
                    // that includes this last cycle.
                    break
                }
                
                // Skip media flow monitoring for conference calls
                if (isConference) {
                    if (monitoringCycleCount == 1) {
                        android.util.Log.d("CallActivity", "📊 Media flow monitoring skipped for conference call")
                    }
                    // The loop keeps sleeping and counting for conferences, so it ends only when
                    // the room disappears or on cancellation.
                    continue
                }
                
                val participants = room.remoteParticipants
                
                // Only log every 10th cycle
                if (monitoringCycleCount % 10 == 1) {
                    android.util.Log.d("CallActivity", "📊 Media flow monitoring cycle #$monitoringCycleCount, participants: ${participants.size}")
                }
                
                // For each participant, check the WebRTC statistics of their tracks
                for (participant in participants.values) {
                    // Participants without an identity value are skipped, and their tracks are not
                    // checked.
                    val actualIdentity = participant.identity?.value ?: continue
                    
                    var tracksChecked = 0
                    var statsReceived = 0
                    
                    // Check statistics for all tracks of the participant
                    for (publication in participant.trackPublications.values) {
                        val track = publication.track ?: continue
                        tracksChecked++
                        
                        try {
                            // Get WebRTC statistics for this track
                            track.getRTCStats { statsReport ->
                                if (statsReport == null) {
                                    if (monitoringCycleCount % 10 == 1) {
                                        android.util.Log.d("CallActivity", "📊 No statistics yet for track ${track.kind}")
                                    }
                                    // This returns from the lambda only, so the other tracks and
                                    // participants are still processed.
                                    return@getRTCStats
                                }
                                statsReceived++
                                
                                // Find inbound-rtp statistics that show received data
                                val isAudio = track.kind == Track.Kind.AUDIO
                                
                                // A report can hold several inbound-rtp entries, and each one with
                                // bytesReceived leads to its own checkMediaFlow call. All other
                                // stat types are ignored.
                                for (stats in statsReport.statsMap.values) {
                                    if (stats.type == "inbound-rtp") {
                                        // Get bytesReceived from statistics
                                        val bytesReceived = stats.members["bytesReceived"] as? Number
                                        
                                        // An absent or non-numeric bytesReceived fails the as?
                                        // cast and is skipped without an error.
                                        if (bytesReceived != null) {
                                            // Check the flow of data using bytesReceived only
                                            checkMediaFlow(
                                                bytesReceived = bytesReceived.toLong(),
                                                participantIdentity = actualIdentity,
                                                isAudioTrack = isAudio
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // This only catches exceptions thrown while making the getRTCStats
                            // call for this track. The track is skipped and the others are still
                            // checked.
                            android.util.Log.w("CallActivity", "📊 Error getting stats for track: ${e.message}")
                        }
                    }
                    
                    // Log summary every 10th cycle
                    if (monitoringCycleCount % 10 == 1 && tracksChecked > 0) {
                        android.util.Log.d("CallActivity", "📊 Checked $tracksChecked tracks for ${actualIdentity.take(8)}..., stats available: $statsReceived")
                    }
                }
                
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so the generic handler below does not swallow cancellation and keep the
                // loop running.
                throw e
            } catch (e: Exception) {
                android.util.Log.e("CallActivity", "📊 Error in media flow monitoring: ${e.message}")
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        android.util.Log.d("CallActivity", "📊 Media flow monitoring cancelled")
        throw e
    }
    
    // This is reached only through the null-room break, because cancellation is rethrown before
    // it.
    android.util.Log.i("CallActivity", "📊 Media flow monitoring stopped after $monitoringCycleCount cycles")
}
