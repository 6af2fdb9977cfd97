package com.star.happy.speedtest.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. init must run first; SpeedApplication calls it
 * in onCreate. Writes use apply(), so they never block the calling thread.
 */
public class Prefs {
    private static final String FILE_NAME = "speed_prefs";

    /** The version the app states everywhere (settings, feedback, analytics events). */
    private static final String APP_VERSION = "1.0.6.3";

    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_UPGRADE_URL = "upgrade_url";
    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
    private static final String KEY_RATE_DIALOG_SHOW_TIME = "speed_rate_dialog_show_time";
    private static final String KEY_USER_FIRST_USE = "user_first_use";
    private static final String KEY_APP_VERSION = "app_version";

    private static Context appContext;

    private Prefs() {
    }

    public static void init(Context context) {
        // The application context is kept, so an activity passed here is not leaked.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    private static SharedPreferences prefs() {
        // The framework caches the instance per file name, so this lookup is cheap.
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean isPrivacyAgreed() {
        return getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void agreePrivacy() {
        setBoolean(KEY_PRIVACY_AGREED, true);
    }

    /**
     * The URL pushed with an upgrade message, or "" when none is stored.
     */
    public static String getUpgradeUrl() {
        return prefs().getString(KEY_UPGRADE_URL, "");
    }

    /**
     * A null URL removes the stored one, as putString does with null.
     */
    public static void setUpgradeUrl(String url) {
        prefs().edit().putString(KEY_UPGRADE_URL, url).apply();
    }

    public static void recordFirstOpenTime() {
        setLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis());
    }

    /**
     * 0 until recordFirstOpenTime has run.
     */
    public static long getFirstOpenTime() {
        return getLong(KEY_FIRST_OPEN_TIME, 0L);
    }

    public static int getSpeedRateDialogShowCount() {
        return getInt(KEY_RATE_DIALOG_SHOW_TIME, 0);
    }

    public static void setSpeedRateDialogShowCount(int count) {
        setInt(KEY_RATE_DIALOG_SHOW_TIME, count);
    }

    /**
     * True until setUserFirstUse(false), so a fresh install counts as a first use.
     */
    public static boolean isUserFirstUse() {
        return getBoolean(KEY_USER_FIRST_USE, true);
    }

    public static void setUserFirstUse(boolean firstUse) {
        setBoolean(KEY_USER_FIRST_USE, firstUse);
    }

    /**
     * Forgets a stored upgrade URL once the app runs a version other than the stored one, so the
     * upgrade prompt stops after the user has upgraded. A fresh install (no stored version) keeps
     * it. The running version is then stored.
     */
    public static void checkVersionUpgrade() {
        String stored = prefs().getString(KEY_APP_VERSION, null);
        SharedPreferences.Editor editor = prefs().edit();
        if (stored != null && !stored.equals(APP_VERSION)) {
            editor.remove(KEY_UPGRADE_URL);
        }
        editor.putString(KEY_APP_VERSION, APP_VERSION).apply();
    }
}
