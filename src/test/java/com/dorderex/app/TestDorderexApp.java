package com.dorderex.app;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dorderex.stubserver.StubServer;
import com.google.android.gms.awareness.FenceClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

/**
 * The app's Application as a new process starts it, with its server addresses pointed at the
 * replacement server, which is started once per test JVM on a free port of 127.0.0.1
 * (robolectric.properties names this class). Robolectric keeps static fields from one test to the
 * next, so the singletons an earlier test's Application and screens left are dropped first, and
 * the phone's battery state is there as on a phone.
 */
public class TestDorderexApp extends DorderexApp {

    private static final String[] SINGLETONS = {"DorderexSdk", "DorderexConfig", "ClientIdManager",
            "AreaManager", "AwarenessEngine", "HttpClientManager", "HeaderInterceptor", "ApplicationSetup",
            "MapOverlayManager", "SafeParkingSpotsOverlay", "GarageController", "activity.DorderexActivity"};

    public static StubServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = new StubServer();
                server.start(0);
            }
            for (String singleton : SINGLETONS) {
                setStatic(Class.forName("com.dorderex.app." + singleton), "instance", null);
            }
            for (String registry : new String[]{"FENCES", "INTENTS"}) {
                Field field = FenceClient.class.getDeclaredField(registry);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.clearRequests();
        pointAt(server.getUrl());
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }

    /**
     * Starts the SDK again as a new process would, reading the packages and settings there are now.
     */
    public static void restartSdk(Context context) throws ReflectiveOperationException {
        for (String singleton : new String[]{"DorderexSdk", "DorderexConfig", "ClientIdManager", "AreaManager", "AwarenessEngine"}) {
            setStatic(Class.forName("com.dorderex.app." + singleton), "instance", null);
        }
        DorderexSdk.getInstance(context);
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

    /**
     * Points the app at a port of 127.0.0.1 where nothing listens, as with the server down; the
     * next test's app points at the server again.
     */
    public static void pointAtStoppedServer() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port);
        ApiClient.initialize(getAppContext());
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
