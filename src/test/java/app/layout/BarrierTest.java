/*
 * Tests Barrier on sides numbered like the anchors array, 0 left, 1 right, 2 top, 3 bottom, always
 * with margin 2 and parent p. With resolved widgets, resolveValue places the barrier directly.
 * Otherwise addToSolver writes rows into a LinearSystem whose rows are compared as text, so their
 * order is asserted too. JUnit makes a new instance per test, so parent and system start empty
 * each time.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import solver.LinearSystem;

public class BarrierTest {
    private final ConstraintWidget parent = named(new ConstraintWidget(), "p");
    private final LinearSystem system = new LinearSystem();

    private static <W extends ConstraintWidget> W named(W widget, String name) {
        widget.debugName = name;
        return widget;
    }

    /**
     * Takes edges, not sizes: resolved(10, 20, 3, 8) gives x 10, width 10, y 3, height 5.
     */
    private static ConstraintWidget resolved(int left, int right, int top, int bottom) {
        ConstraintWidget widget = new ConstraintWidget();
        widget.setFinalHorizontal(left, right);
        widget.setFinalVertical(top, bottom);
        return widget;
    }

    private Barrier barrier(int side, ConstraintWidget... widgets) {
        Barrier barrier = named(new Barrier(), "b");
        barrier.side = side;
        barrier.margin = 2;
        barrier.widgets = widgets;
        barrier.widgetCount = widgets.length;
        barrier.parent = parent;
        return barrier;
    }

    @Test
    public void resolvesAtTheOutermostEdgePlusMarginOnEachSide() {
        // Side 0 takes the smallest left, 4, plus 2 to give 6; side 1 takes the largest right, 30,
        // plus 2 for 32; top 1 gives 3 and bottom 15 gives 17, so the margin is added on every
        // side.
        ConstraintWidget[] widgets = {resolved(10, 20, 3, 8), resolved(4, 30, 9, 12), resolved(7, 12, 1, 15)};
        int[] expected = {6, 32, 3, 17};
        for (int side = 0; side < 4; side++) {
            Barrier barrier = barrier(side, widgets);
            assertTrue(barrier.resolveValue());
            assertEquals(expected[side], barrier.anchors[side].getValue());
        }
    }

    @Test
    public void staysUnresolvedWithAnUnresolvedWidgetOrNone() {
        // across is resolved only horizontally, so it blocks a top barrier; an unresolved partner
        // blocks a left one, and a barrier with no widgets never resolves.
        ConstraintWidget across = new ConstraintWidget();
        across.setFinalHorizontal(0, 5);
        assertFalse(barrier(0, across, new ConstraintWidget()).resolveValue());
        assertFalse(barrier(2, across).resolveValue());
        assertFalse(barrier(0).resolveValue());
    }

    @Test
    public void addToSolverFixesAResolvedBarrier() {
        ConstraintWidget widget = resolved(4, 9, 1, 6);
        Barrier left = barrier(0, widget);
        left.addToSolver(system, false);
        barrier(3, widget).addToSolver(system, false);
        // Left 4 plus 2 fixes both barrier edges at 6, and bottom 6 plus 2 fixes both at 8; both
        // barriers are named b, so only order tells their rows apart.
        assertEquals("[b.LEFT fix 6, b.RIGHT fix 6, b.TOP fix 8, b.BOTTOM fix 8]", system.rows.toString());
        assertFalse(left.resolved);
    }

    @Test
    public void addToSolverBoundsAndPullsEachWidgetThenCollapses() {
        ConstraintWidget u = named(new ConstraintWidget(), "u");
        ConstraintWidget v = named(new ConstraintWidget(), "v");
        Barrier barrier = barrier(0, u, v);
        barrier.leftAnchor.target = parent.leftAnchor;
        // Tying v's left to the barrier with margin 3 turns v's bound margin into 2 - 3 = -1 and
        // its pull margin into 2 + 3 = 5, while u keeps 2 for both.
        v.leftAnchor.target = barrier.rightAnchor;
        v.leftAnchor.margin = 3;
        parent.addToSolver(system, false);
        barrier.addToSolver(system, false);
        assertEquals("[b.LEFT <= u.LEFT 2 @0, b.LEFT = u.LEFT 2 @5, b.LEFT <= v.LEFT -1 @0, b.LEFT = v.LEFT 5 @5, "
                + "b.RIGHT = b.LEFT 0 @8, b.LEFT = p.RIGHT 0 @4, b.LEFT = p.LEFT 0 @0]", system.rows.toString());
    }

    @Test
    public void addToSolverPullsWeakerWhenAWidgetStretchesOrTheBarrierIsFree() {
        ConstraintWidget s = named(new ConstraintWidget(), "s");
        // Behaviour 3 stretches s across the parent, lowering its pull from 5 to strength 4; a
        // right barrier bounds with >= where a left one uses <=.
        s.horizontalBehaviour = 3;
        s.leftAnchor.target = parent.leftAnchor;
        s.rightAnchor.target = parent.rightAnchor;
        Barrier connected = barrier(1, s);
        connected.rightAnchor.target = parent.rightAnchor;
        parent.addToSolver(system, false);
        connected.addToSolver(system, false);
        // This barrier has no connection, yet it is still pulled at 4 and still tied to p's bottom
        // at 4 and top at 0.
        barrier(2, named(new ConstraintWidget(), "w")).addToSolver(system, false);
        assertEquals("[b.RIGHT >= s.RIGHT 2 @0, b.RIGHT = s.RIGHT 2 @4, "
                + "b.LEFT = b.RIGHT 0 @8, b.LEFT = p.LEFT 0 @4, b.LEFT = p.RIGHT 0 @0, "
                + "b.TOP <= w.TOP 2 @0, b.TOP = w.TOP 2 @4, "
                + "b.BOTTOM = b.TOP 0 @8, b.TOP = p.BOTTOM 0 @4, b.TOP = p.TOP 0 @0]", system.rows.toString());
    }

    @Test
    public void orientationFollowsTheSide() {
        // Sides 0 and 1 give 0, sides 2 and 3 give 1, and 4, outside the four sides, gives -1.
        int[] expected = {0, 0, 1, 1, -1};
        for (int side = 0; side < 5; side++) {
            assertEquals(expected[side], barrier(side).getOrientation());
        }
    }

    @Test
    public void toStringListsTheWidgets() {
        Barrier barrier = barrier(0, named(new ConstraintWidget(), "u"), named(new ConstraintWidget(), "v"));
        assertEquals("[Barrier] b {u, v}", barrier.toString());
    }
}
