/*
 * Represents one edge of a ConstraintWidget with an optional target edge plus margin, and the
 * solver variable that ConstraintWidget.addToSolver assigns to it.
 */
package app.layout;

import solver.SolverVariable;

/**
 * One side of a widget, optionally connected to a target anchor with a margin.
 */
public class Anchor {
    public enum Type { LEFT, TOP, RIGHT, BOTTOM }

    public final ConstraintWidget owner;
    public final Type type;
    public Anchor target;
    public int margin;
    public SolverVariable variable;

    public Anchor(ConstraintWidget owner, Type type) {
        this.owner = owner;
        this.type = type;
    }

    public boolean isConnected() {
        return target != null;
    }

    /**
     * Returns the resolved position of the owner's edge on this side.
     */
    public int getValue() {
        // Reads the owner's current geometry, so the result means something only once x, y, width
        // and height are set; a right anchor on a widget at x 4, width 5 gives 9.
        switch (type) {
            case LEFT:
                return owner.x;
            case TOP:
                return owner.y;
            case RIGHT:
                return owner.x + owner.width;
            default:
                return owner.y + owner.height;
        }
    }
}
