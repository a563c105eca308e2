/*
 * Tests the Kotlin functions toArray and toArrayWith through ArrayConversionsKt: results follow
 * what the iterator yields, never size(). A given array with room is filled in place, with null
 * after the last element. A shorter one is replaced by a new array, and an empty source gives the
 * shared EMPTY_ARRAY.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class ArrayConversionsTest {

    /** A collection that reports {@code size} but yields exactly {@code items}. */
    private static Collection<String> sized(int size, String... items) {
        // Only size and iterator are overridden, so the two can disagree.
        return new AbstractCollection<String>() {
            @Override
            public Iterator<String> iterator() {
                return Arrays.asList(items).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void copiesInIterationOrder() {
        List<String> abc = List.of("a", "b", "c");
        assertArrayEquals(new Object[] {"a", "b", "c"}, ArrayConversionsKt.<Object>toArray(abc));
        String[] given = {"x", "x", "x", "x", "x"};
        assertSame(given, ArrayConversionsKt.toArrayWith(abc, given));
        // Room for five: a, b and c fill it, slot 3 becomes null, and slot 4 keeps x.
        assertArrayEquals(new String[] {"a", "b", "c", null, "x"}, given);
        assertArrayEquals(new String[] {"a", "b", "c"}, ArrayConversionsKt.toArrayWith(abc, new String[1]));
    }

    @Test
    public void emptyGivesSharedArrayOrNullFirstSlot() {
        assertSame(ArrayConversionsKt.EMPTY_ARRAY, ArrayConversionsKt.<Object>toArray(List.of()));
        // sized(3) claims three items but yields none, and still gives the shared empty array.
        assertSame(ArrayConversionsKt.EMPTY_ARRAY, ArrayConversionsKt.<Object>toArray(sized(3)));
        String[] given = {"x", "y"};
        assertSame(given, ArrayConversionsKt.toArrayWith(List.<String>of(), given));
        // Only the first slot is nulled; y survives.
        assertArrayEquals(new String[] {null, "y"}, given);
    }

    @Test
    public void givesWhatTheIteratorYieldsWhateverTheSize() {
        String[] five = {"a", "b", "c", "d", "e"};
        assertArrayEquals(five, ArrayConversionsKt.<Object>toArray(sized(2, five)));
        // Size 5 with two items yields a two-element array, not one padded to five.
        assertArrayEquals(new Object[] {"a", "b"}, ArrayConversionsKt.<Object>toArray(sized(5, "a", "b")));
        assertArrayEquals(five, ArrayConversionsKt.toArrayWith(sized(2, five), new String[0]));
        assertArrayEquals(new String[] {"a"}, ArrayConversionsKt.toArrayWith(sized(3, "a"), new String[0]));
    }
}
