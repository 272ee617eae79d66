/*
 * Builds the single configuration object from the application's manifest meta-data: the API url,
 * key and source, notification texts and icon with resource fallbacks, the app version, and flags
 * that depend on whether certain packages are installed. Construction also creates the
 * notification channel on Android 8 and later, fills the static staticApiKey and versionName,
 * opens the shared preferences read by getCarSize, and initialises ClientIdManager. getInstance
 * creates the object on the first call from the application context; peekInstance returns it, or
 * null, without creating it.
 */
package com.dorderex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dorderex.api.models.CarSize;

import java.util.Locale;

/**
 * Reads the Dorderex configuration (API key, API source, notification settings)
 * from the application meta-data.
 */
public final class DorderexConfig {

    /**
     * Static copy of apiKey, set by the constructor; it is empty until a config has been built.
     */
    protected static String staticApiKey = "";

    /**
     * These initial values are overwritten in the constructor, from meta-data or resource strings,
     * whenever construction reaches those lines.
     */
    private String channelName = "asdfsdfsdf";
    private String channelDescription = "asdfsdfsdf";
    private String notificationTitle = "aaabbbccc";
    private String notificationText = "aaabbbccc";
    private String notificationIcon;

    private static final String TAG = "DorderexConfig";
    private static DorderexConfig instance;
    String apiKey;
    String apiSource;
    private String versionTag;

    private String apiUrl;

    public int versionCode;
    public boolean debugMode = false;
    public boolean demoMode = false;
    public boolean introEnabled = true;

    private DorderexConfig(Context context) {
        // If the package lookup throws NameNotFoundException, apiKey stays null and the check
        // after the catch throws IllegalArgumentException, so a failed lookup never yields a
        // usable instance.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = applicationInfo.metaData;
            this.apiUrl = metadata.getString("com.dorderex.api.url");
            this.apiKey = metadata.getString("com.dorderex.api.key");
            this.apiSource = metadata.getString("com.dorderex.api.source");
            channelName = metadata.getString("com.dorderex.integrator.notification.channel.name");
            // Each notification setting falls back to a library string resource when its meta-data
            // key is missing; the icon falls back to the name ic_action_car.
            if (channelName == null) {
                channelName = context.getResources().getString(R.string.dorderex_foreground_notification_channel_name);
            }

            channelDescription = metadata.getString("com.dorderex.integrator.notification.channel.description");
            if (channelDescription == null) {
                channelDescription = context.getResources().getString(R.string.dorderex_foreground_notification_channel_description);
            }
            notificationTitle = metadata.getString("com.dorderex.integrator.notification.title");
            if (notificationTitle == null) {
                notificationTitle = context.getResources().getString(R.string.dorderex_service_notification_fallback_title);
            }

            notificationText = metadata.getString("com.dorderex.integrator.notification.text");
            if (notificationText == null) {
                notificationText = context.getResources().getString(R.string.dorderex_service_notification_fallback_text);
            }

            notificationIcon = metadata.getString("com.dorderex.integrator.notification.icon");
            if (notificationIcon == null) {
                notificationIcon = "ic_action_car";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26 (O) on. Creating a channel with an id that
                // already exists updates its name and description instead of adding a second
                // channel.
                NotificationChannel channel = new NotificationChannel(
                        "com.dorderex.notification_channel.PARK_DETECTION_FOREGROUND_SERVICE",
                        channelName,
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(channelDescription);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }

            staticApiKey = apiKey;

            PackageManager pm = context.getPackageManager();
            versionCode = 0;

            try {

                versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;

            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();

            }
            // Example: release "8.1.0" with versionCode 42 gives "a810-42"; if getPackageInfo
            // failed, versionCode stays 0 and gives "a810-0".
            versionTag = "a" + Build.VERSION.RELEASE.replace(".", "") + "-" + versionCode;
            versionName = versionTag;

            // Load debug mode
            debugMode = packageManager.getLaunchIntentForPackage("devmode.com.dorderex.app") != null;
            demoMode = packageManager.getLaunchIntentForPackage("demomode.com.dorderex.app") != null;


            this.prefs = context.getSharedPreferences("com.dorderex", Context.MODE_PRIVATE);

            // DorderexSdk calls ClientIdManager.getInstance() right after creating this config.
            // That call throws unless init ran here.
            ClientIdManager.init(context);


            if (debugMode) {
                new StringBuilder("Device ID: ").append(ClientIdManager.getInstance().getClientId());
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(DorderexConfig.class.getSimpleName(), "Reading Dorderex configuration failed", e);
        }

        // Missing and empty values are rejected alike. The key is checked before the source, so
        // only the first problem is reported.
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("No Dorderex API key provided!");
        } else if (apiSource == null || apiSource.isEmpty()) {
            throw new IllegalArgumentException("No Dorderex API source provided!");
        }
    }

    /**
     * Update the headers to add a new clientID
     */
    public static void setClientIdHeader(String clientId) {
        HeaderInterceptor.getInstance().addHeader("X-DORDEREX-CLIENTID", clientId);
    }

    public SharedPreferences prefs;

    /**
     * The stored name is upper-cased before lookup, and MEDIUM is used when nothing is stored. A
     * stored name that is not a CarSize constant makes valueOf throw IllegalArgumentException.
     */
    public final CarSize getCarSize() {
        String carSizeName = this.prefs.getString("com.dorderex.car.size", CarSize.MEDIUM.name());
        return carSizeName != null ? CarSize.valueOf(carSizeName.toUpperCase(Locale.getDefault())) : null;
    }


    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever the argument.
     */
    public static DorderexConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DorderexConfig(context.getApplicationContext());
        }
        return instance;
    }
    public static DorderexConfig peekInstance() {
        return instance;
    }

    /**
     * Set by the DorderexConfig constructor and empty until then.
     */
    protected static String versionName = "";
    public static String getVersionString() {
        return versionName;
    }

}
