/*
 * Asks the user repository to call the given recipients into a conference and only logs the
 * outcome; no failure path rethrows, so callers get no error signal.
 */
package org.caltevex.mygram.ui.call

import android.util.Log

// Send conference invites to the given recipients
internal suspend fun CallActivity.sendInvites(confUuid: String, recipients: List<String>) {
    try {
        Log.d("CallActivity", "📞 Calling conference participants: UUID=$confUuid, recipients=${recipients.size}")
        val result = userRepository.callConferenceParticipants(confUuid, recipients)
        if (result.isSuccess) {
            Log.d("CallActivity", "✅ Successfully sent invites to ${recipients.size} participants")
        } else {
            // The failure's exception appears both in the message text and as the attached
            // throwable.
            Log.e("CallActivity", "❌ Failed to send invites: ${result.exceptionOrNull()?.message}", result.exceptionOrNull())
        }
    } catch (e: Exception) {
        Log.e("CallActivity", "❌ Error sending invites: ${e.message}", e)
    }
}
