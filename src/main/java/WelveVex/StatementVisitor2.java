/*
 * Walks query statements for validation. Non-query nodes are skipped, and composite sources are
 * split into left and right and visited recursively. Every other query is treated as a SelectQuery
 * and checked by an ErrorCollectingVisitor3 that shares this visitor's error list.
 */
package WelveVex;

import java.util.List;

/**
 * Visits statement nodes and performs validation on each statement.
 *
 *
 */
class StatementVisitor2 extends ChainedVisitor {
    public StatementVisitor2(ChainedVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(StatementNode node, Criteria context) throws Exception {
        if (!(node instanceof Query)) {
            return;
        }

        if (node instanceof CompositeSource) {
            // Left is visited before right.
            visit(((CompositeSource) node).getLeft(), context);
            visit(((CompositeSource) node).getRight(), context);
        } else {
            SelectQuery queryStatement = (SelectQuery) node;
            queryStatement.accept(
                new ErrorCollectingVisitor3(
                    this,
                    errors,
                    context));

            // For example, a select list holding one TypeArray with zero elements becomes empty,
            // while a list with two items or with a non-empty array is kept.
            if ((queryStatement.getSelectItems() != null) &&
                    (queryStatement.getSelectItems().size() == 1) &&
                    (queryStatement.getSelectItems().get(0) instanceof TypeArray) &&
                (((TypeArray) queryStatement.getSelectItems().get(0))
                .getElements().length == 0)) {
                // a single empty array item means no projected columns;
                // clear list
                queryStatement.getSelectItems().clear();
            }
        }
    }
}
