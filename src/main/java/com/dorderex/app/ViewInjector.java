/*
 * Keeps one process-wide current ViewInjector in a static field. Every static registration call
 * adds its target to that injector, and every instance notification call hands a ViewFinder to
 * each target's injectViews. The many method names are aliases of setCurrent, register and
 * injectViews.
 */
package com.dorderex.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the InjectionTargets registered while it is current and notifies them once views are
 * available. Installing one as current returns the previous one, which the caller restores.
 */
public class ViewInjector {

    /**
     * Shared by all callers and null until setCurrent first sets it; while it is null,
     * registrations are dropped.
     */
    private static ViewInjector current;

    /**
     * Targets are only ever added: a target registered twice is notified twice, and each
     * injectViews call reaches every target registered so far.
     */
    private final List<InjectionTarget> targets = new ArrayList<>();

    public static ViewInjector setCurrent(ViewInjector injector) {
        ViewInjector previous = current;
        current = injector;
        return previous;
    }

    public static ViewInjector replaceCurrent(ViewInjector injector) {
        return setCurrent(injector);
    }

    public static ViewInjector replace(ViewInjector injector) {
        return setCurrent(injector);
    }

    public static ViewInjector replaceNotifier(ViewInjector injector) {
        return setCurrent(injector);
    }

    public static ViewInjector swap(ViewInjector injector) {
        return setCurrent(injector);
    }

    public static ViewInjector activate(ViewInjector injector) {
        return setCurrent(injector);
    }

    /**
     * Registers the target with the current injector; without one it is not registered.
     */
    public static void register(InjectionTarget target) {
        if (current != null) {
            current.targets.add(target);
        }
    }

    public static void bind(InjectionTarget target) {
        register(target);
    }

    public static void setTarget(InjectionTarget target) {
        register(target);
    }

    public static void registerTarget(InjectionTarget target) {
        register(target);
    }

    public static void registerListener(InjectionTarget target) {
        register(target);
    }

    public static void registerOnViewChangedListener(InjectionTarget target) {
        register(target);
    }

    public void injectViews(ViewFinder finder) {
        // Targets are notified in registration order. A target that registers with this injector
        // while being notified makes the ArrayList iterator throw ConcurrentModificationException.
        for (InjectionTarget target : targets) {
            target.injectViews(finder);
        }
    }

    public void notifyViewsChanged(ViewFinder finder) {
        injectViews(finder);
    }

    public void notifyViewChanged(ViewFinder finder) {
        injectViews(finder);
    }

    public void notifyViewsFound(ViewFinder finder) {
        injectViews(finder);
    }

    public void bindView(ViewFinder finder) {
        injectViews(finder);
    }
}
