package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services class GooglePlayServicesUtil (the Play services program and host
 * are not here). The stand-ins serve every call, so Play services always count as available and
 * there is no error to recover from.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false; the real one is true for codes such as SERVICE_MISSING.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * No dialog, as for an error that cannot be recovered from.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
