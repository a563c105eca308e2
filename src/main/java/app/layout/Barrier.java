/*
 * A barrier widget places one of its sides at the outermost edge of a group of widgets and feeds
 * that placement into a LinearSystem. The side field picks the edge: 0 left, 1 right, 2 top, 3
 * bottom. Sides 0 and 1 are horizontal, and 2 and 3 are vertical. addToSolver first calls
 * resolveValue, which sets the position directly when every counted widget is already resolved.
 * Otherwise it adds inequality and equality rows, so the solver keeps the barrier at the minimum
 * (sides 0 and 2) or the maximum (sides 1 and 3) of the widgets' matching anchors. The resolved
 * flag is shared: resolveValue sets it and addToSolver clears it after use.
 */
package app.layout;

import solver.ArrayRow;
import solver.LinearSystem;
import solver.SolverVariable;

public class Barrier extends WidgetBase {
    /**
     * When true, every widget in widgets counts; when false, only widgets whose isAllowedInBarrier
     * returns true take part, both in resolveValue and in addToSolver.
     */
    public boolean allowsUnresolved = true;
    public int margin = 0;
    /**
     * Index into anchors after addToSolver reorders them. Values outside 0 to 3 make addToSolver
     * stop right after creating the anchor variables.
     */
    public int side = 0;
    /**
     * Set by resolveValue and cleared by addToSolver once the fixed values are added, so each
     * solve pass computes the position again.
     */
    public boolean resolved = false;

