/*
 * Binds the column references of a parsed SELECT statement to the tables they come from, then
 * checks the statement's grouping rules. collectNodes builds term trees for the join conditions,
 * select list, statement condition, the lists passed to resolveHavingAndOrder and the WHERE
 * clause. It binds each leaf column to a TableReference and files it in a ColumnIndex keyed by
 * table and column name; it also applies offset and limit and wires cross-apply subqueries.
 * visitGroup then expands "*" columns against a copied resolver's index and rejects columns that
 * are neither grouped nor aggregated. It passes the columns, grouped by table, and the correlated
 * flag set during collectNodes to the ResultSource.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ColumnResolver extends AbstractContainer<EvalContext>
{
    /**
     * Used in place of a wildcard select item whose source alias has a fixed prefix (see
     * buildExpression). Its value is an UNKNOWN-typed Value holding the name it was built with. It
     * reports itself as constant except while it is being evaluated.
     */
    class PlaceholderColumn extends ValueFunction
    {
        /**
         * True only while evaluate runs. It is reset in a finally block, so an exception from
         * super.evaluate cannot leave the column reporting itself as non-constant.
         */
        private boolean m_evaluating = false;
        /**
         * The same index serves as both level and index, and alias serves as the value text, the
         * column name and the alias passed to ValueFunction.
         */
        public PlaceholderColumn(int index, String alias, TableReference settings)
        {
            super(new ValueExpression(new Value(ValueType.UNKNOWN, alias)), null, alias, alias);
            this.setLevel(index);
            this.setIndex(index);
            this.setSettings(settings);
        }

        /**
         * Does nothing, so visiting a result source registers nothing for this column.
         */
        @Override
        public void visit(ResultSource source) throws Exception
        {
        }
        @Override
        public RowValue evaluate(EvalContext context) throws Exception
        {
            try{
                m_evaluating = true;
                return super.evaluate(context);
            } finally {
                m_evaluating = false;
            }
        }
        /**
         * Constant outside evaluation, so checks made while building and validating, such as the
         * constant-child skip in findUnaggregatedColumn, pass over it; during evaluate it reports
         * false.
         */
        @Override
        public boolean isConstant()
        {
            return !m_evaluating;
        }
        /**
         * A copy keeps the level, column name and settings, and starts with the evaluating flag
         * false.
         */
        @Override
        protected AbstractColumn createInstance() throws Exception
        {
            return new PlaceholderColumn(this.getLevel(), this.getColumnName(), this.getSettings());
        }
    }
    /**
     * Case-insensitive match against the aggregate names held in AggregateFunction plus the pivot
     * aggregation marker. buildExpression uses it to build AggregateFunction3 or PivotAggregator
     * nodes instead of resolving the name through the function matcher.
     */
    public static boolean isAggregateFunction(String name)
    {
        return StringUtils.equalsIgnoreCase(name, AggregateFunction.AVG_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.MEDIAN_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.COUNT_NAME) 
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.COUNT_BIG_NAME) 
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.MIN_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.MAX_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.SUM_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.VAR_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.STDEV_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.STDEVP_NAME)
            || StringUtils.equalsIgnoreCase(name, AggregateFunction.VARP_NAME)
            || StringUtils.equalsIgnoreCase(name, "_@@@PIVOT_AGGREGATION@@@_");       
    }
    /**
     * Three names, compared ignoring case, count as window functions; buildExpression replaces
     * such a call with the window spec of a WindowFunction created from it.
     */
    public static boolean isWindowFunction(String name)
    {
        return     
            StringUtils.equalsIgnoreCase(name, "TumblingWindow") 
            || StringUtils.equalsIgnoreCase(name, "HoppingWindow")
            || StringUtils.equalsIgnoreCase(name, "_ROW_NUMBER_");
    }
    /**
     * True only for a table function whose table name equals "NativeQuery" ignoring case.
     */
    public static boolean isNativeQuery(TableReference table)
    {
        return table.isTableFunction() 
            && StringUtils.equalsIgnoreCase(table.getTableName(), "NativeQuery");
    }
    /**
     * Always throws. The scope's full name is added only when both the scope and its full name are
     * non-null, so callers such as resolveColumn may pass null when no table is known.
     */
    public static void throwAmbiguousColumn(String columnName, TableReference scope) throws Exception
    {
        throw new Exception("Ambiguous column name '"+columnName+"' "+ (scope == null||scope.getFullName() == null ? "" : " for '"+scope.getFullName()+"'"));
    }
    private static void throwUnknownTable(String tableName, Exception cause) throws Exception
    {
        throw new Exception("Unknown table '"+tableName+"'", cause);
    }
    /**
     * Climbs from the node's parent to the root of its tree and puts that root's name in the
     * message, so the error names the clause that holds the "*" rather than the column.
     */
    private static void throwStarNotAllowed(QueryNode2 node) throws Exception
    {
        TreeNode3 n = node == null ? null : node.getParent();
        if (n != null)
            while (n.getParent() != null)
                n = n.getParent();
        // With a null node, or a node with no parent, n is null here, so n.getName() throws a
        // NullPointerException and not the intended Exception.
        throw new Exception("* cannot be put into clause "+n.getName());
    }
    /**
     * Always throws. When the node has a parent, the root of its tree is named as the clause; a
     * null node is reported with the name ".." and no clause. The cause, which may be null, is
     * chained.
     */
    private static void throwUnknownColumn(QueryNode2 node, Exception cause) throws Exception
    {
        String columnName = node == null ? ".." : node.getName();
        TreeNode3 n = node == null ? null : node.getParent();
        if (n != null)
        {
            while (n.getParent() != null)
                n = n.getParent();
            throw new Exception("Unknown column name '"+columnName+"'in "+n.getName(), cause);
        }
        throw new Exception("Unknown column name '"+columnName+"'", cause);
    }

    /**
     * An empty c reports the bare column name; otherwise c names the enclosing expression.
     * checkUnaggregated passes an empty c when the offending leaf is the grouping key itself, and
     * the key's own name when the leaf sits inside a larger key such as a+b.
     */
    private static void throwNotInGroupBy(String name, String c, String scope) throws Exception
    {
        StringBuilder formatter = new StringBuilder();
        if (c.length() == 0)
            formatter.append("Column or expression '").append(name);
        else
            formatter.append("Expression '").append(c);
        formatter.append("' is invalid in the ").append(scope).append(" clause because it is not contained in either an aggregate function or the GROUP BY clause.");
        throw new Exception(formatter.toString());
    }
    /**
     * Every resolved column of this statement, keyed by "table.column". resolveColumn fills it and
     * resolveHavingAndOrder prunes it. visitGroup reads it as the inner side of star expansion and
     * for validation.
     */
    private ColumnIndex columns = new ColumnIndex();
    /**
     * Passed on to subquery resolvers and to the subquery-backed nodes built in buildCondition and
     * buildTerm.
     */
    private ExecutionContext context;
    /**
     * Result of resolveHavingAndOrder, stored by resolveConditions during collectNodes and passed
     * to source.setSortOrder in visitGroup.
     */
    private boolean correlated = false;
    /**
     * The columns field initializer runs after the super constructor and before clearChildren, so
     * the index already exists when clearChildren runs here.
     */
    ColumnResolver(EvalContext column, ExecutionContext context, StatementNode select, AbstractContainer<EvalContext> parent)
    {
        super(column, select, parent);
        clearChildren();
        this.context = context;
    }
    // binds the columns of the outer index to the matching columns of the inner index and expands "*" columns
    private void expandStarColumns(ColumnIndex outer, ColumnIndex inner, int level) throws Exception
    {
        if (outer == null)
            return;
        // The outer columns are copied to a list first because the loop below removes and adds
        // entries in outer, which would break an iteration over the TreeMap's values.
        ArrayList<QueryNode2> outerColumns = new ArrayList<QueryNode2>();
        for (ColumnIndex.Bucket bucket : outer.values())
        {
            for (QueryNode2 column : bucket.getColumns())
                outerColumns.add(column);
        }
        for (QueryNode2 column : outerColumns)
        {
            String name = column.getName();
            String tableName = column.getSettings().getTableName();
            // A "*" is replaced by one column per inner bucket, in the inner map's
            // case-insensitive "table.column" key order, with positions counting up from the
            // star's own. With the star at position 3 and inner keys t.a, t.b and t.c, the new
            // columns get positions 3, 4 and 5. If inner is empty the loop body never runs and the
            // star stays in outer.
            if (name.equals("*"))
            {
                int position = column.getPosition();
                for (ColumnIndex.Bucket bucket : inner.values())
                {
                    // Two or more non-composite columns under one key means two sources share that
                    // "table.column" name, so no single column can stand for it.
                    if (bucket.hasMultipleColumns())
                        throwAmbiguousColumn(column.getName(), column.getSettings());
                    outer.removeColumn(column);
                    for (QueryNode2 innerColumn : bucket.getColumns())
                    {
                        // Only the first non-composite column of each bucket is taken; composite
                        // columns are added by the final loop instead.
                        if (innerColumn.isComposite())
                            continue;
                        outer.addColumn(innerColumn.getLevel(), position++, innerColumn);
                        break;
                    }
                }
                continue;
            }
            // A named column is linked to every non-composite inner column with the same
            // case-insensitive "table.column" key; a column with no match stays unlinked.
            String key = tableName + "." + name;
            if (inner.containsKey(key))
            {
                ColumnIndex.Bucket bucket = inner.get(key);
                if (bucket.hasMultipleColumns())
                    throwAmbiguousColumn(column.getName(), column.getSettings());
                for (QueryNode2 innerColumn : bucket.getColumns())
                {
                    if (innerColumn.isComposite())
                        continue;
                    column.addLink(innerColumn);
                }
            }
        }
        // Composite inner columns go to outer with position -1, but sortKey gives any composite
        // column Integer.MAX_VALUE, so they sort after the positioned ones.
        for (ColumnIndex.Bucket bucket : inner.values())
        {
            for (QueryNode2 innerColumn : bucket.getColumns())
            {
                if (!innerColumn.isComposite())
                    continue;
                outer.addColumn(innerColumn.getLevel(), -1, innerColumn);
            }
        }
    }
    /**
     * One table's columns as produced by groupByTable. getColumns returns the list itself, so both
     * views share the same storage. The index stays -1 until a caller sets it.
     */
    public class ColumnGroup extends ArrayList<QueryNode2> implements GroupSource
    {
        private int index = -1; 
        @Override
        public int getIndex()
        {
            return index;
        }
        @Override
        public void setIndex(int index)
        {
            this.index = index;
        }
        @Override
        public List<QueryNode2> getColumns()
        {
            return this;
        }
        @Override
        public void addColumn(QueryNode2 column)
        {
            add(column);
        }
    }
    /**
     * Maps "table.column", compared case-insensitively, to a Bucket of every column with that
     * name, so "T.Id" and "t.id" share a bucket.
     */
    public class ColumnIndex extends TreeMap<String, ColumnIndex.Bucket>
    {
        /**
         * Each stored column is the node returned by withOption, which carries this bucket as its
         * option; removeColumn reads that option to find the bucket again.
         */
        public class Bucket
        {  
            private ArrayList<QueryNode2> columns = new ArrayList<QueryNode2>();
            /**
             * In its parent tree, column0 is swapped for the bucket-linked node so the tree and
             * the bucket hold the same node. A parentless column is only stored here. A null
             * column fails the assertion.
             */
            public void addColumn(int level, int position, QueryNode2 column0) throws Exception
            {
                Assertions.check(column0 != null);
                TreeNode3 parent = column0.getParent();
                QueryNode2 column = column0.withOption(level, this);
                column.setPosition(position);
                if (parent != null)
                    parent.replaceChild(column0, column);
                columns.add(column);
            }
            /**
             * Composite columns are not counted, so one plain column plus any number of composite
             * ones is not ambiguous.
             */
            public boolean hasMultipleColumns()
            {
                int count = 0;
                for (QueryNode2 c : this.columns)
                    if (!c.isComposite())
                        count++;
                return count > 1;
            }
            public ArrayList<QueryNode2> getColumns()
            {
                return this.columns;
            }
        }
        /**
         * Map returned by the last groupByTable call, reset only by removeColumn.
         */
        private TreeMap<String, GroupSource> groupCache = null;
        /**
         * Starts at -1, so the first generated key is 9999, then 19999, 29999 and so on, 10000
         * apart.
         */
        private int sequence = -1;
        public ColumnIndex()
        {
            super(new CaseInsensitiveComparator());
        }
        /**
         * ColumnIndex.addColumn passes its position here as level. Columns flagged composite,
         * collapsed or selected always get Integer.MAX_VALUE. Otherwise a non-negative position is
         * kept and a negative one draws the next sequence value: -1, -1, 5 on three plain columns
         * gives 9999, 19999, 5.
         */
        private int sortKey(int level, TableSource2 column)
        {
            if (column != null && (column.isComposite() || column.isCollapsed() || column.isSelected()))
                return Integer.MAX_VALUE;
            if (level >= 0)
                return level;
            return (sequence+= 10000);
        }
        private String qualifiedName(String name, String table)
        {
            return table+"."+name;
        }
        /**
         * Finds or creates the bucket for the case-insensitive "table.column" key and stores the
         * column with the key from sortKey. The column's settings must be non-null to build the
         * key.
         */
        public void addColumn(int level, int position, QueryNode2 column) throws Exception
        {
            String name = this.qualifiedName(column.getName(), column.getSettings().getTableName());
            Bucket bucket;
            if (this.containsKey(name))
            {
                bucket = this.get(name);
            }
            else
            {
                bucket = new Bucket();
                this.put(name, bucket);
            }
            bucket.addColumn(level, sortKey(position, column), column);
        }
        /**
         * The bucket comes from the column's option, not from the key lookup, and must be set or
         * the assertion fails. An emptied bucket is dropped from the map. Clearing groupCache
         * makes the next groupByTable rebuild its map.
         */
        public void removeColumn(QueryNode2 column)
        {
            Bucket bucket = column.getOption();
            String name = this.qualifiedName(column.getName(), column.getSettings().getTableName());
            Assertions.check(bucket != null, "Associated node is not assigned");
            bucket.getColumns().remove(column);
            if (bucket.getColumns().size() == 0)
                this.remove(name);
            this.groupCache = null;
        }
        /**
         * Groups every indexed column by its table's full name, ignoring case, visiting buckets in
         * key order. The result is cached and returned as is until removeColumn runs.
         */
        public TreeMap<String, GroupSource> groupByTable() throws Exception
        {
            if (this.groupCache != null)
                return this.groupCache;
            TreeMap<String, GroupSource> table = new TreeMap<String, GroupSource> (new CaseInsensitiveComparator());
            for (ColumnIndex.Bucket bucket : this.values())
            {
                for (QueryNode2 column : bucket.getColumns())
                {
                    String tableName = column.getSettings().getFullName();
                    GroupSource columns;
                    if (table.containsKey(tableName))
                    {
                        columns = table.get(tableName);
                    }
                    else
                    {
                        columns = new ColumnGroup();
                        table.put(tableName, columns);
                    }
                    columns.addColumn(column);
                }
            }
            this.groupCache = table;
            return table;
        }
        /**
         * Builds a new flat list of all columns in bucket key order on each call.
         */
        public List<QueryNode2> allColumns()
        {
            List<QueryNode2> table = new ArrayList<QueryNode2> ();
            for (ColumnIndex.Bucket bucket : this.values())
            {
                for (QueryNode2 column : bucket.getColumns())
                {
                    table.add(column);
                }
            }
            return table;
        }
    }
    /**
     * Also empties the column index, so clearing the children leaves no columns from an earlier
     * pass.
     */
    @Override
    protected void clearList(List<Visitable<EvalContext>> children)
    {
        super.clearList(children); 
        this.columns.clear();
    }
    // keeps the topmost node below the clause root
    private static void collectGroupKey(QueryNode2 column, HashSet<TableSource2> fields)
    {
        // Climbs through TableSource2 ancestors and stops below the parentless root. For a column
        // inside f(g(col)) under a clause root, f(...) is recorded as the key.
        TreeNode3 last = column;
        for (TreeNode3 table = last; table instanceof TableSource2 && table.getParent() != null; table = table.getParent())
            last = (TableSource2)table;
        fields.add((TableSource2)last);
    }
    /**
     * Sorts each column into group keys (collapsed), sort terms (selected) or other
     * non-aggregated, non-constant terms flagged modified. Only the topmost node below each clause
     * root is kept. A star is rejected inside a collapsed or composite term, and inside a function
     * root whose allowsStar returns false. Sort terms are checked against the group keys only when
     * an aggregate or group key exists; the modified terms are always checked.
     */
    private static void validateGroupBy(TreeMap<String, GroupSource> values, ResultSource source) throws Exception
    {
        boolean isAggregate = false;
        HashSet<TableSource2> groupFields = new HashSet<TableSource2> ();
        HashSet<TableSource2>  orderFields = new HashSet<TableSource2> ();
        HashSet<TableSource2> havingFields = new HashSet<TableSource2>();
        for (GroupSource columns :values.values())
        {      
            for (QueryNode2 column : columns.getColumns())
            {
                // Any column reporting isEditable marks the statement as aggregating, which turns
                // on the sort-term check below.
                if (column.isEditable())
                    isAggregate = true;
                if (StringUtils.equalsIgnoreCase(column.getName(), "*"))
                {
                    if (column.isComposite() || column.isCollapsed())
                    {
                        throwStarNotAllowed(column);
                    }
                    else if (column.isEditable())
                    {
                        // Climbs to the root of the star's tree; only a root that reports
                        // isEditable is asked through Evaluable whether it accepts "*".
                        TreeNode3 table = column;
                        while (table.getParent() != null)
                            table = table.getParent();
                        if (table.isEditable())
                        {
                            Evaluable function = (Evaluable)table;
                            if (!function.allowsStar())
                                throwStarNotAllowed(column);
                        }
                    }
                }
                // The branches are exclusive in this order, so a column that is both collapsed and
                // selected counts only as a group key.
                if (column.isCollapsed())
                {
                    if (column.isEditable())
                        throw new Exception("Cannot use an aggregate in GROUP BY clause");
                    collectGroupKey(column, groupFields);
                }
                else if (column.isSelected())
                {
                    collectGroupKey(column, orderFields);
                }
                else if (!column.isEditable() && !column.isConstant())
                {
                    if (column.isModified())
                        collectGroupKey(column, havingFields);
                }
            }
        }
        // With GROUP BY x, the sort term y reaches checkUnaggregated and fails unless y adopts x.
        // With no aggregates and no group keys, sort terms are not checked at all.
        if (isAggregate || groupFields.size() > 0)
        {
            checkUnaggregated(orderFields, groupFields, "ORDER BY", source);
        }
        checkUnaggregated(havingFields, groupFields, "HAVING", source);
    }
    /**
     * Keys that report isEditable count as aggregated and are skipped. For every other key, the
     * first uncovered leaf names the error, and the key's own name is added when it differs from
     * that leaf.
     */
    private static void checkUnaggregated(HashSet<TableSource2> columns, HashSet<TableSource2> fields, String clause, ResultSource source) throws Exception
    {
        for (TableSource2 column : columns)
        {
            if (!column.isEditable())
            {
                TreeNode3 node =  findUnaggregatedColumn(column, fields, source);
                if (node != null)
                    throwNotInGroupBy(node.getName(), column == node ? "" : column.getName(), clause);
            }
        }
    }
    /**
     * Returns null when the node adopts a group key or sits directly under a CorrelatedSubQuery.
     * It also returns null when every non-constant, non-aggregated child is covered; otherwise it
     * returns the first uncovered leaf, depth first. For a+b with key a, a adopts the key and b
     * does not and has no children, so b is returned. A node with an empty children list, rather
     * than null, counts as covered.
     */
    static TreeNode3 findUnaggregatedColumn(TreeNode3 column, HashSet<TableSource2> columns, ResultSource source) throws Exception
    {
        TreeNode3 matched = null;
        for (TreeNode3 condition : columns)
        {
            if (column.adopt(condition, source))
            {
                return null;
            }
        }
        if (column.getParent() != null && column.getParent() instanceof CorrelatedSubQuery)
        {
            return null;
        }
        List<TableSource2> children ;
        children = column.getChildren();
        if (children != null)
        {
            for (TableSource2 node : children)
            {
                if (node.isConstant())
                    continue;
                if (node.isEditable())
                    continue;
                matched = findUnaggregatedColumn(node, columns, source);
                if (matched != null)
                    return matched;
            }
            return null;
        }
        return column;                
    }
    private TreeMap<String, GroupSource> rootNode() throws Exception
    {
        return this.columns.groupByTable();
    }
    /**
     * The join chain is resolved first, so tables holds every joined table before any other term
     * is bound. Then come the select list, the statement condition, the HAVING and ORDER BY lists,
     * the WHERE clause, offset and limit, and cross-apply subqueries. resolveConditions stores
     * correlated during this pass.
     */
    @Override
    protected ArrayList<TableReference> collectNodes(ResultSource source, StatementNode node) throws Exception
    {
        ArrayList<TableReference> tables = super.collectNodes(source, node);
        this.resolveTableListIfNotEmpty(tables);
        this.resolveSelectItems(node, tables);
        this.resolveJoinCondition(node.getCondition(), tables, null, false, null);
        this.resolveConditions(node, tables, source);
        this.resolveFromSources(node, tables);
        this.applyOptions(node, source);
        this.applyCrossApply(source, tables);
        return tables;
    }
    /**
     * The copy's index, when a copy exists, is the outer side of star expansion and this
     * resolver's index is the inner side. Validation and the sort order both use this resolver's
     * index.
     */
    @Override
    protected void visitGroup(int level, ResultSource source) throws Exception
    {
        this.expandStarColumns(this.copy() == null ? null : ((ColumnResolver)this.copy()).columns, columns, level);
        validateGroupBy(rootNode(), source);

        // No columns are removed between the two rootNode calls, so groupByTable returns the same
        // cached map here.
        source.setSortOrder(rootNode(), this.correlated); 
    }
    /**
     * Rewrites the first FROM table into an explicit inner-join chain when the statement lists
     * several tables without joins.
     */
    @Override
    protected TableReference toNode(StatementNode node)
    {
        return wrapSource(node, super.toNode(node));
    }
    private TableReference wrapSource(StatementNode node, TableReference firstTable)
    {
        return this.wrapJoinChain(node, firstTable);
    }
    protected void resolveSelectList(CloneableArrayList<NamedNode> selectItems, ArrayList<TableReference> tables) throws Exception
    {
        for (NamedNode item :selectItems)
        {
            TreeNode3 expr = this.buildTerm(item, item.getAlias(), null, null, false, tables);
            ArrayList<QueryNode2> columns = this.expandSelectItems(expr, null, null, false, tables);
            for (QueryNode2 column : columns)
                this.resolveColumn(column, tables);
        }
    }
    /**
     * Returns the SelectQuery's select items, which resolveConditions passes through getWhereTerms
     * as the HAVING list. A node that is not a SelectQuery raises ClassCastException.
     */
    protected CloneableArrayList<AbstractTaggedValue> getSelectTerms(StatementNode node) throws Exception
    {
        return ((SelectQuery)node).getSelectItems();
    }
    /**
     * Returns the ORDER BY list, which resolveConditions passes through getJoinConditions as the
     * sort terms.
     */
    protected CloneableArrayList<ExpressionRef> getJoinTerms(StatementNode node) throws Exception
    {
        return ((SelectQuery)node).getOrderBy();
    }
    /**
     * Returns the statement's select list, used through getSelectItems for alias and ordinal
     * substitution.
     */
    protected CloneableArrayList<NamedNode> getFromItems(StatementNode node) throws Exception
    {
        return node.getSelectList();
    }
    /**
     * The WHERE clause is built with forCondition set and with the select list available for
     * substitution in expandSelectItems.
     */
    protected void resolveFromTables(StatementNode node, ArrayList<TableReference> tables) throws Exception
    {
        AbstractExpression condition = ((SelectQuery)node).getWhereClause();
        this.resolveJoinCondition(condition, tables, null, true, node.getSelectList());
    }
    /**
     * A missing OFFSET or LIMIT becomes 0. A present one is evaluated and read with getInt(0).
     */
    protected void applyTableOptions(StatementNode node, ResultSource source) throws Exception
    {
        SelectQuery select = (SelectQuery)node;
        source.skipRows(select.getOffset() == null ? 0 : select.getOffset().evaluate().getInt(0));
        source.seekTo(select.getLimit() == null ? 0 : select.getLimit().evaluate().getInt(0));
    }

    /**
     * Turns one named node into a term node. Function calls are dispatched by upper-cased name.
     * Aggregates, the pivot and unpivot markers, DISTINCT and the RowValue2 and CrossApplyTable
     * names get dedicated nodes. Any other name is looked up through the session's
     * FunctionResolver and becomes an ExpressionColumn, a window function, a FunctionNode or a
     * detached NamedFunction. Non-function nodes yield their child term, a PlaceholderColumn or a
     * SourceColumn.
     */
    private TableSource2 buildExpression(NamedNode node, TreeNode3 parent, boolean forCondition, List<TableReference> tables) throws Exception
    {
        TableSource2 column;
        boolean detached = false;
        if (node instanceof  FunctionExpression)
        {                   
            FunctionExpression function = (FunctionExpression)node;
            String functionName = function.getName();
            if (functionName != null)
                functionName = functionName.toUpperCase();
            if (isAggregateFunction(functionName))
            {
                // An aggregate is refused when its parent reports isEditable, the case the message
                // describes as an aggregate over an expression that holds an aggregate.
                if (parent != null && parent.isEditable())
                    throw new Exception("Cannot perform an aggregate function on an expression containing an aggregate");
                if(functionName.startsWith("_@@@PIVOT_AGGREGATION@@@_"))
                    column = new PivotAggregator(function, parent);
                else
                    column = new AggregateFunction3(function, parent);
            } else if (StringUtils.equalsIgnoreCase(functionName, "_@@@UNPIVOT@@@_"))
            {
                column = new UnpivotOperator(function, parent, tables);
            } else if (StringUtils.equalsIgnoreCase(functionName, "_@@@PIVOT@@@_"))
            {
                column = new PivotOperator(function, parent, tables);
            } else if (StringUtils.equalsIgnoreCase(functionName, "DISTINCT"))
            {
                column = new DistinctNode(function, parent);
            } else if (StringUtils.equalsIgnoreCase(functionName, RowValue2.ROWVALUE))
            {
                column = new RowValue2(functionName, parent, this.getPayload());
            } else if (StringUtils.equalsIgnoreCase(functionName, CrossApplyTable.TYPE_NAME))
            {
                column = new CrossApplyTable(functionName, parent, this.getPayload());
            }
            else
            {
                SessionContext session = this.getPayload().getConfig();
                FunctionResolver m = session.createMatcher(this.getContext());
                Invocable sig;
                sig = m.findFunction(function);
                Assertions.check((sig != null));
                boolean serverSide = false;
                // For a server-side function, the sources of its arguments decide where it runs.
                // Exactly one distinct alias, or no alias with a single table, makes it an
                // ExpressionColumn over that source.
                if (sig != null && sig.isServerSide())
                {
                    // Arguments are built here with no parent only to learn their sources. Keys
                    // are upper-cased aliases, so a.x and A.y count as one source.
                    HashMap<String, TableReference> sources = new HashMap<String, TableReference>();
                    for (AbstractTaggedValue term : function.getArgs())
                    {
                        TreeNode3 child = buildTerm(term, function.getAlias(), null, null,forCondition, tables);
                        addSourceEntries(child, sources);
                    }
                    // A single source makes the call an ExpressionColumn on that source, returned
                    // at once without running the argument loop at the end.
                    if (sources.size() == 1)
                    {
                        TableReference source = null;
                        Iterator<TableReference> it = sources.values().iterator();
                        if (it.hasNext())
                        {
                            source = it.next();
                        }
                        return new ExpressionColumn(function, parent, source);
                    }
                    // With no aliased arguments, a statement reading one table binds the call to
                    // that table.
                    if (sources.size() == 0 && tables.size() == 1)
                    {
                        TableReference source = tables.get(0);
                        return new ExpressionColumn(function, parent, source);
                    }
                    // Otherwise the name is looked up again with findFunction(functionName, 1,
                    // null); a lookup that throws leaves fallback null. The call is refused unless
                    // a fallback exists whose range covers the actual count: min 1 and max 2 with
                    // 3 arguments throws.
                    Invocable fallback = null;
                    try
                    {
                        fallback = m.findFunction(functionName, 1, null);
                    } catch(Exception e)
                    {}
                    int argCount = function.getArgs().size();
                    if (fallback == null || fallback.getMinArgs() > argCount || fallback.getMaxArgs() < argCount)
                    {
                        throw new Exception("Statement clause with server-side function is not supported: "+QueryBuilder.createDefault().formatFunction(function));
                    }
                    serverSide = true;
                }
                else if(isWindowFunction(functionName))
                {
                    function = ((WindowFunction)WindowFunction.createWindowFunction(function, parent)).getWindowSpec();
                }
                // A function nested in a RowValue2, or in a node flagged aggregated, composite,
                // collapsed or selected, is also built as a server-side node.
                if (!serverSide)
                    serverSide = (parent != null &&  (parent instanceof RowValue2 || parent.isEditable() || parent.isComposite() || parent.isCollapsed() || parent.isSelected()));
                if (serverSide)
                {
                    if (isWindowFunction(functionName))
                    {
                        column = WindowFunction.createWindowFunction(function, parent);
                        function = ((WindowFunction)column).getWindowSpec();
                        
                    } else {
                        StreamHandler handler = FormulaConverter.INSTANCE.transform((AbstractTaggedValue)function);
                        EvaluationContext decoder = new ConnectionContext3(session, null, null);
                        column = new FunctionNode(function, handler, functionName, parent, decoder);
                    }
                }
                else
                {
                    // Any remaining call becomes a NamedFunction. detached makes its arguments be
                    // built with no parent, though each is still handed to the NamedFunction's
                    // replaceChild below.
                    column = new NamedFunction(functionName, parent);
                    detached = true;
                }
            }
            for (AbstractTaggedValue next : function.getArgs())
            {
                column.replaceChild(null, buildTerm(next, function.getAlias(), detached ? null : column, null, forCondition, tables));
            }
            return column;
        }
        else
        {
            AbstractTaggedValue term = node.getChild();
            if (term != null)
            {
                return buildTerm(term, node.getAlias(), parent, null, forCondition, tables);
            }                   
        }
        // A wildcard item whose source alias has the fixed prefix becomes a PlaceholderColumn at
        // index 0; every other parameter becomes a SourceColumn on the node's source.
        if (node instanceof ParameterExpression)
        {
            if ((node instanceof WildcardSelectItem) &&  node.getSource() != null && node.getSource().getAlias() != null && node.getSource().getAlias().startsWith("mq1234567890"))
                return new PlaceholderColumn(0, node.getName(), node.getSource());
            return new SourceColumn(node, parent, node.getSource());
        }
        else
        {
            throw new Exception("Not supported clause: "+node.getName());
        }
    }
    /**
     * Visits children before the node itself and records each QueryNode2's table alias
     * upper-cased, skipping AbstractColumn.constMarker. A later node with the same alias
     * overwrites the earlier entry, so the map holds one entry per distinct alias.
     */
    private void addSourceEntries(TreeNode3 node, HashMap<String, TableReference> sources) throws Exception
    {
        if (node.getChildren() != null)
        for (TreeNode3 child : node.getChildren())
            addSourceEntries(child, sources);
        if (node instanceof QueryNode2)
        {
            TableReference settings = ((QueryNode2)node).getSettings();
            if (settings != null)
            {
                String t = settings.getAlias();
                if (t != null && !t.equalsIgnoreCase(AbstractColumn.constMarker))
                    sources.put(t.toUpperCase(), settings);
            }
        }
    }
    /**
     * Logical and comparison nodes get both operands built as their children without a JoinSpec. A
     * NOT passes table on to its single operand. A wrapped query becomes a CompositeGroup over the
     * subquery's outer-table references.
     */
    private TableSource2 buildCondition(AbstractExpression n, String alias, TreeNode3 parent, JoinSpec table, boolean forCondition, List<TableReference> tables) throws Exception
    {    
        AbstractTaggedValue left ;
        AbstractTaggedValue right ;
        TableSource2 column = null;
        if (n instanceof LogicalExpression)
        {
            LogicalExpressionNode logical = new LogicalExpressionNode((LogicalExpression)n, parent, table, forCondition);
            left = ((LogicalExpression)n).getLeft();
            logical.setLeft(buildTerm(left, null, logical, null, forCondition, tables));
            right=  ((LogicalExpression)n).getRight();
            logical.setRight(buildTerm(right, null, logical, null, forCondition, tables));
            return logical;
        }
        else if (n instanceof ComparisonCondition)
        {    
            ComparisonFilter predicate = new ComparisonFilter((ComparisonCondition)n, parent, table, forCondition);
            left =  ((ComparisonCondition)n).getLeft();
            right =  ((ComparisonCondition)n).getRight();
            // A comparison with one side missing gets a boolean true literal on that side. When
            // both sides are missing, both stay null and buildTerm turns each into a NULL literal.
            if (left == null && right != null)
            {
                left = new ValueExpression(ValueType.BOOLEAN, "true");
            }
            if (right == null && left != null)
            {
                right = new ValueExpression(ValueType.BOOLEAN, "true");
            }
            TableSource2 l1 = buildTerm(left, null, predicate, null, forCondition,tables);
            TableSource2 r1 = buildTerm(right, null, predicate, null,forCondition, tables);
            predicate.setLeft(l1);
            predicate.setRight(r1);
            return predicate;
        }
        else if (n instanceof NotExpression)
        {
            NegatedCondition predicate = new NegatedCondition((NotExpression)n, parent, table, forCondition);           
            TableSource2 Node = buildTerm(((NotExpression)n).getWrapped(), null, predicate, table, forCondition, tables);         
            predicate.replaceChild(null, Node);
            return predicate;
        }
        else if (n instanceof WrappedExpression)
        {
            Query select = ((WrappedExpression)n).getExpression();
            List<GroupChildNode> tableColumns = buildSubqueryColumns(select, tables);
            ValueWrapper source = new ValueWrapper(select);
            column = new CompositeGroup(tableColumns, source, alias, parent, forCondition, this.context, this.getPayload());
            return column;
        }
        throw new Exception("Expression is not supported by condition clause: "+n.toString());
    }
    /**
     * Resolves the subquery in its own ColumnResolver against a fresh QueryPlanner. For each outer
     * table it then wraps, in GroupChildNode, the nodes the planner returns for that table's
     * alias. An outer table is skipped when the subquery declares the same alias for the same
     * table name. Example: outer tables o (orders) and c (customers) with a subquery over orders o
     * collect only c's nodes.
     */
    private List<GroupChildNode> buildSubqueryColumns(Query select, List<TableReference> tables) throws Exception
    {
        ColumnResolver subQuery = new ColumnResolver(this.getPayload(), this.context, select, null);     
        ResultSource source = new QueryPlanner(this.getPayload());
        subQuery.visit(source);

        // Aliases are lower-cased both here and in the lookup, so the shadowing test ignores case;
        // subquery tables without an alias are not recorded.
        Hashtable<String, TableReference> tableMap = new Hashtable<String, TableReference> ();
        TableReference next = select.getFirstTable();
        JoinSpec tail = null;
        while(next != null)
        {
            if (!StringUtils.isEmpty(next.getAlias()))
                tableMap.put(next.getAlias().toLowerCase(), next);
            tail = next.getJoin();
            next = tail == null ? null  : tail.getTable();
        }
        List<GroupChildNode> columnList = new ArrayList<GroupChildNode> ();
        for (TableReference outColumn : tables)
        {
            String tableAlias = outColumn.getAlias();
            if (!StringUtils.isEmpty(tableAlias))
                tableAlias = tableAlias.toLowerCase();
            if (tableAlias != null && tableMap.containsKey(tableAlias))
            {
                TableReference s = tableMap.get(tableAlias);
                if (StringUtils.equalsIgnoreCase(outColumn.getTableName(), s.getTableName()))
                    continue;
            }
            for (QueryNode2 node :  source.getRowsByKey(outColumn.getAlias()))
            {
                columnList.add(new GroupChildNode(node));
            }
        }
        return columnList;
    }
    /**
     * A null term is treated as a SQL NULL literal. A VariableReference falls through to the
     * unsupported-expression error, and so does a ValueWrapper whose query is neither a SelectQuery
     * nor a CompositeSource.
     */
    private TableSource2 buildTerm(AbstractTaggedValue element, String alias, TreeNode3 parent, JoinSpec table, boolean forCondition, List<TableReference> tables) throws Exception
    {
        TableSource2 column;
        if (element == null)
            element = new ValueExpression(Value.nullValue());
        if (element instanceof NamedNode)
        {
            return this.buildExpression((NamedNode)element, parent, forCondition, tables);
        }
        if (element instanceof AbstractExpression)
        {
            AbstractExpression predicate =  (AbstractExpression)element;
            return this.buildCondition(predicate, alias, parent, table, forCondition,tables);
        }
        if (element instanceof ValueExpression)
        {
            column = new ValueFunction((ValueExpression)element, parent, alias);
            return column;
        }
        if (element instanceof SystemVariableNode)
        {
        }
        if (element instanceof ValueWrapper)
        {
            Query source = ((ValueWrapper)element).getValue();
            if (source instanceof SelectQuery || source instanceof CompositeSource)
            {
                // Under an IN comparison, a one-column subquery becomes an InClauseFilter and a
                // wider one becomes a RowListQuery with the column count. Elsewhere, a subquery
                // with outer-table references becomes a ValueListFilter, single-valued when it has
                // a parent; one without such references becomes a StreamedQueryResult.
                boolean evaluateScope = parent != null && parent instanceof ComparisonFilter && ((ComparisonFilter)parent).isInOperator();
                if (evaluateScope)
                {
                    int length = source.getSelectList().size();
                    if (length == 1)
                        column = new InClauseFilter((ValueWrapper)element, alias,  parent, forCondition, context, this.getPayload());
                    else
                        column = new RowListQuery((ValueWrapper)element, alias,  parent, forCondition, context, this.getPayload(), length);
                    return column;
                }
                else
                {
                    List<GroupChildNode> tableColumns = buildSubqueryColumns(source, tables);
                    if (tableColumns != null && tableColumns.size() != 0)
                    {   
                        boolean singleValue;
                        singleValue = parent != null;
                        column = new ValueListFilter(singleValue, tableColumns, (ValueWrapper)element, alias, parent, forCondition, context, this.getPayload());
                        return column;
                    }
                    else
                    {
                        column = new StreamedQueryResult((ValueWrapper)element, alias,  parent, forCondition, context, this.getPayload());
                        return column;
                    }
                }
            }
        }
        if (element instanceof TypeArray)
        {
            return this.buildCompound((TypeArray)element, alias, parent, table,forCondition, tables);
        }
        throw new Exception("Expression is not supported: "+element.toString());
    }
    /**
     * Builds each array element under a new InTargetList and adds it there in the array's order.
     */
    private TableSource2 buildCompound(TypeArray exprs, String tableAlias, TreeNode3 parent, JoinSpec table, boolean forCondition, List<TableReference> tables) throws Exception
    {
        AbstractTaggedValue[] vals = exprs.getElements();
        InTargetList list = new InTargetList(parent);
        for (AbstractTaggedValue expr : vals)
        {
            list.replaceChild(null, this.buildTerm(expr, tableAlias, list, table, forCondition,tables));
        }
        return list;
    }
    /**
     * Returns the leaf QueryNode2 columns under root, children before the root, leaving out
     * CompositeGroup nodes. When selectList is given, an ordinal ORDER BY number or a flagged
     * column naming a select alias is replaced in the tree by the built select item. That item's
     * columns are returned instead.
     */
    protected ArrayList<QueryNode2> expandSelectItems(TreeNode3 root, CloneableArrayList<NamedNode> selectList, JoinSpec table, boolean forCondition, List<TableReference> tables) throws Exception
    {
        ArrayList<QueryNode2> list = new ArrayList<QueryNode2>();
        if (root == null)
            return list;
        List<? extends TreeNode3> children = root.getChildren();
        if (children != null)
        {
            // Children are copied to an array because a recursive call can replace children of
            // root through parent.replaceChild.
            TableSource2[] values = children.toArray(new TableSource2[children.size()]);
            for (TableSource2 child : values)
            {
                list.addAll(expandSelectItems(child, selectList, table, forCondition, tables));
            }
        }
        if (root instanceof QueryNode2 && !(root instanceof CompositeGroup))
        {
            int selectIndex = -1;
            QueryNode2 column = (QueryNode2)root;
            // a constant ORDER BY term at the top level refers to a position in the select list
            if (selectList != null && column.isSelected() && column.isConstant())
            {
                TreeNode3 parent = column.getParent();
                // Only a term that is a direct child of a parentless clause node counts, so ORDER
                // BY 2 is an ordinal and ORDER BY 2+x is not.
                if (parent != null && parent.getParent() == null)
                {
                    AbstractTaggedValue numericTerm = column.getSourceType();
                    if (numericTerm != null && numericTerm.isConstant())
                    {
                        Value value = numericTerm.getTagValue();
                        if (value != null)
                            switch (value.getKind())
                            {
                                case NUMBER:
                                    selectIndex = value.getInt(-1);        
                                    break;
                            }
                    }
                }
                // Positions are 1-based: with three select items, 2 becomes index 1, while 0 or 4
                // throw. A negative number leaves selectIndex below zero, and the column goes on
                // to the alias search.
                if (selectIndex >= 0)
                {
                    if (selectIndex == 0 || selectIndex > selectList.size())
                    {
                        throw new Exception("The ORDER BY position number "+selectIndex+" is out of range of the number of items in the select list.");
                    }
                    selectIndex--;
                }
            }
            // Only columns flagged selected, collapsed or modified are searched by alias; with no
            // select list findSelectIndex returns -1.
            if (selectIndex < 0 && (column.isSelected() || column.isCollapsed() || column.isModified()))
            {
                selectIndex = this.findSelectIndex(column, selectList);
            }
            // The select item is rebuilt under the column's old parent and swapped in. The
            // recursion runs without a select list, so the substituted expression is not searched
            // for aliases again. A parentless column is still expanded, but no tree is changed.
            if (selectIndex >= 0)
            {
                NamedNode item = selectList.get(selectIndex);
                TreeNode3 parent = root.getParent();
                TableSource2 expr = this.buildTerm(item, item.getAlias(), parent, table, forCondition, tables);
                if (parent != null)
                    parent.replaceChild(column, expr);
                return this.expandSelectItems(expr, null, table, forCondition, tables);
            }
            list.add(column);
        }
        return list;
    }
    private TableReference wrapSourceUnused = null == null ? null : null;
    /**
     * Finds the select item whose alias equals the column name, ignoring case. A table-qualified
     * column returns the first item whose source alias matches and skips items with a different
     * non-empty alias. Items without a source alias are candidates, and a second candidate throws
     * an ambiguity error. Example: items t.id AS id and u.id AS id; an unbound id throws, u.id
     * returns 1.
     */
    private int findSelectIndex(QueryNode2 column, CloneableArrayList<NamedNode> selectList) throws Exception
    {
        if (selectList == null)
            return -1;
        String alias = column.getName();
        TableReference settings = column.getSettings();
        String table = settings == null ? null : settings.getAlias();
        int index = -1;
        int selectIndex = -1;
        for (NamedNode item : selectList)
        {
            ++index;
            if (StringUtils.equalsIgnoreCase(alias, item.getAlias()))
            {
                if (table != null)
                {
                    TableReference scope = item.getSource();
                    if (scope != null)
                    {
                        String tableName = scope.getAlias();
                        if (!StringUtils.isEmpty(tableName))
                            if (StringUtils.equalsIgnoreCase(tableName, table))
                                return index;
                            else
                                continue;
                    }
                }
                if (selectIndex >= 0)
                    throwAmbiguousColumn(alias, settings);
                selectIndex = index;
            }
        }
        return selectIndex;
    }
    /**
     * Builds ORDER BY and HAVING terms under separate OrderGroupClause nodes, substitutes select
     * aliases and ordinals, and resolves each resulting column. Returns false when both lists are
     * empty. When no sort column is aggregated and both lists exist, each sort term that adopts a
     * HAVING term is dropped from the ORDER BY clause. Its columns are removed from the index, and
     * the matched HAVING term is passed to havingClause.replaceChild.
     */
    private boolean resolveHavingAndOrder(CloneableArrayList<AbstractTaggedValue> havingConditions, CloneableArrayList<ExpressionRef> orderBy, List<TableReference> sources, CloneableArrayList<NamedNode> selectItems, ResultSource source) throws Exception
    {
        if ((havingConditions == null || havingConditions.size() == 0) && (orderBy == null || orderBy.size() == 0))
            return false;
        List<QueryNode2> sortOrder = null;
        OrderGroupClause orderClause = null;
        boolean selectGroup = false;
        if (orderBy != null && orderBy.size() > 0)
        {
            // Links each built sort node to the ExpressionRef it came from.
            Hashtable<TreeNode3, ExpressionRef> orderMap = new Hashtable<TreeNode3, ExpressionRef>();
            orderClause = new OrderGroupClause(null, orderBy);
            orderClause.setOrderMap(orderMap);
            for (ExpressionRef expr : orderBy)
            {
                TableSource2 node = this.buildTerm(expr.getExpression(), null, orderClause, null, false, sources);
                orderClause.replaceChild(null, node);
                orderMap.put(node, expr);
            }
            // The first expansion substitutes select items and resolves the columns. The second,
            // without a select list, collects the columns left after substitution, to test for an
            // aggregated sort column.
            for (QueryNode2 item : expandSelectItems(orderClause, selectItems, null, false,sources))
                resolveColumn(item, sources);
            sortOrder = this.expandSelectItems(orderClause, null, null, false,sources);
            for (QueryNode2 column : sortOrder)
            {
                if (column.isEditable())
                {
                    selectGroup = true;
                    break;
                }
            }
        }
        List<QueryNode2> congestion = null;
        OrderGroupClause havingClause = null;
        if (havingConditions != null && havingConditions.size() > 0)
        {
            // The HAVING clause is given the ORDER BY list only when no sort column is aggregated.
            havingClause = new OrderGroupClause(havingConditions, selectGroup ? null : orderBy);
            for (AbstractTaggedValue  expr : havingConditions)
            {
                havingClause.replaceChild(null, this.buildTerm(expr, null, havingClause, null, false,sources));
            }
            List<QueryNode2>  resolved = (this.expandSelectItems(havingClause, selectItems, null, false, sources));
            for (QueryNode2 column :resolved)
            {
                this.resolveColumn(column,sources);
            }
            congestion = this.expandSelectItems(havingClause, null, null, false,sources);
        }
        // every ORDER BY term needs a matching HAVING term, otherwise true is returned
        if (!selectGroup && sortOrder != null && congestion != null)
        {
            List<? extends TreeNode3> orderGroup = orderClause.getChildren();
            List<? extends TreeNode3> havingGroup = havingClause.getChildren();
            // Sort terms are walked from last to first because a matched term is removed from
            // orderClause, and going backwards keeps the remaining indexes valid.
            for (int i = orderGroup.size() - 1; i >= 0; --i)
            {
                TableSource2 order = (TableSource2)orderGroup.get(i);
                boolean matchFound = false;
                for (int j = 0; j < havingGroup.size(); j++)
                {
                    TableSource2 group = (TableSource2)havingGroup.get(j);
                    if (order.adopt(group, source))
                    {
                        havingClause.replaceChild(null, group);
                        for (QueryNode2 column : this.expandSelectItems(order, null, null, false, sources))
                        {
                            columns.removeColumn(column);
                        }
                        orderClause.removeItem(order);
                        matchFound = true;
                        break;
                    }
                }
                if (!matchFound)
                    return true;
            }
        }
        // Reached with selectGroup true only when a sort column is aggregated. It is false when
        // every sort term matched or when one of the two lists is absent.
        return selectGroup;
    }
    private int parseOrdinal(String term) throws Exception
    {
        return (term != null && term.matches("[0-9]+")) ? Integer.parseInt(term) : -1;
    }

    /**
     * A null condition does nothing. Otherwise the condition is built with no parent, and its leaf
     * columns are resolved against sources as it stands at call time.
     */
    private void resolveJoinCondition(AbstractExpression condition, ArrayList<TableReference> sources, JoinSpec table, boolean forCondition, CloneableArrayList<NamedNode> selectItems) throws Exception
    {
        if (condition == null)
            return;
        TreeNode3 result = this.buildTerm((AbstractTaggedValue)condition, (String)null, (TreeNode3)null, table, forCondition,sources);
        for (QueryNode2 column : this.expandSelectItems(result, selectItems, table, forCondition,sources))
            this.resolveColumn(column, sources);
    }  
    private void resolveSelectItems(StatementNode node, ArrayList<TableReference> sources) throws Exception
    {
        this.resolveSelectList(node.getSelectList(), sources);
    }
    private CloneableArrayList<AbstractTaggedValue> getWhereTerms(StatementNode node) throws Exception
    {
        return this.getSelectTerms(node);
    }
    private CloneableArrayList<ExpressionRef> getJoinConditions(StatementNode node) throws Exception
    {
        return this.getJoinTerms(node);
    }
    private CloneableArrayList<NamedNode> getSelectItems(StatementNode node) throws Exception
    {
        return this.getFromItems(node);
    }
    /**
     * Every column indexed here uses the container depth as level and position -1, so sortKey
     * assigns a sequence value unless the column is composite, collapsed or selected.
     */
    private void addColumn(QueryNode2 column) throws Exception
    {
        Assertions.check(column.getSettings() != null);
        columns.addColumn(this.getDepth(), -1, column);
    }
    /**
     * Binds an unbound column to a table and indexes it; already-bound columns are indexed
     * unchanged. With no tables it throws unknown column. With several tables, a non-leaf "*" is
     * duplicated onto every source from flattenSources and the original is not indexed. Another
     * non-leaf column takes the payload's last item, or throws ambiguous without one. A leaf
     * column, or any column with a single table, takes the first table.
     */
    protected void resolveColumn(QueryNode2 column,  List<TableReference> tables) throws Exception
    {
        Assertions.check(column != null);
        Assertions.check(column.isConstant() || !StringUtils.isEmpty(column.getName()));
        if (column.getSettings() == null)
        {
            String columnName = (column.getName());
            if (tables.size() == 0)
                throwUnknownColumn(column, null);
            if (tables.size() > 1 && !column.isLeaf())
            {
                if (columnName.equalsIgnoreCase("*"))
                {
                    for (TableReference schema :tables)
                    {
                        List<TableReference> schemas = flattenSources(schema);
                        for (TableReference schema1 : schemas)
                        {
                            QueryNode2 column1 = column.duplicate();
                            column1.setSettings(schema1);
                            this.addColumn(column1);
                        }
                    }
                    return;
                }
                TableReference settings = this.getPayload().getLastItem();
                if (settings == null)
                    throwAmbiguousColumn(columnName, null);
                column.setSettings(settings);
            }
            else 
            {
                column.setSettings(tables.get(0));
            }
        }
        this.addColumn(column);
    }
    /**
     * Starts with the leaves of the inner table, or with the source itself when it has none, then
     * follows the getCondition chain, appending each table. Example: A whose inner table is B
     * joined to C, with a condition chain to D, gives [C, B, D].
     */
    public static List<TableReference> flattenSources(TableReference source)
    {
        List<TableReference> list = new ArrayList<TableReference>();
        if (source.getInnerTable() != null)
        {
            collectLeafSources(list, source.getInnerTable());
        } 
        else
            list.add(source);
        JoinSpec chained = source.getCondition();
        while(chained != null && chained.getTable() != null)
        {
            TableReference n = chained.getTable();
            list.add(n);
            chained = n.getCondition();
        }
        return list;
    }
    /**
     * Leaves of a joined table come before the source's own entry. A source with an inner table is
     * replaced by that table's leaves, and a source with a subquery is kept as one leaf.
     */
    private static void collectLeafSources(List<TableReference> list, TableReference source)
    {
        if (source.isJoined())
            collectLeafSources(list, source.getJoin().getTable());
        TableReference branch = source.getInnerTable();
        Query select = source.getSubquery();
        if (branch == null && select == null)
        {
            list.add(source);
            return;
        }
        TableReference table;
        if (branch != null)
            table = branch;
        else if (select != null)
        {
            list.add(source);
            return;
        }
        else 
            table = source;
        collectLeafSources(list, table);
        return;
    }
    private void resolveTableListIfNotEmpty(ArrayList<TableReference> tables) throws Exception
    {
        if (tables.size() > 0)
            this.resolveTableList(tables);
    }
    private void resolveConditions(StatementNode node, ArrayList<TableReference> tables, ResultSource source) throws Exception
    {  
        // Passes the SelectQuery's select items as the HAVING list, its ORDER BY list as sort
        // terms, and the select list for substitution, and keeps the result as correlated.
        this.correlated = this.resolveHavingAndOrder(this.getWhereTerms(node), this.getJoinConditions(node), tables, this.getSelectItems(node), source);
    }
    private void resolveFromSources(StatementNode node, ArrayList<TableReference> tables) throws Exception
    {
        this.resolveFromTables(node, tables);
    }              
    private void applyOptions(StatementNode node, ResultSource source) throws Exception
    {
        this.applyTableOptions(node, source);
    }  
    private void applyCrossApply(ResultSource source, ArrayList<TableReference> tables) throws Exception
    {
        this.resolveCrossApply(source, tables);
    }  
    /**
     * The first table is never treated as cross-apply. For each later cross-apply table, the
     * subquery's outer-table references are detached from their GroupChildNode and resolved
     * against the outer tables, so they enter this resolver's index. The GroupChildNode list is
     * then wrapped in a ProcessorChain and attached to the source under the subquery.
     */
    protected void resolveCrossApply(ResultSource source, ArrayList<TableReference> tables) throws Exception
    {
        for (int i=1; i < tables.size(); i++) 
        {
            TableReference table = tables.get(i);
            if (CrossApplyRewriter2.isCrossApplyAlias(table))
            {
                List<GroupChildNode> applyTerms = this.buildSubqueryColumns(table.getSubquery(), tables);
                for (GroupChildNode col : applyTerms)
                {
                    QueryNode2 outerRef = col.getColumn();
                    col.setParent(null);
                    this.resolveColumn(outerRef, tables);
                }
                ProcessorChain wrapper = new ProcessorChain(applyTerms);
                source.attachMetadata(table.getSubquery(), wrapper);
            }
        }
    }
    /**
     * Only rewrites when the first table has no join and several tables are listed. For tables A,
     * B, C and condition cond, the loop builds B' joined INNER to C with cond, then A' joined
     * INNER to B' with no condition, and returns A'. The rebuilt references keep each table's
     * catalog, schema, name, alias, subquery, chain and hints.
     */
    protected TableReference wrapJoinChain(StatementNode node, TableReference firstTable)
    {
        SelectQuery select = (SelectQuery)node;
        AbstractExpression condList = node.getCondition();
        CloneableArrayList tableList = select.getTables();
        if (firstTable.getJoin() == null && tableList.size() > 1)
        {
            TableReference tail = (TableReference)tableList.get(tableList.size() - 1);
            for (int i = tableList.size() - 2; i >= 0; --i)
            {
                JoinSpec join = new JoinSpec(JoinType.INNER, tail, condList);     
                TableReference tblName = (TableReference)tableList.get(i);
                tail = new TableReference(tblName.getCatalog(), tblName.getSchema(), tblName.getTableName(), tblName.getAlias(), 
                        join, null, tblName.getSubquery(), null, 
                        tblName.getChain(), tblName.getHints());
                condList = null;
            }
            firstTable = tail;
        }
        return firstTable;
    }
    /**
     * Exactly one table is expected. Each joined table is appended before its join condition is
     * resolved, so for A join B join C the list grows [A], then [A, B] for B's condition, then [A,
     * B, C] for C's. Each condition can bind columns only of tables up to its own.
     */
    protected void resolveTableList(ArrayList<TableReference> tables) throws Exception
    {
        Assertions.check(tables.size() == 1);
        TableReference start;
        JoinSpec table = tables.get(0).getJoin();
        while (table != null)
        {
            start = table.getTable();
            tables.add(start);        
            AbstractExpression condList = table.getCondition();
            this.resolveJoinCondition(condList, tables, table, false, null);          
            table = start.getJoin(); 
        }
    }
}
