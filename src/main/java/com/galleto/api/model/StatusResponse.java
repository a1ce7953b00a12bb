package com.galleto.api.model;

import com.a.a.a.c_2;

/**
 * Reply to updateCategory; message is shown as a toast when status is false.
 */
public class StatusResponse {

    @c_2(nd = "status")
    private boolean status;

    @c_2(nd = "message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
