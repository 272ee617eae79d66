/*
 * Robolectric tests for the rule panel (RuleView) that opens after a map tap on the main screen,
 * built on the base class's launch and waiting helpers. showRulesAt launches the screen if needed,
 * lets the rules for the user's own fix arrive first, then taps the point and waits until the
 * panel holds that point's rules. useGeoSpaces starts a second server whose geo-spaces are lines
 * built by paidLine, so a test fixes rule name, costs and max stay. Checks read the panel's views,
 * the map's overlays, started intents, toasts and the server's recorded requests.
 */
package com.dorderex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.LineCoordinate;
import com.dorderex.api.models.RulesContext;
import com.dorderex.app.ApiClient;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.MapOverlayManager;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.TestDorderexApp;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.view.RuleView;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The parking rules of a tapped point, their rule card and the navigation hand-off, from the main
 * screen.
 */
public class RulesTest extends MainScreenTestBase {

    @Test
    public void aTapDrawsTheGeoSpacesAndShowsAPagePerRuleGroup() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        // The user's fix lies north of the tapped point, which gives the panel a distance and
        // travel time to show.
        setLocation(48.2174, LNG);
        RuleView ruleView = showRulesAt(new LatLng(LAT, LNG));

        assertTrue(requested("POST /v2/rulesContext"));
        assertEquals(2, map.getCircles().size());
        assertEquals("2 min", ((TextView) view(R.id.tv_distance_time)).getText().toString());
        assertEquals("Stephansplatz, 1010", ((TextView) view(R.id.tv_address)).getText().toString());
        List<List<GeoSpace>> groups = ruleView.getGeoSpaces();
        // The pager holds one page per group of geo-spaces.
        assertEquals(groups.size(), ruleView.viewPager.getAdapter().getCount());

