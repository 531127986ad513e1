package WelveVex;

/**
 * Immutable pairing of a window frame bound kind with its offset value; neither side is checked for null.
 */
public final class ExprPair {
    private final WindowFrameBound left;
    private final AbstractTaggedValue right;

    public ExprPair(WindowFrameBound left, AbstractTaggedValue right) {
        this.left = left;
        this.right = right;
    }

    public WindowFrameBound getLeft() {
        return left;
    }

    public AbstractTaggedValue getRight() {
        return right;
    }
}
