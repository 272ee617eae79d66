/*
 * Registers and removes Awareness API fences in two layers: location geofences built from
 * GeofenceSpec lists, whose enter and exit events go to one pending intent, and walking and
 * driving activity fences, whose start and stop events go to a second pending intent.
 * updateGeofences installs the geofences, marks the engine active and then tries activateTracking.
 * activateTracking installs the activity fences only while isEngineReady holds, which combines the
 * active flag, the battery level and the insideGeofence flag that setInsideGeofence flips.
 * deactivateEngine removes the tracking fences before the geofences, and each state change is
 * recorded through LogEntry.
 */
package com.dorderex.app;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.HeadphoneFence;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.maps.model.LatLng;
import com.dorderex.detection.receiver.control.BatteryLowReceiver;
import com.dorderex.detection.receiver.tracking.AwarenessReceiver;

import java.util.List;

/**
 * The AwarenessEngine manages the geofences for starting the tracking AND the activity fences used for tracking.
 */
public final class AwarenessEngine {

    /**
     * Circular geofence input: the centre in degrees and the radius go unchanged to LocationFence,
     * and the id becomes the suffix of the en_ and ex_ fence keys, so two specs with the same id
     * produce the same keys.
     */
    public final static class GeofenceSpec {
        String id;
        double latitude;
        double longitude;
        double radius;

