/*
 * Declares the reveal operations both wrappers implement, plus a callback that is notified when
 * the animation ends.
 */
package com.dorderex.app;

import android.view.animation.Interpolator;

public abstract class RevealAnimator {

    public abstract void start();

    public abstract void setInterpolator(Interpolator interpolator);

    public abstract void addListener(AnimatorEndListener listener);

    public abstract void setDefaultDuration();

    public interface AnimatorEndListener {
        void onEnd();
    }
}
