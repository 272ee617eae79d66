/*
 * Base activity for screens that show a Google map. onStart asks the subclass's mapFragment for
 * the map. onMapReady stores it, adds nine overlay polygons once, routes taps and long presses to
 * onMapClicked, then calls onMapInitialized. moveCamera re-centres the camera, falling back to
 * LocationProvider's location for near-zero positions. updateOverlays tiles the globe around a
 * center and cuts a circular hole in the middle tile.
 */
package com.dorderex.app.activity;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.DorderexApp;
import com.dorderex.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base Activity for Google Maps.
 * <p/>
 * Longitude is usually what mathematicians will be thinking of as the x-axis, with latitude being the y-axis
 */
public abstract class MapBaseActivity extends AppCompatActivity implements OnMapReadyCallback {
    private final static String TAG = "MapBaseActivity";

    protected DorderexApp app;

    GoogleMap googleMap;
    protected MapFragment mapFragment;
    protected CameraMode cameraMode = CameraMode.SOMEWHERE_ELSE;

    private Polygon[] overlayPolygons = new Polygon[9];
    /**
     * Starting at (0,0) with radius 0 means a real first center is drawn. A center exactly at
     * (0,0) would be skipped only with a radius of 0.
     */
    private LatLng lastCenter = new LatLng(0, 0);
    private int lastRadius;
    private boolean polygonsCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        app = (DorderexApp) getApplication();

