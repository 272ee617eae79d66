/*
 * Checks ApiClient's backend calls end to end against a StubServer started anew for each test.
 * setUp points all four ApiUrls at the server before ApiClient.initialize runs, and tearDown stops
 * it. The tests read cities, cities near a point and rules around a point, and check both the
 * recorded request and the error for a point outside every city.
 */
package com.dorderex.app;

import android.app.Application;

import com.dorderex.api.models.City;
import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.RulesContext;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.stubserver.StubServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives ApiClient, initialised as DorderexSdk does it, against the replacement server started on
 * a free port of 127.0.0.1. The plain Application stands in for the manifest's one, which pulls in
 * the whole app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = new StubServer();
        // Port 0 lets the server take a free port, and getUrl reports the address it then uses.
        server.start(0);
        ApiUrls.BASE_URL = server.getUrl();
        ApiUrls.GEOCODER_URL = server.getUrl();
        ApiUrls.W3W_URL = server.getUrl();
        ApiUrls.DIRECTIONS_URL = server.getUrl();
        ApiClient.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cityListComesFromTheData() throws IOException {
        List<City> cities = ApiClient.BackendApi.getCity().getList();

        assertEquals(3, cities.size());
        assertEquals("vienna", cities.get(0).getCityId());
        assertEquals("Vienna", cities.get(0).getDisplayName());
        assertTrue(cities.get(0).isFeatureSupported(City.CityFeature.PARKINGSPOTS_V2));
        assertFalse(cities.get(1).isFeatureSupported(City.CityFeature.PARKINGSPOTS_V2));
        // The server records each request it gets; index 0 holds the one getCity made, shown as
        // its method and path.
        assertEquals("GET /v2/cities", server.getRequests().get(0).toString());
    }

    @Test
    public void nearCitiesAreOrderedByDistance() throws IOException {
        // From Linz: Vienna (about 155 km), Graz (about 160 km), Amsterdam (about 800 km).
        List<City> cities = ApiClient.getRulesService().getCitiesNear(48.3069, 14.2858).execute().body().getList();

        // getCitiesNear returns a call that execute runs synchronously; the order of the body is
        // checked both by id and by strictly rising distance.
        assertEquals("vienna", cities.get(0).getCityId());
        assertEquals("graz", cities.get(1).getCityId());
        assertEquals("amsterdam", cities.get(2).getCityId());
        assertTrue(cities.get(0).getDistanceToUser() < cities.get(1).getDistanceToUser());
        assertTrue(cities.get(1).getDistanceToUser() < cities.get(2).getDistanceToUser());
    }

    @Test
    public void rulesInsideACityHoldGeoSpacesAndEchoThePoint() throws IOException {
        RulesContextRequest request = new RulesContextRequest(new LatLng(52.3723, 4.899701), null);
        request.setRadius(100);

        RulesContext rules = ApiClient.BackendApi.getRulesContext(request).getRules();

        // The point comes back as longitude then latitude: LatLng(52.3723, 4.899701) gives
        // [4.899701, 52.3723].
        assertEquals(Arrays.asList(4.899701, 52.3723), rules.getLocation().getCoordinates());
        assertEquals(100, rules.getRadius());
        assertFalse(rules.getGeoSpaceList().isEmpty());
        // Every geo space must lie within the radius of 100 set above and must carry a current
        // traffic rule.
        for (GeoSpace geoSpace : rules.getGeoSpaceList()) {
            assertTrue(geoSpace.getDistance() <= 100);
            assertTrue(geoSpace.getCurrentTrafficRule() != null);
        }
    }

    @Test
    public void rulesOutsideEveryCityRaiseOutsideServiceArea() {
        RulesContextRequest request = new RulesContextRequest(new LatLng(51.5074, -0.1278), null);

        // fail throws an AssertionError, which the IOException catch does not take, so a missing
        // error fails the test; the error's message carries the OUTSIDE_SERVICE_AREA code.
        try {
            ApiClient.BackendApi.getRulesContext(request);
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("OUTSIDE_SERVICE_AREA", e.getMessage());
        }
    }
}
