/*
 * An instance method applies the settings. It only turns on AppCompat vector loading, a global
 * flag that then holds for the whole process.
 */
package com.dorderex.app;

import android.support.v7.app.AppCompatDelegate;

/**
 * Process-wide settings applied once at start-up.
 */
public final class StartupSettings {

    /**
     * Lets views load the app's vector drawables from resources on every API level.
     */
    public void apply() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
