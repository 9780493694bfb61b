package org.caltevex.mygram.service

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The incoming call notification, posted under the call id as its tag.
 */
object IncomingCallNotificationManager {
    const val NOTIFICATION_ID = 2001

    fun cancel(context: Context, callId: String) {
        NotificationManagerCompat.from(context).cancel(callId, NOTIFICATION_ID)
    }
}
