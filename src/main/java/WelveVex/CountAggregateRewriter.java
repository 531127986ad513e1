/*
 * Rewrites parameter references against a table context. A reference whose alias names a column of
 * the nested query is replaced by that column bound to the context's table name, or transformed
 * through a ReferenceResolver when that column is a function. References with no such column, or
 * rewritten with a second node, are bound to the table as they are.
 */
package WelveVex;

final class CountAggregateRewriter implements NodeRule
{
    private final TableReference context;
    /**
     * Built when rewrite first meets a function column, then reused by later calls.
     */
    private ReferenceResolver lazyHelper;

    public CountAggregateRewriter(TableReference context)
    {
        this.context = context;
    }

    @Override
    public boolean matches(AbstractTaggedValue node1, AbstractTaggedValue node2)
    {
    	if (node1 instanceof WildcardSelectItem && node2 instanceof FunctionExpression && Utils.equalsNullSafe("COUNT", 
    			((FunctionExpression)node2).getFunctionName()))
    		return false;
    		
        return (node1 instanceof ParameterExpression);
    }

    @Override
    public AbstractTaggedValue rewrite(AbstractTaggedValue node1, AbstractTaggedValue node2)
    {
        if (context.getNested().getEntries().size() > 0)
            return node1;

        final ParameterExpression ref = (ParameterExpression)node1;

        // A second node skips the alias lookup entirely.
        if (node2 != null)
            return new SourceBuilder().setSource(node1).setOptions(new TableReference(context.getTableName())).build();
        for (NamedNode sel: context.getNested().getColumns())
        {
            if (Utils.equalsNullSafe(ref.getAlias(), sel.getAlias()))
            {
                if (sel instanceof FunctionExpression)
                {
                    if (lazyHelper == null)
                    {
                        lazyHelper = new ReferenceResolver(context);
                    }
                    return ExpressionUtils.transform(node1, node2, lazyHelper);
                }
                else
                {
                    return new SourceBuilder().setSource(sel).setOptions(new TableReference(context.getTableName())).build();
                }
            }
        }

        return new SourceBuilder().setSource(node1).setOptions(new TableReference(context.getTableName())).build();
    }
}
