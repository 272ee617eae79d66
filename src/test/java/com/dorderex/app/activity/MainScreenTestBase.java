/*
 * A JUnit base class for the main-screen tests under Robolectric prepares each test as a returning
 * user. The @Before method grants location, records a first start and accepts terms and privacy.
 * Subclasses then call launch, which builds the screen, runs it to resumed, and caches the
 * activity and its map for the view, map and controller checks, while @After destroys the screen
 * if a test left it open. Two kinds of waiting are offered: idle runs only what the main looper
 * already has, and settle and waitFor also let real time pass for the app's background threads and
 * the server.
 */
package com.dorderex.app.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.dorderex.api.models.City;
import com.dorderex.app.ApiClient;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.TestDorderexApp;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Opens the main screen as a returning user who accepted the terms reaches it, against the
 * replacement server that TestDorderexApp started on a free port, with location permission
 * granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase {

    /** Stephansplatz, Vienna. */
    static final double LAT = 48.2084;
    static final double LNG = 16.3730;

    /**
     * JUnit makes a fresh instance for each test, so these fields start empty every time and are
     * filled by startSdk and launch.
     */
    Application app;
    StubServer server;
    /**
     * Null until launch; a test that destroys the screen itself sets it back to null so
     * closeScreen skips it.
     */
    ActivityController<DorderexActivity_> controller;
    DorderexActivity_ activity;
    GoogleMap map;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is a static held by the application class, so it is shared by all tests that
        // run in that application.
        server = TestDorderexApp.server;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A stored first start time and the two accepted flags make the app treat the user as
        // returning and accepted, so no intro or terms screen comes first.
        PreferenceStore.saveFirstStartTime();
        PreferenceStore.putBoolean("pref_terms_of_service_key", true);
        PreferenceStore.putBoolean("PREF_PRIVACY_POLICY_ACCEPTED", true);
    }

    @After
    public void closeScreen() {
        // Tests that never launched, or that destroyed the screen themselves, leave the controller
        // null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Points the app at a port where no server listens.
     */
    void stopServer() throws Exception {
        TestDorderexApp.pointAtStoppedServer();
    }

    void restartSdk() throws Exception {
        TestDorderexApp.restartSdk(app);
    }

    /**
     * Installs a companion app (it has a launcher activity), as the debug and demo modes look for
     * them, and restarts the SDK that reads them.
     */
    void installCompanion(String packageName) throws Exception {
        // The companion only needs a launcher activity: a MainActivity component with a
        // MAIN/LAUNCHER filter makes the package show up in launcher queries.
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        restartSdk();
    }

    void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Tests call this before launch so the screen starts with this fix; accuracy and time are
        // filled so the fix is complete.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    City city(String cityId) throws Exception {
        // The city list comes from the server through the app's API client on the calling thread;
        // an id the server does not list throws IllegalArgumentException with that id.
        for (City city : ApiClient.BackendApi.getCity().getList()) {
            if (city.getCityId().equals(cityId)) {
                return city;
            }
        }
        throw new IllegalArgumentException(cityId);
    }

    DorderexActivity_ launch() {
        return launch(new Intent(app, DorderexActivity_.class));
    }

    DorderexActivity_ launch(Intent intent) {
        // setup takes the screen to resumed and visible; the 200 ms of looper time run what it
        // posts shortly after start, before the map fragment is read.
        controller = Robolectric.buildActivity(DorderexActivity_.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        return activity;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    boolean requested(String request) {
        for (StubServer.RecordedRequest recorded : server.getRequests()) {
            // Requests are matched by the start of their text, e.g. "POST /v2/rulesContext"
            // matches any rules request whatever its body.
            if (recorded.toString().startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        // Runs only tasks already due on the main looper; it neither advances the clock nor waits
        // for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper (its clock with the real one) and the background tasks run until the
     * condition holds.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round is one settle of 20 ms, so the wait fails after 500 × 20 ms, about 10 s,
        // without the condition holding.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                fail("timed out waiting for " + what);
            }
            settle();
        }
    }

    /**
     * 20 ms of work for the main looper and the background tasks.
     */
    static void settle() throws InterruptedException {
        // The sleep gives background threads real time to run, and the looper's clock then moves
        // by the same 20 ms so delayed posts fall due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
