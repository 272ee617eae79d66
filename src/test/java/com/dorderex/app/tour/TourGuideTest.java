/*
 * Checks the tour guide on the main screen. DorderexActivity_ is launched for a stored city, and
 * its tour icon starts TourGuideActivity_ for a result. The result of the picked row is handed
 * back by hand, and the speech bubbles that follow are tapped until none is shown. Robolectric
 * does not launch for-result activities itself and its main looper is paused, so receiveResult
 * feeds each result to main. settle alternates short real sleeps with looper advances. Bubbles are
 * found by walking the decor view for speech_bubble_text views, and each step counts once per
 * distinct text.
 */
package com.dorderex.app.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderex.api.models.City;
import com.dorderex.app.ApiClient;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.activity.DorderexActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tour icon opens the tour list; a picked tour is started by the main screen and its
 * speech bubbles are tapped through to its end. The app's replacement server (TestDorderexApp)
 * answers on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class TourGuideTest {

    private Application app;
    /**
     * The main screen of the current test: set by launch, then read by openGuide, stepToTheEnd and
     * the bubble searches.
     */
    private DorderexActivity_ main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceStore.putBoolean("tour_call_to_action_already_shown", true);
        // A fix at 48.2084, 16.3730 with 10 m accuracy and the current time is simulated before
        // any main screen is built.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2084);
        location.setLongitude(16.3730);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void eachListedTourStartsOnTheMainScreenAndStepsToItsEnd() throws Exception {
        launch("vienna");
        // The tours by list position, and the number of distinct steps each must show; the list
        // order is checked by title on every round.
        String[] tours = {"MAP_RULES_TOUR", "RULES_CONTEXT_TOUR", "PARKFINDER_TOUR", "UI_TOUR"};
        int[] steps = {6, 3, 4, 4};
        for (int i = 0; i < tours.length; i++) {
            // The guide is opened anew on each round because picking a row finishes it.
            TourGuideActivity_ guide = openGuide();
            assertEquals(Arrays.asList(app.getString(R.string.tour_guide_title_map_rules), app.getString(R.string.tour_guide_title_rules_context),
                    app.getString(R.string.tour_guide_title_parkfinder), app.getString(R.string.tour_guide_title_ui)), titles(guide));

            row(guide, i).performClick();
            assertTrue(guide.isFinishing());
            assertEquals(tours[i], shadowOf(guide).getResultIntent().getStringExtra("tour"));
            assertTrue(PreferenceStore.getBoolean(tours[i], false));
            // getNextStartedActivity consumes the for-result intent that openGuide only peeked at,
            // so the next round's peek finds the new start. receiveResult then gives main the
            // guide's result code and intent, which starts the picked tour.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

            // stepToTheEnd returns the count of distinct bubble texts, compared with steps[i]: 6
            // for MAP_RULES_TOUR, 3 for RULES_CONTEXT_TOUR, and 4 each for the other two.
            assertEquals(tours[i], steps[i], stepToTheEnd());
        }
    }

    @Test
    public void aCityWithoutRealTimeDataListsNoFreeSpotTour() throws Exception {
        launch("amsterdam");
        assertEquals(Arrays.asList(app.getString(R.string.tour_guide_title_map_rules), app.getString(R.string.tour_guide_title_rules_context),
                app.getString(R.string.tour_guide_title_ui)), titles(openGuide()));
    }

    /**
     * Runs with the w960dp-h600dp resource qualifiers on row 2, the parkfinder tour by the title
     * order checked above.
     */
    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void endingTheFreeSpotTourWhileAStepWaitsShowsNoFurtherStep() throws Exception {
        launch("vienna");
        TourGuideActivity_ guide = openGuide();
        row(guide, 2).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
        // 1200 ms of settle lets the first bubbles appear; exactly two must then be shown.
        settle(1200);
        List<View> bubbles = new ArrayList<>();
        findBubbles(main.getWindow().getDecorView(), bubbles);
        assertEquals(2, bubbles.size());
        // Step 1, then the end bubble, before step 2 is due 4 s later.
        for (View bubble : bubbles) {
            bubble.performClick();
            settle(300);
        }
        // 5000 ms runs past the 4 s after which the next step would come; no bubble may appear
        // once the end bubble was tapped.
        settle(5000);
        bubbles.clear();
        findBubbles(main.getWindow().getDecorView(), bubbles);
        assertEquals(0, bubbles.size());
    }

    /**
     * Fetches the city list through the app's client and stores the city with the given id. An
     * unknown id stores nothing, and main then starts with whatever city was stored before.
     */
    private void launch(String cityId) throws Exception {
        for (City city : ApiClient.BackendApi.getCity().getList()) {
            if (city.getCityId().equals(cityId)) {
                PreferenceStore.setCity(city);
            }
        }
        main = Robolectric.buildActivity(DorderexActivity_.class).setup().get();
        // 200 ms of settle lets the main screen's first posts and network answers run before
        // anything is tapped.
        settle(200);
    }

    /** Taps the tour icon and opens the activity it asked for. */
    private TourGuideActivity_ openGuide() {
        main.findViewById(R.id.icon_tour).findViewById(R.id.drawer_image_icon).performClick();
        // peek leaves the intent queued, and the caller consumes it when handing the result back;
        // 1003 is the request code the main screen must use for the guide.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(TourGuideActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1003, started.requestCode);
        TourGuideActivity_ guide = Robolectric.buildActivity(TourGuideActivity_.class, started.intent).setup().get();
        // Runs what the guide posted during setup so its rows are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    private static View row(Activity guide, int position) {
        // getChildAt counts attached child views, so position matches the adapter position only
        // while every row is laid out and the list is unscrolled.
        return ((RecyclerView) guide.findViewById(R.id.tour_recycler_view)).getChildAt(position);
    }

    private static List<String> titles(Activity guide) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) guide.findViewById(R.id.tour_recycler_view)).getChildCount(); i++) {
            titles.add(((TextView) row(guide, i).findViewById(R.id.tour_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Taps each step bubble once it has faded in (and, where a step asks for it, the rules on the
     * map) until the tour has put all its bubbles away. Returns how many steps were shown.
     */
    private int stepToTheEnd() throws Exception {
        // The map is fetched once; its polylines and circles are what a step that asks for the
        // rules on the map needs clicked.
        GoogleMap map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMap();
        String tapTheMap = app.getString(R.string.tour_map_rule_text5);
        Set<String> steps = new HashSet<>();
        settle(600);
        // Allows at most 600 rounds of 100 ms looper time (60 s) before the tour is declared
        // stuck.
        for (int i = 0; i < 600; i++) {
            List<View> bubbles = new ArrayList<>();
            findBubbles(main.getWindow().getDecorView(), bubbles);
            if (bubbles.isEmpty()) {
                // steps is a set of texts, so a bubble seen across several rounds counts once, and
                // two steps with the same text would also count once.
                return steps.size();
            }
            for (View bubble : bubbles) {
                String text = ((TextView) bubble.findViewById(R.id.speech_bubble_text)).getText().toString();
                // Text beginning with a newline is never counted or tapped. A bubble is acted on
                // only at full alpha, so one still fading in waits for a later round.
                if (!text.startsWith("\n") && bubble.getAlpha() == 1f) {
                    steps.add(text);
                    if (text.equals(tapTheMap)) {
                        // Both shape lists are copied before clicking, since a click may change
                        // what the map holds; the map step is passed this way instead of by
                        // tapping its bubble.
                        for (Polyline polyline : new ArrayList<>(map.getPolylines())) {
                            map.performPolylineClick(polyline);
                        }
                        for (Circle circle : new ArrayList<>(map.getCircles())) {
                            map.performCircleClick(circle);
                        }
                    } else {
                        bubble.performClick();
                    }
                }
            }
            settle(100);
        }
        fail("the tour did not end; steps seen: " + steps);
        return 0;
    }

    private static void findBubbles(View view, List<View> bubbles) {
        // A bubble is the parent of a speech_bubble_text view and is collected only if isShown,
        // meaning it and every ancestor are visible and attached; the walk is depth first over the
        // whole tree.
        if (view.getId() == R.id.speech_bubble_text && ((View) view.getParent()).isShown()) {
            bubbles.add((View) view.getParent());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findBubbles(((ViewGroup) view).getChildAt(i), bubbles);
            }
        }
    }

    /** Lets the main looper's clock and the background work run for the given time. */
    private static void settle(long millis) throws InterruptedException {
        // Each round covers 50 ms of looper time after 10 ms of real sleep, so millis is rounded
        // up to a multiple of 50: settle(1200) makes 24 rounds and sleeps 240 ms in all.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