        public GeofenceSpec(String id, double latitude, double longitude, double radius) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    private final Context appContext;
    public static AwarenessEngine instance;
    /**
     * Throws until instance is assigned. DorderexSdk assigns it while it is being constructed.
     */
    public static AwarenessEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AwarenessEngine has not yet been initialized. Call AwarenessEngine.initInstance() first.");
        }
        return instance;
    }

    /**
     * Set true once activateTracking has queued the activity fences and false whenever they are
     * removed, so it records what was requested, not a confirmation from the fence service.
     */
    public boolean tracking = false;
    public boolean engineActive = false; // true while the engine's geofences are registered

    public long lastLocationTime;
    public Location lastLocation;

    private final FenceClient fenceClient;
    // pending intents for the geofence receiver and the tracking receiver
    private final PendingIntent trackingIntent;
    private final PendingIntent geofenceIntent;

    /**
     * Starts true, so the first updateGeofences call can start tracking before any geofence event
     * has arrived.
     */
    private boolean insideGeofence = true;

    public String statusReason = "";

    /**
     * The two receivers are used only for their class, to build explicit broadcast intents; the
     * instances themselves are not kept.
     */
    public AwarenessEngine(Context context, AwarenessReceiver parkingGeofenceReceiver, AwarenessReceiver trackingReceiver) {
        appContext = context.getApplicationContext();
        fenceClient = Awareness.getFenceClient(context);

        // The distinct request codes 30003 and 30004 keep the two pending intents apart, and
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same code before
        // creating the new one.
        trackingIntent = PendingIntent.getBroadcast(context, 30003,
                new Intent(context, trackingReceiver.getClass()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        geofenceIntent = PendingIntent.getBroadcast(context, 30004,
                new Intent(context, parkingGeofenceReceiver.getClass()),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // register the battery receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        context.registerReceiver(new BatteryLowReceiver(), intentFilter);
    }

    @SuppressLint("MissingPermission")
    public synchronized void updateGeofences(String reason, List<GeofenceSpec> specs) {
        // An entering and an exiting fence are added for each spec, so the geofence receiver sees
        // transitions in both directions. An empty list still sends a request, marks the engine
        // active and attempts tracking.
        FenceUpdateRequest.Builder fobuilder = new FenceUpdateRequest.Builder();

        for (GeofenceSpec spec : specs) {

            AwarenessFence en = LocationFence.entering(spec.latitude, spec.longitude, spec.radius);
            AwarenessFence ex = LocationFence.exiting(spec.latitude, spec.longitude, spec.radius);
            fobuilder.addFence("en_" + spec.id, en, geofenceIntent);
            fobuilder.addFence("ex_" + spec.id, ex, geofenceIntent);

        }

        // updateFences returns a Task that completes later; engineActive is set right after
        // queuing, without waiting for the result, and activateTracking relies on it next.
        fenceClient.updateFences(fobuilder.build());
        engineActive = true;

        LogEntry.log(LogEntry.LogType.LOG_ENGINE_ACTIVATED, reason);

        // Tracking starts here only if isEngineReady passes; otherwise activateTracking removes
        // any tracking fences.
        activateTracking(reason);
    }

    /**
     * Stops the tracking, then removes the engines geofences
     *
     * @param reason - the reason this function has been called
     */
    public synchronized void deactivateEngine(String reason) {
        // The tracking fences are removed first, so no walking or driving fences stay registered
        // once the engine is off.
        deactivateTracking("engine deactivated");

        // Removing by pending intent drops every fence registered with geofenceIntent, both the
        // per-area en_/ex_ pairs and the debug pair.
        FenceUpdateRequest geofenceUpdateRequest =
                new FenceUpdateRequest.Builder().removeFence(geofenceIntent).build();
        fenceClient.updateFences(geofenceUpdateRequest);

        engineActive = false;
        LogEntry.log(LogEntry.LogType.LOG_ENGINE_DEACTIVATED, reason);
    }

    /**
     * Check if the engine is ready to start tracking. Required for activateTracking()
     */
    private boolean isEngineReady() {
        // Uses the non-short-circuit &, so the battery is queried even when engineActive is false.
        // Example: an active engine with the battery at 40% and the user inside the geofence gives
        // true; any one failing condition gives false.
        return engineActive
                & !BatteryUtils.isBatteryLow(appContext)
                & insideGeofence;
    }


    /**
     * The checks follow the order of isEngineReady, so the first failing condition is reported.
     * The last branch is reached only when tracking is false although every condition passes.
     */
    public synchronized String getStatusReason() {
        if (tracking) {
            return "Engine is Tracking";
        } else if (!engineActive) {
            return "Engine is deactivated";
        } else if (BatteryUtils.isBatteryLow(appContext)) {
            return "Battery is low";
        } else if (!insideGeofence) {
            return "User is outside of geofence";
        } else {
            return "Reason unknown. This is likely an error. Engine should be tracking: " + isEngineReady();
        }
    }

    /**
     * Setup and activate fences + receiver for driving and walking, thus starting the tracking
     *
     * @param reason - the reason that this function has been called
     */
    public synchronized void activateTracking(String reason) {

        // When a precondition fails, any existing tracking fences are removed as well, so activity
        // fences from an earlier activation do not keep firing.
        if (!isEngineReady()) {

            // tracking must be cleared before getStatusReason runs on the next line; otherwise the
            // log reason would read "Engine is Tracking" instead of naming the failing
            // precondition.
            tracking = false;
            deactivateTracking("activation failed - " + getStatusReason());
            return;
        }

        FenceUpdateRequest.Builder fobuilder = new FenceUpdateRequest.Builder();

        AwarenessFence strideStart = DetectedActivityFence.starting(DetectedActivityFence.ON_FOOT);
        AwarenessFence strideStop = DetectedActivityFence.stopping(DetectedActivityFence.ON_FOOT);

        AwarenessFence onBicycleStart = DetectedActivityFence.starting(DetectedActivityFence.ON_BICYCLE);
        AwarenessFence onBicycleStop = DetectedActivityFence.stopping(DetectedActivityFence.ON_BICYCLE);
        AwarenessFence inVehicleStart = DetectedActivityFence.starting(DetectedActivityFence.IN_VEHICLE);
        AwarenessFence inVehicleStop = DetectedActivityFence.stopping(DetectedActivityFence.IN_VEHICLE);

        // Vehicle and bicycle are merged with OR, so either activity starting or stopping produces
        // a single DRIVING fence event.
        AwarenessFence drivingStart = AwarenessFence.or(inVehicleStart, onBicycleStart);
        AwarenessFence drivingStop = AwarenessFence.or(inVehicleStop, onBicycleStop);

        // All four fences share trackingIntent, which lets deactivateTracking remove them with one
        // removeFence call.
        fobuilder.addFence("WALKING_START", strideStart, trackingIntent);
        fobuilder.addFence("DRIVING_START", drivingStart, trackingIntent);

        fobuilder.addFence("WALKING_STOP", strideStop, trackingIntent);
        fobuilder.addFence("DRIVING_STOP", drivingStop, trackingIntent);

        tracking = true;
        fenceClient.updateFences(fobuilder.build());

        LogEntry.log(LogEntry.LogType.LOG_TRACKING_ACTIVATED, reason);
    }

    /**
     * Remove the fences and receiver for driving and walking to stop the tracking BUT LEAVING THE GEOFENCE ACTIVE.
     *
     * @param reason - the reason this function has been called
     */
    public synchronized void deactivateTracking(String reason) {
        // Removes every fence tied to trackingIntent, including debug_headphones, while the
        // geofences stay registered.
        FenceUpdateRequest trackingRequest =
                new FenceUpdateRequest.Builder().removeFence(trackingIntent).build();
        fenceClient.updateFences(trackingRequest);
        tracking = false;
        LogEntry.log(LogEntry.LogType.LOG_TRACKING_DEACTIVATED, reason);
    }

    /**
     * creates a simple debug geofence with a radius of 20 meters
     */
    @SuppressLint("MissingPermission")
    public synchronized void enableDebugGeofence(LatLng latLng) {
        // Uses the same geofenceIntent and en_/ex_ key pattern as updateGeofences, with a fixed 20
        // m radius, but leaves engineActive and tracking unchanged.
        FenceUpdateRequest.Builder fobuilder = new FenceUpdateRequest.Builder();

        AwarenessFence en = LocationFence.entering(latLng.latitude, latLng.longitude, 20.0);
        AwarenessFence ex = LocationFence.exiting(latLng.latitude, latLng.longitude, 20.0);
        fobuilder.addFence("en_debug", en, geofenceIntent);
        fobuilder.addFence("ex_debug", ex, geofenceIntent);

        fenceClient.updateFences(fobuilder.build());
        LogEntry.log(LogEntry.LogType.LOG_DEBUG, "enabled debug geofence");
    }

    /**
     * Creates a headphone fence, for debugging purposes and in order to start tracking by plugging in headphones
     */
    public synchronized void enableHeadphoneFence() {
        FenceUpdateRequest.Builder fobuilder = new FenceUpdateRequest.Builder();

        // Sent to trackingIntent, so the tracking receiver gets this event and deactivateTracking
        // removes it along with the activity fences.
        AwarenessFence headphoneFence = HeadphoneFence.pluggingIn();
        fobuilder.addFence("debug_headphones", headphoneFence, trackingIntent);

        fenceClient.updateFences(fobuilder.build());
        LogEntry.log(LogEntry.LogType.LOG_DEBUG, "enabled headphone fence");
    }

    /**
     * Not synchronized itself, but each branch calls a synchronized method. On entry,
     * activateTracking still checks engineActive and the battery. On exit, only the tracking
     * fences are removed and the geofences stay, so a later entry can restart tracking.
     */
    public final void setInsideGeofence(boolean b) {
        insideGeofence = b;

        if(insideGeofence) {
            activateTracking("entered geofence");
        }else {
            deactivateTracking("outside of geofence");
        }
    }
}
