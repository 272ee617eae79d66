/*
 * Serializable response wrapper holding the RulesContext that Gson reads from "content"; getRules
 * returns it, or null if the key was absent.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.RulesContext;

import java.io.Serializable;

public class RulesContextResponse implements Serializable {

    @Expose
    @SerializedName("content")
    RulesContext rulesContext;


    public RulesContext getRules() {
        return this.rulesContext;
    }


}
