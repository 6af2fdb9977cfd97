// Stand-in for the Xiaomi Mi Push SDK's broadcast receiver base class. The push service (here the
// stand-in MiPushClient, or a test) delivers by broadcasting ACTION; the extra EXTRA_TYPE names
// the one callback the intent is for.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class PushMessageReceiver extends BroadcastReceiver {

    /** The action the app's receiver is registered for. */
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** String extra: which callback the intent is for, one of the TYPE_ values. */
    public static final String EXTRA_TYPE = "type";
    /** Serializable extra holding a MiPushMessage, for the message types. */
    public static final String EXTRA_MESSAGE = "message";
    /** Serializable extra holding a MiPushCommandMessage, for TYPE_COMMAND. */
    public static final String EXTRA_COMMAND = "command";

    public static final String TYPE_ARRIVED = "arrived";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_PASS_THROUGH = "pass_through";
    public static final String TYPE_COMMAND = "command";

    /** Name of the command that reports a registration. */
    public static final String COMMAND_REGISTER = "register";

    /**
     * Hands the delivered message or command result to its callback. Intents with an unknown type
     * or without the matching extra are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            Serializable command = serializableExtra(intent, EXTRA_COMMAND);
            if (command instanceof MiPushCommandMessage) {
                MiPushCommandMessage result = (MiPushCommandMessage) command;
                // A registration is reported to both callbacks, the specific one first.
                if (COMMAND_REGISTER.equals(result.getCommand())) {
                    onReceiveRegisterResult(context, result);
                }
                onCommandResult(context, result);
            }
            return;
        }
        Serializable extra = serializableExtra(intent, EXTRA_MESSAGE);
        if (!(extra instanceof MiPushMessage)) {
            return;
        }
        MiPushMessage message = (MiPushMessage) extra;
        if (TYPE_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if (TYPE_PASS_THROUGH.equals(type)) {
            onReceivePassThroughMessage(context, message);
        }
    }

    /** A notification message was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The user tapped a notification message. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A message for the app itself, with no notification. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** The result of any command, registration included. */
    public void onCommandResult(Context context, MiPushCommandMessage result) {
    }

    /** The result of registering with the push service. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage result) {
    }

    // The typed getSerializableExtra(String, Class) only exists from API 33.
    @SuppressWarnings("deprecation")
    private static Serializable serializableExtra(Intent intent, String name) {
        return intent.getSerializableExtra(name);
    }

}
