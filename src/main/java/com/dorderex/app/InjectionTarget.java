/*
 * Lets one binding callback answer to six names. Each default passes the finder on to the next
 * name, and onViewChanged passes it back to injectViews. A call under any name therefore goes
 * round this ring until it reaches the method the implementer overrides.
 */
package com.dorderex.app;

/**
 * Called once the content view exists, to bind fields and listeners. The six names are one
 * callback: each implementer overrides one of them and the others lead to it.
 */
public interface InjectionTarget {

    default void injectViews(ViewFinder finder) {
        bindViews(finder);
    }

    default void bindViews(ViewFinder finder) {
        onViewsFound(finder);
    }

    default void onViewsFound(ViewFinder finder) {
        inject(finder);
    }

    default void inject(ViewFinder finder) {
        bindView(finder);
    }

    default void bindView(ViewFinder finder) {
        onViewChanged(finder);
    }

    default void onViewChanged(ViewFinder finder) {
        injectViews(finder);
    }
}
