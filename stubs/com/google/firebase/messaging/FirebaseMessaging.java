// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which is not served: only the
// members the app calls. Plain stand-in: no network; topic subscriptions are only kept in memory.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { topics.add(topic); }

    public void unsubscribeFromTopic(String topic) { topics.remove(topic); }
}
