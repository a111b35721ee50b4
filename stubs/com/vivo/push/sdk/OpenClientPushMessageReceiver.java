// Stand-in for the vivo push receiver base: onReceive hands the com.vivo.pushclient.action.RECEIVE broadcast
// to the callback that a subclass overrides. With the String extra "regid": onReceiveRegId with it; otherwise
// a notification click: onNotificationMessageClicked with a message of the long extra "msgid" and the String
// extra "content" as its skip content.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.vivo.pushclient.action.RECEIVE".equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra("regid")) {
            onReceiveRegId(context, intent.getStringExtra("regid"));
        } else {
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.setMsgId(intent.getLongExtra("msgid", 0));
            message.setSkipContent(intent.getStringExtra("content"));
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }
}
