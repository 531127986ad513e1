/*
 * Serves as a metadata connection layer whose main work is writing schema files as a side effect,
 * controlled by the GenerateSchemaFiles connection property. With OnUse, each getColumns2 call
 * generates a file for that one table. With OnStart, commit generates files for every table and
 * view of the catalog or of each schema. Generation runs the CreateSchema.rsb program through a
 * SchemaResolver, then generates and executes a script from its output. Most lifecycle methods do
 * nothing, and subclasses supply catalogs, tables, queries and transactions.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class SchemaFileGenerator implements ConnectionFacade {

	private static final String CREATE_SCHEMA_NAME = "CreateSchema";

	private ProviderConnection connection;
	private SchemaResolver metaFetcher;
	/**
	 * Set for the duration of a generation pass, so getColumns2 or commit reached again while one
	 * runs returns without generating.
	 */
	private boolean generating = false;

	public SchemaFileGenerator(ConnectionProperties connection) {
	  super();
	  if (connection instanceof ProviderConnection) this.connection = (ProviderConnection)connection;
	}
	
	public void setConnection(ConnectionProperties connection) {
	  if (connection instanceof ProviderConnection) this.connection = (ProviderConnection)connection;
	}

	@Override
	public void flush() throws Exception {
	}

	@Override
	public void open() throws Exception {
	}

	@Override
	public void disconnect() throws Exception {
	}
	
	@Override
	public int getFetchSize() throws Exception {
		return 0;
	}

  @Override
  public void setTimeout(int timeout) throws Exception {
	}
  
	@Override
	public void close() throws Exception {
	}

  @Override
  public void release(CdcReader handle) throws Exception {
	}

  /**
   * Always answers with an empty column array; generation, when enabled, is only a side effect,
   * and the _ignore_generateschemafiles flag suppresses it.
   */
  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
    if (!generating) {
      boolean opened = false;
      try {
        generating = true;
        String generate = connection.getProperty("GenerateSchemaFiles");
        boolean ignore = connection.getBooleanProperty("_ignore_" + "generateschemafiles", false);
        if (StringUtils2.equals("OnUse", generate) && !ignore) {
          // A new BaseMetaData.D level is pushed only when one is current, and the finally block
          // pops only what was pushed, keeping the stack balanced even when generation throws.
          if (BaseMetaData.D.getCurrent() != null) {
            BaseMetaData.D.push();
            opened = true;
          }
          // The table type is not known here, so UNKNOWN is passed.
          generateSchemaFile(catalog, schema, table, "UNKNOWN");
        }
      } finally {
        if (opened) BaseMetaData.D.pop();
        generating = false;
      }
    }
    return new ColumnInfo2[0];
  }
  
  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
    return new ImmutableCatalogEntry[0];
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
    return null;
	}
	
	@Override
	public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int tableSource) throws Exception {
	  return null;
	}


	// - ConnectionFacade Overrides ------------------------------------------------------

	@Override
	public abstract NameList[] getCatalogs2() throws Exception;

  @Override
  public abstract SchemaDescriptor[] getTables2(String sourceName) throws Exception;

  @Override
  public abstract TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception;

	@Override
	public abstract LookupSpec[] fetchProcedures(String catalog, String schema, String table) throws Exception;

	@Override
	public abstract ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table) throws Exception;

	@Override
	public abstract CdcReader prepareQuery(Binding query) throws Exception;

	@Override
	public abstract ResultMetadata executeQuery(CdcReader handle) throws Exception;

	@Override
	public abstract ResultSet2 executeStatement(CdcReader handle, ParamList columnParams, int timeout) throws Exception;

	@Override
	public abstract void begin() throws Exception;

	/**
	 * Does no transaction work here; it only runs OnStart generation, guarded the same way as
	 * getColumns2.
	 */
	@Override
	public void commit() throws Exception {
	  if (!generating) {
	    boolean opened = false;
	    try {
	      generating = true;
	      String generate = connection.getProperty("GenerateSchemaFiles");
	      boolean ignore = StringUtils2.parseBoolean(connection.getProperty("_ignore_" + "generateschemafiles"), false);
	      if (StringUtils2.equals("OnStart", generate) && !ignore) {
	        if (BaseMetaData.D.getCurrent() != null) {
	          BaseMetaData.D.push();
	          opened = true;
	        }
  	      // With multiple schemas, each descriptor from getTables2 supplies its name and
  	      // description as the catalog and schema arguments.
  	      if (connection.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)) {
  	        SchemaDescriptor[] catalogSchemas = getTables2(connection.getCatalog());
  	        for (SchemaDescriptor schema : catalogSchemas) {
  	          generateSchemaFiles(schema.getName(), schema.getDescription());
  	        }
  	      } else {
  	        generateSchemaFiles(connection.getCatalog(), connection.getSchema());
  	      }
	      }
	    } finally {
	      if (opened) BaseMetaData.D.pop();
	      generating =  false;
	    }
	  }
	}

	@Override
	public abstract void rollback() throws Exception;

	@Override
	public boolean isClosed() throws Exception {
	  return false;
	}
	
	@Override
	public void setAutoCommit(boolean autocommit) throws Exception {
	}
	
	@Override
	public abstract ConnectionFacade getParent3() throws Exception;


	// - Generating Implementation ------------------------------------------------------

  private void generateSchemaFile(String catalog, String schema, String table, String tableType) throws DatabaseException {
    // Generates one table's file unless its source is already detected as FROM_SCRIPTINFO;
    // failures are logged under META at level 0 and not rethrown. The resolver is created lazily
    // here, and loadSchemaRows depends on it being set.
    if (metaFetcher == null) metaFetcher = new SchemaResolver(connection, this);

    // For example, table Orders gives Orders.rsd, joined under the connection's base path for the
    // FileName parameter.
    String fileName = table + "." + "rsd";
    try {
      // If detection throws, the error is logged and generation goes ahead.
      DataSourceType source = ColumnFactory.detectSourceType(connection.getBasePath(), metaFetcher.getDialect(), table);
      if (source == DataSourceType.FROM_SCRIPTINFO) return;
    } catch (Exception ex) {
      connection.logEvent(StringUtils2.toStackTrace(ex), 0, "META", "Cache ");
    }

    // Null arguments are left out, since a Hashtable rejects null values.
    Hashtable params = new Hashtable();
    params.put("FileName", StringUtils2.joinPath(connection.getBasePath(), fileName));
    if (catalog != null) params.put("CatalogName", catalog);
    if (schema != null) params.put("SchemaName", schema);
    if (table != null) params.put("TableName", table);
    if (tableType != null) params.put("TableType", tableType);

    try {
      loadSchemaRows(CREATE_SCHEMA_NAME + ".rsb", params);
    } catch (Exception ex) {
      connection.logEvent(StringUtils2.toStackTrace(ex), 0, "META", "Cache ");
    }
  }

  private void generateSchemaFiles(String catalog, String schema) throws DatabaseException {
    TableInfo2[] tables = null;
    TableInfo2[] views = null;
    // Tables and views are fetched separately, so a failed lookup, logged and left null, does not
    // stop the other.
    try {
      tables = getProcedures2(catalog, schema, null, new String[] {"TABLE"});
    } catch (Exception ex) {
      connection.logEvent(StringUtils2.toStackTrace(ex), 0, "META", "Cache ");
    }
    try {
      views = getProcedures2(catalog, schema, null, new String[] {"VIEW"});
    } catch (Exception ex) {
      connection.logEvent(StringUtils2.toStackTrace(ex), 0, "META", "Cache ");
    }
    for (int i = 0; tables != null && i < tables.length; i++) {
      TableInfo2 table = tables[i];
      // Each returned entry's type is checked again, so only entries typed exactly TABLE or VIEW
      // are generated.
      if (StringUtils2.equals("TABLE", table.getType())) {
        generateSchemaFile(table.getCatalog(), table.getSchema(), table.getName(), "TABLE");
      }
    }
    for (int i = 0; views != null && i < views.length; i++) {
      TableInfo2 view = views[i];
      if (StringUtils2.equals("VIEW", view.getType())) {
        generateSchemaFile(view.getCatalog(), view.getSchema(), view.getName(), "VIEW");
      }
    }
  }
  
  
  // - Schema Execution Implementation ---------------------------------------------------------------------

  private List<MetadataTable> loadSchemaRows(String program, Hashtable params) throws Exception {
    // Runs the program as a call operation with the given parameters, collecting its statements in
    // metadata.
    CommandRequest request = new CommandRequest(null, null, null, 0, program, 1, CallType.CALL_OPERATION, params);
    ScriptOutputCollector metadata = new ScriptOutputCollector();
    RecordStore rs = metaFetcher.execute(request, metadata);
    try {

      String rootPath = connection.getBasePath();
      String rootDir = StringUtils2.resolveSchemaName(rootPath, false);
      String catalogName = StringUtils2.getCatalogFor(rs, program);
      String tableName = StringUtils2.getTableFor(rs, program);

      SystemTableScripts dialect = metaFetcher.getDialect();
      // The catalog name is quoted by the resolver's dialect; an empty result aborts with an
      // Invalid object name event at level 2 and an empty list. For example, table Orders with
      // schema override dbo is reported as dbo.Orders.
      String normalizedName = dialect.quoteIdentifier(catalogName);
      if (StringUtils2.isEmpty(normalizedName) ) {
        String key = tableName;
        String schemaOverride = connection.getSchemaOverride();
        if (schemaOverride != null && schemaOverride.length() > 0) {
          key = schemaOverride + "." + key;
        }
        connection.logEvent(LogMessages.format("Invalid object name '{0}'", new Object[] {key }), 2, "META", "Cache ");
        return new ArrayList<MetadataTable>();
      }

      // The record store must be a ProcedureInvoker; its script context is set to force a refresh,
      // and to include metadata only on detailed connections, before the script is generated and
      // executed.
      ScriptExecutionContext context = ((ProcedureInvoker)rs).getConnection();
      ScriptParser parser = new ScriptParser(null);
      context.getOptions().forceRefresh = true;
      context.getOptions().includeMeta = connection.isDetailed();
      parser.generate(rootDir, catalogName, normalizedName, null, null);
      parser.execute(context);

    } catch (DatabaseException ex) {
    }
    
    // A DatabaseException inside the try ends that step quietly, and whatever statements were
    // collected are returned.
    return metadata.getStatements();
  }

}
