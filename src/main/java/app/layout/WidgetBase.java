/*
 * Extends ConstraintWidget with a widgets array, empty at first, and a separate count starting at
 * zero.
 */
package app.layout;

/**
 * A widget that refers to the first widgetCount entries of widgets.
 */
public class WidgetBase extends ConstraintWidget {
    public ConstraintWidget[] widgets = new ConstraintWidget[0];
    public int widgetCount;
}
