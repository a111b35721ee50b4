/*
 * Loads the native smart_connection_jni library and declares its entry points as instance methods.
 */
package com.mediatek.demo.smartconnection;

public class JniLoader {
    /**
     * Returns false instead of throwing when loading fails, so callers must check the result
     * before calling any native method, which would otherwise throw UnsatisfiedLinkError.
     */
    public static boolean loadLibrary() {
        try {
            System.loadLibrary("smart_connection_jni");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library");
            return false;
        }
    }

    public native int InitSmartConnection(String ssid, String wifiPassword,
                                          int locationId, int timeout, int protocolType);

    public native int SetSendInterval(float intervalMin, float intervalMax);

    public native int StartSmartConnection(String ssid, String wifiPassword, String locationKey);

    public native int StopSmartConnection();

    public native int GetLibVersion();

    public native int GetProtoVersion();

}
