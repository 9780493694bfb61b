/*
 * Sets one delivery status on each listed message in turn; a failure is logged and the loop
 * continues with the next id.
 */
package org.caltevex.mygram.service

import android.util.Log

/**
 * Batch update delivery status for multiple messages.
 */
internal suspend fun FcmService.updateDeliveryStatusBulk(messageIds: List<String>, statusInt: Int) {
    for (messageId in messageIds) {
        try {
            messageRepository.updateDeliveryStatus(messageId, statusInt)
        } catch (e: Exception) {
            Log.w("FcmService", "⚠️ Failed to update bulk delivery status: ${e.message}")
        }
    }
}
