// Stand-in for the Xiaomi Mi Push SDK's client entry point, limited to registration. It answers
// as the push service would: the app's own receiver gets a successful "register" result carrying
// a registration id, which is made once and kept in the stand-in's own preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static final String PREFS_NAME = "mipush_stand_in";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    /** Registers the app with the push service under the given app id and key. */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        prefs.edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_APP_KEY, appKey)
                .putString(KEY_REG_ID, regId)
                .apply();

        MiPushCommandMessage result = new MiPushCommandMessage(PushMessageReceiver.COMMAND_REGISTER,
                Collections.singletonList(regId), null, 0L);
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        // Only this app's receiver may see its registration id.
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, result);
        context.sendBroadcast(intent);
    }

}
