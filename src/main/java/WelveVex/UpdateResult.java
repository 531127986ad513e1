package WelveVex;

/**
 * The result of a statement that changes data: a ResultSetBuilder that is itself the result it
 * builds. Made from a count, it is a result with no rows that reports that many rows affected.
 */
public class UpdateResult extends ResultSetBuilder implements ResultSet2
{
	public UpdateResult(Object connection, ResultSet2 source)
	{
		super(connection, source);
	}

	public UpdateResult(int count, ResultSet2 source)
	{
		super(null, source);
		fetchCount(count);
	}

	public UpdateResult(int count)
	{
		this(count, null);
	}

	@Override
	public UpdateResult applyMapping(FormulaConverter readers, ResultBuilder metadata, StatementNode node, boolean useAlias)
		throws Exception
	{
		super.applyMapping(readers, metadata, node, useAlias);
		return this;
	}

	@Override
	public boolean previous() throws Exception
	{
		return build().previous();
	}

	@Override
	public boolean next() throws Exception
	{
		return build().next();
	}

	@Override
	public boolean absolute(int index) throws Exception
	{
		return build().absolute(index);
	}

	@Override
	public void close() throws Exception
	{
		build().close();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		return build().getColumns();
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		return build().getValue(index);
	}

	@Override
	public Object getValue(int index, int type) throws Exception
	{
		return build().getValue(index, type);
	}

	@Override
	public int getColumnCount()
	{
		return build().getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return build().getRowCount();
	}

	@Override
	public void setListener(Options2 listener)
	{
		build().setListener(listener);
	}
}
