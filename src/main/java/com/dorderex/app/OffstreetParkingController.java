/*
 * Loads the off-street garages of a city, caches them in PreferenceStore, and shows them as
 * clustered markers on a MapHost's map. loadGarages fills garages from the server or from the
 * cached copy and then calls the LoadCallback. refreshClusters later copies that list into the
 * ClusterManager made by setupMap. lock guards garages between the loading thread, getMaxDistance
 * and the UI-thread refresh. listener must be set before setupMap, which also passes the current
 * markerIcon to the renderer.
 */
package com.dorderex.app;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;
import com.dorderex.api.models.OffstreetParkingLocation;
import com.dorderex.api.models.response.OffstreetParkingResponse;
import com.dorderex.app.activity.DorderexActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OffstreetParkingController {
    private static final String TAG = "OffstreetParkingController";
    public final Context context;
    /**
     * Refilled in place on each load under lock, and this same list object is what refreshClusters
     * passes to the cluster manager.
     */
    public List<ParkingClusterItem> garages = new ArrayList();
    public MapHost listener;
    private Object lock = new Object();
    public BitmapDescriptor markerIcon;
    /**
     * Volatile so that a manager set by setupMap is seen by other threads that read it.
     */
    public volatile ClusterManager<ParkingClusterItem> clusterManager;
    private final int maxCount = 30;

    OffstreetParkingController(Context cx) {
        this.context = cx;
    }

    public void loadGarages(String cityId, LoadCallback listener) {
        // With nothing cached, the age is 0 and the city is empty, so the check below always
        // fetches.
        long offstreetParkingDataAge = PreferenceStore.getLong("pref_offstreet_parking_spots_data_age", 0);
        String city = PreferenceStore.getString("pref_offstreet_parking_spots_loaded_city", "");
        List<OffstreetParkingLocation> locations = new ArrayList();
        long now = System.currentTimeMillis();
        // cached garages are reused for the same city for up to one week
        if (!city.equals(cityId) || now - offstreetParkingDataAge >= DateUtils.WEEK_IN_MILLIS) {
            OffstreetParkingResponse response = null;
            try {
                // execute blocks, so this method must not run on the main thread, where Android
                // throws NetworkOnMainThreadException. An HTTP error status also gives a null body
                // and reaches the else branch.
                response = ApiClient.getRulesService().getOffstreetParking(cityId).execute().body();
                // On a null body or an IOException, locations stays empty and nothing is cached, so
                // the next load asks the server again.
                if (response != null) {
                    locations = response.getOffstreetParkingLocations();
                } else {
                    this.showConnectionError();
                }
            }
            catch (IOException e) {
                this.showConnectionError();
                ErrorReporter.report(e);
            }
            if (response != null) {
                // The cache timestamp is taken after the fetch, so the week is counted from the
                // moment of storing.
                PreferenceStore.putObject("pref_offstreet_parking_spots", locations);
                PreferenceStore.putLong("pref_offstreet_parking_spots_data_age", System.currentTimeMillis());
                PreferenceStore.putString("pref_offstreet_parking_spots_loaded_city", cityId);
            }
            // The list is cleared and refilled under lock so getMaxDistance and refreshClusters
            // never see it half built. After a failed fetch, locations is empty, so the earlier
            // garages are dropped.
            synchronized (this.lock) {
                this.garages.clear();
                for (OffstreetParkingLocation location : locations) {
                    this.garages.add(new ParkingClusterItem(location));
                }
            }
            if (listener != null) {
                // onLoaded is called even after a failed fetch, on whatever thread ran this
                // method.
                listener.onLoaded();
            }
        } else {
            // Rebuilds the list as above from the copy saved by an earlier successful fetch.
            List<OffstreetParkingLocation> fromPrefs = PreferenceStore.getObject("pref_offstreet_parking_spots", new TypeToken<List<OffstreetParkingLocation>>() {}.getType());
            synchronized (this.lock) {
                this.garages.clear();
                for (OffstreetParkingLocation location : fromPrefs) {
                    this.garages.add(new ParkingClusterItem(location));
                }
            }
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     * Makes the cluster manager on the host's map: garages are drawn by ParkingClusterRenderer and
     * a tap on one goes to OffstreetParkingClickListener.
     */
    public void setupMap() {
        // listener must already be set here, or this call throws NullPointerException.
        GoogleMap map = listener.getMap();
        // Each call replaces the previous manager with a new, empty one, and garages show only
        // after refreshClusters(true).
        clusterManager = new ClusterManager<>(context, map);
        clusterManager.setRenderer(new ParkingClusterRenderer(context, map, clusterManager, markerIcon));
        clusterManager.setOnClusterItemClickListener(new OffstreetParkingClickListener(this));
    }

    /**
     * The distance in metres from center to the n-th nearest garage, or to the farthest one when
     * there are fewer; 0 without garages.
     */
    public float getMaxDistance(int n, LatLng center) {
        // Positions are copied under lock so the distance work runs without holding it.
        List<LatLng> positions = new ArrayList<>();
        synchronized (this.lock) {
            for (ParkingClusterItem garage : garages) {
                positions.add(garage.getPosition());
            }
        }
        return LocationProvider.distanceToNth(n, center, positions);
    }

    protected void showConnectionError() {
        // Shown from the calling thread, which must be able to show a Toast. GarageController
        // overrides this to post it to the UI thread.
        Toast.makeText(this.context, R.string.garage_controller_connection_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always runs on the UI thread. Passing true re-adds every garage, and passing false leaves
     * the clusters empty. Requires DorderexActivity.getInstance() to be non-null.
     */
    public final void refreshClusters(boolean hideOrShow) {
        DorderexActivity.getInstance().runOnUiThread(new Runnable(){

            @Override
            public final void run() {
                // Holding lock while addItems reads garages stops a load running at the same time
                // from changing the list in the middle.
                synchronized (OffstreetParkingController.this.lock) {
                    // Before setupMap has run, the refresh does nothing.
                    if (OffstreetParkingController.this.clusterManager != null) {
                        OffstreetParkingController.this.clusterManager.clearItems();
                        // This first cluster re-renders the emptied manager, which removes the old
                        // markers before any are added back.
                        OffstreetParkingController.this.clusterManager.cluster();
                        if (hideOrShow) {
                            OffstreetParkingController.this.clusterManager.addItems(OffstreetParkingController.this.garages);
                        }
                        OffstreetParkingController.this.clusterManager.cluster();
                    }
                }
            }
        });
    }

    /**
     * Called once per loadGarages call, after garages has been rebuilt.
     */
    public static interface LoadCallback {
        void onLoaded();
    }

    /**
     * Gives the controller the map for clustering and shows the address of a tapped garage.
     */
    public static interface MapHost {
        GoogleMap getMap();
        void showAddress(double latitude, double longitude, String address);
    }

}
