/*
 * Runs queries against system catalog tables by executing them through a metadata source, not the
 * normal statement path. prepare() calls initialize, initializeParameters and preprocess in that
 * order. initialize rejects connection-property tables without permission, and preprocess rewrites
 * the query, in legacy mode possibly switching legacy off. executeQuery then runs the query
 * through a metadata source chosen by the current mode and created lazily. That source is also
 * installed into a per-statement ConnectionWrapper, which forwards to the real connection but
 * overrides a few properties and resolves the two local functions below.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SysCatalogStatement extends DualTableProvider {
	/**
	 * Forwards almost every call to the wrapped connection. The exceptions are getTransaction,
	 * which prefers an installed metadata source, the QueryPassthrough and SourceResolvesFunctions
	 * values, and function matching through its own registry.
	 */
	class ConnectionWrapper implements Connection2 {
		private CDataConnection connection;
		private FunctionMatcher functionRegistry;
		private ConnectionFacade metadataOverride;

		public ConnectionWrapper(CDataConnection newConnection) {
			connection = newConnection;

			// The registry is bound to this wrapper and initialized before the local functions are
			// added to it.
			functionRegistry = new FunctionMatcher(this);
			functionRegistry.initialize();

			try {
				functionRegistry.registerLocalFunction(new DataTypeFunction());
				functionRegistry.registerLocalFunction(new ScaleFunction());
			} catch (Exception ex) {
				// registration failures are ignored
			}
		}

		@Override
		public ConnectionFacade getTransaction() {
			if (metadataOverride != null) {
				return metadataOverride;
			}
			return connection.getTransaction();
		}

		@Override
		public EvaluationContext getRowDecoder() {
			return connection.getRowDecoder();
		}

		@Override
		public ConnectionFacade getCursorState() {
			return connection.getCursorState();
		}

		@Override
		public CacheConnector getServerInfo() {
			return connection.getServerInfo();
		}

		@Override
		public ConnectionContext4 createChannel(boolean createConnection) throws Exception {
			return connection.createChannel(createConnection);
		}

		@Override
		public Logger3 getLogger() {
			return connection.getLogger();
		}

		@Override
		public String getCatalog() {
			return connection.getCatalog();
		}

		@Override
		public String getSchema() {
			return connection.getSchema();
		}

		@Override
		public ColumnNames getTableTypes() {
			return connection.getTableTypes();
		}

		@Override
		public String quoteIdentifier(String propertyName) {
			// Forces this property to read as "false". getBooleanProperty goes through this
			// method, so it sees false too.
			if (StringUtil2.equalsIgnoreCase("QueryPassthrough", propertyName)) {
				return "false";
			}
			return connection.quoteIdentifier(propertyName);
		}

		@Override
		public boolean getBooleanProperty(String key, boolean defaultValue) {
			try {
				// A DatabaseException while parsing falls back to defaultValue.
				return StringUtil2.parseBoolean(quoteIdentifier(key), defaultValue);
			} catch (DatabaseException ex) {
				return defaultValue;
			}
		}

		@Override
		public int getIntProperty(String key, int value) {
			return connection.getIntProperty(key, value);
		}

		@Override
		public Object getOption(ConnectorProperty option) {
			return getOptionValue(option);
		}

		@Override
		public String getStringOption(ConnectorProperty option, String defaultValue) {
			// Every typed getter below reads through getOptionValue, so its override applies to
			// them too. An array such as {"a","b"} is joined with commas, and any other type
			// returns defaultValue.
			Object value = getOptionValue(option);
			if (value instanceof String) {
				return (String) value;
			}
			if (value instanceof String[]) {
				return StringUtil2.join(",", (String[])value, true);
			}
			return defaultValue;
		}

		@Override
		public String[] getStringArrayOption(ConnectorProperty option, String[] defaultValue) {
			Object value = getOptionValue(option);
			if (value instanceof String[]) {
				return (String[])value;
			}
			return defaultValue;
		}

		@Override
		public boolean getBooleanOption(ConnectorProperty option, boolean defaultValue) {
			Object value = getOptionValue(option);
			if (value instanceof Boolean) {
				return (boolean) ((Boolean) value);
			}
			return defaultValue;
		}

		@Override
		public int getIntOption(ConnectorProperty option, int defaultValue) {
			Object value = getOptionValue(option);
			if (value instanceof Integer) {
				return (int) ((Integer) value);
			}
			return defaultValue;
		}

		@Override
		public boolean isSupported(String feature) {
			return connection.isSupported(feature);
		}

		@Override
		public String getVersionString() {
			return connection.getVersionString();
		}

		@Override
		public EventMonitor getEventMonitor() {
			return null;
		}

		@Override
		public ValueConverter2 getReader() {
			return connection.getReader();
		}

		@Override
		public ValueConverter2 getWriter() {
			return connection.getWriter();
		}

		@Override
		public void setProperty(String key, String value) throws DatabaseException {
			connection.setProperty(key, value);
		}

		@Override
		public NameList[] getCatalogs() throws Exception {
			return connection.getCatalogs();
		}

		@Override
		public SchemaDescriptor[] getSchemas(String inputCatalog) throws Exception {
			return connection.getSchemas(inputCatalog);
		}

		@Override
		public TableInfo2[] getTables(String inputCatalog, String inputSchema, String inputTable) throws Exception {
			return connection.getTables(inputCatalog, inputSchema, inputTable);
		}

		@Override
		public TableInfo2[] getViews(String inputCatalog, String inputSchema, String inputView) throws Exception {
			return connection.getViews(inputCatalog, inputSchema, inputView);
		}

		@Override
		public ColumnInfo2[] getColumns(String inputCatalog, String inputSchema, String inputTable) throws Exception {
			return connection.getColumns(inputCatalog, inputSchema, inputTable);
		}

		@Override
		public LookupSpec[] getProcedures(String inputCatalog, String inputSchema, String inputProcedure) throws Exception {
			return connection.getProcedures(inputCatalog, inputSchema, inputProcedure);
		}

		@Override
		public ColumnDescriptor[] getProcedureColumns(String inputCatalog, String inputSchema, String inputProcedure) throws Exception {
			return connection.getProcedureColumns(inputCatalog, inputSchema, inputProcedure);
		}

		@Override
		public Object getOptionValue(ConnectorProperty property) {
			// Overrides this single option and forwards every other option to the connection.
			if (property == ConnectorProperty.SourceResolvesFunctions) {
				return "Disable";
			}
			return connection.getOptionValue(property);
		}

		@Override
		public TypeRegistry getTypeRegistry() {
			return connection.getTypeRegistry();
		}

		@Override
		public NormalizationOptionSet getPacketReader() {
			return NormalizationOptionSet.create(NormalizationOptionSet.DEFAULT);
		}

		@Override
		public ExpressionRewriter2 getPacketWriter() {
			return connection.getPacketWriter();
		}

		@Override
		public void registerFunction(FunctionInfo functionInfo) {
			connection.registerFunction(functionInfo);
		}

		@Override
		public FunctionResolver createMatcher(StatementNode context) {
			// With no statement the shared registry is returned as is. Otherwise it is bound to
			// that statement.
			if (context == null) {
				return functionRegistry;
			}
			return functionRegistry.withContext(context);
		}

		/**
		 * The local registry, bound to the statement with the given SQL text.
		 */
		@Override
		public RewriteOptions getRewriteOptions(String sql) {
			// Null or empty SQL skips parsing and yields the unbound registry.
			return (RewriteOptions) createMatcher(StringUtil2.isNullOrEmpty(sql) ? null : ParsedStatement.parse(sql).getNode());
		}

		@Override
		public QueryRunner openSession() throws Exception {
			return connection.openSession();
		}

		@Override
		public ExecutionResult getAuthenticator() {
			return connection.getAuthenticator();
		}

		@Override
		public Logger3 getErrorSink() {
			return connection.getErrorSink();
		}

		@Override
		public Object adapt(Class type) {
			return connection.adapt(type);
		}

		@Override
		public void logEvent(String value, int id, String description, String parameters) {
			connection.logEvent(value, id, description, parameters);
		}

		@Override
		public void flushPending() throws Exception {
			connection.flushPending();
		}

		@Override
		public void sendCredentials(String database, String userName, String password) throws Exception {
			connection.sendCredentials(database, userName, password);
		}

		@Override
		public Hashtable<String, ColumnInfoList> buildRowIndex(StatementNode query) throws Exception {
			return connection.buildRowIndex(query);
		}

		@Override
		public ConfigReader getTransactionState() {
			return connection.getTransactionState();
		}

		@Override
		public int getMaxRows() {
			return connection.getMaxRows();
		}

		@Override
		public CDataConnection getDialect() {
			return connection.getDialect();
		}

		@Override
		public void close() throws DatabaseException {
			connection.close();
		}

		@Override
		public BulkRowsManager getStatistics() {
			return connection.getStatistics();
		}

		@Override
		public List<String> splitQuery(String query) {
			return connection.splitQuery(query);
		}

		@Override
		public List<String> getCatalogNames() {
			return connection.getCatalogNames();
		}

		@Override
		public List<String> getPropertyNames() {
			return connection.getPropertyNames();
		}

		@Override
		public String getUserConnectionId() {
			return connection.getUserConnectionId();
		}

		@Override
		public Logger3 getLog() {
			return connection.getLog();
		}

		@Override
		public ConnectionFacade createContext(boolean createConnection) throws Exception {
			return connection.createContext(createConnection);
		}

		@Override
		public ColumnInfo2[] fetchColumns(String catalog, String schema, String table, ColumnLookupOptions options) throws Exception {
			return connection.fetchColumns(catalog, schema, table, options);
		}

		@Override
		public ColumnReferenceSet fetchKeys(String catalog, String schema, String table, boolean refresh) throws Exception {
			return connection.fetchKeys(catalog, schema, table, refresh);
		}

		@Override
		public ColumnMetaDataSet fetchIndexes(String catalog, String schema, String table, boolean refresh) throws Exception {
			return connection.fetchIndexes(catalog, schema, table, refresh);
		}

		@Override
		public CallableParameterInfo findProcedure(String catalog, String schema, String procedure) throws Exception {
			return connection.findProcedure(catalog, schema, procedure);
		}

		@Override
		public CacheOptions getSyncStore() {
			return connection.getSyncStore();
		}

		@Override
		public ConnectionStateStore getConnectionStateStore() {
			return connection.getConnectionStateStore();
		}

		@Override
		public FunctionResolver findMatcher(ColumnSource table) throws Exception {
			return connection.findMatcher(table);
		}

		@Override
		public void registerFunction(Invocable function) {
			connection.registerFunction(function);
		}

		void setMetadataOverride(ConnectionFacade metadata) {
			metadataOverride = metadata;
		}

		@Override
		public void setIntProperty(String propertyName, int value) {
			connection.setIntProperty(propertyName, value);
		}

		@Override
		public void onException(Exception exception, int level) {
			connection.onException(exception, level);
		}
	}


	/**
	 * Maps an integer type code to a type name. Null and any code not listed give "varchar".
	 */
	public class DataTypeFunction extends BaseFunction {
		public DataTypeFunction() {
			super("_EF_DATA_TYPE_", 12, 1, 1);
		}

		@Override
		public Object invoke(FunctionCallContext row, Object[] arguments) throws Exception {
			checkArgumentCount(arguments);

			if (isNullValue(arguments[0])) {
				return "varchar";
			}

			// The second argument, 12, is the code the switch also maps to "varchar".
			int typeCode = registry.toInt(arguments[0], 12);
			switch (typeCode) {
				case -6:
					return "tinyint";
				case -5:
					return "bigint";
				case -2:
					return "binary";
				case 3:
					return "decimal";
				case 4:
					return "int";
				case 5:
					return "smallint";
				case 6:
					return "float";
				case 8:
					return "real";
				case 12:
					return "varchar";
				case 16:
					return "bool";
				case 91:
					return "date";
				case 92:
					return "time";
				case 93:
					return "datetime";
				case 66647:
					return "uuid";
				default:
					return "varchar";
			}
		}
	}


	/**
	 * Returns the default scale for an integer type code, or 0 when the argument is null.
	 */
	public class ScaleFunction extends BaseFunction {
		public ScaleFunction() {
			super("_EF_GET_SCALE_", 4, 1, 1);
		}

		@Override
		public Object invoke(FunctionCallContext row, Object[] arguments) throws Exception {
			checkArgumentCount(arguments);

			if (isNullValue(arguments[0])) {
				return 0;
			}

			int flags = registry.toInt(arguments[0], 0);
			return AbstractTypeDescriptorProvider.defaults.getDefaultScale(flags);
		}
	}


	/**
	 * Two sources cached separately, one per mode. Switching modes creates the other one on first
	 * use instead of reusing the first.
	 */
	private ConnectionFacade metadataSource;
	private ConnectionFacade cachedMetadataSource;
	private boolean legacyMode;
	/**
	 * Created on first use and reused for the life of the statement.
	 */
	private ConnectionWrapper connectionWrapper;

	public SysCatalogStatement(boolean newLegacyMode) {
		legacyMode = newLegacyMode;
	}

	/**
	 * Defaults to legacy mode.
	 */
	public SysCatalogStatement() {
		this(true);
	}

	@Override
	public CdcReader prepare() throws Exception {
		// The finally block clears the flag even when a step throws. The prepared query is built
		// from the query as preprocess left it.
		preparing = true;
		try {
			initialize();

			initializeParameters();

			preprocess();

			preparedStatement = new PreparedQuery(this.getConnectionWrapper(), new Binding(query,1));
			return null;
		} finally {
			preparing = false;
		}
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

	@Override
	protected void preprocess() throws Exception {
		// computeKey runs before the rewrite, on the original query. Both branches rewrite. A
		// trivial query then leaves legacy mode, so later calls to resolveMetadataSource use the
		// non-legacy source. Otherwise the rewritten query is also normalized.
		if (legacyMode) {
			targetTable = computeKey();
			if (isTrivialQuery(query.asSelect())) {
				setQueryAndBind(QueryRewriter.rewriteQuery(query, this));
				legacyMode = false;
			} else {
				setQueryAndBind(QueryRewriter.rewriteQuery(query, this));
				normalizeQuery(query);
			}
		} else if (connection.getBooleanOption(ConnectorProperty.SupportsOnlyCatalogOrSchema, false)) {
			boolean multipleCatalogs = connection.getBooleanOption(ConnectorProperty.SupportsMultipleCatalogs, false);
			boolean multipleSchemas = connection.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false);
			String[] excludeColumns = null;

			// Only one of the two kinds being multiple drops the other column. When both or
			// neither are multiple, no column is excluded.
			if (multipleCatalogs && !multipleSchemas) {
				excludeColumns = new String[] { "SchemaName" };
			} else if (!multipleCatalogs && multipleSchemas) {
				excludeColumns = new String[] { "CatalogName" };
			}

			if (excludeColumns != null && excludeColumns.length > 0) {
				ExcludingFilter filter = new ExcludingFilter(excludeColumns);
				filter.rewriteQuery(query);
			}

			super.preprocess();
		} else {
			super.preprocess();
		}
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();

		final String SYS_CONNECTION_PROPERTIES = "sys_connection_properties";
		final String SYS_CONNECTION_PROPS = "sys_connection_props";

		boolean hasConnectionPropertiesTable = false;
		// Matching ignores case, and once one referenced table matches the flag stays true.
		CloneableArrayList<TableReference> tables = ColumnCollector3.collectColumns(query.getNode());
		for (TableReference table : tables) {
			hasConnectionPropertiesTable = hasConnectionPropertiesTable || StringUtil2.equalsIgnoreCase(SYS_CONNECTION_PROPERTIES, table.getTable()) || StringUtil2.equalsIgnoreCase(SYS_CONNECTION_PROPS, table.getTable());
		}

		// The check applies only when finished is set, the permission is missing, and a
		// connection-property table is referenced.
		if (finished && !connection.hasPermission(256) && hasConnectionPropertiesTable) {
			throw Messages3.create("MetadataQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "SELECT SYS_CONNECTIONPROPS" });
		}
	}

	@Override
	public int getQueryTimeout() {
		if (query.getNode() instanceof SelectQuery) {
			int timeout = 0;
			// Chosen by the table identifier, ignoring case. For example "SYS_OPTIONS" gives 4,
			// any unlisted table gives 6, and a query that is not a SELECT uses the inherited
			// value.
			if (StringUtil2.equalsIgnoreCase("sys_sqlinfo", query.asSelect().getIdentifier()) || StringUtil2.equalsIgnoreCase("sys_information", query.asSelect().getIdentifier()) || StringUtil2.equalsIgnoreCase("sys_connection_hierarchy", query.asSelect().getIdentifier())) {
				timeout = 0;
			} else if (StringUtil2.equalsIgnoreCase("sys_connection_properties", query.asSelect().getIdentifier()) || StringUtil2.equalsIgnoreCase("sys_connection_props", query.asSelect().getIdentifier())) {
				timeout = 1;
			} else if (StringUtil2.equalsIgnoreCase("sys_options", query.asSelect().getIdentifier())) {
				timeout = 4;
			} else {
				timeout = 6;
			}
			return timeout;
		} else {
			return super.getQueryTimeout();
		}
	}

	@Override
	protected Hashtable<String, ColumnInfoList> getDualTables(String catalogName, String schemaName, String identifier, ArrayList<ValueExpression> useTables) throws Exception {
		// The columns are fetched even when identifier is empty, but in that case the returned
		// table stays empty.
		ColumnInfo2[] columns = resolveMetadataSource().getColumns2(catalogName, schemaName, identifier);
		Hashtable<String, ColumnInfoList> result = new Hashtable<String, ColumnInfoList>();

		if (!StringUtil2.isEmpty(identifier)) {
			// Keyed by the lower-cased identifier, so "Tables" is stored as "tables".
			result.put(identifier.toLowerCase(), new ColumnInfoList(columns));
		}

		return result;
	}

	@Override
	protected ResultSet2 executeQuery() throws Exception {
		// Builds a new PreparedQuery on each call, limited by maxRows, replacing the one from
		// prepare().
		Binding binding = new Binding(query, maxRows, null, null);
		preparedStatement = new PreparedQuery(this.getConnectionWrapper(), binding);

		return resolveMetadataSource().executeStatement(preparedStatement, parameters, flags);
	}

	private ConnectionFacade resolveMetadataSource() {
		// Reads legacyMode on every call, so a switch made by preprocess takes effect here.
		if (legacyMode) {
			if (cachedMetadataSource == null) {
				cachedMetadataSource = createMetadataSource(true);
			}

			return cachedMetadataSource;
		} else {
			if (metadataSource == null) {
				metadataSource = createMetadataSource(false);
			}

			return metadataSource;
		}
	}

	/**
	 * The parameter hides the field of the same name, so the caller's argument decides which kind
	 * is built.
	 */
	private ConnectionFacade createMetadataSource(boolean legacyMode) {
		ConnectionWrapper connectionWrapper = this.getConnectionWrapper();
		ConnectionFacade metadataSource;

		if (legacyMode) {
			// Legacy mode wraps an execution model in a passthrough handler and commits it once.
			// Non-legacy mode uses a plain adapter over the connection.
			ExecModel execModel = new ExecModel(connectionWrapper, new ConnectionAdapter(connection));
			metadataSource = new PassthroughQueryHandler(connectionWrapper, execModel);
			try {
				metadataSource.commit();
			} catch (Exception ex) {
				// failures here are ignored
			}
		} else {
			metadataSource = new ConnectionAdapter(connection);
		}

		// Makes the wrapper's getTransaction return this source. The most recently created source
		// wins.
		connectionWrapper.setMetadataOverride(metadataSource);

		return metadataSource;
	}

	private ConnectionWrapper getConnectionWrapper() {
		if (connectionWrapper == null) {
			connectionWrapper = new ConnectionWrapper(connection);
		}

		return connectionWrapper;
	}

	private static boolean isTrivialQuery(Query query) {
		// True only for a plain "SELECT *" over one root table with no WHERE, DISTINCT, joins,
		// select items or ORDER BY. For example, "SELECT * FROM sys_tables" passes, but adding a
		// WHERE clause or naming a column fails.
		if (query.getWhereClause() == null && !query.isDistinct() && (query.getJoins() == null || query.getJoins().size() == 0) && (query.getSelectItems() == null || query.getSelectItems().size() == 0) && query.getFirstTable() != null && query.getFirstTable().getRoot() == query.getFirstTable() && query.getOrderBy() == null && query.getColumns().size() == 1 && query.getColumns().get(0) instanceof WildcardSelectItem) {
			return true;
		}
		return false;
	}
}
