/*
 * Pairs two FieldElement coordinates in final fields, stored as the constructor gets them, without
 * any check.
 */
package app.crypto;

/**
 * A point (x, y) on the curve.
 */
public final class CurvePoint {
    public final FieldElement x;
    public final FieldElement y;

    public CurvePoint(FieldElement x, FieldElement y) {
        this.x = x;
        this.y = y;
    }
}
