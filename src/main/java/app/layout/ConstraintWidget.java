/*
 * Holds a widget's four anchors, its geometry and a resolved flag per axis. setFinalHorizontal and
 * setFinalVertical fix the geometry from edge positions and mark that axis resolved, and
 * addToSolver gives every anchor a variable from a LinearSystem. Anchor.getValue reads this
 * geometry back, so anchor positions always follow x, y, width and height.
 */
package app.layout;

import solver.LinearSystem;

/**
 * A widget with four anchors; anchors holds them as 0 left, 1 right, 2 top, 3 bottom. A behaviour
 * of 3 means stretched between both anchors on that axis.
 */
public class ConstraintWidget {
    public Anchor leftAnchor = new Anchor(this, Anchor.Type.LEFT);
    public Anchor topAnchor = new Anchor(this, Anchor.Type.TOP);
    public Anchor rightAnchor = new Anchor(this, Anchor.Type.RIGHT);
    public Anchor bottomAnchor = new Anchor(this, Anchor.Type.BOTTOM);
    /**
     * The array order, left, right, top, bottom, differs from Anchor.Type's order, so an index
     * into anchors is not a Type ordinal.
     */
    public Anchor[] anchors = {leftAnchor, rightAnchor, topAnchor, bottomAnchor};
    public ConstraintWidget parent;
    public String debugName;
    public int x;
    public int y;
    public int width;
    public int height;
    public int horizontalBehaviour;
    public int verticalBehaviour;
    public boolean horizontalResolved;
    public boolean verticalResolved;

    public int getHorizontalBehaviour() {
        return horizontalBehaviour;
    }

    public int getVerticalBehaviour() {
        return verticalBehaviour;
    }

    public void setFinalHorizontal(int start, int end) {
        x = start;
        // Start 10, end 20 gives x 10 and width 10, so the right anchor reads 20; an end below the
        // start leaves a negative width.
        width = end - start;
        horizontalResolved = true;
    }

    public void setFinalVertical(int start, int end) {
        y = start;
        height = end - start;
        verticalResolved = true;
    }

    /**
     * Reports the horizontal flag alone, while isBarrierResolved reports the vertical one.
     */
    public boolean isResolved() {
        return horizontalResolved;
    }

    public boolean isBarrierResolved() {
        return verticalResolved;
    }

    public boolean isAllowedInBarrier() {
        return true;
    }

    public Anchor getAnchor(Anchor.Type type) {
        switch (type) {
            case LEFT:
                return leftAnchor;
            case TOP:
                return topAnchor;
            case RIGHT:
                return rightAnchor;
            default:
                return bottomAnchor;
        }
    }

    /**
     * Creates the variables of the four anchors.
     */
    public void addToSolver(LinearSystem system, boolean debug) {
        // A second call overwrites each anchor's variable with whatever the system's
        // createVariable returns then.
        for (Anchor anchor : anchors) {
            anchor.variable = system.createVariable(anchor);
        }
    }
}
