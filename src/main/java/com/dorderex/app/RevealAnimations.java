/*
 * Builds a circular reveal of a view that grows from radius 0 to finalRadius around the point x,
 * y. From API 21 it wraps the platform circular reveal in AnimatorRevealAnimation. On older
 * releases it drives the parent RevealLayout through an AnimatorCompat on the "revealRadius"
 * property, wrapped in ValueRevealAnimation, with a listener picked by API level that resets the
 * layout when the animation ends.
 */
package com.dorderex.app;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {
    /**
     * Evaluated once, when the class loads.
     */
    private static final boolean isLollipopOrLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static RevealAnimator createReveal(View target, int x, int y, float finalRadius) {
        if (isLollipopOrLater) {
            return new AnimatorRevealAnimation(ViewAnimationUtils.createCircularReveal(
                    target, x, y,0, finalRadius));
        } else {

            // The fallback needs the direct parent to implement RevealLayout, because that parent
            // draws the reveal.
            if (!(target.getParent() instanceof RevealLayout)) {
                throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
            }
            RevealLayout layout = (RevealLayout) target.getParent();
            layout.setTarget(target);
            layout.setCenter(x, y);
            // Captures the target's hit rect, its bounds in the parent's coordinates, which the
            // end listener invalidates after resetting the layout.
            Rect rect = new Rect();
            target.getHitRect(rect);
            AnimatorCompat animatorCompat =  ObjectAnimatorCompat.ofFloat(layout, "revealRadius", new float[]{0, finalRadius});
            AnimatorCompat.AnimatorListenerCompat revealListener = null;
            // Uses the hardware-layer listener from API 17, the software-layer listener for API 14
            // to 16, and the plain reset listener below that.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
               revealListener =
                        new RevealLayout.RevealHardwareListener(layout, rect);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                revealListener =
                        new RevealLayout.RevealSoftwareListener(layout, rect);
            } else {
                revealListener =
                        new RevealLayout.RevealListener(layout, rect);
            }
            animatorCompat.addListener(revealListener);
            return new ValueRevealAnimation(animatorCompat);
        }
    }

    /**
     * Provides no-op callbacks so the reveal listeners override only start and end, and declares
     * cancel final so subclasses cannot override it.
     */
    public static class EmptyAnimatorListener implements AnimatorCompat.AnimatorListenerCompat {

        @Override
        public void onAnimationStart(AnimatorCompat animation) {
        }

        @Override
        public void onAnimationEnd(AnimatorCompat animation) {
        }

        @Override
        public final void onAnimationCancel() {
        }
    }
}
