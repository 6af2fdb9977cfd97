package com.star.happy.speedtest.cloud.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushRegistrar {

    /**
     * Passes the Mi app ID and key strings to MiPushClient.registerPush along with the given
     * context.
     */
    public static void register(Context context) {
        MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

}
