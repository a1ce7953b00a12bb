package com.galleto.api.model;

import com.a.a.a.c_2;

import java.util.List;

public class EventsResponse {

    @c_2(nd = "status")
    private boolean status;

    @c_2(nd = "data")
    private List<Event> data;

    public boolean isStatus() {
        return status;
    }

    public List<Event> getData() {
        return data;
    }

    /**
     * One selectable event; EventSpinnerAdapter shows both id and name, and id is kept as a
     * string.
     */
    public static class Event {

        @c_2(nd = "id")
        private String id;

        @c_2(nd = "name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
