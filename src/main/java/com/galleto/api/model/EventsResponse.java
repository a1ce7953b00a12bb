/*
 * Holds the events reply parsed by Gson: a status flag and a list of events, each with a string id
 * and a name.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventsResponse {

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "data")
    private List<Event> data;

    public boolean isStatus() {
        return status;
    }

    public List<Event> getData() {
        return data;
    }

    /**
     * EventSpinnerAdapter shows both fields of each event as text.
     */
    public static class Event {

        @SerializedName(value = "id")
        private String id;

        @SerializedName(value = "name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
