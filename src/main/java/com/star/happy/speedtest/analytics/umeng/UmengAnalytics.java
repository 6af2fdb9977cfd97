package com.star.happy.speedtest.analytics.umeng;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics, which is not available in this build. Events are written to logcat
 * under the tag "UmengAnalytics" instead of being sent.
 */
public class UmengAnalytics {

    private static final String TAG = "UmengAnalytics";

    private UmengAnalytics() {
    }

    /**
     * There is no service to set up, so nothing is done and no event is logged.
     */
    public static void init(Context context) {
    }

    /**
     * The event name is the whole log message.
     */
    public static void onEvent(String name) {
        Log.i(TAG, name);
    }

    /**
     * Logged as the name, a space and the map, for example "rate_us {star=5}". A null map is
     * logged as "null".
     */
    public static void onEventMap(String name, Map<String, String> map) {
        Log.i(TAG, name + " " + map);
    }
}
