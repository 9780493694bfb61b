/*
 * Posts and removes the incoming-call notification. Each call is addressed by its call id as tag
 * plus the fixed id 2001, so show and cancel for one call match while different calls coexist.
 * Tapping the notification, or the system's full-screen launch, opens IncomingCallActivity. The
 * decline action broadcasts to IncomingCallActionReceiver with the call id.
 */
package org.caltevex.mygram.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.caltevex.mygram.R
import org.caltevex.mygram.ui.call.IncomingCallActivity

/**
 * The incoming call notification, posted under the call id as its tag: it opens
 * IncomingCallActivity (full screen) and offers the decline action of IncomingCallActionReceiver.
 */
object IncomingCallNotificationManager {
    /**
     * Shared by every incoming call, because the tag distinguishes them.
     */
    const val NOTIFICATION_ID = 2001
    private const val CHANNEL_ID = "incoming_calls_channel"

    fun show(context: Context, callId: String, callerName: String) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Входящие звонки", NotificationManager.IMPORTANCE_HIGH))
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // Request code 0 and no extras make every call share one screen intent, which does not say
        // which call it is for.
        val screen = PendingIntent.getActivity(context, 0,
            Intent(context, IncomingCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags)
        // The call id's hash is the request code, so each call keeps a distinct decline intent
        // carrying its own call id extra.
        val decline = PendingIntent.getBroadcast(context, callId.hashCode(),
            Intent(IncomingCallActionReceiver.ACTION_DECLINE).setClass(context, IncomingCallActionReceiver::class.java)
                .putExtra(IncomingCallActionReceiver.EXTRA_CALL_ID, callId), flags)
        // Ongoing, so the user cannot swipe it away; it stays until cancel removes it.
        manager.notify(callId, NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_call)
            .setContentTitle(callerName)
            .setContentText("Входящий звонок")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setContentIntent(screen)
            .setFullScreenIntent(screen, true)
            .addAction(R.drawable.ic_call_end, "Отклонить", decline)
            .build())
    }

    fun cancel(context: Context, callId: String) {
        // Removes the notification only when given the call id that show posted it under.
        NotificationManagerCompat.from(context).cancel(callId, NOTIFICATION_ID)
    }
}
