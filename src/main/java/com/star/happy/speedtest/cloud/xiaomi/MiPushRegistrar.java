package com.star.happy.speedtest.cloud.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.l;

public class MiPushRegistrar {

    /**
     * Passes the Mi app ID and key strings to l.c along with the given context.
     */
    public static void register(Context context) {
        l.c(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

}
