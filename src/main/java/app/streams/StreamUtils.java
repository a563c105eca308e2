/*
 * Base64 decoding helpers built on Base64InputStream. copy streams decoded bytes in chunks of
 * 1024, and toByteArray runs copy over in-memory streams. An IOException from toByteArray, such as
 * one caused by malformed input, becomes an unchecked RuntimeException.
 */
package app.streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared IO helpers for stream transforms.
 */
public final class StreamUtils {

    /**
     * Decodes base64 text read from {@code input} and writes the decoded bytes to {@code output}.
     */
    public static final void copy(InputStream input, OutputStream output) throws IOException {
        InputStream it = new Base64InputStream(input);
        byte[] buffer = new byte[1024];
        while (true) {
            // read(byte[]) delegates to the overridden three-argument read, so decoding errors are
            // thrown here rather than being lost.
            int bytesRead = it.read(buffer);
            if (bytesRead != -1) {
                output.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        }
    }

    /**
     * Decodes a base64 encoded byte array.
     */
    public static final byte[] toByteArray(byte[] bytes) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            copy(inputStream, outputStream);
        } catch (IOException error) {
            // Malformed base64 is reported as this unchecked exception, with the IOException as
            // its cause.
            throw new RuntimeException("Unexpected I/O error", error);
        } finally {
            // Exceptions from closing are ignored; both streams live in memory.
            try {
                inputStream.close();
            } catch (Throwable ignored) {
            }
            try {
                outputStream.close();
            } catch (Throwable ignored) {
            }
        }
        // Reading the bytes after close is still valid for ByteArrayOutputStream, where close has
        // no effect.
        return outputStream.toByteArray();
    }
}
