// Stand-in for the constraint solver that only records variables and rows.
package solver;

/**
 * Records one row, shown as "a kind b margin @strength", or "a fix value" for a fixed value. A
 * bound row takes its slack's strength.
 */
public class ArrayRow {
    public String kind;
    public SolverVariable a;
    public SolverVariable b;
    public int margin;
    public int strength;

    ArrayRow set(String kind, SolverVariable a, SolverVariable b, int margin, int strength) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.margin = margin;
        this.strength = strength;
        return this;
    }

    public void setLowerThan(SolverVariable a, SolverVariable b, SolverVariable slack, int margin) {
        set("<=", a, b, margin, slack.strength);
    }

    public void setGreaterThan(SolverVariable a, SolverVariable b, SolverVariable slack, int margin) {
        set(">=", a, b, margin, slack.strength);
    }

    @Override
    public String toString() {
        return b == null ? a + " fix " + margin : a + " " + kind + " " + b + " " + margin + " @" + strength;
    }
}
