package com.dorderex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class to store the partner id in shared preferences.
 */
public final class PartnerIdStore {

    /**
     * @return True, if a non-empty partner id is stored
     */
    public static boolean hasPartnerId(Context context) {
        // A missing key reads as "", so it counts as no id.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String pId = preferences.getString("porsche_id", "");
        // Saving null removes the key, because putString with null acts as remove, so this then
        // returns false.
        return !pId.equals("");
    }

    /**
     * Stores the id together with a backup copy.
     *
     * @param context
     *            Application context
     * @param partnerId
     *            Id to be stored
     */
    public static void savePartnerId(Context context, String partnerId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("porsche_id", partnerId);
        // The backup is written in the same edit, so both keys always change together.
        editor.putString("porsche_id_backup", partnerId);
        // apply() updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

}
