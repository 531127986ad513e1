/*
 * Answers SELECT queries over seven asys_* meta tables that describe the provider's tables, views,
 * columns, procedures, parameters, keys and foreign keys. setConnection must run first because it
 * stores the ProviderConnection that every later step reads. preprocess then rejects non-SELECT
 * text and rewrites it into metaQuery through an IdentifierConverter chosen by whether the
 * connection has a column cache. executeQuery makes the same test: without a cache the rewritten
 * query goes to a SysCatalogStatement; with one, the meta tables are built in the cache database
 * on first use and the query runs there. If that path fails, every meta table is dropped so a
 * later call rebuilds them from scratch.
 */
package WelveVex;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetaTableStatement extends BaseStatement2 {
  /**
   * Shared by all instances, created on first use by the one-argument toSql and used only to
   * format table names.
   */
  private static QueryBuilder sqlWriter;
  /**
   * Names of the cache tables that hold the metadata; tablesTableName and tableColumnsTableName
   * also decide whether population is needed at all.
   */
  private static String tablesTableName = "asys_tables";
  private static String tableColumnsTableName = "asys_tablecolumns";
  private static String constraintsTableName = "asys_constraints";
  private static String constraintColumnsTableName = "asys_constraintcolumns";
  private static String proceduresTableName = "asys_procedures";
  private static String procedureParametersTableName = "asys_procedureparameters";
  private static String foreignKeysTableName = "asys_foreignkeys";
  /**
   * Lists all seven meta tables so the error path in executeMetaQuery can drop each of them.
   */
  protected static String[] metaTableNames = new String[]{tablesTableName, tableColumnsTableName,
    proceduresTableName, procedureParametersTableName, constraintsTableName, constraintColumnsTableName, foreignKeysTableName};

  private static ColumnInfo2[] constraintColumnsColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", false, 200),
    createColumnDef("ConstraintId", "VARCHAR", true, 200),
    createColumnDef("ColumnId", "VARCHAR", true, 200),
  };
  /**
   * TableName holds the bracketed three-part id of the owning table, and ConstraintType is PRIMARY
   * KEY or FOREIGN KEY as written by insertPrimaryKeys and insertForeignKey.
   */
  private static ColumnInfo2[] constraintsColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("TableName", "VARCHAR", true, 200),
    createColumnDef("ConstraintName", "VARCHAR", false, 200),
    createColumnDef("ConstraintType", "VARCHAR", false, 40),
  };
  /**
   * ParentId is built from the parameter's own catalog, schema and procedure names in the same
   * bracketed form as the Id of the procedures table.
   */
  private static ColumnInfo2[] procedureParametersColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("ParentId", "VARCHAR", false, 200),
    createColumnDef("CatalogName", "VARCHAR", false, 200),
    createColumnDef("SchemaName", "VARCHAR", false, 200),
    createColumnDef("ProcedureName", "VARCHAR", false, 200),
    createColumnDef("ParameterName", "VARCHAR", false, 200),
    createColumnDef("Ordinal", "INTEGER", false, 200),
    createColumnDef("Direction", "VARCHAR", false, 10),
    createColumnDef("DataType", "VARCHAR", false, 200),
    createColumnDef("Scale", "INTEGER", false, 200),
  };
  private static ColumnInfo2[] proceduresColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("CatalogName", "VARCHAR", false, 200),
    createColumnDef("SchemaName", "VARCHAR", false, 200),
    createColumnDef("ProcedureName", "VARCHAR", false, 200),
    createColumnDef("ProcedureType", "VARCHAR", false, 200),
  };
  /**
   * Id is the bracketed four-part column id that constraint columns and foreign keys refer to, and
   * ParentId the three-part id of the owning row in the tables table; the INTEGER columns here get
   * no length.
   */
  private static ColumnInfo2[] tableColumnsColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("ParentId", "VARCHAR", false, 200),
    createColumnDef("CatalogName", "VARCHAR", false, 200),
    createColumnDef("SchemaName", "VARCHAR", false, 200),
    createColumnDef("ColumnName", "VARCHAR", false, 200),
    createColumnDef("Ordinal", "INTEGER", false, 0),
    createColumnDef("IsNullable", "INTEGER", false, 0),
    createColumnDef("DataType", "VARCHAR", false, 200),
    createColumnDef("IsDbGenerated", "INTEGER", false, 0),
    createColumnDef("IsOwnedByDB", "INTEGER", false, 0),
    createColumnDef("Scale", "INTEGER", false, 0),
  };
  private static ColumnInfo2[] tablesColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("TableName", "VARCHAR", false, 200),
    createColumnDef("TableType", "VARCHAR", false, 200),
    createColumnDef("CatalogName", "VARCHAR", false, 200),
    createColumnDef("SchemaName", "VARCHAR", false, 200),
  };
  /**
   * ToColumnId names the referenced column and FromColumnId the referencing one, both in the
   * bracketed four-part form used as column ids.
   */
  private static ColumnInfo2[] foreignKeysColumns = new ColumnInfo2[]{
    createColumnDef("Id", "VARCHAR", true, 200),
    createColumnDef("ToColumnId", "VARCHAR", true, 200),
    createColumnDef("FromColumnId", "VARCHAR", false, 200),
    createColumnDef("ConstraintId", "VARCHAR", false, 200),
    createColumnDef("Ordinal", "INTEGER", false, 200),
  };

  /**
   * Built on the first preprocess call and reused afterwards; its class depends on hasColumnCache
   * at that moment.
   */
  private IdentifierConverter sqlGenerator = null;
  /**
   * The rewritten query from preprocess, read by both execution paths.
   */
  private String metaQuery = null;
  /** The provider connection whose metadata the meta tables hold. */
  private ProviderConnection driver;
  /** The statement running the meta query on the cache database. */
  private CdcReader currentReader;

  /**
   * The cast means only a ProviderConnection can be attached; any other connection type fails here
   * with a ClassCastException.
   */
  @Override
  public void setConnection(CDataConnection connection) {
    super.setConnection(connection);
    this.driver = (ProviderConnection) connection;
  }

  @Override
  protected void preprocess() throws Exception {
    super.preprocess();
    String queryStatement = query.getSql();
    // Only the parsed statement's SELECT view is checked here; anything without one is rejected
    // before the converter is built.
    ParsedStatement m = ParsedStatement.parse(queryStatement);
    if (m.asSelect() == null) {
      throw ErrorFactory.formatError("MetaQueryStatement", "The '{0}' is invalid meta query.", new Object[]{query.getSql()});
    }
    if (sqlGenerator == null) {
      if (!driver.hasColumnCache()) {
        sqlGenerator = new MetadataQueryBuilder(driver);
      }
      else {
        sqlGenerator = new MetadataQueries(driver);
      }
    }
    // The original text, not the parsed form, is converted; executeRawQuery parses the converted
    // text again.
    metaQuery = sqlGenerator.convertName(queryStatement);
  }

  @Override
  protected ResultSet2 executeQuery() throws Exception {
    // Uses the same hasColumnCache test as preprocess to route the rewritten query.
    if (!driver.hasColumnCache()) {
      return executeRawQuery();
    }
    else {
      return executeMetaQuery();
    }
  }

  private ResultSet2 executeMetaQuery() throws Exception {
    // With no cache context nothing is populated or queried, and the method falls through to an
    // empty result.
    ConnectionContext4 context = driver.getCacheConnector().getFileCache().getValue();
    try {
      if (context != null) {
        // Population has to finish before the query is prepared, since metaQuery reads the tables
        // it fills.
        populateMetaTables(context);
        // The prepared reader is kept in currentReader while its result set is handed back to the
        // caller.
        currentReader = context.prepare(new DataMetadata(new ParsedStatement(metaQuery, null,
          QueryType.SELECT), 1, null));
        return context.execute(currentReader, parameters, 0);
      }
    }
    catch (Exception ex) {
      // best effort - drop meta tables if an error occurs
      for (int i = 0; i < metaTableNames.length; i++) {
        CdcReader reader = null;
        ResultSet2 result = null;
        try {
          // Each drop has its own try, so one absent or failing table still leaves the rest to be
          // dropped, and the result and reader are closed either way.
          reader = context.prepare(new DataMetadata(new ParsedStatement("DROP TABLE " + toSql(
            new TableReference(metaTableNames[i])), null,
            QueryType.DROP), 1));
          result = context.execute(reader, null, 0);
        }
        catch (Exception ex2) {
        }
        finally {
          if (result != null) {
            result.close();
          }
          if (reader != null) {
            reader.close();
          }
        }
      }
      // propagate the original exception
      context.close();
      // The wrapped exception leaves only after every drop was tried and the cache context closed.
      throw ErrorCodes.wrapException(ex);
    }
    // Reached only when the cache context is null: a result with zero columns and zero rows.
    return new ResultSetBuilder(driver, null).fetchRows(new ColumnInfo2[0], new Vector<Vector>()).getResultSet();
  }

  /**
   * Runs the rewritten text through a new SysCatalogStatement on the same connection with this
   * statement's parameters, setting its maxRows to 1 before execution.
   */
  private ResultSet2 executeRawQuery() throws Exception {
    ParsedStatement stmt = ParsedStatement.parse(metaQuery);
    SysCatalogStatement sysCatalogStatement = new SysCatalogStatement();
    sysCatalogStatement.setConnection(driver);
    sysCatalogStatement.query = stmt;
    sysCatalogStatement.maxRows = 1;
    return sysCatalogStatement.execute(parameters);
  }

  private void populateMetaTables(ConnectionContext4 connection) throws Exception {
    // Only the two table-related meta tables are checked; when both exist nothing is refetched, so
    // the stored metadata stays as first populated.
    if (!metaTablesExist(connection)) {
      // create the meta tables
      createMetaTables(connection);

      // Tables are listed without system tables; schema expansion and sorting follow the
      // ExpandCatalogSchemas and SortTables options, both defaulting to true.
      MetadataLookupOptions flags = new MetadataLookupOptions();
      flags.includeSystem = false;
      flags.expandSchemas = driver.getBooleanOption(ConnectorProperty.ExpandCatalogSchemas, true);
      flags.sort = driver.getBooleanOption(ConnectorProperty.SortTables, true);
      TableInfo2[] tables = driver.queryTables(null, null, null, flags);

      // Read once and applied to every table's and view's column list through filterColumns.
      String pseudoColumns = driver.getProperty("PseudoColumns");
      for (int i = 0; i < tables.length; i++) {
        String tn = tables[i].getTableName();
        String cn = tables[i].getCatalogName();
        String sn = tables[i].getSchemaName();
        String tt = tables[i].getTableType();

        // Column lookup always expands schemas and includes hidden columns, while API call columns
        // appear only when ShowAPICallColumn is set.
        ColumnLookupOptions options = new ColumnLookupOptions();
        options.expandSchemas = true;
        options.includeSystem = false;
        options.includeHidden = true;
        options.showApiColumns = driver.getBooleanProperty("ShowAPICallColumn", false);
        QueryStats info = new QueryStats(driver.queryColumns(cn, sn, tn, options));
        // process pseudocolumn list
        info = info.filterColumns(tn, false, pseudoColumns);

        // Writes the table row, its column rows and its primary key constraints, in that order.
        insertTableMetadata(connection, cn, sn, tn, tt, info);
      }


      // Views go through the same steps as tables with fresh options and land in the same tables
      // meta table, told apart only by their table type.
      flags = new MetadataLookupOptions();
      flags.includeSystem = false;
      flags.expandSchemas = driver.getBooleanOption(ConnectorProperty.ExpandCatalogSchemas, true);
      flags.sort = driver.getBooleanOption(ConnectorProperty.SortTables, true);
      tables = driver.queryViews(null, null, null, flags);

      for (int i = 0; i < tables.length; i++) {
        String tn = tables[i].getTableName();
        String cn = tables[i].getCatalogName();
        String sn = tables[i].getSchemaName();
        String tt = tables[i].getTableType();

        ColumnLookupOptions options = new ColumnLookupOptions();
        options.expandSchemas = true;
        options.includeSystem = false;
        options.includeHidden = true;
        options.showApiColumns = driver.getBooleanProperty("ShowAPICallColumn", false);
        QueryStats info = new QueryStats(driver.queryColumns(cn, sn, tn, options));
        // process pseudocolumn list
        info = info.filterColumns(tn, false, pseudoColumns);

        insertTableMetadata(connection, cn, sn, tn, tt, info);
      }

      // Each procedure's parameter list is fetched separately by its catalog, schema and name.
      ProcedureColumns procCols = new ProcedureColumns(driver.getProcedures(null, null, null));
      for (int i = 0; i < procCols.getCount(); i++) {
        String pn = procCols.getProcedureName(i);
        String cn = procCols.getCatalog(i);
        String sn = procCols.getSchema(i);

        insertProcedures(connection, cn, sn, pn, driver.getProcedureParameterList(cn, sn, pn));
      }

      // Foreign keys come last and are read through the provider connection, not the cache
      // context.
      insertForeignKeys(connection);
    }
  }

  private boolean metaTablesExist(ConnectionContext4 connection) throws Exception {
    return TableUtil.tableExists(connection, new TableReference(
      tablesTableName)) && TableUtil.tableExists(connection, new TableReference(
      tableColumnsTableName));
  }

  /**
   * Every meta table is dropped if present and recreated, so rows from an earlier population never
   * mix with new ones.
   */
  private void createMetaTables(ConnectionContext4 connection) throws Exception {
    createTable(connection, toTableName(tablesTableName), tablesColumns);
    createTable(connection, toTableName(tableColumnsTableName), tableColumnsColumns);
    createTable(connection, toTableName(proceduresTableName), proceduresColumns);
    createTable(connection, toTableName(procedureParametersTableName), procedureParametersColumns);
    createTable(connection, toTableName(constraintsTableName), constraintsColumns);
    createTable(connection, toTableName(constraintColumnsTableName), constraintColumnsColumns);
    createTable(connection, toTableName(foreignKeysTableName), foreignKeysColumns);
  }

  /**
   * Builds the CREATE TABLE text from the column definitions with a fresh QueryBuilder and runs it
   * through executeUpdate.
   */
  private void createTable(ConnectionContext4 connection, TableReference tn, ColumnInfo2[] cols) throws Exception {
    // Dropping first means the new definition always replaces whatever table had this name.
    if (TableUtil.tableExists(connection, tn)) {
      executeUpdate(connection, "DROP TABLE " + toSql(tn), (ParamList)null);
    }

    CreateTableStatement stmt = new CreateTableStatement(null);
    stmt.setTable(tn);

    CloneableArrayList<ColumnInfo2> columns = new CloneableArrayList<ColumnInfo2>();
    for (int i = 0; i < cols.length; i++) {
      columns.add(cols[i]);
    }
    stmt.setColumns(columns);

    QueryBuilder writer = QueryBuilder.createDefault();
    writer.write((StatementNode)stmt);
    executeUpdate(connection, writer.getText(), (ParamList)null);
  }

  private void insertTableMetadata(ConnectionContext4 connection, String
    catalog, String schema, String table, String tableType, QueryStats info) throws Exception {
    insertTable(connection, catalog, schema, table, tableType);
    for (int i = 0; i < info.getColumnCount(); i++) {
      insertColumn(connection, table, info, i);
    }
    insertPrimaryKeys(connection, table, info);
  }

  /**
   * Writes one constraint per primary key column rather than per table, so a two-column key yields
   * two constraints of one column each.
   */
  private void insertPrimaryKeys(ConnectionContext4 connection, String table, QueryStats info) throws Exception {
    // Reused across iterations and cleared with setLength(0) before each id is built.
    StringBuilder pkName;
    pkName = new StringBuilder();
    for (int i = 0; i < info.getColumnCount(); i++) {
      if (info.isPrimaryKey(i)) {
        String sql = toSql(toTableName(constraintsTableName), toColumnList(constraintsColumns));
        ParamList params = new ParamList();

        // insert the constraint
        pkName.setLength(0);
        // The id joins catalog, schema, table and column with underscores; StringBuilder.append
        // writes a null string as the text null, so catalog null, schema dbo, table T and column
        // Id give pk_null_dbo_T_Id.
        pkName.append("pk_").append(info.getCatalogName(i)).append("_").append(info.getSchemaName(i)).append("_").append(info.getTableName(i)).append("_").append(info.getColumnName(i));
        String constraintId = pkName.toString();
        params.add(new ColumnValue("p0", Types.VARCHAR, constraintId));
        // TableName here is the bracketed table id, the same value insertTable writes as that
        // table's Id.
        params.add(new ColumnValue("p1", Types.VARCHAR, joinBracketed(new String[]{info.getCatalogName(i), info.getSchemaName(i), info.getTableName(i)})));
        params.add(new ColumnValue("p2", Types.VARCHAR, constraintId));
        params.add(new ColumnValue("p3", Types.VARCHAR, "PRIMARY KEY"));
        executeUpdate(connection, sql, params);

        // insert the constraint column
        params.clear();
        sql = toSql(toTableName(constraintColumnsTableName), toColumnList(constraintColumnsColumns));
        params.add(new ColumnValue("p0", Types.VARCHAR, constraintId));
        params.add(new ColumnValue("p1", Types.VARCHAR, constraintId));
        // ColumnId matches the Id insertColumn gave the key column, for example [C][dbo][T][Id].
        params.add(new ColumnValue("p2", Types.VARCHAR, joinBracketed(new String[]{info.getCatalogName(i), info.getSchemaName(i), info.getTableName(i), info.getColumnName(i)})));
        executeUpdate(connection, sql, params);
      }
    }
  }

  /**
   * Writes one tablecolumns row; the p-number of each value must match its column's position in
   * tableColumnsColumns.
   */
  private void insertColumn(ConnectionContext4 connection, String table, QueryStats info, int column) throws Exception {
    String sql = toSql(toTableName(tableColumnsTableName), toColumnList(tableColumnsColumns));
    int sqlType = info.getDataType(column);
    ParamList params = new ParamList();
    // Id and ParentId are built by joinBracketed from the column's own catalog, schema and table,
    // not from the table argument.
    params.add(new ColumnValue("p0", Types.VARCHAR, joinBracketed(new String[]{info.getCatalogName(column), info.getSchemaName(column), info.getTableName(column), info.getColumnName(column)})));
    params.add(new ColumnValue("p1", Types.VARCHAR, joinBracketed(new String[]{info.getCatalogName(column), info.getSchemaName(column), info.getTableName(column)})));
    params.add(new ColumnValue("p2", Types.VARCHAR, info.getCatalogName(column)));
    params.add(new ColumnValue("p3", Types.VARCHAR, info.getSchemaName(column)));
    params.add(new ColumnValue("p4", Types.VARCHAR, info.getColumnName(column)));
    params.add(new ColumnValue("p5", Types.INTEGER, Integer.valueOf(info.getOrdinal(column))));
    params.add(new ColumnValue("p6", Types.INTEGER, Boolean.valueOf(info.isNullable(column))));
    // Types without an entry in sqlTypeName are recorded as varchar.
    params.add(new ColumnValue("p7", Types.VARCHAR, sqlTypeName(info.getDataType(column), "varchar")));
    // IsDbGenerated receives isRequiredColumn, which is true for key or read-only columns.
    params.add(new ColumnValue("p8", Types.INTEGER, Boolean.valueOf(isRequiredColumn(column, info))));
    params.add(new ColumnValue("p9", Types.INTEGER, Boolean.valueOf(info.isOwnedByDb(column))));
    // Scale is the default for the column's SQL type, not a value reported by the column itself.
    params.add(new ColumnValue("p10", Types.INTEGER, Integer.valueOf(AbstractTypeDescriptorProvider.defaults.getDefaultScale(
      sqlType))));
    executeUpdate(connection, sql, params);
  }

  /**
   * The table Id is its bracketed three-part name with empty parts skipped: catalog null, schema
   * dbo, table T gives [dbo][T].
   */
  private void insertTable(ConnectionContext4 connection, String catalog, String schema, String table, String tableType) throws Exception {
    String sql = toSql(toTableName(tablesTableName), toColumnList(tablesColumns));
    ParamList params = new ParamList();
    String fqtn = joinBracketed(new String[]{catalog, schema, table});
    params.add(new ColumnValue("p0", Types.VARCHAR, fqtn));
    params.add(new ColumnValue("p1", Types.VARCHAR, table));
    params.add(new ColumnValue("p2", Types.VARCHAR, tableType));
    params.add(new ColumnValue("p3", Types.VARCHAR, catalog));
    params.add(new ColumnValue("p4", Types.VARCHAR, schema));
    executeUpdate(connection, sql, params);
  }

  /**
   * Every procedure is recorded with type PROCEDURE; its parameters are then deduplicated by
   * upper-cased parameter id before one row per kept parameter is written.
   */
  public void insertProcedures(ConnectionContext4 connection, String cname, String sname, String procedure, CallableParameterInfo colInfo) throws Exception
  {
    String procedureType = "PROCEDURE";
    insertProcedure(connection, cname, sname, procedure, procedureType);
    Hashtable<String,Integer> insertedParameters = new Hashtable<>();
    for(int i = 0; i < colInfo.getParameterCount(); i++)
    {
      String paramName = colInfo.getParameterId(i).toUpperCase();
      // On a repeated id, an earlier entry with direction 1 gives way to a later entry with any
      // other direction; otherwise the first stays. For @X at index 0 with direction 1 and @x at
      // index 3 with direction 2, index 3 is kept.
      if(insertedParameters.containsKey(paramName))
      {

        int insertedColumnType = colInfo.getDirection(insertedParameters.get(paramName));
        int currentColumnType = colInfo.getDirection(i);
        if(insertedColumnType == 1 && currentColumnType != 1)
        {
          insertedParameters.put(paramName, i);//switching out the input var for the output var
        }
      }
      else
        insertedParameters.put(paramName, i);
    }
    // Hashtable key order is unspecified, so parameter rows are inserted in no set order; the
    // Ordinal column carries each parameter's position.
    Enumeration<String> e = insertedParameters.keys();
    while(e.hasMoreElements())
    {
      insertProcedureParameter(connection, procedure, colInfo,insertedParameters.get(e.nextElement()));
    }
  }

  /**
   * Id is the raw parameter id without brackets, and ParentId the bracketed id of the owning
   * procedure.
   */
  private void insertProcedureParameter(ConnectionContext4 connection, String procedure, CallableParameterInfo procColInfo, int paramIndex) throws Exception
  {
    String sql = toSql(toTableName(procedureParametersTableName), toColumnList(procedureParametersColumns));
    ParamList params = new ParamList();
    params.add(new ColumnValue("p0", Types.VARCHAR, procColInfo.getParameterId(paramIndex)));
    params.add(new ColumnValue("p1", Types.VARCHAR, joinBracketed(new String[]{procColInfo.getCatalogName(paramIndex), procColInfo.getSchemaName(paramIndex), procColInfo.getProcedureName(paramIndex)})));
    params.add(new ColumnValue("p2", Types.VARCHAR, procColInfo.getCatalogName(paramIndex)));
    params.add(new ColumnValue("p3", Types.VARCHAR, procColInfo.getSchemaName(paramIndex)));
    params.add(new ColumnValue("p4", Types.VARCHAR, procColInfo.getProcedureName(paramIndex)));
    params.add(new ColumnValue("p5", Types.VARCHAR, procColInfo.getParameterName(paramIndex)));
    // Ordinal is passed as a string built from the integer.
    params.add(new ColumnValue("p6", Types.INTEGER, procColInfo.getOrdinal(paramIndex) + ""));
    // Direction 1 is written as IN and every other direction as INOUT.
    params.add(new ColumnValue("p7", Types.VARCHAR, procColInfo.getDirection(paramIndex) == 1 ? "IN" : "INOUT"));
    int sqlType = procColInfo.getDataType(paramIndex);
    params.add(new ColumnValue("p8", Types.VARCHAR, sqlTypeName(procColInfo.getDataType(paramIndex), "varchar")));
    params.add(new ColumnValue("p9", Types.INTEGER, Integer.valueOf(AbstractTypeDescriptorProvider.defaults.getDefaultScale(
      sqlType))));
    executeUpdate(connection, sql, params);
  }

  /**
   * Id is the bracketed three-part name, which insertProcedureParameter rebuilds as ParentId.
   */
  private void insertProcedure(ConnectionContext4 connection, String catalog, String schema, String procedure, String procedureType) throws Exception
  {
    String sql = toSql(toTableName(proceduresTableName), toColumnList(proceduresColumns));
    ParamList params = new ParamList();
    String fqtn = joinBracketed(new String[]{catalog, schema, procedure});
    params.add(new ColumnValue("p0", Types.VARCHAR, fqtn));
    params.add(new ColumnValue("p1", Types.VARCHAR, catalog));
    params.add(new ColumnValue("p2", Types.VARCHAR, schema));
    params.add(new ColumnValue("p3", Types.VARCHAR, procedure));
    params.add(new ColumnValue("p4", Types.VARCHAR, procedureType));
    executeUpdate(connection, sql, params);
  }

  /**
   * Writes three rows under one name: the link itself, a FOREIGN KEY constraint on the referencing
   * table, and that constraint's referencing column.
   */
  private void insertForeignKey(ConnectionContext4 connection, String fkName, String tableCatalog, String tableSchema, String tableName, String columnName, String pkTableCatalog, String pkTableSchema, String pkTableName, String pkColumnName, int ordinal) throws Exception
  {
    String sql = toSql(toTableName(foreignKeysTableName), toColumnList(foreignKeysColumns));
    ParamList params = new ParamList();
    params.add(new ColumnValue("p0", Types.VARCHAR, fkName));
    // The referenced column goes to ToColumnId and the referencing column to FromColumnId.
    params.add(new ColumnValue("p1", Types.VARCHAR, joinBracketed(new String[]{pkTableCatalog, pkTableSchema, pkTableName, pkColumnName})));
    params.add(new ColumnValue("p2", Types.VARCHAR, joinBracketed(new String[]{tableCatalog, tableSchema, tableName, columnName})));
    params.add(new ColumnValue("p3", Types.VARCHAR, fkName));
    params.add(new ColumnValue("p4", Types.INTEGER, Integer.valueOf(ordinal)));
    executeUpdate(connection, sql, params);

    sql = toSql(toTableName(constraintsTableName), toColumnList(constraintsColumns));
    params = new ParamList();
    params.add(new ColumnValue("p0", Types.VARCHAR, fkName));
    params.add(new ColumnValue("p1", Types.VARCHAR, joinBracketed(new String[]{tableCatalog, tableSchema, tableName})));
    params.add(new ColumnValue("p2", Types.VARCHAR, fkName));
    params.add(new ColumnValue("p3", Types.VARCHAR, "FOREIGN KEY"));
    executeUpdate(connection, sql, params);
    // The list is emptied so the constraint column insert reuses the same object with only its own
    // three values.
    params.clear();

    sql = toSql(toTableName(constraintColumnsTableName), toColumnList(constraintColumnsColumns));
    params.add(new ColumnValue("p0", Types.VARCHAR, fkName));
    params.add(new ColumnValue("p1", Types.VARCHAR, fkName));
    params.add(new ColumnValue("p2", Types.VARCHAR, joinBracketed(new String[]{tableCatalog, tableSchema, tableName, columnName})));
    executeUpdate(connection, sql, params);
  }

  /**
   * Reads foreign key rows from sys_keycolumns through the provider connection and passes each one
   * to insertForeignKey.
   */
  private void insertForeignKeys(ConnectionContext4 connection) throws Exception
  {
    ResultSet2 rs;
    rs = null;
    try {
      int fkNameIndex, catalogIndex, schemaIndex, tableIndex, columnIndex,
        refCatalogIndex, refSchemaIndex, refTableIndex, refColumnIndex;
      fkNameIndex = -1;
      catalogIndex = -1;
      schemaIndex = -1;
      tableIndex = -1;
      columnIndex = -1;
      refCatalogIndex = -1;
      refSchemaIndex = -1;
      refTableIndex = -1;
      refColumnIndex = -1;
      String sql = "SELECT * FROM sys_keycolumns WHERE IsForeignKey=true";
      rs = executeSelect(sql, new ParamList());
      // Columns are located by name, ignoring case; any that is absent keeps index -1, and its
      // value is then null in every row.
      ColumnInfo2[] cols = rs.getColumns();
      // With null columns every index stays -1, yet each row is still inserted with all names
      // null.
      if (cols != null)
      {
        for (int i = 0; i < cols.length; i++)
        {
          ColumnInfo2 ci = cols[i];

          if (TextUtil.equalsIgnoreCase("CatalogName", ci.getName()))
          {
            catalogIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("SchemaName", ci.getName()))
          {
            schemaIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("TableName", ci.getName()))
          {
            tableIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ColumnName", ci.getName()))
          {
            columnIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ReferencedCatalogName", ci.getName()))
          {
            refCatalogIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ReferencedSchemaName", ci.getName()))
          {
            refSchemaIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ReferencedTableName", ci.getName()))
          {
            refTableIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ReferencedColumnName", ci.getName()))
          {
            refColumnIndex = i;
          }
          else if (TextUtil.equalsIgnoreCase("ForeignKeyName", ci.getName()))
          {
            fkNameIndex = i;
          }
        }
      }

      String fkName;
      String tableCatalog;
      String tableSchema;
      String tableName;
      String columnName;
      String pkTableCatalog;
      String pkTableSchema;
      String pkTableName;
      String pkColumnName;
      // Counts across the whole result, not per key: the first row gets 0, the next 1, and so on,
      // whichever foreign key they belong to.
      int ordinal = 0;
      while (rs.next())
      {
        fkName = null;
        tableCatalog = null;
        tableSchema = null;
        tableName = null;
        columnName = null;
        pkTableCatalog = null;
        pkTableSchema = null;
        pkTableName = null;
        pkColumnName = null;
        if (fkNameIndex != -1)
        {
          fkName = (String)rs.getValue(fkNameIndex);
        }
        if (catalogIndex != -1)
        {
          tableCatalog = (String)rs.getValue(catalogIndex);
        }
        if (schemaIndex != -1)
        {
          tableSchema = (String)rs.getValue(schemaIndex);
        }
        if (tableIndex != -1)
        {
          tableName = (String)rs.getValue(tableIndex);
        }
        if (columnIndex != -1)
        {
          columnName = (String)rs.getValue(columnIndex);
        }
        if (refCatalogIndex != -1)
        {
          pkTableCatalog = (String)rs.getValue(refCatalogIndex);
        }
        if (refSchemaIndex != -1)
        {
          pkTableSchema = (String)rs.getValue(refSchemaIndex);
        }
        if (refTableIndex != -1)
        {
          pkTableName = (String)rs.getValue(refTableIndex);
        }
        if (refColumnIndex != -1)
        {
          pkColumnName = (String)rs.getValue(refColumnIndex);
        }

        insertForeignKey(connection, fkName, tableCatalog, tableSchema, tableName, columnName, pkTableCatalog, pkTableSchema, pkTableName, pkColumnName, ordinal++);
      }
    }
    finally
    {
      // The result set is closed even when an insert throws.
      if (rs != null)
      {
        rs.close();
      }
    }
  }

  private void executeUpdate(ConnectionContext4 connection, String sql, ParamList params) throws Exception {
    CdcReader reader = null;
    ResultSet2 result = null;
    try {
      reader = connection.prepare(new DataMetadata(ParsedStatement.parse(sql), 1,
        null, null));
      result = connection.execute(reader, params, 0);
    }
    finally {
      if (result != null) {
        result.close();
      }
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Runs against the provider connection rather than the cache context; the caller must close the
   * returned result.
   */
  private ResultSet2 executeSelect(String sql, ParamList params) throws Exception {
    ResultSet2 result = null;
    result = new QueryStatementFactory().create(driver, 1, sql).execute(params);
    return result;
  }

  private TableReference toTableName(String tables) {
    return new TableReference(tables);
  }

  /**
   * True when the column is a key or read-only.
   */
  private static boolean isRequiredColumn(int columnIndex, QueryStats info) throws DatabaseException {
    boolean readOnly = info.isReadOnly(columnIndex);

    if (info.isKey(columnIndex)) {
      return true;
    }
    if (readOnly) {
      return true;
    }
    return false;
  }

  /**
   * Wraps each non-empty identifier in brackets and concatenates them; {null, "dbo", "T"} gives
   * [dbo][T], and input with only empty parts gives an empty string.
   */
  private static String joinBracketed(String[] identifiers) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < identifiers.length; i++) {
      if (!TextUtil.isNullOrEmpty(identifiers[i])) {
        sb.append("[").append(identifiers[i]).append("]");
      }
    }
    return sb.toString();
  }

  /**
   * Formats a table name with the shared sqlWriter, creating it on first use.
   */
  private static String toSql(TableReference fullyQualifiedTableName) throws Exception {
    if (sqlWriter == null) {
      sqlWriter = QueryBuilder.createDefault();
    }
    return sqlWriter.formatName(fullyQualifiedTableName);
  }

  /**
   * Builds an in-memory column definition; a precision of 0 leaves length unset, and any other
   * value is stored as its decimal text.
   */
  private static ColumnInfo2 createColumnDef(String name, String type, boolean required, int precision) {
    ColumnInfo2 column = new ColumnInfo2();
    column.name = name;
    column.dataType = type;
    // The required argument is stored inverted in nullable, so a true value sets nullable to false.
    column.nullable = !required;
    if (precision != 0) {
      column.length = precision + "";
    }
    return column;
  }

  private static CloneableArrayList<NamedNode> toColumnList(ColumnInfo2[] cols) {
    CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
    for (int i = 0; i < cols.length; i++) {
      columns.add(new ParameterExpression(cols[i].name, new ValueExpression("@p" + i)));
    }
    return columns;
  }

  /**
   * Builds INSERT text for all listed columns with a fresh QueryBuilder on each call.
   */
  private static String toSql(TableReference fqtn, CloneableArrayList<NamedNode> columns) throws Exception {
    InsertStatement2 stmt = new InsertStatement2(null);
    stmt.setTable(fqtn);
    stmt.setValues(columns);

    QueryBuilder writer = QueryBuilder.createDefault();
    writer.write((StatementNode)stmt);
    return writer.getText();
  }

  /**
   * Maps a java.sql.Types code to a type name; unmapped codes return the default, so Types.DOUBLE
   * gives real while Types.NUMERIC falls back to varchar.
   */
  private static String sqlTypeName(int id, String _default)
    throws DatabaseException {
    switch (id) {
      case Types.BIGINT:
        return "bigint";
      case Types.BINARY:
        return "binary";
      case Types.BOOLEAN:
        return "bool";
      case Types.VARCHAR:
        return "varchar";
      case Types.DATE:
        return "date";
      case Types.DECIMAL:
        return "decimal";
      case Types.FLOAT:
        return "float";
      case Types.INTEGER:
        return "int";
      case Types.DOUBLE:
        return "real";
      case Types.SMALLINT:
       return "smallint";
      case Types.TIME:
        return "time";
      case Types.TINYINT:
        return "tinyint";
      case Types.TIMESTAMP:
        return "datetime";
      case 66647:
        return "uuid";
    }
    return _default;
  }
}
