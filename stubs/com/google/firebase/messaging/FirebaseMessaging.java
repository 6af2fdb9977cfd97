// Stand-in for Firebase Cloud Messaging's entry point, limited to topic subscription. There is no
// server here: a subscription succeeds when the topic name is one FCM accepts, and the subscribed
// topics are only kept in memory.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    /** Topic names FCM accepts. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {
    }

    /** The instance. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Subscribes to a topic. The returned task is already complete; it fails for a null topic or a
     * name outside FCM's allowed characters and length.
     */
    public Task<Void> subscribeToTopic(String topic) {
        boolean valid = topic != null && TOPIC_NAME.matcher(topic).matches();
        if (valid) {
            synchronized (topics) {
                topics.add(topic);
            }
        }
        return new Task<>(valid);
    }

}
