/*
 * Declares what a container needs to draw a circular reveal of one child: region invalidation, a
 * reveal center, a target view and outline clipping. RevealAnimations attaches one of the three
 * nested listeners to the radius animator. When the animation ends, the listener turns clipping
 * off, moves the center to 0,0, clears the target and invalidates the target's captured bounds.
 * The hardware and software variants also switch the layout's layer type while animating and then
 * restore its earlier type, so they require the layout to be a View.
 */
package com.dorderex.app;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

public interface RevealLayout {

    void invalidate(Rect rect);

    void setCenter(float x, float y);

    void setTarget(View target);

    void setClipOutlines(boolean clipOutlines);

    final class RevealHardwareListener
            extends RevealAnimations.EmptyAnimatorListener {

        WeakReference<RevealLayout> layoutRef;
        int originalLayerType;

        volatile Rect clipRect;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        RevealHardwareListener(RevealLayout layout, Rect clipRect) {

            layoutRef = new WeakReference<>(layout);
            this.clipRect = clipRect;

            // Captured at construction, before onAnimationStart replaces it, so onAnimationEnd can
            // restore the layer type the layout had.
            originalLayerType = ((View) layout).getLayerType();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onAnimationStart(AnimatorCompat animation) {
            // Renders the layout in a hardware layer for the duration of the animation.
            super.onAnimationStart(animation);

            ((View)layoutRef.get()).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onAnimationEnd(AnimatorCompat animation) {
            // Restores the layer type before resetting the reveal state.
            super.onAnimationEnd(animation);
            ((View)layoutRef.get()).setLayerType(originalLayerType, null);
            RevealLayout layout = layoutRef.get();
            if (layout == null) return;

            // Turns clipping off and clears the center and target, then invalidates the saved rect
            // so that region repaints with the reset state.
            layout.setClipOutlines(false);
            layout.setCenter(0, 0);
            layout.setTarget(null);
            layout.invalidate(clipRect);
        }
    }

    final class RevealSoftwareListener
            extends RevealAnimations.EmptyAnimatorListener {

        WeakReference<RevealLayout> layoutRef;
        int originalLayerType;
        volatile Rect clipRect;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        RevealSoftwareListener(RevealLayout layout, Rect clipRect) {
            layoutRef = new WeakReference<>(layout);
            this.clipRect = clipRect;
            // Saved before the software layer is applied, so it can be restored at the end.
            originalLayerType = ((View) layout).getLayerType();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onAnimationStart(AnimatorCompat animation) {
            // Uses a software layer instead; RevealAnimations picks this listener on API 14 to 16.
            super.onAnimationStart(animation);
            ((View)layoutRef.get()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onAnimationEnd(AnimatorCompat animation) {
            super.onAnimationEnd(animation);
            ((View)layoutRef.get()).setLayerType(originalLayerType, null);
            RevealLayout layout = layoutRef.get();
            if (layout == null) return;

            layout.setClipOutlines(false);
            layout.setCenter(0, 0);
            layout.setTarget(null);

            layout.invalidate(clipRect);
        }
    }

    /**
     * Performs only the end-of-animation reset, with no layer-type change; RevealAnimations uses
     * it below API 14.
     */
    final class RevealListener
            extends RevealAnimations.EmptyAnimatorListener {

        WeakReference<RevealLayout> layoutRef;
        volatile Rect clipRect;

        RevealListener(RevealLayout layout, Rect clipRect) {
            layoutRef = new WeakReference<>(layout);
            this.clipRect = clipRect;
        }

        @Override
        public void onAnimationEnd(AnimatorCompat animation) {
            super.onAnimationEnd(animation);
            // Skips the reset when the layout has been garbage-collected.
            RevealLayout layout = layoutRef.get();
            if (layout == null) return;

            layout.setClipOutlines(false);
            layout.setCenter(0, 0);
            layout.setTarget(null);

            layout.invalidate(clipRect);
        }
    }
}
