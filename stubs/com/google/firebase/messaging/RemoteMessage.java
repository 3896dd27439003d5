// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served: only the
// members the app calls. Plain stand-in: a message holding its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() { return data; }
}
