/*
 * Rewrites a select whose first table has a FULL join into a UNION of two copies of that select:
 * one with every join made LEFT and one with every join made RIGHT. visit walks both sides of a
 * CompositeSource and runs ErrorCollectingVisitor3 over each select before checking the join type.
 * The union becomes a derived table, and the outer select then only reads a wildcard from it.
 * aliasCounter gives each derived table made by one rewriter its own alias: q0, q1 and so on.
 */
package WelveVex;

import java.util.List;

final class FullJoinRewriter extends ChainedVisitor {
    /**
     * Incremented once per rewritten select, so derived tables from the same rewriter never share
     * an alias.
     */
    private int aliasCounter = 0;

    public FullJoinRewriter(ChainedVisitor inner, List<Exception> errorList) {
        super(inner, errorList);
    }

    @Override
    public void visit(StatementNode query, Criteria context) throws Exception {
        if (query instanceof CompositeSource) {
            this.visit(((CompositeSource) query).getLeft(), context);
            this.visit(((CompositeSource) query).getRight(), context);
            return;
        }

        SelectQuery select = (SelectQuery) query;
        // A select without a first table has no joins, so there is nothing to rewrite.
        if (select.getFirstTable() == null) {
            return;
        }

        select.accept(new ErrorCollectingVisitor3(this, errors, context));
        // Only the first table's join type decides the rewrite, but every join in the list is then
        // forced to LEFT, or to RIGHT.
        if (select.getFirstTable().hasCondition() && select.getFirstTable().getCondition().getJoinType() == JoinType.FULL) {
            CloneableArrayList<JoinSpec> joins = select.getJoins();

            // Split one full join into left and right

            TableReference leftReference = this.applyJoinConditions(select.getFirstTable(), joins, JoinType.LEFT);
            TableReference rightReference = this.applyJoinConditions(select.getFirstTable(), joins, JoinType.RIGHT);

            // Both copies read the select's clauses here, before the clearing below; clearing
            // first would leave the union branches with no WHERE, HAVING or select items.
            CompositeSource union = new CompositeSource(this.copyWithQuery(leftReference, select), query.getContext());
            union.setDescriptor(SetOperator.UNION);
            union.setRight(this.copyWithQuery(rightReference, select));

            // Select everything from the union of both joins
            TableReference source = new TableReference(union, "q" + aliasCounter++);
            WildcardSelectItem item = new WildcardSelectItem(new TableReference(source.getTable()));

            CloneableArrayList fields = new CloneableArrayList<>();
            fields.add(item);

            select.setTableRefs(fields);
            select.setFirstTable(source);

            // Clear the clauses now handled inside the union
            select.setWhereClause(null);
            select.setSelectItems(new CloneableArrayList<AbstractTaggedValue>(), false);
            select.setHavingClause(null);
            select.setGroupByItems(new CloneableArrayList<ExpressionRef>());
            // Drops every table source after the first, because copyWithQuery already placed
            // sources 1 and onward inside each union branch.
            select.getTableSources().subList(1, select.getTableSources().size()).clear();
            select.setForUpdate(false);
        }
    }

    /**
     * Rebuilds the table from its own fields, passing null as the fifth constructor argument. It
     * then chains each join in list order through ExpressionUtils.addJoinCondition, forcing the
     * given join type but keeping each join's natural flag, strict flag and condition.
     */
    private TableReference applyJoinConditions(TableReference table, CloneableArrayList<JoinSpec> joinItems, JoinType joinType) {
        TableReference db = new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(),
                null, table.getParent(), table.getNested(), table.getSource(), table.getTypeInfo());

        for (JoinSpec join : joinItems) {
            db = ExpressionUtils.addJoinCondition(db, join.getTable(), joinType, join.isNatural(), join.isStrict(), join.getCondition());
        }

        return db;
    }

    /**
     * Builds a new select that shares the original's attributes, clauses, distinct flag, extra
     * table sources and for-update flag, but uses the given table as its first table. The clause
     * objects are passed on as references, not rebuilt.
     */
    private SelectQuery copyWithQuery(TableReference table, SelectQuery query) {
        SelectQuery select = new SelectQuery(null);

        select.setTableRefs(query.getAttributes());
        select.setFirstTable(table);

        select.setWhereClause(query.getWhereClause());
        select.setSelectItems(query.getSelectItems(), query.isDistinct());
        select.setGroupByItems(query.getGroupByItems());
        for (int i = 1; i < query.getTableSources().size(); i++) select.addTableSource(query.getTableSources().get(i));
        select.setHavingClause(query.getHavingClause());
        select.setForUpdate(query.getForUpdate());

        return select;
    }
}