    @Override
    public void addToSolver(LinearSystem system, boolean debug) {
        // Reorders anchors so that an index equals a side number. Both this.anchors[side] and
        // widget.anchors[side] depend on that mapping.
        anchors[0] = leftAnchor;
        anchors[2] = topAnchor;
        anchors[1] = rightAnchor;
        anchors[3] = bottomAnchor;
        int numAnchors = this.anchors.length;
        for (int anchorIndex = 0; anchorIndex < numAnchors; anchorIndex++) {
            Anchor anchor = this.anchors[anchorIndex];
            // Every anchor gets a solver variable before the side check, so the variables exist
            // even when side is out of range.
            anchor.variable = system.createVariable(anchor);
        }
        int currentSide = this.side;
        if (currentSide < 0 || currentSide >= 4) {
            return;
        }
        Anchor curAnchor = this.anchors[currentSide];
        if (!this.resolved) {
            resolveValue();
        }
        // The direct path fixes both anchors of the barrier's orientation to the same coordinate,
        // x or y, so the barrier has zero thickness.
        if (this.resolved) {
            this.resolved = false;
            int barrierSide = this.side;
            if (barrierSide == 0 || barrierSide == 1) {
                system.fixValue(leftAnchor.variable, x);
                system.fixValue(rightAnchor.variable, x);
            } else if (barrierSide == 2 || barrierSide == 3) {
                system.fixValue(topAnchor.variable, y);
                system.fixValue(bottomAnchor.variable, y);
            }
        } else {
            int alignTo = 0;
            boolean allSolved = false;
            // Scans the counted widgets for the first whose behaviour value in the barrier's
            // orientation is 3 and whose two opposite anchors both have targets. Finding one only
            // turns off the stronger equality strength chosen below.
            while (true) {
                if (alignTo >= widgetCount) {
                    break;
                } else {
                    ConstraintWidget widget = widgets[alignTo];
                    if (this.allowsUnresolved || widget.isAllowedInBarrier()) {
                        int widgetSide = this.side;
                        if (widgetSide == 0 || widgetSide == 1) {
                            if ((widget.getHorizontalBehaviour() == 3) && (widget.leftAnchor.target != null) && (widget.rightAnchor.target != null)) {
                                allSolved = true;
                                break;
                            }
                        } else if (widgetSide == 2 || widgetSide == 3) {
                            if ((widget.getVerticalBehaviour() == 3) && (widget.topAnchor.target != null) && (widget.bottomAnchor.target != null)) {
                                allSolved = true;
                                break;
                            }
                        }
                    }
                    alignTo++;
                }
            }
            boolean hasHorizontalAnchor = leftAnchor.isConnected() || rightAnchor.isConnected();
            boolean hasVerticalAnchor = topAnchor.isConnected() || bottomAnchor.isConnected();
            // Stronger equalities only when the barrier itself is connected and no widget matched above.
            boolean strongStrength = false;
            // Strength 5 is used only when no widget matched the scan and the barrier has a
            // connected anchor in its own orientation; otherwise strength 4 is used.
            if (!allSolved
                    && ((this.side == 0 && hasHorizontalAnchor)
                            || (this.side == 2 && hasVerticalAnchor)
                            || (this.side == 1 && hasHorizontalAnchor)
                            || (this.side == 3 && hasVerticalAnchor))) {
                strongStrength = true;
            }
            int strength = 4;
            if (strongStrength) {
                strength = 5;
            }
            for (int widgetIndex = 0; widgetIndex < widgetCount; widgetIndex++) {
                ConstraintWidget widget = widgets[widgetIndex];
                if (this.allowsUnresolved || widget.isAllowedInBarrier()) {
                    // Each counted widget's anchor on the same side as the barrier gets a fresh
                    // variable, and that variable is stored back on the widget's anchor.
                    SolverVariable target = system.createVariable(widget.anchors[this.side]);
                    Anchor widgetAnchor = widget.anchors[this.side];
                    widgetAnchor.variable = target;
                    int targetMargin = 0;
                    int widgetSide = this.side;
                    // A widget's own margin is used only when its anchor on this side targets the
                    // barrier itself; otherwise it counts as 0.
                    if (widgetAnchor.target != null && widgetAnchor.target.owner == this) {
                        targetMargin = widgetAnchor.margin;
                    }
                    // Sides 0 and 2 take the minimum, so each row bounds the barrier with
                    // setLowerThan against the widget's anchor. Sides 1 and 3 take the maximum and
                    // use setGreaterThan. Slack strength 0 keeps these rows as hard bounds.
                    if (widgetSide == 0 || widgetSide == 2) {
                        SolverVariable compareTo = curAnchor.variable;
                        // For example, with margin 8 and a widget margin of 2, the offset here is
                        // 6, while the other branch uses 8 + 2 = 10.
                        int compareFrom = margin - targetMargin;
                        ArrayRow row = system.createRow();
                        SolverVariable slack = system.createSlackVariable();
                        slack.strength = 0;
                        row.setLowerThan(compareTo, target, slack, compareFrom);
                        system.addConstraint(row);
                    } else {
                        SolverVariable compareTo2 = curAnchor.variable;
                        int rowMargin = margin + targetMargin;
                        ArrayRow newRow = system.createRow();
                        SolverVariable slack2 = system.createSlackVariable();
                        slack2.strength = 0;
                        newRow.setGreaterThan(compareTo2, target, slack2, rowMargin);
                        system.addConstraint(newRow);
                    }
                    // Pulls the barrier toward every counted widget at the chosen strength; the
                    // inequality above keeps it on the outer side of all of them.
                    system.addEquality(curAnchor.variable, target, margin + targetMargin, strength);
                }
            }
            int barrierSide = this.side;
            // The barrier's opposite anchor is tied to the chosen side at strength 8. The chosen
            // side is then pulled toward the parent's far edge at strength 4 and its near edge at
            // strength 0.
            if (barrierSide == 0) {
                system.addEquality(rightAnchor.variable, leftAnchor.variable, 0, 8);
                system.addEquality(leftAnchor.variable, parent.rightAnchor.variable, 0, 4);
                system.addEquality(leftAnchor.variable, parent.leftAnchor.variable, 0, 0);
            } else if (barrierSide == 1) {
                system.addEquality(leftAnchor.variable, rightAnchor.variable, 0, 8);
                system.addEquality(leftAnchor.variable, parent.leftAnchor.variable, 0, 4);
                system.addEquality(leftAnchor.variable, parent.rightAnchor.variable, 0, 0);
            } else if (barrierSide == 2) {
                system.addEquality(bottomAnchor.variable, topAnchor.variable, 0, 8);
                system.addEquality(topAnchor.variable, parent.bottomAnchor.variable, 0, 4);
                system.addEquality(topAnchor.variable, parent.topAnchor.variable, 0, 0);
            } else if (barrierSide == 3) {
                system.addEquality(topAnchor.variable, bottomAnchor.variable, 0, 8);
                system.addEquality(topAnchor.variable, parent.topAnchor.variable, 0, 4);
                system.addEquality(topAnchor.variable, parent.bottomAnchor.variable, 0, 0);
            }
        }
    }

    @Override
    public String toString() {
        // Produces text such as "[Barrier] name {a, b}", listing the debug names of every widget
        // in widgets, counted or not.
        String description = "[Barrier] " + this.debugName + " {";
        for (int i = 0; i < this.widgetCount; i++) {
            ConstraintWidget widget = this.widgets[i];
            if (i > 0) {
                description = description + ", ";
            }
            description = description + widget.debugName;
        }
        return description + "}";
    }

