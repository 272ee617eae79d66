/*
 * Response wrapper pairing a list of RealTimeSpot items from "content" with a Result status from
 * "result", both settable and printed by toString.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.response.data.Result;

import java.util.List;

public class RealTimeSpotResponse {

    @Expose
    @SerializedName("content")
    private List<RealTimeSpot> realTimeSpots;
    /**
     * A reply without a "result" key leaves this null, so getResult can return null and callers
     * must allow for that before calling isOK.
     */
    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public List<RealTimeSpot> getRealTimeSpots() {
        return realTimeSpots;
    }

    public void setRealTimeSpots(List<RealTimeSpot> realTimeSpots) {
        this.realTimeSpots = realTimeSpots;
    }

    @Override
    public String toString() {
        return "RealTimeSpotResponse{" +
                "realTimeSpots=" + realTimeSpots +
                ", result=" + result +
                '}';
    }
}
