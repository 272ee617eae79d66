/*
 * Maps animation progress to a reversed quintic ease curve: input 0 yields 1, input 0.5 yields
 * 0.5, and input 1 yields 0.
 */
package com.dorderex.app;

import android.view.animation.Interpolator;

// quintic ease-in-out easing function, applied to |t - 1|
final public class EaseInOutQuintInterpolator implements Interpolator {
	@Override
	final public float getInterpolation(float t) {
		t = Math.abs(t - 1f);
		t *= 2f;
		if (t < 1) return 0.5f * t * t * t * t * t;
		t -= 2;
		return 0.5f * (t * t * t * t * t + 2);
	}
}
