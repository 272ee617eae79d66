/*
 * Drives the first-run flow end to end under Robolectric: the splash's delayed hand-off, the
 * intro's location prompt, the city and configuration pages loaded from TestDorderexApp.server,
 * the paths taken when that server is stopped, and the final acceptance page. Each test builds
 * activities with Robolectric controllers and moves the paused main looper by hand. It uses idle
 * for fixed delays and waitFor when an HTTP call runs on another thread. Assertions read what the
 * activities left behind: the next started intent, toasts, fragments by tag, PreferenceStore
 * values and the server's recorded requests. Those requests are listed oldest first, so the last
 * entry is the newest call.
 */
package com.dorderex.app.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.app.ApiClient;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.RulesContextTrigger;
import com.dorderex.app.TestDorderexApp;
import com.dorderex.app.activity.DorderexActivity_;
import com.dorderex.app.activity.SplashActivity_;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.awareness.FenceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The first route and the intro, driven from the splash and IntroActivity_ against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is a static of TestDorderexApp, so every test here reads requests from the
        // same instance that the app talks to.
        server = TestDorderexApp.server;
    }

    /**
     * First run: with no first start time stored, the splash must hand over to IntroActivity_
     * without EXTRA_GO_TO_END.
     */
    @Test
    public void splashOpensTheIntroAndAtItsEndForAUserWhoHasNotAccepted() {
        Intent intent = splashTarget();
        assertEquals(IntroActivity_.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("EXTRA_GO_TO_END"));

        // Started before, but the terms and the privacy statement are not accepted.
        PreferenceStore.saveFirstStartTime();
        // The same check on a second launch must now find the extra, and the target is still the
        // intro rather than the main screen.
        intent = splashTarget();
        assertEquals(IntroActivity_.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("EXTRA_GO_TO_END"));

        // Feeding the splash's own intent to the intro shows the extra is read on creation: after
        // 300 ms of looper time the pager sits on index 3, the last of the four pages counted in
        // the touch test.
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class, intent).setup().get();
        idle(300);
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.viewpager_default)).getCurrentItem());
    }

    /**
     * One splash is backed out and destroyed during its delay, another is recreated as on
     * rotation; after 1000 ms of looper time the recreated instance must show exactly one start.
     */
    @Test
    public void splashLeftOrRotatedDuringItsDelayOpensTheNextScreenOnlyOnce() {
        ActivityController<SplashActivity_> left = Robolectric.buildActivity(SplashActivity_.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ActivityController<SplashActivity_> rotated = Robolectric.buildActivity(SplashActivity_.class).setup().recreate();
        idle(1000);
        // getNextStartedActivity removes the intent it returns, so a null on the second call shows
        // only one start was recorded after the delay.
        assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }

    @Test
    public void firstTouchAsksForTheLocationThenThePagerAdvances() throws Exception {
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager_default);
        View intercept = intro.findViewById(R.id.intercept_action_down);
        assertEquals(4, pager.getAdapter().getCount());
        // The intercept view starts visible; the first ACTION_DOWN it receives must request fine
        // location with request code 1 and then hide itself.
        assertEquals(View.VISIBLE, intercept.getVisibility());

        // obtain(downTime 0, eventTime 0, ACTION_DOWN, x 10, y 10, metaState 0): a single press is
        // enough, and no ACTION_UP follows.
        intercept.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals(View.GONE, intercept.getVisibility());

        // Robolectric only records the request, so the permission is granted in the shadow first,
        // making later permission checks agree, and the result is then delivered by hand with the
        // same code and array.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        intro.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // 300 ms of looper time lets the pager settle on index 1 after the grant.
        idle(300);
        assertEquals(1, pager.getCurrentItem());

        // Back on this page must not finish the intro; the city list loads on another thread, so
        // the test polls with waitFor rather than idling a fixed time.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());
        RecyclerView cities = intro.findViewById(R.id.rv_cities);
        waitFor("the city list", () -> cities.getChildCount() == 3);
    }

    @Test
    public void cityListShowsTheServersCitiesNearestFirst() throws Exception {
        // The grant and the fix at 47.07, 15.44 are both in place before the intro is built, so
        // its city request can carry that point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location graz = new Location(LocationManager.GPS_PROVIDER);
        graz.setLatitude(47.07);
        graz.setLongitude(15.44);
        graz.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(graz);
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();

        intro.findViewById(R.id.tv_next).performClick();
        RecyclerView cities = intro.findViewById(R.id.rv_cities);
        waitFor("the city list", () -> cities.getChildCount() == 3);

        // The last recorded request is the city query with the simulated latitude. The server's
        // /v2/cities/ answer sorts cities by distance from that point, so Graz comes first, then
        // Vienna, then Amsterdam.
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).path.startsWith("/v2/cities/?lat=47.07"));
        assertEquals("Graz", ((TextView) cities.getChildAt(0)).getText().toString());
        assertEquals("Vienna", ((TextView) cities.getChildAt(1)).getText().toString());
        assertEquals("Amsterdam", ((TextView) cities.getChildAt(2)).getText().toString());
        // The nearest city is preselected before any tap; tapping row 1 changes intro.city to
        // vienna.
        assertEquals("graz", intro.city.getCityId());
        cities.getChildAt(1).performClick();
        assertEquals("vienna", intro.city.getCityId());
    }

    // Error path
    @Test
    public void serverDownShowsTheNoInternetDialogWhoseButtonClosesTheIntro() throws Exception {
        // pointAtStoppedServer is called before the intro exists, so the request made after
        // tapping next reaches a stopped server; the dialog is then looked up by its fragment tag
        // no_internet_dialog.
        TestDorderexApp.pointAtStoppedServer();
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();

        intro.findViewById(R.id.tv_next).performClick();
        waitFor("the no-internet dialog", () -> intro.getSupportFragmentManager().findFragmentByTag("no_internet_dialog") != null);

        DialogFragment dialog = (DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("no_internet_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 100 ms of looper time lets the positive button's handling run; the intro must then be
        // finishing rather than staying open.
        idle(100);
        assertTrue(intro.isFinishing());
    }

    // Error path with a city already stored
    @Test
    public void serverDownWithAStoredCityShowsTheErrorAndFinishesTheIntro() throws Exception {
        // The city is fetched through the app's own client while the server still runs, and
        // element 0 of its list is stored as the selected city.
        City vienna = ApiClient.BackendApi.getCity().getList().get(0);
        PreferenceStore.setCity(vienna);
        // With a stored city and both acceptances under these keys, the same failure takes another
        // path. Instead of the dialog, a rest_error_msg toast is shown, DorderexActivity_ is
        // started and the intro finishes.
        PreferenceStore.putBoolean("pref_terms_of_service_key", true);
        PreferenceStore.putBoolean("PREF_PRIVACY_POLICY_ACCEPTED", true);
        TestDorderexApp.pointAtStoppedServer();
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();

        intro.findViewById(R.id.tv_next).performClick();
        waitFor("the error toast", () -> ShadowToast.showedToast(app.getString(R.string.rest_error_msg)));

        assertEquals(DorderexActivity_.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void configurationRowsComeFromTheServerAndAChangeIsSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class).setup().get();
        intro.findViewById(R.id.tv_next).performClick();
        RecyclerView cities = intro.findViewById(R.id.rv_cities);
        waitFor("the city list", () -> cities.getChildCount() == 3);
        // With no simulated location the preselected city is vienna, and that id decides the
        // configuration request below.
        assertEquals("vienna", intro.city.getCityId());

        // A second tap on next leads to the configuration rows. The check that the last request is
        // exactly GET /v2/configuration/vienna relies on RecordedRequest.toString, which leaves
        // out an empty body.
        intro.findViewById(R.id.tv_next).performClick();
        RecyclerView rows = intro.findViewById(R.id.rv_configuration);
        waitFor("the configuration rows", () -> rows.getChildCount() == 3);
        assertEquals("GET /v2/configuration/vienna", server.getRequests().get(server.getRequests().size() - 1).toString());
        // findViewById on the RecyclerView returns the first sw_configuration in view order; it
        // starts unchecked and one click checks it.
        CompoundButton badge = rows.findViewById(R.id.sw_configuration);
        assertFalse(badge.isChecked());
        badge.performClick();

        // Skip stores the choices: item 1 of the saved vienna configuration must be disabled_badge
        // with the single selected value "true".
        intro.findViewById(R.id.tv_skip).performClick();
        assertEquals("vienna", PreferenceStore.getCity().getCityId());
        CityConfiguration saved = PreferenceStore.getCityConfiguration("vienna");
        ConfigurationItem savedBadge = saved.getConfigurationItems().get(1);
        assertEquals("disabled_badge", savedBadge.getId());
        assertEquals(Collections.singleton("true"), savedBadge.getConfiguration().getSelectedValues());
    }

    @Test
    public void acceptingBothStartsDetectionAndOpensTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // EXTRA_GO_TO_END opens the last page directly, where tv_next serves as the done button.
        IntroActivity_ intro = Robolectric.buildActivity(IntroActivity_.class,
                new Intent(app, IntroActivity_.class).putExtra("EXTRA_GO_TO_END", true)).setup().get();
        idle(300);
        View done = intro.findViewById(R.id.tv_next);

        // Done with neither box ticked must show tos_privacy_not_accepted, start nothing and leave
        // the detection engine inactive.
        done.performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.tos_privacy_not_accepted)));
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(DorderexSdk.isEngineActive());

        // Both boxes must be ticked; the second tap on done then starts DorderexActivity_ with
        // called_from_intro set to true.
        intro.findViewById(R.id.cb_terms_of_service).performClick();
        intro.findViewById(R.id.cb_privacy_policy).performClick();
        done.performClick();

        Intent main = shadowOf(intro).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(DorderexActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("com.dorderex.key.called_from_intro", false));
        assertTrue(intro.isFinishing());
        // Acceptance also puts a RulesContextTrigger in as the SDK's rules listener and turns
        // reminders on. The fence key en_vienna is only registered later, so it is awaited with
        // waitFor.
        assertTrue(DorderexSdk.peekInstance().rulesListener instanceof RulesContextTrigger);
        assertTrue(PreferenceStore.isRemindersActivated());
        waitFor("a geofence per recognition area", () -> FenceClient.getRegisteredKeys().contains("en_vienna"));
    }

    /** Opens the splash as the launcher does and returns what it starts after its delay. */
    private Intent splashTarget() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // Nothing may be started before the looper moves, so the returned intent is the one
        // started during the 1000 ms below.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Advances the paused main looper's clock by millis and runs the tasks that fall due. No real
     * time passes, so threads doing HTTP work gain nothing from it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the background work has made the condition true. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 400 rounds. Each round sleeps 25 ms of real time so calls on other threads
        // can progress, then moves the looper 20 ms so their posted results run. That is about 10
        // s of real waiting and 8 s of looper time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(20);
        }
        // Checked once more after the loop so a condition met in the last round still passes;
        // otherwise what becomes the failure message.
        assertTrue(what, condition.getAsBoolean());
    }
}
