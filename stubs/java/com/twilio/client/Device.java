/*
 * Stand-in for the Twilio Client SDK's Device (see Twilio): it opens connections that run on this
 * machine; a new capability token changes nothing here.
 */
package com.twilio.client;

import android.app.PendingIntent;

import java.util.Map;

public class Device {

    public enum State {
        OFFLINE,
        READY,
        BUSY
    }

    private State state = State.OFFLINE;

    Device(final DeviceListener listener) {
        Twilio.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.READY;
                listener.onStartListening(Device.this);
            }
        });
    }

    public void setIncomingIntent(PendingIntent intent) {
    }

    public void updateCapabilityToken(String token) {
    }

    /**
     * The connection reports onConnecting, then onConnected, on the main thread.
     */
    public Connection connect(Map<String, String> parameters, ConnectionListener listener) {
        state = State.BUSY;
        return new Connection(this, parameters, listener);
    }

    public State getState() {
        return state;
    }

    void connectionEnded() {
        state = State.READY;
    }
}
