package com.star.happy.speedtest.util;

import android.content.Context;
import android.widget.Toast;

public class SafeToast {

    private SafeToast() {
    }

    /**
     * Builds the toast on the application context: a toast can outlive the activity that asked for
     * it, and would otherwise keep that activity alive. The caller calls show().
     */
    public static Toast makeText(Context context, int resId, int duration) {
        Context app = context.getApplicationContext();
        return Toast.makeText(app != null ? app : context, resId, duration);
    }
}
