package com.star.happy.speedtest.core.boot;

import android.app.Application;

/**
 * First start-up step of SpeedApplication.onCreate. It runs before SpeedApplication's instance is
 * set, so nothing here may read AppConfig or SpeedApplication.getAppContext().
 */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    /**
     * Does nothing. Every start-up step the app needs (preferences, ads, screen metrics, work,
     * analytics, push) is called by SpeedApplication itself once the application instance is set,
     * and nothing else has to run before that point.
     */
    public static void init(Application application) {
    }
}
