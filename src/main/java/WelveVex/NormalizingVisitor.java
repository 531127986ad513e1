/*
 * Flattens a query whose FROM table references wrap nested SELECTs. visit captures the outer
 * clauses into a SelectState, and rewriteSelect merges each accepted nested query's select list,
 * WHERE, HAVING, grouping and ordering items, limit and offset into it. ReferenceResolver rewrites
 * outer references under the derived table's alias into the nested query's terms. The leading
 * table is merged first, then each joined table along the JoinSpec chain, with every join
 * condition rebuilt against the rewritten references. checkNormalizable gates each merge, and the
 * finished state is written back onto the outer query.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/*
 * Normalization creates an equivalent SQL statement that does not contain nested derived tables.
 * The nested statement's clauses are merged into the outer statement and the table references
 * are rewritten to refer to the nested table.
 */
final class NormalizingVisitor extends ChainedVisitor {

    /**
     * Working copy of the outer query's clauses; rewriteSelect merges each nested query into it
     * and visit writes it back at the end. SelectQuery's getters name them otherwise: getTableRefs
     * returns the select list (columns), getSelectItems the GROUP BY items and getGroupByItems the
     * ORDER BY items.
     */
    static class SelectState {
        public CloneableArrayList<NamedNode> columns;
        public AbstractExpression where;
        public AbstractExpression having;
        public CloneableArrayList<AbstractTaggedValue> groupBy;
        public CloneableArrayList<ExpressionRef> orderBy;
        public AbstractTaggedValue limitValue;
        public AbstractTaggedValue offsetValue;

        public static SelectState capture(SelectQuery query) {
            SelectState state = new SelectState();
            state.columns = query.getTableRefs();
            state.where = query.getWhereClause();
            state.having = query.getHavingClause();
            state.groupBy = query.getSelectItems();
            state.orderBy = query.getGroupByItems();
            state.limitValue = query.getLimit();
            state.offsetValue = query.getOffset();
            return state;
        }
    }

