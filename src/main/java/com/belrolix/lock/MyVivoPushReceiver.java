/*
 * Reports vivo push events to a single static VivoCallback. The registration id arrives with an
 * empty log string, and a notification click arrives as a log line with an empty regId, so the
 * code behind onResult can tell the two apart by which argument is empty. setCallback replaces any
 * earlier callback, and both handlers skip the call while it is null.
 */
package com.belrolix.lock;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class MyVivoPushReceiver extends OpenClientPushMessageReceiver {
    /**
     * Evaluates to "MyVivoPushReceiver".
     */
    public static final String LOG_TAG = MyVivoPushReceiver.class.getSimpleName();

    public static void setCallback(VivoCallback callback) {
        MyVivoPushReceiver.callback = callback;
    }

    private static VivoCallback callback;

    public interface VivoCallback {
        void onResult(String log, String regId);
    }

    /**
     * TOKEN 的回调
     *
     * @param context 应用上下文
     * @param s       赋予 TOKEN
     */
    @Override
    public void onReceiveRegId(Context context, String s) {
        String log = "onReceiveRegId regId = " + s; //TOKEN
        Log.d(LOG_TAG, log);
        if (null != callback) callback.onResult("", s);
    }

    /**
     * 通知点击的回调
     *
     * @param context               应用上下文
     * @param upsNotificationClicked 赋予了一个 json Object 参数
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationClicked) {
        String customContent = upsNotificationClicked.getSkipContent();
        String log = "通知点击 msgId " + upsNotificationClicked.getMsgId() + " ;customContent=" + customContent;
        Log.d(LOG_TAG, log);
        if (null != callback) callback.onResult(log, "");

    }
}
