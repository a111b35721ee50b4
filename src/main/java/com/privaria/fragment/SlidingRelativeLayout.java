/*
 * A RelativeLayout that shifts itself sideways by a fraction of its measured width. For example,
 * width 300 and fraction 1 give translationX 300. If the width is still 0, the call saves the
 * fraction and registers a single pre-draw listener. The listener unregisters itself and repeats
 * the call with the saved value once layout has produced a width.
 */
package com.privaria.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {
    /**
     * The last requested fraction, read again by the deferred listener so the newest value is
     * applied.
     */
    private float xFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public float getXFraction() {
        return this.xFraction;
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        final int width = getWidth();
        if (width == 0) {
            if (this.preDrawListener == null) {
                this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Unregisters first so the listener fires only once, then reapplies the
                        // stored fraction.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(SlidingRelativeLayout.this.xFraction);
                        // True lets drawing proceed for this frame.
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
            }
            return;
        }

        setTranslationX(width * xFraction);
    }

}
