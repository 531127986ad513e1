/*
 * Visitor that rewrites select queries. For a composite query it visits both sides; for a
 * SelectQuery it first runs an ErrorCollectingVisitor3, then collects candidate table references
 * with the default policy. It then replaces unqualified parameter references whose table alias
 * matches a candidate with nodes built by SourceBuilder. rewriteQuery handles table refs, the join
 * chain, WHERE, HAVING, select items and group-by items in that order. It sets the shared
 * rewriter's clause context before each transform and rewrites nested queries with the same
 * rewriter. Exceptions from nested visits go into the inherited errors list.
 */
package WelveVex;

import java.util.List;

final class SubqueryRewriter extends ChainedVisitor
{
    /**
     * Policy given to ColumnCollector3 in visit; it is assigned in the static block.
     */
    private static final RefPolicy defaultRule;
    
    public SubqueryRewriter(final ChainedVisitor next, final List<Exception> errors) {
        super(next, errors);
    }
    
    @Override
    public void visit(final StatementNode node, final Criteria errorCollector) throws Exception {
        if (!(node instanceof Query)) {
            return;
        }
        // Only the two sides are rewritten; the composite node itself is left as is.
        if (node instanceof CompositeSource) {
            this.visit(((CompositeSource)node).getLeft(), errorCollector);
            this.visit(((CompositeSource)node).getRight(), errorCollector);
            return;
        }
        final SelectQuery q = (SelectQuery)node;
        q.accept(new ErrorCollectingVisitor3(this, this.errors, errorCollector));
        // rewriteQuery walks the join chain from getFirstTable, so a query without a first table
        // must stop here.
        if (q.getFirstTable() == null) {
            return;
        }
        final CloneableArrayList exprCols = ColumnCollector3.collect(q, SubqueryRewriter.defaultRule);
        // A single rewriter instance serves every clause of this query and its nested queries;
        // withContext changes its state in place.
        final ExpressionRewriter rule = new ExpressionRewriter(exprCols, q.getTableRefs(), this, errorCollector);
        this.rewriteQuery(q, rule, errorCollector);
    }
    
    private void rewriteQuery(final SelectQuery q, final ExpressionRewriter rule, final Criteria errorCollector) {
        final CloneableArrayList refList = q.getTableRefs();
        final CloneableArrayList newList = new CloneableArrayList();
        for (int i = 0; i < refList.size(); ++i) {
            NamedNode src = (NamedNode)refList.get(i);
            // A FieldRef entry wraps a subquery, which is rewritten in place and kept; any other
            // entry is replaced by its transformed form.
            if (src instanceof FieldRef) {
                this.rewriteQuery((SelectQuery)((ValueWrapper)src.getChild()).getValue(), rule, errorCollector);
                newList.add(src);
            }
            else {
                src = (NamedNode)ExpressionUtils.transform(src, null, rule);
                newList.add(src);
            }
        }
        q.setTableRefs(newList);
        TableReference newRef = null;
        TableReference lastRef = q.getFirstTable();
        // Walk the join chain, rewriting nested sources and join conditions
        for (JoinSpec join = lastRef.getCondition(); join != null; join = newRef.getCondition()) {
            final AbstractExpression cond = join.getOnCondition();
            final TableReference ref = join.getTableRef();
            // A nested source is wrapped in a temporary query with an empty table list, so visit
            // rewrites it as that query's first table.
            if (ref.hasParent()) {
                final TableReference singleRef = ref;
                final SelectQuery singleQuery = new SelectQuery(null);
                singleQuery.setTableRefs(new CloneableArrayList<NamedNode>());
                singleQuery.setFirstTable(singleRef.getParent());
                try {
                    this.visit(singleQuery, errorCollector);
                }
                catch (Exception e) {
                    // The exception is recorded and the loop goes on with the remaining joins.
                    this.errors.add(e);
                }
                // If the nested source was replaced, a new reference is built around it, keeping
                // the table, alias and join condition.
                if (singleRef.getParent() != singleQuery.getFirstTable()) {
                    final TableReference newFixedRef = new TableReference(null, null, singleRef.getTable(), singleRef.getAlias(), singleRef.getCondition(), singleQuery.getFirstTable(), null, null, null, null);
                    newRef = newFixedRef;
                }
                else {
                    newRef = singleRef;
                }
            }
            else {
                newRef = ref;
            }
            // Identity comparison. The replaced join is spliced in, and join is reassigned so the
            // condition rewrite below starts from it.
            if (newRef != join.getTableRef()) {
                final JoinSpec newJoin = new JoinSpec(join.getJoinType(), newRef, join.getOnCondition(), join.getFlags(), join.getHint());
                lastRef = ExpressionUtils.replaceJoinCondition(lastRef, join, newJoin);
                join = newJoin;
            }
            final AbstractExpression newCond = (AbstractExpression)ExpressionUtils.transform(cond, null, rule.withContext(QueryClause.NONE));
            if (cond != newCond) {
                final JoinSpec newJoin2 = new JoinSpec(join.getJoinType(), join.getTableRef(), newCond, join.getFlags(), join.getHint());
                lastRef = ExpressionUtils.replaceJoinCondition(lastRef, join, newJoin2);
            }
        }
        // lastRef holds the head of the join chain as rebuilt by the splices above.
        q.setFirstTable(lastRef);
        if (q.getWhereClause() != null) {
            final AbstractExpression newCond2 = (AbstractExpression)ExpressionUtils.transform(q.getWhereClause(), null, rule.withContext(QueryClause.NONE));
            q.setWhereClause(newCond2);
        }
        if (q.getHavingClause() != null) {
            // With the HAVING context, unqualified names that equal an alias in the rewriter's
            // scope are not rewritten.
            final AbstractExpression newCond2 = (AbstractExpression)ExpressionUtils.transform(q.getHavingClause(), null, rule.withContext(QueryClause.HAVING));
            q.setHavingClause(newCond2);
        }
        final CloneableArrayList selectItems = q.getSelectItems();
        for (int j = 0; j < selectItems.size(); ++j) {
            final AbstractTaggedValue expr = (AbstractTaggedValue)selectItems.get(j);
            // Select items use the GROUPBY context and are replaced in the list only when the
            // transform returns a new node.
            final AbstractTaggedValue newExpr = ExpressionUtils.transform(expr, null, rule.withContext(QueryClause.GROUPBY));
            if (newExpr != expr) {
                selectItems.set(j, newExpr);
            }
        }
        // Stores the list back, keeping the current distinct flag.
        q.setSelectItems(selectItems, q.isDistinct());
        final CloneableArrayList orderList = q.getGroupByItems();
        for (int k = 0; k < orderList.size(); ++k) {
            final ExpressionRef exprRef = (ExpressionRef)orderList.get(k);
            // Group-by entries are transformed with the ORDERBY context. A changed entry is
            // rebuilt with its meta, outer and negated flags kept.
            final AbstractTaggedValue newExpr = ExpressionUtils.transform(exprRef.getExpression(), null, rule.withContext(QueryClause.ORDERBY));
            if (newExpr != exprRef.getExpression()) {
                orderList.set(k, new ExpressionRef(newExpr, exprRef.getMeta(), exprRef.isOuter(), exprRef.isNegated()));
            }
        }
        q.setGroupByItems(orderList);
    }
    
