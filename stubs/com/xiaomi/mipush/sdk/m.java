// Stand-in for the Xiaomi push client's obfuscated register entry (m.c): the same as MiPushClient.registerPush.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class m {
    public static void c(Context context, String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
    }
}
