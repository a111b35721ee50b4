/*
 * Fades a single view between two alpha values and settles its visibility afterwards. A caller
 * builds the animation with an alpha range and calls fadeView, which skips the request when the
 * view already has the target state or is still animating; otherwise it makes the view visible and
 * starts this animation on it. Because the animation listens to itself, its end callback hides a
 * view that was faded to zero and notifies an optional end listener.
 */
package com.privaria.camera.fade;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimation extends AlphaAnimation implements Animation.AnimationListener {

    private float fromAlpha;
    private float toAlpha;
    /**
     * Holds the view from the last fadeView call that got past its checks; the start and end
     * callbacks read it, so they rely on fadeView having run first.
     */
    private View view;

    public FadeAnimation(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        // Keeps the final alpha applied after the end; without it a fade-out would snap back to
        // full opacity before the view is hidden.
        setFillAfter(true);
        setAnimationListener(this);
    }

    public void fadeView(View view) {
        if (view == null)
            return;
        Log.d("Vpai_FadeAnimation", "FadeAnimation >> " + fromAlpha + ", " + toAlpha + ", visibe: " + view.getVisibility());
        // A fade-in (for example 0 to 1) on a view that is already visible is skipped. Equal
        // alphas match both this check and the next one, so such a fade never starts.
        if (fromAlpha <= toAlpha && view.getVisibility() == View.VISIBLE) {
            Log.d("Vpai_FadeAnimation", "FadeAnimation return as View.VISIBLE");
            return;
        }
        if (fromAlpha >= toAlpha && view.getVisibility() != View.VISIBLE) {
            Log.d("Vpai_FadeAnimation", "FadeAnimation return as View.INVISIBLE");
            return;
        }
        if (view.getAnimation() != null) {
            Log.d("Vpai_FadeAnimation", "FadeAnimation >> status: " + view.getAnimation().hasStarted() + ", " + view.getAnimation().hasEnded());
            // An unfinished animation on the view is left running, and this request is dropped
            // rather than interrupting it.
            if (!view.getAnimation().hasEnded()) {
                return;
            }
        }
        this.view = view;
        this.view.clearAnimation();
        // The view is made visible before starting so that a fade-in is drawn; a fade-out also
        // starts from a visible view.
        this.view.setVisibility(View.VISIBLE);
        this.view.startAnimation(this);
    }

    private FadeEndListener endListener;

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("Vpai_FadeAnimation", "FadeAnimation  onAnimationStart >> " + fromAlpha + ", " + toAlpha + ", visibe: " + this.view.getVisibility() + ", mView:" + view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("Vpai_FadeAnimation", "FadeAnimation  onAnimationEnd >> " + fromAlpha + ", " + toAlpha + ", visibe: " + this.view.getVisibility() + ", mView:" + view);
        // Clearing drops the filled-after zero alpha, and GONE takes the view out of layout.
        if (toAlpha == 0f && this.view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (endListener != null) {
            endListener.onAnimationEnd();
            // The listener is cleared after it fires, so it runs once per assignment.
            endListener = null;
        }
    }

    public interface FadeEndListener {
        void onAnimationEnd();
    }
}
