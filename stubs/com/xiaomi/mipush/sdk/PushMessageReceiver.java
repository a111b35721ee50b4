// Stand-in for the Xiaomi push receiver base: onReceive hands the broadcast to the callback that a subclass
// overrides, picked by its action and extras. RECEIVE_MESSAGE with the String extra "regid":
// onReceiveRegisterResult with a "register" command message, result code 0 and the regid as its argument;
// RECEIVE_MESSAGE with the boolean extra "clicked" true: onNotificationMessageClicked; other RECEIVE_MESSAGE:
// onReceivePassThroughMessage; MESSAGE_ARRIVED: onNotificationMessageArrived (these three with a message of
// the String extra "content"). ERROR: onCommandResult with a "register" command message of the int extra
// "code" (-1 when absent) and the String extra "reason".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(action)) {
            if (intent.hasExtra("regid")) {
                onReceiveRegisterResult(context, command(0, null,
                        Collections.singletonList(intent.getStringExtra("regid"))));
            } else if (intent.getBooleanExtra("clicked", false)) {
                onNotificationMessageClicked(context, message(intent));
            } else {
                onReceivePassThroughMessage(context, message(intent));
            }
        } else if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(action)) {
            onNotificationMessageArrived(context, message(intent));
        } else if ("com.xiaomi.mipush.ERROR".equals(action)) {
            onCommandResult(context, command(intent.getIntExtra("code", -1), intent.getStringExtra("reason"), null));
        }
    }

    private static MiPushCommandMessage command(long resultCode, String reason, List<String> arguments) {
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand("register");
        command.setResultCode(resultCode);
        command.setReason(reason);
        command.setCommandArguments(arguments);
        return command;
    }

    private static MiPushMessage message(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        return message;
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
