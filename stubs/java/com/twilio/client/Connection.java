/*
 * Stand-in for the Twilio Client SDK's Connection (see Twilio): an outgoing call on this machine
 * that plays the call sounds through SoundPool and mutes the microphone on request.
 */
package com.twilio.client;

import android.content.Context;
import android.media.AudioManager;

import java.util.Map;

public class Connection {

    public enum State {
        PENDING,
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    private final Device device;
    private final Map<String, String> parameters;
    private final ConnectionListener listener;
    private State state = State.PENDING;

    Connection(Device device, Map<String, String> parameters, final ConnectionListener listener) {
        this.device = device;
        this.parameters = parameters;
        this.listener = listener;
        // Connects with no network: CONNECTED follows CONNECTING on the next main-looper turn,
        // unlike the SDK, which waits on Twilio's servers.
        Twilio.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.CONNECTING;
                Twilio.soundPool.play(Twilio.outgoingSound, 0);
                listener.onConnecting(Connection.this);
            }
        });
        Twilio.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == State.CONNECTING) {
                    state = State.CONNECTED;
                    listener.onConnected(Connection.this);
                }
            }
        });
    }

    /**
     * Mutes the device microphone, unlike the SDK, which mutes only this call.
     */
    public void setMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) Twilio.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(muted);
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        device.connectionEnded();
        Twilio.soundPool.play(Twilio.disconnectSound, 0);
        Twilio.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Connection.this);
            }
        });
    }

    public State getState() {
        return state;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
