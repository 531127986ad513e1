package WelveVex;

/**
 * Predicate that only carries a config expression: it prepares nothing, has a null tag value
 * and is never valid.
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
    public boolean isValid() {
        return false;
    }

    @Override
    public void prepare() throws Exception {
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
