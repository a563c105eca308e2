/*
 * Holds the secp256k1 curve parameters as static constants: the field prime p, the curve constant
 * b, the generator point and its order. All four are built once, in the static initializer, from
 * base-16 strings or a small integer. Callers read the static fields directly.
 */
package app.crypto;

import java.math.BigInteger;

public final class Secp256k1 {
    public static final Secp256k1 INSTANCE = new Secp256k1();

    public static final BigInteger p;
    public static final FieldElement curveB;
    public static final CurvePoint generator;
    public static final BigInteger order;

    static {
        // Field prime p for secp256k1.
        p = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16);

        // Curve constant b = 7.
        BigInteger seven = BigInteger.valueOf(7L);
        curveB = new FieldElement(seven);

        // Generator base point (x, y).
        BigInteger generatorX = new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16);
        // The generator coordinates are wrapped as FieldElement values before they are combined
        // into a CurvePoint.
        FieldElement xElement = new FieldElement(generatorX);
        BigInteger generatorY = new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16);
        generator = new CurvePoint(xElement, new FieldElement(generatorY));

        // Order n of the base point.
        order = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16);
    }
}
