/*
 * Checks the secp256k1 constants exposed by Secp256k1: p rebuilt as 2^256 - 2^32 - 977, curveB as
 * 7, and the order and generator against fixed hex values.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class Secp256k1Test {

    @Test
    public void holdsTheCurveParametersAndGeneratorIsOnTheCurve() {
        BigInteger p = BigInteger.TWO.pow(256).subtract(BigInteger.TWO.pow(32)).subtract(BigInteger.valueOf(977));
        assertEquals(p, Secp256k1.p);
        assertEquals(BigInteger.valueOf(7), Secp256k1.curveB.value);
        assertEquals(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16), Secp256k1.order);
        BigInteger x = Secp256k1.generator.x.value;
        BigInteger y = Secp256k1.generator.y.value;
        assertEquals(new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16), x);
        assertEquals(new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16), y);
        // Both sides are reduced mod p before comparing, so the generator must satisfy y² = x³ + 7
        // in the field, with no x term.
        assertEquals(y.pow(2).mod(p), x.pow(3).add(Secp256k1.curveB.value).mod(p));
    }
}
