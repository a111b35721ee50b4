/*
 * Forwards Xiaomi push SDK callbacks to in-app listeners. Each override logs the message with
 * Log.d, wraps its toString() in an Intent with action ACTION_UPDATEUI and a "log" extra, and
 * passes it to callBack, which calls every registered PushCallback synchronously. The listener
 * list and its lock are static, so registration is shared by all receiver instances and lasts
 * until unRegisterPushCallback. The action strings equal the literals used by the Huawei receiver,
 * so one listener can handle intents from both.
 */
package com.belrolix.lock;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MyMiPushBroadcast extends PushMessageReceiver {
    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";
    public static final String TAG = "Veyes_MyMiPushBroadcast";
    /**
     * Each callback assigns a fresh Intent here, so a listener keeps the object it was given even
     * after the next event arrives.
     */
    private Intent intent;
    private static List<PushCallback> pushCallbacks = new ArrayList<>();
    private static final Object CALLBACK_LOCK = new Object();

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceiveRegisterResult message is:" + message.toString());
        callBack(intent);
    }

    /**
     * 消息发送结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult: " + message.toString());
        String command = message.getCommand();
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onCommandResult message is:" + message.toString());
        callBack(intent);
        if ("register".equals(command)) {
            message.getResultCode();
        }
    }



    /**
     * 消息透传
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage: " + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceivePassThroughMessage message is:" + message.toString());
        callBack(intent);
    }

    /**
     * 通知消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived: " + message.toString());
        // Besides Log.d, the arrival and click handlers also print to standard output.
        System.out.println("通知消息到达了");
        System.out.println("通知消息是" + message.toString());
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageArrived message is:" + message.toString());
        callBack(intent);
    }
    /**
     * 用户点击通知消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked: " + message.toString());
        System.out.println("用户点击了通知消息");
        System.out.println("通知消息是" + message.toString());
       System.out.println( "点击后,会进入应用");

        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageClicked message is:" + message.toString());
        callBack(intent);
    }

    public interface PushCallback {
        void deliverIntent(Intent updateIntent);
    }

    /**
     * Adding a listener that is already present does nothing, so each listener receives every
     * intent once.
     */
    public static void registerPushCallback(PushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (!pushCallbacks.contains(callback)) pushCallbacks.add(callback);
        }
    }

    public static void unRegisterPushCallback(PushCallback callback) {
        synchronized (CALLBACK_LOCK) {
            if (pushCallbacks.contains(callback)) pushCallbacks.remove(callback);
        }
    }

    /**
     * Delivery happens on the caller's thread with CALLBACK_LOCK held, so register and unregister
     * calls from other threads wait until every listener returns; null entries are skipped.
     */
    private static void callBack(Intent updateIntent) {
        synchronized (CALLBACK_LOCK) {
            for (PushCallback listener : pushCallbacks) {
                if (listener != null) listener.deliverIntent(updateIntent);
            }
        }
    }
}
