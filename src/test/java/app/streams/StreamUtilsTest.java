/*
 * Tests StreamUtils decoding of four-character groups, where = pads a short final group and CR or
 * LF is skipped between characters. decode round-trips through US-ASCII so expectations read as
 * text. It calls toByteArray unguarded, so that method declares no checked exception.
 */
package app.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StreamUtilsTest {

    private static String decode(String text) {
        return new String(StreamUtils.toByteArray(text.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
    }

    @Test
    public void decodesFullAndPaddedGroupsSkippingLineBreaks() {
        assertEquals("Man", decode("TWFu"));
        assertEquals("Ma", decode("TWE="));
        assertEquals("M", decode("TQ=="));
        // A line break may split a group: TW and Fu still form one group.
        assertEquals("ManM", decode("TW\r\nFu\nTQ=="));
        assertEquals("ManMa", decode("TWFu\nTWE=\r\n"));
    }

    @Test
    public void rejectsBadCharacterShortGroupAndEarlyPadding() {
        // Each error follows a good group, so it must not be lost after the first bytes.
        for (String bad : new String[] {"TWFuTW!u", "TWFuTWF", "TWFuT=Fu", "TQ==\nTQ=="}) {
            // In order: a character outside the alphabet, seven characters, = inside a group, and
            // data after a padded group.
            byte[] bytes = bad.getBytes(StandardCharsets.US_ASCII);
            assertThrows(IOException.class, () -> StreamUtils.copy(new ByteArrayInputStream(bytes), new ByteArrayOutputStream()));
            assertThrows(RuntimeException.class, () -> StreamUtils.toByteArray(bytes));
        }
    }
}
