/*
 * Serves the INFORMATION_SCHEMA database from an embedded connection of type "MYSQL" that the
 * constructor builds and wires to a SystemConnection, a ScriptedDatabaseMetaData and a
 * PassthroughQueryHandler. Table, view, column and procedure lookups go to the scripted metadata,
 * while catalog and schema lookups return empty arrays. executeQuery sends selects against DUAL to
 * a DualTableProvider and rewrites every other statement through a chain of visitors before the
 * passthrough handler runs it. Store and invocable registrations pass on to the parent context or
 * the embedded connection, and registered tables live in a cache the SystemConnection also holds.
 */
package WelveVex;

import java.util.Hashtable;

final class InformationSchemaProvider extends ColumnStore implements DatabaseStoreRegistry
{

    public void registerTable(String tableName, RoutineColumnsBase store)
    {
        // Names are normalized with StringUtil.toKey, so registering the same name again replaces
        // the earlier store; being a Hashtable, the cache rejects a null store with a
        // NullPointerException.
        tableCache.put(StringUtil.toKey(tableName), store);
    }

    @Override
    public void registerStore(String typeName, ColumnStore mapping)
    {
        parent.registerStore(typeName, mapping);
    }

    @Override
    public void unregisterStore(String typeName)
    {
        parent.unregisterStore(typeName);
    }

    @Override
    public void open() throws Exception
    {
    }

    @Override
    public void close() throws Exception
    {
        // Drops cached metadata first, then commits through the passthrough handler.
        metadata.resetCache();
        mysqlProvider.commit();
    }

    public void refresh() throws Exception
    {
    }

    @Override
    public NameList[] getCatalogs() throws Exception
    {
        return new NameList[0];
    }

    public SchemaDescriptor[] getSchemas(String key) throws Exception
    {
        return new SchemaDescriptor[0];
    }

    @Override
    public TableInfo2[] getTables(String tableNamePattern, String table, String type) throws Exception
    {
        // The type filter is fixed to TABLE here; getViews makes the same call with VIEW.
        return metadata.getTables(tableNamePattern, table, type, new String[] {
            "TABLE"
        });
    }

    @Override
    public TableInfo2[] getViews(String trigger, String tableNamePattern, String type) throws Exception
    {
        return metadata.getTables(trigger, tableNamePattern, type, new String[] {
            "VIEW"
        });
    }

    @Override
    public ColumnInfo2[] getColumns(String tableName, String columnNamePattern, String param) throws Exception
    {
        return metadata.getColumns(tableName, columnNamePattern, param);
    }

    @Override
    public ProcedureParamInfo[] getProcedureParameters(String tableName, String columnNamePattern, String param) throws Exception
    {
        return metadata.getProcedureColumns(tableName, columnNamePattern, param);
    }

    @Override
    public ProcedureInfo[] getProcedures(String tableNamePattern, String param) throws Exception
    {
        // Procedure rows from the metadata are converted to ProcedureInfo objects, with the third
        // filter argument left null.
        return new ProcedureColumns(metadata.getProcedures(tableNamePattern, param, null)).toProcedureInfos();
    }

