/*
 * Holds the login reply parsed by Gson: a status flag, a message, and the user's id, name and
 * identity; fields absent from the JSON stay false or null.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "identity")
    private String identity;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }
}
