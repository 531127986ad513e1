package WelveVex;

class WrappedResultFactory extends MysqlBinlogSource
{
	public WrappedResultFactory(MySqlDataContext context,ConfigSource config)
	{
		super(context, config);
	}

	@Override
	public ResultSet2 openStream(CdcReader connection,ParamList params)throws Exception
	{
		// The cast requires the base openStream to return a BinlogResultSet, or it throws
		// ClassCastException.
		return new SyncAwareResultSet((BinlogResultSet) super.openStream(connection, params));
	}
}
