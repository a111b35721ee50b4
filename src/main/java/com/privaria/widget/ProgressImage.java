/*
 * Spins an image view without end as a progress indicator, turning one full circle per second at a
 * steady speed. The animation starts when the view is constructed, is cancelled when the view
 * leaves the window, and restarts when the view is attached again.
 */
package com.privaria.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that keeps rotating, used as a progress indicator.
 */

public class ProgressImage extends AppCompatImageView{
    private ObjectAnimator rotationAnimator;
    public ProgressImage(Context context) {
        this(context, null);
    }

    public ProgressImage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After the cancel in onDetachedFromWindow the animator is no longer started, so
        // reattaching starts it again from 0 degrees; the check avoids restarting an animation
        // that init already has running.
        if (!rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further rotation updates while the view is off screen.
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

}
