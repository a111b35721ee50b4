/*
 * A process-wide singleton, created from the context given to the first getInstance call; later
 * contexts are ignored. The constructor sets size to 30% of the screen's shorter side, for example
 * 324 for a 1080x1920 screen. recordViewBounds copies a view's on-screen position into the
 * location array.
 */
package com.privaria.splash;

import android.content.Context;
import android.view.View;

import com.privaria.utils.DisplayUtils;

public class SplashLayoutHelper {
    private static SplashLayoutHelper instance;

    /**
     * Thirty percent of the shorter screen side in pixels, rounded to the nearest whole number.
     */
    private int size;
    /**
     * A two-element buffer reused on each call; getLocationOnScreen writes x into index 0 and y
     * into index 1.
     */
    private int[] location = new int[2];

    private SplashLayoutHelper(Context context) {
        float screenShortSide = Math.min(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
        size = Math.round(screenShortSide * 0.3f);
        Math.round(size * 16 / 9);
        DisplayUtils.dpToPx(context, 6);
        DisplayUtils.dpToPx(context, 100);
    }

    /**
     * Double-checked creation under the class lock; the context matters only on the first call.
     */
    public static SplashLayoutHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashLayoutHelper.class) {
                if (instance == null) {
                    instance = new SplashLayoutHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the on-screen location and sizes of the given views.
     * The views must already be laid out when this is called.
     */
    public void recordViewBounds(View liveView, View oneLiveButton) {
        // Overwrites location with liveView's current screen coordinates. The result is only
        // meaningful after layout.
        liveView.getLocationOnScreen(location);
        liveView.getWidth();
        liveView.getHeight();
        oneLiveButton.getWidth();
        oneLiveButton.getHeight();
    }
}
