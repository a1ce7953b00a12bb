/*
 * Holds the token string parsed by Gson from the token reply.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName(value = "token")
    private String token;

    public String getToken() {
        return token;
    }
}
