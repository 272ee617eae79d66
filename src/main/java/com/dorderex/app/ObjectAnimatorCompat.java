/*
 * Wraps ObjectAnimator.ofFloat in AnimatorCompat. With several values the property runs through
 * them in order; with one value it animates from its current value.
 */
package com.dorderex.app;

import android.animation.ObjectAnimator;

/**
 * Animates a float property of an object.
 */
public final class ObjectAnimatorCompat {

    private ObjectAnimatorCompat() {
    }

    public static AnimatorCompat ofFloat(Object target, String property, float[] values) {
        return new AnimatorCompat(ObjectAnimator.ofFloat(target, property, values));
    }
}
