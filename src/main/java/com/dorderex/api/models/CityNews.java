/*
 * Gson model of a news item with an id, title, text, link, two Date timestamps and a local seen
 * flag.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CityNews implements Serializable {
    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("title")
    String title;
    @Expose
    @SerializedName("text")
    String text;
    @Expose
    @SerializedName("link")
    String link;
    @Expose
    @SerializedName("ts")
    Date ts;
    @Expose
    @SerializedName("notificationTs")
    Date notificationTs;

    boolean seen = false;

    /**
     * Two items are equal when their ids match. An item with a null id falls back to Object.equals
     * and equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CityNews && getId() != null){
            CityNews news = (CityNews) obj;
            return getId().equals(news.getId());
        }else{
            return super.equals(obj);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public Date getTimeStamp() {
        return ts;
    }

    public Date getNotificationTimeStamp() {
        return notificationTs;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen){
        this.seen = seen;
    }
}
