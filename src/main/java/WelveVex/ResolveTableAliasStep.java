package WelveVex;

import java.util.List;

/**
 * Normalization step for the ResolveTableAlias kind: each column reference of a select that names
 * one of its tables, by alias or by name, is pointed at that table, with its catalog, schema, name
 * and alias, so the reference carries the table it reads rather than only the name written
 * before the dot. An unqualified reference in a select of one table is pointed at that table. The
 * select list, WHERE and HAVING are resolved; both sides of a set operation, derived tables and
 * subqueries are resolved the same way.
 */
final class ResolveTableAliasStep extends NormalizationStep
{
	private List<Exception> errors;

	public ResolveTableAliasStep(Criteria context, List<Exception> errors)
	{
		super(NormalizationKind.ResolveTableAlias, context);
		this.errors = errors;
	}

	@Override
	protected void visit(StatementNode node)
	{
		try
		{
			rewriteQuery((Query) node);
		}
		catch (Exception e)
		{
			errors.add(e);
		}
	}

	@Override
	protected boolean accepts(StatementNode node)
	{
		return isCandidate(node);
	}

	private static void rewriteQuery(Query query)
	{
		forEachSelect(query, ResolveTableAliasStep::resolveSelect);
	}

	private static void resolveSelect(SelectQuery select)
	{
		CloneableArrayList<TableReference> tables = new CloneableArrayList<TableReference>();
		for (TableReference table : select.getTableSources())
			collectTables(table, tables);

		AliasResolver resolver = new AliasResolver(tables);
		CloneableArrayList<NamedNode> items = select.getTableRefs();
		for (int i = 0; i < items.size(); i++)
		{
			NamedNode item = items.get(i);
			NamedNode resolved = (NamedNode) ExpressionUtils.transform(item, null, resolver);
			if (resolved != item)
				items.set(i, resolved);
		}
		rewriteConditions(select, condition -> ExpressionUtils.transform(condition, null, resolver));
	}

	/**
	 * The plain tables along the join chain of a table; derived tables are resolved on their own.
	 */
	private static void collectTables(TableReference table, CloneableArrayList<TableReference> tables)
	{
		while (table != null)
		{
			if (table.hasNested())
				rewriteQuery(table.getNested());
			else if (table.hasParent())
				collectTables(table.getParent(), tables);
			else if (!table.hasSource() && table.getTable() != null)
				tables.add(table);
			table = table.hasCondition() ? table.getCondition().getTable() : null;
		}
	}

	/**
	 * Rule that replaces a column reference resolved to a table; subqueries met on the way are
	 * resolved against their own tables.
	 */
	private static final class AliasResolver implements NodeRule
	{
		private final CloneableArrayList<TableReference> tables;

		AliasResolver(CloneableArrayList<TableReference> tables)
		{
			this.tables = tables;
		}

		@Override
		public boolean matches(AbstractTaggedValue node, AbstractTaggedValue parent)
		{
			if (node instanceof WrappedExpression)
			{
				rewriteQuery(((WrappedExpression) node).getExpression());
				return false;
			}
			if (node instanceof SubqueryNode)
				rewriteQuery(((SubqueryNode) node).getInner());
			else if (node instanceof ValueWrapper)
				rewriteQuery(((ValueWrapper) node).getValue());
			if (!(node instanceof ParameterExpression) || node instanceof WildcardSelectItem)
				return false;
			TableReference table = resolve(((ParameterExpression) node).getNamespace());
			return table != null && table != ((ParameterExpression) node).getNamespace();
		}

		@Override
		public AbstractTaggedValue rewrite(AbstractTaggedValue node, AbstractTaggedValue parent)
		{
			ParameterExpression column = (ParameterExpression) node;
			TableReference table = resolve(column.getNamespace());
			TableReference ref = new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias());
			return new ParameterExpression(ref, column.getName(), column.getAlias(), column.getParent(), column.hasAlias(),
					column.getAlias2());
		}

		/**
		 * The table a qualifier names: by alias first, then by name; for no qualifier, the only
		 * table. Null when none or several match.
		 */
		private TableReference resolve(TableReference qualifier)
		{
			if (qualifier == null)
				return tables.size() == 1 ? tables.get(0) : null;
			if (qualifier.getSchema() != null || qualifier.getCatalog() != null)
				return null;
			String name = qualifier.getTable();
			for (TableReference table : tables)
			{
				if (StringUtils2.equalsIgnoreCase(table.getAlias(), name))
					return table;
			}
			TableReference found = null;
			for (TableReference table : tables)
			{
				if (StringUtils2.equalsIgnoreCase(table.getTable(), name))
				{
					if (found != null)
						return null;
					found = table;
				}
			}
			return found;
		}
	}
}
