package com.star.happy.speedtest.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location permission, which Android requires for Wi-Fi scan results and the connected SSID.
 */
public class LocationPermissionUtils {
    /** Request code of requestLocationPermission's system dialog. */
    private static final int REQUEST_CODE_LOCATION = 1001;

    private static final String KEY_SHOW_TIME = "location_permission_show_time";

    private LocationPermissionUtils() {
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location together; from Android 12 the user may grant only the
     * coarse one.
     */
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_CODE_LOCATION);
    }

    /**
     * When the app last showed its location prompt, 0 if never; callers wait a day between
     * prompts.
     */
    public static long getLocationPermissionShowTime() {
        return Prefs.getLong(KEY_SHOW_TIME, 0L);
    }

    public static void recordLocationPermissionShowTime() {
        Prefs.setLong(KEY_SHOW_TIME, System.currentTimeMillis());
    }
}
