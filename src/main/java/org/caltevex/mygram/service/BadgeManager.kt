package org.caltevex.mygram.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationCompat
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.db.dao.ContactDao

/**
 * Keeps the launcher icon badge at the total unread count of all contacts. Android shows a badge
 * through a notification of a channel with badges on: it carries the count as its number and is
 * removed when nothing is unread.
 */
@Singleton
class BadgeManager @Inject constructor(
    private val contactDao: ContactDao,
    private val context: Context
) {
    companion object {
        private const val TAG = "BadgeManager"
        private const val CHANNEL_ID = "unread_badge_channel"
        private const val NOTIFICATION_ID = 1001
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Reads the unread total from the database and shows it on the badge; returns at once. */
    fun updateBadge() {
        scope.launch {
            val count = contactDao.getTotalUnreadCount() ?: 0
            val manager = context.getSystemService(NotificationManager::class.java)!!
            if (count <= 0) {
                manager.cancel(NOTIFICATION_ID)
            } else {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Непрочитанные", NotificationManager.IMPORTANCE_MIN).apply { setShowBadge(true) }
                )
                manager.notify(NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                    .setContentTitle("Непрочитанных сообщений: $count")
                    .setNumber(count)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setSilent(true)
                    .build())
            }
            Log.d(TAG, "🔢 Badge: $count")
        }
    }
}
