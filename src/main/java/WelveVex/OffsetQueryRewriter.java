/*
 * Rewrites a select into an outer select of all columns from the cloned query, used as a derived
 * table under a generated alias. The limit always moves to the outer query and the offset usually
 * does; non-select queries give null. canRewrite reports false.
 */
package WelveVex;

//处理 FETCH和OFFSET重复
class OffsetQueryRewriter extends QueryRewriteBase {

    public static final String ALIAS_SEED = "mq1234567890";

    public OffsetQueryRewriter(ClauseTracker analyzer) {
        super(analyzer);
    }

    @Override
    public boolean canRewrite() {

        return false;
    }

    @Override
    protected Query rewriteQuery(ClauseTracker qa) throws Exception {

        if (!(qa.getQuery() instanceof SelectQuery)) {
            return null;
        }

        SelectQuery query = (SelectQuery) qa.getQuery().clone();

        AbstractTaggedValue offset = query.getOffset();
        AbstractTaggedValue limit = query.getLimit();

        // the offset stays in the inner query unless it is an own clause
        boolean checkResultTruncation = false;
        if (offset != null && qa.getClauses(QueryClauseType.Offset) == null) {
            checkResultTruncation = true;
        }

        query.setLimit((AbstractTaggedValue) null);
        if (!checkResultTruncation) {
            query.setOffset((AbstractTaggedValue) null);
        }

        // ALIAS_SEED is passed to createAlias, which supplies the derived table's name.
        String alias = createAlias(ALIAS_SEED);
        TableReference tableName = new TableReference(query, alias);

        // The wildcard gets its own clone of the table reference instead of sharing the object set
        // as the first table.
        WildcardSelectItem wildcard = new WildcardSelectItem((TableReference) tableName.clone());

        CloneableArrayList<NamedNode> items = new CloneableArrayList<NamedNode>();
        items.add(wildcard);

        SelectQuery mainQuery = new SelectQuery(query.getDialect());
        mainQuery.setTableRefs(items);
        mainQuery.setFirstTable(tableName);

        mainQuery.setLimit(limit);
        if (!checkResultTruncation) {
            mainQuery.setOffset(offset);
        }

        return mainQuery;
    }

}
