package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push service's client (Firebase is not served here): keeps the set of topics
 * this install is subscribed to; FirebaseMessagingService delivers only their messages.
 */
public class FirebaseMessaging {

    private static final String TOPICS_PREFIX = "/topics/";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // No topic-name check is made here, unlike Firebase, which throws on an invalid name.
        topics.add(topicName(topic));
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topicName(topic));
    }

    boolean isSubscribed(String topic) {
        return topics.contains(topicName(topic));
    }

    /** "/topics/global" and "global" name the same topic. */
    static String topicName(String topic) {
        return topic.startsWith(TOPICS_PREFIX) ? topic.substring(TOPICS_PREFIX.length()) : topic;
    }

    static boolean isTopic(String from) {
        return from.startsWith(TOPICS_PREFIX);
    }
}
