// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a push service): keeps the set of subscribed topics.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Immediate here; Firebase returns an asynchronous Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    // For tests: the topics currently subscribed.
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
