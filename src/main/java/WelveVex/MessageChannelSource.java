/*
 * A schema processor whose run and finish do nothing; its one piece of real work is createResult,
 * which wraps the current filters in a RowSet2 using the default mode.
 */
package WelveVex;

final class MessageChannelSource extends AbstractSchemaProcessor
{
	/**
	 * Creates a new instance of MessageChannelSource.
	 */
	public MessageChannelSource(ColumnInfo2[] bootstrapColumns)
	{
		// The first base argument is null; only the bootstrap columns are passed up.
		super(null, bootstrapColumns);
	}

	@Override
	public void run() {}

	@Override
	public ResultSet2 createResult() throws Exception { return new RowSet2(this.filters, null, defaultMode); }

	@Override
	public void finish() throws Exception { }
}
