/*
 * Turns a query's filter tree into per-table WHERE text with ORDER BY and LIMIT/OFFSET suffixes,
 * and separately works out value ranges that tables derive from each other's columns. analyze runs
 * once, storing ranges per table in valueMap and then building keyRanges. buildWhere calls
 * buildSuffixes, which walks the nodes through collectConditions and buildCondition into
 * columnConditions, then multiplies the per-table clause lists into the final strings.
 * matchesColumn, shared by the condition and ORDER BY paths, also records read-only column values
 * into valueLists, read back through getValues. Calling analyze before buildWhere lets the
 * equalities from keyRanges reach the conditions; otherwise they are null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements logic for generating WHERE clauses from logical expressions.
 */
public class WhereClauseBuilder {
    /**
     * Ranges gathered per table by analyze and read back through getRange.
     */
    private ValueMap valueMap = new ValueMap();
    /**
     * Set at the end of analyze so later calls return at once.
     */
    private boolean optimized = false;
    /**
     * Per-table condition lists, cleared and refilled by each buildSuffixes call and read by
     * buildWhere and isFullyHandled.
     */
    private HashMap<TableReference, ConditionList> columnConditions = new HashMap();
    /**
     * Values recorded by matchesColumn, keyed by upper-cased table alias; nothing in this class
     * clears it, so entries accumulate over the builder's life.
     */
    private HashMap<String, ParamList> valueLists = new HashMap();
    /**
     * A limit or offset of -1 means none; collectConditions sets both to -1 when they cannot go
     * into the generated text.
     */
    private int limit;
    private int offset;
    private ClauseTracker partitionInfo;
    private EvalContext context;
    /**
     * Created at the end of analyze from valueMap; until then it is null and buildCondition
     * receives no equalities.
     */
    private ColumnCriteriaList keyRanges;

    public WhereClauseBuilder(int limit, int offset, EvalContext context) throws Exception {
        this.limit = limit;
        this.offset = offset;
        this.context = context;
        // The clause tracker answers which clauses the target accepts and supplies the clause
        // lists that block a column in matchesColumn.
        this.partitionInfo = context.getQueryContext();
    }

    private boolean isEqualOperator(CompareOperator op) {
        return op.equals(CompareOperator.EQUAL);
    }

    private boolean isAndOperator(LogicalOperator op) {
        return op.equals(LogicalOperator.And);
    }

