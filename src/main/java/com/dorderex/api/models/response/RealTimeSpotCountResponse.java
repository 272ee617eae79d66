/*
 * Gson maps a spot-count answer onto two private fields that nothing else writes, and callers read
 * them through the getters.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.RealTimeSpotCount;
import com.dorderex.api.models.response.data.Result;

/**
 * The count comes from "content" and the status object from "result", as in RealTimeSpotResponse.
 * Either is null when its key is missing.
 */
public class RealTimeSpotCountResponse {

    @Expose
    @SerializedName("content")
    private RealTimeSpotCount realTimeSpotCount;

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public RealTimeSpotCount getRealTimeSpotCount() {
        return realTimeSpotCount;
    }
}
