/*
 * Answers metadata queries locally by mapping the table named in a SELECT to a processor that
 * builds the result rows. executeStatement is the main path: a missing or non-SELECT statement
 * gets a result with no columns, a SELECT without FROM runs through CachingSelectStatement, and
 * other SELECTs are dispatched by table name to built-in INFORMATION_SCHEMA processors or to
 * registered providers, with timing and outcome logged. Most other connection methods do nothing
 * or return empty arrays, and column metadata comes from a source set after construction.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Answers INFORMATION_SCHEMA and system table queries locally.
 *
 */
class SystemConnection implements ConnectionFacade, QueryRunner
{
  /**
   * Context handed to the built-in processors for schemas, tables, columns, keys and routines.
   */
  private final ConnectionContext2 catalog;
  private ConnectionProperties session;
  /**
   * Store handed to the privilege processors for the User and db tables.
   */
  private final KeyValueStore2 user;
  /**
   * Extra processors keyed by normalized table name, consulted only after every built-in name has
   * failed to match.
   */
  private final Hashtable<String, RoutineColumnsBase> tableProviders;
  private final String database;
  private final Logger2 logger;
  /**
   * Not set by the constructor; setMetadataSource must be called before getColumns2 or a query on
   * any built-in table, because both dereference it.
   */
  private ScriptedDatabaseMetaData metadataSource;

  /**
   * Stores the references only; the metadata source is supplied separately.
   */
  public SystemConnection(ConnectionProperties properties, KeyValueStore2 store,
    ConnectionContext2 context, Hashtable<String, RoutineColumnsBase> providers, String databaseName,
    Logger2 log)
  {
    session = properties;
    user = store;
    catalog = context;
    tableProviders = providers;
    database = databaseName;
    logger = log;
  }

  public void setMetadataSource(ScriptedDatabaseMetaData source)
  {
    metadataSource = source;
  }

  /**
   * Each call builds a fresh InformationSchemaFilter and returns its analysis of the binding.
   */
  @Override
  public PushdownAnalysis query(DataMetadata binding) throws Exception
  {
    return new InformationSchemaFilter().query(binding);
  }

  @Override
  public PushdownAnalysis update(DataMetadata binding) throws Exception
  {
    return new InformationSchemaFilter().update(binding);
  }

  /**
   * The session can be replaced through setState, and it is the object later passed to
   * prepareQuery and to the no-FROM select path.
   */
  @Override
  public ConnectionProperties getState()
  {
    return session;
  }

  @Override
  public void setState(ConnectionProperties properties)
  {
    session = properties;
  }

  /**
   * Always reports the connection as open; open, close and disconnect below do nothing.
   */
  @Override
  public boolean isClosed() throws Exception
  {
    return false;
  }

  /**
   * Auto-commit, flush, timeout and lifecycle calls are accepted and ignored.
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception
  {
  }

  @Override
  public void flush() throws Exception
  {
  }

  @Override
  public void open() throws Exception
  {
  }

  @Override
  public void disconnect() throws Exception
  {
  }

  @Override
  public int getFetchSize() throws Exception
  {
    return 0;
  }

  @Override
  public void setTimeout(int timeout) throws Exception
  {
  }

  @Override
  public void close() throws Exception
  {
  }

  /**
   * Catalog, table, procedure, index and key lookups return empty arrays; only getColumns2 returns
   * data.
   */
  @Override
  public NameList[] getCatalogs2() throws Exception
  {
    return new NameList[0];
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalogName) throws Exception
  {
    return new SchemaDescriptor[0];
  }

  @Override
  public TableInfo2[] getProcedures2(String catalogName, String schemaName, String tableName,
    String[] types) throws Exception
  {
    return new TableInfo2[0];
  }

  public TableInfo2[] getPartitions(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    return new TableInfo2[0];
  }

