/*
 * Robolectric tests of the main screen's address search. Each test starts with vienna stored and
 * the screen launched by MainScreenTestBase. The search field and result rows are found by walking
 * the children of search_box, and text is submitted through the keyboard's search action. Outcomes
 * are checked as map markers, the camera position, shown result titles, a snackbar or requests
 * recorded by the stub server.
 */
package com.dorderex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderex.app.ApiClient;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.TestDorderexApp;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Address search from the main screen's search bar: three-word suggestions, three-word and
 * plain addresses geocoded through the server, the not-found message and voice results.
 */
public class AddressSearchTest extends MainScreenTestBase {

    @Before
    public void openMainScreenInVienna() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        launch();
    }

    @Test
    public void threeWordSuggestionsArePickedAndShown() throws Exception {
        // The words are incomplete, so the only results can be suggestions from the server.
        type("table.chair.la");
        waitFor("the server's suggestions", () -> resultTitles().contains("table.chair.lamp"));
        assertTrue(resultTitles().contains("table.chair.lake"));

        ArrayList<View> rows = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text views whose text contains the string, ignoring case.
        // The row that takes the click is the grandparent of the first match.
        view(R.id.search_box).findViewsWithText(rows, "table.chair.lamp", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent().getParent()).performClick();
        waitFor("the marker of the picked address", () -> markerAt(48.2086, 16.3725));
    }

    @Test
    public void suggestionsComeWhenTheCityLoadHadFailed() throws Exception {
        // The screen from @Before is torn down so it can be relaunched with no stored city and no
        // server, which makes the city load fail.
        controller.pause().stop().destroy();
        PreferenceStore.removePreference("pref_city_key");
        stopServer();
        launch();
        // The failed work must end before the address is pointed back, so that it cannot succeed
        // late against the restored server.
        TestDorderexApp.awaitBackgroundWork();
        TestDorderexApp.pointAt(server.getUrl());
        // The client is initialized again so that the search requests after the failure reach the
        // restored server.
        ApiClient.initialize(app);

        type("table.chair.la");
        waitFor("the server's suggestions", () -> resultTitles().contains("table.chair.lamp"));
    }

    @Test
    public void submittedThreeWordAddressGetsAMarkerTheCameraAndItsRules() throws Exception {
        type("table.chair.lamp");
        submit();

        waitFor("the marker of the address", () -> markerAt(48.2086, 16.3725));
        // The camera must be centered on the address, within 1e-6 degrees.
        assertEquals(48.2086, map.getCameraPosition().target.latitude, 1e-6);
        // A three-word address goes to /v2/forward with the words in the addr query, and then the
        // rules for the point are requested by POST.
        assertTrue(requested("GET /v2/forward?addr=table.chair.lamp"));
        waitFor("the rules request for the point", () -> requested("POST /v2/rulesContext"));
    }

    @Test
    public void submittedPlainAddressIsGeocodedByTheServer() throws Exception {
        type("Stephansplatz");
        submit();

        waitFor("the marker of the address", () -> markerAt(48.2084, 16.3730));
        // A plain address is sent to a different path than the three-word one.
        assertTrue(requested("GET /api/v1/forward"));
    }

    @Test
    public void unknownAddressShowsTheNotFoundMessage() throws Exception {
        type("Nowhere Lane 99");
        submit();

        waitFor("the not-found snackbar", () -> activity.messageSnackbar.isShownOrQueued());
        TextView text = activity.messageSnackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_toast_address_could_not_be_found), text.getText().toString());
    }

    @Test
    public void voiceResultsFillTheResultList() throws Exception {
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Stephansplatz 1", "Stephansdom")));
        // The voice result is delivered by calling onActivityResult directly; idle then runs what
        // that posted to the main looper.
        activity.onActivityResult(1234, Activity.RESULT_OK, heard);
        idle();

        assertEquals(Arrays.asList("Stephansplatz 1", "Stephansdom"), resultTitles());
    }

    /**
     * Relies on this layout: the first child of search_box is the bar, with the EditText among its
     * children.
     */
    private EditText searchField() {
        ViewGroup bar = (ViewGroup) ((ViewGroup) view(R.id.search_box)).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                return (EditText) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no search field");
    }

    private void type(String text) {
        searchField().setText(text);
    }

    private void submit() {
        // Calls the editor action handler as the keyboard's search key would.
        searchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The titles of the result rows the search bar shows.
     */
    private ArrayList<String> resultTitles() {
        ArrayList<String> titles = new ArrayList<>();
        // The second child of search_box holds the result rows; while it is hidden, the loop
        // condition fails at once and the list comes back empty.
        ViewGroup results = (ViewGroup) ((ViewGroup) view(R.id.search_box)).getChildAt(1);
        for (int i = 0; results.getVisibility() == View.VISIBLE && i < results.getChildCount(); i++) {
            // A row's last child is a group whose first child is the title text.
            ViewGroup texts = (ViewGroup) ((ViewGroup) results.getChildAt(i)).getChildAt(((ViewGroup) results.getChildAt(i)).getChildCount() - 1);
            titles.add(((TextView) texts.getChildAt(0)).getText().toString());
        }
        return titles;
    }

    private boolean markerAt(double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            LatLng position = marker.getPosition();
            // Positions match within 1e-6 degrees, allowing for parsing and conversion.
            if (Math.abs(position.latitude - lat) < 1e-6 && Math.abs(position.longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }
}
