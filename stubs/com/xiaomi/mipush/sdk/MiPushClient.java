// Stand-in for the Xiaomi push client: there is no Mi push service here, so registering does nothing and no register result arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
