/*
 * A resolvable value whose axis type follows the layout run it is built for; it accepts one value
 * and then tells each dependent to update.
 */
package unnamed;

public class AxisAwareValue extends ResolvableNode {
    public int counter;
    public AxisAwareValue(LayoutRun layoutRun) {
        super(layoutRun);

        if (layoutRun instanceof HorizontalLayoutRun) {
            this.type = Type.HORIZONTAL_DIMENSION;
        } else {
            this.type = Type.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void setValue(int value) {
        // Once resolved, later values are ignored.
        if (resolved) {
            return;
        }

        resolved = true;
        this.value = value;
        for (Dependent each : dependents) {
            each.update(each);
        }

    }
}
