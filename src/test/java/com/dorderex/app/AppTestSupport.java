/*
 * Helpers shared by the Robolectric tests for redirecting the app's backend calls and for driving
 * its asynchronous work. Every redirection goes through pointAt, which sets the address in
 * TestDorderexApp and then rebuilds ApiClient. Any helper that swaps servers must therefore
 * restore the shared one afterwards, as sentHeaders does in its finally block. The fence and
 * waiting helpers advance the clock of Robolectric's main looper, so work the app posts with a
 * delay runs only when these calls move that clock.
 */
package com.dorderex.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderex.api.models.City;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.FenceState;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the settings, news and onboarding tests: pointing the app's HTTP client at a
 * replacement server, and waiting for the app's background work.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts a server of its own on a free port of 127.0.0.1, with the data in dataDir, and points
     * the app at it. The tests that use it point the app back with pointAtSharedServer.
     */
    static StubServer startServer(File dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        // Port 0 asks for any free port, so servers started by different tests never clash over a
        // fixed one.
        server.start(0);
        pointAt(server.getUrl());
        return server;
    }

    /**
     * Points the app back at the server that TestDorderexApp started for the test run.
     */
    static void pointAtSharedServer() {
        pointAt(TestDorderexApp.server.getUrl());
    }

    /**
     * The SDK made the app's HTTP client at the first app start of the test run, so it is made
     * again for the new address.
     */
    static void pointAt(String url) {
        TestDorderexApp.pointAt(url);
        ApiClient.initialize(BaseApp.getAppContext());
    }

    /** Stores the server's city with the given id, as the intro does. */
    static City storeCity(String cityId) throws IOException {
        // Fetches the city list from whichever server the app currently points at. The first city
        // whose id matches exactly is stored, and an unknown id fails the test instead of
        // returning null.
        for (City city : ApiClient.BackendApi.getCity().getList()) {
            if (city.getCityId().equals(cityId)) {
                PreferenceStore.setCity(city);
                return city;
            }
        }
        throw new AssertionError("no city " + cityId);
    }

    /**
     * The headers of one backend request, caught by a one-off server on a free port of 127.0.0.1.
     */
    static Headers sentHeaders() throws IOException {
        // Filled from the server's handler thread. If no request reached the catcher, the list
        // stays empty and sent.get(0) below throws IndexOutOfBoundsException.
        List<Headers> sent = new ArrayList<>();
        // Bound to the loopback address with port 0, so the system picks a free port. A backlog of
        // 0 leaves the system default.
        HttpServer catcher = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        catcher.createContext("/", exchange -> {
            sent.add(exchange.getRequestHeaders());
            // The length 2 is the byte count of the body "{}" written below, so the client sees a
            // complete response.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        catcher.start();
        try {
            pointAt("http://127.0.0.1:" + catcher.getAddress().getPort());
            // The call only makes the client send its headers; its result is ignored.
            ApiClient.BackendApi.getCity();
        } finally {
            // Stopping and pointing back run even when the call throws, so later tests never keep
            // the dead catcher address.
            catcher.stop(0);
            pointAtSharedServer();
        }
        return sent.get(0);
    }

    /** Fires a registered fence as Play services does: its PendingIntent with the fence's state. */
    static void fire(String key) throws Exception {
        PendingIntent intent = FenceClient.getPendingIntent(key);
        // A null intent means no fence was registered under the key, and the failure message names
        // that key.
        assertNotNull(key + " is registered", intent);
        // The broadcast carries FenceState extras that mark the fence TRUE; the 0 is the result
        // code passed with the send.
        intent.send(BaseApp.getAppContext(), 0, FenceState.putExtras(new Intent(), key, FenceState.TRUE));
        // start fences are handled 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Lets the main looper and its clock run until the condition holds, for at most ten seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is measured in real wall-clock time and does not depend on how far the
        // looper's clock has been moved.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass moves the looper clock 50 ms so delayed posts come due, then sleeps 10 ms
            // of real time so background threads can finish their network calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs the tasks that became due as the condition turned true, so callers see
        // the main thread settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first TextView under root whose text contains the given text, or null.
     */
    static TextView findText(View root, String text) {
        // Depth-first search in pre-order: a matching TextView wins over anything below it, and
        // children are visited in index order. Matching is by substring, so the text "Off" also
        // matches a view showing "Offline".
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
