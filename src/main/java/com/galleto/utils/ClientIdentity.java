package com.galleto.utils;

/**
 * The calling identity; the two flags mark whether it may make and receive calls.
 */
public class ClientIdentity {

    private String name;
    private boolean outgoing;
    private boolean incoming;

    public ClientIdentity(String name, boolean outgoing, boolean incoming) {
        this.name = name;
        this.outgoing = outgoing;
        this.incoming = incoming;
    }

    public String getName() {
        return name;
    }
}
