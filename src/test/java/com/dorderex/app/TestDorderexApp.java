/*
 * Test Application that runs the real app start on a clean slate. onCreate starts the static stub
 * server on first use, clears singletons and fence registries by reflection, clears recorded
 * requests, points all API addresses at the server and posts a battery state, all before
 * super.onCreate. afterTest blocks until the background pools are idle. Tests change the shared
 * server addresses through pointAt and pointAtStoppedServer, and restartSdk rebuilds the SDK; the
 * next test's onCreate points the addresses back.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.dorderex.stubserver.StubServer;
import com.google.android.gms.awareness.FenceClient;

import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's Application as a new process starts it, with its server addresses pointed at the
 * replacement server, which is started once per test JVM on a free port of 127.0.0.1
 * (robolectric.properties names this class). Robolectric keeps static fields from one test to the
 * next, so the singletons an earlier test's Application and screens left are dropped first, and
 * the phone's battery state is there as on a phone. A test ends only after the background work it
 * started has ended, so that what that work posts to the main looper is dropped with the test.
 */
public class TestDorderexApp extends DorderexApp implements TestLifecycleApplication {

    /**
     * Names relative to com.dorderex.app; each class needs a static field called "instance",
     * otherwise onCreate fails with IllegalStateException.
     */
    private static final String[] SINGLETONS = {"DorderexSdk", "DorderexConfig", "ClientIdManager",
            "AreaManager", "AwarenessEngine", "HttpClientManager", "HeaderInterceptor", "ApplicationSetup",
            "MapOverlayManager", "SafeParkingSpotsOverlay", "GarageController", "activity.DorderexActivity"};

    /**
     * Static, so one server serves every test in the JVM; it is null only before the first
     * onCreate.
     */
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
            // Both static maps are emptied so that fences or intents registered in an earlier test
            // do not carry over; the cast fails if either field is not a Map.
            for (String registry : new String[]{"FENCES", "INTENTS"}) {
                Field field = FenceClient.class.getDeclaredField(registry);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        } catch (IOException | ReflectiveOperationException e) {
            // Checked failures are wrapped, since onCreate cannot declare them; the app then fails
            // to start.
            throw new IllegalStateException(e);
        }
        // Cleared on every app start, so the requested checks in tests see only the current test's
        // requests.
        server.clearRequests();
        // Set before super.onCreate, so whatever the app sets up during its start already reads
        // the stub server's address.
        pointAt(server.getUrl());
        // Level 80 of scale 100 gives 80 percent. Being sticky, it is returned to any later
        // registerReceiver for ACTION_BATTERY_CHANGED, even one with a null receiver.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Runs after every test, so work still running cannot post results into the next test.
        awaitBackgroundWork();
    }

    /**
     * Waits, for at most 20 seconds, until the background task pool and the AsyncTask pool have
     * no task queued or running. After a test, Robolectric then resets the main looper for the
     * next test, dropping what that work posted.
     */
    public static void awaitBackgroundWork() {
        try {
            Field field = BackgroundTasks.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            // One 20000 ms deadline covers both pools together, not each pool separately.
            long end = System.currentTimeMillis() + 20000;
            for (ThreadPoolExecutor pool : new ThreadPoolExecutor[]{(ThreadPoolExecutor) field.get(null),
                    (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR}) {
                // When the counts are equal, every submitted task has finished. For example, 3
                // submitted and 2 completed means polling continues every 10 ms. Both counts are
                // approximate in ThreadPoolExecutor.
                while (pool.getTaskCount() != pool.getCompletedTaskCount()) {
                    if (System.currentTimeMillis() > end) {
                        throw new AssertionError("background work still running");
                    }
                    Thread.sleep(10);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the SDK again as a new process would, reading the packages and settings there are now.
     */
    public static void restartSdk(Context context) throws ReflectiveOperationException {
        // Only the SDK-side singletons are reset here; HTTP and screen singletons are kept.
        for (String singleton : new String[]{"DorderexSdk", "DorderexConfig", "ClientIdManager", "AreaManager", "AwarenessEngine"}) {
            setStatic(Class.forName("com.dorderex.app." + singleton), "instance", null);
        }
        // getInstance builds the SDK again from the cleared singletons.
        DorderexSdk.getInstance(context);
    }

    /**
     * Points every server address of the app at the given base URL.
     */
    public static void pointAt(String url) {
        // All four endpoints share one base URL, so the stub server answers geocoding, three-word
        // and directions calls as well.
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
        // Binding port 0 on loopback gets a free port. The socket closes when the try block ends,
        // so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port);
        // The client is initialized again so that it picks up the new address.
        ApiClient.initialize(getAppContext());
    }

    /**
     * Sets a static field only, since the target object is null; private fields are made
     * accessible first.
     */
    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
