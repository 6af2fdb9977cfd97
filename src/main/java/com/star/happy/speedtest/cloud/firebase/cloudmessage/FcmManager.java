/*
 * Turns the extras of a notification launch into the Intent to start and subscribes the device to
 * an FCM topic named after its language. getFcmIntent reads noti_op: 1 opens MainActivity with
 * test_speed, 2 opens BoostActivity, and 3 opens SignalActivity. Value 4 opens MainActivity with
 * the whole bundle as push_upgrade, and any other or missing value opens plain MainActivity. Each
 * call also issues a topic subscription, whatever the bundle holds.
 */
package com.star.happy.speedtest.cloud.firebase.cloudmessage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.util.DebugLog;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;

import java.util.Locale;

public final class FcmManager {

    private static String TAG = "FCMManager";

    private FcmManager() {
    }

    /**
     * The activity provides both the context for the intent and the resources from which the
     * locale is read.
     */
    public static final Intent getFcmIntent(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (bundle != null) {
            String paramOp = bundle.getString("noti_op");
            DebugLog.log(TAG, "getFcmIntent op = " + paramOp);
            if (TextUtils.equals(paramOp, "1")) {
                intent.putExtra("test_speed", true);
            } else if (TextUtils.equals(paramOp, "2")) {
                // Replacing the intent drops any extras, so BoostActivity and SignalActivity are
                // started with none.
                intent = new Intent(activity, BoostActivity.class);
            } else if (TextUtils.equals(paramOp, "3")) {
                intent = new Intent(activity, SignalActivity.class);
            } else if (TextUtils.equals(paramOp, "4")) {
                // The whole incoming bundle is nested, including noti_op and any other keys the
                // sender added.
                intent.putExtra("push_upgrade", bundle);
            }
        } else {
            DebugLog.log(TAG, "getFcmIntent bundle null");
        }
        // Subscribe to locale topic.
        Resources res = activity.getResources();
        String topic = null;
        if (res != null) {
            Configuration configuration = res.getConfiguration();
            if (configuration != null) {
                // configuration.locale is the primary locale. For example, an English device gives
                // the topic English, while a non-ASCII language name becomes percent-escaped
                // UTF-8.
                Locale locale = configuration.locale;
                if (locale != null) {
                    // The topic is the language name as shown in the device's default locale, so
                    // it changes with the device language. It is percent-encoded, as FCM topic
                    // names allow only ASCII letters, digits and -_.~%.
                    topic = Uri.encode(locale.getDisplayLanguage());
                }
            }
        }
        subscribeTopic(topic);
        return intent;
    }

    /**
     * A null topic does nothing. Otherwise the listener logs an event named subscribe_, then
     * task.isSuccessful(), then the topic.
     */
    public static final void subscribeTopic(final String topic) {
        if (topic == null) {
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public final void onComplete(Task<Void> task) {
                        // For example, a successful subscription to English logs
                        // subscribe_true_English.
                        FirebaseEvents.logEvent("subscribe_" + task.isSuccessful() + "_" + topic);
                    }
                });
    }

}
