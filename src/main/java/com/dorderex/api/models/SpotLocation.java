/*
 * Describes a position fix (accuracy, coordinates, manual flag, provider, timestamp and clock
 * gap). Gson maps it by JSON key, and Android passes it between components as a Parcelable. It can
 * be built empty, from an Android Location, or from bare coordinates. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.dorderex.api.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SpotLocation implements Parcelable {

    @Expose
    @SerializedName("accuracy")
    private int accuracy;

    @Expose
    @SerializedName("coordinates")
    private LatLng coordinates;

    @Expose
    @SerializedName("manual")
    private boolean manual;

    @Expose
    @SerializedName("provider")
    private String provider;

    @Expose
    @SerializedName("ts")
    private Date timestamp;

    @Expose
    @SerializedName("diff")
    private long diff;

    public SpotLocation() {
    }

    /**
     * A null location leaves every field at its default. Accuracy is truncated to whole metres, so
     * 12.9 becomes 12.
     */
    public SpotLocation(Location location) {
        if (location != null) {
            accuracy = (int) location.getAccuracy();
            coordinates = new LatLng(location.getLatitude(), location.getLongitude());
            provider = location.getProvider();
            timestamp = new Date(location.getTime());
            // diff is the gap in milliseconds between the fix time and now, in either direction,
            // and is kept only when it is over 100. A fix 5000 ms old gives 5000, while one 80 ms
            // old leaves 0. A zero fix time skips this step.
            if (location.getTime() > 0) {
                long diff = Math.abs(location.getTime() - System.currentTimeMillis());
                if (diff > 100) {
                    this.diff = diff;
                }
            }
        }
    }

    /**
     * Sets a fixed accuracy of 20 and leaves provider and timestamp null. Null coordinates leave
     * every field at its default.
     */
    public SpotLocation(LatLng coordinates) {
        if (coordinates != null) {
            accuracy = 20;
            this.coordinates = coordinates;
        }
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getDiff() {
        return diff;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    @Override
    public String toString() {
        return "SpotLocation{" +
                "accuracy=" + accuracy +
                ", coordinates=" + coordinates +
                ", manual=" + manual +
                ", timestamp=" + timestamp +
                ", diff=" + diff +
                ", provider='" + provider + '\'' +
                '}';
    }

    /**
     * Required by Parcelable: Android calls it to rebuild instances from a Parcel through the
     * protected constructor.
     */
    public static final Creator<SpotLocation> CREATOR = new Creator<SpotLocation>() {
        @Override
        public SpotLocation createFromParcel(Parcel p) {
            return new SpotLocation(p);
        }

        @Override
        public SpotLocation[] newArray(int size) {
            return new SpotLocation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. manual comes back true only for
     * 1, and the timestamp is rebuilt from epoch milliseconds.
     */
    protected SpotLocation(Parcel in) {
        accuracy = in.readInt();
        double lat = in.readDouble();
        double lon = in.readDouble();
        coordinates = new LatLng(lat, lon);
        manual = in.readInt() == 1;
        provider = in.readString();
        timestamp = new Date(in.readLong());
        diff = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes latitude and longitude as two doubles and the timestamp as its millisecond value, so
     * coordinates and timestamp must be non-null when this runs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accuracy);
        dest.writeDouble(coordinates.latitude);
        dest.writeDouble(coordinates.longitude);
        dest.writeInt(manual ? 1 : 0);
        dest.writeString(provider);
        dest.writeLong(timestamp.getTime());
        dest.writeLong(diff);
    }
}
