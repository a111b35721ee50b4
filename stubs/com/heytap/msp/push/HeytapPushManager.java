// Stand-in for the OPPO (heytap) push manager: there is no heytap push service here, so push is reported unsupported and nothing registers.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }

    public static void getPushStatus() {
    }

    public static void getNotificationStatus() {
    }
}
