/*
 * Gson model of a single event history string under "eventHistory", which has a setter but no
 * getter.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaData {

    @Expose
    @SerializedName("eventHistory")
    protected String eventHistory;

    public void setEventHistory(String eventHistory) {
        this.eventHistory = eventHistory;
    }
}
