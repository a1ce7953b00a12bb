/*
 * Holds the categories reply parsed by Gson: a status flag, a message and the category names;
 * fields absent from the JSON stay false or null.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResponse {

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "data")
    private List<String> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getData() {
        return data;
    }
}
