/*
 * Robolectric tests that drive the SDK's parking detection and the app's receivers from their
 * entry points: fence firings, battery, boot, package-replaced and location-provider broadcasts,
 * and direct receiver calls. They use the shared StubServer started by TestDorderexApp, read its
 * request log through lastRequest, and inspect the registered fence keys through FenceClient. Work
 * posted to the main looper runs only through idle or waitFor, so any assertion after a broadcast
 * needs one of them first. Several tests wait for the stored recognition areas before starting
 * tracking, so that the geofences are registered at once.
 */
package com.dorderex.app;

import static com.dorderex.app.AppTestSupport.fire;
import static com.dorderex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.dorderex.api.models.City;
import com.dorderex.api.models.RulesContext;
import com.dorderex.app.activity.DorderexActivity_;
import com.dorderex.app.activity.LocationStateChangedHelperActivity;
import com.dorderex.sdk.detect.control.ApplicationUpdatedReceiver;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.Headers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parking detection and the background receivers, each driven from its entry point
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetectionTest {

    /** Next to an all-day no-parking point in Vienna (stubs/server-data/geoSpaces.json). */
    private static final double LAT = 48.2081;
    private static final double LNG = 16.3733;

    /**
     * One enter fence and one exit fence for each recognition area the shared server serves:
     * Vienna, Amsterdam and Graz.
     */
    private static final List<String> GEOFENCES = Arrays.asList(
            "en_vienna", "ex_vienna", "en_amsterdam", "ex_amsterdam", "en_graz", "ex_graz");
    /**
     * The activity fences, which the tests expect only while tracking is active inside an area and
     * the battery allows it.
     */
    private static final List<String> ACTIVITY_FENCES = Arrays.asList(
            "WALKING_START", "WALKING_STOP", "DRIVING_START", "DRIVING_STOP");

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the shared server, so its log also holds requests sent by earlier tests;
        // lastRequest returns the most recent match.
        server = TestDorderexApp.server;
    }

    private void restartSdk() throws Exception {
        TestDorderexApp.restartSdk(app);
    }

    @Test
    public void theSdkSendsItsHeadersWithTheStoredClientIdOrAnonymous() throws Exception {
        // Anonymous mode is switched off before the restart so that the SDK produces a real client
        // id.
        PreferenceStore.putBoolean("pref_anonymous_mode_key", false);
        restartSdk();
        String clientId = DorderexSdk.getClientId();
        // A real client id is 64 lowercase hex digits.
        assertTrue(clientId, clientId.matches("[0-9a-f]{64}"));
        Headers sent = AppTestSupport.sentHeaders();
        // The headers come from an actual request sent through the app's client.
        assertEquals(clientId, sent.getFirst("X-DORDEREX-CLIENTID"));
        assertEquals("dorderex-app", sent.getFirst("X-DORDEREX-APIKEY"));
        assertEquals("android-app", sent.getFirst("X-DORDEREX-SOURCE"));

        // A second restart must reuse the stored id and not make a new one.
        restartSdk();
        assertEquals(clientId, DorderexSdk.getClientId());

        // Anonymous mode takes effect at once, without a restart, both for getClientId and for the
        // headers that are sent.
        DorderexSdk.setAnonymousMode(true);
        assertEquals("anonymous", DorderexSdk.getClientId());
        assertEquals("anonymous", AppTestSupport.sentHeaders().getFirst("X-DORDEREX-CLIENTID"));
    }

    @Test
    public void startTrackingRegistersAGeofencePerServerAreaAndStopRemovesEveryFence() throws Exception {
        // On a fresh install the areas are still loading when the intro starts the tracking.
        DorderexSdk.startTracking("intro finished");

        // The geofences appear only after the area request completes, so the request log must then
        // hold the GET for recognitionAreas.
        waitFor("a geofence pair per recognition area", () -> FenceClient.getRegisteredKeys().containsAll(GEOFENCES));
        assertNotNull(lastRequest("GET", "/v2/recognitionAreas"));
        assertTrue(FenceClient.getRegisteredKeys().containsAll(ACTIVITY_FENCES));
        assertTrue(DorderexSdk.isEngineActive());
        assertTrue(DorderexSdk.isTracking());

        // stopTracking removes every fence, geofences included, and turns the reminders preference
        // off.
        DorderexSdk.stopTracking("user");
        assertTrue(FenceClient.getRegisteredKeys().isEmpty());
        assertFalse(DorderexSdk.isTracking());
        assertFalse(PreferenceStore.isRemindersActivated());
    }

    @Test
    public void batteryAtItsFloorKeepsTheActivityFencesOffUntilItIsOkay() throws Exception {
        // The areas are awaited first, so startTracking registers the geofences at once.
        awaitAreas();
        // At 15 percent the geofences are registered but the activity fences are held back.
        setBattery(15);
        DorderexSdk.startTracking("App opened");
        assertTrue(FenceClient.getRegisteredKeys().containsAll(GEOFENCES));
        assertFalse(FenceClient.getRegisteredKeys().contains("WALKING_START"));

        setBattery(60);
        // The app reacts to ACTION_BATTERY_OKAY; setBattery first makes the sticky battery level
        // agree with that broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        idle();
        assertTrue(FenceClient.getRegisteredKeys().containsAll(ACTIVITY_FENCES));

        // 14 percent together with ACTION_BATTERY_LOW removes the activity fences and stops
        // tracking.
        setBattery(14);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertFalse(FenceClient.getRegisteredKeys().contains("WALKING_START"));
        assertFalse(DorderexSdk.isTracking());
    }

    @Test
    public void outsideEveryAreaStartingTrackingAddsNoActivityFences() throws Exception {
        awaitAreas();
        DorderexSdk.startTracking("App opened");
        // Exiting Vienna leaves the device outside every area, since no other area was entered.
        fire("ex_vienna");

        // A second startTracking outside every area keeps the geofences, adds no activity fences
        // and leaves tracking off.
        DorderexSdk.startTracking("App opened");
        assertTrue(FenceClient.getRegisteredKeys().containsAll(GEOFENCES));
        assertFalse(FenceClient.getRegisteredKeys().contains("WALKING_START"));
        assertFalse(DorderexSdk.isTracking());
    }

    @Test
    public void enteringAnAreaSetsItsCityAndActivatesTrackingLeavingDeactivatesIt() throws Exception {
        awaitAreas();
        DorderexSdk.startTracking("App opened");

        // The exit comes first, so the ENTER that follows starts from a state where tracking is
        // off.
        fire("ex_vienna");
        assertFalse(DorderexSdk.isTracking());
        assertFalse(FenceClient.getRegisteredKeys().contains("WALKING_START"));

        fire("en_vienna");
        // Waits for the city lookup that the ENTER starts.
        waitFor("the city of the entered area", () -> PreferenceStore.getCity() != null);
        assertEquals("vienna", PreferenceStore.getCity().getCityId());
        assertTrue(DorderexSdk.isTracking());
        assertTrue(FenceClient.getRegisteredKeys().containsAll(ACTIVITY_FENCES));
    }

    @Test
    public void walkingStartAfterADriveSendsTheParkInAndAsksForTheRules() throws Exception {
        // A stored last location next to the no-parking point gives the park-in a position to
        // fetch the rules for.
        PreferenceStore.setLastKnownLocation(location(LAT, LNG));
        final List<RulesContext> dispatched = new ArrayList<>();
        // The listener is replaced so that the dispatched RulesContext is collected instead of
        // shown.
        DorderexSdk.peekInstance().rulesListener = dispatched::add;
        DorderexSdk.startTracking("App opened");

        // Driving start, driving stop and then walking start, in this order, is the sequence the
        // test expects to be read as parking.
        fire("DRIVING_START");
        fire("DRIVING_STOP");
        fire("WALKING_START");

        waitFor("the rules context of the park-in", () -> !dispatched.isEmpty());
        // The park-in is reported as an IN event.
        assertTrue(lastRequest("POST", "/v1/recognitionUpdate").body.contains("\"eventType\":\"IN\""));
        StubServer.RecordedRequest rulesRequest = lastRequest("POST", "/v2/rulesContext");
        // The rules request must ask for a radius of 40.
        assertTrue(rulesRequest.body, rulesRequest.body.contains("\"radius\":40"));
        assertTrue(dispatched.get(0).getRulesContextNotification().getShowNotification());
    }

    @Test
    public void aRulesContextWithANotificationPostsTheParkWarningThatOpensTheMainScreen() throws Exception {
        // RulesContextTrigger is the listener that posts notifications, unlike the collecting
        // lambda in the test above.
        DorderexSdk.peekInstance().rulesListener = new RulesContextTrigger();
        // Fetched from the shared server for the no-parking point, on the calling thread.
        RulesContext rulesContext = DorderexSdk.fetchRules(new LatLng(LAT, LNG));

        DorderexSdk.peekInstance().dispatchRules(rulesContext);

        // The notification is read right after dispatch without any idling, so dispatchRules must
        // post it synchronously.
        Notification warning = shadowOf(notificationManager()).getNotification(1996);
        assertNotNull(warning);
        // The notification text holds the title and the body separated by a newline, and its first
        // line becomes the title.
        String[] lines = rulesContext.getRulesContextNotification().getNotificationText().split("\n");
        assertEquals(lines[0], warning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DorderexActivity_.class.getName(),
                shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anAppUpdateRestartsTracking() throws Exception {
        awaitAreas();
        // Marks the reminders as on, as they are for a user whose tracking was running before the
        // update.
        PreferenceStore.setRemindersActivated(true);

        // Robolectric registers manifest receivers without their data scheme, so the system's
        // broadcast is handed to the receiver directly.
        new ApplicationUpdatedReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        // Runs what the receiver posted to the main looper before the fences are checked.
        idle();

        assertTrue(FenceClient.getRegisteredKeys().containsAll(GEOFENCES));
        assertTrue(FenceClient.getRegisteredKeys().containsAll(ACTIVITY_FENCES));
    }

    @Test
    public void bootSchedulesTheHalfDailyNewsCheck() throws Exception {
        // The first city the server lists; its news path is awaited below.
        final City city = ApiClient.BackendApi.getCity().getList().get(0);
        PreferenceStore.setCity(city);

        // A reboot clears the alarms that the app start had set.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null) {
                // Cancels every alarm set through a PendingIntent, so the next scheduled alarm can
                // only come from the boot broadcast.
                alarmManager.cancel(alarm.operation);
            }
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        ShadowAlarmManager.ScheduledAlarm check = alarms.getNextScheduledAlarm();
        assertNotNull(check);
        // INTERVAL_HALF_DAY is twelve hours.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, check.interval);
        // Sends the alarm's PendingIntent directly; a news request for the stored city shows that
        // it ran the check.
        check.operation.send();
        waitFor("the news check", () -> lastRequest("GET", "/v2/news/" + city.getCityId()) != null);
    }

    @Test
    public void locationOffPostsTheNotificationWhoseActionsOpenSettingsOrStopAsking() throws Exception {
        // Location is switched off in the shadow, then the providers-changed broadcast tells the
        // app.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();

        Notification notification = shadowOf(notificationManager()).getNotification(1999);
        assertNotNull(notification);
        // Two actions: index 0 opens the location settings and index 1 stops further
        // notifications.
        assertEquals(2, notification.actions.length);

        notification.actions[0].actionIntent.send();
        // The PendingIntent starts the helper activity, which is then built from the intent that
        // was started.
        LocationStateChangedHelperActivity activate = Robolectric.buildActivity(LocationStateChangedHelperActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activate).getNextStartedActivity().getAction());
        // After forwarding to the settings, the helper finishes itself and the notification is
        // cancelled.
        assertTrue(activate.isFinishing());
        assertNull(shadowOf(notificationManager()).getNotification(1999));

        // Location is still off, so the next providers-changed broadcast posts the notification
        // again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        shadowOf(notificationManager()).getNotification(1999).actions[1].actionIntent.send();
        Robolectric.buildActivity(LocationStateChangedHelperActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // The second action turns the preference off, so the third broadcast below posts nothing.
        assertFalse(PreferenceStore.shouldShowNoLocationNotification());

        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        assertNull(shadowOf(notificationManager()).getNotification(1999));
    }

    private void setBattery(int percent) {
        // Sent as a sticky broadcast, so later reads of ACTION_BATTERY_CHANGED get this level; a
        // scale of 100 makes the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void awaitAreas() {
        waitFor("the stored recognition areas", () -> PreferenceStore.getRecognitionAreas() != null);
    }

    private StubServer.RecordedRequest lastRequest(String method, String path) {
        StubServer.RecordedRequest last = null;
        for (StubServer.RecordedRequest request : server.getRequests()) {
            // The query string is cut off before the paths are compared, and the loop keeps the
            // last match, so the most recent request wins.
            if (request.method.equals(method) && request.path.split("\\?")[0].equals(path)) {
                last = request;
            }
        }
        return last;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, so the location's age is close to zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idle() {
        // Runs only the tasks that are due at the current looper time, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
