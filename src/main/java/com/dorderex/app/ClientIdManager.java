/*
 * Provides the client identifier. init builds the single instance once, and getClientId returns
 * "anonymous" while anonymous mode is on; otherwise it returns a stored hashed id, creating it on
 * first use. The stored id is not touched by anonymous mode, and the constructor copies the
 * current id into deviceTag, so PreferenceStore must be usable before init runs.
 */
package com.dorderex.app;

import android.content.Context;
import android.provider.Settings;

/**
 * Manages the clientId, generates and stores it if necessary
 */
public final class ClientIdManager {
    private static ClientIdManager instance;

    private Context context;
    public static void init(Context c) {
        if(instance == null) {
            instance = new ClientIdManager(c);
        }
    }

    public static ClientIdManager getInstance() {
        if(instance == null) {
            throw new IllegalStateException("ClientIdManager has not been initialized yet. Call initInstance first.");
        }
        return instance;
    }


    protected static String deviceTag = "AndroidDevice";
    private ClientIdManager(Context ctx) {
        context = ctx;
        deviceTag = getClientId();
    }

    public final String getClientId() {
        // check if anonymous mode is enabled
        if (PreferenceStore.getBoolean("pref_anonymous_mode_key", false)) {
            return "anonymous";
        }

        // if there is no clientId stored, generate one and store it
        String clientId = PreferenceStore.getString("com.dorderex.sdk.DorderexConfiguration.clientId", "");
        // An empty stored value means no id exists yet. The new id hashes the device's android_id
        // plus the current time, so regenerating after the preference is cleared yields a
        // different id.
        if (clientId.equals("")) {
            clientId = Settings.Secure.getString(this.context.getContentResolver(), "android_id") + System.currentTimeMillis();
            clientId = HashUtil.hash(clientId);
            PreferenceStore.putString("com.dorderex.sdk.DorderexConfiguration.clientId", clientId);
        }

        return clientId;
    }
}