    /**
     * Fills conditionMap with one ConditionList per table and orderMap with ORDER BY text, and
     * clears limit and offset unless every node allowed them. Selected nodes turned into ORDER BY
     * text are removed from the caller's nodes list. A later node's conditions for a table replace
     * an earlier node's, since put overwrites.
     */
    private void collectConditions(List<TreeNode3> nodes,
                                   List<TableReference> tables,
                                   HashMap<TableReference, ConditionList> conditionMap,
                                   HashMap<TableReference, String> orderMap) throws Exception {
        DialectBase dialect = DialectBase.createDefault();

        // Limit and offset can only be applied in the WHERE conditions which
        // this method sets, so if these don't apply, we have to blank them out at the
        // end to avoid wrong results

        boolean limitImpossible = false;
        if (this.partitionInfo != null) {
            limitImpossible = this.partitionInfo.getLimitMode() == Completeness.Partial;
        }

        boolean isSingleTable = (tables.size() == 1);
        // Limit and offset start as kept only for a single table under Partial limit mode, and
        // later nodes may still clear this; with two or more tables they are always dropped.
        boolean limitAndOffsetApply = (limitImpossible && isSingleTable);

        for (int x = 0; x < nodes.size(); ++x) {
            TreeNode3 node = nodes.get(x);

            // Ignore if the node is editable
            if (node.isEditable()) {
                limitAndOffsetApply = false;
                continue;
            }

            // Ignore if the node is collapsed, read-only or hidden
            if (node.isCollapsed() || node.isReadOnly() || node.isHidden()) {
                limitAndOffsetApply = false;
                continue;
            }

            // Check for an order by clause
            if (isSingleTable && limitImpossible && node.isSelected()) {
                // Only reached with exactly one table, so the iterator yields that table.
                Iterator<TableReference> tableIterator = tables.iterator();

                // Consider the first table only
                if (tableIterator.hasNext()) {
                    TableReference table = tableIterator.next();
                    String orderBy = buildOrderBy(node, table, dialect);

                    if (orderBy != null) {
                        orderMap.put(table, orderBy);

                        // Stepping x back after the removal keeps the loop on the element that
                        // slid into this index.
                        nodes.remove(x);
                        x--;
                    } else {
                        // Without the ORDER BY, the LIMIT and OFFSET can't be applied
                        limitAndOffsetApply = false;
                    }
                }

                continue;
            } else if (!node.isComposite()) {
                // Only composite nodes yield WHERE conditions
                continue;
            }

            boolean whereCanApply = this.partitionInfo.canWhere();

            if (!whereCanApply)
                limitAndOffsetApply = false;

            Iterator<TableReference> i = tables.iterator();
            while (i.hasNext()) {
                TableReference bt = i.next();

                // Equalities exist only once analyze has run; each table gets a fresh
                // DataSourceSet.
                ConditionList conditions = buildCondition(node, bt, (this.keyRanges == null) ? null : this.keyRanges.getEqualities(), new DataSourceSet());

                if (conditions != null) {
                    conditions.combine();

                    if (conditions.hasMultipleTerms()) {
                        // Multiple distinct WHERE clauses rule out the LIMIT
                        // and OFFSET
                        limitAndOffsetApply = false;
                    }

                    // A true list is stored only when the target accepts WHERE, a false one is
                    // stored regardless, and any other state stores nothing and drops limit and
                    // offset.
                    if (conditions.isTrue()) {
                        if (whereCanApply) {
                            conditionMap.put(bt, conditions);
                        }
                    } else if (conditions.isFalse()) {
                        conditionMap.put(bt, conditions);
                    } else {
                        limitAndOffsetApply = false;
                    }
                }
            }
        }

        if (!limitAndOffsetApply) {
            this.limit = -1;
            this.offset = -1;
        }
    }

    private void collectJoinConditions(TreeNode3 node) throws Exception {
        if (node instanceof FilterableClause) {
            FilterableClause fcn = (FilterableClause) node;
            AbstractTaggedValue c = fcn.getCondition();

            // The result is discarded, so the call has effect only through the exception
            // isAlwaysFalse throws for an AND whose sides both test true.
            isAlwaysFalse(c);
        }
    }

