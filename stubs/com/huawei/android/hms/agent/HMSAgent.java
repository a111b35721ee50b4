// Stand-in for the Huawei HMS agent: there is no HMS here, so connecting and the push token and state requests all answer "not available".
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code handed to every callback: HMS is not available on this host. */
    public static final int NO_HMS = -1;

    public static void init(Context context) {
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(NO_HMS);
    }

    /** The push part of the agent: token and push state requests. */
    public static final class Push {
        public static void getToken(GetTokenHandler tokenHandler) {
            tokenHandler.onResult(NO_HMS);
        }

        public static void getPushState(GetPushStateHandler stateHandler) {
            stateHandler.onResult(NO_HMS);
        }
    }
}
