// Stand-in for the constraint solver that only records variables and rows.
package solver;

public class SolverVariable {
    public final String name;
    public int strength;

    public SolverVariable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
