/*
 * Relays Huawei push SDK events to in-app listeners as Intents. Each override builds an Intent,
 * either with action "action.updateUI" and a readable "log" extra, or with "action.updateToken"
 * carrying the token, and passes it to broadcastIntent. Listeners live in a static list, so any
 * component that calls registerCallback gets events from every receiver instance until it calls
 * unregisterCallback. Delivery is a direct synchronous call to each listener rather than an
 * Android broadcast, so a listener registered after an event never sees it.
 */
package com.belrolix.lock;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

public class MyHuaweiPushRevicer extends PushReceiver {
    /**
     * Shared by all receiver instances; every read and write goes through callbackLock.
     */
    private static List<HuaweiPushCallback> callbacks = new ArrayList<>();
    private static final Object callbackLock = new Object();

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        // Stays 0 for events other than a notification open or button click, and a 0 read from
        // extras means no id was supplied, so nothing is cancelled.
        int notifyId = 0;

        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            notifyId = extras.getInt("pushNotifyId", 0);

            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        intent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + extras.getString("pushMsg"));

        broadcastIntent(intent);
        super.onEvent(context, event, extras);
    }

    /**
     * Decodes the payload as UTF-8 and sends it as a log intent; if that throws, listeners get the
     * exception message instead.
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            //CP可以自己解析消息内容，然后做相应的处理
            String content = new String(msg, "UTF-8");
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            broadcastIntent(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            broadcastIntent(intent);
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", "The Push connection status is:" + pushState);
        broadcastIntent(intent);
    }

    /**
     * Sends two intents in order: first the token intent, whose extra key equals its action
     * string, then a log intent that also includes the belongId extra.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Intent intent = new Intent();
        intent.setAction("action.updateToken");
        intent.putExtra("action.updateToken", token);
        broadcastIntent(intent);

        Intent UIIntent = new Intent();
        UIIntent.setAction("action.updateUI");
        UIIntent.putExtra("log", "belongId is:" + belongId + " Token is:" + token);
        broadcastIntent(UIIntent);
    }

    public interface HuaweiPushCallback {
        void onIntent(Intent intent);
    }

    public static void registerCallback(HuaweiPushCallback callback) {
        synchronized (callbackLock) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static void unregisterCallback(HuaweiPushCallback callback) {
        synchronized (callbackLock) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Runs each listener on the caller's thread while holding callbackLock, so a slow listener
     * delays registration from other threads; null entries are skipped.
     */
    private static void broadcastIntent(Intent intent) {
        synchronized (callbackLock) {
            for (HuaweiPushCallback callback : callbacks) {
                if (callback != null) {
                    callback.onIntent(intent);
                }
            }
        }
    }
}
