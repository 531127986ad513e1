/*
 * Adjusts a rewritten SELECT so that an inner query fetches enough rows to cover both the skipped
 * offset and the requested row count.
 */
package WelveVex;

class LimitClauseInterceptor extends OffsetQueryRewriter {

    public LimitClauseInterceptor(ClauseTracker tracker) {
        super(tracker);
    }

    @Override
    protected Query rewriteQuery(ClauseTracker tracker) throws Exception
    {
        SelectQuery ret = (SelectQuery)super.rewriteQuery(tracker);

        // When the base rewrite yields no query, there is nothing to adjust and null is passed on.
        if (ret == null)
            return null;

        // This applies only when the limit is a literal ValueExpression and the tracker holds no
        // Limit clause.
        boolean rowLimitWasSpecified = (ret.getLimitValue() instanceof ValueExpression) && (tracker.getClauses(QueryClauseType.Limit) == null);

        if (rowLimitWasSpecified)
        {
            int offset = ret.getOffsetCount();
            int rowCount = ret.getLimitCount();

            // A row count of -1 or an offset of 0 leaves the inner query unchanged. For example,
            // limit 10 with offset 20 gives the inner query a limit of 30.
            if (rowCount > -1 && offset > 0)
            {
                // the inner query has to return the skipped offset rows as well
                Integer sum = rowCount + offset;
                ValueExpression valExp = new ValueExpression(new Value(4, sum, null));
                SelectQuery innerQuery = (SelectQuery)ret.getFirstTable().getQuery();
                innerQuery.setLimit(valExp);
            }
        }

        return ret;
    }

}
