/*
 * Static field holding one IWMSplashEyeAd so other classes can reach it.
 */
package com.privaria.splash;

import com.windmill.sdk.splash.IWMSplashEyeAd;

public class SplashAdHolder {
    public static IWMSplashEyeAd splashEyeAd;
}
