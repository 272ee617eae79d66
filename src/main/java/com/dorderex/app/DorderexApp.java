/*
 * Application subclass whose onCreate only calls BaseApp's, so all startup happens there.
 */
package com.dorderex.app;

public class DorderexApp extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
