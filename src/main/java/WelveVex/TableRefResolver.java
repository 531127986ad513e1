/*
 * Walks statements and fills in a missing catalog or schema on table references by looking the
 * tables up through the Criteria. References are replaced with new objects rather than modified.
 * Composite queries are split into left and right. A select query is first handed to
 * ErrorCollectingVisitor3, then its first table reference and each joined table are resolved.
 * Insert, update and delete resolve their target and then recurse into their query part.
 * resolveSource handles subquery sources by wrapping them in a temporary SelectQuery, and a table
 * name matching more than one table raises an error.
 */
package WelveVex;

import java.util.List;

/**
 * Adds table catalog and schema to table references.
 *
 */
public class TableRefResolver extends ChainedVisitor {
    public TableRefResolver(ChainedVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(StatementNode expr, Criteria criteria) throws Exception {
        if (expr instanceof Query) {
            if (expr instanceof CompositeSource) {
                visit(((CompositeSource)expr).getLeft(), criteria);
                visit(((CompositeSource)expr).getRight(), criteria);
                return;
            }
            SelectQuery selectCommand = (SelectQuery)expr;
            // The inner visitor runs even when criteria is null; only the resolution below needs
            // criteria.
            expr.visit(new ErrorCollectingVisitor3(this, errors, criteria));

            if (criteria == null)
                return;

            TableReference item = selectCommand.getParent();
            if (item == null)
                return;
            if (item.hasSource())
                return;

            TableReference first = resolveSource(item, criteria);
            // Walks the join chain: each joined table is resolved, and if it was replaced, a new
            // JoinSpec with the same type, ON clause, USING columns and hints is put in place
            // through replaceJoinCondition. The next condition is taken from the resolved source,
            // so the walk follows the replacements.
            for (JoinSpec condition = first.getCondition(); condition != null; ) {
                TableReference source = resolveSource(condition.getTable(), criteria);
                if (source != condition.getTable()) {
                    JoinSpec newCondition = new JoinSpec(condition.getJoinType(), source, condition.getOnClause(), condition.getUsingColumns(), condition.getHints());
                    first = ExpressionUtils.replaceJoinCondition(first, condition, newCondition);
                }
                condition = source.getCondition();
            }
            selectCommand.setParent(first);
        } else if (expr instanceof InsertStatement2 || expr instanceof UpdateStatement2 || expr instanceof DeleteStatement) {
            // With a null criteria, only the subquery branch of resolveSource can change the
            // target.
            expr.setParent(resolveSource(expr.getParent(), criteria));
            Query selectCommand = null;
            if (expr instanceof InsertStatement2)
                selectCommand = ((InsertStatement2)expr).getSelectQuery();
            else if (expr instanceof UpdateStatement2)
                selectCommand = ((UpdateStatement2)expr).getSelectQuery();
            else
                selectCommand = ((DeleteStatement)expr).getTable();
            if (selectCommand != null)
                visit(selectCommand, criteria);
        }
    }

    private TableReference resolveSource(TableReference source, Criteria criteria) throws Exception {
        if (source.hasParent()) {
            // Resolve sources for sub-queries.
            SelectQuery selectCommand = new SelectQuery(null);
            selectCommand.setParent(source.getParent());
            selectCommand.setTableRefs(new CloneableArrayList<NamedNode>());
            visit(selectCommand, criteria);
            if (source.getParent() != selectCommand.getParent())
                source = new TableReference(null, null, null, source.getAlias(), source.getCondition(), selectCommand.getParent(), null, null);
            return source;
        } else if (criteria != null && !source.hasNested() && (source.getCatalog() == null || source.getSchema() == null)) {
            TableInfo2 table = findTable(source, criteria);
            if (table != null)
                source = new TableReference(table.getCatalog(), table.getSchema(),
                    source.getTable(), source.getAlias(), source.getCondition());
            return source;
        }
        return source;
    }

    private static TableInfo2 findTable(TableReference source, Criteria criteria) throws Exception {
        // A case-insensitive lookup runs only when the exact lookup finds nothing, e.g. "orders"
        // with no exact match can still resolve to "ORDERS".
        TableInfo2 table = pickTable(source, criteria.findTables(source.getCatalog(), source.getSchema(), source.getTable()));
        if (table != null)
            return table;
        return pickTable(source, criteria.findTablesIgnoreCase(source.getCatalog(), source.getSchema(), source.getTable()));
    }

    private static TableInfo2 pickTable(TableReference source, TableInfo2[] tables) throws Exception {
        // More than one match is reported as ambiguous, while a null or empty result gives null
        // and the reference is left as it was.
        if (tables != null && tables.length > 1)
            throw ErrorFactory.formatError("Table Ambiguous Exception", "Table '{0}' is ambiguous.", new Object[] {source.getQuoted()});
        if (tables != null && tables.length == 1)
            return tables[0];
        return null;
    }
}
