package WelveVex;

/**
 * Immutable pairing of a query source with a tagged value; neither side is checked for null.
 */
public final class ExprPair {
    private final QuerySource left;
    private final AbstractTaggedValue right;

    public ExprPair(QuerySource left, AbstractTaggedValue right) {
        this.left = left;
        this.right = right;
    }

    public QuerySource getLeft() {
        return left;
    }

    public AbstractTaggedValue getRight() {
        return right;
    }
}
