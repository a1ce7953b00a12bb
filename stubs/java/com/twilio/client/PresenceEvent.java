/*
 * Stand-in for the Twilio Client SDK's PresenceEvent (see Twilio).
 */
package com.twilio.client;

public class PresenceEvent {

    private final String name;

    PresenceEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
