/*
 * Adapts the generic database access layer in RealDbDataAccess to a Redshift connection opened
 * through a JDBC driver class. It builds the connection URL and reads the database name once on
 * connect, then reports that name as the only catalog. Before metadata lookups it folds catalog,
 * schema, table and procedure names to the identifier case that the connection settings declare.
 * It also writes the SQL for moving data between tables: a delete-then-insert merge, versioned
 * sync updates over the _cdatasync_ columns, and temp table creation. openConnectionInternal sets
 * catalog, identifierCase and bytesPerChar, which the other methods read, so it has to run before
 * them.
 */
package WelveVex;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RedshiftDialect extends RealDbDataAccess {

  public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.redshift.RedshiftConnection";
  /**
   * createDriver loads the driver by this name, and isRedshiftUrl accepts a URL that contains it.
   */
  public static final String DRIVER_CLASS_NAME = "cdata.jdbc.redshift.RedshiftDriver";
  /**
   * Set from the open connection in openConnectionInternal and returned as the catalog by
   * getCatalogs2 and by the three catalog readers; it stays null if that step did not read it.
   */
  private String catalog;
  /**
   * VARCHAR parameter lengths in readProcedureParamInfo are divided by this value, which comes
   * from the bytespercharacter setting; 1 is passed to parseInt as the fallback, and a divisor of
   * 1 leaves lengths unchanged.
   */
  private int bytesPerChar = 1;

  public RedshiftDialect(ConnectionProperties cp) {
    super(cp);
  }

  @Override
  public QueryOptions getSchema() {
    // The base options are stored in the inherited capabilities field before they are adjusted, so
    // later reads of capabilities see these settings, including database and server listed under
    // ignoredNames.
    capabilities = super.getSchema();
    capabilities.trace = true;
    capabilities.ignoredNames = new String[]{"database", "server"};
    capabilities.strict = true;
    capabilities.sorted = true;
    capabilities.unique = true;
    capabilities.compact = true;
    return capabilities;
  }

  /**
   * The server is not asked for catalogs; the single entry is the database name captured at
   * connect time.
   */
  @Override
  public NameList[] getCatalogs2() throws Exception {
    ensureConnected();
    logMessage("Invoking getCatalogs()", 5);
    logMessage("Single Catalog:" + catalog, 5);
    return new NameList[]{new NameList(catalog, null)};
  }

  @Override
  public SchemaDescriptor[] getTables2(String schema) throws Exception {
    ensureConnected();
    // The schema filter is folded to the case the connection says identifiers are stored in before
    // it is handed to readSchemas.
    if (identifierCase.isUpperCase()) {
      schema = StringUtils2.toUpperCase(schema);
    } else {
      schema = StringUtils2.toLowerCase(schema);
    }
    logMessage(StringUtils2.format("Invoking getSchemas({0})",new String[]{schema}), 5);
    // Every namespace in pg_namespace is listed, and the connection's database name is
    // concatenated into the SQL text as a constant TABLE_CATALOG column.
    String sql = "select '" + catalog + "' as TABLE_CATALOG, nspname as TABLE_SCHEM from pg_namespace";
    RowReader rr = executeSimpleQuery(sql, null);
    return readSchemas(rr, schema);
  }

  @Override
  protected TableInfo2[] readTablesOfType(String catalog, String schema, boolean isCatalog) throws Exception {
    // With the default settings from createIdentifierCase the names are lowercased, so "Sales"
    // becomes "sales" before the base lookup runs.
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
    }
    return super.readTablesOfType(catalog, schema, isCatalog);
  }

  @Override
  public LookupSpec[] fetchProcedures(String catalog, String schema, String procedure) throws Exception {
    ensureConnected();
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
    }
    logMessage(StringUtils2.format("Invoking getProcedures({0}, {1})",new String[]{catalog, schema}), 5);
    // The JDBC getProcedures call gets null as its catalog and procedure patterns, so only the
    // schema narrows the driver's result; catalog and procedure go on to readProcedures instead.
    RowReader rr = new RowReader(connection.getMetaData().getProcedures(null, schema, null));
    return readProcedures(rr, catalog, schema, procedure);
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    ensureConnected();
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
      procedure = StringUtils2.toUpperCase(procedure);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
      procedure = StringUtils2.toLowerCase(procedure);
    }
    logMessage(StringUtils2.format("Invoking getProcedureParameters({0}, {1}, {2})",new String[]{catalog, schema, procedure}), 5);
    // The catalog is again passed to JDBC as null, schema and procedure narrow
    // getProcedureColumns, and the null column pattern asks for every parameter.
    RowReader rr = new RowReader(connection.getMetaData().getProcedureColumns(null, schema, procedure, null));
    return readProcedureParams(rr, catalog, schema, procedure);
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
    ensureConnected();
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
      table = StringUtils2.toUpperCase(table);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
      table = StringUtils2.toLowerCase(table);
    }
    logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})",new String[]{catalog, schema, table}), 5);
    // Columns come from getSysColumns rather than a JDBC metadata call; mergeTables and
    // buildUpdateInsertSql get their column lists through this method, so the same folding applies
    // to them.
    return getSysColumns(catalog, schema, table);
  }

  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table) throws Exception {
    // This lookup does not call ensureConnected itself; it only folds the names before delegating.
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
      table = StringUtils2.toUpperCase(table);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
      table = StringUtils2.toLowerCase(table);
    }
    return super.getPrimaryKeys2(catalog, schema, table);
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
    ensureConnected();
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
      table = StringUtils2.toUpperCase(table);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
      table = StringUtils2.toLowerCase(table);
    }
    logMessage(StringUtils2.format("Invoking getPrimaryKeys({0}, {1}, {2})",new String[]{catalog, schema, table}), 5);
    return getSysPrimaryKeys(catalog, schema, table);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int options) throws Exception {
    ensureConnected();
    if (identifierCase.isUpperCase()) {
      catalog = StringUtils2.toUpperCase(catalog);
      schema = StringUtils2.toUpperCase(schema);
      table = StringUtils2.toUpperCase(table);
    } else {
      catalog = StringUtils2.toLowerCase(catalog);
      schema = StringUtils2.toLowerCase(schema);
      table = StringUtils2.toLowerCase(table);
    }
    // options is turned into text by concatenation so it fits the String[] that
    // StringUtils2.format takes.
    logMessage(StringUtils2.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{catalog, schema, table, options + ""}), 5);
    return getSysForeignKeys(catalog, schema, table, options);
  }

  @Override
  public TableReference truncateTableName(TableReference table, boolean useAlias) {
    // When aliasing is requested, catalog and schema are dropped and only the table name and any
    // alias are kept, so db.public.orders AS o becomes orders AS o; without aliasing the base
    // result is returned.
    table = super.truncateTableName(table, useAlias);
    if (useAlias) {
      if (table.isAliased()) {
        return new TableReference(null, null, table.getTable(), table.getAlias());
      } else {
        return new TableReference(null, null, table.getTable(), null);
      }
    } else {
      return table;
    }
  }

  @Override
  public String getProviderName() {
    return "Redshift";
  }

  @Override
  protected DatabaseDialect createDriver(String schemeName, String databaseName, HashMap<String, String> options) throws Exception {
    // The scheme, database name and options are ignored, and the dialect is always built from
    // DRIVER_CLASS_NAME.
    return DatabaseDialect.forDriverClass(DRIVER_CLASS_NAME);
  }

  @Override
  protected void openConnectionInternal(boolean allowPasswordOverride) throws Exception {
    // The base class opens the connection first, and only then can the catalog and settings be
    // read from it.
    super.openConnectionInternal(allowPasswordOverride);
    // The database name is read only when ownsTransaction is set, and an empty name then aborts
    // the connect, since catalog is what every catalog-reporting method returns.
    if (ownsTransaction) {
      catalog = connection.getCatalog();
      if (StringUtils2.isEmpty(catalog)) {
        throw createException("The database name is empty.");
      }
    }
    // identifierCase is rebuilt here so that it exists before any lookup folds names with it.
    identifierCase = createIdentifierCase();
    String val = getConnectionSetting("bytespercharacter");
    // For example, bytespercharacter=4 makes a reported VARCHAR length of 400 read as 100
    // characters.
    bytesPerChar = StringUtils2.parseInt(val, 1);
  }

  @Override
  public ResultAccumulator execute2(ResultSet2 cr, TableReference table, TableTransferSettings metadata) throws Exception {
    // The flags below are cleared on meta, the object returned by metadata.copy(), and meta is
    // what the base class receives.
    TableTransferSettings meta = metadata.copy();
    // Under mode flag 1, state flags 32 and 16 are switched off, each with a level-2 log entry; a
    // flags value of 48 ends at 0 if both checks pass.
    if (meta.hasModeFlag(1)) {
      if (meta.hasStateFlag(32)) {
        meta.flags &= ~32;
        // The log prefix is built from getVersion() and fixed text, giving "[<version>|Q-Id]\t[SQL
        // |Cache ] ".
        writeLog(2, new StringBuilder().append("[").append(getVersion()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(),
                "The column data type alteration is disabled.", null);
      }
      if (meta.hasStateFlag(16)) {
        meta.flags &= ~16;
        writeLog(2, new StringBuilder().append("[").append(getVersion()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(),
                "The column size alteration is disabled.", null);
      }
    }
    return super.execute2(cr, table, meta);
  }

  @Override
  public void mergeTables(TableReference tableFrom, TableReference tableTo, TableTransferSettings sourceMetadata) throws Exception {
    // Only the target reference is folded here; the source reference keeps its names for
    // getTableNameSql, and getColumns2 folds them itself.
    TableReference target = new TableReference(toIdentifierCase(tableTo.getCatalog()), toIdentifierCase(tableTo.getSchema()), toIdentifierCase(tableTo.getTable()));
    String fromTable = getTableNameSql(tableFrom);
    String toTable = getTableNameSql(target);
    String fromName = tableFrom.getTable();
    String toName = target.getTable();
    // fromName and toName hold only the quoted bare table names and qualify columns in the DELETE
    // condition, while fromTable and toTable are the full SQL names.
    if (identifierCase.isUpperCase()) {
      fromName = identifierCase.quote(StringUtils2.toUpperCase(fromName));
      toName = identifierCase.quote(StringUtils2.toUpperCase(toName));
    } else {
      fromName = identifierCase.quote(StringUtils2.toLowerCase(fromName));
      toName = identifierCase.quote(StringUtils2.toLowerCase(toName));
    }
    StringBuilder qry1 = new StringBuilder();
    StringBuilder qry2 = new StringBuilder();
    // Only target columns that also exist in the source, matched by name, go into the insert list;
    // the name check passes true to TableBuilder.findColumnIndex.
    ColumnInfo2[] columns = getColumns2(tableFrom.getCatalog(), tableFrom.getSchema(), tableFrom.getTable());
    // The loop walks the target's columns; qry2 collects the shared column list used on both sides
    // of INSERT ... SELECT, and qry1 collects the key equalities joined by AND.
    for (ColumnInfo2 c : getColumns2(target.getCatalog(), target.getSchema(), target.getTable())) {
      if (TableBuilder.findColumnIndex(columns, c.getName(), true) != -1) {
        if (qry2.length() > 0) {
          qry2.append(",");
        }
        String fromColumn = identifierCase.quote(identifierCase.isUpperCase() ? StringUtils2.toUpperCase(c.getName()) : StringUtils2.toLowerCase(c.getName()));
        qry2.append(fromColumn);
        // Only columns that TableBuilder.isKeyColumn accepts for the source metadata become match
        // conditions for the delete.
        if (TableBuilder.isKeyColumn(c, sourceMetadata)) {
          // The same quoted name is used on both sides because columns are matched by name; with
          // tables t and s and key id, qry1 reads t.id=s.id, each part quoted by identifierCase.
          String toColumn = fromColumn;
          if (qry1.length() > 0) {
            qry1.append(" AND ");
          }
          qry1.append(toName).append(".").append(toColumn);
          qry1.append("=");
          qry1.append(fromName).append(".").append(fromColumn);
        }
      }
    }
    // Target rows that have a matching key in the source are deleted, then every source row is
    // inserted; if no column passes isKeyColumn, qry1 is empty and nothing follows WHERE.
    String sql1 = StringUtils2.format("DELETE FROM {0} USING {1} WHERE {2};", new String[]{toTable, fromTable, qry1.toString()});
    String sql2 = StringUtils2.format("INSERT INTO {0}({1}) SELECT {2} FROM {3};", new String[]{toTable, qry2.toString(), qry2.toString(), fromTable});
    // Both statements go out as one command text in a single executeCommand call.
    Binding qry = new Binding(new ParsedStatement(sql1 + sql2, null, QueryType.UNKNOWN), 1);
    executeCommand(qry, null, 0);
  }

  @Override
  public void upsertTables(TableReference tableFrom, TableReference tableTo, TableTransferSettings sourceMetadata) throws Exception {
    // Both references are folded to identifier case before their SQL names are truncated to
    // maxNameLength and built.
    tableFrom = new TableReference(toIdentifierCase(tableFrom.getCatalog()), toIdentifierCase(tableFrom.getSchema()), toIdentifierCase(tableFrom.getTable()));
    tableTo = new TableReference(toIdentifierCase(tableTo.getCatalog()), toIdentifierCase(tableTo.getSchema()), toIdentifierCase(tableTo.getTable()));
    String keyName = sourceMetadata.keyColumn;
    String fromTable = getTableNameSql(truncateTable(tableFrom, maxNameLength));
    String toTable = getTableNameSql(truncateTable(tableTo, maxNameLength));
    String sql = "";
    // When both mergeByKey and mergeEnabled are set, only the newest active source row for each
    // key is inserted; otherwise buildSyncSql runs, and mode flag 4 suppresses its insert so that
    // only the expiring update is sent.
    if (sourceMetadata.mergeByKey && sourceMetadata.mergeEnabled) {
      // The target is passed first because buildUpdateInsertSql writes into its first argument and
      // reads from its second.
      sql = buildUpdateInsertSql(tableTo, tableFrom, keyName);
    } else {
      boolean insert = !sourceMetadata.hasModeFlag(4);
      // buildSyncSql likewise updates and inserts into its first argument, which here is the
      // target table name.
      sql = buildSyncSql(toTable, fromTable, keyName, insert);
    }
    Binding qry = new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
    executeCommand(qry, null, 0);
  }

  /**
   * Active rows of the first table whose key also appears in the second are set to
   * _cdatasync_active = 0, and _cdatasync_end is set to that row's _cdatasync_start. For example,
   * target key 7 meets source key 7 started at T2, so the target row closes with end T2 and the
   * new row is then appended; keyName and the table names are placed in the text as given.
   */
  protected String buildSyncSql(String fromTable, String toTable, String keyName, boolean insert) throws Exception {
    String sql = "UPDATE " + fromTable + " SET _cdatasync_active = 0, _cdatasync_end = " + toTable + "._cdatasync_start FROM " + toTable + " WHERE " + fromTable + "." + keyName + " = " + toTable + "." + keyName + " AND " + fromTable + "._cdatasync_active = 1;";
    if (insert) {
      // No column list is given, so the second table's columns must line up with the first table's
      // columns by position.
      sql = sql + "INSERT INTO " + fromTable + " SELECT * FROM " + toTable;
    }
    return sql;
  }

  protected String buildUpdateInsertSql(TableReference fromTable, TableReference toTable, String keyName) throws Exception {
    // The column list comes from the first table, so the second table needs columns with the same
    // names for the SELECT.
    ColumnInfo2[] ci = getColumns2(fromTable.getCatalog(), fromTable.getSchema(), fromTable.getTable());
    String fromTableString = getTableNameSql(truncateTable(fromTable, maxNameLength));
    String toTableString = getTableNameSql(truncateTable(toTable, maxNameLength));
    StringBuilder sql = new StringBuilder();
    // This is the same expiry update as in buildSyncSql, with every identifier passed through
    // quoteIdentifier.
    sql.append("UPDATE " + fromTableString + " SET " + quoteIdentifier("_cdatasync_active") + " = 0, " + quoteIdentifier("_cdatasync_end") + " = "
            + toTableString + "." + quoteIdentifier("_cdatasync_start")
            + " FROM " + toTableString + " WHERE " + fromTableString + "." + quoteIdentifier(keyName) + " = " + toTableString + "." + quoteIdentifier(keyName)
            + " AND " + fromTableString + "." + quoteIdentifier("_cdatasync_active") + " = 1;");

    sql.append("INSERT INTO " + fromTableString + " (");
    // Builds "(c1, c2, c3)", adding the closing parenthesis after the last name.
    for (int i = 0; i < ci.length; i++) {
      sql.append(quoteIdentifier(ci[i].getName()));
      if (i != ci.length - 1) {
        sql.append(", ");
      } else {
        sql.append(")");
      }
    }

    sql.append(" SELECT ");
    for (int i = 0; i < ci.length; i++) {
      sql.append("\"A\".");
      sql.append(quoteIdentifier(ci[i].getName()));
      if (i != ci.length - 1) {
        sql.append(", ");
      }
    }

    sql.append(" FROM " + toTableString + " AS \"A\" ");

    // Subquery B finds the greatest _cdatasync_start for each key in the second table. Joining on
    // the key and requiring A's start to equal B.T keeps only that newest row, and only if it is
    // active. For example, key 5 with starts 1 and 3 inserts just the row started at 3.
    sql.append("INNER JOIN (SELECT " + quoteIdentifier(keyName) + ", max("
            + quoteIdentifier("_cdatasync_start") + ") AS \"T\" FROM "
            + toTableString + " GROUP BY " + quoteIdentifier(keyName) + ") AS \"B\" ");
    sql.append("ON " + "\"A\"." + quoteIdentifier(keyName) + " = " + "\"B\"." + quoteIdentifier(keyName));
    sql.append(" WHERE \"A\"." + quoteIdentifier("_cdatasync_start") + " = \"B\".\"T\""
            + " AND " + "\"A\"." + quoteIdentifier("_cdatasync_active") + " = 1;");

    return sql.toString();
  }

  @Override
  public TableReference createTempTableFrom(TableReference tempTable, TableReference fromTable, boolean drop, TableTransferSettings cm) throws Exception {
    // The new table is named after fromTable's table name only, folded to identifier case, with no
    // catalog or schema; tempTable is the source whose structure is copied.
    TableReference newTable = new TableReference(toIdentifierCase(fromTable.getTable()));
    String toTableName = getTableNameSql(newTable);
    String fromTableName = getTableNameSql(tempTable);
    Binding bind;
    // A failed drop is logged at level 2 and swallowed so that creation is still attempted.
    if (drop) {
      String sql = StringUtils2.format("DROP TABLE IF EXISTS {0};\n", new String[]{toTableName});
      try {
        bind = new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
        executeCommand(bind, null, 0);
      } catch (Exception e) {
        String message = "Unable to drop the temp table[{0}], error: {1}";
        logMessageWithParams(2, message, new String[]{toTableName, StringUtils2.errorMessage(e)});
      }
    }

    try {
      // WHERE 1=0 copies tempTable's column layout without any rows.
      String sql = StringUtils2.format("CREATE LOCAL TEMP TABLE {0} AS SELECT * FROM {1} WHERE 1=0", 
              new String[]{toTableName, fromTableName});
      bind = new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
      executeCommand(bind, null, 0);
    } catch (Exception e) {
      // A creation failure becomes a provider error that names the quoted new table and the
      // driver's message.
      throw SqlErrors.createException(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].",
              new Object[]{newTable == null ? "" : newTable.getQuoted(), StringUtils2.errorMessage(e)});
    }
    return newTable;
  }

  @Override
  protected QualifierStrippingDataAccess createQueryBuilder() {
    return new QualifierStrippingDataAccess(this, true, true);
  }

  /**
   * This reader and the two below ignore the row and return the connection's database name,
   * matching getCatalogs2.
   */
  @Override
  protected String getTableCatalog(RowReader rr) throws Exception {
    return catalog;
  }

  @Override
  protected String getCatalogName(RowReader rr) throws Exception {
    return catalog;
  }

  @Override
  protected String getProcedureCatalog(RowReader rr) throws Exception {
    return catalog;
  }

  /**
   * Procedure text that does not start with ? or call after trim and normalizeCase becomes a
   * SELECT with one placeholder per parameter; other text is returned unchanged.
   */
  @Override
  protected String buildCallSql(String sql, ParamList parms) {
    String normalized = sql.trim();
    normalized = StringUtils2.normalizeCase(normalized);
    if (!normalized.startsWith("?") && !normalized.startsWith("call")) {
      String prms = "";
      if (parms != null) {
        for (int i = 0; i < parms.size(); i++) {
          // A parameter gets no placeholder only when its direction is 1 and its name is
          // RETURN_VALUE, so RETURN_VALUE (direction 1), a and b turn "myproc" into "SELECT
          // myproc(?,?)".
          if ((parms.get(i).getDirection()!=1)||(!parms.get(i).getName().equals("RETURN_VALUE"))){
            prms += "?,";
          }
        }
        if (!StringUtils2.isEmpty(prms)) {
          // The trailing comma is dropped and the list is wrapped in parentheses; with no
          // placeholders, or with null parms, the result is just "SELECT myproc".
          prms = "(" + prms.substring(0, prms.length() - 1) + ")";
        }
      }
      return "SELECT " + sql + prms;
    }
    return sql;
  }

  @Override
  public void setQueryTimeout(Statement st, int timeout) throws Exception {
  }

  @Override
  protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
    StringBuffer buffer = new StringBuffer();
    String property = null;
    if ((property = properties.get("host")) != null && property.length() > 0) {
      buffer.append("jdbc:postgresql://").append(property).append(":");
    } else {
      throw new DatabaseException("PostgreSQL", "You must provide a server to connect.");
    }

    if ((property = properties.get("port")) != null && property.length() > 0) {
      buffer.append(property).append("/");
    } else {
      throw new DatabaseException("PostgreSQL", "To connect please provide a value for port.");
    }

    if ((property = properties.get("database")) != null && property.length() > 0) {
      buffer.append(property);
    }
    // The ? is appended even when no user or password follows it.
    buffer.append("?");

    if ((property = properties.get("userid")) != null && property.length() > 0) {
      buffer.append("user=").append(property).append("&");
    }

    if ((property = properties.get("password")) != null && property.length() > 0) {
      buffer.append("password=").append(property);
    }

    return buffer.toString();
  }

  @Override
  protected ColumnInfo2 readColumnInfo(RowReader rr, List<String> elementTypes, String catalog, String schema, String table) throws Exception {
    // elementTypes is not passed on; the details come from readNamedColumnInfo with a null last
    // argument.
    return readNamedColumnInfo(rr, catalog, schema, table, null);
  }

  @Override
  protected ProcedureParamInfo readProcedureParamInfo(RowReader rr, String catalog, String schema, String procedure) throws Exception {
    String pn = rr.getString("PROCEDURE_NAME");
    String sc = rr.getString("PROCEDURE_SCHEM", schema);
    String cn = rr.getString("COLUMN_NAME");
    int type = rr.getInt("DATA_TYPE", -99);
    // REAL is mapped to DOUBLE before the VARCHAR check and before the type name is chosen.
    type = mapSqlType(type);
    int length = rr.getInt("LENGTH", 2000);
    int paramType = rr.getInt("COLUMN_TYPE", 0);
    // the driver reports varchar lengths in bytes
    if (type == Types.VARCHAR) {
      // This is integer division, so 65535 bytes with bytesPerChar 4 gives 16383 characters.
      length /= bytesPerChar;
    }
    // The full name has the form [catalog].[schema].[procedure].[@column]. Nullability is parsed
    // from IS_NULLABLE, and the NULLABLE column compared with columnNullable is passed to
    // parseFlag as its second argument.
    ProcedureParamInfo prm = new ProcedureParamInfo(
            rr.getInt("ORDINAL_POSITION"),
            StringUtils2.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{catalog, sc, pn, cn}),
            catalog,
            sc,
            pn,
            cn,
            paramType,
            type,
            length,
            TypeHelper.typeNameFor(type, length),
            rr.getInt("SCALE"),
            StringUtils2.parseFlag(rr.getString("IS_NULLABLE"), rr.getInt("NULLABLE") == DatabaseMetaData.columnNullable),
            false,
            getTypeName(type),
            rr.getString("REMARKS"),
            null);
    return prm;
  }

  private String getIdentityColumnName(String tableName) throws Exception {
    String query = "SELECT column_name, column_default FROM information_schema.columns WHERE table_name = '{0}'";
    query = StringUtils2.format(query, new String[]{tableName == null ? null : tableName.replace("'", "''")});

    RowReader rs = null;
    try {
      rs = executeSimpleQuery(query, null);
      if (!rs.next()) {
        return null;
      }
      return rs.getString("column_name");
    } catch (Exception e) {
      throw new DatabaseException("GetIdentityColumn", ErrorCodeException.messageOf(e));
    } finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  @Override
  public Object convertValue(Object value, int type, int params) throws Exception {
    // A DateTimeValue becomes a timestamp whatever the target type is, and storeGmtDateTime is
    // passed along.
    if (value instanceof DateTimeValue) {
      return toTimestamp((DateTimeValue) value, storeGmtDateTime);
    }
    // A non-Boolean value for a BOOLEAN column is true only if it equals the Integer 1, so Integer
    // 1 gives true while 1L or "1" give false.
    if (value != null && type == Types.BOOLEAN  && !(value instanceof Boolean)) {
      return value.equals(1);
    }
    // UUID values are sent as text
    if (type == 66647) {
      // 66647 is the dataType given to the varchar(36) entry in createTypeInfos, and null stays
      // null.
      return value == null ? null : value.toString();
    }

    return super.convertValue(value, type, params);
  }

  @Override
  protected Object getResultValue(ResultSet rs, int column, int type) throws Exception {
    // TIMESTAMP columns are read with storeGmtDateTime, the same flag convertValue uses when
    // writing.
    if (type == Types.TIMESTAMP) {
      return getTimestampValue(rs, column, storeGmtDateTime);
    }
    return super.getResultValue(rs, column, type);
  }

  @Override
  protected String buildUnsupportedSql(String column, String catalog, String schema, String table) throws Exception {
    // The column name goes in unquoted and also serves as the alias, so column id gives SELECT
    // MAX(id) AS id FROM followed by the SQL table name.
    String sql = "SELECT MAX({0}) AS {1} FROM {2}";
    return StringUtils2.format(sql, new String[]{column, column, getTableNameSql(new TableReference(catalog, schema, table))});
  }

  @Override
  protected ExpressionEvaluator createTransferHandler() {
    return (TableSyncTask) super.createTransferHandler();
  }

  /**
   * Create connection info data holder for identifiers casing.
   *
   * @return connection info data holder
   */
  @Override
  public SqlSyntax createIdentifierCase() throws Exception {
    SqlSyntax info = driver.getSettings();
    // Lower case defaults to true and upper case to false; callers test isUpperCase first, so a
    // connection reporting both folds names to upper case.
    info.setLowerCase(StringUtils2.parseFlag(getConnectionSetting("storeslowercaseidentifiers"), true));
    info.setUpperCase(StringUtils2.parseFlag(getConnectionSetting("storesuppercaseidentifiers"), false));
    return info;
  }

  /**
   * Each entry ties a JDBC type to a create format, and the {0} and {1} placeholders line up with
   * the names in createParams. preferred is false only on the sized VARCHAR entry and on the 66647
   * entry. There are two VARCHAR entries: varchar(n) up to 4000 and an unsized varchar.
   */
  @Override
  protected Vector createTypeInfos() {
    Vector typeInfos = new Vector();

    DriverTypeInfo typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "varchar";
    typeInfo.dataType = Types.VARCHAR;
    typeInfo.maxSize = 4000;
    typeInfo.createFormat = "varchar({0})";
    typeInfo.createParams = "length";
    typeInfo.jdbcTypeName = "VARCHAR";
    typeInfo.preferred = false;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "varchar";
    typeInfo.dataType = Types.VARCHAR;
    typeInfo.maxSize = Integer.MAX_VALUE;
    typeInfo.createFormat = "varchar";
    typeInfo.createParams = "max length";
    typeInfo.jdbcTypeName = "VARCHAR";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    // This entry's dataType is Types.BOOLEAN, but its jdbcTypeName is BIT.
    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "boolean";
    typeInfo.dataType = Types.BOOLEAN;
    typeInfo.maxSize = 5;
    typeInfo.createFormat = "boolean";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "BIT";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "bytea";
    typeInfo.dataType = Types.BINARY;
    typeInfo.maxSize = Integer.MAX_VALUE;
    typeInfo.createFormat = "bytea";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "BINARY";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "bigint";
    typeInfo.dataType = Types.BIGINT;
    typeInfo.maxSize = 19;
    typeInfo.createFormat = "bigint";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "BIGINT";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "integer";
    typeInfo.dataType = Types.INTEGER;
    typeInfo.maxSize = 10;
    typeInfo.createFormat = "integer";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "INTEGER";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "smallint";
    typeInfo.dataType = Types.SMALLINT;
    typeInfo.maxSize = 5;
    typeInfo.createFormat = "smallint";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "SMALLINT";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "float";
    typeInfo.dataType = Types.FLOAT;
    typeInfo.maxSize = 24;
    typeInfo.createFormat = "float({0})";
    typeInfo.createParams = "precision";
    typeInfo.jdbcTypeName = "FLOAT";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    // DOUBLE is also created as plain float, and mapSqlType sends REAL to DOUBLE as well.
    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "float";
    typeInfo.dataType = Types.DOUBLE;
    typeInfo.maxSize = 53;
    typeInfo.createFormat = "float";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "DOUBLE";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    // Decimal is the only entry with default precision and scale; 31 matches its maxSize, and
    // flexibleSize is false.
    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "decimal";
    typeInfo.dataType = Types.DECIMAL;
    typeInfo.maxSize = 31;
    typeInfo.createFormat = "decimal({0}, {1})";
    typeInfo.createParams = "precision, scale";
    typeInfo.jdbcTypeName = "DECIMAL";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = false;
    typeInfo.defaultPrecision = "31";
    typeInfo.defaultScale = "0";
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "date";
    typeInfo.dataType = Types.DATE;
    typeInfo.maxSize = 3;
    typeInfo.createFormat = "date";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "DATE";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "time";
    typeInfo.dataType = Types.TIME;
    typeInfo.maxSize = 6;
    typeInfo.createFormat = "time";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "TIME";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "timestamp";
    typeInfo.dataType = Types.TIMESTAMP;
    typeInfo.maxSize = 8;
    typeInfo.createFormat = "timestamp";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "TIMESTAMP";
    typeInfo.preferred = true;
    typeInfo.flexibleSize = true;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    // This entry's values are sent as strings by convertValue, and they are created as
    // varchar({0}) with a maxSize of 36.
    typeInfo = new DriverTypeInfo();
    typeInfo.typeName = "varchar(36)";
    typeInfo.dataType = 66647;
    typeInfo.maxSize = 36;
    typeInfo.createFormat = "varchar({0})";
    typeInfo.createParams = null;
    typeInfo.jdbcTypeName = "UUID";
    typeInfo.preferred = false;
    typeInfo.flexibleSize = false;
    typeInfo.defaultPrecision = null;
    typeInfo.defaultScale = null;
    typeInfos.add(typeInfo);

    return typeInfos;
  }

  @Override
  protected int mapSqlType(int type) {
    // REAL is widened to DOUBLE, and every other code goes to the base mapping.
    if (type == Types.REAL) {
      return Types.DOUBLE;
    }
    return super.mapSqlType(type);
  }

  @Override
  protected Hashtable createConnectionProperties(String connectionString) throws Exception{
    return parseConnectionString(connectionString);
  }

  public static boolean isRedshiftUrl(String connectionUrl) {
    return !StringUtils2.isEmpty(connectionUrl) && (StringUtils2.containsIgnoreCase(connectionUrl, "redshift") || StringUtils2.containsIgnoreCase(connectionUrl, DRIVER_CLASS_NAME));
  }
}
