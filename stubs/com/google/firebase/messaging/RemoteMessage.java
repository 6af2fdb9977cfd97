// Stand-in for Firebase Cloud Messaging's received message: here just its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The message's key/value data. */
    public Map<String, String> getData() {
        return data;
    }

}
