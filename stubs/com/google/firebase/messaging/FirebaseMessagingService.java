// Stand-in for Firebase Cloud Messaging's message service. Whoever starts the service plays the
// push server: the start intent's extras are the message's data, or, with the extra
// message_type = deleted_messages, the intent reports that pending messages were deleted.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** The action the service is registered for in the manifest. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** String extra naming the kind of event; absent for an ordinary message. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    /** EXTRA_MESSAGE_TYPE value: the server deleted messages that were not delivered. */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(dataOf(intent.getExtras())));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the server deleted messages that were not delivered. */
    public void onDeletedMessages() {
    }

    /** Copies the extras into a string map; values that are not null are turned into text. */
    @SuppressWarnings("deprecation") // Bundle.get(String): the extras' types are not known here.
    private static Map<String, String> dataOf(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        return data;
    }

}
