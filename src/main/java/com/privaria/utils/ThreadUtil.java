package com.privaria.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs the work on the main thread after delayMillis. */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
