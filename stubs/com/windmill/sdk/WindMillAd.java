// Stand-in for the WindMill ad SDK: shows no ads; starting it reports "no ad" to the init listener so the app goes on without ads.
package com.windmill.sdk;

import android.app.Activity;
import android.content.Context;

public class WindMillAd {
    /** Code handed to onInitFailed: there is no ad service here. */
    public static final int NO_AD = -1;

    private static final WindMillAd instance = new WindMillAd();

    public interface WindMillAdInitListener {
        void onInitFailed(int code, String msg);

        void onInitSuccess();
    }

    public static WindMillAd sharedAds() {
        return instance;
    }

    public static void requestPermission(Activity activity) {
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean enable) {
    }

    public void startWithAppId(Context context, String appId, WindMillAdInitListener listener) {
        listener.onInitFailed(NO_AD, "no ad");
    }
}
