/*
 * Loads a show animation and a hide animation from resource ids and uses them to move one view
 * between visible and invisible. toggle picks the animation from the view's current visibility and
 * sets the matching flag before starting it. Each animation's own listener clears that flag, sets
 * the final visibility and forwards the end to the shared listener. The showing and hiding flags
 * are the only guard against overlapping runs, so every started animation must reach its end
 * callback before toggle can act again.
 */
package com.privaria.camera.fade;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Toggles a view's visibility with show/hide animations, ignoring toggles while one is running.
 */
public class ViewVisibilityAnimator {

    private View view;
    private Animation showAnimation;
    private Animation hideAnimation;
    private FadeAnimation.FadeEndListener listener;
    private boolean showing;
    private boolean hiding;
    /**
     * Reset to false whenever either animation starts; when the hide animation ends, it makes the
     * view invisible only while this flag is false.
     */
    private boolean keepVisible;

    public ViewVisibilityAnimator(View view, int showAnim, int hideAnim) {
        this.view = view;
        this.showAnimation = AnimationUtils.loadAnimation(view.getContext(), showAnim);
        this.hideAnimation = AnimationUtils.loadAnimation(view.getContext(), hideAnim);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                keepVisible = false;
                showing = true;
                // The view is made visible as the show animation starts, so the animation is drawn
                // even when the view was invisible or gone.
                ViewVisibilityAnimator.this.view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showing = false;
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                keepVisible = false;
                hiding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!keepVisible) {
                    ViewVisibilityAnimator.this.view.setVisibility(View.INVISIBLE);
                }
                hiding = false;
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public boolean isAnimating() {
        return showing || hiding;
    }

    /**
     * Returns whether the view is heading to shown. While a show runs it returns true, and while a
     * hide runs it returns false. Otherwise it returns true when it starts a show and false when
     * it starts a hide.
     */
    public boolean toggle(FadeAnimation.FadeEndListener listener) {
        if (isAnimating()) {
            return showing;
        }

        if (view.getVisibility() == View.VISIBLE) {
            setListener(listener);
            // The flag is set before starting, not only in onAnimationStart, so a second toggle in
            // that gap is ignored.
            hiding = true;
            view.startAnimation(hideAnimation);
            return false;
        }
        setListener(listener);
        showing = true;
        view.startAnimation(showAnimation);
        return true;
    }

    /**
     * Both animations share this listener and it is not cleared after use, so it is notified at
     * every later end until replaced; toggle overwrites it on each start, with null from the
     * no-argument form.
     */
    public void setListener(FadeAnimation.FadeEndListener listener) {
        this.listener = listener;
    }

    public boolean toggle() {
        return toggle(null);
    }
}
