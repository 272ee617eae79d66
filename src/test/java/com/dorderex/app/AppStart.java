/*
 * Runs the AppSession test class through JUnit as a program entry point, prints each failure's
 * stack trace to standard error, and exits with status 0 only when every test passed.
 */
package com.dorderex.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: boots the app under Robolectric (AppSession) with the replacement
 * server, then hands standard input to it as the user's commands.
 */
public final class AppStart {

    private AppStart() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
