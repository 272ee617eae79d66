/*
 * Response wrapper for a "content" array of RecognitionArea items whose getter never returns null.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.RecognitionArea;

import java.util.ArrayList;
import java.util.List;

public class RecognitionAreaResponse {

    @Expose
    @SerializedName("content")
    List<RecognitionArea> recognitionAreas;

    public List<RecognitionArea> getRecognitionAreas() {
        // A missing array yields a new empty list on each call, so items added to that list are
        // not kept.
        if(recognitionAreas == null){
            return new ArrayList<>();
        }
        return recognitionAreas;
    }
}
