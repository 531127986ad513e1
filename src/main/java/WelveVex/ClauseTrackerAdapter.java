package WelveVex;

import java.util.Hashtable;
import java.util.List;

/**
 * The node of the SelectListItem level: the source runs every clause but some select list items.
 * The query is read as a derived table that returns the values those items are computed from, and
 * an outer query computes the select list over it.
 */
class ClauseTrackerAdapter extends SelectRewriter
{
	/**
	 * Seed for the alias of the derived table that wraps the inner query.
	 */
	private static final String ITEMS_ALIAS_SEED = "sq";

	public ClauseTrackerAdapter(ClauseTracker tracker)
	{
		super(tracker);
	}

	/**
	 * The outer query, or null when the query cannot be split: a wildcard select list, DISTINCT
	 * with a LIMIT or OFFSET (the distinct values are only known outside), or no value left for the
	 * inner query to return.
	 */
	@Override
	protected Query buildResult(ClauseTracker tracker) throws Exception
	{
		StatementNode q = tracker.getQuery();
		if (!(q instanceof SelectQuery))
			return null;

		// The query is cloned so that the tracker's query is left unchanged.
		SelectQuery inner = (SelectQuery) q.clone();
		if (inner.hasWildcard())
			return null;
		boolean distinct = inner.isDistinct();
		if (distinct && (inner.getLimit() != null || inner.getOffset() != null))
			return null;

		List<Object> listed = tracker.getClauses(QueryClauseType.SelectListItem);
		CloneableArrayList<NamedNode> outputs = new CloneableArrayList<NamedNode>();
		for (NamedNode item : inner.getTableRefs())
			collectValues(item, listed, outputs, tracker, inner);

		String alias = uniqueName(ITEMS_ALIAS_SEED);
		TableReference tableName = new TableReference(inner, alias);
		CloneableArrayList<NamedNode> innerItems = new CloneableArrayList<NamedNode>();
		Hashtable<NamedNode, NamedNode> aliases = buildAliasMap(tracker, outputs, tableName,
				new CloneableArrayList<NamedNode>(), innerItems, null, null);
		if (innerItems.size() == 0)
			return null;

		CloneableArrayList<NamedNode> outerItems = outerItems(inner.getTableRefs(), aliases);
		if (outerItems == null)
			return null;

		inner.setTableRefs(innerItems);
		inner.setDistinct(false);

		SelectQuery mainQuery = new SelectQuery(inner.getDialect());
		mainQuery.setTableRefs(outerItems);
		mainQuery.setFirstTable(tableName);
		mainQuery.setDistinct(distinct);
		return mainQuery;
	}

	/**
	 * Adds to outputs the values of the expression that the inner query returns: the expression
	 * itself, or the parts of it outside the listed ones. A "*" argument and a reference to a
	 * select list alias are left to the outer query.
	 */
	protected static void collectValues(AbstractTaggedValue expression, List<Object> listed,
			CloneableArrayList<NamedNode> outputs, ClauseTracker tracker, SelectQuery query) throws Exception
	{
		if (expression == null || isSelectAlias(expression, query))
			return;
		CloneableArrayList<NamedNode> found = new CloneableArrayList<NamedNode>();
		collectOutputs(expression, listed, found, tracker, true);
		for (NamedNode item : found)
		{
			if (!(item instanceof WildcardSelectItem))
				outputs.add(item);
		}
	}

	/**
	 * Whether the expression is an unqualified reference to the alias of a select list item.
	 */
	protected static boolean isSelectAlias(AbstractTaggedValue expression, SelectQuery query)
	{
		if (!(expression instanceof ParameterExpression) || ((NamedNode) expression).getNamespace() != null)
			return false;
		String name = ((NamedNode) expression).getName();
		for (NamedNode item : query.getTableRefs())
		{
			if (item != expression && item.hasAlias() && TextUtil.equalsIgnoreCase(item.getAlias(), name))
				return true;
		}
		return false;
	}

	/**
	 * The select list of the outer query: each item with the values it is computed from read from
	 * the derived table, under the label it had; null when an item is not a named item any more.
	 */
	protected static CloneableArrayList<NamedNode> outerItems(CloneableArrayList<NamedNode> items,
			Hashtable<NamedNode, NamedNode> aliases)
	{
		CloneableArrayList<NamedNode> result = new CloneableArrayList<NamedNode>();
		for (NamedNode item : items)
		{
			String label = item.getAlias() != null ? item.getAlias() : item.getName();
			if (aliases.containsKey(item))
			{
				// The whole item is a column of the derived table, read back under its label.
				result.add(new ParameterExpression((TableReference) null, aliases.get(item).getName(), label));
				continue;
			}
			AbstractTaggedValue rewritten = replaceAliases(item, aliases);
			if (!(rewritten instanceof NamedNode))
				return null;
			result.add((NamedNode) rewritten);
		}
		return result;
	}
}
