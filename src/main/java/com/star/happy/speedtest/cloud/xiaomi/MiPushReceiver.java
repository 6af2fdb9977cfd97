/*
 * Handles Xiaomi push SDK callbacks. It logs arrival and click events to Umeng and Firebase, and
 * on a click turns the message's noti_op extra into an activity launch. If MainActivity is
 * running, the op picks the target activity directly. Otherwise SplashActivity is started with
 * noti_op and upgrade_url as extras. Command and register results read a result code or reason,
 * and neither branch acts on it.
 */
package com.star.happy.speedtest.cloud.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.SplashActivity;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.analytics.umeng.UmengAnalytics;
import com.star.happy.speedtest.util.DebugLog;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String content;
        if (!TextUtils.isEmpty(miPushMessage.getContent())) {
            content = miPushMessage.getContent();
        } else {
            if (!TextUtils.isEmpty(miPushMessage.getDescription())) {
                content = miPushMessage.getDescription();
            }
        }
        // Both analytics events fire for every arriving notification, before the debug log.
        UmengAnalytics.onEventMap("mi_push_arrived", miPushMessage.getExtra());
        FirebaseEvents.logEvent("mi_push_arrived");
        DebugLog.log("MiPushReceiver", "onNotificationMessageArrived: "
                + miPushMessage.getExtra().toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

        String content;
        if (!TextUtils.isEmpty(miPushMessage.getContent())) {
            content = miPushMessage.getContent();
        } else {
            if (!TextUtils.isEmpty(miPushMessage.getDescription())) {
                content = miPushMessage.getDescription();
            }
        }
        UmengAnalytics.onEventMap("mi_push_click", miPushMessage.getExtra());
        FirebaseEvents.logEvent("mi_push_click");
        // A message with no extras, or with an empty noti_op, only logs the click events and
        // starts nothing.
        if (miPushMessage.getExtra() != null) {
            Map<String, String> paramMap = miPushMessage.getExtra();
            DebugLog.log("MiPushReceiver", "onNotificationMessageClicked: " + paramMap.toString());
            String paramOp = paramMap.get("noti_op");
            DebugLog.log("MiPushReceiver", "onNotificationMessageClicked: noti_op = " + paramOp + ", MainActivity is live = " + MainActivity.isRunning);
            if (!TextUtils.isEmpty(paramOp)) {
                Intent intent = new Intent(context, MainActivity.class);
                // The static MainActivity.isRunning flag decides between routing directly and
                // going through the splash screen.
                if (MainActivity.isRunning) {
                    // An op outside 1 to 4 matches no case, leaving a plain MainActivity intent
                    // with no extras.
                    switch (paramOp) {
                        case "1":
                            intent.putExtra("test_speed", true);
                            break;
                        case "2":
                            intent = new Intent(context, BoostActivity.class);
                            break;
                        case "3":
                            intent = new Intent(context, SignalActivity.class);
                            break;
                        case "4":
                            // Unlike the FCM path, only upgrade_url is passed on, in a fresh
                            // bundle under push_upgrade.
                            Bundle bundle = new Bundle();
                            bundle.putString("upgrade_url", paramMap.get("upgrade_url"));
                            intent.putExtra("push_upgrade", bundle);
                            break;
                    }
                } else {
                    // Passes noti_op under the same key that FcmManager.getFcmIntent reads from
                    // its bundle, together with upgrade_url.
                    intent = new Intent(context, SplashActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("noti_op", paramOp);
                    bundle.putString("upgrade_url", paramMap.get("upgrade_url"));
                    intent.putExtras(bundle);
                }
                // NEW_TASK is required because the context here is not an Activity. CLEAR_TOP
                // makes an existing instance of the target come to the front, with any activities
                // above it removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        String content;
        if (!TextUtils.isEmpty(miPushMessage.getContent())) {
            content = miPushMessage.getContent();
        } else {
            if (!TextUtils.isEmpty(miPushMessage.getDescription())) {
                content = miPushMessage.getDescription();
            }
        }
        DebugLog.log("MiPushReceiver", "onReceivePassThroughMessage: "
                + miPushMessage.getExtra().toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommand) {
        String command = miPushCommand.getCommand();
        List<String> arguments = miPushCommand.getCommandArguments();
        // cmdArg1 is the first argument, or null when the list is null or empty. cmdArg2 is the
        // second argument, or null when there are fewer than two.
        String cmdArg1 = ((arguments == null || arguments.size() <= 0) ? null : arguments.get(0));
        String cmdArg2 = ((arguments == null || arguments.size() <= 1) ? null : arguments.get(1));
        // Assigned in every branch that reaches the check below, because the else branch returns
        // first.
        long resultCode;
        // Only the listed command strings read getResultCode(). Any other command reads getReason()
        // and returns before the result check.
        if ("register".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("set-alias".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("unset-alias".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("set-account".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("unset-account".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("subscribe-topic".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("unsubscibe-topic".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else if ("accept-time".equals(command)) {
            resultCode = miPushCommand.getResultCode();
        } else {
            miPushCommand.getReason();
            return;
        }
        if (resultCode == 0) {
        } else {
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommand) {
        String command = miPushCommand.getCommand();
        List<String> arguments = miPushCommand.getCommandArguments();
        // First command argument, or null when the list is null or empty.
        String cmdArg1 = ((arguments == null || arguments.size() <= 0) ? null : arguments.get(0));
        long resultCode;
        // Only the register command reads getResultCode(). Every other command reads getReason()
        // instead.
        if ("register".equals(command)) {
            resultCode = miPushCommand.getResultCode();
            if (resultCode == 0) {
            } else {
            }
        } else {
            miPushCommand.getReason();
        }
    }
}
