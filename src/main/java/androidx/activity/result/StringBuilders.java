package androidx.activity.result;

public final class StringBuilders {

    public static StringBuilder of(String s) {
        return new StringBuilder(s);
    }
}
