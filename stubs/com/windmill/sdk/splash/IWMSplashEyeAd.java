// Stand-in for the WindMill splash "eye" ad: no members are used; no such ad is ever shown here.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
