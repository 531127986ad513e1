/*
 * Holds the filter on one column as a list of conjunctions: toSql joins the conditions inside each
 * conjunction with And and the conjunctions themselves with Or. union and intersect merge two such
 * nodes for a column under an OptimizationKind, filtering each conjunction first and, for
 * ValuePropagation, simplifying it against the schema and environment. prune keeps only the
 * conditions that are not ordering or equality comparisons on this column. A null result from
 * these methods means the node could not be reduced for the given kind.
 */
package WelveVex;

import java.util.ArrayList;

class FilterNode extends ArrayList<ExpressionList> {
    /**
     * Starts with no conjunctions; resolve and intersect add only non-empty ones, so the result
     * may stay empty.
     */
    private FilterNode(RowEntry column) {
        this.column = column;
    }

    public FilterNode(RowEntry column, ExpressionList onlyCondition) {
        this.column = column;
        add(onlyCondition);
    }

    public RowEntry getColumn() {
        return column;
    }

    public RowEntry column;

    /**
     * True only for a condition on this node's column with an equality or ordering operator; any
     * other operator returns false.
     */
    private boolean isComparisonOn(Condition condition)
    {
        if(!column.equals(condition.getNode()))
            return false;
        switch(condition.getOperator())
        {
            case EQUAL:
            case BIGGER_EQUAL:
            case BIGGER:
            case SMALLER_EQUAL:
            case SMALLER:
                return true;
        }
        return false;
    }
    /**
     * A single conjunction whose filter yields null makes the whole node unresolvable, so null is
     * returned immediately.
     */
    private FilterNode resolve(OptimizationKind kind, TableMetaCache schema, EvalContext environment) throws Exception
    {
        FilterNode result = null;
        for (ExpressionList conj : this)
        {
            ExpressionList simpler = conj.filter(kind);
            if (simpler == null) return null;

            if (simpler != null)
            {
                if (kind == OptimizationKind.ValuePropagation)
                    simpler = simpler.simplify(getColumn(), schema, environment);
                if (simpler != null)
                {
                    if (result == null) result = new FilterNode(getColumn());
                    if (simpler.size() > 0)
                        result.add(simpler);
                }
            }

            if (simpler == null && result != null && result.size() == 0)
                // we've ended up with a column = x AND column = y
                result = null;
        }

        return result;
    }
    /**
     * Without simplifying, this concatenates the filtered conjunctions of both nodes, so (a) union
     * (b OR c) gives (a) OR (b) OR (c). A null filter on any conjunction of either side returns
     * null.
     */
    public FilterNode union(FilterNode node, OptimizationKind kind, TableMetaCache schema, EvalContext environment) throws Exception {
        // As value sets are disjoint, this only works if a term in each conjunction is simplfiable
        if (node == null) return resolve(kind, schema, environment);

        // OR of nullable and non is resolvable
        FilterNode result = null;
        for (ExpressionList conj : this)
        {
            ExpressionList xx = conj.filter(kind);
            if (xx == null) return null;

            if (result == null) result = new FilterNode(getColumn(), xx); else result.add(xx);
        }
        for (ExpressionList conj : node)
        {
            ExpressionList xx = conj.filter(kind);
            if (xx == null) return null;

            if (result == null) result = new FilterNode(getColumn(), xx); else result.add(xx);
        }
        // Result is non-null only if the two nodes together hold at least one conjunction.
        Assertions.check(result !=null, "wrong disjunction");
        return result;
    }

