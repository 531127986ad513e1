package WelveVex;

import java.sql.Types;

/**
 * ValueAccessor for a column of a CROSS APPLY select list that neither a table-valued function nor
 * the modified query provides: it reads NULL for every row.
 */
class NullAccessor implements ValueAccessor
{
	/** The select list item the column stands for */
	private NamedNode column;

	public NullAccessor(NamedNode column)
	{
		this.column = column;
	}

	/*
	 * @see ValueAccessor#hasValue()
	 */
	@Override
	public boolean hasValue()
	{
		return false;
	}

	/*
	 * @see ValueAccessor#getValue(ResultSet2, int)
	 */
	@Override
	public Object getValue(ResultSet2 data, int position) throws Exception
	{
		return null;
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
		// A nullable string column named by the item's alias, or its name when it has none.
		String name = column.getAlias() != null ? column.getAlias() : column.getName();
		return new ColumnInfo2(name, Types.VARCHAR, 2000);
	}
}
