/*
 * Stand-in for the Twilio Client SDK's ConnectionListener (see Twilio).
 */
package com.twilio.client;

public interface ConnectionListener {

    void onConnecting(Connection connection);

    void onConnected(Connection connection);

    void onDisconnected(Connection connection);

    void onDisconnected(Connection connection, int errorCode, String errorMessage);
}