    @Override
    public ResultSet2 executeQuery(ParsedStatement select, ParamList params, int maxRows) throws Exception
    {
        // The table name is compared case-insensitively, so dual and DUAL both take this shortcut;
        // each step of the test guards against a non-select statement or a select with no table.
        if (select.asSelect() != null && select.asSelect().getTableName() != null && StringUtil.equalsIgnoreCase("DUAL", select.asSelect().getTableName().getName()))
        {
            DualTableProvider dualTable = new DualTableProvider();
            dualTable.setConnection((CDataConnection)connection);
            dualTable.setQuery(select);
            dualTable.setFlags(1);
            dualTable.prepare();
            return dualTable.executeQuery();
        }
        // Builds the visitor chain from the outside in: NodeRewriter wraps the optimizer, which
        // wraps the schema filter, which wraps the normalizing interceptor around a join rewriter.
        // transform changes select itself, which is why the log line and prepareQuery read the
        // rewritten statement from it.
        NormalizingInterceptor interceptor = new NormalizingInterceptor(new JoinConditionRewriter(null));
        SchemaFilterVisitor routineVisitor = new SchemaFilterVisitor(interceptor);
        QueryOptimizerVisitor optimizerVisitor = new QueryOptimizerVisitor(routineVisitor);
        ChainedVisitor2 visitor = new NodeRewriter(optimizerVisitor);
        visitor.setContext(logger);
        visitor.setCatalogName(schemaName);
        visitor.transform(select);
        if (logger != null)
        {
            logger.log(2, schemaName, "The optimized query [" + StringUtils2.abbreviate((new MySqlDialect2()).toSql(select.getNode()) + "]"));
        }
        CdcReader stmtHandle = mysqlProvider.prepareQuery(new DataMetadata(select, 1));
        try
        {
            // The prepared handle is closed in the finally block whether or not execution throws.
            return mysqlProvider.executeStatement(stmtHandle, params, maxRows);
        }
        finally
        {
            if (stmtHandle != null)
            {
                stmtHandle.close();
            }
        }
    }

    @Override
    public int executeUpdate(ParsedStatement update, ParamList params) throws Exception
    {
        return 0;
    }

    public ResultSet2 execute(String catalog, ParamList params) throws Exception
    {
        return null;
    }

    public ParsedStatement transformStatement(ParsedStatement statement, ParamList params) throws Exception
    {
        return statement;
    }

    @Override
    public RowHandler3 getRowHandler() throws Exception
    {
        return null;
    }

    @Override
    public void registerInvocable(Invocable proc)
    {
        connection.registerInvocable(proc);
    }

    public Invocable findInvocable(ColumnSource table, AbstractTaggedValue name) throws Exception
    {
        // Returns null when the connection has no matcher for the table; otherwise the matcher
        // resolves the name.
        FunctionResolver routineSet = connection.findMatcher(table);
        if (routineSet != null)
        {
            return routineSet.find(name);
        }
        else
        {
            return null;
        }
    }

    /**
     * The SystemConnection is given the embedded connection and the shared table cache; the
     * connector and properties are set on the connection before initialize() runs; the metadata is
     * created after initialization and handed back to the connector with setMetadataSource; and
     * the passthrough handler is built last from the connection and connector.
     */
    public InformationSchemaProvider(KeyValueStore2 sessionPropertyRepository, ConnectionContext2 parent, String schemaName, Logger2 logger) throws Exception
    {
        super("ProviderBase", "database=" + "INFORMATION_SCHEMA");
        tableCache = new Hashtable<>();
        this.logger = logger;
        this.parent = parent;
        this.schemaName = schemaName;
        EmbeddedConnection inflaterFactory = new EmbeddedConnection("MYSQL");
        connection = inflaterFactory;
        connector = new SystemConnection(connection, sessionPropertyRepository, parent, tableCache, schemaName, this.logger);
        inflaterFactory.setConnector(connector);
        inflaterFactory.setProperty("schema", "MYSQL");
        inflaterFactory.setProperty("TransportConnectOnOpen", "FALSE");
        inflaterFactory.setProperty("IncludeDualTable", "TRUE");
        inflaterFactory.initialize();
        metadata = new ScriptedDatabaseMetaData(connection, null);
        connector.setMetadataSource(metadata);
        mysqlProvider = new PassthroughQueryHandler(connection, new ExecModel((CDataConnection)connection, connector));
    }

    public static final String SCHEMA_NAME = "INFORMATION_SCHEMA";
    private static final String MYSQL_NAME = "MYSQL";
    private ConnectionFacade mysqlProvider;
    private SystemConnection connector;
    private ConnectionProperties connection;
    private final ScriptedDatabaseMetaData metadata;
    /**
     * Registered tables keyed by StringUtil.toKey; the same instance is passed to the
     * SystemConnection in the constructor.
     */
    private final Hashtable<String, RoutineColumnsBase> tableCache;
    private final Logger2 logger;
    private final ConnectionContext2 parent;
    private final String schemaName;

}
