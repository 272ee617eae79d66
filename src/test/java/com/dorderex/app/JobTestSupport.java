package com.dorderex.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderex.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the settings, news and onboarding tests: the replacement server on a free port
 * with the app's HTTP client pointed at it, and waiting for the app's background work.
 */
final class JobTestSupport {

    private JobTestSupport() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 and points ApiUrls and the app's client at it.
     * The SDK made the client at the first app start of the test run, so it is made again here.
     */
    static StubServer startServer(File dataDir) throws IOException {
        StubServer server = dataDir == null ? new StubServer() : new StubServer(dataDir);
        server.start(0);
        ApiUrls.BASE_URL = server.getUrl();
        ApiUrls.GEOCODER_URL = server.getUrl();
        ApiUrls.W3W_URL = server.getUrl();
        ApiUrls.DIRECTIONS_URL = server.getUrl();
        ApiClient.initialize(BaseApp.getAppContext());
        return server;
    }

    /**
     * Lets the main looper and its clock run until the condition holds, for at most ten seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first TextView under root whose text contains the given text, or null.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
