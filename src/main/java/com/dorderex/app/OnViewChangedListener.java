/*
 * Routes the callback ring to onViewChanged(HasViews). The finder passed in must also be a
 * HasViews, because it is cast.
 */
package com.dorderex.app;

/**
 * An InjectionTarget whose callback receives the HasViews it binds from.
 */
public interface OnViewChangedListener extends InjectionTarget {

    void onViewChanged(HasViews hasViews);

    @Override
    default void injectViews(ViewFinder finder) {
        onViewChanged((HasViews) finder);
    }
}
