package WelveVex;

/**
 * Default implementation of ValueAccessor for columns.
 * 
 */
class ColumnAccessor implements ValueAccessor 
{
	/** The query attribute to retrieve */
	private ColumnInfo2 expression;
	/** This expressions position */
	private int position;
	
	/**
	 * Create a new ColumnAccessor.
	 * 
	 * @param expression
	 *            the query attribute
	 * @param position
	 *            this expressions position.
	 */
	public ColumnAccessor(ColumnInfo2 expression,
			int position) 
	{
		this.expression = expression;
		this.position = position;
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
	public Object getValue(ResultSet2 data,
			int position) throws Exception 
	{
		// Reads by column name; the int passed in is the java.sql.Types code to convert to.
		return data.getValue(TableBuilder.findColumnIndex(data.getColumns(), expression.getName(), true), position);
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
		// Builds new metadata on each call from the stored position.
		return new ColumnInfo2(position, expression);
	}

}
