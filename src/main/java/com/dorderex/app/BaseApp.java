/*
 * Application class whose onCreate performs process-wide startup and publishes the results through
 * static fields. The steps run in a fixed order: context and broadcast receivers, then
 * preferences, configuration and environment, version info and system services, the SDK and a
 * Places client, then settings that read preferences and the SDK, and StartupHelper last. Later
 * steps depend on earlier ones, chiefly PreferenceStore getting its context and
 * DorderexSdk.getInstance running before any peekInstance call.
 */
package com.dorderex.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.dorderex.app.receiver.CityOnboardingReceiver_;
import com.dorderex.app.receiver.LocationsStateChangedReceiver;

public class BaseApp extends MultiDexApplication {

    /**
     * Set at the start of onCreate so later startup code can reach it; getAppContext, getInstance
     * and getContext all return it, or null before onCreate.
     */
    private static Context appContext;
    /**
     * These service handles and the Places client are filled during onCreate and stay null until
     * then.
     */
    public static LocationManager locationManager;
    public static NotificationManager notificationManager;
    public static GoogleApiClient googleApiClient;
    public static AlarmManager alarmManager;

    public static String versionName;
    public static String appName;
    public static String versionCode;
    /**
     * Uses the simple name of the subclass DorderexApp, not BaseApp.
     */
    public static final String TAG = DorderexApp.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        BaseApp.appContext = this;

        NotificationHelper.createChannels(this);

        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application for the system broadcast sent when location providers are
        // switched on or off.
        registerReceiver(new LocationsStateChangedReceiver(), filter);

        IntentFilter newCityFilter = new IntentFilter("com.dorderex.app.ENTER_NEW_CITY_ACTION");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApp.this);
        // Goes through LocalBroadcastManager, so only broadcasts with this action sent inside the
        // app's own process reach the city onboarding receiver.
        localBroadcastManager.registerReceiver(new CityOnboardingReceiver_(), newCityFilter);

        // PreferenceStore needs its context before the getBoolean and putBoolean calls further
        // down.
        PreferenceStore.setContext(this);
        DorderexConfig.getInstance(this);

        //init environment
        AppEnvironment.init();

        //Get app version
        PackageManager pm = getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode + "";
            versionName = pi.versionName;
            appName = pm.getApplicationLabel(getApplicationInfo()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only prints the stack trace; startup goes on with versionCode,
            // versionName and appName left null.
            e.printStackTrace();
        }

        BaseApp.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        BaseApp.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        BaseApp.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        /*
         * Initialize DorderexSdk
         */
        DorderexSdk.getInstance(this);

        /*
        *
        * Initialize Google API Client for the Places API
        *
        * */
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Defaults to true, so when the key has never been stored anonymous mode is switched on
        // and true is written back.
        boolean isAnonymous = PreferenceStore.getBoolean("pref_anonymous_mode_key", true);
        if (isAnonymous) {
            // peekInstance depends on DorderexSdk.getInstance having run above.
            DorderexSdk.peekInstance().setAnonymousMode(true);
            PreferenceStore.putBoolean("pref_anonymous_mode_key", true);
        }

        new StartupSettings().apply();

        // Any exception from the cache set-up is logged and startup continues without the cache.
        try {
            AppCache.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "Error initializing cache. Caching disabled");
        }

        //Init Image loader
        if (ImageLoadManager.getInstance().configuration == null) {
            // Runs only when ImageLoadManager has no configuration yet, building one with a thread
            // pool size of 1 and an ImageMemoryCache.
            ImageLoaderConfig config = new ImageLoaderConfig.Builder(getApplicationContext())
                    .threadPoolSize(1)
                    .memoryCache(new ImageMemoryCache())
                    .build();

            ImageLoadManager.getInstance().init(config);
        }


        /**
         * If the user activated reminders, start tracking.
         */
        boolean remindersActivated = PreferenceStore.getBoolean("pref_reminders_activated", false);
        // Reminders default to off; when on, tracking starts with the reason "App opened" and a
        // RulesContextTrigger becomes the SDK's rules listener.
        if (remindersActivated) {
            DorderexSdk.peekInstance().startTracking("App opened");
            DorderexSdk.peekInstance().rulesListener = new RulesContextTrigger();
        }


        // Runs last, after every service, preference and SDK setting above is in place.
        StartupHelper.init(this);


    }

    public static Context getAppContext() {
        return BaseApp.appContext;
    }

    public static Context getInstance() {
        return getAppContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

}
