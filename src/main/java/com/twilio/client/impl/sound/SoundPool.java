/*
 * Keeps a registry of sounds loaded from raw resources and of playing streams made from them, and
 * hands out a nonzero integer id for each. Loading only queues a request and makes sure a
 * SoundPoolLoadThread is running to decode it. Play adds a Stream to the shared streams map,
 * starts a SoundPoolPlayThread if none is alive and wakes it. The sounds map, the load queue and
 * the streams map each have their own monitor, and the play thread also waits on the streams map.
 * Listener callbacks come from the worker threads, not from the calling thread.
 */
package com.twilio.client.impl.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SoundPool {

    private static final Logger logger = Logger.getLogger(SoundPool.class);

    /**
     * Id 0 is never issued for sounds or streams, so it marks a failed play, and the load thread
     * also treats it as a missing resource id.
     */
    public static final int INVALID_STREAM_ID = 0;

    /**
     * Load results arrive on the load thread, and play completion arrives on the thread that
     * delivers AudioTrack position notifications.
     */
    public interface Listener {

        public void onLoadComplete(int soundId);

        public void onLoadFailed(int soundId);
        
        public void onPlayComplete(int streamId);
    }

    private final int maxStreams;
    private final int streamType;
    private final Listener listener;
    /**
     * Sounds by id; an entry is added at load time while still UNLOADED and is filled in later by
     * the load thread.
     */
    private final Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();
    /**
     * Shared with the play thread, which iterates it under its own lock and waits on it when it is
     * empty.
     */
    private final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
    private final Queue<LoadRequest> loadQueue = new LinkedList<LoadRequest>();

    private AudioTrack audioTrack;

    private Thread loadThread;
    private Thread playThread;

    private int lastSoundId;
    private int lastStreamId;

    public SoundPool(int maxStreams, int streamType, Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.listener = listener;
    }

        static class Sound {

            enum State {
                UNLOADED,
                READY,
                FAILED
            }
    
            final int soundId;
            /**
             * PCM bytes; this stays null until the load thread succeeds, and play checks it.
             */
            byte[] samples;
            State state = State.UNLOADED;

            Sound(int soundId) {
                this.soundId = soundId;
            }
        }

        static class Stream {

            enum State {
                PLAYING,
                PAUSED,
                FINISHED
            }
    
            final int streamId;
            final Sound sound;
            State state = State.PLAYING;
            /**
             * Byte offset into samples of the next chunk to mix.
             */
            int curSample;
            /**
             * Extra passes after the current one; -1 repeats forever.
             */
            int loopsLeft;
            /**
             * Play head frame at which the last pass ends, or -1 until the play thread reaches the
             * start of that pass.
             */
            int finishedPosition;

            Stream(int streamId, Sound sound, int loops) {
                this.streamId = streamId;
                this.sound = sound;
                this.loopsLeft = loops;
                this.finishedPosition = -1;
            }
        }

    static class LoadRequest {
        final Sound sound;
        final Resources resources;
        final int resId;
        
        LoadRequest(Sound sound, Resources resources, int resId) {
            this.sound = sound;
            this.resources = resources;
            this.resId = resId;
        }
    }

    /**
     * Allocates the next sound id and queues a load request without starting a thread; the counter
     * wraps past Integer.MAX_VALUE into negative values and steps over 0, so ids stay nonzero.
     */
    private int loadByResId(Resources resources, int resId) {
        final int soundId;
        synchronized (this) {
            lastSoundId++;
            if (lastSoundId == SoundPool.INVALID_STREAM_ID) {
                lastSoundId++;
            }
            soundId = lastSoundId;
        }
        final Sound sound = new Sound(soundId);
        LoadRequest req = new LoadRequest(sound, resources, resId);
        synchronized (sounds) {
            sounds.put(Integer.valueOf(soundId), sound);
        }
        synchronized (loadQueue) {
            loadQueue.offer(req);
        }
        return soundId;
    }

    /**
     * getIdentifier gives 0 for an unknown name, which the load thread treats as missing, so an id
     * is still returned and onLoadFailed follows.
     */
    public int load(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "raw",
                    context.getPackageName());
        return load(context, resId);
    }
        
    public int load(Context context, int resId) {
        int soundId = loadByResId(context.getResources(), resId);
        synchronized (this) {
            // Starts a load thread only if none is still draining the queue, because the thread
            // exits as soon as it finds the queue empty, even one that has just found it so.
            if (soundId != SoundPool.INVALID_STREAM_ID && (loadThread == null || !((SoundPoolLoadThread) loadThread).draining)) {
                loadThread = new SoundPoolLoadThread(loadQueue, listener);
                loadThread.start();
            }
            return soundId;
        }
    }

    /**
     * Drops a pending request if one is queued; a load already under way still finishes on the
     * detached Sound, and streams already playing keep their own reference to it, so they play on.
     */
    public void unload(int soundId) {
        synchronized (loadQueue) {
            for (LoadRequest req : loadQueue) {
                if (req.sound.soundId == soundId) {
                    loadQueue.remove(req);
                    break;
                }
            }
        }
        synchronized (sounds) {
            sounds.remove(Integer.valueOf(soundId));
        }
    }

    public int play(int soundId, int loop) {
        logger.v("play called");
        Sound sound;
        synchronized (sounds) {
            sound = sounds.get(Integer.valueOf(soundId));
        }
        // Returns 0 while the sound is still loading, as well as for unknown or failed ids.
        if (sound == null || sound.samples == null || sound.state == Sound.State.FAILED) {
            return SoundPool.INVALID_STREAM_ID;
        }
        final int streamId;
        synchronized (this) {
            lastStreamId++;
            if (lastStreamId == SoundPool.INVALID_STREAM_ID) {
                lastStreamId++;
            }
            streamId = lastStreamId;
        }
        final Stream stream = new Stream(streamId, sound, loop);
        synchronized (streams) {
            streams.put(Integer.valueOf(streamId), stream);
        }
        // A thread that has ended, for instance after an interrupt or a failed buffer size lookup,
        // is replaced here.
        synchronized (this) {
            if (streamId != SoundPool.INVALID_STREAM_ID && (playThread == null || !playThread.isAlive())) {
                playThread = new SoundPoolPlayThread(maxStreams, streamType, streams, listener);
                playThread.start();
            }
        }
        // Wakes the play thread if it is waiting on an empty map.
        synchronized (streams) {
            streams.notifyAll();
        }
        return streamId;
    }

    /**
     * The play thread mixes only PLAYING streams and the position callback does not count paused
     * ones as active, so pausing every stream can stop the track.
     */
    public void pause(int streamId) {
        final Stream stream;
        synchronized (streams) {
            stream = streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PAUSED;
        }
    }

    public void resume(int streamId) {
        final Stream stream;
        synchronized (streams) {
            stream = streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PLAYING;
        }
    }

    /**
     * Removes the stream at once; unlike a stream that runs out, it gets no onPlayComplete.
     */
    public void stop(int streamId) {
        synchronized (streams) {
            streams.remove(streamId);
        }
    }

    /**
     * Interrupting the play thread ends its wait on the streams map, and that thread then releases
     * its own AudioTrack; each join waits at most three seconds.
     */
    public void release() {
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();
            try {
                playThread.join(3000);
            }
            catch (InterruptedException e) {}
            playThread = null;
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join(3000);
            }
            catch (InterruptedException e) {}
            loadThread = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        streams.clear();
        sounds.clear();
        loadQueue.clear();
    }

    @Override
    protected void finalize() {
        release();
    }
}
