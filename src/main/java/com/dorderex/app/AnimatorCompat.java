/*
 * Wraps a ValueAnimator and passes start, duration and interpolator straight to it. Listeners
 * added through addListener receive this wrapper instead of the platform Animator. The constructor
 * is package-private, so only code in this package creates instances.
 */
package com.dorderex.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * An animator for the reveal before Lollipop, with listeners that get this wrapper.
 */
public class AnimatorCompat {

    final ValueAnimator animator;

    AnimatorCompat(ValueAnimator animator) {
        this.animator = animator;
    }

    public void start() {
        animator.start();
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * Each call registers a new adapter, so adding the same listener twice delivers every event
     * twice. A cancelled ValueAnimator reports cancel and then end, so the listener gets
     * onAnimationCancel followed by onAnimationEnd.
     */
    public void addListener(final AnimatorListenerCompat listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(AnimatorCompat.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(AnimatorCompat.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            // Repeats are dropped because the compat interface has no method for them.
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public interface AnimatorListenerCompat {
        void onAnimationStart(AnimatorCompat animation);

        void onAnimationEnd(AnimatorCompat animation);

        void onAnimationCancel();
    }
}
