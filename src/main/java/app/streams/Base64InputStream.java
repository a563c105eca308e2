/*
 * Decodes base64 text lazily, one four-character group at a time. Each group fills a small buffer
 * of one to three values, which read() hands out until the buffer is empty. CR and LF are skipped,
 * and any other character outside the alphabet throws IOException. A group with padding must be
 * the last in the stream. Reaching the end sets eof, and every later call returns -1. The bulk
 * read loops over read() so that decoding errors reach the caller.
 */
package app.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes base64 from the source stream; each decoded byte is returned as an int from 0 to 255.
 */
public final class Base64InputStream extends InputStream {
    /**
     * Null before the first group and after the end is reached; otherwise it holds the decoded
     * bytes of the current group.
     */
    public int[] buffer;
    /**
     * Index of the next value in buffer to return; buffer is refilled when this equals
     * buffer.length.
     */
    public int bufferPos;
    public boolean eof;

    public final InputStream source;

    public Base64InputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        if (buffer == null || bufferPos == buffer.length) {
            if (eof) {
                return -1;
            }
            char[] quad = new char[4];
            int eatenCount = 0;
            int currentCode;
            while (true) {
                currentCode = source.read();
                if (currentCode != -1) {
                    char s = (char) currentCode;
                    boolean invalid = false;
                    // Accepts '=' at any position here; whether padding is placed correctly is
                    // checked once the group is complete.
                    if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(s) != -1 || s == '=') {
                        quad[eatenCount++] = s;
                    } else {
                        // Only CR and LF may appear between base64 characters.
                        if (s != 13 && s != 10) {
                            invalid = true;
                        }
                        if (invalid) {
                            throw new IOException("Bad base64 stream");
                        }
                    }
                    if (eatenCount >= 4) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // The source may end only on a group boundary. A partial group, such as two characters
            // followed by end of input, is rejected.
            if (currentCode == -1) {
                if (eatenCount == 0) {
                    buffer = new int[0];
                    eof = true;
                } else {
                    throw new IOException("Bad base64 stream");
                }
            } else {
                // Padding may only appear at the end of a group.
                boolean paddingSeen = false;
                // Once '=' appears, only '=' may follow: "AB=C" throws, while "AB==" passes.
                for (char quadChar : quad) {
                    if (quadChar != '=') {
                        if (paddingSeen) {
                            throw new IOException("Bad base64 stream");
                        }
                    } else if (!paddingSeen) {
                        paddingSeen = true;
                    }
                }
                // A full group yields 3 bytes. One trailing '=' yields 2 and two trailing '='
                // yield 1, as decided below.
                int outputLen = 3;
                if (quad[3] == '=') {
                    // A padded group must be the last one in the stream; only CR and LF may follow.
                    int next = source.read();
                    while (next == 13 || next == 10) {
                        next = source.read();
                    }
                    if (next == -1) {
                        eof = true;
                        if (quad[2] == '=') {
                            outputLen = 1;
                        } else {
                            outputLen = 2;
                        }
                    } else {
                        throw new IOException("Bad base64 stream");
                    }
                }
                // Packs the four 6-bit values into 24 bits, most significant first, with shifts of
                // 18, 12, 6 and 0. Padding characters contribute zeros.
                int outputBits = 0;
                for (int i = 0; i < 4; i++) {
                    if (quad[i] != '=') {
                        outputBits |= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(quad[i]) << ((3 - i) * 6);
                    }
                }
                buffer = new int[outputLen];
                for (int byteIndex = 0; byteIndex < outputLen; byteIndex++) {
                    // Byte k takes bits starting at (2 - k) * 8, so byte 0 is bits 16 to 23 and
                    // byte 2 is bits 0 to 7.
                    buffer[byteIndex] = (outputBits >>> ((2 - byteIndex) * 8)) & 255;
                }
            }
            // An empty buffer occurs only at a clean end. It is reset to null so that the next
            // call reaches the eof check and returns -1.
            if (buffer.length == 0) {
                buffer = null;
                return -1;
            }
            bufferPos = 0;
            return buffer[bufferPos++];
        }
        return buffer[bufferPos++];
    }

    /**
     * Reads like InputStream's own version, which would drop an IOException raised after the
     * first byte and so let bad input past the first group through.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        int c;
        while (n < len && (c = read()) != -1) {
            b[off + n++] = (byte) c;
        }
        // Returns -1 only when nothing was read and len is positive; a len of 0 returns 0.
        return n == 0 && len > 0 ? -1 : n;
    }

    @Override
    public void close() throws IOException {
        // Closing this stream also closes the wrapped source.
        this.source.close();
    }
}
