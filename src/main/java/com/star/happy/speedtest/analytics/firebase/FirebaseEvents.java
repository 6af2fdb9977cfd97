package com.star.happy.speedtest.analytics.firebase;

import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which is not available in this build. Each event is written to
 * logcat under the tag "FirebaseEvents" instead of being sent.
 */
public class FirebaseEvents {

    private static final String TAG = "FirebaseEvents";

    private FirebaseEvents() {
    }

    /**
     * The event name is the whole log message, so a reader of the log sees exactly the name that
     * would have been sent.
     */
    public static void logEvent(String name) {
        Log.i(TAG, name);
    }
}
