// Part of the Firebase Cloud Messaging stand-in: the delivery side that Google Play services
// plays on a phone. The host hands it the pushes its server sends (deliver, e.g. as the server
// stand-in's pushListener); pushes for this install's token go to the app's messaging service,
// one at a time on the messaging thread, as FCM delivers them.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class FirebaseMessagingHost {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Firebase-Messaging");
        thread.setDaemon(true);
        return thread;
    });
    private static FirebaseMessagingService service;

    private FirebaseMessagingHost() {
    }

    /** A push the server sent to token; dropped when token is not this install's. */
    public static void deliver(String token, Map<String, String> data) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        EXECUTOR.execute(() -> {
            if (!token.equals(messaging.currentToken())) return;
            withService(messaging.context(), s -> s.onMessageReceived(new RemoteMessage(data)));
        });
    }

    static synchronized void reset() {
        service = null;
    }

    static synchronized void withService(Context context, Consumer<FirebaseMessagingService> action) {
        if (service == null) {
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
            if (found.isEmpty()) return;
            try {
                // The service made here is kept until reset, and onDestroy never runs. A service
                // the system starts is destroyed when it stops.
                FirebaseMessagingService created = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
                created.start(context);
                service = created;
            } catch (ReflectiveOperationException e) {
                return; // the app's service is not in this build
            }
        }
        action.accept(service);
    }
}
