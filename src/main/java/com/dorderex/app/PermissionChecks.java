/*
 * Reports whether the coarse or fine location permission is held. Every device below Android 6.0
 * (API 23) is treated as granted, because runtime permission checks only exist from that release
 * on.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionChecks {
    
    @SuppressWarnings("unused")
    private static final String TAG = "PermissionChecks";
    
    /**
     * Compares the running SDK level with M, API 23.
     */
    public static boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    public static boolean hasCoarseLocationPermission(Context context){
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return !isMarshmallowOrLater() || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Follows the same rule as the coarse check: true below API 23, and otherwise only when
     * checkSelfPermission returns PERMISSION_GRANTED.
     */
    public static boolean hasFineLocationPermission(Context context){
        if( isMarshmallowOrLater() == false ){
            return true;
        }
        return (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    }
    
    
}
