// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real one is started by
// Google Play services): the app's subclass is found by its MESSAGING_EVENT intent filter in the
// manifest and gets pushes through FirebaseMessagingHost.
package com.google.firebase.messaging;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** Started as the system starts a service: attached to the app's context and application, then onCreate. */
    final void start(Context context) {
        attach(context, null, getClass().getName(), null, (Application) context.getApplicationContext(), null);
        // onStartCommand is never called here, unlike a system start.
        onCreate();
    }
}
