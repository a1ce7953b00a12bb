/*
 * Mixes every PLAYING stream in the shared map into one chunk of 16-bit little-endian stereo PCM
 * at 44100 Hz and writes it to a streaming AudioTrack, one pass per loop. Sample bytes are used as
 * they are, so sounds play at the right pitch only if they are already in that format. When the
 * map is empty the thread waits on it until SoundPool.play notifies. Periodic position callbacks
 * on another thread drop streams whose audio has been played, report them, and stop the track when
 * nothing is left. The map's monitor guards the streams, and the audioTrack field is shared with
 * that callback.
 */
package com.twilio.client.impl.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SoundPoolPlayThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {

    private static final Logger logger = Logger.getLogger(SoundPoolPlayThread.class);

    private static final int PLAY_BUF_SAMPRATE = 44100;
    private static final int PLAY_BUF_CHANNELS = 2;
    private static final int PLAY_BUF_BYTESPERSAMP = 2;
    private static final short SILENCE = 0;

    private final int maxStreams;
    private final int streamType;
    private final Map<Integer, SoundPool.Stream> streams;
    private final SoundPool.Listener listener;

    private AudioTrack audioTrack;
    /**
     * True between play() and the callback's stop(); while it is false, the next write restarts
     * playback.
     */
    private boolean playing;

    SoundPoolPlayThread(int maxStreams, int streamType, Map<Integer, SoundPool.Stream> streams, SoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("play thread starting");

        // Minimum size in bytes, also used as the size of each mixed chunk.
        int bufSize = AudioTrack.getMinBufferSize(PLAY_BUF_SAMPRATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // The thread ends without a track; SoundPool.play starts a new one on a later call, since
        // this one is no longer alive.
        if (bufSize == AudioTrack.ERROR || bufSize == AudioTrack.ERROR_BAD_VALUE) {
            logger.e("Failed to find AudioTrack buffer size; sounds disabled");
            return;
        }
        audioTrack = new AudioTrack(streamType, PLAY_BUF_SAMPRATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        byte[] audioBuf = new byte[bufSize];
        while (!isInterrupted()) {
            int numMixed = 0;
            // The lock is held for the whole pass, so SoundPool cannot change the map while it is
            // iterated.
            synchronized (streams) {
                if (streams.size() == 0) {
                    try {
                        streams.wait();
                    }
                    catch (InterruptedException e) {
                        // wait() cleared the flag; set it again so the check below ends the loop
                        interrupt();
                    }
                }
                if (isInterrupted()) {
                    break;
                }
                for (SoundPool.Stream stream : streams.values()) {
                    if (stream.state != SoundPool.Stream.State.PLAYING || stream.sound == null || stream.sound.samples == null) {
                        continue;
                    }
                    // Bytes left in the sound, capped at one buffer: an 8820-byte sound with a
                    // 3528-byte buffer gives chunks of 3528, 3528 and 1764.
                    int toMix = stream.sound.samples.length - stream.curSample;
                    if (toMix > bufSize) {
                        toMix = bufSize;
                    }
                    logger.v("mixing " + toMix + " bytes");
                    // Only at the start of the last pass, with 4 bytes per stereo frame: a head at
                    // 1000 and 8820 bytes give 1000 + 2205 = 3205.
                    if (stream.curSample == 0 && stream.loopsLeft == 0 && stream.finishedPosition == -1) {
                        // play head position (in frames) at which this stream's last pass will have been played
                        stream.finishedPosition = audioTrack.getPlaybackHeadPosition() + (stream.sound.samples.length / (PLAY_BUF_BYTESPERSAMP * PLAY_BUF_CHANNELS));
                        logger.v("set finished position to " + stream.finishedPosition);
                    }
                    // the first playing stream is copied into the buffer, later ones are added to it
                    if (numMixed == 0) {
                        System.arraycopy(stream.sound.samples, stream.curSample, audioBuf, 0, toMix);
                        // pad the rest of the buffer with silence
                        for (int i = toMix; i < bufSize; i++) {
                            audioBuf[i] = SILENCE;
                        }
                    }
                    else {
                        // little-endian 16-bit samples are summed and clipped to the 16-bit range
                        for (int i = 0; i + 1 < toMix; i += 2) {
                            // Bytes past toMix are left untouched, which works because the first
                            // stream padded them with silence; for example 30000 + 10000 = 40000
                            // clips to 32767.
                            int sum = (short) ((audioBuf[i] & 0xff) | (audioBuf[i + 1] << 8))
                                    + (short) ((stream.sound.samples[stream.curSample + i] & 0xff) | (stream.sound.samples[stream.curSample + i + 1] << 8));
                            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                            audioBuf[i] = (byte) sum;
                            audioBuf[i + 1] = (byte) (sum >> 8);
                        }
                    }
                    logger.v("mixing " + toMix + " samples from stream " + stream.streamId);
                    stream.curSample += toMix;
                    // With loop 2 the sound plays three times: loopsLeft goes to 1, then 0, then
                    // -1, which finishes it.
                    if (stream.curSample == stream.sound.samples.length) {
                        if (stream.loopsLeft == -1 || --stream.loopsLeft >= 0) {
                            stream.curSample = 0;
                        }
                        else {
                            // A finished stream stays in the map and is skipped here until the
                            // callback sees the play head pass finishedPosition.
                            stream.state = SoundPool.Stream.State.FINISHED;
                        }
                    }
                    numMixed++;
                }
            }
            if (numMixed > 0) {
                // The whole buffer is written, so a short last chunk is followed by silence.
                final int wr = audioTrack.write(audioBuf, 0, audioBuf.length);
                logger.v("wrote " + wr + " bytes to audiotrack");
                if (!playing) {
                    if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        logger.w("AudioTrack state is UNINITIALIZED. Unable to play track");
                        // The chunk has already been written, and starting playback is tried again
                        // after the next pass.
                        continue;
                    }
                    logger.d("starting playback");
                    audioTrack.setPlaybackPositionUpdateListener(this);
                    // One notification per buffer's worth of frames, so a 3528-byte buffer gives a
                    // period of 882 frames.
                    audioTrack.setPositionNotificationPeriod(bufSize / (PLAY_BUF_BYTESPERSAMP * PLAY_BUF_CHANNELS));
                    audioTrack.play();
                    playing = true;
                }
            }
        }
        // Released under the lock that onPeriodicNotification holds while it uses the track.
        synchronized (streams) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
        logger.d("play thread exiting");
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
    }

    /**
     * Runs on the AudioTrack callback thread, removing streams whose last audio has been played
     * and stopping the track when none remain. A notification that arrives after the play thread
     * has released the track does nothing.
     */
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        int numActiveStreams = 0;
        int pos;
        final List<Integer> finished = new ArrayList<Integer>(streams.size());
        synchronized (streams) {
            if (audioTrack == null) {
                return;
            }
            pos = audioTrack.getPlaybackHeadPosition();
            logger.v("got periodic notification, playback head at " + pos);
            for (Map.Entry<Integer, SoundPool.Stream> e : streams.entrySet()) {
                final SoundPool.Stream stream = e.getValue();
                switch (stream.state) {
                    case PAUSED:
                        continue;
                    case FINISHED:
                        // A finished stream is removed only once the head has passed the frame
                        // where its audio ends.
                        if (stream.finishedPosition <= pos) {
                            finished.add(Integer.valueOf(stream.streamId));
                            continue;
                        }
                        // still audible until the play head reaches it
                    case PLAYING:
                        numActiveStreams++;
                        continue;
                }
            }
            // Removal waits until the loop ends, since removing from a HashMap during its
            // iteration would throw ConcurrentModificationException.
            for (int id : finished) {
                streams.remove(id);
            }
            // Paused streams do not count, so a map holding only paused or fully played streams
            // stops the track, and run restarts it after its next write.
            if (numActiveStreams == 0) {
                audioTrack.stop();
                playing = false;
            }
        }
        // Listeners are called after the lock is released, so a slow listener does not hold up the
        // mixing pass.
        if (listener != null) {
            for (int id : finished) {
                listener.onPlayComplete(id);
            }
        }
    }

    @Override
    protected void finalize() {
        // Releases a track still held when the thread object is collected.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }
}