        // mapFragment is never set in this class, so a subclass must assign it before onStart
        // runs.
        mapFragment.getMapAsync(this);
    }

    protected abstract void onMapClicked(LatLng loc);

    protected abstract void onMapInitialized();

    protected static void onAfterMapReady() { }

    /**
     * Moves the camera to the specified location.
     *
     */
    public void moveCamera(String calledFrom, LatLng position, boolean resetBearing, boolean animate, CameraCallback callback) {
        // Uses the default zoom of 17.3.
        moveCamera(calledFrom, position, 17.3f, resetBearing, animate, callback);
    }

    protected void moveCamera(String calledFrom, LatLng position, float zoom, boolean resetBearing, boolean animate, CameraCallback callback) {
        // Without a ready map or a position the call does nothing, and the callback never runs.
        if(googleMap == null || position == null) {
            return;
        }

        new StringBuilder("goto from ").append(calledFrom).append(": ").append(position.latitude).append("/")
                .append(position.longitude);
        // If both coordinates are within ±0.1 of zero, the position is treated as unset. For
        // example, (0.05, 0.05) falls back to the device location at zoom 17.3, and with no
        // location the method does nothing.
        if ( (position.latitude > 0.1 || position.latitude < -0.1) || (position.longitude > 0.1 || position.longitude < -0.1)) {
            // old or new lat lng is not 0
        } else {
            Location location = LocationProvider.getLocation();
            if(location == null){
                return;
            }

            position = LocationProvider.toLatLng(location);
            zoom = 17.3f;
        }

        // Starting from the current camera keeps its tilt and, unless resetBearing is set, its
        // bearing; only target and zoom are replaced.
        CameraPosition.Builder cameraBuilder = CameraPosition.builder(googleMap.getCameraPosition());
        cameraBuilder.target(position);
        cameraBuilder.zoom(zoom);

        if (resetBearing) {
            cameraBuilder.bearing(0);
        }

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());

        if(!animate) {
            // An immediate move never calls the callback; only the animated path does.
            googleMap.moveCamera(cameraUpdate);
        }
        else {
            // The callback runs whether the animation finishes or is cancelled, so callers cannot
            // tell the two apart.
            googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if(callback != null) {
                        callback.onFinished();
                    }
                }

                @Override
                public void onCancel() {
                    if(callback != null) {
                        callback.onFinished();
                    }
                }
            });
        }

        new StringBuilder("goto from ").append(calledFrom).append(": ").append(position.latitude).append("/")
                .append(position.longitude);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The flag stops a repeated onMapReady, such as one after another onStart, from adding a
        // second set of polygons.
        if (!polygonsCreated) {
            for (int i = 0; i < 9; i++) {
                // Each polygon starts as a single point at (0,0), so nothing shows until
                // updateOverlays gives it real corners. The fill comes from the overlay color
                // resource, with no stroke.
                overlayPolygons[i] = googleMap.addPolygon(new PolygonOptions()
                        .addAll(Arrays.asList(new LatLng(0, 0)))
                        .fillColor(ContextCompat.getColor(this, R.color.map_overlay_background))
                        .strokeWidth(0));
            }
            polygonsCreated = true;
        }
        googleMap.setIndoorEnabled(false);

        // Both listeners forward to onMapClicked, so taps and long presses reach the same handler.
        googleMap.setOnMapClickListener(new MapClickForwarder(this));

        googleMap.setOnMapLongClickListener(new MapLongClickForwarder(this));

        onMapInitialized();
    }

    /**
     * Draws polygons that cover the map around the center, leaving a circular hole around the center.
     * @param center  The center latlng of the hole
     * @param nRegionRadius the radius of the hole in meters
     */
    public void updateOverlays(LatLng center, int nRegionRadius) {
        if(googleMap == null || center == null) {
            return;
        }

        // Redrawing is skipped when neither the center nor the radius has changed.
        if (center.equals(lastCenter) && nRegionRadius == lastRadius) {
            return;
        }

        // Squares
        double locationLat = center.latitude;
        double locationLng = center.longitude;
        // Worked example for center (48, 11). The top row spans latitudes 49 to 89, in longitude
        // bands -169 to 10, 10 to 12 and 12 to 191. The middle row covers latitudes 47 to 49, and
        // the bottom row -89 to 47. Index 4 is the 2° by 2° tile around the center.
        overlayPolygons[0].setPoints(buildRectangle(locationLat + 1, locationLng - 180, 89, locationLng - 1));
        overlayPolygons[1].setPoints(buildRectangle(locationLat + 1, locationLng - 1, 89, locationLng + 1));
        overlayPolygons[2].setPoints(buildRectangle(locationLat + 1, locationLng + 1, 89, locationLng + 180));

        overlayPolygons[3].setPoints(buildRectangle(locationLat - 1, locationLng - 180, locationLat + 1, locationLng - 1));
        overlayPolygons[4].setPoints(buildRectangle(locationLat - 1, locationLng - 1, locationLat + 1, locationLng + 1));
        overlayPolygons[5].setPoints(buildRectangle(locationLat - 1, locationLng + 1, locationLat + 1, locationLng + 180));

        overlayPolygons[6].setPoints(buildRectangle(-89, locationLng - 180, locationLat - 1, locationLng - 1));
        overlayPolygons[7].setPoints(buildRectangle(-89, locationLng - 1, locationLat - 1, locationLng + 1));
        overlayPolygons[8].setPoints(buildRectangle(-89, locationLng + 1, locationLat - 1, locationLng + 180));

        // Circle: radius converted from meters to radians (1 / 6378137 m), then to degrees
        double latRadius = nRegionRadius * 1.567855942887398e-07;
        // A degree of longitude spans less ground by cos(latitude), so the east-west radius is
        // widened to keep the hole round on the ground.
        double lngRadius = latRadius / Math.cos(locationLat * Math.PI / 180.0);
        // Example: 1000 m gives 1.5679e-4 radians, about 0.00898°. At latitude 60, where cos is
        // 0.5, the longitude radius is about 0.01797°.
        double latRadiusDegrees = latRadius * 57.29577951308232;
        double lngRadiusDegrees = lngRadius * 57.29577951308232;

        List<LatLng> circlePoints = new ArrayList<>();
        int points = 100;
        for (int i = 0; i < points; i++) {
            // 100 points, 3.6° apart. i = 0 lies due north, and since latitude uses cos and
            // longitude sin, the points run clockwise through east.
            double angle = (double) i * 2 * Math.PI / points;
            double latitude = locationLat + Math.cos(angle) * latRadiusDegrees;
            double longitude = Math.sin(angle) * lngRadiusDegrees + locationLng;

            circlePoints.add(new LatLng(latitude, longitude));
        }
        List<List<LatLng>> holes = Arrays.asList(circlePoints);
        // The hole is cut only in the center tile, so it stays a full circle only while it fits
        // that square: about 111 km times cos(latitude) of radius at most, since the east-west
        // radius is the larger one.
        overlayPolygons[4].setHoles(holes);
        // The values are recorded only after drawing, so the next call with the same center and
        // radius returns early.
        lastCenter = center;
        lastRadius = nRegionRadius;
    }

    /**
     * The four corners are returned in ring order.
     */
    private static List<LatLng> buildRectangle(double south, double west, double north, double east) {
        // Corners go south-west, north-west, north-east, south-east.
        return Arrays.asList(new LatLng(south, west),
                             new LatLng(north, west),
                             new LatLng(north, east),
                             new LatLng(south, east));
    }

    public static Location getCurrentLocation() {
        // Returns null when LocationProvider has no client, without asking it for a location.
        if(LocationProvider.getClient() != null) {
            return LocationProvider.getLocation();
        }
        return null;
    }

    public final boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // True only when the best enabled provider for default Criteria is GPS. If another enabled
        // provider is chosen, the result is false even with GPS on.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        return LocationManager.GPS_PROVIDER.equals(provider);
    }

    public interface CameraCallback {
        void onFinished();
    }

    public enum CameraMode {
        FOLLOWING_LOCATION,
        ON_MY_LOCTION,
        SOMEWHERE_ELSE
    }

}
