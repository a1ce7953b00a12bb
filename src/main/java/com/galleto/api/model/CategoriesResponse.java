package com.galleto.api.model;

import com.a.a.a.c_2;

import java.util.List;

/**
 * Category names arrive as plain strings, and CategoriesAdapter shows each one as a button label.
 */
public class CategoriesResponse {

    @c_2(nd = "status")
    private boolean status;

    @c_2(nd = "message")
    private String message;

    @c_2(nd = "data")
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
