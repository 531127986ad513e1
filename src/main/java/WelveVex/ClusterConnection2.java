/*
 * Wraps a SessionContext and forwards almost every call to it, adding failover across a
 * comma-separated list of servers and ports. The lists come from the delegate's "server" and
 * "port" properties at construction, or from later setProperty calls, and cluster mode turns on
 * once both are present. handleFailure decides whether an exception, or an alert recorded earlier
 * by onAlert, calls for a switch; failover then moves serverIndex forward and retries conn.begin
 * until a server accepts. quoteIdentifier reports the current server and port by that index, and
 * onAlert is the only event callback that keeps any state.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ClusterConnection2 implements SessionContext, RowEventSink {

	/**
	 * Receives every forwarded call; it is also the property source that loadServers reads when
	 * the object is built.
	 */
	private SessionContext delegate;
	/**
	 * Position in both servers and ports, so the same index picks a matching host and port; it
	 * starts at 0 and only failover moves it.
	 */
	private int serverIndex = 0;
	/**
	 * Gates handleFailure and the Server/Port answers in quoteIdentifier; it stays false while
	 * either list is missing.
	 */
	private boolean clusterActive = false;
	private ArrayList<String> ports;
	private ArrayList<String> servers;
	/**
	 * Set by onAlert and cleared by a successful failover, so an alert can trigger a switch even
	 * when the exception passed to handleFailure is unrelated.
	 */
	private Exception lastError;
	public ClusterConnection2(SessionContext delegate)	{
		this.delegate = delegate;
		// Reads the delegate's own server and port properties at once, so a comma-separated list
		// given before construction already enables cluster mode.
		this.loadServers(delegate);
	}

	public SessionContext getDelegate()
	{
		return this.delegate;
	}

	@Override
	public RewriteOptions getRewriteOptions(String sql)
	{
		return this.delegate.getRewriteOptions(sql);
	}

	@Override
	public String getUserConnectionId()
	{
		return this.delegate.getUserConnectionId();
	}

	@Override
	public java.util.List<java.lang.String> getPropertyNames()
	{
		return this.delegate.getPropertyNames();
	}

	@Override
	public ConnectionFacade createContext(boolean createConnection) throws Exception
	{
		return this.delegate.createContext(createConnection);
	}

	@Override
	public ColumnReferenceSet fetchKeys(String catalog, String schema, String table, boolean refresh) throws Exception
	{
		return this.delegate.fetchKeys(catalog, schema, table, refresh);
	}

	@Override
	public ColumnMetaDataSet fetchIndexes(String catalog, String schema, String table, boolean refresh) throws Exception
	{
		return this.delegate.fetchIndexes(catalog, schema, table, refresh);
	}

	@Override
	public CallableParameterInfo findProcedure(String catalog, String schema, String procedure) throws Exception
	{
		return this.delegate.findProcedure(catalog, schema, procedure);
	}

	@Override
	public CacheOptions getSyncStore()
	{
		return this.delegate.getSyncStore();
	}

	@Override
	public ConnectionStateStore getConnectionStateStore()
	{
		return this.delegate.getConnectionStateStore();
	}

	@Override
	public ColumnInfo2[] fetchColumns(String catalog, String schema, String table, ColumnLookupOptions options) throws Exception
	{
		return this.delegate.fetchColumns(catalog, schema, table, options);
	}

	@Override
	public FunctionResolver findMatcher(ColumnSource table) throws Exception
	{
		return this.delegate.findMatcher(table);
	}

	/**
	 * Returns true only when a switch to another server succeeded; with cluster mode off it
	 * returns false without looking at the exception.
	 */
	public boolean handleFailure(Exception ex, ConnectionFacade conn)
	{
		if(!clusterActive) {
			return false;
		}

		// Walks the cause chain, so a ClusterException wrapped several levels deep still triggers
		// failover.
		Throwable curr = ex;
		while(curr != null) {
			// A closed connection counts only when the top-level message contains "connection
			// refused" in any letter case, e.g. "Connection Refused: host down".
			if ((curr instanceof ClusterException) || (ex instanceof ClusterException) || (curr instanceof ConnectionClosedException && ex.getMessage().toLowerCase().contains("connection refused"))) {
				return this.failover(ex, conn);
			}
			curr = curr.getCause();
		}

		// Without a matching exception, an alert recorded earlier through onAlert still forces a
		// failover attempt.
		if(lastError != null && lastError instanceof ClusterException) {
			return this.failover(lastError, conn);
		}
		return false;
	}
	@Override
	public void flushPending() throws java.lang.Exception
	{
	}

	@Override
	public void sendCredentials(java.lang.String arg0, java.lang.String arg1, java.lang.String arg2)
		throws java.lang.Exception
	{
	}

	@Override
	public java.util.List<java.lang.String> getCatalogNames()
	{
		return this.delegate.getCatalogNames();
	}

	@Override
	public java.util.List<java.lang.String> splitQuery(java.lang.String arg0)
	{
		return this.delegate.splitQuery(arg0);
	}

	@Override
	public void onEvent(int arg0, java.lang.String arg1)
	{
	}

	@Override
	public QueryRunner openSession() throws java.lang.Exception
	{
		return this.delegate.openSession();
	}

	@Override
	public void onNamedEvent(java.lang.String arg0, int arg1, java.lang.String arg2)
	{
	}

	@Override
	public void onBytes(byte[] arg0, boolean arg1)
	{
	}

	@Override
	public int getMaxRows()
	{
		return 0;
	}

	@Override
	public BulkRowsManager getStatistics()
	{
		return null;
	}

	@Override
	public void close() throws DatabaseException
	{
	}

	@Override
	public void onAlert(int arg0, java.lang.String arg1)
	{
		// Records the alert as a ClusterException so that the next handleFailure call fails over
		// even if its own exception is generic.
		this.lastError = new ClusterException("ClusterConnection", "Connection disconnected.");
	}

	@Override
	public void onNotice(int arg0, java.lang.String arg1)
	{
	}

	@Override
	public void onEnd()
	{
	}
	@Override
	public String getDatabase()
	{
		return this.delegate.getDatabase();
	}
	/**
	 * Only a StatefulSession delegate can supply a URL; any other delegate gives null.
	 */
	public java.lang.String getConnectionUrl()
	{
		if(this.delegate instanceof StatefulSession)
		{
			return ((StatefulSession)this.delegate).getUrl();
		}
		return null;
	}

	@Override
	public void onEntry(byte[] arg0, java.lang.String arg1, java.lang.String arg2, java.lang.String arg3, boolean[] arg4)
	{
	}

	@Override
	public DateTimeFormat getCodec()
	{
		return this.delegate.getCodec();
	}

	@Override
	public ValueConverter2 getWriter() {
		return this.delegate.getWriter();
	}
	@Override
	public ValueConverter2 getReader() {
		return this.delegate.getReader();
	}

	@Override
	public void setProperty(String name, String value) throws DatabaseException {
		// Only a value with more than one comma-separated entry is kept here and withheld from the
		// delegate; a single value, e.g. "host1", falls through to the delegate unchanged.
		if(StringUtils2.equalsIgnoreCase(name, "Server")) {
			String[] values = StringUtils2.split(value, true, ",");
			if(values.length > 1) {
				this.servers = new ArrayList<String>();
				for(int i = 0; i < values.length;i++) {
					this.servers.add(values[i]);
				}

				// Both orders of setting Server and Port work: with Server "a,b" and Port "1,2",
				// whichever is set second turns cluster mode on, because ports must have at least
				// as many entries as servers.
				this.clusterActive = this.ports != null && this.ports.size() >= this.servers.size();
				return;
			}
		} else if(StringUtils2.equalsIgnoreCase(name, "Port")) {
			String[] values = StringUtils2.split(value, true, ",");
			if(values.length > 1) {
				this.ports = new ArrayList<String>();
				for(int i = 0; i < values.length;i++) {
					this.ports.add(values[i]);
				}

				this.clusterActive = this.servers != null && this.ports.size() >= this.servers.size();
				return;
			}
		}

		// Every other property, and a single-valued Server or Port, goes straight to the delegate.
		this.delegate.setProperty(name, value);
	}
	/**
	 * In cluster mode the names "Server" and "Port" resolve to the entries at serverIndex rather
	 * than being passed on to the delegate.
	 */
	@Override
	public String quoteIdentifier(String identifier) {
		if(clusterActive && StringUtils2.equalsIgnoreCase(identifier, "Server")) {
			return this.servers.get(this.serverIndex);
		} else if(clusterActive && StringUtils2.equalsIgnoreCase(identifier, "Port")) {
			return this.ports.get(this.serverIndex);
		}
		return this.delegate.quoteIdentifier(identifier);
	}

	/**
	 * Tries each other server once, in order after the current one, and stops at the first whose
	 * conn.begin succeeds, leaving serverIndex there.
	 */
	private boolean failover(Exception ex, ConnectionFacade conn) {

		int start = this.serverIndex;
		// Starting one past the current index and stopping when the position wraps back to it
		// skips the failed server; with three servers and index 0 it tries 1, then 2, and stops at
		// 3.
		int curr = start + 1;

		boolean isSuccess = false;
		while((curr % this.servers.size())  != (start % this.servers.size()))
		{
			// The modulo wraps the index, so serverIndex always stays a valid position in both
			// lists.
			this.serverIndex  = (curr++);
			this.serverIndex  = this.serverIndex % this.servers.size();
			try {
				// conn.begin is expected to connect through the Server and Port values that
				// quoteIdentifier now reports for the new index.
				conn.begin();
			} catch(Exception x) {
				// A server that also refuses is skipped; if every one refuses, serverIndex is left
				// on the last server tried and the method returns false.
				continue;
			}
			isSuccess = true;

			StringBuilder sb = new StringBuilder();
			String currentServer = this.servers.get(this.serverIndex);
			String currentPort = this.ports.get(this.serverIndex);

			sb.append("Switch to Server [").append(currentServer).append(":").append(currentPort).append("]");
			sb.append(", caused by [").append(StringUtils2.describeException(ex)).append("]");

			// The switch is logged only when the delegate has a logger, so a null logger does not
			// stop the switch itself.
			Logger3 logger = this.delegate.getLog();
			if(logger != null) {
				logger.logMessage(2,"[ |Q-Id]\t[INFO|Connec] Cluster",sb.toString(), "INFO", "Connec");
			}
			break;
		}

		if(isSuccess) {
			// Clearing the recorded alert stops it from triggering another failover on the next
			// handleFailure call.
			this.lastError = null;
		}
		return isSuccess;
	}

	/**
	 * The early return keeps lists that are already loaded from being appended to a second time.
	 */
	private void loadServers(ConnectionProperties props) {
		if (this.servers != null && this.ports != null) {
			return;
		}

		String server = props.getString("server");
		String port = props.getString("port");
		String[] vals = null;
		if (!StringUtils2.isEmpty(server)) {
			vals = StringUtils2.split(server, true, ",");
			// A single value is not a cluster and is left for the delegate to handle.
			if (vals.length > 1) {
				if (this.servers == null) {
					this.servers = new ArrayList<String>();
				}
				for (int i = 0; i < vals.length; i++) {
					this.servers.add(vals[i]);
				}
			}
		}

		if (!StringUtils2.isEmpty(port)) {
			vals = StringUtils2.split(port, true, ",");
			if (vals.length > 1) {
				if (this.ports == null) {
					this.ports = new ArrayList<String>();
				}

				for (int i = 0; i < vals.length; i++) {
					this.ports.add(vals[i]);
				}
			}
		}

		// Cluster mode is enabled only when both lists were loaded; setProperty likewise needs
		// both lists.
		if (this.ports != null && this.ports.size() > 0 && this.servers != null && this.servers.size() > 0) {
			this.serverIndex = 0;
			this.clusterActive = true;
		}
	}

	@Override
	public CacheConnector getServerInfo()
	{
		return this.delegate.getServerInfo();
	}

	@Override
	public String getVersionString()
	{
		return this.delegate.getVersionString();

	}

	@Override
	public ConnectionContext4 createChannel(boolean arg0) throws java.lang.Exception
	{
		return this.delegate.createChannel(arg0);
	}

	@Override
	public Object getOption(ConnectorProperty arg0)
	{
		return this.delegate.getOption(arg0);
	}

	@Override
	public String getUser()
	{
		return this.delegate.getUser();
	}

	@Override
	public Logger3 getLogger()
	{
		return this.delegate.getLogger();
	}

	@Override
	public String[] getStringArrayOption(ConnectorProperty arg0, String[] arg1)
	{
		return this.delegate.getStringArrayOption(arg0, arg1);

	}

	@Override
	public Hashtable<String,QueryStats> buildRowIndex(StatementNode arg0) throws java.lang.Exception
	{
		return this.delegate.buildRowIndex(arg0);
	}

	@Override
	public ColumnInfo2[] getColumnInfos(String arg0, String arg1, String arg2) throws Exception {
		return this.delegate.getColumnInfos(arg0, arg1, arg2);
	}

	@Override
	public NameList[] getCatalogs() throws Exception{
		return this.delegate.getCatalogs();
	}

	@Override
	public ConnectionFacade getCursorState() {
		return this.delegate.getCursorState();
	}

	@Override
	public ConnectionFacade getTransaction() {
		return this.delegate.getTransaction();
	}

	@Override
	public ConfigReader getTransactionState() {
		return this.delegate.getTransactionState();
	}

	@Override
	public SchemaDescriptor[] getSchemaSpecs(String catalog) throws Exception {
		return this.delegate.getSchemaSpecs(catalog);
	}

	@Override
	public String getStringOption(ConnectorProperty arg0, String arg1) {

		return this.delegate.getStringOption(arg0, arg1);

	}

	@Override
	public Object getProperty(ConnectorProperty arg0) {
		return this.delegate.getProperty(arg0);
	}

	@Override
	public TableInfo2[] getTableInfos(String catalog, String schema,
			String name) throws Exception {
		return this.delegate.getTableInfos(catalog, schema, name);
	}

	@Override
	public TableInfo2[] getViews(String catalog, String schema,
			String viewname) throws Exception {
		return this.delegate.getViews(catalog, schema, viewname);
	}
	@Override
	public LookupSpec[] getProcedureInfos(String arg0, String arg1, String arg2)
			throws Exception {
		return this.delegate.getProcedureInfos(arg0, arg1, arg2);
	}

	@Override
	public ProcedureParamInfo[] getProcedureColumnInfos(String arg0,
			String arg1, String arg2) throws Exception {
		return this.delegate.getProcedureColumnInfos(arg0, arg1, arg2);
	}

	@Override
	public boolean getBooleanProperty(String arg0, boolean arg1) {
		return this.delegate.getBooleanProperty(arg0, arg1);
	}

	@Override
	public int getIntProperty(String arg0, int arg1) {
		return this.delegate.getIntProperty(arg0, arg1);
	}

	@Override
	public boolean getBooleanOption(ConnectorProperty arg0, boolean arg1) {
		return this.delegate.getBooleanOption(arg0, arg1);
	}

	@Override
	public int getIntOption(ConnectorProperty arg0, int arg1) {
		return this.delegate.getIntOption(arg0, arg1);
	}

	@Override
	public Logger3 getLog() {
		return this.delegate.getLog();
	}

	@Override
	public ExpressionRewriter2 getPacketWriter() {
		return this.delegate.getPacketWriter();
	}
	@Override
	public NormalizationOptionSet getPacketReader() {
		return this.delegate.getPacketReader();
	}
	@Override
	public EvaluationContext getRowDecoder() {
		return this.delegate.getRowDecoder();
	}

	@Override
	public void onText(String sql) {
	}
	public void onLog(String txt, int type) {
	}
	@Override
	public CDataConnection getDialect() {
		return this.delegate.getDialect();
	}
	@Override
	public boolean isSupported(String arg0) {
		return this.delegate.isSupported(arg0);
	}
	@Override
	public void onException(Exception e, int arg2) {

	}
	@Override
	public ExecutionResult getAuthenticator() {
		return this.delegate.getAuthenticator();
	}
	@Override
	public void registerFunction(Invocable f) {
		this.delegate.registerFunction(f);
	}
	@Override
	public FunctionResolver createMatcher(StatementNode arg0) {
		return this.delegate.createMatcher(arg0);
	}
	@Override
	public void logEvent(String arg0, int arg1, String arg2, String arg3) {
		this.delegate.logEvent(arg0, arg1, arg2, arg3);
	}
	@Override
	public Object adapt(Class arg0) {
		return this.delegate.adapt(arg0);
	}


}
