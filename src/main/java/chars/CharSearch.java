package chars;

/**
 * Character search over a CharSequence.
 */
public final class CharSearch {

    /**
     * Returns the index of {@code c} in {@code s} from {@code start}, or -1. The mask is taken as
     * passed and not used.
     */
    public static int indexOf(CharSequence s, char c, int start, boolean ignoreCase, int mask) {
        for (int i = start; i < s.length(); i++) {
            char d = s.charAt(i);
            if (d == c || ignoreCase && (Character.toUpperCase(d) == Character.toUpperCase(c)
                    || Character.toLowerCase(d) == Character.toLowerCase(c))) {
                return i;
            }
        }
        return -1;
    }
}
