/*
 * Response wrapper that Gson fills from the JSON "content" array; getList returns those CityNews
 * items as parsed, or null when "content" was absent.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.CityNews;

import java.io.Serializable;
import java.util.List;

public class CityNewsResponse implements Serializable {

    @Expose
    @SerializedName("content")
    List<CityNews> news;

    public List<CityNews> getList() {
        return news;
    }

}
