/*
 * Entry point of the process. It stores the application as a static context, then sets up
 * preferences, ads, screen metrics, scheduled work, analytics and push registration in that order.
 * appInstance is assigned only after AppBootstrap.init returns, so getAppContext gives null during
 * that call. Prefs.init comes right after the assignment and before every later step that reads
 * preferences.
 */
package com.star.happy.speedtest;

import android.app.Application;
import android.content.Context;

import com.star.happy.speedtest.core.boot.AppBootstrap;

import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.ads.sdk.AdSdkManager;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.analytics.umeng.UmengAnalytics;
import com.star.happy.speedtest.cloud.xiaomi.MiPushRegistrar;
import com.star.happy.speedtest.util.DisplayUtils;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.work.WorkScheduler;

public class SpeedApplication extends Application {

    /**
     * Null until onCreate assigns it.
     */
    private static Application appInstance;

    public static Context getAppContext() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
        appInstance = this;
        Prefs.init(appInstance);
        AdManager.getInstance().init();
        DisplayUtils.initScreenMetrics(appInstance);
        Prefs.checkVersionUpgrade();
        WorkScheduler.scheduler.schedule(appInstance);
        UmengAnalytics.init(appInstance);
        MiPushRegistrar.register(appInstance);
        AdSdkManager.init(appInstance);
        if (Prefs.isPrivacyAgreed()) {
            // Logged only after consent. Dots are stripped from the literal, so channel "google"
            // gives "1063google". Reading AppConfig.channel here loads AppConfig, which needs
            // appInstance set first.
            String version = "1.0.6.3".replaceAll("\\.", "") +  AppConfig.channel;
            FirebaseEvents.logEvent(version);
            UmengAnalytics.onEvent(version);
        }
    }
}
