/*
 * Holds a notification text and a show flag parsed from JSON. The flag is a boxed Boolean, so
 * getShowNotification returns null when the key is absent, and unboxing that null throws.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RulesContextNotification implements Serializable {

    @Expose
    @SerializedName("text")
    String notificationText;

    @Expose
    @SerializedName("show")
    Boolean showNotification;

    public Boolean getShowNotification() {
        return showNotification;
    }

    public String getNotificationText() {
        return notificationText;
    }
}
