package org.caltevex.mygram.service

import android.content.Context
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.service.workers.RetryMessageWorker
import org.caltevex.mygram.service.workers.RetryUploadWorker

/**
 * Schedules the background workers: the retry sweeps of messages and uploads run periodically
 * while the app is installed, and once more when the app goes to the background.
 */
@Singleton
class BackgroundTaskManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "BackgroundTaskManager"
        private const val SYNC_INTERVAL_MINUTES = 15L
    }

    /** Periodic sweeps (the shortest interval WorkManager allows); kept if already scheduled. */
    fun schedulePeriodicSync() {
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork(RetryMessageWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<RetryMessageWorker>(SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES).build())
        workManager.enqueueUniquePeriodicWork(RetryUploadWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<RetryUploadWorker>(SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES).build())
        Log.d(TAG, "⏰ Periodic retry work scheduled")
    }

    /** One sweep of each right away when the app leaves the foreground. */
    fun onAppBackground() {
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniqueWork("${RetryMessageWorker.WORK_NAME}_now", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<RetryMessageWorker>().build())
        workManager.enqueueUniqueWork("${RetryUploadWorker.WORK_NAME}_now", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<RetryUploadWorker>().build())
        Log.d(TAG, "📤 Retry work enqueued for background")
    }
}
