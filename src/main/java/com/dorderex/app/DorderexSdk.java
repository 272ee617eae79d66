package com.dorderex.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.RecognitionArea;
import com.dorderex.api.models.RulesContext;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.sdk.detect.GeofenceReceiver;
import com.dorderex.sdk.detect.ParkingReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * DorderexSdk is the entry point to the SDK. Use DorderexSdk.getInstance(Context context)
 * to fetch the singleton instance.
 */
public final class DorderexSdk {
    private static final String TAG = "DorderexSdk";
    private static DorderexSdk instance;

    public Context appContext;

    public DorderexConfig config;

    // receives the rules contexts dispatched by the SDK
    public RulesContextListener rulesListener;

    /**
     * Order matters here. PreferenceStore needs its context before DorderexConfig is created,
     * because the config initialises ClientIdManager, whose constructor reads PreferenceStore.
     */
    private DorderexSdk(Context context) {
        if (instance != null) {
            throw new IllegalStateException(DorderexSdk.class.getSimpleName() + " already initialized.");
        }

        if (context == null) {
            throw new IllegalArgumentException("No application context provided.");
        }

        appContext = context;
        ApiClient.initialize(context);

        PreferenceStore.setContext(context);
        this.config = DorderexConfig.getInstance(context);

        try {
            HeaderInterceptor headerInterceptor = HeaderInterceptor.getInstance();
            headerInterceptor.addHeader("X-DORDEREX-APIKEY", config.apiKey);
            headerInterceptor.addHeader("X-DORDEREX-SOURCE", config.apiSource);
            // The "" + concatenation turns a null id into the text "null".
            headerInterceptor.addHeader("X-DORDEREX-CLIENTID", "" + ClientIdManager.getInstance().getClientId());
            headerInterceptor.addHeader("X-DORDEREX-PLATFORM", "Android");
            headerInterceptor.addHeader("X-DORDEREX-PLATFORM-VERSION", Build.VERSION.RELEASE);
            headerInterceptor.addHeader("Accept-Language", Locale.getDefault().toString());
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // The label is a CharSequence. The "" + concatenation makes it a String.
            headerInterceptor.addHeader("X-DORDEREX-APP", "" + manager.getApplicationLabel(info));
            headerInterceptor.addHeader("X-DORDEREX-APP-BUILD", "" + manager.getPackageInfo(info.packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AreaManager.getInstance();

        // initialize the awareness engine with the receivers

        GeofenceReceiver geofenceReceiver = new GeofenceReceiver();
        ParkingReceiver parkingReceiver = new ParkingReceiver();

        // An existing engine is kept, so its PendingIntents are not replaced.
        if(AwarenessEngine.instance == null) {
            // geofenceReceiver becomes the geofence target and parkingReceiver the tracking
            // target.
            AwarenessEngine.instance = new AwarenessEngine(context, geofenceReceiver, parkingReceiver);
        }
    }

    public static DorderexSdk getInstance(Context context) {
        if (instance == null) {
            instance = new DorderexSdk(context.getApplicationContext());
        }
        return instance;
    }

    public static DorderexSdk peekInstance() {
        return instance;
    }

    /**
     * The SDK must be created first. AwarenessEngine.getInstance throws otherwise.
     */
    public final static void startTracking(String reason) {
        // set the reminders to be active
        PreferenceStore.setRemindersActivated(true);
        AwarenessEngine engine = AwarenessEngine.getInstance();
        AreaManager.getInstance();

        List<AwarenessEngine.GeofenceSpec> specs = new ArrayList<>();
        AreaManager.getInstance();

        // get the currently stored recognition areas
        List<RecognitionArea> areas = PreferenceStore.getRecognitionAreas();
        // With no stored areas the spec list is empty, but the engine is still marked active.
        if (areas == null) {
            areas = new ArrayList<>();
        }

        // convert the areas to a list of geofence specs for the awareness engine
        for (RecognitionArea a : areas) {
            // Each area becomes a circle at the centre of its bounding box, using the box radius.
            specs.add(new AwarenessEngine.GeofenceSpec(a.getId(),
                    a.getBoundingBox().getCenter().lat(),
                    a.getBoundingBox().getCenter().lon(), a.getBoundingBox().getRadius()));
        }

        engine.updateGeofences(reason, specs);
    }

    public final static void stopTracking(String reason) {
        // Stop the geofencing.
        PreferenceStore.setRemindersActivated(false);
        // deactivateEngine stops tracking before removing the geofences.
        AwarenessEngine.getInstance().deactivateEngine(reason);
    }

    public final void dispatchRules(final RulesContext rulesContext) {
        if (rulesListener != null) {
            rulesListener.onRulesContext(rulesContext);
        }
    }

    /**
     * Fetches a new rules context from the API
     */
    public final static RulesContext fetchRules(final LatLng latLng) {
        RulesContext rulesContext = null;
        RulesContextRequest rulesRequest = new RulesContextRequest(latLng,
                PreferenceStore.getUserConfigurations());

        // 70 is passed through in whatever unit the rules API uses.
        rulesRequest.setRadius(70);
        try {
            rulesContext = ApiClient.BackendApi.getRulesContext(rulesRequest).getRules();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rulesContext;
    }

    /**
     * Returns true if the SDK is tracking
     * false if SDK is not tracking
     *
     * This isn't the definite source of truth for the tracking state, but just the
     * information the dorderex engine *thinks* is true.
     */
    public static boolean isTracking() {
        return AwarenessEngine.getInstance().tracking;
    }
    public static boolean isEngineActive() {
        return AwarenessEngine.getInstance().engineActive;
    }

    /**
     * Returns the device id after which the app is identified for dorderex
     */
    public static String getClientId() {
        return ClientIdManager.getInstance().getClientId();
    }

    /**
     * Returns the version text of the SDK configuration
     */
    public static String getVersionString() {
        return DorderexConfig.getVersionString();
    }

    /**
     * Returns a list of logs
     */
    public static Queue<LogEntry> getLogs() {
        return LogEntry.getLogs();
    }

    /**
     * enables the anonymous mode by writing the anonymous id to the client id
     */
    public static void setAnonymousMode(boolean enable) {
        ClientIdManager mger = ClientIdManager.getInstance();
        PreferenceStore.putBoolean("pref_anonymous_mode_key", enable);

        DorderexConfig.setClientIdHeader(mger.getClientId());
    }
}
