package WelveVex;

/**
 * ValueAccessor for a column of a CROSS APPLY select list that a table-valued function provides:
 * it reads the column's value from the function's current row.
 */
class ProjectedColumn implements ValueAccessor
{
	/** This column's position in the select list */
	private int position;
	/** The function that produces the rows */
	private StreamControl function;
	/** The column's definition in the function */
	private ColumnSpec definition;
	/** The name the column is returned under */
	private String alias;

	public ProjectedColumn(int position, StreamControl function, ColumnSpec definition, String alias)
	{
		this.position = position;
		this.function = function;
		this.definition = definition;
		this.alias = alias;
	}

	/*
	 * @see ValueAccessor#hasValue()
	 */
	@Override
	public boolean hasValue()
	{
		return true;
	}

	/*
	 * @see ValueAccessor#getValue(ResultSet2, int)
	 */
	@Override
	public Object getValue(ResultSet2 data, int dataType) throws Exception
	{
		// Without a function or a definition the column has no value in any row.
		if (function == null || definition == null)
			return null;
		return function.decodeValue(definition.name);
	}

	/*
	 * @see ValueAccessor#getKeyName(ResultSet2)
	 */
	@Override
	public String getKeyName(ResultSet2 data) throws Exception
	{
		return null;
	}

	/*
	 * @see ValueAccessor#getMetadata()
	 */
	@Override
	public ColumnInfo2 getMetadata()
	{
		// The function yields text, so the column is a string column at this position.
		return new ColumnInfo2(position, alias != null ? alias : (definition != null ? definition.name : null));
	}
}
