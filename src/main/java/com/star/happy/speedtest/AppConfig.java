/*
 * Reads the app's distribution channel once, from manifest meta-data, when the class is first
 * loaded, and derives the store link from that channel. Static fields are set in textual order, so
 * channel is filled before buildStoreUrl switches on it.
 */
package com.star.happy.speedtest;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppConfig {

    /**
     * Set at class load through SpeedApplication.getAppContext(), so the application must already
     * have stored its instance before this class is first touched.
     */
    public static final String channel = readChannel();
    public static final String storeUrl = buildStoreUrl();

    private static String buildStoreUrl() {
        // Any channel other than the single matched case falls through to the Play store listing,
        // including the empty string that readChannel returns when the lookup fails.
        switch (channel) {
            case "xiaomi":
                return "http://app.xiaomi.com/detail/1340528";
            default:
                return "https://play.google.com/store/apps/details?id=com.star.happy.speedtest.netmanager";
        }
    }

    // Reads the distribution channel from the APP_CHANNEL manifest meta-data
    public static String readChannel() {
        ApplicationInfo applicationInfo;
        try {
            PackageManager packageManager = SpeedApplication.getAppContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    SpeedApplication.getAppContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("APP_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; the empty channel then gives the default
        // store link and makes isGoogleChannel false.
        return "";
    }

    public static boolean isGoogleChannel() {
        return TextUtils.equals(channel, "google");
    }
}