    /**
     * Subqueries and IN comparisons give true only when the tracker maps them to an AccessLevel
     * whose hasKind is true. NOT returns its operand's result as is, and OR is true if either side
     * is. AND never returns true: when both sides are true it throws with the formatted
     * expression, otherwise it gives false.
     */
    private boolean isAlwaysFalse(AbstractTaggedValue expr) throws Exception {
        // Subqueries and IN comparisons are classified by the clause tracker.
        if ((expr instanceof SubqueryNode) || ((expr instanceof ComparisonCondition) && ((ComparisonCondition) expr).getOperator() == CompareOperator.IN)) {
            Object r = this.partitionInfo.getParameter(expr);
            if (r instanceof AccessLevel) {
                AccessLevel tbl = (AccessLevel) r;
                return tbl.hasKind();
            }
            return false;
        } else if (expr instanceof NotExpression) {
            return isAlwaysFalse(((NotExpression) expr).getWrapped());
        } else if (expr instanceof LogicalExpression) {
            // AND.
            if (((LogicalExpression) expr).getOperator() == LogicalOperator.And) {
                if (isAlwaysFalse(((LogicalExpression) expr).getLeft()) && isAlwaysFalse(((LogicalExpression) expr).getRight())) {
                    DialectBase dialect = DialectBase.createDefault();
                    throw new Exception("WHERE clause or its part is not supported: " + dialect.formatExpression(expr));
                }
            } else if (((LogicalExpression) expr).getOperator() == LogicalOperator.Or) {
                return isAlwaysFalse(((LogicalExpression) expr).getLeft()) || isAlwaysFalse(((LogicalExpression) expr).getRight());
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns null unless the target accepts ORDER BY, the node is an OrderGroupClause not blocked
     * by ORDER BY clauses, and it has order items. Items a ascending and b descending give " ORDER
     * BY a, b DESC"; the leading space lets buildWhere append it straight after the WHERE text.
     */
    private String buildOrderBy(TreeNode3 node, TableReference table, DialectBase dialect) throws Exception {
        if (!this.partitionInfo.canOrderBy()) {
            return null;
        }

        if(!(node instanceof OrderGroupClause) || !matchesColumn(node, table, getClauses(QueryClauseType.OrderBy), null, null, null))
        	return null;

        StringBuilder sql = new StringBuilder();
        OrderGroupClause si = (OrderGroupClause) node;
        CloneableArrayList items = si.getOrderItems();

        if (items != null && items.size() != 0) {
            sql.append(" ORDER BY ");

            int x = 0;
            for (ExpressionRef sv : (Iterable<ExpressionRef>) items) {
                if (x != 0) {
                    sql.append(", ");
                }

                sql.append(dialect.formatExpression(sv.getExpression()));

                if (sv.getMeta().equals(SortOrder.Desc)) {
                    sql.append(" DESC");
                }

                // x only marks that the first item is written, so commas go between items.
                x = 1;
            }
        } else {
            return null;
        }

        return sql.toString();
    }

    /**
     * Recursively builds a table's ConditionList; a null from any branch, including an unsupported
     * node type, makes the whole result null, and the node then adds nothing for that table.
     */
    private ConditionList buildCondition(TreeNode3 node, TableReference table, EquivalenceGroupList equalities, DataSourceSet cursors) throws Exception {
        if (node instanceof ComparisonFilter) {
            // Leaf comparison: build the filter for this table

            ComparisonFilter on = (ComparisonFilter) node;
            // The equivalence map exists exactly when equalities do, which matchesColumn relies on
            // when it stores a match.
            SortedRowMap2 map = (equalities == null) ? null : new SortedRowMap2();
            // handle is true only when every column under the comparison belongs to this table by
            // alias and none is WHERE-blocked; columns matched only through equalities leave it
            // false but are passed in map.
            boolean handle = matchesColumn(node, table, getClauses(QueryClauseType.Where), equalities, map, cursors);

            return on.buildFilter(this.partitionInfo, handle, table, map, cursors, this.context);
        } else if (node instanceof LogicalExpressionNode) {
            // When the current node contains two child conditions, we must
            // combine these in the appropriate way

            LogicalExpressionNode ond = (LogicalExpressionNode) node;
            ConditionList l = buildCondition(ond.getLeft(), table, equalities, cursors);

            if (l == null)
                return null;

            // The right side is built only after the left succeeds, so a null left skips it.
            ConditionList r = buildCondition(ond.getRight(), table, equalities, cursors);

            if (r == null)
                return null;

            if (ond.getOperator() == LogicalOperator.And) {
                return l.and(r, this.context);
            } else {
                return l.or(r);
            }
        } else if (node instanceof NegatedCondition) {
            // Negation: build the inner condition and simplify it

            NegatedCondition neg = (NegatedCondition) node;
            // Only the first child is built, and its list is returned after simplify.
            ConditionList inner = buildCondition((TreeNode3) neg.getChildren().get(0), table, equalities, cursors);

            if (inner == null)
                return null;

            return inner.simplify(this.context);
        } else {
            return null;
        }
    }

    private List<Object> getClauses(QueryClauseType clauseType) {
        return this.partitionInfo.getClauses(clauseType);
    }

    /**
     * Returns true when every column under node belongs to table and no part is owned by a blocked
     * clause. When eqColumns or ds is given, all children are visited even after a failure so
     * their side effects still happen; otherwise the first failure ends the walk. Along the way it
     * records read-only column values into valueLists and equivalent columns into eqColumns.
     */
    private boolean matchesColumn(TreeNode3 node, TableReference table, List<Object> blockedClauses, EquivalenceGroupList equalities, SortedRowMap2 eqColumns, DataSourceSet ds) {
        if (node.containsOwner(blockedClauses)) {
            // A blocked streamed result is collected in ds; otherwise any equivalences gathered so
            // far are discarded.
            if ((node instanceof StreamedQueryResult) && (ds != null)) {
                ds.add(node);
            } else if (eqColumns != null) {
                // Clear any equivalent columns
                eqColumns.clear();
            }

            return false;
        } else {
            // Check all the children (column names can be at
            // arbitrary levels in the node hierarchy)
            List children = node.getChildren();
            // A node with a children list, even an empty one, is decided by its children alone and
            // returns before the value recording below; an empty list gives true.
            if (children != null) {
                boolean result = true;

                for (TableSource2 child : (List<TableSource2>) children) {

                    if (!matchesColumn(child, table, blockedClauses, equalities, eqColumns, ds)) {
                        if ((eqColumns == null) && (ds == null)) {
                            return false;
                        }
                        result = false;
                    }
                }

                return result;
            }

            // Record the value of the column reference for this table
            if ((node instanceof QueryNode2) && ((QueryNode2) node).isReadOnly2()) {
            	ValueExpression nvm = (ValueExpression) ((QueryNode2) node).getSourceType();
            	ColumnValue sv = new ColumnValue(nvm.getName(), nvm.getIntValue(), nvm.getRawValue());

                // Keyed by upper-cased alias so getValues finds it regardless of the alias's case.
                String key = table.getAlias().toUpperCase();

                ParamList list =
                    valueLists.containsKey(key) ? valueLists.get(key) : null;

                if (list == null) {
                    list = new ParamList();
                    valueLists.put(key, list);
                }

                list.add(sv);
            }

            if (node.isLeaf()) {
                return true;
            }

            if (node instanceof QueryNode2) {
            	QueryNode2 n = (QueryNode2) node;

                // A column whose alias equals the table's, ignoring case, belongs to this table.
                if (StringUtils.equalsIgnoreCase(n.getSettings().getAlias(), table.getAlias())) {
                    return true;
                }
                if (equalities == null)
                	return false;

                // Without a direct match the column may still be equivalent to one of this table's
                // columns; the pair is kept, but the node still counts as unmatched.
                QueryNode2 otherNode = equalities.findMatching(n, table);

                if (otherNode != null) {
                    // Columns have an equivalent value
                    eqColumns.put(n, otherNode);
                }

                return false;
            } else {
                // Any other childless non-leaf node cannot be resolved, so gathered equivalences
                // are dropped.
                if (eqColumns != null) {
                    eqColumns.clear();
                }
                return false;
            }
        }
    }

    /**
     * Combines ranges through the logical tree: AND merges both sides' ranges, any other operator
     * intersects them, and other node kinds give null.
     */
    private ValueMap2 buildRange(TreeNode3 node,
                                 TableReference table,
                                 List<TableReference> tables,
                                 boolean isJoined,
                                 boolean isInner,
                                 OptimizationKind valueScope, TableMetaCache meta) throws Exception {
        if (node instanceof ComparisonFilter) {
            return buildSimpleRange((ComparisonFilter) node, table, tables, isJoined, isInner, valueScope);
        } else if (node instanceof LogicalExpressionNode) {
            LogicalExpressionNode le = (LogicalExpressionNode) node;

            OptimizationKind newValueScope = valueScope;

            // Operators other than AND cap the value scope at ValuePropagation
            if (!isAndOperator(le.getOperator())) {
                // The scope becomes whichever of ValuePropagation and valueScope comes first in
                // the enum's declaration order, so it can be narrowed here but never widened.
                newValueScope = OptimizationKind.ValuePropagation;

                if (newValueScope.compareTo(valueScope) > 0) {

                    newValueScope = valueScope;
                }
            }

            ValueMap2 left = buildRange(le.getLeft(), table, tables, isJoined, isInner, newValueScope, meta);
            ValueMap2 right = buildRange(le.getRight(), table, tables, isJoined, isInner, newValueScope, meta);

            return
                le.getOperator() == LogicalOperator.And ?
                    ValueMap.mergeValues(left, right, newValueScope, meta) : ValueMap.intersectValues(left, right, newValueScope, meta);
        } else
            return null;
    }

    /**
     * Builds a range only for comparisons between columns: one column of table and at least one
     * column of the tables analyzed before it. Analyzing B with tables [A], B.x = A.y yields a
     * range for B.x holding A.y and the operator. An operand that is not a QueryNode2, a visible
     * operand, or a column of another table gives null.
     */
    private ValueMap2 buildSimpleRange(ComparisonFilter node, TableReference table, List<TableReference> tables,
                                            boolean isJoined, boolean isInner, OptimizationKind maxValueScope) {

        ExpressionList range = null;
        QueryNode2 column = null;
        OptimizationKind vs;

        // Subquery operands take no part in value optimization
        if (node.isSubqueryOperand()) {

            vs = OptimizationKind.Inactive;
        } else if (isEqualOperator(node.getOperator())) {
            vs = maxValueScope;
        } else {
            // Other comparisons cap the value scope at ValuePropagation
            vs = OptimizationKind.ValuePropagation;

            // Non-equality comparisons get the same cap as non-AND operators in buildRange.
            if (vs.compareTo(maxValueScope) > 0)
                vs = maxValueScope;
        }

        Iterator<TableSource2> i = node.getChildren().iterator();
        while (i.hasNext()) {
            TableSource2 val = i.next();

            if (!(val instanceof QueryNode2)) return null;

            if (val.isVisible()) return null;

            // If several operands belong to table, the last one becomes the column.
            if (StringUtils.equalsIgnoreCase(((AbstractColumn) val).getSettings().getAlias(), table.getAlias())) {
                column = (QueryNode2) val;
            } else {

                if (!onlyReferences(val, tables)) {
                    return null;
                }

                // Disable propagation for outer joins
                if ( vs == OptimizationKind.ValuePropagation &&
                        isJoined &&
                        !isInner &&
                        (!val.isLeaf() || !node.needsRewrite())) {
                    vs = OptimizationKind.Inactive;
                }

                if (range == null) {
                    range = new ExpressionList();
                }

                range.add(
                    new Condition(
                        new RowEntry((QueryNode2) val, this.context.getEntryComparator()),
                        node.getOperator(),
                        vs));
            }
        }

        // Needs both sides: a comparison with no column of table, or nothing to compare it with,
        // gives no range.
        if ((column != null) && (range != null)) {
            RowEntry sv = new RowEntry(column, this.context.getEntryComparator());
            FilterNode jv = new FilterNode(sv, range);

            return new ValueMap2(sv, jv, this.context);
        } else
            return null;
    }

    /**
     * Checks whether the specified node references only the specified tables.
     */
    private boolean onlyReferences(TreeNode3 node, List<TableReference> tables) {
        // check all the children (column names can be at arbitrary levels in
        // the hierarchy)
        List children = node.getChildren();
        // With an empty tables list every column reference fails, so the first table in analyze
        // gets no column-to-column ranges.
        if ((children != null) && (children.size() != 0)) {
            Iterator<TreeNode3> i = ((List<TreeNode3>) children).iterator();
            while (i.hasNext()) {
                if (!onlyReferences(i.next(), tables)) {
                    return false;
                }
            }

            return true;
        } else if (node.isLeaf()) {
            // A childless leaf passes without an alias check.
            return true;
        } else if (!(node instanceof AbstractColumn)) {
            // node doesn't have children and is not a value or a field...
            return false;
        } else {
            TableReference name =
            		((AbstractColumn) node).getSettings();

            Iterator<TableReference> i = tables.iterator();
            while (i.hasNext()) {
                TableReference bt = i.next();
                if (StringUtils.equalsIgnoreCase(name.getAlias(), bt.getAlias())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Analyzes the WHERE conditions of the specified nodes for the specified
     * tables and stores the resulting value ranges. Nodes which are collapsed,
     * selected, hidden, not composite or not filterable are skipped. The
     * analysis is done only once.
     *
     * @param nodes The nodes to analyze.
     * @param tables The tables in the query.
     * @param meta The table metadata cache.
     */
    public void analyze(List<TreeNode3> nodes, List<TableReference> tables, TableMetaCache meta) throws Exception {
        // Repeat calls do nothing, even with different nodes or tables, because the optimized flag
        // is never reset.
        if (this.optimized) return;

        for (TreeNode3 node : nodes) {
            if (node.isCollapsed() || node.isSelected() || !node.isComposite() || node.isHidden()) {
                continue;
            }

            if (!(node instanceof FilterableClause)) continue;

            FilterableClause fq = (FilterableClause) node;

            JoinSpec jt = fq.getSelection();
            boolean isJoined = jt != null;
            boolean isInner = isJoined && jt.getType().equals(JoinType.INNER);

            // innerTables holds the tables before the current one: for [A, B, C], A is analyzed
            // against [], B against [A] and C against [A, B].
            List<TableReference> innerTables = new ArrayList();

            for (int z = 0; z < tables.size(); ++z) {
                TableReference table = tables.get(z);
                // Ranges start at the Optimized scope and are narrowed inside buildRange.
                ValueMap2 values = buildRange(node, table, innerTables, isJoined, isInner, OptimizationKind.Optimized, meta);

                // values may be null when no range applies; putMerged receives it as is.
                valueMap.putMerged(table, values, meta);

                innerTables.add(table);
            }
        }

        // Runs after every node is merged, so keyRanges sees the complete valueMap.
        ensureKeyRanges(tables, meta);
        this.optimized = true;
    }

    private void ensureKeyRanges(List<TableReference> tables, TableMetaCache meta) throws Exception {
        if (this.keyRanges == null) {
            this.keyRanges = new ColumnCriteriaList(tables, valueMap, meta);
        }
    }

    /**
     * Returns the table value information the passed-in table based on
     * the optimized level.
     *
     * @param table The table.
     * @param os The optimization level.
     * @return The table value information, if any.
     */
    public ValueMap2 getRange(TableReference table, int os, TableMetaCache meta) throws Exception {
        return valueMap.getWithPosition(table, os, OptimizationKind.Optimized, meta);
    }
    /**
     * Creates the Cartesian product of the specified conditions.
     *
     * @param q1 The first list of clauses.
     * @param q2 The second list of clauses.
     *
     */
    private List<WhereClause> crossProduct(List<WhereClause> q1, List<WhereClause> q2) throws Exception {
        // The result size is q1.size() times q2.size(): two clauses by three give six ANDed pairs,
        // and an empty side gives an empty list.
        List<WhereClause> result = new ArrayList<WhereClause>();

        for (WhereClause wc1 : q1) {
            for (WhereClause wc2 : q2) {
                result.add(wc1.and(wc2, this.context));
            }
        }

        return result;
    }

    /**
     * Rebuilds columnConditions and returns ORDER BY text per table; it may also reset limit and
     * offset and remove nodes from the list.
     */
    public HashMap<TableReference, String> buildSuffixes(List<TreeNode3> nodes, List<TableReference> tables) throws Exception {
        this.columnConditions.clear();
        HashMap<TableReference, String> so = new HashMap<TableReference, String>();

        collectConditions(nodes, tables, columnConditions, so);
        return so;
    }

    /**
     * Returns one WHERE string per combination of table clauses; only when there is a single
     * string are ORDER BY, LIMIT and OFFSET appended.
     */
    public WhereResult buildWhere(List<TreeNode3> nodes, List<TableReference> tables, String modifier) throws Exception {
        HashMap<TableReference, String> orderByMap = buildSuffixes(nodes, tables);
        List<WhereClause> whereClauses = new ArrayList<WhereClause>();

        boolean whereImpossible = false;
        Iterator<TableReference> i = tables.iterator();

        while (i.hasNext()) {
            TableReference table = i.next();

            ConditionList conditions =
                columnConditions.containsKey(table) ? columnConditions.get(table) : null;

            // Tables without stored conditions add nothing to the product.
            if (conditions == null) continue;

            // One negated table is enough to set the flag returned as isExact.
            if (conditions.isNegated()) {
                whereImpossible = true;
            }

            List<WhereClause> c = conditions.getConditions();

            // Each further table multiplies the alternatives: A with two clauses and B with three
            // give six WHERE strings.
            if (whereClauses.size() > 0) {
                whereClauses = crossProduct(whereClauses, c);
            } else {
                whereClauses = c;
            }
        }

        // Always at least one slot, so a query without conditions still yields a single string.
        String[] result = new String[whereClauses.size() > 0 ? whereClauses.size() : 1];

        // Kept only when there are no clauses: "WHERE " plus the modifier, or an empty string
        // without one.
        result[0] = (modifier != null) ? ("WHERE " + modifier) : "";

        for (int z = 0; z < whereClauses.size(); ++z) {
            result[z] = "WHERE " + whereClauses.get(z).getSql();

            if (modifier != null) {
                result[z] += " AND " + modifier;
            }
        }

        if (result.length > 1) {
            return new WhereResult(result, whereImpossible);
        } else {
            StringBuilder whereSql = new StringBuilder(result[0]);

            //
            // Ordering clause
            //

            // The ORDER BY of the first table is used.

            String ordering = "";

            // tables must be non-empty here, since get(0) fails on an empty list.
            TableReference table = tables.get(0);

            if (orderByMap.containsKey(table)) {
                ordering = orderByMap.get(table);
            }

            if (ordering.length() > 0) {
                whereSql.append(ordering);
            }

            //
            // LIMIT?
            //

            boolean canLimit = this.partitionInfo.canLimit(this.offset);

            boolean canBeOffset = this.partitionInfo.canOffset();

            // A limit of 0 is still emitted; only -1 means none.
            if ((this.limit >= 0) && canLimit) {
                int newLimit = this.limit;

                // If OFFSET can't be applied, raise the LIMIT by the OFFSET
                if ((this.offset >= 0) && !canBeOffset) {
                    // Limit 10 with offset 20 becomes LIMIT 30 when OFFSET cannot be sent, so the
                    // skipped rows are still fetched.
                    newLimit += this.offset;
                }

                whereSql.append(" LIMIT " + newLimit);
            }

            //
            // OFFSET?
            //

            if ((this.offset > 0) && canBeOffset) {
                // An offset of 0 is omitted because it skips nothing.
                whereSql.append(" OFFSET " + this.offset);
            }

            result[0] = whereSql.toString();

            return new WhereResult(result, whereImpossible);
        }
    }

    /**
     * Reads values recorded by matchesColumn under the table's upper-cased alias; null if none
     * were recorded.
     */
    public ParamList getValues(TableReference table) {
        String key = table.getAlias().toUpperCase();

        return valueLists.containsKey(key) ? valueLists.get(key) : null;

    }

    /**
     * True only when conditions are stored for the table and they report isFalse.
     */
    public boolean isFullyHandled(TableReference table) {
        ConditionList c =
            columnConditions.containsKey(table) ? columnConditions.get(table) : null;

        return (c != null && c.isFalse());
    }

    /**
     * Holds the WHERE strings from buildWhere; exact carries buildWhere's whereImpossible flag.
     */
    public class WhereResult {
        private String[] clauses;
        private boolean exact;

        public WhereResult(String[] clauses, boolean exact) {
            this.clauses = clauses;
            this.exact = exact;
        }

        public String[] getClauses() {
            return (this.clauses);
        }

        public boolean isExact() {
            return (this.exact);
        }
    }
}
