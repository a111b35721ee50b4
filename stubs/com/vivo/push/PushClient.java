// Stand-in for the vivo push client: push is supported on vivo phones only; turning it on fails here and there is no
// reg id yet (it comes through the receiver).
package com.vivo.push;

import android.content.Context;
import android.os.Build;

public class PushClient {
    /** State handed to turnOnPush's listener: not 0, push could not be turned on. */
    public static final int STATE_NO_SERVICE = 1;

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return Build.MANUFACTURER.equalsIgnoreCase("vivo");
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NO_SERVICE);
    }

    public String getRegId() {
        return null;
    }
}
