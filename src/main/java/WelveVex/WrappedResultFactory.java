package WelveVex;

class WrappedResultFactory extends MysqlBinlogSource
{
	public WrappedResultFactory(MySqlDataContext context,ConfigSource config)
	{
		super(context, config);
	}

	@Override
	public ResultSet2 execute(ConnectionHandle connection,ParamList params)throws Exception
	{
		// The cast requires the base execute to return a BinlogResultSet, or it throws
		// ClassCastException.
		BinlogResultSet rs = (BinlogResultSet) super.execute(connection, params);
		return new SyncAwareResultSet(rs);
	}
}
