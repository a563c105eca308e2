// Stand-in for the constraint solver that only records variables and rows.
package solver;

import app.layout.Anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one variable per anchor and lists every row added, fixed values included, in order.
 */
public class LinearSystem {
    public final List<ArrayRow> rows = new ArrayList<>();

    public SolverVariable createVariable(Anchor anchor) {
        if (anchor.variable == null) {
            anchor.variable = new SolverVariable(anchor.owner.debugName + "." + anchor.type);
        }
        return anchor.variable;
    }

    public SolverVariable createSlackVariable() {
        return new SolverVariable("slack");
    }

    public ArrayRow createRow() {
        return new ArrayRow();
    }

    public void addConstraint(ArrayRow row) {
        rows.add(row);
    }

    public void fixValue(SolverVariable variable, int value) {
        rows.add(createRow().set("fix", variable, null, value, 0));
    }

    public void addEquality(SolverVariable a, SolverVariable b, int margin, int strength) {
        rows.add(createRow().set("=", a, b, margin, strength));
    }
}
