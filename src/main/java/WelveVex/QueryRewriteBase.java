package WelveVex;

/**
 * Node for a query whose ORDER BY the source cannot run: the query without its ORDER BY, LIMIT and
 * OFFSET is read as a derived table, and an outer query sorts and limits its rows. Subclasses
 * rewrite the query for the later clauses in the same way through rewriteQuery.
 */
class QueryRewriteBase extends QueryPart
{
	/**
	 * Seed for the alias of the derived table that wraps the inner query.
	 */
	private static final String ORDER_ALIAS_SEED = "oq";

	public QueryRewriteBase(ClauseTracker tracker)
	{
		super(tracker);
	}

	/**
	 * Whether this node rewrites the query at all; when it does not, it builds no query.
	 */
	public boolean canRewrite()
	{
		return true;
	}

	@Override
	protected Query buildResult(ClauseTracker tracker) throws Exception
	{
		if (!canRewrite())
			return null;
		return rewriteQuery(tracker);
	}

	/**
	 * A new alias from the seed, unique in this run.
	 */
	protected String createAlias(String seed)
	{
		return QueryPart.uniqueName(seed);
	}

	/**
	 * The query that sorts outside the source, or null when an ORDER BY item cannot be read from
	 * the derived table: each item must name a select list column, by alias or name, or any
	 * column when the select list is a wildcard.
	 */
	protected Query rewriteQuery(ClauseTracker tracker) throws Exception
	{
		if (!(tracker.getQuery() instanceof SelectQuery))
			return null;

		// The query is cloned so clearing its clauses does not change the tracker's query.
		SelectQuery query = (SelectQuery) tracker.getQuery().clone();
		CloneableArrayList<ExpressionRef> orderBy = query.getOrderBy();
		if (orderBy == null || orderBy.size() == 0)
			return null;

		String alias = createAlias(ORDER_ALIAS_SEED);
		TableReference tableName = new TableReference(query, alias);

		CloneableArrayList<ExpressionRef> outerOrder = new CloneableArrayList<ExpressionRef>();
		for (ExpressionRef item : orderBy)
		{
			String column = outputName(query, item.getExpression());
			if (column == null)
				return null;
			ParameterExpression ref = new ParameterExpression(new TableReference(alias), column);
			outerOrder.add(new ExpressionRef(ref, item.getMeta(), item.isOuter(), item.isNegated()));
		}

		AbstractTaggedValue limit = query.getLimit();
		AbstractTaggedValue offset = query.getOffset();
		query.setOrderBy(new CloneableArrayList<ExpressionRef>());
		query.setLimit((AbstractTaggedValue) null);
		query.setOffset((AbstractTaggedValue) null);

		CloneableArrayList<NamedNode> items = new CloneableArrayList<NamedNode>();
		items.add(new WildcardSelectItem((TableReference) tableName.clone()));

		SelectQuery mainQuery = new SelectQuery(query.getDialect());
		mainQuery.setTableRefs(items);
		mainQuery.setFirstTable(tableName);
		mainQuery.setOrderBy(outerOrder);
		mainQuery.setLimit(limit);
		mainQuery.setOffset(offset);
		return mainQuery;
	}

	/**
	 * The name under which the derived table returns the sorted value, or null.
	 */
	private static String outputName(SelectQuery query, AbstractTaggedValue expression)
	{
		if (!(expression instanceof ParameterExpression) || expression instanceof WildcardSelectItem)
			return null;
		ParameterExpression ref = (ParameterExpression) expression;
		boolean wildcard = false;
		for (NamedNode item : query.getTableRefs())
		{
			if (item instanceof WildcardSelectItem)
			{
				wildcard = true;
				continue;
			}
			if (ref.getNamespace() == null && StringUtils2.equalsIgnoreCase(item.getAlias(), ref.getName()))
				return item.getAlias();
			if (item instanceof ParameterExpression && StringUtils2.equalsIgnoreCase(item.getName(), ref.getName()))
				return item.getAlias() != null ? item.getAlias() : item.getName();
		}
		return wildcard ? ref.getName() : null;
	}
}
