/*
 * Adapts the generic data-access base to SQLite over JDBC. It reports one fixed catalog, CData,
 * and one schema named after the provider. It builds the jdbc:sqlite: URL from a database or
 * datasource property that must name an existing file. Column, key and type metadata are mapped
 * into the base's descriptors, and upserts are written as REPLACE INTO statements with positional
 * parameters. Time, timestamp and boolean values are converted in both directions. The nested
 * translator rewrites INDEXOF to INSTR minus one and marks columns NOCASE when values are not
 * stored case-sensitively.
 */
package WelveVex;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SqliteDriver2 extends RealDbDataAccess {
  private static final String TIME_FORMAT = "HH:mm:ss.SSS";
  private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
  /**
   * Used by convertValue to write java.sql.Time values as text.
   */
  private final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
  /**
   * Stripped from connection strings by createConnectionProperties.
   */
  private static final String[] URL_PREFIXES = new String[] { "jdbc:sqlite:" };
  
  public static final String CONNECTION_CLASS = "org.sqlite.Conn";
  public static final String DRIVER_CLASS = "org.sqlite.JDBC";
  
  public SqliteDriver2(ConnectionProperties properties) {
    super(properties);
  }
  
  @Override
  public QueryOptions getSchema() {
    // Built on first call and cached for all later calls.
    if (this.capabilities == null) {
      this.capabilities = new QueryOptions();
      this.capabilities.useDefaults = false;
      this.capabilities.ignoredNames = new String[] { "file" };
      this.capabilities.strict = true;
      this.capabilities.verified = true;
    } 
    return this.capabilities;
  }
  
  @Override
  public NameList[] getCatalogs2() throws Exception {
    // The connection is ensured even though the answer is a fixed single catalog.
    ensureConnected();
    logMessage("Invoking getCatalogs()", 5);
    logMessage("Single Catalog:CData", 5);
    return new NameList[] { new NameList("CData", null) };
  }
  
  @Override
  public SchemaDescriptor[] getTables2(String pattern) throws Exception {
    ensureConnected();
    logMessage(StringUtil2.format(
          "Invoking getSchemas({0})", 
          new String[] { pattern }), 5);
    // A null pattern or "CData" in any case returns the single schema; any other pattern returns
    // an empty array.
    if (pattern != null && !StringUtil2.equalsIgnoreCase(pattern, "CData"))
      return new SchemaDescriptor[0]; 
    logMessage(StringUtil2.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] { "CData", getProviderName() }),5);
    return new SchemaDescriptor[] { new SchemaDescriptor("CData", getProviderName(), null) };
  }
  
  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String name) throws Exception {
    // Catalog and schema are ignored; only the table name selects keys.
    return getSqlitePrimaryKeys(name);
  }
  
  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int size) throws Exception {
    return getSqliteForeignKeys(table, size);
  }
  
  @Override
  public ResultAccumulator execute2(ResultSet2 groups, TableReference context, TableTransferSettings settings) throws Exception {
    // Works on a copy so the caller's settings keep their flags.
    TableTransferSettings options = settings.copy();
    if (options.hasModeFlag(1)) {
      if (options.hasStateFlag(32)) {
        // The mask is ~0x20 and clears the 32 flag bit; the mask below is ~0x10 and clears the 16
        // bit. Both are cleared only when mode flag 1 is set.
        options.flags &= 0xFFFFFFDF;
        writeLog(2, 
            new StringBuilder().append("[").append(getVersion()).append("|").append("Q-Id").append("]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), 
            "The column data type alteration is disabled.", 
            null);
      } 
      if (options.hasStateFlag(16)) {
        options.flags &= 0xFFFFFFEF;
        writeLog(2,
            new StringBuilder().append("[").append(getVersion()).append("|").append("Q-Id").append("]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), 
            "The column size alteration is disabled.", 
            null);
      } 
    } 
    return super.execute2(groups, context, options);
  }
  
  @Override
  public PreparedStatement prepareUpsertStatement(TableReference context, ColumnInfo2[] columns, Integer[] map) throws Exception {
    SqlSyntax identifierCase = this.identifierCase;
    StringBuilder columnSql = new StringBuilder();
    StringBuilder valuesSql = new StringBuilder();
    // map[i] is a column index or -1 to skip. Parameter names follow the map position, so map
    // [0,-1,2] gives columns c0,c2 with values @p1,@p3.
    for (int i = 0; i < map.length; i++) {
      if (map[i].intValue() != -1) {
        ColumnInfo2 column = columns[map[i].intValue()];
        // A comma is added only after the first included column, so skipped entries leave no empty
        // slots.
        if (columnSql.length() > 0) {
          columnSql.append(",");
          valuesSql.append(",");
        } 
        columnSql.append(identifierCase.quoteIdentifier(column.getName()));
        valuesSql.append(new ValueExpression("@p" + (i + 1)).format(identifierCase));
      } 
    } 
    String name = getTableNameSql(context);
    String sql = "REPLACE INTO " + name + " (" + columnSql.toString() + ") VALUES (" + valuesSql.toString() + ")";
    return this.connection.prepareStatement(sql);
  }
  
  @Override
  public void setUpsertStatementParameters(PreparedStatement statement, Object[] parameters) throws Exception {
    for (int i = 0; i < parameters.length; i++)
      statement.setObject(i + 1, parameters[i]); 
  }
  
  @Override
  public TableReference createTempTableFrom(TableReference tempTable, TableReference sourceTable, boolean dropExisting, TableTransferSettings settings) throws Exception {
    // The new table is named after sourceTable converted to identifier case. Because
    // getTableNameSql drops catalog and schema, only its table name matters.
    TableReference target = new TableReference(toIdentifierCase(sourceTable.getCatalog()), toIdentifierCase(sourceTable.getSchema()), 
        toIdentifierCase(sourceTable.getTable()));
    String tempTableSql = getTableNameSql(target);
    String liveTableSql = getTableNameSql(tempTable);
    if (dropExisting) {
      // Runs as a separate command before the CREATE, so the drop finishes first.
      String string1 = StringUtil2.format("DROP TABLE IF EXISTS {0};\n", new String[] { tempTableSql });
      executeCommand(new DataMetadata(new ParsedStatement(string1, null, QueryType.DROP), 1), null, 0);
    } 
    // tempTableSql is the new table and liveTableSql is the source of the rows, named after
    // tempTable.
    String sql = StringUtil2.format("CREATE TABLE {0} AS SELECT * FROM {1};", new String[] { tempTableSql, liveTableSql });
    DataMetadata metadata = new DataMetadata(new ParsedStatement(sql, null, QueryType.CREATE), 1);
    executeCommand(metadata, null, 0);
    return target;
  }
  
  @Override
  public String getProviderName() { return "SQLite"; }
  
  @Override
  protected DatabaseDialect createDriver(String catalog, String schema, HashMap<String,String> props) throws Exception {
    // Catalog, schema and properties are not used; the dialect comes only from the driver class.
    return DatabaseDialect.forDriverClass("org.sqlite.JDBC");
  }  
  
  @Override
  protected QualifierStrippingDataAccess createQueryBuilder() { return new SqliteTranslator(this, false, false); }
  
  @Override
  protected String getCatalogName(RowReader reader) throws Exception { return "CData"; }
  
  @Override
  protected String getSchemaName(RowReader reader) throws Exception { return getProviderName(); }
  
  @Override
  protected String buildConnectionString(HashMap<String,String> props) throws Exception {   
    // database takes precedence. An empty database value is non-null, so datasource is not
    // consulted and the empty check throws.
    String file = props.get("database");
    if (file == null) {
      file = props.get("datasource");
    }    
    if (file == null || file.length() <= 0) {
      throw new DatabaseException("SQLite", "You must provide a value for the database to connect to.");
    }    
    // The file must already exist. For example, database "/data/app.db" yields
    // "jdbc:sqlite:/data/app.db".
    if (!(new File(file)).exists()) {
      throw new DatabaseException("SQLite", "The specified database could not be found: " + file + ".");
    }
    
    StringBuffer result = new StringBuffer();
    result.append("jdbc:sqlite:").append(file);
    return result.toString();
  }

  
  @Override
  protected ColumnInfo2 readColumnInfo(RowReader columnCursor, List<String> aliasNames, String catalog, String schema, String table) throws Exception {
    String columnCatalog = columnCursor.getString("TABLE_CAT", catalog);
    String columSchema = columnCursor.getString("TABLE_SCHEM", schema);
    String tableName = columnCursor.getString("TABLE_NAME", table);
    String name = columnCursor.getString("COLUMN_NAME");
    String typeName = columnCursor.getString("TYPE_NAME");
    
    // Takes the type from the declared type name. bigint and blob are forced to java.sql.Types
    // BIGINT and BINARY.
    int nativeType = BaseDatabase.mapTypeNameToCode(typeName);
    if (StringUtil2.equalsIgnoreCase(typeName, "bigint")) {
      nativeType = -5;
    } else if (StringUtil2.equalsIgnoreCase(typeName, "blob")) {
      nativeType = -2;
    } 
    // A missing DATA_TYPE reads as -99 before mapping.
    int sqlType = mapSqlType(columnCursor.getInt("DATA_TYPE", -99));
    // Whenever the two codes differ the name-derived code wins, so the reported DATA_TYPE only
    // counts when they agree.
    if (nativeType != sqlType)
      sqlType = nativeType; 
    String searchable = getBooleanLiteral(columnCursor.getInt("DATA_TYPE", -99), typeName);
    // Flat list of name/value pairs, read in pairs.
    List schemaParameters = new ArrayList();
    schemaParameters.add("SystemDataType");
    schemaParameters.add(getTypeName(sqlType));
    schemaParameters.add("isSearchable");
    schemaParameters.add(searchable);
    // A missing COLUMN_SIZE defaults to 2000.
    int size = columnCursor.getInt("COLUMN_SIZE", 2000);
    // Nullability uses the IS_NULLABLE text when present and otherwise falls back to NULLABLE ==
    // 1.
    return new ColumnInfo2(columnCursor.getInt("ORDINAL_POSITION"),columnCatalog, columSchema, tableName, name, sqlType, 0, size, 
        TypeHelper.getDefaultPrecision(sqlType, size), 
        columnCursor.getInt("DECIMAL_DIGITS"), 
        columnCursor.getBoolean("IS_GENERATEDCOLUMN"),
        true, 
        false, 
        StringUtil2.toBoolean(columnCursor.getString("IS_NULLABLE"), (columnCursor.getInt("NULLABLE") == 1)),
        columnCursor.getBoolean("ISREADONLY"), 
        containsAny(aliasNames, name), 
        StringUtil2.toBoolean(columnCursor.getString("IS_AUTOINCREMENT"), false),
        columnCursor.getString("REMARKS"), 
        null, 
        schemaParameters);
  }  
  
  @Override
  protected PrimaryKeyInfo readPrimaryKey(RowReader indexCursor, String defaultSchema, String defaultTable) throws Exception {
    // Catalog and schema come from the fixed names, not the row.
    return new PrimaryKeyInfo(indexCursor.getShort("KEY_SEQ"), indexCursor.getString("PK_NAME"), getCatalogName(indexCursor), 
        getSchemaName(indexCursor), indexCursor.getString("TABLE_NAME"), indexCursor.getString("COLUMN_NAME"), null);
  }
  
  @Override
  protected ForeignKeyInfo readForeignKey(RowReader reader, String defaultCatalog, String defaultSchema) throws Exception { return new ForeignKeyInfo(reader.getShort("KEY_SEQ"), getCatalogName(reader), getSchemaName(reader), reader.getString("PKTABLE_NAME"), reader.getString("PKCOLUMN_NAME"), getCatalogName(reader), getSchemaName(reader), reader.getString("FKTABLE_NAME"), reader.getString("FKCOLUMN_NAME"), reader
        .getString("PK_NAME"), reader.getString("FK_NAME"), reader.getInt("DEFERRABILITY"), null); }
  
  @Override
  protected String buildUnsupportedSql(String columnName, String tableCatalog, String tableSchema, String tableName) throws Exception { return StringUtil2.format("SELECT MAX({0}) AS {1} FROM {2}", new String[] { columnName, columnName, getTableNameSql(new TableReference(tableCatalog, tableSchema, tableName)) }); }
  
  @Override
  protected int normalizeType(int type) { switch (type) { case 16: return 4; } return type; }    
  

  @Override
  public Object convertValue(Object raw, int sqlType, int width) throws Exception {
    if (raw == null) {
      return null;
    }
    if (raw instanceof DateTimeValue) {
      // Date-time values are first turned into timestamps, honoring the GMT storage setting.
      raw = toTimestamp((DateTimeValue)raw, this.storeGmtDateTime);
    } 
    if (sqlType == 92) {
      // Type 92 values are stored as text, and a Time value uses the format "HH:mm:ss.SSS".
      if (raw instanceof TimeValue4) {
        return ((TimeValue4)raw).toString();
      }
      if (raw instanceof Time) {
        // A Time of 13:05:09.250 is written as "13:05:09.250".
        return this.timeFormat.format(raw);
      }
    } 
    if (sqlType == 16 && raw instanceof Boolean) {
      // Booleans are stored as 1 or 0.
      raw = ((Boolean)raw).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0);
    }
    return super.convertValue(raw, sqlType, width);
  }
  
  @Override
  protected ExpressionEvaluator createTransferHandler() {
    String verbosityValue = this.dataConnection.getProperty("Verbosity");
    // Verbosity defaults to 1 when the property is missing or empty, and stays at 1 if parsing
    // throws DatabaseException.
    int verbosity = 1;
    try {
      if (!StringUtil2.isNullOrEmpty(verbosityValue)) {
        verbosity = StringUtil2.parseInt(verbosityValue, 1);
      }    
    } catch (DatabaseException ex) {}
    
    return new TableSyncTask(this, this.dataConnection.getLogTarget(), verbosity, 2);
  }
  
  @Override
  protected Vector createTypeInfos() {
    // Each entry pairs a SQLite type name with a generic label held in schema and a numeric code
    // held in precision, such as TEXT with VARCHAR and 12. Several labels share one SQLite name,
    // such as INT for BIT, INTEGER and SMALLINT.
    Vector typeInfos = new Vector();
    DriverTypeInfo info = new DriverTypeInfo();
    info.name = "TEXT";
    info.precision = 12;
    info.scale = Integer.MAX_VALUE;
    info.typeName = "TEXT";
    info.catalog = null;
    info.schema = "VARCHAR";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "INT";
    info.precision = 16;
    info.scale = 10;
    info.typeName = "INT";
    info.catalog = null;
    info.schema = "BIT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "BLOB";
    info.precision = -2;
    info.scale = Integer.MAX_VALUE;
    info.typeName = "BLOB";
    info.catalog = null;
    info.schema = "BINARY";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "BIGINT";
    info.precision = -5;
    info.scale = 10;
    info.typeName = "BIGINT";
    info.catalog = null;
    info.schema = "BIGINT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "INT";
    info.precision = 4;
    info.scale = 10;
    info.typeName = "INT";
    info.catalog = null;
    info.schema = "INTEGER";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "INT";
    info.precision = 5;
    info.scale = 10;
    info.typeName = "INT";
    info.catalog = null;
    info.schema = "SMALLINT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "REAL";
    info.precision = 6;
    info.scale = 53;
    info.typeName = "REAL";
    info.catalog = null;
    info.schema = "FLOAT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "REAL";
    info.precision = 8;
    info.scale = 53;
    info.typeName = "REAL";
    info.catalog = null;
    info.schema = "DOUBLE";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "REAL";
    info.precision = 3;
    info.scale = 53;
    info.typeName = "REAL";
    info.catalog = null;
    info.schema = "DECIMAL";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "DATE";
    info.precision = 91;
    info.scale = 3;
    info.typeName = "DATE";
    info.catalog = null;
    info.schema = "DATE";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "DATETIME";
    info.precision = 92;
    info.scale = 5;
    info.typeName = "DATETIME";
    info.catalog = null;
    info.schema = "TIME";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "DATETIME";
    info.precision = 93;
    info.scale = 8;
    info.typeName = "DATETIME";
    info.catalog = null;
    info.schema = "TIMESTAMP";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    info = new DriverTypeInfo();
    info.name = "BLOB";
    info.precision = 66647;
    info.scale = 16;
    info.typeName = "BLOB";
    info.catalog = null;
    info.schema = "UUID";
    // UUID is the only entry marked non-nullable and non-searchable.
    info.nullable = false;
    info.searchable = false;
    info.comment = null;
    info.remarks = null;
    typeInfos.add(info);
    return typeInfos;
  }

  @Override
  protected int mapSqlType(int sqlType) { return super.mapSqlType(sqlType); }
  
  @Override
  public String getTableNameSql(TableReference name) throws Exception {     
   // Catalog and schema are dropped, so (CData, SQLite, orders) renders only the orders table.
   return super.getTableNameSql(new TableReference(null, null, name.getTable(), null));
  }
  
  @Override
  protected Hashtable createConnectionProperties(String connectionString) throws Exception {
    // "jdbc:sqlite:/tmp/a.db?cache=shared" gives file "/tmp/a.db" plus the parsed cache entry. A
    // bare trailing "?" yields only the file.
    String prefix = stripPrefix(connectionString, URL_PREFIXES);   
    int startOfParams = prefix.indexOf("?");
    String file;
    Hashtable hashtable = null;
    if (startOfParams != -1) {
      if (startOfParams + 1 < prefix.length()) {
        hashtable = QueryStringParser.parse(prefix.substring(startOfParams + 1));
      }
      file = prefix.substring(0, startOfParams);
    } 
    else {
      file = prefix;
    }
    if (hashtable == null) {
      hashtable = new Hashtable();
    } 
    // Put after parsing, so it replaces any file key from the query string.
    hashtable.put("file", file);
    return hashtable;
  }

  @Override
  protected Object getResultValue(ResultSet resultSet, int column, int sqlType) throws Exception {
    if (sqlType == 93) {
      // Timestamps are read with the same GMT setting that convertValue uses when writing.
      return getTimestampValue(resultSet, column, this.storeGmtDateTime);
    }
    if (sqlType == 92) {
      // column is zero-based here, while JDBC columns start at 1.
      return TimeValue4.fromSqlTime(resultSet.getTime(column + 1));
    }
    return super.getResultValue(resultSet, column, sqlType);
  }
  
  /**
   * Matches substrings, so "id" is found in the alias "userid"; a null list gives false.
   */
  private boolean containsAny(List<String> target, String search) {
    if (target != null)
      for (String text : target) {
        if (text != null && 
          text.indexOf(search) > -1)
          return true; 
      }  
    return false;
  }

  /**
   * True for names that begin with "sqlite" or "org.sqlite.JDBC", ignoring case; null or empty
   * gives false.
   */
  public static boolean isSqliteDriver(String string) { return (!StringUtil2.isNullOrEmpty(string) && (StringUtil2.startsWithIgnoreCase(string, "sqlite") || StringUtil2.startsWithIgnoreCase(string, "org.sqlite.JDBC"))); }
  
  class SqliteTranslator extends QualifierStrippingDataAccess {
    public SqliteTranslator(RealDbDataAccess translator, boolean includeCatalog, boolean includeSchema) { super(translator, includeCatalog, includeSchema); }    
    
    // INDEXOF becomes INSTR minus one, since INSTR positions start at 1.
    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue expression) throws Exception {
      if (expression instanceof FunctionExpression) {
        FunctionExpression call = (FunctionExpression)expression;
        if (StringUtil2.equalsIgnoreCase(call.getName(), "INDEXOF")) {
          FunctionExpression param = new FunctionExpression("INSTR", call.getAlias(), 
              call.getArgs(), call.hasAlias(), call.getResultMeta()); 
          // INSTR('abc','b') is 2, so the result is 1. A missing substring gives INSTR 0 and thus
          // -1.
          return new BinaryExpression2(BinaryOperator.MINUS, param, new ValueExpression(ValueType.NUMBER, "1"));
        } 
      } 
      return super.rewriteValue(expression);
    }    
    
    @Override
    protected NamedNode rewriteCall(NamedNode function) throws Exception {
      // Does the same rewrite as rewriteValue for call-position nodes, wrapped in ResolvedTypeRef.
      if (function instanceof FunctionExpression) {
        FunctionExpression call = (FunctionExpression)function;
        if (StringUtil2.equalsIgnoreCase(call.getName(), "INDEXOF")) {
          FunctionExpression newFunction = new FunctionExpression("INSTR", call.getAlias(), 
              call.getArgs(), call.hasAlias(), call.getResultMeta()); 
          BinaryExpression2 binaryExpression2 = new BinaryExpression2(BinaryOperator.MINUS, newFunction, 
              new ValueExpression(ValueType.NUMBER, "1"));   
          return new ResolvedTypeRef(binaryExpression2);
        } 
      } 
      return super.rewriteCall(function);
    }    
    
    @Override
    protected ColumnInfo2 rewriteRowSource(ColumnInfo2 column) throws Exception {
      ColumnInfo2 param = super.rewriteRowSource(column);
      // When values are not stored case-sensitively, the incoming column is cloned and given
      // NOCASE; the result from super is used only in the case-sensitive case.
      if (!this.typeRegistry.storeValueCaseSensitive) {
        param = (ColumnInfo2)column.clone();
        param.collation = "NOCASE";
      } 
      return param;
    }
  }
}
