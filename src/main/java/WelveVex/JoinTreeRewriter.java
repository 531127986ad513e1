package WelveVex;

import java.util.List;

public class JoinTreeRewriter extends ChainedVisitor {

    private JoinType joinType;

    public JoinTreeRewriter(ChainedVisitor parent, List<Exception> errors, JoinType joinType) {

        super(parent, errors);
        this.joinType = joinType;
    }

    @Override
    public void visit(StatementNode node, Criteria options) throws Exception {

        if (!(node instanceof Query))
            return;

        if (node instanceof CompositeSource) {
            CompositeSource cs = (CompositeSource)node;
            visit(cs.getLeft(), options);
            visit(cs.getRight(), options);
            return;
        }
        SelectQuery select = (SelectQuery)node;

        // Let an error-collecting rewriter visit the query
        ErrorCollectingVisitor3 rewriter = new ErrorCollectingVisitor3(this, errors, options);
        select.accept(rewriter);

        // The error-collecting pass runs before this check, so it also runs on queries that are
        // never turned into joins.
        if (!ClauseUtils.canConvertToJoins(select))
            return;

        CloneableArrayList tables = select.getTableSources();
        // The WHERE clause is read from the node before the sources are replaced, and it is
        // written back once the single joined source is in place.
        AbstractExpression where = node.getValueNode();
        TableReference subquery = (TableReference)tables.get(tables.size() - 1);

        // Folds from right to left, so the first source ends up outermost. For example, with
        // sources A, B and C the result is A joined to (B joined to C).
        for (int replacement = tables.size() - 1; replacement >= 1; replacement--) {

            TableReference table = (TableReference)tables.get(replacement - 1);
            boolean safeInnerJoin =
                joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;

            // For outer joins, a source that has a condition is wrapped first
            if (subquery.hasCondition() && safeInnerJoin)
                subquery = new TableReference(null, subquery);

            // Combine the preceding source with the sources joined so far
            subquery = ExpressionUtils.addJoinCondition(table, subquery, joinType, false, false, null);
        }

        // Replace the table sources with the joined source and restore the WHERE clause
        CloneableArrayList newSources = new CloneableArrayList();
        newSources.add(subquery);
        select.setTableSources(newSources);
        select.setWhereClause(where);
    }
}
