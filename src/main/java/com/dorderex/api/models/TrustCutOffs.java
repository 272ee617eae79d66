/*
 * Read-only holder for the expire cut-off that Gson reads from JSON, and toString prints only that
 * value.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The ages of a real-time spot at which its trust changes. expire is the age in ms at which the
 * spot is dropped; it stays 0 when the key is missing.
 */
public class TrustCutOffs {

    @Expose
    @SerializedName("expire")
    long expire;

    public long getExpire() {
        return expire;
    }

    /**
     * Prints expire=0 when the key was missing, so a missing key and a real zero look the same.
     */
    @Override
    public String toString() {
        return "TrustCutOffs{" +
                "expire=" + expire +
                '}';
    }
}
