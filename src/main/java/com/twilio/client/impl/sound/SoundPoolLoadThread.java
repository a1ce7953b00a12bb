/*
 * Works through SoundPool's load queue on its own thread, one request at a time. It reads each raw
 * resource as a WAV file, stores the data in the request's Sound and marks it READY, or marks it
 * FAILED, then tells the listener. It ends when it finds the queue empty or is interrupted, and
 * the draining flag lets SoundPool.load tell whether a new thread is needed.
 */
package com.twilio.client.impl.sound;

import android.content.res.AssetFileDescriptor;

import com.twilio.client.impl.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

class SoundPoolLoadThread extends Thread {

    private static final Logger logger = Logger.getLogger(SoundPoolLoadThread.class);

    private final Queue<SoundPool.LoadRequest> loadQueue;
    private final SoundPool.Listener listener;
    /** Cleared under the queue's lock when the thread finds the queue empty. */
    volatile boolean draining = true;

    SoundPoolLoadThread(Queue<SoundPool.LoadRequest> loadQueue, SoundPool.Listener listener) {
        this.loadQueue = loadQueue;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("load thread starting");
        while (!isInterrupted()) {
            final SoundPool.LoadRequest req;
            synchronized (loadQueue) {
                req = loadQueue.poll();
                // Set together with the poll, so a request offered after an empty poll sees
                // draining false and gets a new thread.
                draining = req != null;
            }
            if (req == null) {
                break;
            }
            InputStream stream = null;
            try {
                final AssetFileDescriptor fD;
                // A resId of 0 means the resource was not found, so it takes the failure path
                // below.
                if (req.resId != SoundPool.INVALID_STREAM_ID) {
                    fD = req.resources.openRawResourceFd(req.resId);
                }
                else {
                    fD = null;
                }
                // An empty resource is treated as a failure as well.
                if (fD == null || fD.getLength() <= 0) {
                    throw new Exception("AssetFileDescriptor null or length <= 0");
                }
                stream = fD.createInputStream();
                final WaveFile wf = new WaveFile(stream);
                wf.validateHeaders();
                // samples is set before the state, since play treats non-null samples as loaded.
                req.sound.samples = wf.getData();
                req.sound.state = SoundPool.Sound.State.READY;
                if (listener != null) {
                    listener.onLoadComplete(req.sound.soundId);
                }
            }
            catch (Exception e) {
                // The log names the resource id, while the listener gets the sound id.
                logger.w("Failed to load sound with ID " + req.resId, e);
                req.sound.state = SoundPool.Sound.State.FAILED;
                if (listener != null) {
                    listener.onLoadFailed(req.sound.soundId);
                }
            }
            finally {
                if (stream != null) {
                    try {
                        stream.close();
                    }
                    catch (IOException e) {}
                }
            }
        }
    }
}
