/*
 * Adapts the generic database access layer to embedded Derby. It builds a jdbc:derby: URL from a
 * database path that must already exist, and it reports one fixed catalog. Before metadata lookups
 * it upper-cases schema and table names when the identifier case says names are stored upper case.
 * SQL goes through buildSql, which writes table renames directly and otherwise passes the
 * statement through the nested DerbyRewriter before the dialect renders it. Merges and temporary
 * tables are built as Derby SQL and run through executeCommand, while value conversion, result
 * reading and createTypeInfos adjust a few type codes.
 */
package WelveVex;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DerbyDriver extends RealDbDataAccess {
  public static final String EMBEDDED_CONNECTION_CLASS = "org.apache.derby.jdbc.EmbeddedConnection";
  public static final String   EMBED_CONNECTION_IMPL = "org.apache.derby.impl.jdbc.EmbedConnection";
  public static final String EMBEDDED_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
  /**
   * Prefixes that createConnectionProperties strips from a URI before splitting it at the first
   * semicolon.
   */
  private static final String[] URL_PREFIXES = {
    "jdbc:derby:"
  };
  
  public DerbyDriver(ConnectionProperties configSource)
  {
    super(configSource);
  }
  
  @Override
  public QueryOptions getSchema()
  {
    // Starts from the base options and then overrides a few of them; the result is also stored in
    // capabilities, so later reads of that field see the Derby settings.
    this.capabilities = super.getSchema();
    // The 'file' key, which createConnectionProperties always adds to the parsed URL properties,
    // is the only entry placed in ignoredNames.
    this.capabilities.ignoredNames = new String[] { "file" };
    
    this.capabilities.verified = true;
    this.capabilities.strict = true;
    this.capabilities.useDefaults = false;
    
    return this.capabilities;
  }
  
  @Override
  public NameList[] getCatalogs2()
    throws Exception
  {
    // A connection is required even though no metadata query is run here.
    ensureConnected();
    
    logMessage("Invoking getCatalogs()", 5);
    
    logMessage("Single Catalog:Acme", 5);
    // The same fixed catalog name is returned by getCatalogName and getTableCatalog, so every
    // metadata row falls under this one catalog.
    return new NameList[] { new NameList("Acme", null) };
  }
  
  @Override
  public SchemaDescriptor[] getTables2(String catalog)
    throws Exception
  {
    ensureConnected();
    
    logMessage(StringUtil2.format("Invoking getSchemas({0})", new String[] { catalog }), 5);
    
    // Asks JDBC metadata for the schemas of the given catalog with a null schema pattern, so no
    // schema filter is applied; readSchemas turns the rows into descriptors.
    RowReader reader = new RowReader(
      this.connection.getMetaData().getSchemas(catalog, null));
    return readSchemas(reader, catalog);
  }
  
  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table)
    throws Exception
  {
    // When names are stored upper case, table and schema are upper-cased before the base lookup,
    // so 'orders' is looked up as 'ORDERS'; otherwise both pass unchanged, and catalog is never
    // adjusted.
    String adjustedTable = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(table) : table;
    
    schema = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(schema) : schema;
    

    return super.getColumns2(catalog, schema, adjustedTable);
  }
  
  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schema, String table)
    throws Exception
  {
    // Same case adjustment as getColumns2, so primary keys are found under the names Derby stored.
    String adjustedTable = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(table) : table;
    
    schema = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(schema) : schema;
    

    return super.getPrimaryKeys2(catalog, schema, adjustedTable);
  }
  
  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schema, String table)
    throws Exception
  {
    // Schema and procedure name get the same upper-casing as in getColumns2 before the base
    // lookup.
    schema = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(schema) : schema;
    

    table = this.identifierCase.isUpperCase() ? StringUtil2.toUpper(table) : table;
    
    return super.fetchProcedureParameters(catalog, schema, table);
  }
  
  @Override
  public String buildSql(StatementNode statement)
    throws Exception
  {
    // An ALTER TABLE whose definition is a rename skips the rewriter and the dialect and becomes
    // Derby's RENAME TABLE statement; renaming A to B gives 'RENAME TABLE <A> TO <B>', with both
    // names rendered by getTableNameSql.
    if ((statement != null) && ((statement instanceof AlterTableNode)))
    {
      AlterTableNode alterTable = (AlterTableNode)statement;
      if ((alterTable.getDefinition() instanceof RenameTableOperation))
      {
        RenameTableOperation renameTable = (RenameTableOperation)alterTable.getDefinition();
        return 
        

          StringUtil2.format("RENAME TABLE {0} TO {1}", new String[] { getTableNameSql(alterTable.getParent()), 
          getTableNameSql(renameTable.getDestination()) });
      }
    }
    // Every other statement is wrapped, passed through the query builder when one exists
    // (createQueryBuilder supplies a DerbyRewriter), and then rendered by the dialect.
    ParsedStatement parsed = new ParsedStatement(statement);
    if (this.queryBuilder != null)
      this.queryBuilder.rewriteQuery(parsed);
    return this.driver.renderQuery(parsed);
  }
  
  @Override
  public ResultAccumulator execute2(ResultSet2 cursor, TableReference tableName, TableTransferSettings settings)
    throws Exception
  {
    // The flag is changed on the result of copy() rather than on the settings object passed in.
    settings = settings.copy();
    // Column data type alteration is not allowed: clear the flag and log it.
    if ((settings.hasModeFlag(1)) && (settings.hasStateFlag(32)))
    {
      // The mask 0xFFFFFFDF has every bit set except 0x20, so only mode bit 32 is cleared; for
      // example, mode 0x21 becomes 0x01.
      settings.setMode(settings.getMode() & 0xFFFFFFDF);
      writeLog(2, 
        new StringBuilder().append("[").append(
        getVersion()).append("|Q-Id]\t[").append("SQL ").append("|").append(
        "Cache ").append("] ").toString(), 
        




        "The column data type alteration is disabled.", null);
    }
    // The base transfer receives the adjusted copy, with the mode bit possibly cleared.
    return super.execute2(cursor, tableName, settings);
  }
  
  @Override
  public void mergeTables(TableReference targetTable, TableReference sourceTable, TableTransferSettings settings)
    throws Exception
  {
    // Merging needs a minimum server version; when isServerVersionAtLeast reports false, a
    // ParameterException naming the provider is thrown before any SQL runs.
    if (!isServerVersionAtLeast())
      throw new ParameterException(
        SqlErrors.format("The merge operation is not supported in {0} data base.", new Object[] { getProviderName() }));
    // Only the source name is case-adjusted, because its columns are looked up in metadata next;
    // the target is passed on as given.
    sourceTable = new TableReference(
      toIdentifierCase(sourceTable.getCatalog()), 
      toIdentifierCase(sourceTable.getSchema()), 
      toIdentifierCase(sourceTable.getTable()));
    
    ColumnInfo2[] columns = getColumns2(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getTable());
    

    List<String> columnNames = new ArrayList();
    List<Integer> tempPrimaryKeys = new ArrayList();
    // The primary keys are held as positions in the column list, not as names. A column counts as
    // a key when TableBuilder.isKeyColumn accepts it for these settings.
    for (int rowIndex = 0; rowIndex < columns.length; rowIndex++) {
      ColumnInfo2 column = columns[rowIndex];
      columnNames.add(column.getName());
      if (TableBuilder.isKeyColumn(column, settings))
        tempPrimaryKeys.add(Integer.valueOf(rowIndex));
    }
    // Unboxes the key positions in order; for example, keys found at columns 0 and 2 give {0, 2}.
    int[] primaryKeys = new int[tempPrimaryKeys.size()];
    for (int keyIdx = 0; keyIdx < primaryKeys.length; keyIdx++)
      primaryKeys[keyIdx] = tempPrimaryKeys.get(keyIdx).intValue();
    // The dialect builds the merge statement from the source and target names, every source column
    // name and the key positions.
    String sql = this.driver.buildMergeSql(getTableNameSql(sourceTable), 
    

      getTableNameSql(targetTable), 
      columnNames, 
      primaryKeys);
    
    // The statement is built from raw SQL with an unknown query type and is run with no
    // parameters.
    Binding statement = new Binding(
      new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
    executeCommand(statement, null, 0);
  }
  
  @Override
  public TableReference createTempTableFrom(TableReference sourceTable, TableReference sampleTable, boolean includeData, TableTransferSettings settings)
    throws Exception
  {
    // The temporary table takes the case-adjusted name of sampleTable, while sourceTable supplies
    // only the column layout.
    TableReference tempTable = new TableReference(
      toIdentifierCase(sampleTable.getCatalog()), 
      toIdentifierCase(sampleTable.getSchema()), 
      toIdentifierCase(sampleTable.getTable()));
    // When includeData is set, any table already under the temporary name is dropped first;
    // dropTable ignores failures, so a missing table does not stop the creation.
    if (includeData)
      dropTable(tempTable);
    // CREATE TABLE ... AS SELECT ... WITH NO DATA creates the columns of the select without
    // copying any rows.
    String sql = StringUtil2.format("CREATE TABLE {0} AS SELECT * FROM {1} WITH NO DATA", new String[] { getTableNameSql(tempTable), 
    




      getTableNameSql(sourceTable) });
    Binding statement = new Binding(
      new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
    executeCommand(statement, null, 0);
    // Callers must use the returned name, which has been case-adjusted, rather than the
    // sampleTable they passed.
    return tempTable;
  }
  
  @Override
  public String getProviderName()
  {
    return "Derby";
  }
  
  @Override
  protected DatabaseDialect createDriver(String connectionUrl, String datProviderName, HashMap<String, String> connectionProperties)
    throws Exception
  {
    // The URL, provider name and properties are not used: the dialect is always chosen by the
    // embedded driver class.
    return DatabaseDialect.forDriverClass("org.apache.derby.jdbc.EmbeddedDriver");
  }
  
  @Override
  protected QualifierStrippingDataAccess createQueryBuilder()
  {
    // Passes stripCatalog false and stripSchema true to the base rewriter.
    return new DerbyRewriter(this, false, true);
  }
  
  /**
   * Query rewriter that buildSql applies before the dialect renders a statement.
   */
  class DerbyRewriter
    extends QualifierStrippingDataAccess
  {
    public DerbyRewriter(RealDbDataAccess provider, boolean stripCatalog, boolean stripSchema)
    {
      super(provider, stripCatalog, stripSchema);
    }
    
    // INDEXOF(a, b) is rewritten as LOCATE(b, a) - 1.
    @Override
    protected AbstractTaggedValue rewriteValue(AbstractTaggedValue expr)
      throws Exception
    {
      if ((expr instanceof FunctionExpression))
      {
        FunctionExpression fe = (FunctionExpression)expr;
        if (StringUtil2.equalsIgnoreCase(fe.getName(), "INDEXOF"))
        {
          // Swaps the first two arguments in place: the first set puts argument 0 in slot 1 and
          // returns the old slot-1 value, which the second set puts in slot 0. So INDEXOF(s, 'x')
          // becomes LOCATE('x', s), and the call needs at least two arguments.
          CloneableArrayList newArgs = fe.getArgs();
          Object temp = newArgs.set(1, newArgs.get(0));
          newArgs.set(0, temp);
          FunctionExpression newFunction = new FunctionExpression("LOCATE", 
            fe.getAlias(), newArgs, fe.hasAlias(), fe.getResultMeta());
          // Subtracting 1 turns LOCATE's 1-based position into a 0-based index, and a miss, where
          // LOCATE gives 0, becomes -1.
          return new BinaryExpression2(BinaryOperator.MINUS, 
            newFunction, 
            new ValueExpression(ValueType.NUMBER, "1"));
        }
      }
      return super.rewriteValue(expr);
    }
    
    /**
     * Same INDEXOF rewrite as rewriteValue, for nodes reached as calls.
     */
    @Override
    protected NamedNode rewriteCall(NamedNode node)
      throws Exception
    {
      if ((node instanceof FunctionExpression))
      {
        FunctionExpression fe = (FunctionExpression)node;
        if (StringUtil2.equalsIgnoreCase(fe.getName(), "INDEXOF"))
        {
          CloneableArrayList newArgs = fe.getArgs();
          Object temp = newArgs.set(1, newArgs.get(0));
          newArgs.set(0, temp);
          FunctionExpression newFunction = new FunctionExpression("LOCATE", 
            fe.getAlias(), newArgs, fe.hasAlias(), fe.getResultMeta());
          // The arithmetic result is wrapped in a ResolvedTypeRef because this method must return
          // a NamedNode.
          return new ResolvedTypeRef(new BinaryExpression2(BinaryOperator.MINUS, 
            newFunction, 
            new ValueExpression(ValueType.NUMBER, "1")));
        }
      }
      return super.rewriteCall(node);
    }
    
    // A limit or offset is turned into a processing state; the offset defaults to 0.
    @Override
    protected boolean rewriteNode(StatementNode node)
      throws Exception
    {
      if ((node instanceof Query))
      {
        Query query = (Query)node;
        if ((query.getLimit() != null) || 
          (query.getOffset() != null))
        {
          ProcessingState processingState;
          if (query.getOffset() == null)
          {
            // With a limit but no offset, the offset is the numeric literal 0.
            processingState = new ProcessingState(
              new ValueExpression(new Value(ValueType.NUMBER, "0")), 
              false);
          } else
            processingState = new ProcessingState(
              query.getOffset(), 
              false);
          processingState.update(query.getLimit(), false, false);
          query.setProcessingState(processingState);
          // Returns true without passing the node on to the base rewriteNode.
          return true;
        }
      }
      return super.rewriteNode(node);
    }
  }
  
  @Override
  protected String getCatalogName(RowReader reader)
    throws Exception
  {
    // Ignores the row and reports the fixed catalog used by getCatalogs2.
    return "Acme";
  }
  
  @Override
  protected String getTableCatalog(RowReader reader)
    throws Exception
  {
    return "Acme";
  }
  
  @Override
  protected String buildConnectionString(HashMap<String, String> connectionProperties)
    throws Exception
  {
    // The 'database' property wins; 'datasource' is read only when 'database' is absent, not when
    // it is empty.
    String databaseFile = connectionProperties.get("database");
    if (databaseFile == null)
      databaseFile = connectionProperties.get("datasource");
    String result;
    // A missing or empty path throws; an existing path /data/db gives the URL
    // 'jdbc:derby:/data/db'.
    if ((databaseFile != null) && (databaseFile.length() > 0))
    {
      File file = new File(databaseFile);
      // A path that does not exist on the local file system is rejected before any connection is
      // tried.
      if (!file.exists())
        throw new DatabaseException("Derby", 
          "The specified database could not be found: " + databaseFile + ".");
      StringBuffer connectionString = new StringBuffer();
      connectionString.append("jdbc:derby:");
      connectionString.append(databaseFile);
      result = connectionString.toString();
    } else {
      throw new DatabaseException("Derby", 
        "You must provide a value for the database to connect to.");
    }
    return result;
  }
  
  @Override
  protected ColumnInfo2 readColumnInfo(RowReader reader, List<String> primaryKeys, String catalog, String schema, String table)
    throws Exception
  {
    // Catalog, schema and table are read with the requested values passed as defaults.
    String tableCatalog = reader.getString("TABLE_CAT", catalog);
    String tableSchema = reader.getString("TABLE_SCHEM", schema);
    String tableName = reader.getString("TABLE_NAME", table);
    String columnName = reader.getString("COLUMN_NAME");
    
    String dbTypeName = reader.getString("TYPE_NAME");
    // DATA_TYPE is read twice: once mapped through mapSqlType for the column's type and once raw
    // for getBooleanLiteral, with -99 as the default both times.
    int jdbcType = mapSqlType(reader.getInt("DATA_TYPE", -99));
    int originalType = reader.getInt("DATA_TYPE", -99);
    String booleanType = getBooleanLiteral(originalType, dbTypeName);
    
    // COLUMN_SIZE is read with 2000 as the default.
    int precision = reader.getInt("COLUMN_SIZE", 2000);
    
    // Extra name/value pairs: 'SystemDataType' with the mapped type's name and 'isSearchable' with
    // the boolean literal.
    List<String> values = new ArrayList();
    values.add("SystemDataType");
    values.add(getTypeName(jdbcType));
    values.add("isSearchable");
    values.add(booleanType);
    
    // IS_NULLABLE is read with NULLABLE == 1 as its default, and the key flag is true only when
    // the column name appears in primaryKeys.
    return new ColumnInfo2(
    

      reader.getInt("ORDINAL_POSITION"), 
      tableCatalog, 
      tableSchema, 
      tableName, 
      columnName, 
      jdbcType, 
      0, 
      
      precision, 
      

      TypeHelper.getDefaultPrecision(jdbcType, precision), 
      
      reader.getInt("DECIMAL_DIGITS"), 
      

      reader.getBoolean("IS_GENERATEDCOLUMN"), 
      

      true, 
      

      false, 
      

      StringUtil2.booleanOrDefault(reader.getString("IS_NULLABLE"), reader.getInt("NULLABLE") == 1), 
      

      reader.getBoolean("ISREADONLY"), 
      

      primaryKeys.contains(columnName), 
      

      StringUtil2.booleanOrDefault(reader.getString("IS_AUTOINCREMENT"), false), 
      

      reader.getString("REMARKS"), 
      

      null, 
      
      values);
  }
  
  @Override
  protected String buildUnsupportedSql(String column, String catalog, String schema, String table)
    throws Exception
  {
    // Quotes the column inside MAX but uses it unquoted as the alias; column ID on table T gives
    // SELECT MAX("ID") AS ID FROM <T>.
    return StringUtil2.format("SELECT MAX(\"{0}\") AS {1} FROM {2}", new String[] { column, column, 
    

      getTableNameSql(new TableReference(catalog, schema, table)) });
  }
  
  @Override
  protected int mapSqlType(int type)
  {
    // Code 7 is reported as 6; every other code goes to the base mapping.
    switch (type)
    {
    case 7: 
      return 6;
    }
    return super.mapSqlType(type);
  }
  
  @Override
  protected int normalizeType(int type)
  {
    // Code 16 becomes 4 and every other code is returned unchanged, without consulting the base
    // class.
    switch (type)
    {
    case 16: 
      type = 4;
      break;
    }
    return type;
  }
  

  @Override
  public Object convertValue(Object value, int originalType, int targetType)
    throws Exception
  {
    Object result;
    if ((value instanceof DateTimeValue)) {
      // DateTimeValue inputs always become timestamps, whatever originalType says.
      result = toTimestamp((DateTimeValue)value, this.storeGmtDateTime);
    } else {
      // A Boolean for original type 16 is sent as the integer 1 or 0.
      if ((originalType == 16) && ((value instanceof Boolean)))
        result = Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0);
      else {
        // For original type 66647, any non-null value is sent as its toString text, while null
        // falls through to the base conversion.
        if ((originalType == 66647) && (value != null))
          result = value.toString();
        else
          result = super.convertValue(value, originalType, targetType);
      }
    }
    return result;
  }
  
  @Override
  protected Object getResultValue(ResultSet rs, int index, int type)
    throws Exception
  {
    Object rawValue;
    // Type 93 columns are read by getTimestampValue with storeGmtDateTime, the same flag
    // convertValue passes to toTimestamp when writing.
    switch (type)
    {
    case 93: 
      rawValue = getTimestampValue(rs, index, this.storeGmtDateTime);
      break;
    default: 
      rawValue = super.getResultValue(rs, index, type);
    }
    return rawValue;
  }
  

  @Override
  public IdentifierQuoter createIdentifierCase()
    throws Exception
  {
    // Builds on a generator derived from the base quoter, and the two case flags come from
    // connection settings; when the settings are absent, names are treated as stored upper case
    // and not lower case.
    IdentifierQuoter result = super.createIdentifierCase().createGenerator();
    result.setStoresLowerCase(StringUtil2.booleanOrDefault(
      getConnectionSetting("storeslowercaseidentifiers"), false));
    
    result.setStoresUpperCase(StringUtil2.booleanOrDefault(
      getConnectionSetting("storesuppercaseidentifiers"), true));
    return result;
  }
  
  @Override
  protected Vector createTypeInfos()
  {
    // A fixed list in insertion order. Each entry puts its numeric type code in precision and a
    // size value in scale. typeName is a DDL template whose {0} and {1} are filled with the
    // parameters named in catalog, for example 'precision, scale' for DECIMAL.
    Vector<DriverTypeInfo> result = new Vector();
    
    DriverTypeInfo info = new DriverTypeInfo();
    info.name = "VARCHAR";
    info.precision = 12;
    info.scale = 32672;
    info.typeName = "VARCHAR({0})";
    info.catalog = "length";
    info.schema = "VARCHAR";
    info.nullable = false;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "CLOB";
    info.precision = 12;
    info.scale = Integer.MAX_VALUE;
    info.typeName = "CLOB";
    info.catalog = null;
    info.schema = "VARCHAR";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "BOOLEAN";
    info.precision = 16;
    info.scale = 1;
    info.typeName = "BOOLEAN";
    info.catalog = null;
    info.schema = "BIT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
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
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "BIGINT";
    info.precision = -5;
    info.scale = 19;
    info.typeName = "BIGINT";
    info.catalog = null;
    info.schema = "BIGINT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "INTEGER";
    info.precision = 4;
    info.scale = 10;
    info.typeName = "INTEGER";
    info.catalog = null;
    info.schema = "INTEGER";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "SMALLINT";
    info.precision = 5;
    info.scale = 5;
    info.typeName = "SMALLINT";
    info.catalog = null;
    info.schema = "SMALLINT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "REAL";
    info.precision = 6;
    info.scale = 23;
    info.typeName = "REAL";
    info.catalog = null;
    info.schema = "FLOAT";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "DOUBLE";
    info.precision = 8;
    info.scale = 52;
    info.typeName = "DOUBLE";
    info.catalog = null;
    info.schema = "DOUBLE";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "DECIMAL";
    info.precision = 3;
    info.scale = 31;
    info.typeName = "DECIMAL({0}, {1})";
    info.catalog = "precision, scale";
    info.schema = "DECIMAL";
    info.nullable = true;
    info.searchable = false;
    info.comment = "31";
    info.remarks = "0";
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "DATE";
    info.precision = 91;
    info.scale = 10;
    info.typeName = "DATE";
    info.catalog = null;
    info.schema = "DATE";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "TIME";
    info.precision = 92;
    info.scale = 8;
    info.typeName = "TIME";
    info.catalog = null;
    info.schema = "TIME";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    info = new DriverTypeInfo();
    info.name = "TIMESTAMP";
    info.precision = 93;
    info.scale = 29;
    info.typeName = "TIMESTAMP";
    info.catalog = null;
    info.schema = "TIMESTAMP";
    info.nullable = true;
    info.searchable = true;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    // The last entry reuses the VARCHAR template with size 36 under code 66647, the same code
    // convertValue sends as text.
    info = new DriverTypeInfo();
    info.name = "VARCHAR(36)";
    info.precision = 66647;
    info.scale = 36;
    info.typeName = "VARCHAR({0})";
    info.catalog = null;
    info.schema = "UUID";
    info.nullable = false;
    info.searchable = false;
    info.comment = null;
    info.remarks = null;
    result.add(info);
    
    return result;
  }
  
  @Override
  protected Hashtable createConnectionProperties(String uri)
    throws Exception
  {
    // Once the prefix is stripped, the text before the first semicolon is the database path and
    // the text after it goes to parseProperties; 'jdbc:derby:/db/x;create=true' gives file=/db/x
    // plus whatever is parsed from 'create=true'.
    uri = stripPrefix(uri, URL_PREFIXES);
    

    String dbPath = null;
    Hashtable<String, String> result = null;
    
    int index = uri.indexOf(";");
    if (index != -1)
    {
      // A trailing semicolon with nothing after it yields no properties, only the path.
      if (index + 1 < uri.length())
        result = Converters.parseProperties(uri.substring(index + 1));
      dbPath = uri.substring(0, index);
    }
    else {
      dbPath = uri;
    }
    
    if (result == null)
      result = new Hashtable();
    // 'file' is always set, and it replaces any 'file' entry that came from the parsed properties.
    result.put("file", dbPath);
    return result;
  }
  
  private void dropTable(TableReference tableName)
    throws Exception
  {
    String sql = StringUtil2.format("DROP TABLE {0}", new String[] { getTableNameSql(tableName) });
    try
    {
      executeCommand(new Binding(ParsedStatement.parse(sql), 1), new ParamList(), 0);
    }
    // Failures while dropping are ignored.
    catch (Exception localException) {}
  }
  
  public static boolean isDerbyUrl(String url)
  {
    // True for any non-blank URL or driver class name containing 'derby' in any case, such as
    // 'jdbc:derby:/db' or 'JDBC:DERBY:x'.
    return 
      (!StringUtil2.isBlank(url)) && (
      (StringUtil2.containsIgnoreCase(url, "derby")) || (
      StringUtil2.containsIgnoreCase(url, "org.apache.derby.jdbc.EmbeddedDriver")));
  }
}
