/*
 * Request body for Gson describing one recognition update: a location, an address, a garage type,
 * a car size, a parking event type and metadata, each mapped to a JSON key by @SerializedName. The
 * fields are protected, so subclasses and classes in this package can read and write them directly
 * as well as through the accessors.
 */
package com.dorderex.api.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.CarSize;
import com.dorderex.api.models.GarageType;
import com.dorderex.api.models.MetaData;
import com.dorderex.api.models.ParkingEventType;
import com.dorderex.api.models.SpotLocation;

public class RecognitionUpdateRequest {

    @Expose
    @SerializedName("loc")
    protected SpotLocation loc;
    @Expose
    @SerializedName("address")
    protected String address;
    @Expose
    @SerializedName("engineModel")
    protected String engineModel;

    /**
     * The JSON key is "type", not "garageType", so payloads carry the garage type under that name.
     */
    @Expose
    @SerializedName("type")
    protected GarageType garageType;
    @Expose
    @SerializedName("carSize")
    protected CarSize carSize;
    @Expose
    @SerializedName("eventType")
    protected ParkingEventType eventType;
    /**
     * Set only through setMetaData: there is no getter and toString leaves this field out, though
     * Gson still writes it when it is set.
     */
    @Expose
    @SerializedName("metaData")
    protected MetaData metaData;

    public SpotLocation getLoc() {
        return loc;
    }

    public void setLoc(SpotLocation loc) {
        this.loc = loc;
    }

    /**
     * Still exposed and serialized as "engineModel" whenever a value is set; the deprecation marks
     * only the accessors.
     */
    @Deprecated
    public String getEngineModel() {
        return engineModel;
    }

    @Deprecated
    public void setEngineModel(String engineModel) {
        this.engineModel = engineModel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public GarageType getGarageType() {
        return garageType;
    }

    public void setGarageType(GarageType garageType) {
        this.garageType = garageType;
    }

    public CarSize getCarSize() {
        return carSize;
    }

    public void setCarSize(CarSize carSize) {
        this.carSize = carSize;
    }

    public ParkingEventType getEventType() {
        return eventType;
    }

    public void setEventType(ParkingEventType eventType) {
        this.eventType = eventType;
    }


    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        return "RecognitionUpdateRequest{" +
                "address='" + address + '\'' +
                ", loc=" + loc +
                ", engineModel='" + engineModel + '\'' +
                ", garageType=" + garageType +
                ", carSize=" + carSize +
                ", eventType=" + eventType +
                '}';
    }
}
