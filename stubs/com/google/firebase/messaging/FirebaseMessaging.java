// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the real one needs Google's servers
// and the google-services configuration. The token is made once per install (kept in the app's
// own preferences) and answered through the real play-services-tasks Task API.
package com.google.firebase.messaging;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private final Context context;

    Context context() {
        return context;
    }

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context application = AppGlobals.getInitialApplication();
        // Each application the host starts (a new process on a phone) gets its own instance and service.
        if (instance == null || (application != null && instance.context != application)) {
            instance = new FirebaseMessaging(application);
            FirebaseMessagingHost.reset();
        }
        return instance;
    }

    /** This install's token, made on first request; a new token is also handed to the app's service. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        FirebaseMessagingHost.EXECUTOR.execute(() -> source.setResult(currentToken()));
        return source.getTask();
    }

    synchronized String currentToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // Unlike FCM, where servers issue the token, this one is made here from 32 random
            // bytes, which gives 43 URL-safe Base64 characters.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            prefs.edit().putString(KEY_TOKEN, token).commit();
            String fresh = token;
            FirebaseMessagingHost.withService(context, service -> service.onNewToken(fresh));
        }
        return token;
    }
}
