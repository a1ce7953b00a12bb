package com.galleto.api.model;

import com.a.a.a.c_2;

/**
 * Holds only the token string; no status flag is read here.
 */
public class TokenResponse {

    @c_2(nd = "token")
    private String token;

    public String getToken() {
        return token;
    }
}
