package com.dorderex.app.activity.viewmodel;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorderex.app.DimensionUtils;
import com.dorderex.app.DorderexApp;
import com.dorderex.app.R;

/**
 * Holds one location and its spot type, and owns at most one map marker for them.
 */
public class VMParkingInformation implements Parcelable {
    private static final String TAG = VMParkingInformation.class.getSimpleName();

    /**
     * Spot types used to determine to how to render the parking information view on the map
     */
    public static enum SpotType {
        PARKING_SPOT, USER_SPOT, W3W_SEARCH_SPOT, PARKFINDER_SPOT
    }

    /**
     * The marker to display on the google map, only privately available
     */
    private Marker marker;

    /**
     * The location of this parking information
     */
    private LatLng location = null;

    /**
     * The type of spot to see how to display this spot
     */
    private SpotType spotType;

    /**
     * The size in dp of the marker icon. Only used for parking spots
     */
    private final int markerSizeDp = 40;

    public VMParkingInformation(LatLng location, SpotType spotType) {
        this.spotType = spotType;
        setLocation(location);
    }

    /**
     * Only the spot type is read back, matching writeToParcel, so location and marker start out
     * null here.
     */
    protected VMParkingInformation(Parcel in) {
        spotType = (SpotType) in.readValue(SpotType.class.getClassLoader());
    }

    /**
     * Adds a marker to the google map
     *
     * @param googleMap to add the marker to
     */
    public final void showOnMap(GoogleMap googleMap) {

        // Any failure while building or adding the marker is logged and swallowed, and the marker
        // field keeps its previous value.
        try {
            // A null location means there is nothing to show, so an existing marker is taken off
            // the map instead.
            if (getLocation() == null) {
                removeMarker();
                return;
            }

            // The marker is created only once. Later calls only move it, so changing spotType
            // after the first call does not change its icon.
            if (getMarker() == null) {
                MarkerOptions options = null;

                switch (spotType) {
                    case PARKING_SPOT:
                        // The drawable is scaled to markerSizeDp converted to pixels on both
                        // sides, with filtering off, and anchored at its centre rather than its
                        // bottom.
                        Bitmap b = ((BitmapDrawable) DorderexApp.getInstance().getResources().getDrawable(R.drawable.icon_nav_parking_parked)).getBitmap();
                        options = new MarkerOptions().position(getLocation())
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b,
                                        DimensionUtils.dpToPx(DorderexApp.getInstance(), markerSizeDp), DimensionUtils.dpToPx(DorderexApp.getInstance(), markerSizeDp), false)))
                                .anchor(0.5f, 0.5f);
                        break;
                    default:
                        options = new MarkerOptions().position(getLocation());
                        break;
                }

                if (options != null) {
                    marker = googleMap.addMarker(options);
                }
            } else {
                getMarker().setPosition(getLocation());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to add marker to map");
        }
    }

    /**
     * Remove the marker from the map if it is on the map
     */
    public final void removeMarker() {
        // Clearing the field after removal lets the next showOnMap build a fresh marker.
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(spotType);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<VMParkingInformation> CREATOR = new Parcelable.Creator<VMParkingInformation>() {
        @Override
        public VMParkingInformation createFromParcel(Parcel in) {
            return new VMParkingInformation(in);
        }

        @Override
        public VMParkingInformation[] newArray(int size) {
            return new VMParkingInformation[size];
        }
    };

    public Marker getMarker() {
        return marker;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
