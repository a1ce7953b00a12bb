/*
 * Tests SoundPool, SoundPoolPlayThread and WaveFile, the sound engine Twilio.initialize loads the
 * call sounds into, on Robolectric's AudioTrack shadow. Bytes that reach any AudioTrack are
 * captured through a static ShadowAudioTrack listener. The tests compare those bytes with a WAV
 * file's samples or with a mix computed by hand. The pool's listener turns load and play callbacks
 * into strings in a queue, so a test can wait for each callback in turn.
 */
package com.twilio.client.impl.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galleto.R;
import com.galleto.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Built fresh for each test and released in tearDown; callbacks go into the blocking queue,
     * which tests poll with a ten-second timeout.
     */
    private final SoundPool pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, new SoundPool.Listener() {
        public void onLoadComplete(int soundId) {
            events.add("loaded " + soundId);
        }

        public void onLoadFailed(int soundId) {
            events.add("failed " + soundId);
        }

        public void onPlayComplete(int streamId) {
            events.add("played " + streamId);
        }
    });

    @After
    public void tearDown() {
        pool.release();
    }

    /**
     * Reads the stream to its end, where read returns -1 and ends the loop.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aWavResourceLoadsAndPlaysThroughTheAudioTrack() throws Exception {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        };
        // The listener is registered statically on the shadow, so it is removed in finally to keep
        // it from capturing a later test's audio.
        ShadowAudioTrack.addAudioDataListener(tap);
        try {
            int sound = pool.load(context, "outgoing");
            // An id one past the loaded sound was never loaded, so play refuses it. Loading
            // completes later through onLoadComplete, which the next line waits for before
            // playing.
            assertEquals(SoundPool.INVALID_STREAM_ID, pool.play(sound + 1, 0));
            assertEquals("loaded " + sound, events.poll(10, TimeUnit.SECONDS));

            assertNotEquals(SoundPool.INVALID_STREAM_ID, pool.play(sound, 0));

            byte[] wav = read(context.getResources().openRawResource(R.raw.outgoing));
            // The first 44 bytes are the RIFF, fmt and data headers (12 + 24 + 8), so only the
            // rest should reach the track. Only that prefix of the written bytes is compared.
            byte[] samples = Arrays.copyOfRange(wav, 44, wav.length);
            TestSupport.await(() -> written.size() >= samples.length);
            synchronized (written) {
                assertArrayEquals(samples, Arrays.copyOf(written.toByteArray(), samples.length));
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(tap);
        }
    }

    /**
     * Packs samples as 16-bit little-endian PCM, two bytes each, the layout the play thread
     * writes.
     */
    private static byte[] pcm(short... samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            b.putShort(sample);
        }
        return b.array();
    }

    private static SoundPool.Stream stream(int id, short... samples) {
        SoundPool.Sound sound = new SoundPool.Sound(id);
        sound.samples = pcm(samples);
        return new SoundPool.Stream(id, sound, 0);
    }

    @Test
    public void streamsPlayingTogetherAreMixedAndClipped() throws Exception {
        Map<Integer, SoundPool.Stream> streams = new HashMap<>();
        // Sums: 1000+500=1500, -2000+500=-1500, 30000+10000=40000 clipped to 32767, and
        // -30000-10000=-40000 clipped to -32768. The first 8 bytes written must be these four
        // samples.
        streams.put(1, stream(1, (short) 1000, (short) -2000, (short) 30000, (short) -30000));
        streams.put(2, stream(2, (short) 500, (short) 500, (short) 10000, (short) -10000));
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(tap);
        // Started by hand with both streams already in its map. It is interrupted and joined in
        // finally so it does not outlive the test.
        SoundPoolPlayThread thread = new SoundPoolPlayThread(2, AudioManager.STREAM_VOICE_CALL, streams, null);
        thread.start();
        try {
            TestSupport.await(() -> written.size() >= 8);
            synchronized (written) {
                assertArrayEquals(pcm((short) 1500, (short) -1500, Short.MAX_VALUE, Short.MIN_VALUE),
                        Arrays.copyOf(written.toByteArray(), 8));
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(tap);
            thread.interrupt();
            thread.join(3000);
        }
    }

    @Test
    public void anIdlePlayThreadStopsWhenInterruptedAndIgnoresALateNotification() throws Exception {
        SoundPoolPlayThread thread = new SoundPoolPlayThread(1, AudioManager.STREAM_VOICE_CALL, new HashMap<>(), null);
        thread.start();
        // WAITING means the thread is parked with nothing to play; an interrupt from there must
        // end it within the 3-second join.
        TestSupport.await(() -> thread.getState() == Thread.State.WAITING);
        thread.interrupt();
        thread.join(3000);
        assertFalse(thread.isAlive());

        // A notification the track queued before its release may still arrive.
        thread.onPeriodicNotification(new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM));
    }

    @Test
    public void aMissingOrNonWaveResourceFailsToLoad() throws Exception {
        // A name with no raw resource and a drawable id both fail to load, and the test expects
        // the two onLoadFailed events in load order.
        int missing = pool.load(context, "no_such_sound");
        int image = pool.load(context, R.drawable.ic_call);

        assertEquals("failed " + missing, events.poll(10, TimeUnit.SECONDS));
        assertEquals("failed " + image, events.poll(10, TimeUnit.SECONDS));
        assertEquals(SoundPool.INVALID_STREAM_ID, pool.play(image, 0));
    }

    /**
     * Builds a 52-byte WAV file. It has a 12-byte RIFF header whose size 44 counts the bytes after
     * it, a 24-byte fmt chunk and an 8-byte data chunk holding two ints. For 44100 Hz stereo
     * 16-bit, the byte rate is 44100*2*16/8 = 176400 and the block align is 4.
     */
    private static byte[] wave(int format, int channels, int rate, int bits) {
        ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(44).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8))
                .putShort((short) bits);
        b.put("data".getBytes()).putInt(8).putInt(0x01020304).putInt(0x05060708);
        return b.array();
    }

    @Test
    public void onlyStereo16BitPcmAt44kHzIsAccepted() throws Exception {
        WaveFile good = new WaveFile(new ByteArrayInputStream(wave(1, 2, 44100, 16)));
        good.validateHeaders();
        // 0x01020304 and 0x05060708 were written little-endian, so the data comes back with each
        // int's bytes reversed.
        assertArrayEquals(new byte[] {4, 3, 2, 1, 8, 7, 6, 5}, good.getData());

        byte[][] wrong = {wave(3, 2, 44100, 16), wave(1, 1, 44100, 16), wave(1, 2, 22050, 16),
                wave(1, 2, 44100, 8), "not a wave file at all".getBytes()};
        for (byte[] bytes : wrong) {
            try {
                new WaveFile(new ByteArrayInputStream(bytes)).validateHeaders();
                // fail throws AssertionError, which the IOException catch does not take, so an
                // accepted file fails the test. The message shows the first four bytes, "RIFF" for
                // the built files.
                fail("accepted " + new String(bytes, 0, 4));
            } catch (IOException expected) {
            }
        }
    }
}
