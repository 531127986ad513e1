package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the result a statement hands back: an update count, rows held in memory, or the source
 * result read through a query's columns. The connection is the session the result belongs to; the
 * source is the result read by applyFilter, and may be null for the other forms.
 */
public class ResultSetBuilder
{
	protected final Object connection;
	protected final ResultSet2 source;
	protected ResultSet2 result;
	private ColumnInfo2[] columns = new ColumnInfo2[0];
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int count = -1;

	public ResultSetBuilder(Object connection, ResultSet2 source)
	{
		this.connection = connection;
		this.source = source;
	}

	/**
	 * A result with no rows that reports count rows affected.
	 */
	public ResultSetBuilder fetchCount(int count)
	{
		this.count = count;
		this.result = new Rows(new ColumnInfo2[0], new ArrayList<Object[]>(), count);
		return this;
	}

	public ResultSetBuilder setCount(int count)
	{
		return fetchCount(count);
	}

	public ResultSetBuilder withCount(int count)
	{
		return fetchCount(count);
	}

	public ResultSetBuilder setAffectedRows(int count)
	{
		return fetchCount(count);
	}

	/**
	 * A result holding the rows given; each row is a Vector of values in column order, and a null
	 * row has no values.
	 */
	public ResultSetBuilder fetchRows(ColumnInfo2[] columns, Vector rows)
	{
		this.columns = columns == null ? new ColumnInfo2[0] : ColumnInfo2.from(columns);
		this.rows.clear();
		if (rows != null)
			for (Object row : rows)
				this.rows.add(toArray(row));
		this.result = new Rows(this.columns, new ArrayList<Object[]>(this.rows), -1);
		return this;
	}

	public ResultSetBuilder fetchSingleRow(ColumnInfo2[] columns, Vector row)
	{
		Vector rows = new Vector();
		if (row != null && row.size() > 0)
			rows.add(row);
		return fetchRows(columns, rows);
	}

	public ResultSetBuilder addRows(ColumnInfo2[] columns, Vector rows)
	{
		return fetchRows(columns, rows);
	}

	public ResultSetBuilder setRows(ColumnInfo2[] columns, Vector rows)
	{
		return fetchRows(columns, rows);
	}

	/**
	 * Adds one row, read from the item by the names of the columns.
	 */
	public void add(Column3 item) throws Exception
	{
		rows.add(readItem(item));
	}

	public int size()
	{
		return rows.size();
	}

	/**
	 * The source, read through the columns of the query node: each column is mapped to the source's
	 * column of that name, or computed.
	 */
	public ResultSetBuilder applyFilter(FormulaConverter readers, StatementNode node, boolean useAlias) throws Exception
	{
		ResultSetWrapper wrapper = new ResultSetWrapper((SessionContext) connection, node, source);
		wrapper.setReaderFactory(readers);
		wrapper.setUseAlias(useAlias);
		wrapper.open();
		this.result = wrapper;
		return this;
	}

	public ResultSetBuilder queryTable(FormulaConverter readers, StatementNode node, boolean useAlias) throws Exception
	{
		return applyFilter(readers, node, useAlias);
	}

	/**
	 * Like applyFilter, with the query's own column descriptions.
	 */
	public ResultSetBuilder applyMapping(FormulaConverter readers, ResultBuilder metadata, StatementNode node, boolean useAlias)
		throws Exception
	{
		ResultSetWrapper wrapper = new ResultSetWrapper((SessionContext) connection, node, source);
		wrapper.setReaderFactory(readers);
		wrapper.setMetadataProvider(metadata);
		wrapper.setUseAlias(useAlias);
		wrapper.open();
		this.result = wrapper;
		return this;
	}

	/**
	 * The rows of the items, one per item, under the columns given. The table names where the
	 * items come from.
	 */
	public ResultSet2 queryTable(QueryStats columns, List<Column3> items, TableReference table) throws Exception
	{
		ColumnInfo2[] cols = new ColumnInfo2[columns == null ? 0 : columns.count()];
		for (int i = 0; i < cols.length; i++)
			cols[i] = columns.get(i);
		this.columns = cols;
		if (items != null)
			for (Column3 item : items)
				rows.add(readItem(item));
		this.result = new Rows(cols, new ArrayList<Object[]>(rows), -1);
		return this.result;
	}

	/**
	 * The items' rows, read through the statement's columns.
	 */
	public ResultSet2 queryJoin(ParsedStatement statement, QueryStats columns, List<Column3> items, TableReference table)
		throws Exception
	{
		ResultSet2 rows = queryTable(columns, items, table);
		return new ResultSetBuilder(connection, rows).applyFilter(new FormulaConverter(), statement.getNode(), true).build();
	}

	private Object[] readItem(Column3 item) throws Exception
	{
		Object[] values = new Object[columns.length];
		for (int i = 0; i < columns.length; i++)
			values[i] = item == null ? null : item.getRaw(columns[i].getName());
		return values;
	}

	private static Object[] toArray(Object row)
	{
		if (row == null)
			return new Object[0];
		if (row instanceof Object[])
			return (Object[]) row;
		return ((List<?>) row).toArray();
	}

	public ResultSet2 build()
	{
		if (result == null)
			result = new Rows(columns, new ArrayList<Object[]>(rows), count);
		return result;
	}

	public ResultSet2 getResultSet()
	{
		return build();
	}

	public ResultSet2 getCursor()
	{
		return build();
	}

	/**
	 * Rows held in memory, or only an update count.
	 */
	static class Rows implements ResultSet2
	{
		private final ColumnInfo2[] columns;
		private final List<Object[]> rows;
		private final int updateCount;
		private int index = -1;
		private boolean closed;
		private Options2 listener;

		Rows(ColumnInfo2[] columns, List<Object[]> rows, int updateCount)
		{
			this.columns = columns;
			this.rows = rows;
			this.updateCount = updateCount;
		}

		@Override
		public boolean previous()
		{
			return !rows.isEmpty();
		}

		@Override
		public boolean next() throws Exception
		{
			if (closed || index >= rows.size())
				return false;
			index++;
			if (index >= rows.size())
				return false;
			if (listener != null)
				listener.handle(rows.get(index));
			return true;
		}

		@Override
		public boolean absolute(int column)
		{
			return getValue(column) == null;
		}

		@Override
		public void close()
		{
			closed = true;
		}

		@Override
		public ColumnInfo2[] getColumns()
		{
			return columns;
		}

		@Override
		public Object getValue(int column)
		{
			if (index < 0 || index >= rows.size())
				return null;
			Object[] row = rows.get(index);
			return column < 0 || column >= row.length ? null : row[column];
		}

		@Override
		public Object getValue(int column, int type) throws Exception
		{
			Object value = getValue(column);
			if (value == null)
				return null;
			switch (type) {
				case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
				case Types.LONGNVARCHAR:
					return value.toString();
				default:
					if (value instanceof String) {
						int scale = column < columns.length ? columns[column].getScale() : 0;
						return ValueConverter2.template.convertValue((String) value, type, scale);
					}
					return value;
			}
		}

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public int getRowCount()
		{
			return updateCount >= 0 ? updateCount : rows.size();
		}

		@Override
		public void setListener(Options2 listener)
		{
			this.listener = listener;
		}
	}
}