    public NormalizingVisitor(ChainedVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(StatementNode element, Criteria criteria) throws Exception {
        // Statements that are not queries are left untouched.
        if (!(element instanceof Query))
            return;
        // a CompositeSource is normalized side by side
        if (element instanceof CompositeSource) {
            visit(((CompositeSource) element).getLeft(), criteria);
            visit(((CompositeSource) element).getRight(), criteria);
            return;
        }

        Query query = (Query) element;
        // Runs ErrorCollectingVisitor3 over the query with the same error list and criteria before
        // this query's own clauses are captured.
        query.visit(new ErrorCollectingVisitor3(this, errors, criteria));

        TableReference tableRef = query.getParent();
        if (null == tableRef)
            return;
        
        // A table reference carrying settings stops normalization of this query entirely, as does
        // a missing one.
        if( tableRef.getSettings() != null)
        	return;

        // Captured once; every merge below adds to this same state, so clauses from the leading
        // and all joined nested queries accumulate before the write-back.
        SelectState state = SelectState.capture((SelectQuery) query);

        if (tableRef.hasNested()) {
            Query nested = tableRef.getNested();
            // For the leading table a failed check throws out of visit, whereas failures for
            // joined tables below are collected into errors and only that table is skipped.
            checkNormalizable(query, nested);
            // A nested query without its own table reference gets a placeholder one, since
            // rewriteSelect reads and copies nested.getParent().
            if (nested.getParent() == null) {
                nested.setParent(new TableReference("NO_TABLE_QUERY_TABLE"));
            }

            TableReference rewritten = rewriteSelect(state, nested, tableRef.getAlias());
            // The original join chain is reattached to the rewritten reference, then each
            // condition in the chain is rebuilt with references resolved against the nested query
            // under the outer alias.
            if (tableRef.hasCondition()) {
                // rewrite Expression names to refer to new Query
                ReferenceResolver visitor = new ReferenceResolver(new TableReference(nested, tableRef.getAlias()));
                tableRef = ExpressionUtils.addJoinCondition(
                        rewritten,
                        tableRef.getCondition().getTable(),
                        tableRef.getCondition().getJoinType(),
                        tableRef.getCondition().isNatural(),
                        tableRef.getCondition().isOuter(),
                        tableRef.getCondition().getCondition());
                TableReference link = tableRef;
                // Walks the chain one JoinSpec at a time: link moves to the joined table, while
                // tableRef is replaced by a reference whose matching spec carries the transformed
                // condition.
                while (link.hasCondition()) {
                    JoinSpec spec = link.getCondition();
                    link = spec.getTable();
                    AbstractExpression c = (AbstractExpression) ExpressionUtils.transform(
                            spec.getCondition(),
                            null,
                            visitor);
                    // create and install new restriction
                    tableRef = ExpressionUtils.replaceJoinCondition(
                            tableRef,
                            spec,
                            new JoinSpec(
                                    spec.getJoinType(),
                                    spec.getTable(),
                                    c,
                                    spec.isOuter(),
                                    spec.isNatural()));
                }
            } else {
                tableRef = rewritten;
            }
        }

        // test each relation of the query expression
        TableReference current = tableRef;
        while (current.hasCondition()) {
            JoinSpec spec = current.getCondition();
            current = spec.getTable();
            // Tables without a nested query, or whose nested query is already complete, keep their
            // join unchanged.
            if (!current.hasNested() ||
                    current.getNested().isComplete())
                continue;

            try {
                checkNormalizable(query, current.getNested());
            } catch (Exception x) {
                errors.add(x);
                continue;
            }

            // merge the nested query's clauses into the collected state
            TableReference rewritten = rewriteSelect(state, current.getNested(), spec.getTable().getAlias());
            // The merged table keeps the joins that followed it in the chain.
            if (current.hasCondition()) {
                rewritten = ExpressionUtils.addJoinCondition(
                        rewritten,
                        current.getCondition().getTable(),
                        current.getCondition().getJoinType(),
                        current.getCondition().isNatural(),
                        current.getCondition().isOuter(),
                        current.getCondition().getCondition());
            }
            // replace restriction column references to match child query selection
            ReferenceResolver visitor = new ReferenceResolver(new TableReference(current.getNested(),
                    current.getAlias()));
            AbstractExpression c = (AbstractExpression) ExpressionUtils.transform(spec.getCondition(), null, visitor);
            // create and install new restriction
            tableRef = ExpressionUtils.replaceJoinCondition(
                    tableRef,
                    spec,
                    new JoinSpec(
                            spec.getJoinType(),
                            rewritten,
                            c,
                            spec.isOuter(),
                            spec.isNatural()));

        }
        query.setParent(tableRef);

        // Write-back mirrors capture: columns go to setAttributes, where to setValueNode, orderBy
        // (now with nested getFroms entries appended) to setFroms, and groupBy to setSelectItems
        // with the query's distinct flag.
        query.setAttributes(state.columns);
        ((SelectQuery) query).setHavingClause(state.having );			
        query.setValueNode( state.where);
        query.setFroms(state.orderBy);
        
        ((SelectQuery) query).setSelectItems(state.groupBy, query.isDistinct());

        // Limit and offset are those of the last merged nested query that set them, otherwise the
        // outer query's own.
        query.setLimit(state.limitValue);
        query.setOffset(state.offsetValue);
    }


    /**
     * Merges one nested query into state and returns the reference that replaces the derived
     * table: the nested query's own reference when it has children, otherwise a copy of it renamed
     * to alias.
     */
    private TableReference rewriteSelect(SelectState state, Query query, String alias) throws Exception {
        // When the nested select list aggregates, the outer filter applies to grouped rows, so the
        // outer WHERE moves into HAVING and WHERE is emptied before the nested WHERE is added.
        if (ClauseUtils.hasAggregates(query.getAttributes())){
            state.having = (AbstractExpression) ExpressionUtils.conjoin(state.having, state.where);			
            state.where = null;
        }
        int size = state.columns.size();
        ReferenceResolver finder = new ReferenceResolver(new TableReference(query, alias));
        for (int i = 0; i < size; i++) {
            NamedNode temp = state.columns.get(i);
            // Wildcards, and columns qualified by a namespace other than alias (compared ignoring
            // case), are kept as they are; unqualified columns and those under alias are resolved
            // by finder.
            if (temp instanceof WildcardSelectItem
                    || (temp.getNamespace() != null &&
                    !StringUtils2.equalsIgnoreCase(temp.getNamespace().getNamespaceName(),
                            alias)))
                continue;
            temp = (NamedNode) ExpressionUtils.transform(temp, null, finder);
            state.columns.set(i, temp);
        }
        // Outer clauses are resolved with finder, while nested WHERE, getFroms entries and select
        // items pass through this visitor; nested HAVING is added untransformed.
        CountAggregateRewriter visitor = new CountAggregateRewriter(new TableReference(query, alias));		
        state.where = (AbstractExpression) ExpressionUtils.transform(state.where, null, finder);
        state.where = (AbstractExpression) ExpressionUtils.conjoin(state.where,ExpressionUtils.transform(query.getValueNode(), null, visitor));

        state.having = (AbstractExpression) ExpressionUtils.transform(state.having, null, finder);
        state.having = (AbstractExpression) ExpressionUtils.conjoin(state.having, (((SelectQuery) query).getHavingClause()));		            
        // resolve parameter references of the collected items against the nested query
        for (int i = 0; i < state.orderBy.size(); i++) {
            ExpressionRef temp = state.orderBy.get(i);
            AbstractTaggedValue originalExp = temp.getExpression();
            // Only ParameterExpression items are resolved; other items keep their form.
            if (!(originalExp instanceof ParameterExpression)){
                continue;
            }
            NamedNode transformedExp = (NamedNode) ExpressionUtils.transform(originalExp, null, finder);
            // An identity check detects whether finder replaced the item; a replacement with an
            // alias is rebuilt by SourceBuilder with that alias as its name and flag false, as
            // grouping items are below.
            if( transformedExp != originalExp){
                if(transformedExp.hasAlias()){
                    transformedExp = (NamedNode)new SourceBuilder().setSource(transformedExp).setNameWithFlag(transformedExp.getAlias(), false).build(); 
                }
                state.orderBy.set(i, new ExpressionRef(transformedExp, temp.getMeta(), temp.isOuter(), temp.isNegated()));
            }
        }
        // The nested query's getFroms entries are appended after the outer items, each rebuilt
        // only when the visitor changed its expression.
        for (int i = 0; i < query.getFroms().size(); i++) {
            ExpressionRef temp = query.getFroms().get(i);
            AbstractTaggedValue source = ExpressionUtils.transform(temp.getExpression(), null, visitor);            
            if (source != temp.getExpression()) {
                temp = new ExpressionRef(source, temp.getMeta(), temp.isOuter(), temp.isNegated());
            }
            state.orderBy.add(temp);
        }
        for (int i = 0; i < state.groupBy.size(); i++) {
            AbstractTaggedValue temp = state.groupBy.get(i);
            AbstractTaggedValue t2 = ExpressionUtils.transform(temp, null, finder);
            if (t2 != temp) {
                if( t2 instanceof NamedNode && ((NamedNode)t2).hasAlias()){
                    state.groupBy.set(i, 
                            new SourceBuilder().setSource(t2).setNameWithFlag(((NamedNode)t2).getAlias(), false).build() );
                }else{
                    state.groupBy.set(i, t2);
                }
            }
        }
        // Nested select items are appended after the outer grouping items.
        for (AbstractTaggedValue temp : query.getSelectItems()) {
            state.groupBy.add(ExpressionUtils.transform(temp, null, visitor));
        }
        // A nested limit or offset replaces the outer one only when it is set.
        if (query.getLimit() != null) {
            state.limitValue = query.getLimit();
        }
        if (query.getOffset() != null) {
            state.offsetValue = query.getOffset();
        }
        // With children the nested reference is reused unchanged; otherwise a copy carrying alias
        // and a null fifth argument is returned, so the merged table answers to the outer alias.
        if (query.getChildren().size() > 0) {
            return query.getParent();
        } else { // clone parent ref to change alias
            TableReference parent = query.getParent();
            return new TableReference(
                    parent.getCatalog(),
                    parent.getSchema(),
                    parent.getTable(),
                    alias,
                    null,
                    parent.getParent(),
                    parent.getNested(),
                    parent.getSource(),
                    parent.getTypeInfo(),
                    parent.getSettings());
        }
    }

    /**
     * Rejects composites, a FieldRef in the nested table refs, and nested items that reference an
     * alias defined in the same list while the outer query has ORDER BY. When the outer query has
     * children, it also rejects a nested WHERE or HAVING.
     */
    private static boolean isNormalizable(Query outer, Query nested) {
        if (nested instanceof CompositeSource)
            return false;
        SelectQuery select = (SelectQuery) nested;
        boolean requiresSimple = false; // a fixed value in the nested table refs blocks normalization
        for(NamedNode value : select.getTableRefs()){
            if(value instanceof FieldRef){
                requiresSimple = true;
                break;
            }
        }      
        boolean hasAliasWithOrder = referencesAlias(nested.getAttributes()) && outer
                .getOrderBy().size() > 0;
        return (outer.getChildren().size() <= 0 ||
                (select.getWhereClause() == null &&
                select.getHavingClause() == null))
                &&!requiresSimple
                && !hasAliasWithOrder;
    }

    /**
     * Any FunctionExpression with result metadata counts as unresolved; a single such item is
     * enough.
     */
    private static boolean hasUnresolvedRef(CloneableArrayList<NamedNode> list){
        for(NamedNode node : list){
            if( node instanceof FunctionExpression && ((FunctionExpression)node).getResultMeta() != null){
                return true;
            }
        }

        return false;
    }

    /**
     * Throws the normalization error unless every test computed here passes; visit calls it before
     * each rewriteSelect.
     */
    private static void checkNormalizable(Query outer, Query nested) throws Exception {
        boolean select = nested instanceof SelectQuery;
        // whereParam: the outer query has no WHERE, or only a WrappedExpression one.
        boolean whereParam = outer.getValueNode() == null
                || outer.getValueNode() instanceof WrappedExpression;	    
        boolean original = (0 == nested.getChildren().size());
        // newChild: the outer table reference has no join condition.
        boolean newChild = ! outer.getParent().hasCondition();
        boolean originalOrNewChild = original || newChild;
        // groupParam and groupNested hold when that side has no aggregates in its attributes and
        // no ORDER BY.
        boolean groupParam = !ClauseUtils.hasAggregates(outer.getAttributes()) 
                && 0 == outer.getOrderBy().size();
        boolean groupNested = !ClauseUtils.hasAggregates(nested.getAttributes()) 
                && 0 == nested.getOrderBy().size();
        boolean hasUnresolvedRef = hasUnresolvedRef( nested.getAttributes() );
        // As written, this is true only when the nested query is FOR UPDATE and also either
        // complete or not exactly one attribute.
        boolean simple = (nested.isForUpdate() && (!nested.isForUpdate() || nested.isComplete() || nested.getAttributes().size() != 1));
        boolean numRows = (nested.getLimit() != null || nested.getOffset() != null);
        // limitCheck blocks a limit or offset on both sides at once; numRows2 blocks a nested
        // limit or offset when the outer query is complete or has aggregates or ordering.
        boolean limitCheck = (outer.getOffset() != null || outer.getLimit() != null) && (nested.getOffset() != null || nested.getLimit() != null);
        boolean numRows2 = numRows && (outer.isComplete() || !groupParam);
        boolean distinct = nested.isDistinct();
        // Simplifies to nested.getParent() != null || (newChild && groupParam && whereParam).
        boolean hasParent = !((nested.getParent() == null && (nested.getParent() != null || !newChild || !groupParam || !whereParam)));
        boolean singleSource = true;
        // singleSource: a nested SELECT may read from at most one table source.
        if (nested instanceof SelectQuery) {
            singleSource = ((SelectQuery) nested).getTableSources().size() <= 1;
        }
        
        boolean ok = false;
        // If both sides are plain the check passes, and if only the outer is plain it needs
        // newChild and whereParam. If only the nested is plain it passes, and if neither is it
        // fails; for example, an outer query with a join condition and no aggregates gives
        // groupParam true but newChild false, so ok stays false.
        if (groupParam && groupNested) {
            ok = true;
        } else if (groupParam) {
            if (newChild && whereParam) {
                ok = true;
            }
        } else if (groupNested) {
            ok = true;
        }
        
        // differentFroms is false only when both queries have a non-empty getFroms list.
        boolean differentFroms = !(outer.getFroms() != null && outer.getFroms().size() != 0 &&
        		nested.getFroms() != null && nested.getFroms().size() != 0 );

        
        if( !(isNormalizable(outer,nested) && select && originalOrNewChild && ok && !limitCheck && singleSource && !numRows2 && !distinct && !simple && hasParent &&
        		!hasUnresolvedRef && differentFroms) )
            throw ErrorFactory.formatError("Normalization No Support Exception",
                    "Normalization is not supported for the SQL statement '{0}'.",
                    new Object[] { outer.toString() });
    }
    
    /**
     * Collects the aliases defined in the list, then reports whether any item of the same list
     * refers to one of them.
     */
    private static boolean referencesAlias(CloneableArrayList<NamedNode> list){
        ArrayList<String> strList = new ArrayList<String>();
        for(NamedNode value : list){
            if(value.hasAlias() ){
                strList.add( value.getAlias() );
            }

        }

        for(NamedNode node : list){
            if( referencesAnyAlias(strList,node) ){
                return true;
            }
        }

        return false;
    }

    private static boolean referencesAnyAlias (ArrayList<String> list, AbstractTaggedValue expression){

        // Descends through function arguments and both sides of logical and comparison
        // expressions; other node types return false.
        if( expression instanceof FunctionExpression){
            for( AbstractTaggedValue arg : ((FunctionExpression)expression).getArgs()  ){
                if(referencesAnyAlias(list, arg) ){
                    return true;
                }
            }
        }else if( expression instanceof LogicalExpression){
            if( referencesAnyAlias( list, ((LogicalExpression)expression).getLeft() ) ){
                return true;
            }
            if( referencesAnyAlias( list, ((LogicalExpression)expression).getRight() ) ){
                return true;
            }

        }else if( expression instanceof ComparisonCondition ){
            if( referencesAnyAlias( list, ((ComparisonCondition)expression).getLeft() ) ){
                return true;
            }
            if( referencesAnyAlias( list, ((ComparisonCondition)expression).getRight() ) ){
                return true;
            }
        }else if( expression instanceof ParameterExpression ){
            ParameterExpression pe = (ParameterExpression)expression;
            // A ParameterExpression with an alias returns false; otherwise its getAlias() is
            // compared, ignoring case, with each collected alias.
            if( pe.hasAlias() ){
                return false;
            }

            for( String str : list ){
                if( StringUtils2.equalsIgnoreCase( str, ((ParameterExpression)expression).getAlias() ) )
                    return true;
            }

        }

        return false;
    }

}