        // The loop finds a page whose first geo-space is a line; it must not be page 0, or the
        // later click could not show a page change.
        int linePage = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).get(0).getGeometry() instanceof LineCoordinate) {
                linePage = i;
            }
        }
        assertNotEquals(0, linePage);
        // overlayHolders maps each geometry to what was drawn for it, so clicking that polyline
        // should move the pager to its page.
        Polyline line = MapOverlayManager.getInstance().overlayHolders.get(groups.get(linePage).get(0).getGeometry()).polyline;
        map.performPolylineClick(line);
        idle();
        assertEquals(linePage, ruleView.viewPager.getCurrentItem());
    }

    @Test
    public void aSecondPointBeforeTheFirstRulesAreShownShowsTheSecondPointsRules() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        launch();
        RuleView ruleView = view(R.id.rule_view);
        // The first point's rules arrive, but the second point is asked for before the screen
        // shows them, as two quick taps on a busy screen do.
        ruleView.showRules(new LatLng(48.2082, 16.3738), 70, VMParkingInformation.SpotType.USER_SPOT, null, null);
        // The first rules context is set from a background task, so the loop waits on real time,
        // then lets the task end before asking for the second point.
        while (ruleView.getRulesContext() == null) {
            Thread.sleep(10);
        }
        TestDorderexApp.awaitBackgroundWork();
        RulesContext first = ruleView.getRulesContext();
        ruleView.showRules(new LatLng(LAT, LNG), 70, VMParkingInformation.SpotType.USER_SPOT, null, null);
        // The context changes once the second point's rules arrive, and the pager must then match
        // their groups, not the first point's.
        while (ruleView.getRulesContext() == first) {
            Thread.sleep(10);
        }
        TestDorderexApp.awaitBackgroundWork();
        idle();
        assertEquals(ruleView.getGeoSpaces().size(), ruleView.viewPager.getAdapter().getCount());
    }

    @Test
    public void outsideTheServiceAreaThePanelHasNoInformation() throws Exception {
        launch();
        // This point lies outside the served geo-spaces, so the panel gets no rules, a snackbar
        // says so and no circles are drawn.
        map.performClick(new LatLng(47.5, 14.0));
        waitFor("the message", () -> activity.messageSnackbar != null && activity.messageSnackbar.isShownOrQueued());

        TextView text = activity.messageSnackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.details_no_parkinginformation_available), text.getText().toString());
        assertEquals(0, map.getCircles().size());
    }

    @Test
    public void theRuleCardShowsStatusCostAndMaxStayAndHandsOverTheTicket() throws Exception {
        // Two paid lines: one near the tapped Vienna point, and one in another city whose point is
        // tapped at the end.
        useGeoSpaces("[" + paidLine("vienna", 16.3735, 48.2086, 16.3745, 48.2095)
                + "," + paidLine("amsterdam", 4.8990, 52.3720, 4.9005, 52.3726) + "]");
        PreferenceStore.setCity(city("vienna"));
        showRulesAt(new LatLng(LAT, LNG));

        assertEquals("Short-stay zone", ((TextView) view(R.id.tv_rule_name)).getText().toString());
        assertEquals(activity.getString(R.string.rule_status_not_free), ((TextView) view(R.id.tv_parking_status)).getText().toString());
        Spinner costs = view(R.id.spinner_cost);
        // The spinner lists the two cost entries of paidLine.
        assertEquals(2, costs.getAdapter().getCount());
        assertEquals(1, costs.getSelectedItemPosition());
        // The max stay is paidLine's 90 formatted with the minute unit.
        assertEquals(String.format(activity.getString(R.string.tab_rule_max_stay), "90", activity.getString(R.string.time_min)),
                ((TextView) view(R.id.tv_max_stay)).getText().toString());
        // checkSigns is true in paidLine, so the check-signs icon shows.
        assertEquals(View.VISIBLE, view(R.id.iv_check_signs_icon).getVisibility());

        // The first buy tap shows a dialog, closed with its neutral button; the next tap only
        // toasts, since no payment app package is installed.
        view(R.id.iv_buy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        view(R.id.iv_buy).performClick();
        assertEquals(activity.getString(R.string.handyparken_not_installed), ShadowToast.getTextOfLatestToast());

        // Once a package with that name is installed, buying starts an activity in it.
        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = "at.mobilkom.android.handyparken";
        shadowOf(app.getPackageManager()).installPackage(paymentApp);
        view(R.id.iv_buy).performClick();
        assertEquals("at.mobilkom.android.handyparken", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // The line in the other city is tapped, and buying there only warns about the location.
        showRulesAt(new LatLng(52.3722, 4.8996));
        view(R.id.iv_buy).performClick();
        assertEquals(activity.getString(R.string.buy_ticket_location_restriction_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMaxStayPastTheRulesEndFillsTheTimeBarWithoutOverflow() throws Exception {
        // maxStay becomes 1440 minutes, 24 hours, which runs past the end of the rule's
        // 00:00–24:00 span from any time of day.
        useGeoSpaces("[" + paidLine("vienna", 16.3735, 48.2086, 16.3745, 48.2095).replace("\"maxStay\":90", "\"maxStay\":1440") + "]");
        PreferenceStore.setCity(city("vienna"));
        showRulesAt(new LatLng(LAT, LNG));

        // The progress part's weight must stay 0 within 0.01 rather than grow past the bar.
        assertEquals(0, ((LinearLayout.LayoutParams) view(R.id.fl_all_progress).getLayoutParams()).weight, 0.01);
    }

    @Test
    public void navigateHandsTheRouteToAMapsApp() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        // The user's fix becomes the route's start: saddr=48.2174,16.373 and daddr=48.2084,16.373,
        // as the doubles print.
        setLocation(48.2174, LNG);
        showRulesAt(new LatLng(LAT, LNG));

        view(R.id.iv_navigate).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("http://maps.google.com/maps?saddr=48.2174," + LNG + "&daddr=" + LAT + "," + LNG, navigation.getDataString());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void onADeviceWithArabicDigitsTheRulesRequestSendsItsTimeInAsciiDigits() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        showRulesAt(new LatLng(LAT, LNG));

        for (StubServer.RecordedRequest request : server.getRequests()) {
            if (request.toString().startsWith("POST /v2/rulesContext")) {
                // (?s) lets the dot match line breaks, so the timestamp is found anywhere in the
                // body, and it must start with ASCII digits as yyyy-MM-ddT.
                assertTrue(request.body, request.body.matches("(?s).*\"ts\":\"[0-9]{4}-[0-9]{2}-[0-9]{2}T.*"));
            }
        }
    }

    /**
     * Launches the main screen if needed, taps the map at the point and waits for its rules.
     */
    private RuleView showRulesAt(LatLng point) throws Exception {
        // The screen is launched only once per test, so a second call taps the screen that is
        // already open.
        if (activity == null) {
            launch();
            RuleView startView = view(R.id.rule_view);
            // With a known location the screen first shows the rules there; the tap's come after.
            if (LocationProvider.getLocation() != null) {
                waitFor("the rules at the user's location", () -> startView.getRulesContext() != null);
                // Its background task ends and what it posts runs before the tap sets a new point.
                TestDorderexApp.awaitBackgroundWork();
                idle();
            }
        }
        RuleView ruleView = view(R.id.rule_view);
        map.performClick(point);
        // Matching the context's location with the tapped point keeps rules for an earlier point
        // from ending the wait.
        waitFor("the rules of the point", () -> ruleView.getRulesContext() != null
                && point.equals(ruleView.getRulesContext().getLocation().getLatLng())
                && ruleView.viewPager.getAdapter() != null && view(R.id.tv_rule_name) != null);
        // Ten more settle rounds, about 200 ms, let the rule card fill its views.
        for (int i = 0; i < 10; i++) {
            settle();
        }
        return ruleView;
    }

    /**
     * Points the app at a second replacement server that serves the given geo-spaces instead of
     * the shipped ones; the base class points it back after the test.
     */
    private void useGeoSpaces(String json) throws Exception {
        // The default data files are copied into a new temporary folder and only geoSpaces.json is
        // replaced, so every other response stays the same.
        File data = Files.createTempDirectory("server-data").toFile();
        for (File file : new File(StubServer.DEFAULT_DATA_DIR).listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Files.write(new File(data, "geoSpaces.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        StubServer rulesServer = new StubServer(data);
        // Port 0 starts the server on a free port, and the API client is initialized again so it
        // uses the new URL.
        rulesServer.start(0);
        TestDorderexApp.pointAt(rulesServer.getUrl());
        ApiClient.initialize(app);
    }

    /**
     * Coordinates are written longitude first, as GeoJSON expects; the single rule covers the
     * whole day for the public with a 90-minute max stay and two costs, 2.2 EUR per 60 and 1.1 EUR
     * per 30.
     */
    private static String paidLine(String cityId, double lng1, double lat1, double lng2, double lat2) {
        return "{\"cityId\":\"" + cityId + "\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[" + lng1 + "," + lat1 + "],[" + lng2 + "," + lat2 + "]]},"
                + "\"rules\":[{\"from\":\"00:00\",\"to\":\"24:00\",\"userType\":\"PUBLIC\",\"ruleName\":\"Short-stay zone\",\"checkSigns\":true,\"maxStay\":90,\"costUnknown\":false,"
                + "\"cost\":[{\"value\":2.2,\"method\":\"ALL\",\"currency\":\"EUR\",\"timespan\":60},{\"value\":1.1,\"method\":\"ALL\",\"currency\":\"EUR\",\"timespan\":30}]}]}";
    }
}
