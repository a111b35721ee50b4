// Stand-in for the Huawei HMS agent: there is no HMS here, so connecting and the push token and state requests all answer "not available".
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;

public final class HMSAgent {
    /** Result code handed to every callback: HMS is not available on this host. */
    public static final int NO_HMS = -1;

    public static void init(Context context) {
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, com.huawei.android.hms.agent.common.n.a_2 handler) {
        handler.a(NO_HMS);
    }

    /** The push part of the agent (obfuscated name): token and push state requests. */
    public static final class c_2 {
        public static void a(com.huawei.android.hms.agent.a.c.b_2 tokenHandler) {
            tokenHandler.a(NO_HMS);
        }

        public static void a(com.huawei.android.hms.agent.a.c.a_2 stateHandler) {
            stateHandler.a(NO_HMS);
        }
    }
}