  /**
   * Column definitions come from the metadata source, the same source executeStatement uses for
   * each system table's layout.
   */
  @Override
  public ColumnInfo2[] getColumns2(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    return metadataSource.getColumns(catalogName, schemaName, tableName);
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    return new PrimaryKeyInfo[0];
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalogName, String schemaName,
    String tableName, int kind) throws Exception
  {
    return new ForeignKeyInfo[0];
  }

  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalogName, String schemaName,
    String tableName) throws Exception
  {
    return new ImmutableCatalogEntry[0];
  }

  @Override
  public LookupSpec[] fetchProcedures(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    return new LookupSpec[0];
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    return new ProcedureParamInfo[0];
  }

  @Override
  public CdcReader prepareQuery(Binding binding) throws Exception
  {
    return new PreparedQuery(session, binding);
  }

  /**
   * Returns null; rows are produced only by executeStatement.
   */
  @Override
  public ResultMetadata executeQuery(CdcReader reader) throws Exception
  {
    return null;
  }

  @Override
  public ResultSet2 executeStatement(CdcReader reader, ParamList params,
    int mode) throws Exception
  {
    Binding psbinding = reader.getBinding();
    ParsedStatement ps = psbinding.getPayload();
    String script = null;
    TableInfoVisitor visitor;
    String tableName;
    String schema;
    String table;
    AbstractSchemaProcessor processor = null;

    // A missing payload or a non-SELECT statement returns the result of a MessageChannelSource
    // with no columns instead of raising an error.
    if (null == ps || null == ps.asSelect())
    {
      return new MessageChannelSource(new UpperCaseColumnInfo[0]).createResult();
    }

    // A SELECT with no FROM clause is executed by a caching select statement on the session, which
    // therefore must be a CDataConnection.
    if (null == ps.asSelect().getFromClause())
    {
      // no source table: run the select directly
      CachingSelectStatement ds = new CachingSelectStatement();
      ds.setConnection((CDataConnection)session);
      ds.setQuery(ps);
      ds.setCacheMode(1);
      ds.prepare();
      return ds.execute(params);
    }

    // The script appears only in log and error text; when the payload carries no SQL, it is
    // regenerated from the parse tree with the MySQL builder.
    if (psbinding.getPayload().getSql() != null)
    {
      script = psbinding.getPayload().getSql();
    }
    else
    {
      script = QueryBuilder.create("MySQL").toSql(psbinding.getPayload().getNode());
    }

    // Timing starts before dispatch, so the logged elapsed time includes each processor's run call
    // as well as createResult.
    long start = System.currentTimeMillis();

    // Dispatch uses the FROM table's own name, while the visitor supplies the schema and table
    // that are passed to processors as group and type names.
    tableName = ps.asSelect().getTableName().getName();
    visitor = new TableInfoVisitor(tableName);
    ps.asSelect().accept(visitor);
    schema = visitor.getSchemaName();
    table = visitor.getTableName();

    // Names are compared ignoring case and the first match wins; processors that filter receive
    // the whole statement through setSchema and run before createResult below.
    if (StringUtils2.equalsIgnoreCase("SCHEMATA", tableName))
    {
      // Each built-in processor gets its column layout from the metadata source's
      // INFORMATION_SCHEMA entry of the same name, converted with toMlbArray.
      processor = new SchemataQuery(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA")));
      processor.setSchema(ps);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("TABLES", tableName))
    {
      // TABLES and VIEWS receive the visitor's schema through setGroupName; COLUMNS, STATISTICS,
      // PARAMETERS and the key and constraint tables also receive the table name through
      // setTypeName.
      processor = new InfoSchemaTables(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "TABLES")));
      processor.setGroupName(schema);
      processor.setSchema(ps);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("VIEWS", tableName))
    {
      processor = new InfoSchemaViews(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "VIEWS")));
      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("COLUMNS", tableName))
    {
      processor = new ColumnsTable(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS")));
      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.setTypeName(table);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("TRIGGERS", tableName))
    {
      // The processors for TRIGGERS, REFERENTIAL_CONSTRAINTS and the *_priv tables, like those for
      // User, CHARACTER_SETS and COLLATIONS, are given only their column layout, with no setSchema
      // or run call.
      processor = new MessageChannelSource(
        HeaderListUtil.toMlbArray(metadataSource.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS")));
    }
    else if (StringUtils2.equalsIgnoreCase("STATISTICS", tableName))
    {
      processor = new IndexInfoQuery(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS")));
      processor.setGroupName(schema);
      processor.setTypeName(table);
      processor.setSchema(ps);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("ROUTINES", tableName))
    {
      processor = new RoutineMetadataCollector(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES")));
      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("PARAMETERS", tableName))
    {
    processor = new ProcedureColumnsProvider(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS")));

      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.setTypeName(table);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName))
    {
      processor = new MessageChannelSource(
        HeaderListUtil.toMlbArray(metadataSource.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS")));
    }
    else if (StringUtils2.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName))
    {
      processor = new KeyColumnUsageTable(catalog, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE")));

      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.setTypeName(table);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName))
    {
      processor =
          new TableConstraintsTable(catalog, HeaderListUtil.toMlbArray(
            metadataSource.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS")));
      processor.setGroupName(schema);
      processor.setTypeName(table);
      processor.setSchema(ps);
      processor.run();

    }
    else if (StringUtils2.equalsIgnoreCase("User", tableName))
    {
      processor = new UserPrivilegesOperation(user, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "User")));
    }
    else if (StringUtils2.equalsIgnoreCase("db", tableName))
    {
      // The db table reads from the user store and, unlike User, receives the statement and is
      // run.
      processor = new PrivilegeRowsSource(user, HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "db")));
      processor.setSchema(ps);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("tables_priv", tableName))
    {
      processor = new MessageChannelSource(HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "tables_priv")));
    }
    else if (StringUtils2.equalsIgnoreCase("columns_priv", tableName))
    {
      processor = new MessageChannelSource(HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "columns_priv")));
    }
    else if (StringUtils2.equalsIgnoreCase("procs_priv", tableName))
    {
      processor = new MessageChannelSource(HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "procs_priv")));
    }
    else if (StringUtils2.equalsIgnoreCase("proc", tableName))
    {
      processor = new ProcedureStatusResult(catalog,
        HeaderListUtil.toMlbArray(metadataSource.getColumns(null,
          "INFORMATION_SCHEMA", "proc")));
      processor.setSchema(ps);
      processor.setGroupName(schema);
      processor.run();
    }
    else if (StringUtils2.equalsIgnoreCase("CHARACTER_SETS", tableName))
    {
      processor = new CharsetInfoList(HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS")));
    }
    else if (StringUtils2.equalsIgnoreCase("COLLATIONS", tableName))
    {
      processor = new CollationInfoList(HeaderListUtil.toMlbArray(
        metadataSource.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS")));
    }
    else if (tableProviders.containsKey(StringUtils2.normalize(tableName)))
    {
      // Registered providers are returned as stored, so the same provider instance serves every
      // query on that table name.
      processor = tableProviders.get(StringUtils2.normalize(tableName));
    }

    // An unknown table raises an error that quotes the statement, with the SQL regenerated through
    // MySqlDialect2 when the statement carries none.
    if (null == processor)
    {
      script = ps.getSql();

      if (StringUtils2.isNullOrEmpty(script))
      {
        script = (new MySqlDialect2()).toSql(ps.getNode());
      }

      throw MessageCatalog.formatException("INFORMATION_SCHEMA",
          "The SQL statement '{0}' is not supported.", new Object[]
            {
            script});
    }

    // Every processor, built-in or registered, receives the logger and the database name before
    // its result is created.
    processor.setContext(logger);
    processor.setDescription(database);

    try
    {
      // createResult builds the final rows; the row count is read only for the log message.
      ResultSet2 result = processor.createResult();

      if (logger != null)
      {
        // A success is logged with the abbreviated script, the row count and the elapsed
        // milliseconds.
        logger.log(2,
          database,
          Messages2.format("The {0} was successful: {1} affected results ({2} ms).",
            new Object[]
            {
            "system query [" + StringUtils2.abbreviate(script) + "]",
            Integer.valueOf(result.getRowCount()),
            Long.valueOf(System.currentTimeMillis() - start)}));
      }

      return result;
    }
    catch (Exception ex)
    {
      if (logger != null)
      {
        // A failure is logged with the error name and message, and the same exception is then
        // rethrown.
        logger.log(0, database,
          Messages2.format("The {0} failed: {1}. Error: {2}.",
            new Object[]
            {
            "system query [" + StringUtils2.abbreviate(script) + "]",
            StringUtils2.errorName(ex) + " - " + StringUtils2.errorMessage(ex)}));
      }

      throw ex;
    }
  }

  @Override
  public void begin() throws Exception
  {
  }

  @Override
  public void commit() throws Exception
  {
  }

  @Override
  public void rollback() throws Exception
  {
  }

  @Override
  public ConnectionFacade getParent3() throws Exception
  {
    return null;
  }

  /**
   * Releasing a reader does nothing.
   */
  @Override
  public void release(CdcReader reader) throws Exception
  {
  }
}