    /**
     * Builds the cross product of conjunctions: (a OR b) intersect (c) gives (a AND c) OR (b AND
     * c). When one side of a pair filters to null the other side is used alone, and when both do
     * the pair contributes nothing.
     */
    public FilterNode intersect(FilterNode node, OptimizationKind kind, TableMetaCache schema, EvalContext environment) throws Exception {
        // As value sets are disjoint, this only works if a term in each conjunction is simplfiable (
        // ranges might be for NotEqual (the only in-equality operator for strings) are pushed in)
        if (node == null) return resolve(kind, schema, environment);

        // OR of nullable and non is resolvable
        FilterNode result = null;
        for (ExpressionList conj1 : this)
        {
            for (ExpressionList conj2 : node)
            {
                ExpressionList xx;

                // Both filters are recomputed for every pair, so conj1 is filtered once per
                // conjunction of node.
                ExpressionList simpler1 = conj1.filter(kind);
                ExpressionList simpler2 = conj2.filter(kind);
                if (simpler1 == null) xx =simpler2;
                else if (simpler2 == null) xx = simpler1;
                else // both are resolvable
                {
                    xx = simpler1;
                    for (Condition x : simpler2)
                        xx.add(x);
                }

                if (xx != null)
                {
                    if (kind == OptimizationKind.ValuePropagation)
                        xx = xx.simplify(getColumn(), schema, environment);
                    if (xx != null)
                    {
                        if (result == null) result = new FilterNode(getColumn());
                        if (xx.size() > 0)
                            result.add(xx);
                    }
                }

                if (xx == null && result != null && result.size() == 0)
                    // we've ended up with a column = x AND column = y
                    result = null;

            }

        }
        return result;
    }

    public boolean isSameColumn(FilterNode node)
    {
        // Columns match when compareWith reports 0, not through equals as isComparisonOn uses.
        return column.compareWith(node.column) == 0;
    }

    /**
     * For example, the conjunction [col = 5, other > 3] is kept as [other > 3]. A conjunction made
     * only of comparisons on this column, or one whose remainder filters to null, makes the whole
     * result null.
     */
    public FilterNode prune(OptimizationKind kind)
    {
        // column must be resolv-able, otherwise ther e aren't any other filters (filter conversion)
        FilterNode result = null;
        for (ExpressionList conj : this)
        {
            ExpressionList xx = null;
            for (Condition cond : conj)
                if (!isComparisonOn(cond))
                {
                    if (xx == null) xx = new ExpressionList();
                    xx.add(cond);
                }
            if (xx == null) return null;
            // the filtered form is only checked; the unfiltered conjunction is kept
            if (xx.filter(kind) == null)
                return null;
            else if (result == null) result = new FilterNode(getColumn(), xx);
            else result.add(xx);
        }
        return result;
    }

    /**
     * The column's target type is the left operand of every comparison produced below.
     */
    public String toSql() throws Exception {
        // resolve column
        AbstractTaggedValue xx = getColumn().getValue().getTargetType();

        // go thru conjunctions
        AbstractExpression currentFilter = null, conjunctionFilter = null;
        for (ExpressionList conjunction : this)
        {
            AbstractExpression conditionFilter = null;
            for (Condition condition : conjunction)
            {
                // A condition without an interval cannot be expressed, so currentFilter is cleared
                // and both loops stop, making the method return null.
                AbstractTaggedValue y = condition.getInterval(); if(y == null) {currentFilter = null; break;}
                currentFilter = new ComparisonCondition(xx, condition.getOperator(), y);
                if (conditionFilter == null) conditionFilter = currentFilter;
                else conditionFilter = currentFilter = new LogicalExpression(conditionFilter, LogicalOperator.And, currentFilter);
            }
            if(currentFilter == null)
                break;

            if (conjunctionFilter == null) conjunctionFilter = currentFilter;
            else conjunctionFilter = currentFilter = new LogicalExpression(conjunctionFilter, LogicalOperator.Or, currentFilter);
        }

        // currentFilter tracks the running Or expression, so after the loop it holds the combined
        // filter for all conjunctions.
        return currentFilter == null ? null : QueryBuilder.createDefault().formatCondition(currentFilter);
    }

    /**
     * Also true for a node with no conjunctions at all.
     */
    public boolean isUnconditional() {
        for(ExpressionList c : this)
            if (c.size() > 0)
                return false;
        return true;
    }
}
