package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Play services maps class BitmapDescriptorFactory (the Play services program,
 * renderer and host are not here).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
