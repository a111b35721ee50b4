/*
 * Sends one user-action event to a remote endpoint as a query parameter, after resolving the
 * signed-in user index and throttling repeats of the same action. The user index is cached in a
 * static field on first success and is read back from default shared preferences while it is still
 * zero or less. A static map of last-sent times per action enforces the caller's minimum interval.
 * The HTTP call is handed to HttpManager asynchronously, so report returns before any response
 * arrives.
 */
package com.privaria.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.privaria.VLockApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionTracker {
    private static int userId;
    private static HashMap<String, Long> lastReportTimes = new HashMap<>();

    /**
     * 上报用户行为数据
     * @param action 行为名称
     * @param value 行为值
     * @param minIntervalMs 同action最小时间间隔
     */
    public static void report(String action, int value, int minIntervalMs) {
        // The preference is only read while no positive index is cached; a non-numeric value is
        // caught and leaves the index unchanged, so the method then logs and returns.
        if (userId <= 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                    VLockApplication.getAppContext());
            String id = "0";
            try {
                id = pref.getString("userid", "");
                if (!TextUtils.isEmpty(id)) {
                    userId = Integer.parseInt(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userId <= 0) {
            Log.w("ActionTracking", "no login?");
            return;
        }

        // An action never sent before counts as sent at time zero, so its first report is not
        // throttled.
        Long lastReportTime = lastReportTimes.get(action);
        if (lastReportTime == null) {
            lastReportTime = (long)0;
        }
        if (System.currentTimeMillis() - lastReportTime < minIntervalMs) {
            Log.w("ActionTracking", action + " last report time " + lastReportTime + " minIntervalMs=" + minIntervalMs);
            return;
        }
        // The timestamp is stored before the request goes out, so a failed request still blocks
        // the same action until the interval passes; with minIntervalMs 60000, a retry 30000 ms
        // later is skipped.
        lastReportTimes.put(action, System.currentTimeMillis());

        JSONObject data = new JSONObject();
        try {
            data.put("userindex", userId);
            data.put("action", action);
            data.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msgData = "useraction" + data.toString();
        final String url = "https://iot.tracking-host.example/admin/api/?d=" + msgData;
        Log.i("ActionTracking", "call " + url);
        HttpManager.getInstance().getAsync(url, new HttpManager.ResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                Log.i("ActionTracking", url + " response:" + response);
            }
        });
    }
}
