package WelveVex;

/**
 * Table reference transformation policy that rebuilds table references per kind
 * and decides which references are included or expanded.
 */
final class QueryNodeFilter implements RefPolicy
{

	private boolean skipNested = false;

	/**
	 * Creates a new QueryNodeFilter with the specified nested join handling.
	 *
	 * @param skipNested true to expand, rather than include, nested joins
	 *                   that have an alias
	 */
	public QueryNodeFilter(boolean skipNested)
	{
		this.skipNested = skipNested;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableReference createEntry(TableReference node, TableKind kind)
	{
		// Simple tables and join parts are rebuilt with catalog, schema, table and alias.
		if (TableKind.SimpleTable == kind)
		{
			return new TableReference(node.getCatalog(), node.getSchema(), node.getTable(), node.getAlias());
		}
		if (TableKind.NestedJoin == kind)
		{
			return new TableReference(node.getAlias(), node.getParent());
		}
		if (TableKind.NestedQuery == kind)
		{
			return new TableReference(node.getNested(), node.getAlias());
		}
		if (TableKind.JoinPart == kind)
		{
			return new TableReference(node.getCatalog(), node.getSchema(), node.getTable(), node.getAlias());
		}
		// Any other kind keeps only table and alias.
		return new TableReference(node.getTable(), node.getAlias());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldCollect(TableReference node, TableKind kind)
	{
		// With skipNested, an aliased nested join is excluded here and expanded by shouldDescend,
		// so the two methods must stay opposite for it.
		if (TableKind.NestedJoin == kind)
		{
			if (this.skipNested)
			{
				if (hasContent(node.getAlias()))
				{
					return false;
				}
			}
		}
		if (kind == TableKind.Pivot)
		{
			return false;
		}
		// A node with a source but no alias is always excluded, for any kind.
		if (node.hasSource() && !node.isAliased())
		{
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean shouldDescend(TableReference node, TableKind kind)
	{
		// Only aliased nested joins with skipNested on are expanded; everything else returns
		// false.
		if (TableKind.NestedJoin == kind)
		{
			if (this.skipNested)
			{
				if (hasContent(node.getAlias()))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hasContent(String value)
	{
		return !ExpressionParser.isEmpty(value);
	}

}
