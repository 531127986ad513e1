/*
 * Walks a statement tree, descending into both sides of each CompositeSource and, for every other
 * node, running an ErrorCollectingVisitor3 before possibly rewriting it as a SelectQuery.
 */
package WelveVex;

import java.util.List;

final class RowLimitRewriter extends ChainedVisitor {
    private static final ValueExpression ONE_LITERAL = new ValueExpression(new Value(ValueType.NUMBER, "1"));

    public RowLimitRewriter(ChainedVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(StatementNode node, Criteria ctx) throws Exception {
        if (node instanceof CompositeSource) {
            visit(((CompositeSource)node).getLeft(), ctx);
            visit(((CompositeSource)node).getRight(), ctx);
        } else {
            node.visit(new ErrorCollectingVisitor3(this, this.errors, ctx));
            SelectQuery query = (SelectQuery)node;
            if (query.getFirstTable() == null) {
                return;
            }

            // Only a row-limited query with exactly one table reference, a LiteralNode, loses
            // DISTINCT and gains a condition comparing the literal 1 with CompareOperator.TRUE;
            // queries with no first table stop earlier.
            if (query.hasRowLimit() && query.getTableRefs().size() == 1 && query.getTableRefs().get(0) instanceof LiteralNode) {
                query.setDistinct(false);
                query.addWhereCondition(new ComparisonCondition(ONE_LITERAL, CompareOperator.TRUE, null));
            }
        }
    }
}
