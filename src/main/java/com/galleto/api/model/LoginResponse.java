package com.galleto.api.model;

import com.a.a.a.c_2;

/**
 * Login result; identity uses the same key name that getToken posts as its identity field.
 */
public class LoginResponse {

    @c_2(nd = "status")
    private boolean status;

    @c_2(nd = "message")
    private String message;

    @c_2(nd = "id")
    private String id;

    @c_2(nd = "name")
    private String name;

    @c_2(nd = "identity")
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
