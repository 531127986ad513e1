package WelveVex;

import java.util.List;

/**
 * Replace identifier with alias node in GROUP BY/ORDER BY<br>
 * this visitor is only for internal use
 */
final class AliasReplacingVisitor extends NormalizationStep{
    /**
     * Shared list owned by the caller; rewrite errors are appended to it instead of being thrown.
     */
    private List<Exception> errors;
    
    public AliasReplacingVisitor(Criteria criteria, List<Exception> errors, NormalizationKind mark)
    {
        super(mark, criteria);
        this.errors = errors;
    }

    @Override
    protected void visit(StatementNode cursor) 
    {
        new GroupOrderRewriter(null, errors, (mode == NormalizationKind.ReplaceAliasInGroupBy) ? QueryClause.GROUPBY : QueryClause.ORDERBY)
            .visitChained(cursor, criteria);
    }

    @Override
    protected boolean accepts(StatementNode cursor)
    {
        return isCandidate(cursor);
    }
}
