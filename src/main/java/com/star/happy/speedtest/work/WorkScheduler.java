package com.star.happy.speedtest.work;

import android.content.Context;

/**
 * Schedules the app's background work at start-up. SpeedApplication reaches it through the shared
 * scheduler instance.
 */
public class WorkScheduler {

    public static final WorkScheduler scheduler = new WorkScheduler();

    private WorkScheduler() {
    }

    /**
     * The app defines no background work yet, so there is nothing to schedule and this returns
     * without doing anything.
     */
    public void schedule(Context context) {
    }
}
