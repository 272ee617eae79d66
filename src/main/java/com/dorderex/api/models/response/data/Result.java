/*
 * Status read from a "result" JSON field; isOK turns its text into a success flag.
 */
package com.dorderex.api.models.response.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @Expose
    @SerializedName("status")
    private String status;

    public Result() {

    }

    public String getStatus() {
        return status;
    }

    /**
     * Uppercases the status and looks for "OK" anywhere in it, so "ok" and "Status: ok" both
     * count, while a null status gives false.
     */
    public boolean isOK() {
        if (status != null)
            return status.toUpperCase().contains("OK");

        return false;
    }

    @Override
    public String toString() {
        return "Result{" +
                "status='" + status + '\'' +
                '}';
    }
}
