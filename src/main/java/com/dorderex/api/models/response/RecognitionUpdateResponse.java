/*
 * Gson fills the private field and nothing else writes it, so the getter returns exactly what was
 * parsed.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.response.data.Result;

/**
 * The answer to a recognition update holds only the status object "result", null when the key is
 * missing.
 */
public class RecognitionUpdateResponse {

    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }
}
