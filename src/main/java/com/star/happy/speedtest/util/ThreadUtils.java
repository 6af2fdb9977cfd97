package com.star.happy.speedtest.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread counterpart of ThreadHelper: runs tasks on the UI thread through one Handler, so
 * removeCallbacks finds tasks posted by any caller.
 */
public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Removes pending posts of this exact Runnable; one that is already running is not stopped.
     */
    public static void removeCallbacks(Runnable task) {
        mainHandler.removeCallbacks(task);
    }
}
