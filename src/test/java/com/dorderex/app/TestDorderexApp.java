package com.dorderex.app;

import com.dorderex.stubserver.StubServer;

import java.io.IOException;

/**
 * The app's Application with its server addresses pointed at the replacement server, which is
 * started once per test JVM on a free port of 127.0.0.1 (robolectric.properties names this class).
 */
public class TestDorderexApp extends DorderexApp {

    public static StubServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = new StubServer();
                server.start(0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.clearRequests();
        pointAt(server.getUrl());
        super.onCreate();
    }

    /**
     * Points every server address of the app at the given base URL.
     */
    public static void pointAt(String url) {
        ApiUrls.BASE_URL = url;
        ApiUrls.GEOCODER_URL = url;
        ApiUrls.W3W_URL = url;
        ApiUrls.DIRECTIONS_URL = url;
    }
}
