/*
 * Wraps a native library for encrypted file transfer and hashing. The static initializer loads it
 * when the class is first used. getFile and putFile check their arguments and report bad input
 * through the callback at once. Otherwise they queue the native call on PriorityThreadPool at high
 * priority, so they return before any transfer starts.
 */
package com.privaria.cloud;

import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.util.Log;

import com.privaria.utils.DebugConfig;

public class CloudStorage {
    private static final String TAG = "VEyes_CloudStorage";

    static {
        // If the library is missing, the thrown runtime exception fails class initialization, and
        // every later use of CloudStorage then fails with NoClassDefFoundError.
        try {
            System.loadLibrary("cloudstoragejni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error loading RS jni library: " + e);
            throw new RSRuntimeException("Error loading jni library: " + e);
        }
    }

    /**
     * These hashing natives are public and run directly on the caller's thread, with no argument
     * checks and no pool.
     */
    public native static String nativeGetStrMD5(String url);
    public native static String nativeGetDeviceIDHashValue(String deviceId);
    private native static int nativeGetFile(String url, String aesKey, String fileName, ICloudStorageCallback callBack);
    private native static int nativePutFile(String url, String aesKey, String fileName, ICloudStorageCallback callback);

    public static String getDeviceIDHashValue(String deviceID) {
        return nativeGetDeviceIDHashValue(deviceID);
    }
    public static void getFile(final String url, final String aesKey, final String fileName, final ICloudStorageCallback callback) {
        CloudConfig.curUser();
        // All three arguments must be non-empty; otherwise the callback, if given, gets -1 and an
        // empty name synchronously before return.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(fileName)) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "##getFile fail as url: " + url + ", aesKey empty: " + TextUtils.isEmpty(aesKey) + ", name: " + fileName);
            }
            if (callback != null) {
                callback.onFile(-1, "");
            }
            return;
        }

        PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName() + ", getFile:[" + fileName + "]");
                // The int result is discarded, so only the callback can report how the transfer
                // went.
                nativeGetFile(url, aesKey, fileName, callback);
            }
        });
    }

    @Deprecated
    public static void putFile(final String url, final String aesKey, final String fileName, final ICloudStorageCallback callback) {
        CloudConfig.curUser();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(fileName)) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "##getFile fail as url: " + url + ", aesKey empty: " + TextUtils.isEmpty(aesKey) + ", name: " + fileName);
            }
            if (callback != null) {
                callback.onFile(-1, "");
            }
            return;
        }
        PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName() + ", putFile:[" + fileName + "]");
                nativePutFile(url, aesKey, fileName, callback);
            }
        });
    }
}
