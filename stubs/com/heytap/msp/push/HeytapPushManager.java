// Stand-in for the OPPO (heytap) push manager: push is supported on OPPO/OnePlus phones only, where register hands back
// a stand-in register id at once.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("oneplus");
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (isSupportPush(context)) {
            callback.onRegister(0, "standin-oppo-regid");
        }
    }

    public static void getPushStatus() {
    }

    public static void getNotificationStatus() {
    }
}
