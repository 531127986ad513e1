/*
 * Comparison whose right operand wraps a query, with an outer flag kept alongside. The node always
 * reports itself as uncorrelated and constant, and prepare does nothing. accept hands the node
 * itself to the visitor.
 */
package WelveVex;

public final class SubqueryNode
    extends ComparisonCondition {

    private final boolean outer;
    private final Query inner;

    public SubqueryNode(AbstractTaggedValue left, Query query, boolean outer, CompareOperator operator) {

        super(left, operator, new ValueWrapper(query));
        this.inner = query;
        this.outer = outer;
    }

    @Override
    public boolean isCorrelated() {
        return false;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public void prepare() throws Exception {
    }

    @Override
    public void accept(Visitor expressionVisitor) throws Exception {
        expressionVisitor.visit(this);
    }

    public Query getInner() {
        return inner;
    }

    public boolean isOuter() {
        return outer;
    }

    @Override
    public Object clone() {
        // Builds a new node from the current left operand, query and operator; the query object is
        // passed along, not copied here.
        return new SubqueryNode(getLeft(), getInner(), isOuter(), getOperator());
    }
}
