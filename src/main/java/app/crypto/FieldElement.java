/*
 * Wraps one BigInteger in a final field, stored as given, with no reduction against p.
 */
package app.crypto;

import java.math.BigInteger;

/**
 * An element of the field of p, held as its value.
 */
public final class FieldElement {
    public final BigInteger value;

    public FieldElement(BigInteger value) {
        this.value = value;
    }
}
