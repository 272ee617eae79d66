/*
 * Robolectric tests of the main screen's real-time spot layer, its count badge and the off-street
 * garage markers. showSpotsAround stores vienna, sets the user location, moves the camera, clears
 * recorded requests and switches the layer on. Each test then checks the parkfinderManager's spot
 * storage, markers and polylines on the map, fragments found by tag, or requests recorded by the
 * stub server. Failure cases stop the server, wait for the background work to end, then point the
 * app back at the server and launch again.
 */
package com.dorderex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dorderex.app.ApiClient;
import com.dorderex.app.ParkfinderSpot;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.TestDorderexApp;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.view.GarageDetailsView;
import com.dorderex.app.view.RuleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The real-time free spots and the off-street garages, from the main screen.
 */
public class FreeSpotsTest extends MainScreenTestBase {

    @Test
    public void theSpotLayerLoadsAndDrawsTheSpotsOfTheVisibleArea() throws Exception {
        // LAT and LNG come from MainScreenTestBase; the camera is centered on the user's own
        // position.
        showSpotsAround(new LatLng(LAT, LNG));

        waitFor("the spots", () -> activity.parkfinderManager.spotStorage.size() > 0);
        assertTrue(requested("POST /v2/realtime/spots"));
        // Every stored spot must have its marker drawn on the map.
        for (ParkfinderSpot spot : activity.parkfinderManager.spotStorage.spotsById.values()) {
            assertTrue(map.getMarkers().contains(spot.marker));
        }
    }

    @Test
    public void theDeactivateButtonGoesAndTheIconMovesBack() throws Exception {
        showSpotsAround(new LatLng(LAT, LNG));
        View toggle = view(R.id.icon_parkingspots);
        View icon = toggle.findViewById(R.id.drawer_image_icon);
        // Switching the layer on again shows the deactivate button and pads the icon.
        icon.performClick();
        idle();
        // Padding is checked only after the view is drawn, since the test expects it to change
        // during drawing.
        drawFrames(toggle);
        assertNotEquals(0, icon.getPaddingLeft());

        waitFor("the hidden deactivate button", () -> toggle.findViewById(R.id.drawer_image_deactivate).getVisibility() == View.GONE);
        drawFrames(toggle);
        // Once the deactivate button is gone, drawing again returns the icon's left padding to 0.
        assertEquals(0, icon.getPaddingLeft());
    }

    @Test
    public void anAreaWithoutSpotsDrawsNone() throws Exception {
        // A point away from LAT and LNG, where the server is expected to return no spots.
        showSpotsAround(new LatLng(48.1500, 16.2500));

        waitFor("the spot request", () -> requested("POST /v2/realtime/spots"));
        // Twenty settle rounds give the answer time to be handled, so that a count of zero is not
        // checked before the response arrives.
        for (int i = 0; i < 20; i++) {
            settle();
        }
        assertEquals(0, activity.parkfinderManager.spotStorage.size());
    }

