/*
 * Adapts an AnimatorCompat, the radius animator RevealAnimations builds before API 21, to the
 * RevealAnimator interface. Each method fetches the animator from a weak reference and does
 * nothing once it has been garbage-collected, so the reveal runs only while something else keeps
 * it reachable.
 */
package com.dorderex.app;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

final class ValueRevealAnimation extends RevealAnimator {

    WeakReference<AnimatorCompat> animatorRef;

    ValueRevealAnimation(AnimatorCompat animator) {
        this.animatorRef = new WeakReference<>(animator);
    }

    @Override
    final public void start() {
        AnimatorCompat animator = animatorRef.get();
        if (animator != null) animator.start();
    }

    @Override
    final public void setDefaultDuration() {
        AnimatorCompat animator = animatorRef.get();
        // The default length is 500 ms, the same as the platform wrapper.
        if (animator != null) animator.setDuration(500L);
    }

    @Override
    final public void setInterpolator(Interpolator interpolator) {
        AnimatorCompat animator = animatorRef.get();
        if (animator != null) animator.setInterpolator(interpolator);
    }

    @Override
    final public void addListener(final AnimatorEndListener listener) {
        AnimatorCompat animator = animatorRef.get();
        if (animator == null) return;
        // Forwards only the end event to the single-method AnimatorEndListener. The compat cancel
        // callback has no arguments and does nothing here.
        animator.addListener(new AnimatorCompat.AnimatorListenerCompat() {

            @Override
            public void onAnimationStart(AnimatorCompat animation) {

            }

            @Override
            public void onAnimationEnd(AnimatorCompat animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationCancel() {

            }
        });
    }
}
