/*
 * Forward-only result set over an in-memory list of MetadataTable rows. next() moves a 0-based
 * index and sets the current row. getValue reads the raw value by column name and passes it
 * through the converter. previous and absolute always return false, and close can empty the
 * supplied list.
 */
package WelveVex;

import java.util.List;

public final class RowSet2
	implements ResultSet2
{
	private final UpperCaseColumnInfo[] columns;
	private final List<MetadataTable> rows;
	private final ValueConverter2 converter;
	private int index;
	private MetadataTable currentRow;

	private final boolean closeRows;

	public RowSet2(ColumnInfo2[] columns, List<MetadataTable> rows, ValueConverter2 converter)
	{
		this(columns, rows, converter, true);
	}

	public RowSet2(ColumnInfo2[] columns,
				   List<MetadataTable> rows,
				   ValueConverter2 converter,
				   boolean close)
	{
		// A null or empty column array becomes a zero-length array; an array whose first element
		// is already UpperCaseColumnInfo is kept as is, otherwise it is converted.
		if (columns == null || columns.length <= 0)
			this.columns = new UpperCaseColumnInfo[0];
		else if (columns[0] instanceof UpperCaseColumnInfo)
			this.columns = (UpperCaseColumnInfo[])columns;
		else
			this.columns = HeaderListUtil.toMlbArray(columns);

		closeRows = close;
		// The caller's list is kept by reference, so clearing it on close empties the caller's
		// list too.
		this.rows = rows;
		this.converter = converter;

		// Index -1 means before the first row, so the first next() reads row 0.
		index = -1;
		currentRow = null;
	}

	@Override
	public boolean previous()
		throws Exception
	{
		return false;
	}

	@Override
	public boolean next()
		throws Exception
	{
		if (rows == null)
			return false;

		// With 2 rows, index goes -1 to 0, then 0 to 1, and the third call returns false.
		if ((index + 1) >= rows.size())
			return false;

		currentRow = rows.get(++index);
		return true;
	}

	/**
	 *  Gets whether the value is null.
	 */
	@Override
	public boolean absolute(int i) throws Exception
	{
		return false;
	}

	@Override
	public void close()
		throws Exception
	{
		currentRow = null;
		index = -1;

		// The three-argument constructor sets closeRows to true, so by default close also clears
		// the rows.
		if (rows != null && closeRows)
			rows.clear();
	}

	@Override
	public void setListener(Options2 eventHandler)
	{
	}

	/**
	 * Gets the columns of the result set.
	 */
	@Override
	public ColumnInfo2[] getColumns()
		throws Exception
	{
		return columns;
	}

	/**
	 * Gets the value at the 0-based column index.
	 */
	@Override
	public Object getValue(int columnIndex)
		throws Exception
	{
		// Uses the column's own SQL type as the conversion target.
		return getValue(columnIndex, columns[columnIndex].getSqlType());
	}

	@Override
	public Object getValue(int columnIndex, int targetType)
		throws Exception
	{
		// Returns null before the first next() and after close.
		if (currentRow == null)
			return null;

		ColumnInfo2 info = columns[columnIndex];
		return converter.convertValue(currentRow.getRaw(info.getName()), targetType, 0xFF);
	}

	/**
	 * Returns the number of columns in this result set.
	 */
	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public int getRowCount()
		throws Exception
	{
		// Counts every row in the list, regardless of the current position.
		if (rows == null)
			return 0;

		return rows.size();
	}
}
