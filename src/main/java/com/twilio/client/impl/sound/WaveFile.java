/*
 * Walks the file chunk by chunk: the RIFF id, an ignored size, the WAVE id, then chunks until the
 * data chunk. Fields are little-endian, so readInt and readShort reverse the big-endian values
 * that DataInputStream reads. getData returns null until validateHeaders has reached the data
 * chunk.
 */
package com.twilio.client.impl.sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a RIFF/WAVE file. validateHeaders accepts only the PCM format that SoundPoolPlayThread
 * plays (44.1 kHz, 2 channels, 16 bits) and reads the data chunk that getData then returns.
 */
class WaveFile {

    private static final int PCM = 1;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BITS_PER_SAMPLE = 16;

    private final DataInputStream in;
    private byte[] data;

    WaveFile(InputStream stream) {
        this.in = new DataInputStream(stream);
    }

    void validateHeaders() throws IOException {
        if (!"RIFF".equals(readId())) {
            throw new IOException("not a RIFF file");
        }
        // The RIFF size is not checked; reading stops at the data chunk, not at the end the size
        // would give.
        readInt();
        if (!"WAVE".equals(readId())) {
            throw new IOException("not a WAVE file");
        }
        boolean formatSeen = false;
        // The loop ends only by returning at the data chunk or by an exception, such as EOF from
        // readId when no data chunk exists.
        while (true) {
            String id = readId();
            int size = readInt();
            if ("fmt ".equals(id)) {
                int format = readShort();
                int channels = readShort();
                int sampleRate = readInt();
                readInt();
                readShort();
                int bits = readShort();
                if (format != PCM || channels != CHANNELS || sampleRate != SAMPLE_RATE || bits != BITS_PER_SAMPLE) {
                    throw new IOException("unsupported format " + format + ", " + channels + " channels, "
                            + sampleRate + " Hz, " + bits + " bits");
                }
                // Sixteen bytes of the fmt body have been read. The rest is skipped, plus one pad
                // byte when the size is odd. For example, size 18 skips 2 bytes and size 16 skips
                // none.
                in.skipBytes(size - 16 + (size & 1));
                formatSeen = true;
            }
            else if ("data".equals(id)) {
                if (!formatSeen) {
                    throw new IOException("data chunk before fmt chunk");
                }
                // The buffer is sized from the header; readFully throws EOFException if the file
                // holds fewer bytes.
                data = new byte[size];
                in.readFully(data);
                return;
            }
            else {
                // Unknown chunks are skipped along with their pad byte; a chunk of size 25 skips
                // 26 bytes.
                in.skipBytes(size + (size & 1));
            }
        }
    }

    byte[] getData() {
        return data;
    }

    private String readId() throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "US-ASCII");
    }

    private int readInt() throws IOException {
        // For example, the bytes 44 AC 00 00 read as 0x44AC0000, and reversing them gives
        // 0x0000AC44, which is 44100.
        return Integer.reverseBytes(in.readInt());
    }

    private int readShort() throws IOException {
        // Masking with 0xffff keeps the value unsigned, from 0 to 65535. For example, the bytes 10
        // 00 reverse to 0x0010, which is 16.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }
}