    @Test
    public void tappingASpotExplainsOnceDrawsTheRouteAndShowsTheRules() throws Exception {
        showSpotsAround(new LatLng(LAT, LNG));
        waitFor("the spots", () -> activity.parkfinderManager.spotStorage.size() > 0);
        // Any stored spot works; the first value of the map is taken.
        ParkfinderSpot spot = activity.parkfinderManager.spotStorage.spotsById.values().iterator().next();

        map.performMarkerClick(spot.marker);
        // Tapping a spot requests a route from the directions API and draws it as a polyline.
        waitFor("the route", () -> spot.routeLine != null && map.getPolylines().contains(spot.routeLine));
        assertTrue(requested("GET /maps/api/directions/json"));
        DialogFragment explanation = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("parkfinder_example_dialog");
        assertNotNull(explanation);
        RuleView ruleView = view(R.id.rule_view);
        waitFor("the rules of the spot", () -> ruleView.getRulesContext() != null);
        assertEquals(VMParkingInformation.SpotType.PARKFINDER_SPOT, ruleView.getType());

        // After the explanation is dismissed, a second tap must not show it again.
        explanation.dismiss();
        idle();
        map.performMarkerClick(spot.marker);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("parkfinder_example_dialog"));
    }

    @Test
    public void theBadgeCountsTheCitysSpotsAndHidesAtZero() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        launch();
        TextView count = view(R.id.tv_number);
        waitFor("the count", () -> count.getText().length() > 0);
        // vienna's badge is expected to show 5.
        assertEquals("5", count.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.parking_indicator).getVisibility());

        PreferenceStore.setCity(city("graz"));
        // refresh reads the newly stored city; graz is expected to count 0, which hides the
        // indicator.
        activity.realTimeSpotIndicator.refresh();
        // contentEquals compares against the CharSequence without needing a String conversion.
        waitFor("the zero count", () -> "0".contentEquals(count.getText()));
        assertEquals(View.GONE, view(R.id.parking_indicator).getVisibility());
    }

    @Test
    public void garagesAreClusteredAndATapOpensTheirDetails() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        // The off-street overlay is switched on so that the garages are loaded at launch.
        PreferenceStore.setOverlayToggleOffstreet(true);
        setLocation(LAT, LNG);
        launch();
        waitFor("the garage markers", () -> garageMarker() != null);
        assertTrue(requested("GET /v2/offstreet/vienna"));

        map.performMarkerClick(garageMarker());
        GarageDetailsView details = view(R.id.garage_details_view);
        waitFor("the garage details", details::isExpanded);
        assertEquals("Garage Kärntner Straße, Mahlerstraße 6, 1010 Wien", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void withoutAUserLocationATappedGarageStillShowsItsDetails() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        PreferenceStore.setOverlayToggleOffstreet(true);
        launch();
        waitFor("the garage markers", () -> garageMarker() != null);

        map.performMarkerClick(garageMarker());
        GarageDetailsView details = view(R.id.garage_details_view);
        waitFor("the garage details", details::isExpanded);
        assertEquals("Garage Kärntner Straße, Mahlerstraße 6, 1010 Wien", ((TextView) details.findViewById(R.id.tv_address)).getText().toString());
        // A delta of 0 requires the exact coordinate, even without a user location.
        assertEquals(48.2052, details.getGarageLocation().getLatitude(), 0);
    }

    @Test
    public void aFailedGarageLoadSaysSoAndIsTriedAgainAtTheNextStart() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        // The server is stopped before launch, so the garage load fails and a toast is shown.
        stopServer();
        launch();
        waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.garage_controller_connection_error), ShadowToast.getTextOfLatestToast());
        // The failed work must end and the activity be destroyed before the relaunch, so that
        // nothing from the first launch reaches the second.
        TestDorderexApp.awaitBackgroundWork();
        controller.pause().stop().destroy();

        TestDorderexApp.pointAt(server.getUrl());
        ApiClient.initialize(app);
        // Cleared so that only a request from the second launch can satisfy the wait below.
        server.clearRequests();
        launch();
        waitFor("the garage request", () -> requested("GET /v2/offstreet/vienna"));
    }

    /**
     * Opens the main screen in Vienna with the camera on the point and switches the spot layer on.
     */
    private void showSpotsAround(LatLng point) throws Exception {
        PreferenceStore.setCity(city("vienna"));
        setLocation(LAT, LNG);
        launch();
        // Zoom 15 sets the visible area whose spots are requested.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        idle();
        // Cleared after the camera move, so the spot request checked later must come from
        // switching the layer on.
        server.clearRequests();
        view(R.id.icon_parkingspots).findViewById(R.id.drawer_image_icon).performClick();
        idle();
        // Clicking the icon must also store the setting as enabled.
        assertTrue(PreferenceStore.isRealTimeSpotsEnabled());
    }

    /**
     * Ten frames of the view as the screen draws them.
     */
    private static void drawFrames(View view) {
        // createBitmap throws if the view's width or height is 0, so the view must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            view.draw(canvas);
        }
    }

    /**
     * The marker of the garage at Mahlerstraße, or null while it is not drawn.
     */
    private Marker garageMarker() {
        for (Marker marker : map.getMarkers()) {
            // Exact equality holds only if the marker carries the very doubles parsed from the
            // server's data.
            if (marker.getPosition().latitude == 48.2052 && marker.getPosition().longitude == 16.3702) {
                return marker;
            }
        }
        return null;
    }
}
