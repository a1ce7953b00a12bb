/*
 * Stand-in for the Twilio Client SDK, which no reachable registry serves. It holds only the
 * members that the app calls and places no real call: the device and its connections run on this
 * machine and report to their listeners on the main thread.
 */
package com.twilio.client;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.twilio.client.impl.sound.SoundPool;

public class Twilio {

    public interface InitListener {

        void onInitialized();

        void onError(Exception e);
    }

    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static Context context;
    static SoundPool soundPool;
    static int outgoingSound;
    static int disconnectSound;

    public static boolean isInitialized() {
        return context != null;
    }

    /**
     * Loads the call sounds "outgoing" and "disconnect" from res/raw, then reports onInitialized on
     * the main thread.
     */
    public static void initialize(Context appContext, final InitListener listener) {
        context = appContext;
        soundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, null);
        outgoingSound = soundPool.load(appContext, "outgoing");
        disconnectSound = soundPool.load(appContext, "disconnect");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static void setLogLevel(int level) {
    }

    /**
     * Throws for an empty token; otherwise the device reports onStartListening.
     */
    public static Device createDevice(String token, DeviceListener listener) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("capability token is empty");
        }
        return new Device(listener);
    }
}
