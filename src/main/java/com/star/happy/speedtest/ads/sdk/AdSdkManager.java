package com.star.happy.speedtest.ads.sdk;

import android.content.Context;

/**
 * Manager of the second ad SDK. Ads are off in this app, so it only holds the context it was
 * initialised with until release drops it.
 */
public class AdSdkManager {

    private static final AdSdkManager instance = new AdSdkManager();

    private Context context;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        return instance;
    }

    /**
     * SpeedApplication passes itself, so the context held here lives as long as the process.
     */
    public static void init(Context context) {
        instance.context = context;
    }

    /**
     * Safe to call more than once, and before init.
     */
    public void release() {
        context = null;
    }
}
