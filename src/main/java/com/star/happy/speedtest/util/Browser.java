package com.star.happy.speedtest.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class Browser {

    private Browser() {
    }

    /**
     * Opens url in whatever app views it. Nothing happens for an empty url or when no app can
     * open it.
     */
    public static void open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Launches packageName when it is installed, otherwise opens url (typically its store page).
     */
    public static void openUrl(Context context, String url, String packageName) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null && start(context, launch)) {
                return;
            }
        }
        open(context, url);
    }

    private static boolean start(Context context, Intent intent) {
        // Callers also pass the application context, which can only start an activity in a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
