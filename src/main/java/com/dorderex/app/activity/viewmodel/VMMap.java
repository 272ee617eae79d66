/*
 * Holds the map's view state, meaning whether the camera follows the user's location and the last
 * camera position, and lets it travel in a Parcel. The Parcel constructor must read the fields in
 * the order writeToParcel writes them: first the flag as one byte, then the camera position as a
 * generic value.
 */
package com.dorderex.app.activity.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class VMMap implements Parcelable {
    private boolean followMyLocation = false;

    private CameraPosition cameraPosition = null;

    public VMMap() {
    }

    /**
     * Copies only the camera position, and followMyLocation stays false. A null map leaves the
     * position null.
     */
    public VMMap(GoogleMap googleMap) {
        if (googleMap != null) {
            this.cameraPosition = googleMap.getCameraPosition();
        }
    }

    protected VMMap(Parcel in) {
        followMyLocation = in.readByte() != 0;
        cameraPosition = (CameraPosition) in.readValue(CameraPosition.class.getClassLoader());
    }

    public boolean isFollowMyLocation() {
        return followMyLocation;
    }

    public void setFollowMyLocation(boolean followMyLocation) {
        this.followMyLocation = followMyLocation;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (followMyLocation ? 1 : 0));
        // writeValue stores a type tag with the value, so a null camera position is read back as
        // null.
        dest.writeValue(cameraPosition);
    }

    @SuppressWarnings("unused") public static final Parcelable.Creator<VMMap> CREATOR = new Parcelable.Creator<VMMap>() {
        @Override
        public VMMap createFromParcel(Parcel in) {
            return new VMMap(in);
        }

        @Override
        public VMMap[] newArray(int size) {
            return new VMMap[size];
        }
    };
}
