/*
 * Draws live parking spots as markers on a Google map, keeps them in step with the server and
 * shows a route to a chosen spot. refresh() turns the camera's centre and visible region into a
 * search radius and loads spots from that area. Each spot not yet stored gets a marker and is
 * entered in SpotStorage under both its id and its marker. startPolling() runs three
 * self-reposting loops: one reloads when the last load is over 30 s old, one redraws icons whose
 * age changed, and one removes spots past their expire cut-off. Clicking a spot fetches a route
 * and reports the spot through MapCallback, which also supplies the map.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.SpotLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ParkingSpotsOverlay {


    private final static String LOG_TAG = "ParkingSpotsOverlay";

    /**
     * Holds the same spots in two maps, one keyed by spot id and one by marker. Both are
     * LinkedHashMaps, so iteration follows insertion order. Lookups and size() take the storage's
     * own lock, while refreshAll and setVisible take the overlay's lock.
     */
    public final class SpotStorage {
        public volatile HashMap<String, ParkfinderSpot> spotsById = new LinkedHashMap<>();
        public volatile HashMap<Marker, ParkfinderSpot> spotsByMarker = new LinkedHashMap<>();
        Object lock = new Object();
        /**
         * addSpot reads this flag, so new markers start hidden or shown like the ones already
         * stored.
         */
        boolean visible = true;

        private SpotStorage() {
        }

        public final ParkfinderSpot findByMarker(Marker marker) {
            synchronized (lock) {
                return spotsByMarker.get(marker);
            }
        }

        public final ParkfinderSpot findById(String spotId) {
            synchronized (lock) {
                return spotsById.get(spotId);
            }
        }

        public final int size() {
            synchronized (lock) {
                return spotsById.size();
            }
        }

        /**
         * Recomputes each spot's age and redraws only the spots whose age differs from the age
         * last drawn. For example, a spot drawn at age 3 that now gives 4 gets a new icon; one
         * still at 3 is left alone.
         */
        public final void refreshAll() {
            synchronized (ParkingSpotsOverlay.this.lock) {
                for (ParkfinderSpot spot: spotsById.values()) {
                    long age = ApplicationSetup.getInstance().getSpotAge(spot.spot);
                    if (spot.age != age) {
                        new StringBuilder("updated spot ").append(spot.spot.getId()).append(" from ").append(spot.age).append(" to ").append(age);
                        updateSpotIcon(spot, age);
                    }
                }
            }
        }

        public final void setVisible(boolean visible) {
            new StringBuilder("mParkingSpots: ").append(spotsById.size());
            new StringBuilder("mParkingSpotsM: ").append(spotsByMarker.size());
            // The flag is stored before the markers are touched, so spots added later take the
            // same visibility.
            this.visible = visible;
            synchronized (ParkingSpotsOverlay.this.lock) {
                for (ParkfinderSpot spot: spotsByMarker.values()) {
                    spot.marker.setVisible(visible);
                }
            }
        }
    }

    /**
     * One storage per overlay; every add, lookup and removal of a spot goes through it.
     */
    public final SpotStorage spotStorage = new SpotStorage();


    final private Context context;

    public MapCallback mapCallback;

    private Polyline routePolyline;

    private DirectionsClient directionsClient;

    /**
     * Set by onSpotClicked and cleared by deselectSpot. It is volatile so a write made on one
     * thread is visible on others.
     */
    private volatile ParkfinderSpot selectedSpot;
    /**
     * Time of the last loadSpots call on the elapsedRealtime clock; refreshRunnable compares the
     * current time against it.
     */
    public long lastLoadTime = 0;

    /**
     * Guards walks over the spot maps and changes to them in the loops, loadSpots, show and hide,
     * clearMarkers and getMaxDistance.
     */
    private Object lock = new Object();
    /**
     * All three loops run on the main looper, where markers and polylines may be changed. Each
     * runnable reposts itself until stopPolling() removes it.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Handler updateHandler = new Handler(Looper.getMainLooper());
    private final Handler cleanupHandler = new Handler(Looper.getMainLooper());

    public ParkingSpotsOverlay(Context context) {
        this.context = context;
        directionsClient = new DirectionsClient(context);
    }

    private Runnable cleanupRunnable = new Runnable() {
        @Override
        public final void run() {
            synchronized (ParkingSpotsOverlay.this.lock) {
                // An explicit iterator lets expired entries be removed during the walk without a
                // ConcurrentModificationException.
                Iterator<HashMap.Entry<String, ParkfinderSpot>> it = spotStorage.spotsById.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap.Entry<String, ParkfinderSpot> cur = it.next();
                    long ttl = ApplicationSetup.getInstance().getExpiryAge(cur.getValue().spot);

                    // A spot is removed as soon as its expiry age reaches its own expire cut-off.
                    // For example, with a cut-off of 600, an expiry age of exactly 600 already
                    // removes it.
                    if (ttl >= cur.getValue().spot.getTrustCutOffs().getExpire()) {
                        //remove from everywhere
                        cur.getValue().marker.remove();
                        if (cur.getValue().routeLine != null) {
                            cur.getValue().routeLine.remove();
                            cur.getValue().routeLine = null;
                        }
                        // The marker entry goes too, so spotsByMarker keeps the same spots as
                        // spotsById.
                        spotStorage.spotsByMarker.remove(cur.getValue().marker);
                        it.remove();
                    }
                }
            }

            // Runs again 10 s later, whether or not anything expired.
            cleanupHandler.postDelayed(cleanupRunnable, 10000);
        }
    };

    /**
     * Each loop starts at once and then reschedules itself. A second startPolling() without
     * stopPolling() in between runs every loop twice over.
     */
    public final void startPolling() {
        refreshHandler.post(refreshRunnable);
        cleanupHandler.post(cleanupRunnable);
        updateHandler.post(updateRunnable);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            final long elapsed = SystemClock.elapsedRealtime() - ParkingSpotsOverlay.this.lastLoadTime;

            // Loads only if more than 30 s have passed since the last load, which may also have
            // come from a camera move. For example, a load 20 s ago skips this round, and the next
            // check comes 35 s later.
            if (elapsed > 30000L) {
                refresh();
            }

            refreshHandler.postDelayed(refreshRunnable, 35000L);
        }
    };

    public final void stopPolling() {
        refreshHandler.removeCallbacks(refreshRunnable);
        cleanupHandler.removeCallbacks(cleanupRunnable);
        updateHandler.removeCallbacks(updateRunnable);
    }

    public final void hideSpots() {
        synchronized (this.lock) {
            spotStorage.setVisible(false);
        }
    }

    public final void showSpots() {
        synchronized (this.lock) {
            spotStorage.setVisible(true);
        }
    }

    /**
     * Synchronized on the overlay itself, not on lock. Does nothing until a callback with a map is
     * set. The far-right and near-left corners of the visible region serve as opposite corners of
     * the area.
     */
    public synchronized final void refresh() {
        if (mapCallback != null && mapCallback.getMap() != null) {
            VisibleRegion visibleRegion = mapCallback.getMap().getProjection().getVisibleRegion();

            loadSpots(mapCallback.getMap().getCameraPosition().target, visibleRegion.farRight, visibleRegion.nearLeft, mapCallback.getMap().getCameraPosition().zoom);
        }
    }

    protected void loadSpots(LatLng center, LatLng farRight, LatLng nearLeft, float zoom) {
        new StringBuilder("loadAdditionalParkingSpots started, center=").append(center.latitude).append(",").append(center.longitude).append(", zoom=").append(zoom);

        // Set before the request, so a request that fails still counts as a load for
        // refreshRunnable.
        lastLoadTime = SystemClock.elapsedRealtime();
        //meters
        Location loc1 = new Location("gps");
        loc1.setLatitude(farRight.latitude);
        loc1.setLongitude(farRight.longitude);

        Location loc2 = new Location("gps");
        loc2.setLatitude(nearLeft.latitude);
        loc2.setLongitude(nearLeft.longitude);

        // Half of the visible region's diagonal, in metres as distanceTo returns it. For example,
        // corners 2000 m apart give a radius of 1000, which is cast to int for the request.
        float radius = loc1.distanceTo(loc2) / 2f;
        // A blocking request as written here; SafeParkingSpotsOverlay runs loadSpots as a
        // background task.
        List<RealTimeSpot> responseSpots = RealTimeSpotService.getRealTimeSpots(new SpotLocation(center), (int) radius);
        synchronized (this.lock) {
            int counter = 1;
            for (RealTimeSpot spot : responseSpots) {
                // Ids already stored are skipped, so a reload only adds new spots and leaves
                // existing ones unchanged.
                if (spotStorage.findById(spot.getId()) == null) {
                    new StringBuilder("spot ").append(counter).append(" loaded: ").append(spot.toString());
                    addSpot(spot);
                    counter++;
                }
            }
        }

        new StringBuilder("Number of parking spots on map: ").append(spotStorage.size());
        new StringBuilder("loadAdditionalParkingSpots finished, center=").append(center.latitude).append(",").append(center.longitude).append(", zoom=").append(zoom);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Redraws changed icons every 5 s. refreshAll takes the overlay lock itself.
            spotStorage.refreshAll();
            updateHandler.postDelayed(updateRunnable, 5000L);
        }
    };

    /**
     * Records age as the spot's drawn age, so refreshAll skips this spot until its age changes
     * again.
     */
    protected void updateSpotIcon(final ParkfinderSpot parkingSpot, final long age) {
        final Bitmap bitmap = ApplicationSetup.getInstance().createSpotIcon(parkingSpot.spot);

        new StringBuilder("bitmap height: ").append(bitmap.getHeight()).append(", width: ").append(bitmap.getWidth());
        // The bitmap is kept on the spot as well as set as the marker icon.
        parkingSpot.bitmap = bitmap;
        parkingSpot.marker.setIcon(BitmapDescriptorFactory.fromBitmap(parkingSpot.bitmap));
        parkingSpot.age = age;
    }

    protected void addSpot(RealTimeSpot realTimeSpot) {
        // A negative age means the spot's timestamp lies in the future; such spots are dropped
        // before any icon or marker is made.
        long age = ApplicationSetup.getInstance().getSpotAge(realTimeSpot);

        if (age < 0) {
            new StringBuilder("parking spot with invalid timestamp!!!! ts is in future! id=").append(realTimeSpot.getId());
            return;
        }

        Bitmap bitmap = ApplicationSetup.getInstance().createSpotIcon(realTimeSpot);
        ParkfinderSpot parkingSpot = new ParkfinderSpot(realTimeSpot, age, bitmap);

        // note: can't create the marker on non-ui-thread
        parkingSpot.marker = mapCallback.getMap().addMarker(new MarkerOptions()
                .position(realTimeSpot.getCoordinates())
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .visible(spotStorage.visible));
        // Takes the storage lock, as the lookups do. When called from loadSpots, the overlay lock
        // is already held, so the order is overlay lock, then storage lock.
        synchronized (spotStorage.lock) {
            // Only a spot with both a RealTimeSpot and a marker is entered, under both keys at
            // once.
            if (parkingSpot.spot != null && parkingSpot.marker != null) {
                spotStorage.spotsById.put(parkingSpot.spot.getId(), parkingSpot);
                spotStorage.spotsByMarker.put(parkingSpot.marker, parkingSpot);
            }
        }


        new StringBuilder("number of spots: ").append(spotStorage.size());
    }

    public void onSpotClicked(ParkfinderSpot parkfinderSpot, Location currentLocation, LatLng markerLatLng) {

        // Returns quietly when any argument is null.
        if (parkfinderSpot == null || currentLocation == null || markerLatLng == null) {
            return;
        }

        // Saves the default car size, fetches a route from the current location to the marker and
        // stores it on the spot, then selects the spot and tells the callback. Any exception is
        // logged and not rethrown.
        try {
            DorderexSdk sdk = DorderexSdk.peekInstance();
            Enum carSize = PreferenceStore.getDefaultCarSize();
            SharedPreferences.Editor editor = sdk.config.prefs.edit();
            // Stores the size lower-cased in the default locale, or null when no default car size
            // is set.
            editor.putString("com.dorderex.car.size",
                    carSize != null ? carSize.toString().toLowerCase(Locale.getDefault()) : null);
            editor.apply();
            parkfinderSpot.details = directionsClient.getRoute(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), markerLatLng);
            selectedSpot = parkfinderSpot;
            new StringBuilder("mCurrentylSelectedSpot: ").append(this.selectedSpot);
            mapCallback.onSpotSelected(selectedSpot);

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading parking spot details:", e);
        }
    }

    public final boolean isSpotMarker(Marker marker) {
        return spotStorage.findByMarker(marker) != null;
    }

    public final ParkfinderSpot getSpot(Marker marker) {
        return spotStorage.findByMarker(marker);
    }

    /**
     * Delegates to onSpotClicked, so a subclass override of that method applies here too.
     */
    public final void select(ParkfinderSpot parkfinderSpot, Location currentLocation, LatLng markerLatLng) {
        onSpotClicked(parkfinderSpot, currentLocation, markerLatLng);
    }

    /**
     * Takes every spot's marker and route line off the map and empties the storage.
     */
    public final void clearMarkers() {
        // Takes the overlay lock, then the storage lock, the same order loadSpots follows when it
        // calls addSpot.
        synchronized (this.lock) {
            for (ParkfinderSpot spot : spotStorage.spotsById.values()) {
                spot.marker.remove();
                if (spot.routeLine != null) {
                    spot.routeLine.remove();
                }
            }
            synchronized (spotStorage.lock) {
                spotStorage.spotsById.clear();
                spotStorage.spotsByMarker.clear();
            }
        }
        // Also removes the highlighted route held in routePolyline.
        removeRoute();
    }

    public final void clear() {
        clearMarkers();
    }

    /**
     * Drops the stored spots, so the next load draws every spot of the area anew.
     */
    public final void resetSpotCache() {
        clearMarkers();
    }

    public final void deselectSpot() {
        selectedSpot = null;
        removeRoute();
    }

    /**
     * Loads the spots of the area the camera shows now.
     */
    public final void onCameraMoved() {
        refresh();
    }

    /**
     * The distance in metres from center to the n-th nearest spot, or to the farthest one when
     * there are fewer; 0 without spots.
     */
    public final float getMaxDistance(int n, LatLng center) {
        // Positions are copied under the lock, so the distance calculation runs without holding
        // it.
        List<LatLng> positions = new ArrayList<>();
        synchronized (this.lock) {
            for (ParkfinderSpot spot : spotStorage.spotsById.values()) {
                positions.add(spot.marker.getPosition());
            }
        }
        return LocationProvider.distanceToNth(n, center, positions);
    }

    public interface MapCallback {
        void onSpotSelected(ParkfinderSpot spot);
        GoogleMap getMap();
    }

    /**
     * Draws the spot's route, replacing any earlier one, 5 dp wide at z-index 100 so it lies above
     * lower-z shapes. It reads spot.details, which onSpotClicked fills. The line is kept both in
     * routePolyline and on the spot.
     */
    public void highlightSpot(ParkfinderSpot spot) {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }

        routePolyline = mapCallback.getMap().addPolyline(new PolylineOptions()
                .addAll(spot.details.points)
                .width(DimensionUtils.dpToPx(context, 5f))
                .color(context.getResources().getColor(R.color.primary_dorderex))
                .zIndex(100));

        //store it in the spot so we can remove it from the map later
        spot.routeLine = routePolyline;
    }

    /**
     * Leaves selectedSpot as it is; deselectSpot clears both.
     */
    public final void removeRoute() {
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
    }

}
