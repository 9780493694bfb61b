// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data push as the server sent it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public final class RemoteMessage {
    private final Map<String, String> data;
    /**
     * A fresh UUID, not an ID issued by FCM.
     */
    private final String messageId = UUID.randomUUID().toString();

    RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
