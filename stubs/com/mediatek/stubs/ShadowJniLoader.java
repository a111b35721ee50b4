// Stand-in for MediaTek's native smart_connection_jni library behind com.mediatek.demo.smartconnection.JniLoader:
// a Robolectric shadow that, instead of multicasting the Wi-Fi credentials over the air (not to be had here),
// hands them to an in-process holder that a device stand-in (or a test acting as one) reads.
package com.mediatek.stubs;

import com.mediatek.demo.smartconnection.JniLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = JniLoader.class, isInAndroidSdk = false)
public class ShadowJniLoader {
    private static final int LIB_VERSION = 1;
    private static final int PROTO_VERSION = 5;

    /** What one StartSmartConnection sent out: the Wi-Fi name and password and the location key (the app's user id). */
    public static final class Credentials {
        public final String ssid;
        public final String password;
        public final String locationKey;
        /** The first argument of InitSmartConnection, as passed (the app passes its licence key there). */
        public final String initKey;

        Credentials(String ssid, String password, String locationKey, String initKey) {
            this.ssid = ssid;
            this.password = password;
            this.locationKey = locationKey;
            this.initKey = initKey;
        }
    }

    private static Credentials lastBroadcast;
    private static boolean broadcasting;

    private String initKey;

    /** The credentials of the last StartSmartConnection, or null if none was started since the last reset(). */
    public static synchronized Credentials lastBroadcast() {
        return lastBroadcast;
    }

    /** True between StartSmartConnection and StopSmartConnection. */
    public static synchronized boolean isBroadcasting() {
        return broadcasting;
    }

    /** Forgets the last broadcast; Robolectric calls it between tests. */
    @Resetter
    public static synchronized void reset() {
        lastBroadcast = null;
        broadcasting = false;
    }

    /** The stand-in library is always present. */
    @Implementation
    protected static boolean loadLibrary() {
        return true;
    }

    @Implementation
    protected int InitSmartConnection(String ssid, String wifiPassword, int locationId, int timeout, int protocolType) {
        initKey = ssid;
        return 0;
    }

    @Implementation
    protected int SetSendInterval(float intervalMin, float intervalMax) {
        return 0;
    }

    @Implementation
    protected int StartSmartConnection(String ssid, String wifiPassword, String locationKey) {
        synchronized (ShadowJniLoader.class) {
            lastBroadcast = new Credentials(ssid, wifiPassword, locationKey, initKey);
            broadcasting = true;
        }
        return 0;
    }

    @Implementation
    protected int StopSmartConnection() {
        synchronized (ShadowJniLoader.class) {
            broadcasting = false;
        }
        return 0;
    }

    @Implementation
    protected int GetLibVersion() {
        return LIB_VERSION;
    }

    @Implementation
    protected int GetProtoVersion() {
        return PROTO_VERSION;
    }
}