    static {
        defaultRule = new QueryNodeFilter(true);
    }
    
    /**
     * NodeRule for ExpressionUtils.transform: matches chooses the nodes to handle and rewrite
     * returns their replacement.
     */
    class ExpressionRewriter implements NodeRule
    {
        /**
         * Candidate tables from ColumnCollector3; a reference is matched to them by table alias.
         */
        private final CloneableArrayList<TableReference> candidates;
        /**
         * Table-reference list taken from the query when the rewriter was built; its aliases block
         * rewriting in ORDERBY, GROUPBY and HAVING contexts.
         */
        private final CloneableArrayList<NamedNode> scope;
        private QueryClause context;
        SubqueryRewriter outer;
        Criteria errorSink;
        
        public ExpressionRewriter(final CloneableArrayList<TableReference> candidates, final CloneableArrayList<NamedNode> scope, final SubqueryRewriter outer, final Criteria errorSink) {
            super();
            this.context = QueryClause.NONE;
            this.candidates = candidates;
            this.scope = scope;
            this.outer = outer;
            this.errorSink = errorSink;
        }
        
        /**
         * Returns this, so the context set here applies to every later match until it is changed
         * again.
         */
        public ExpressionRewriter withContext(final QueryClause context) {
            this.context = context;
            return this;
        }
        
        @Override
        public boolean matches(final AbstractTaggedValue node, final AbstractTaggedValue parent) {
            if (node instanceof WrappedExpression) {
                // Nested queries always match, so rewrite can recurse into them.
                return true;
            }
            final boolean isRef = node instanceof ParameterExpression && ((ParameterExpression)node).getTableRef() != null;
            if (!isRef) {
                return false;
            }
            final TableReference tmpRef = ((ParameterExpression)node).getTableRef();
            // A reference with a schema or catalog counts as qualified and never matches.
            final boolean hasParent = tmpRef.getSchema() != null || tmpRef.getCatalog() != null;
            // For example, in the ORDERBY context a reference named "x" is skipped when some scope
            // entry has the alias "x"; in the NONE context it would match.
            if (!hasParent && (this.context == QueryClause.ORDERBY || this.context == QueryClause.GROUPBY || this.context == QueryClause.HAVING)) {
                // A reference to a select-list alias is left untouched
                boolean aliasIsUsed = false;
                final ParameterExpression ref = (ParameterExpression)node;
                for (final NamedNode nc : this.scope) {
                    if (nc.hasAlias() && StringUtils2.namesEqual(nc.getAlias(), ref.getName())) {
                        aliasIsUsed = true;
                        break;
                    }
                }
                return !aliasIsUsed;
            }
            return !hasParent;
        }
        
        @Override
        public AbstractTaggedValue rewrite(final AbstractTaggedValue node, final AbstractTaggedValue parent) {
            if (node instanceof WrappedExpression) {
                // The nested query is changed in place with the same candidates, so the node
                // itself is returned.
                this.outer.rewriteQuery((SelectQuery)((WrappedExpression)node).getExpression(), this, this.errorSink);
                return node;
            }
            final ParameterExpression ref = (ParameterExpression)node;
            TableReference matchTable = null;
            // The first candidate whose alias equals the reference's table alias wins; with no
            // match the reference is returned unchanged.
            for (final TableReference tref : this.candidates) {
                if (StringUtils2.namesEqual(ref.getTableRef().getAlias(), tref.getAlias())) {
                    matchTable = tref;
                    break;
                }
            }
            if (matchTable == null) {
                return ref;
            }
            SourceBuilder builder;
            // The reference's own alias is carried over to the new node.
            if (ref.hasAlias()) {
                builder = new SourceBuilder().setSource(ref).setOptions(matchTable).setName(ref.getAlias());
            }
            else {
                builder = new SourceBuilder().setSource(ref).setOptions(matchTable);
            }
            return builder.build();
        }
    }
}
