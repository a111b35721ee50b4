// Stand-in for the Huawei HMS push receiver base: onReceive hands the broadcast to the callback that a
// subclass overrides, picked by its action. REGISTRATION: onToken with the String extra "token" and all of
// the intent's extras as the Bundle (the app reads "belongId" from it). RECEIVE: onPushMsg with the String
// extra "msg" as UTF-8 bytes. CLICK: onEvent NOTIFICATION_OPENED, or NOTIFICATION_CLICK_BTN when the boolean
// extra "button" is true, with the extras as the Bundle (the app reads "pushNotifyId" and "pushMsg").
// PUSH_STATE: onPushState with the boolean extra "state".
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            String msg = intent.getStringExtra("msg");
            onPushMsg(context, msg == null ? new byte[0] : msg.getBytes(StandardCharsets.UTF_8), extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, intent.getBooleanExtra("button", false) ? Event.NOTIFICATION_CLICK_BTN
                    : Event.NOTIFICATION_OPENED, extras);
        } else if ("com.huawei.intent.action.PUSH_STATE".equals(action)) {
            onPushState(context, intent.getBooleanExtra("state", false));
        }
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
