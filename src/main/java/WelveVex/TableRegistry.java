package WelveVex;

/**
 * Holds bare tables by name; as a rule for ExpressionUtils.transform it points each column
 * reference whose unqualified table name is a registered one at the registered table, so the
 * references follow a table that was rebuilt.
 */
final class TableRegistry implements NodeRule
{
	private final CloneableArrayList<TableReference> tables = new CloneableArrayList<TableReference>();

	/**
	 * Adds a table; a table of the same name registered earlier is replaced.
	 */
	public void register(TableReference table)
	{
		TableReference existing = find(table.getTable());
		if (existing != null)
			tables.remove(existing);
		tables.add(table);
	}

	private TableReference find(String name)
	{
		for (TableReference table : tables)
		{
			if (StringUtils2.equalsIgnoreCase(table.getTable(), name))
				return table;
		}
		return null;
	}

	@Override
	public boolean matches(AbstractTaggedValue node, AbstractTaggedValue parent)
	{
		if (!(node instanceof ParameterExpression))
			return false;
		TableReference ref = ((ParameterExpression) node).getNamespace();
		// A reference with a schema or catalog names another table, not the bare one.
		if (ref == null || ref.getSchema() != null || ref.getCatalog() != null)
			return false;
		TableReference table = find(ref.getTable());
		return table != null && table != ref;
	}

	@Override
	public AbstractTaggedValue rewrite(AbstractTaggedValue node, AbstractTaggedValue parent)
	{
		ParameterExpression column = (ParameterExpression) node;
		TableReference table = find(column.getNamespace().getTable());
		return new ParameterExpression(table, column.getName(), column.getAlias(), column.getParent(), column.hasAlias(),
				column.getAlias2());
	}
}
