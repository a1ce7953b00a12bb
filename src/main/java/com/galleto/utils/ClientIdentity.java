package com.galleto.utils;

/**
 * The calling identity. The two flags (may make and may receive calls) are read by nothing here.
 */
public class ClientIdentity {

    private String name;

    public ClientIdentity(String name, boolean outgoing, boolean incoming) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
