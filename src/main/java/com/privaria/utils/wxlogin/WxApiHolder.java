package com.privaria.utils.wxlogin;

import android.content.Context;

import com.tencent.mm.opensdk.WeChatService;

/**
 * Registers the app with WeChat once the policy is agreed to, so sign-in and share can use it.
 */
public class WxApiHolder {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static void register(Context context) {
        WeChatService.register(context.getApplicationContext(), APP_ID);
    }
}
