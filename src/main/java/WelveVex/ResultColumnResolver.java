/*
 * Supplies a named column's value from each ResultSet2 row. prepare resolves the column's type,
 * size, precision and scale through the context once and caches them. execute finds the column's
 * position in the row's column list and caches it after the first search succeeds.
 */
package WelveVex;

class ResultColumnResolver extends StreamHandlerAdapter
{
	private final NamedNode column;
	private ConversionInfo columnInfo;
	private String lowerName;
	private int index;

	public ResultColumnResolver(NamedNode column)
	{
		this.column = column;
		index = -1;
	}

	@Override
	public Object execute(EvaluationContext context, ResultSet2 data) throws Exception
	{
		return data.getObject(findIndex(data.getColumns()));
	}

	@Override
	public ConversionInfo prepare(EvaluationContext context) throws Exception
	{
		if (null == columnInfo)
		{
			ColumnInfo2 ci = context.resolve(column);
			if (null == ci)
				throw Messages3.createError("", "The column '{0}' was not found.", new Object[]{column.hasAlias() ? column.getName() : column.getAlias()});

			columnInfo = new ConversionInfo(ci.getType(), ci.getSize(), ci.getPrecision(), ci.getScale());
		}
		return columnInfo;
	}

	public String getLowerName() {
		if (null == lowerName) lowerName = column.getName().toLowerCase();
		return lowerName;
	}

    private int findIndex(ColumnInfo2[] columns) throws Exception
	{
		// Once found, the index is kept for every later call, so the first column layout searched
		// fixes the position.
		if (-1 == index)
		{
			if (null != columns)
			{
				TableReference ns = column.getNamespace();
				String alias = column.getAlias();
				for (int i = 0; i < columns.length; i++)
				{
					ColumnInfo2 ci = columns[i];
					String str;
					// The table check passes when there is no namespace, no namespace alias or no
					// table name on the column. Otherwise both the table and the alias must match
					// case-insensitively, and the first match wins.
					if ((null == ns || null == (str = ns.getAlias()) || null == ci.getTableName() || StringUtil2.equalsIgnoreCase(str, ci.getTableName())) && StringUtil2.equalsIgnoreCase(alias, ci.getName()))
					{
						index = i;
						break;
					}
				}
			}
			
			if (-1 == index) throw Messages3.createError("Formula", "Unable to find the '{0}' column in the ResultSet.", new Object[]{column.hasAlias() ? column.getAlias() : column.getName()});
		}
		return index;
	}
}
