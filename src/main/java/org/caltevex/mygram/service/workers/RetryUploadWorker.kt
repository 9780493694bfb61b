/*
 * Runs as a WorkManager coroutine job that tidies media attachment transfers. It loads pending
 * uploads and downloads from MediaAttachmentDao and returns early when both lists are empty.
 * Otherwise it marks uploads retried three or more times as failed and deletes old partial
 * download files from the cache. Pending downloads are only counted for the log. An exception from
 * any step returns Result.retry(), so WorkManager runs the job again later.
 */
package org.caltevex.mygram.service.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao

class RetryUploadWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val mediaAttachmentDao: MediaAttachmentDao
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "RetryUploadWorker"
        const val WORK_NAME = "retry_upload_work"
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "📤 RetryUploadWorker started")
        try {
            // 1. Get all pending uploads and downloads
            val pendingUploads = mediaAttachmentDao.getPendingUploads()
            val pendingDownloads = mediaAttachmentDao.getPendingDownloads()

            // Because of this early return, stale temp files are removed only on runs where some
            // upload or download is still pending.
            if (pendingUploads.isEmpty() && pendingDownloads.isEmpty()) {
                Log.d(TAG, "✅ No pending uploads or downloads")
                return Result.success()
            }

            Log.d(TAG, "📤 Found ${pendingUploads.size} pending uploads, ${pendingDownloads.size} pending downloads")

            // 2. Mark uploads that reached the retry limit as FAILED
            pendingUploads.forEach { attachment ->
                if (attachment.uploadRetryCount >= 3) {
                    // This applies at a retry count of 3 or more, so an attachment at 2 stays
                    // pending for another attempt.
                    mediaAttachmentDao.markAsFailed(attachment.localUUID, "Max retry count exceeded")
                    Log.d(TAG, "⛔ Upload permanently failed after ${attachment.uploadRetryCount} retries: ${attachment.fileName}")
                }
            }

            // 3. Clean up stale temp files from incomplete downloads
            cleanupStaleTempFiles()

            Log.d(TAG, "✅ RetryUploadWorker completed")
            return Result.success()

        } catch (e: Exception) {
            Log.e(TAG, "❌ RetryUploadWorker failed: ${e.message}", e)
            return Result.retry()
        }
    }

    private fun cleanupStaleTempFiles() {
        val tempDir = File(applicationContext.cacheDir, "chat_files")
        if (!tempDir.exists()) return

        // With the clock at 10,000,000 ms the cutoff is 8,200,000, so any .downloading file last
        // modified before that is deleted.
        val staleThreshold = System.currentTimeMillis() - (30 * 60 * 1000) // 30 minutes
        // listFiles returns null if the directory cannot be read, and the safe call then does
        // nothing.
        tempDir.listFiles { file -> file.name.endsWith(".downloading") }
            ?.forEach { tempFile ->
                if (tempFile.lastModified() < staleThreshold) {
                    tempFile.delete()
                    Log.d(TAG, "🧹 Deleted stale temp file: ${tempFile.name}")
                }
            }
    }
}
