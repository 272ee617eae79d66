/*
 * setup must run first, because getInstance returns null before it and the icon code needs the
 * stored context. createSpotIcon works out the spot's age and trust. createIcon then picks a
 * colour, sets the ring and draws a ParkfinderMarker off screen into a bitmap.
 */
package com.dorderex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.sdk.ui.ParkfinderMarker;

/**
 * Draws the map icons of the real-time spots: a dot in the colour of the spot's trust with a ring
 * that empties as the spot ages.
 */
public final class ApplicationSetup {

    /** The age at which the ring is empty: 15 minutes. */
    private static final long RING_SPAN = 15 * 60 * 1000;

    private static ApplicationSetup instance;

    private final Context context;

    private ApplicationSetup(Context context) {
        this.context = context;
    }

    public static void setup(Context context) {
        // Keeps the application context so the static instance holds no Activity, and a later call
        // replaces the instance.
        instance = new ApplicationSetup(context.getApplicationContext());
    }

    public static ApplicationSetup getInstance() {
        return instance;
    }

    /**
     * Milliseconds since the spot was freed; negative for a time in the future.
     */
    public long getSpotAge(RealTimeSpot spot) {
        return System.currentTimeMillis() - spot.getTimestamp().getTime();
    }

    /**
     * The age that is compared with the spot's expiry cut-off.
     */
    public long getExpiryAge(RealTimeSpot spot) {
        return getSpotAge(spot);
    }

    public Bitmap createSpotIcon(RealTimeSpot spot) {
        return createIcon(getSpotAge(spot), (float) spot.getTrustValue());
    }

    /**
     * Trust above 0.7 is green, above 0.5 yellow, else red.
     */
    public Bitmap createIcon(long ageMs, float trust) {
        int color;
        // The bounds are strict, so a trust of exactly 0.7 is yellow and exactly 0.5 is red.
        if (trust > 0.7) {
            color = R.color.parking_spot_high_chance;
        } else if (trust > 0.5) {
            color = R.color.parking_spot_med_chance;
        } else {
            color = R.color.parking_spot_low_chance;
        }
        ParkfinderMarker marker = new ParkfinderMarker(context, null);
        marker.setColor(ContextCompat.getColor(context, color));
        // Passes the time left of the 15 minutes. At an age of 5 min (300000 ms), 600000 of 900000
        // is passed, and any age of 15 minutes or more passes 0.
        marker.setTimeValue(RING_SPAN, Math.max(0, RING_SPAN - ageMs));
        // The marker is never attached to a window, so it is measured and laid out by hand before
        // draw, and UNSPECIFIED lets it choose its own size.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        return bitmap;
    }
}
