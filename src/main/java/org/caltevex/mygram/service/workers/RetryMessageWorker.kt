/*
 * Runs as a WorkManager coroutine job that moves old unsent messages for the default server into
 * the failed state. It reads pending messages from MessageDao and marks each one as failed if its
 * timestamp is more than 60 seconds before the run time. It then reads the failed list, but only
 * to log a count. Any exception from the DAO returns Result.retry(), so WorkManager runs the job
 * again later.
 */
package org.caltevex.mygram.service.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import org.caltevex.mygram.data.local.db.dao.MessageDao

class RetryMessageWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val messageDao: MessageDao
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "RetryMessageWorker"
        const val WORK_NAME = "retry_message_work"
        private const val DEFAULT_SERVER_ID = "default"
        /**
         * Age limit checked against message.timestamp: with now at 1,000,000 ms, a message stamped
         * 939,999 is swept and one stamped 940,000 is kept.
         */
        private const val STALE_SENDING_THRESHOLD_MS = 60_000L
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "📨 RetryMessageWorker started")
        try {
            // 1. Get all pending messages
            val pendingMessages = messageDao.getPendingMessages(DEFAULT_SERVER_ID)
            // Read once, so every message in this run is compared against the same cutoff.
            val now = System.currentTimeMillis()

            // 2. Sweep stale SENDING messages → FAILED
            var totalCleaned = 0
            pendingMessages.forEach { message ->
                if (message.timestamp.time < now - STALE_SENDING_THRESHOLD_MS) {
                    messageDao.markAsFailed(message.localUUID, "Stale: message stuck in SENDING for over 1 min")
                    totalCleaned++
                }
            }

            // 3. Get all failed messages via the DAO
            val failedMessages = messageDao.getFailedMessages(DEFAULT_SERVER_ID)

            if (totalCleaned == 0 && failedMessages.isEmpty()) {
                Log.d(TAG, "✅ No stale or failed messages")
            } else {
                Log.d(TAG, "⚠️ Marked $totalCleaned stale SENDING → FAILED. Total failed: ${failedMessages.size}")
            }

            Log.d(TAG, "✅ RetryMessageWorker completed")
            return Result.success()

        } catch (e: Exception) {
            Log.e(TAG, "❌ RetryMessageWorker failed: ${e.message}", e)
            return Result.retry()
        }
    }
}
