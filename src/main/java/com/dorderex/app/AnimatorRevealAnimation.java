/*
 * Adapts a platform Animator, such as the circular reveal that RevealAnimations creates from API
 * 21 on, to the RevealAnimator interface. Each method first fetches the Animator from a weak
 * reference and does nothing once it has been garbage-collected. That includes start and the
 * listener wiring, so the reveal only runs while something else keeps the Animator reachable.
 */
package com.dorderex.app;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class AnimatorRevealAnimation extends RevealAnimator {

    /**
     * Weak, so this wrapper alone never keeps the Animator alive.
     */
    WeakReference<Animator> animatorRef;

    AnimatorRevealAnimation(Animator animator) {

        this.animatorRef = new WeakReference<>(animator);
    }

    @Override
    final public void start() {
        Animator animator = animatorRef.get();
        if (animator != null) animator.start();
    }

    @Override
    final public void setDefaultDuration() {
        Animator animator = animatorRef.get();
        // The default length is 500 ms.
        if (animator != null) animator.setDuration(500);
    }

    @Override
    final public void setInterpolator(Interpolator interpolator) {
        Animator animator = animatorRef.get();
        if (animator != null) animator.setInterpolator(interpolator);
    }

    @Override
    final public void addListener(final AnimatorEndListener listener) {
        Animator animator = animatorRef.get();
        if (animator == null) return;
        // Forwards only the end event to the single-method AnimatorEndListener. A platform
        // Animator also calls onAnimationEnd after a cancel, so onEnd runs for cancelled reveals
        // too.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                listener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
