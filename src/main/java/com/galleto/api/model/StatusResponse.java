/*
 * Holds a status flag and message parsed by Gson from replies such as the category update;
 * SubCategoryAdapter reads it.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
