/*
 * Promotes the service to a foreground phone-call service under an ongoing, low-importance
 * notification each time it receives a start command. A companion flag that outlives instances is
 * set there and cleared in onDestroy, so readers never need a binding, which onBind refuses.
 */
package org.caltevex.mygram.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.caltevex.mygram.R

/**
 * Keeps the process in the foreground while a call runs; isRunning tells the call bar whether a
 * call is still held.
 */
class CallForegroundService : Service() {
    companion object {
        private const val CHANNEL_ID = "call_foreground_channel"
        private const val NOTIFICATION_ID = 2002

        /**
         * Volatile, so isRunning called from another thread sees the latest value written by
         * onStartCommand or onDestroy.
         */
        @Volatile
        private var running = false

        fun isRunning(): Boolean = running
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating the channel on every start is harmless, because an existing channel with this
        // id is kept rather than duplicated.
        notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Звонок", NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle("Идет звонок")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .build()
        // A repeated start reposts the same notification under id 2002 instead of adding a second
        // one.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        // Set only after startForeground returns, so a start that throws leaves the flag false.
        running = true
        // If the process is killed, the service is not recreated, and a new process starts with
        // the flag false.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