    @Override
    public boolean isResolved() {
        // Both resolution queries report the same flag, whatever the barrier's orientation.
        return this.resolved;
    }

    @Override
    public boolean isBarrierResolved() {
        return this.resolved;
    }

    /**
     * Resolves the barrier position directly when every counted widget is already resolved
     * in the barrier's direction.
     */
    public boolean resolveValue() {
        // Anchor types used to read each widget's resolved value on the barrier's side.
        Anchor.Type bottom = Anchor.Type.BOTTOM;
        Anchor.Type top = Anchor.Type.TOP;
        Anchor.Type right = Anchor.Type.RIGHT;
        Anchor.Type left = Anchor.Type.LEFT;

        // Every counted widget must be resolved: by isResolved for horizontal sides and by
        // isBarrierResolved for vertical ones. A single unresolved widget returns false without
        // changing any state.
        boolean allSolved = true;
        int i = 0;
        while (true) {
            if (i < this.widgetCount) {
                ConstraintWidget widget = this.widgets[i];
                if (this.allowsUnresolved || widget.isAllowedInBarrier()) {
                    if ((this.side == 0 || this.side == 1) && !widget.isResolved()) {
                        allSolved = false;
                    } else if ((this.side == 2 || this.side == 3) && !widget.isBarrierResolved()) {
                        allSolved = false;
                    }
                }
                i++;
            } else {
                break;
            }
        }
        // With no widgets there is nothing to measure, so the method returns false. If widgets
        // exist but none is counted, the method continues, resolutionValue stays 0 and the barrier
        // lands at margin.
        if (!allSolved || this.widgetCount <= 0) {
            return false;
        }
        int resolutionValue = 0;
        boolean resolutionValueSet = false;
        for (int widgetIndex = 0; widgetIndex < this.widgetCount; widgetIndex++) {

            ConstraintWidget widget = this.widgets[widgetIndex];
            if (this.allowsUnresolved || widget.isAllowedInBarrier()) {
                // Seeds the running min or max with the first counted widget's value, so that a
                // starting value of 0 does not win the comparison.
                if (!resolutionValueSet) {
                    int firstSide = this.side;
                    if (firstSide == 0) {
                        resolutionValue = widget.getAnchor(left).getValue();
                    } else if (firstSide == 1) {
                        resolutionValue = widget.getAnchor(right).getValue();
                    } else if (firstSide == 2) {
                        resolutionValue = widget.getAnchor(top).getValue();
                    } else if (firstSide == 3) {
                        resolutionValue = widget.getAnchor(bottom).getValue();
                    }
                    resolutionValueSet = true;
                }
                int widgetSide = this.side;
                if (widgetSide == 0) {
                    // Example for side 0: left values 40, 12 and 30 give min 12. With margin 8 the
                    // barrier is placed at 20.
                    resolutionValue = Math.min(resolutionValue, widget.getAnchor(left).getValue());
                } else if (widgetSide == 1) {
                    resolutionValue = Math.max(resolutionValue, widget.getAnchor(right).getValue());
                } else if (widgetSide == 2) {
                    resolutionValue = Math.min(resolutionValue, widget.getAnchor(top).getValue());
                } else if (widgetSide == 3) {
                    resolutionValue = Math.max(resolutionValue, widget.getAnchor(bottom).getValue());
                }
            }
        }
        // The margin is added for every side, including the minimum sides 0 and 2.
        int barrierValue = resolutionValue + margin;
        int barrierSide = this.side;
        if (barrierSide == 0 || barrierSide == 1) {
            // Both arguments are the same value, which again gives the barrier zero thickness.
            setFinalHorizontal(barrierValue, barrierValue);
        } else {
            setFinalVertical(barrierValue, barrierValue);
        }
        this.resolved = true;
        return true;
    }

    /**
     * Returns 0 for a horizontal barrier side, 1 for a vertical one and -1 otherwise.
     */
    public int getOrientation() {
        // Follows the same grouping of sides as addToSolver: sides 0 and 1 give 0, sides 2 and 3
        // give 1.
        int currentSide = this.side;
        if (currentSide == 0 || currentSide == 1) {
            return 0;
        }
        return (currentSide == 2 || currentSide == 3) ? 1 : -1;
    }

    @Override
    public boolean isAllowedInBarrier() {
        // A barrier can always be counted by another barrier, even one whose allowsUnresolved is
        // false.
        return true;
    }

}
