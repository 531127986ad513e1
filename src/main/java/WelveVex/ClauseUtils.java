package WelveVex;

import java.util.List;

/**
 * Tests on the clauses of a parsed query that the rewriters use to decide whether a rewrite
 * applies: aggregates in a select list, join chains that can be flattened, FROM lists that can be
 * turned into joins.
 */
public final class ClauseUtils
{
	private ClauseUtils()
	{
	}

	/**
	 * Whether any item of the list is an aggregate.
	 */
	public static boolean hasAggregates(List<? extends AbstractTaggedValue> items)
	{
		if (items == null)
			return false;
		for (AbstractTaggedValue item : items)
		{
			if (item != null && item.isAggregate())
				return true;
		}
		return false;
	}

	/**
	 * Whether the join has no ON condition, so there is nothing in it to move or split.
	 */
	public static boolean isEmpty(JoinSpec join)
	{
		return join == null || !join.hasCondition();
	}

	public static boolean isNotEmpty(List<?> items)
	{
		return items != null && items.size() > 0;
	}

	/**
	 * A select without table references is left out: there is no table to look its columns up in.
	 */
	public static boolean isExcluded(List<?> tableRefs)
	{
		return !isNotEmpty(tableRefs);
	}

	/**
	 * A select whose FROM list names more than one source can have those sources joined.
	 */
	public static boolean canConvertToJoins(SelectQuery select)
	{
		CloneableArrayList<TableReference> sources = select == null ? null : select.getTableSources();
		return sources != null && sources.size() > 1;
	}

	/**
	 * Whether the join chain of the table holds a parenthesized join, which flattening turns into
	 * plain joins.
	 */
	public static boolean needsNormalization(TableReference table)
	{
		for (JoinSpec join : joinsOf(table))
		{
			TableReference right = join.getRightTable();
			if (right != null && right.hasParent())
				return true;
		}
		return false;
	}

	/**
	 * Joins can be flattened into one chain only when none of them is an outer join, since the
	 * grouping of outer joins changes their result.
	 */
	public static boolean isNormalizable(TableReference table)
	{
		for (JoinSpec join : joinsOf(table))
		{
			if (join.isOuter())
				return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private static CloneableArrayList<JoinSpec> joinsOf(TableReference table)
	{
		CloneableArrayList joins = new CloneableArrayList();
		ExpressionParser.collectJoins(joins, table);
		return joins;
	}
}
