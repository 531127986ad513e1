/*
 * Presents a CdcReader as a statement handle. SQL text, connection options, query timeout and
 * escape processing are read from and written to that reader, so changes reach anything else
 * sharing it; the request, stats, table and closed flag live only here. getParameters returns null
 * whatever setParameters was given.
 */
package WelveVex;

class StatementWrapper implements StatementHandle, ExtendedConnection {
	private CdcReader connection;
	private DataMetadata request;
	private TableReference table;

	private ProcessorChain stats = null;
	private boolean closed = false;

	public StatementWrapper(CdcReader connection, DataMetadata request,
							ProcessorChain stats) {
		this.connection = connection;
		this.request = request;
		this.stats = stats;
	}

	@Override
	public ConnectionProperties getConnection() {
		// Returns the reader's options, not the reader itself, which getReader gives.
		return connection.getOptions();
	}

	@Override
	public String getSql() {
		return connection.getSql();
	}

	@Override
	public DataMetadata getRequest() {
		return request;
	}

	@Override
	public void setRequest(DataMetadata ps) {
		request = ps;
	}

	@Override
	public ParamList getParameters() {
		return null;
	}

	@Override
	public void setParameters(ParamList params) {
	}

	/**
	 * isClosed keeps its value; only setClosed changes it.
	 */
	@Override
	public void close() throws Exception {
		// do nothing
	}

	@Override
	public void setClosed(boolean val) {
		this.closed = val;
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public int getQueryTimeout() {
		return connection.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int timeout) {
		connection.setQueryTimeout(timeout);
	}

	@Override
	public boolean isEscapeProcessing() {
		return connection.isEscapeProcessing();
	}

	@Override
	public void setEscapeProcessing(boolean val) {
		connection.setEscapeProcessing(val);
	}

	@Override
	public CdcReader getReader() {
		return connection;
	}

	@Override
	public void setStats(ProcessorChain stats) {
		this.stats = stats;
	}

	@Override
	public ProcessorChain getStats() {
		return stats;
	}

	/**
	 * True once a non-null stats object was passed to the constructor or to setStats.
	 */
	@Override
	public boolean hasStats() {
		return (stats != null);
	}


	@Override
	public void setTable(TableReference table) {
		this.table = table;
	}

	@Override
	public TableReference getTable() {
		return table;
	}
}
