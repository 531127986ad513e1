package WelveVex;

/**
 * Predicate that only carries a config expression: it resolves to nothing, has a null tag value
 * and is never distinct.
 */
public final class WrappedExpression extends Predicate {

    private final Query exp;

    public WrappedExpression(Query exp) {
        this.exp = exp;
    }

    @Override
    public void visit(Visitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public Value getTagValue() {
        return Value.nullValue();
    }

    @Override
    public boolean isDistinct() {
        return false;
    }

    @Override
    public void resolve() throws Exception {
    }

    public Query getExpression() {
        return exp;
    }

    /**
     * Shallow clone: the copy shares the same wrapped expression.
     */
    @Override
    public Object clone() {
        return new WrappedExpression(getExpression());
    }

}
