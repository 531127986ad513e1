/*
 * Adapts a generic JDBC-backed database layer to an Oracle OCI driver, covering Oracle type
 * mapping, ROWNUM paging, MERGE-based upserts, global temporary tables and change-capture setup.
 * The name-length cap read in commit is passed to the query rewriter and used for the table-name
 * truncations in this class. During loads, cleanupTable disables a table's primary key and marks
 * its indexes unusable, remembering them in a shared list. prepareTable later re-enables or
 * rebuilds those entries and removes them, and mergeTables wraps its MERGE in that pair.
 * checkTable chooses between LogMiner and Flashback, and that choice fixes which bulk writer
 * createBulkWriter builds and caches on its first call.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OracleOciDatabase
extends CDataDatabase
{
  public static final String DRIVER_CLASS = "cdata.jdbc.oracleoci.OracleOciDriver";
  public static final String CONNECTION_CLASS = "cdata.jdbc.oracleoci.OracleOciConnection";
  /**
   * Indexes and key constraints disabled by cleanupTable and not yet restored by prepareTable;
   * each entry keeps the owning table name in catalog, the index or constraint name in schema and
   * the constraint type in table, where "P" marks a primary key.
   */
  private Vector<NameParts> tableIndexes = new Vector();
  private static final int MAX_TABLE_NAME_LENGTH = 30;
  private int tableNameMaxSize;
  /**
   * Names of global temporary tables made by createTempTableFrom; null until the first one is
   * made. A name in this list makes cleanupTable and prepareTable skip index work, and makes
   * mergeTables truncate that table after merging from it.
   */
  private List<String> tempTables = null;
  /**
   * Built lazily by createBulkWriter and returned again on later calls; rollback closes it.
   */
  private SessionOperations2 bulkWriter;
  /**
   * Set by checkTable and read by createBulkWriter to choose between the LogMiner-based writers
   * and the versions-query writers.
   */
  private boolean useLogMiner = true;
  private boolean skipTempTableWrites = true;
  
  public OracleOciDatabase(ConfigSource config)
  {
    super(config);
  }
  
  @Override
  public void commit()
    throws Exception
  {
    super.commit();
    this.flags = 1;
    // Table names are limited to 30 characters.
    this.tableNameMaxSize = StringUtil2.toInt(getConnectionSetting("tablenamemaxsize"), 30);
    // Values above 30 and the value -1 are replaced by 30, so a setting of 64 yields 30 while 20
    // is kept; until commit runs, the field holds Java's default of 0.
    if ((this.tableNameMaxSize > 30) || (this.tableNameMaxSize == -1)) {
      this.tableNameMaxSize = 30;
    }
  }
  
  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table)
    throws Exception
  {
    // Ensures a connection before reading column metadata through getSysColumns; mergeTables and
    // createTempTableFrom take their column order and types from this result.
    ensureConnected();
    logMessage(StringUtil2.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 5);
    return getSysColumns(catalog, schema, table);
  }
  
  @Override
  protected DatabaseDialect createDriver(String connectionString, String providerName, HashMap<String, String> properties)
    throws Exception
  {
    // The connection string, provider name and properties are not consulted; the dialect is always
    // built for the OCI driver class.
    return DatabaseDialect.forDriver("cdata.jdbc.oracleoci.OracleOciDriver");
  }
  
  @Override
  protected QualifierStrippingDataAccess createQueryBuilder()
  {
    // The rewriter receives the current name cap, so it uses whatever value commit last set.
    return new ColumnIndexRewriter(this, this.tableNameMaxSize, false, true);
  }
  
  @Override
  protected Vector createTypeInfos()
  {
    // Each entry pairs a java.sql.Types code with the Oracle DDL used to create it; all numeric
    // codes, and Types.BOOLEAN (16) under the base name BIT, become plain NUMBER with the length
    // ignored.
    Vector typeInfos = new Vector();
    
    // VARCHAR2 and CLOB both use Types.VARCHAR (12) and the base name VARCHAR; they differ in size
    // (4000 against Integer.MAX_VALUE) and in whether a length is placed into the DDL through the
    // {0} in createFormat.
    TypeInfo varchar2Type = new TypeInfo();
    varchar2Type.typeName = "VARCHAR2";
    varchar2Type.dataType = 12;
    varchar2Type.columnSize = 4000;
    varchar2Type.createFormat = "VARCHAR2({0})";
    varchar2Type.createParams = "length";
    varchar2Type.baseTypeName = "VARCHAR";
    varchar2Type.ignoresLength = false;
    varchar2Type.defaultMapping = true;
    varchar2Type.literalPrefix = null;
    varchar2Type.literalSuffix = null;
    typeInfos.add(varchar2Type);
    
    TypeInfo clobType = new TypeInfo();
    clobType.typeName = "CLOB";
    clobType.dataType = 12;
    clobType.columnSize = 2147483647;
    clobType.createFormat = "CLOB";
    clobType.createParams = null;
    clobType.baseTypeName = "VARCHAR";
    clobType.ignoresLength = true;
    clobType.defaultMapping = true;
    clobType.literalPrefix = null;
    clobType.literalSuffix = null;
    typeInfos.add(clobType);
    
    TypeInfo bitType = new TypeInfo();
    bitType.typeName = "NUMBER";
    bitType.dataType = 16;
    bitType.columnSize = 38;
    bitType.createFormat = "NUMBER";
    bitType.createParams = null;
    bitType.baseTypeName = "BIT";
    bitType.ignoresLength = true;
    bitType.defaultMapping = true;
    bitType.literalPrefix = null;
    bitType.literalSuffix = null;
    typeInfos.add(bitType);
    
    TypeInfo blobType = new TypeInfo();
    blobType.typeName = "BLOB";
    blobType.dataType = -2;
    blobType.columnSize = 2147483647;
    blobType.createFormat = "BLOB";
    blobType.createParams = null;
    blobType.baseTypeName = "BINARY";
    blobType.ignoresLength = true;
    blobType.defaultMapping = true;
    blobType.literalPrefix = null;
    blobType.literalSuffix = null;
    typeInfos.add(blobType);
    
    TypeInfo bigintType = new TypeInfo();
    bigintType.typeName = "NUMBER";
    bigintType.dataType = -5;
    bigintType.columnSize = 38;
    bigintType.createFormat = "NUMBER";
    bigintType.createParams = null;
    bigintType.baseTypeName = "BIGINT";
    bigintType.ignoresLength = true;
    bigintType.defaultMapping = true;
    bigintType.literalPrefix = null;
    bigintType.literalSuffix = null;
    typeInfos.add(bigintType);
    
    TypeInfo integerType = new TypeInfo();
    integerType.typeName = "NUMBER";
    integerType.dataType = 4;
    integerType.columnSize = 38;
    integerType.createFormat = "NUMBER";
    integerType.createParams = null;
    integerType.baseTypeName = "INTEGER";
    integerType.ignoresLength = true;
    integerType.defaultMapping = true;
    integerType.literalPrefix = null;
    integerType.literalSuffix = null;
    typeInfos.add(integerType);
    
    TypeInfo smallintType = new TypeInfo();
    smallintType.typeName = "NUMBER";
    smallintType.dataType = 5;
    smallintType.columnSize = 38;
    smallintType.createFormat = "NUMBER";
    smallintType.createParams = null;
    smallintType.baseTypeName = "SMALLINT";
    smallintType.ignoresLength = true;
    smallintType.defaultMapping = true;
    smallintType.literalPrefix = null;
    smallintType.literalSuffix = null;
    typeInfos.add(smallintType);
    
    TypeInfo floatType = new TypeInfo();
    floatType.typeName = "NUMBER";
    floatType.dataType = 6;
    floatType.columnSize = 38;
    floatType.createFormat = "NUMBER";
    floatType.createParams = null;
    floatType.baseTypeName = "FLOAT";
    floatType.ignoresLength = true;
    floatType.defaultMapping = true;
    floatType.literalPrefix = null;
    floatType.literalSuffix = null;
    typeInfos.add(floatType);
    
    TypeInfo doubleType = new TypeInfo();
    doubleType.typeName = "NUMBER";
    doubleType.dataType = 8;
    doubleType.columnSize = 38;
    doubleType.createFormat = "NUMBER";
    doubleType.createParams = null;
    doubleType.baseTypeName = "DOUBLE";
    doubleType.ignoresLength = true;
    doubleType.defaultMapping = true;
    doubleType.literalPrefix = null;
    doubleType.literalSuffix = null;
    typeInfos.add(doubleType);
    
    TypeInfo decimalType = new TypeInfo();
    decimalType.typeName = "NUMBER";
    decimalType.dataType = 3;
    decimalType.columnSize = 38;
    decimalType.createFormat = "NUMBER";
    decimalType.createParams = null;
    decimalType.baseTypeName = "DECIMAL";
    decimalType.ignoresLength = true;
    decimalType.defaultMapping = true;
    decimalType.literalPrefix = null;
    decimalType.literalSuffix = null;
    typeInfos.add(decimalType);
    
    TypeInfo dateType = new TypeInfo();
    dateType.typeName = "DATE";
    dateType.dataType = 91;
    dateType.columnSize = 7;
    dateType.createFormat = "DATE";
    dateType.createParams = null;
    dateType.baseTypeName = "DATE";
    dateType.ignoresLength = true;
    dateType.defaultMapping = true;
    dateType.literalPrefix = null;
    dateType.literalSuffix = null;
    typeInfos.add(dateType);
    
    // Types.TIME (92) has no separate Oracle target here and is created as TIMESTAMP, the same as
    // Types.TIMESTAMP (93).
    TypeInfo timeType = new TypeInfo();
    timeType.typeName = "TIMESTAMP";
    timeType.dataType = 92;
    timeType.columnSize = 11;
    timeType.createFormat = "TIMESTAMP";
    timeType.createParams = null;
    timeType.baseTypeName = "TIME";
    timeType.ignoresLength = true;
    timeType.defaultMapping = true;
    timeType.literalPrefix = null;
    timeType.literalSuffix = null;
    typeInfos.add(timeType);
    
    TypeInfo timestampType = new TypeInfo();
    timestampType.typeName = "TIMESTAMP";
    timestampType.dataType = 93;
    timestampType.columnSize = 11;
    timestampType.createFormat = "TIMESTAMP";
    timestampType.createParams = null;
    timestampType.baseTypeName = "TIMESTAMP";
    timestampType.ignoresLength = true;
    timestampType.defaultMapping = true;
    timestampType.literalPrefix = null;
    timestampType.literalSuffix = null;
    typeInfos.add(timestampType);
    
    TypeInfo uuidType = new TypeInfo();
    // Unlike the other entries, this one is not a default mapping, and its type name already
    // carries the fixed length of 36.
    uuidType.typeName = "VARCHAR2(36)";
    uuidType.dataType = 66647;
    uuidType.columnSize = 36;
    uuidType.createFormat = "VARCHAR2({0})";
    uuidType.createParams = null;
    uuidType.baseTypeName = "UUID";
    uuidType.ignoresLength = false;
    uuidType.defaultMapping = false;
    uuidType.literalPrefix = null;
    uuidType.literalSuffix = null;
    typeInfos.add(uuidType);
    
    return typeInfos;
  }
  
  @Override
  public ResultAccumulator execute2(ResultSet2 cursor, TableReference table, TableTransferSettings metadata)
    throws Exception
  {
    // Works on a copy so the caller's settings keep their flags; only the copy is changed before
    // the transfer is passed to the base class.
    TableTransferSettings options = metadata.copy();
    // The copy changes only when mode 1 and flag 32 are both set; for example, flags 0x21 become
    // 0x01 after the mask, and the notice is then logged at level 2.
    if ((options.hasMode(1)) && (options.hasFlag(32)))
    {
      // Column type alteration (flag 0x20) is switched off for this provider.
      options.flags &= 0xFFFFFFDF;
      writeLog(2, new StringBuilder().append("[").append(getContextId()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").toString() + "] ", "The column data type alteration is disabled.", null);
    }
    return super.execute2(cursor, table, options);
  }
  
  @Override
  public void mergeTables(TableReference sourceTable, TableReference targetTable, TableTransferSettings metadata)
    throws Exception
  {
    // Older servers are rejected before any metadata is read or any index is touched.
    if (!isServerVersionAtLeast()) {
      throw new ParameterException(SqlErrors.formatMessage("The merge operation is not supported in {0} data base.", new Object[] { getProviderName() }));
    }
    // Column order comes from the target table, and the loop index i serves both as the position
    // in columnNames and as the value stored in keyIndexes.
    ColumnInfo2[] columns = getColumns2(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
    List columnNames = new ArrayList();
    List keyIndexes = new ArrayList();
    int i = 0;
    for (int count = columns.length; i < count; i++)
    {
      ColumnInfo2 column = columns[i];
      columnNames.add(column.getName());
      if (TableBuilder.isKeyColumn(column, metadata)) {
        keyIndexes.add(Integer.valueOf(i));
      }
    }
    int[] keyPositions = new int[keyIndexes.size()];
    for (i = 0; i < keyPositions.length; i++) {
      keyPositions[i] = ((Integer)keyIndexes.get(i)).intValue();
    }
    // Both names go through the same truncation cap that createTempTableFrom applies, so the MERGE
    // refers to the tables by the names they were created under.
    String targetName = getTableNameSql(truncateTable(targetTable, this.tableNameMaxSize));
    String sourceName = getTableNameSql(truncateTable(sourceTable, this.tableNameMaxSize));
    String mergeSql = buildMergeSql(targetName, sourceName, columnNames, keyPositions);
    // The target's primary key and indexes are disabled before the MERGE, and the finally block
    // re-enables them even when the MERGE throws.
    cleanupTable(targetTable);
    Binding statement = new Binding(new ParsedStatement(mergeSql, null, QueryType.UNKNOWN), 1);
    try
    {
      executeCommand(statement, null, 0);
    }
    finally
    {
      prepareTable(targetTable);
    }
    // Only temp tables created by createTempTableFrom are emptied; a truncate failure is logged at
    // level 1 and does not fail the call, because the MERGE has already completed.
    if ((this.tempTables != null) && (this.tempTables.contains(sourceTable.getTable()))) {
      try
      {
        statement = new Binding(new ParsedStatement("TRUNCATE TABLE " + sourceName, null, QueryType.UNKNOWN), 1);
        executeCommand(statement, null, 0);
      }
      catch (Exception exception)
      {
        logMessageWithParams(1, "Truncating table is failed, ERROR: {0}", new String[] { StringUtil2.getErrorMessage(exception) });
      }
    }
  }
  
  @Override
  public void prepareTable(TableReference table)
  {
    // The name is truncated as in cleanupTable, because the stored entries are keyed by the
    // truncated table name and must match here.
    table = truncateTable(table, this.tableNameMaxSize);
    if ((this.tempTables != null) && (this.tempTables.contains(table.getTable())) && (this.skipTempTableWrites))
    {
      logMessageWithParams(5, "Ignore PostWrite when the '{0}' table is the temp table. ", new String[] { table.getTable() });
      return;
    }
    try
    {
      // Walks backward so that removing an entry does not shift entries not yet visited; only this
      // table's entries are restored and removed, and the others stay in the list for their own
      // tables.
      int i = this.tableIndexes.size() - 1;
      while (i >= 0)
      {
        NameParts index = this.tableIndexes.get(i);
        if (StringUtil2.textEquals(index.catalog, table.getTable())) {
          // Entries of type "P" are primary-key constraints and are re-enabled; every other entry
          // is an index and is rebuilt, which makes an UNUSABLE index usable again.
          if (StringUtil2.textEquals("P", index.table))
          {
            logMessageWithParams(5, "Enable the '{0}' primary key. ", new String[] { index.schema });
            
            Binding statement = new Binding(new ParsedStatement("ALTER TABLE " + getTableNameSql(table) + " ENABLE CONSTRAINT " + index.schema, null, QueryType.UNKNOWN), 1);
            executeCommand(statement, null, 0);
          }
          else
          {
            logMessageWithParams(5, "Enable the '{0}' index.", new String[] { index.schema });
            Binding statement = new Binding(new ParsedStatement("ALTER INDEX " + index.schema + " REBUILD", null, QueryType.UNKNOWN), 1);
            executeCommand(statement, null, 0);
          }
          this.tableIndexes.remove(i);
        }
        i--;
      }
    }
    catch (Exception exception)
    {
      // The first failure ends the loop and is only logged, so any entries not yet reached stay in
      // the list.
      logMessageWithParams(1, "Invoking postWrite is failed, ERROR: {0}", new String[] { StringUtil2.getErrorMessage(exception) });
    }
  }
  
  @Override
  public void cleanupTable(TableReference table)
  {
    table = truncateTable(table, this.tableNameMaxSize);
    if ((this.tempTables != null) && (this.tempTables.contains(table.getTable())) && (this.skipTempTableWrites))
    {
      logMessageWithParams(5, "Ignore PreWrite when the '{0}' table is the temp table. ", new String[] { table.getTable() });
      return;
    }
    // Builds the WHERE clause from the schema and table, doubling single quotes so that names
    // containing apostrophes stay literal; for example, schema O'X and table T give
    // i.INDEX_OWNER='O''X' AND i.TABLE_NAME='T'.
    StringBuilder queryBuilder = new StringBuilder();
    if (!StringUtil2.isNullOrEmpty(table.getSchema())) {
      queryBuilder.append(" i.INDEX_OWNER='").append(table.getSchema().replace("'", "''")).append("'");
    }
    if ((!StringUtil2.isNullOrEmpty(table.getTable())) && (queryBuilder.length() > 0))
    {
      queryBuilder.append(" AND ");
      queryBuilder.append(" i.TABLE_NAME='").append(table.getTable().replace("'", "''")).append("'");
    }
    else if ((!StringUtil2.isNullOrEmpty(table.getTable())) && (queryBuilder.length() == 0))
    {
      queryBuilder.append(" i.TABLE_NAME='").append(table.getTable().replace("'", "''")).append("'");
    }
    // The LEFT JOIN keeps indexes that have no matching constraint; their CONSTRAINT_TYPE is read
    // with a default and they are handled as plain indexes.
    queryBuilder.insert(0, "SELECT i.INDEX_NAME, c.CONSTRAINT_TYPE FROM ALL_INDEXES i LEFT JOIN USER_CONSTRAINTS c ON i.INDEX_NAME=c.CONSTRAINT_NAME AND i.TABLE_OWNER=c.OWNER WHERE ");
    RowReader rowCursor = null;
    try
    {
      try
      {
        rowCursor = executeSimpleQuery(queryBuilder.toString(), new ParamList());
        while (rowCursor.next())
        {
          NameParts foundIndex = new NameParts();
          foundIndex.catalog = table.getTable();
          foundIndex.schema = rowCursor.getString("INDEX_NAME", "");
          foundIndex.table = rowCursor.getString("CONSTRAINT_TYPE", "");
          this.tableIndexes.add(foundIndex);
        }
      }
      finally
      {
        // The cursor is closed before any ALTER statement runs, so the query and the DDL never
        // overlap.
        if (rowCursor != null) {
          rowCursor.close();
        }
      }
      // Each primary key is disabled as a constraint and each other index is marked UNUSABLE;
      // prepareTable later reverses both, using the entries just added.
      for (int i = 0; i < this.tableIndexes.size(); i++)
      {
        NameParts index = this.tableIndexes.get(i);
        if (StringUtil2.textEquals(index.catalog, table.getTable())) {
          if (StringUtil2.textEquals("P", index.table))
          {
            logMessageWithParams(5, "Disable the '{0}' primary key. ", new String[] { index.schema });
            
            Binding statement = new Binding(new ParsedStatement("ALTER TABLE " + getTableNameSql(table) + " DISABLE CONSTRAINT " + index.schema, null, QueryType.UNKNOWN), 1);
            executeCommand(statement, null, 0);
          }
          else
          {
            logMessageWithParams(5, "Disable the '{0}' index.", new String[] { index.schema });
            Binding statement = new Binding(new ParsedStatement("ALTER INDEX " + index.schema + " UNUSABLE", null, QueryType.UNKNOWN), 1);
            executeCommand(statement, null, 0);
          }
        }
      }
    }
    catch (Exception exception)
    {
      // Errors are logged rather than thrown, so the caller continues even if some indexes stay
      // enabled.
      logMessageWithParams(1, "Invoking preWrite is failed. ERROR: {0}", new String[] { StringUtil2.getErrorMessage(exception) });
    }
  }
  
  @Override
  public TableReference createTempTableFrom(TableReference sourceTable, TableReference tempTable, boolean dropExisting, TableTransferSettings metadata)
    throws Exception
  {
    // Names are converted to the identifier case, truncated to the cap and, for upper-case
    // identifiers, normalized, so that the new table and the later column lookup use the same
    // stored form.
    String sourceName = truncateName(QuerySqlWriter.convert(sourceTable.getTable(), this.identifierCase), this.tableNameMaxSize);
    sourceName = this.identifierCase.isUpperCase() ? StringUtil2.normalizeIdentifier(sourceName) : sourceName;
    String schema = QuerySqlWriter.convert(sourceTable.getSchema(), this.identifierCase);
    schema = this.identifierCase.isUpperCase() ? StringUtil2.normalizeIdentifier(schema) : schema;
    String tempName = truncateName(QuerySqlWriter.convert(tempTable.getTable(), this.identifierCase), this.tableNameMaxSize);
    tempName = this.identifierCase.isUpperCase() ? StringUtil2.normalizeIdentifier(tempName) : tempName;
    TableReference createdTable = new TableReference(null, schema, tempName, tempName);
    // With dropExisting set, any earlier table with this name is emptied and dropped first, and
    // its absence is tolerated.
    if (dropExisting) {
      dropTableIfExists(createdTable);
    }
    try
    {
      // Columns are read from the source table using the truncated and normalized source name; an
      // empty result stops the method before any DDL is issued.
      ColumnInfo2[] columns = getColumns2(sourceTable.getCatalog(), sourceTable.getSchema(), sourceName);
      if ((columns == null) || (columns.length < 1)) {
        throw new Exception("Lack of the column information.");
      }
      // The GLOBAL TEMPORARY and PRESERVE arguments are passed to the table builder so that it
      // creates an Oracle global temporary table.
      TableBuilder.createTable(this, createdTable, columns, "GLOBAL TEMPORARY", "PRESERVE", metadata);
      this.skipTempTableWrites = true;
    }
    catch (Exception exception)
    {
      // Every failure, including the missing-column case, is rethrown as one provider error that
      // names the temp table and carries the original message.
      throw SqlErrors.create(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { createdTable == null ? "" : createdTable.getFullName(), StringUtil2.getErrorMessage(exception) });
    }
    // The name is recorded only after creation succeeds, and from then on cleanupTable,
    // prepareTable and mergeTables recognise it as a temp table.
    if (this.tempTables == null) {
      this.tempTables = new ArrayList();
    }
    this.tempTables.add(createdTable.getTable());
    
    return createdTable;
  }
  
  @Override
  public String buildSql(StatementNode query)
    throws Exception
  {
    // Rewrites the query with the same rewriter that createQueryBuilder supplies, then renders it
    // through an Oracle dialect that uses the configured identifier quoting, and applies ROWNUM
    // paging.
    ParsedStatement statement = new ParsedStatement(query);
    
    QualifierStrippingDataAccess helper = createQueryBuilder();
    if (helper != null) {
      helper.rewriteQuery(statement);
    }
    OracleDialectType context = new OracleDialectType();
    context.setIdentifierQuoter(this.identifierCase);
    return buildPagedSql(statement, this.identifierCase, context);
  }
  
  @Override
  public SessionOperations2 createBulkWriter(boolean snapshot)
  {
    // The writer is chosen only once: the first call fixes its class from useLogMiner and
    // snapshot, and later calls return that object whatever snapshot they pass, so checkTable has
    // to run before the first call.
    if (this.bulkWriter == null) {
      if (this.useLogMiner) {
        if (snapshot) {
          this.bulkWriter = new LogMinerQueryBuilder(this);
        } else {
          this.bulkWriter = new LogMinerCdcQueryBuilder(this);
        }
      } else if (snapshot) {
        this.bulkWriter = new VersionsQueryBuilder(this);
      } else {
        this.bulkWriter = new VersionsQueryBuilder2(this);
      }
    }
    return this.bulkWriter;
  }
  
  @Override
  public void checkTable(TableReference table)
    throws DatabaseException
  {
    // LogMiner is preferred and Flashback is the fallback; if neither is available, a
    // DatabaseException is thrown and useLogMiner is left unchanged.
    if (isLogMinerSupported(table)) {
      this.useLogMiner = true;
    } else {
      if (!isFlashbackEnabled(table.getTable())) {
        throw new DatabaseException("Replicate", "Please enable the Oracle Logminor or Oracle Flashback When ReplicationType is set to ChangeDataCapture");
      }
      this.useLogMiner = false;
    }
  }
  
  @Override
  public void rollback()
    throws Exception
  {
    // The bulk writer is closed before the base class performs the rollback.
    if (this.bulkWriter != null) {
      this.bulkWriter.close();
    }
    super.rollback();
  }
  
  @Override
  protected String buildCallSql(String procedure, ParamList parameters)
  {
    String callSql = "";
    
    // Text that already begins with "?" or "call", in any letter case, is used unchanged inside
    // the braces.
    String lowered = StringUtil2.lowerCase(procedure.trim());
    if ((lowered.startsWith("?")) || (lowered.startsWith("call"))) {
      callSql = procedure;
    } else {
      String arguments = "";
      if (parameters != null)
      {
        // Each parameter adds a placeholder, except one named RETURN_VALUE whose getDecimals is 1
        // or 3, which becomes the "? = " prefix instead. For example, procedure P with parameter A
        // and such a RETURN_VALUE gives {? = CALL P(?)}.
        for (int i = 0; i < parameters.size(); i++) {
          if ((parameters.get(i).getDecimals() == 1) || (parameters.get(i).getDecimals() == 3)) {
            if (StringUtil2.textEquals(parameters.get(i).getParameterName(), "RETURN_VALUE")) {
              callSql = "? = ";
            } else {
              arguments = arguments + "?,";
            }
          } else {
            arguments = arguments + "?,";
          }
        }
        // The trailing comma is dropped; an empty list yields "()", while a null list adds no
        // parentheses at all and gives {CALL P}.
        if (!StringUtil2.isNullOrEmpty(arguments)) {
          arguments = "(" + arguments.substring(0, arguments.length() - 1) + ")";
        } else {
          arguments = "()";
        }
      }
      callSql = callSql + "CALL " + procedure + arguments;
    }
    return "{" + callSql + "}";
  }
  
  @Override
  protected LookupSpec[] readProcedures(RowReader rowCursor, String catalog, String schema, String name)
    throws Exception
  {
    ArrayList procedures = new ArrayList();
    try
    {
      while ((rowCursor != null) && (rowCursor.next()))
      {
        LookupSpec procedure = readProcedureInfo(rowCursor, getProcedureCatalog(rowCursor), schema);
        // With no schema given, every row is kept and the name filter does not apply; with a
        // schema given, a row must match it and, if a name is given, must match that as well, both
        // compared with textEquals.
        if ((procedure != null) && ((StringUtil2.isNullOrEmpty(schema)) || ((StringUtil2.textEquals(procedure.getSchema(), schema)) && ((StringUtil2.isNullOrEmpty(name)) || (StringUtil2.textEquals(procedure.getTable(), name))))))
        {
          logMessage(StringUtil2.format("SpInfo Catalog:{0}, Schema:{1}, Name:{2}", new String[] { procedure.getName(), procedure.getSchema(), procedure.getTable() }), 5);
          
          procedures.add(procedure);
        }
      }
    }
    finally
    {
      try
      {
        // Errors raised while closing are swallowed so that they cannot hide an exception thrown
        // by the read loop.
        if (rowCursor != null) {
          rowCursor.close();
        }
      }
      catch (Exception ignored) {}
    }
    logMessage("Success getProcedures. Count:" + procedures.size(), 5);
    return (LookupSpec[])procedures.toArray(new LookupSpec[procedures.size()]);
  }
  
  // Deletes and drops the table, ignoring SQLCODE -942 when the table does not exist.
  private void dropTableIfExists(TableReference table)
    throws Exception
  {
    // Both statements run in one PL/SQL block with the same quoted name; if the DELETE raises an
    // error, the DROP is skipped and control passes straight to the handler.
    String sql = StringUtil2.format("BEGIN\n  EXECUTE IMMEDIATE 'DELETE FROM {0}'; " + " EXECUTE IMMEDIATE 'DROP TABLE {0}';\n" + "  EXCEPTION\n" + "  WHEN OTHERS THEN\n" + "  IF SQLCODE != -942 THEN\n" + "    RAISE;\n" + "  END IF;\n" + "END;", new String[] { getTableNameSql(table) });
    
    Binding statement = new Binding(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1);
    executeCommand(statement, new ParamList(), 0);
  }
  
  private String buildPagedSql(ParsedStatement statement, SqlSyntax quoter, DialectType dialectType)
    throws Exception
  {
    // When the statement yields no Query, or neither the limit nor the offset is positive, the
    // statement is rendered with no paging wrapper.
    Query paging = statement.asSelect();
    DialectBase dialect = DialectBase.create(dialectType);
    dialect.setQuoter(quoter);
    
    // The limit-only form filters on ROWNUM directly in the outer query; for example, a limit of 5
    // gives WHERE ROWNUM <= 5.
    String sql = "SELECT * FROM ( SELECT \"SQL\".* FROM ({0}) \"SQL\" ) WHERE ROWNUM {1}";
    // With an offset, the row number is taken in the inner query so the outer filter can skip rows.
    String offsetSql = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
    if (paging != null)
    {
      int lower;
      int upper;
      String condition;
      // For example, an offset of 10 and a limit of 5 give lower 10 and upper 15, so the rows
      // numbered 11 through 15 are returned.
      if ((paging.getLimitCount() > 0) && (paging.getOffsetCount() > 0))
      {
        lower = paging.getOffsetCount();
        upper = lower + paging.getLimitCount();
        condition = "> " + lower + " and \"ROW_NUMBER\" <= " + upper;
        
        return StringUtil2.format(offsetSql, new String[] { dialect.render(statement.getNode()), condition });
      }
      if ((paging.getLimitCount() > 0) || (paging.getOffsetCount() > 0))
      {
        if (paging.getOffsetCount() > 0)
        {
          lower = paging.getOffsetCount();
          // Example: offset 10 alone gives "\"ROW_NUMBER\" > 10".
          condition = "> " + lower;
          return StringUtil2.format(offsetSql, new String[] { dialect.render(statement.getNode()), condition });
        }
        // Control reaches this point only when the offset is not positive, so the limit must be
        // positive.
        if (paging.getLimitCount() > 0)
        {
          upper = paging.getLimitCount();
          condition = "<= " + upper;
          sql = StringUtil2.format(sql, new String[] { dialect.render(statement.getNode()), condition });
        }
        return sql;
      }
    }
    return dialect.render(statement.getNode());
  }
  
  private String buildMergeSql(String targetName, String sourceName, List<String> columnNames, int[] keyPositions)
    throws Exception
  {
    // A single pass fills four clauses, with A as the target and B as the source: every column
    // goes into the INSERT columns and VALUES, key columns go into ON, and all other columns go
    // into UPDATE SET.
    StringBuilder matchCondition = new StringBuilder();
    StringBuilder updateSet = new StringBuilder();
    StringBuilder insertColumns = new StringBuilder();
    StringBuilder insertValues = new StringBuilder();
    for (int i = 0; i < columnNames.size(); i++)
    {
      String columnName = columnNames.get(i);
      if (insertColumns.length() > 0) {
        insertColumns.append(",");
      }
      insertColumns.append(quoteIdentifier(columnName));
      boolean isKey = false;
      // keyPositions is searched linearly for each column; a match marks the column as a key and
      // ends the search.
      for (int k = 0; k < keyPositions.length; k++) {
        if (keyPositions[k] == i)
        {
          isKey = true;
          if (matchCondition.length() > 0) {
            matchCondition.append(" AND ");
          }
          matchCondition.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));
          break;
        }
      }
      if (!isKey)
      {
        if (updateSet.length() > 0) {
          updateSet.append(",");
        }
        updateSet.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));
      }
      if (insertValues.length() > 0) {
        insertValues.append(",");
      }
      insertValues.append("B.").append(quoteIdentifier(columnName));
    }
    // WHEN MATCHED is omitted when every column is a key, because there is nothing left to update.
    // For example, columns ID and NAME with key ID give ON (A.ID=B.ID) WHEN MATCHED THEN UPDATE
    // SET A.NAME=B.NAME WHEN NOT MATCHED THEN INSERT (ID,NAME) VALUES (B.ID,B.NAME), with each
    // name quoted by quoteIdentifier.
    return "MERGE /*+ APPEND */ INTO " + targetName + " A USING " + sourceName + " B ON (" + matchCondition.toString() + ")" + (updateSet.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + updateSet.toString() : "") + " WHEN NOT MATCHED THEN INSERT (" + insertColumns.toString() + ") VALUES (" + insertValues.toString() + ")";
  }
  
  private boolean isLogMinerSupported(TableReference table)
    throws DatabaseException
  {
    // Returns true only when the database is in ARCHIVELOG mode with minimal supplemental logging
    // and the table's first log group row is ALL COLUMN LOGGING; any error is logged at level 2
    // and the result is false.
    CdcReader handle = null;
    ResultSet2 cursor = null;
    int archiveLogEnabled = 0;
    try
    {
      String sql = "SELECT LOG_MODE, SUPPLEMENTAL_LOG_DATA_MIN FROM V$DATABASE";
      Binding statement = new Binding(ParsedStatement.parse(sql), 1);
      handle = prepareQuery(statement);
      cursor = executeStatement(handle, null, 0);
      if (cursor.next()) {
        // Both columns are read as VARCHAR (code 12) and compared with textEquals.
        if ((StringUtil2.textEquals((String)cursor.getValue(0, 12), "ARCHIVELOG")) && (StringUtil2.textEquals((String)cursor.getValue(1, 12), "YES"))) {
          archiveLogEnabled = 1;
        }
      }
      if (archiveLogEnabled != 0)
      {
        String owner = table.getSchema();
        String tableName = table.getTable();
        // If exactly one table matches, its stored schema and name replace the given ones so that
        // the DBA_LOG_GROUPS lookup uses the dictionary spelling; otherwise the given values are
        // used.
        TableInfo2[] tables = getProcedures2(table.getCatalog(), owner, tableName, new String[] { "table" });
        if ((tables != null) && (tables.length == 1))
        {
          owner = tables[0].getSchema();
          tableName = tables[0].getTable();
        }
        String logGroupSql = "SELECT LOG_GROUP_TYPE FROM DBA_LOG_GROUPS WHERE OWNER = ? AND TABLE_NAME = ?";
        
        ParamList parameters = new ParamList();
        parameters.add(new ColumnValue("@1", owner));
        parameters.add(new ColumnValue("@2", tableName));
        
        handle = prepareQuery(new Binding(ParsedStatement.parse(logGroupSql), 1));
        cursor = executeStatement(handle, parameters, 0);
        // Only the first log group row returned is checked.
        if (cursor.next()) {
          if (StringUtil2.textEquals((String)cursor.getValue(0, 12), "ALL COLUMN LOGGING")) {
            return true;
          }
        }
      }
    }
    catch (Exception exception)
    {
      logMessage("Failed to check the database log mode : " + StringUtil2.getErrorMessage(exception), 2);
    }
    finally
    {
      if (cursor != null) {
        try
        {
          cursor.close();
        }
        catch (Exception ignored) {}
      }
      if (handle != null) {
        try
        {
          handle.close();
        }
        catch (Exception ignored) {}
      }
    }
    return false;
  }
  
  private boolean isFlashbackEnabled(String tableName)
  {
    // Builds SELECT TABLE_NAME FROM DBA_FLASHBACK_ARCHIVE_TABLES WHERE TABLE_NAME = @p1 AND STATUS
    // = @p2 as a query tree and renders it with the default dialect; the table name and ENABLED
    // are bound as VARCHAR parameters.
    ResultSet2 cursor = null;
    CdcReader handle = null;
    String foundName = "";
    try
    {
      ParamList parameters = new ParamList();
      parameters.add(new ColumnValue("@p1", 12, tableName));
      parameters.add(new ColumnValue("@p2", 12, "ENABLED"));
      
      ComparisonCondition tableCondition = new ComparisonCondition(new ParameterExpression("TABLE_NAME"), CompareOperator.EQUAL, new ValueExpression("@p1"));
      ComparisonCondition statusCondition = new ComparisonCondition(new ParameterExpression("STATUS"), CompareOperator.EQUAL, new ValueExpression("@p2"));
      LogicalExpression whereCondition = new LogicalExpression(tableCondition, LogicalOperator.And, statusCondition);
      
      CloneableArrayList selectColumns = new CloneableArrayList();
      selectColumns.add(new ParameterExpression("TABLE_NAME", "TABLE_NAME", null));
      
      SelectQuery select = new SelectQuery(null);
      select.setFrom(new TableReference("", "", "DBA_FLASHBACK_ARCHIVE_TABLES"));
      select.setColumns(selectColumns);
      select.addWhereCondition(whereCondition);
      
      DialectBase dialect = DialectBase.createDefault();
      dialect.write((StatementNode)select);
      
      Binding statement = new Binding(ParsedStatement.parse(dialect.getSql()), 1);
      handle = prepareQuery(statement);
      cursor = executeStatement(handle, parameters, 0);
      if (cursor.next()) {
        foundName = (String)cursor.getValue(0, 12);
      }
    }
    catch (Exception exception)
    {
      logMessage(StringUtil2.getErrorMessage(exception), 2);
    }
    finally
    {
      if (cursor != null) {
        try
        {
          cursor.close();
        }
        catch (Exception ignored) {}
      }
      if (handle != null) {
        try
        {
          handle.close();
        }
        catch (Exception ignored) {}
      }
    }
    // True only when the first returned name text-equals the requested one; when an error occurs
    // it is logged at level 2 and foundName keeps its initial value.
    return StringUtil2.textEquals(foundName, tableName);
  }
  
  public static boolean splitList(String driver)
  {
    // True only for a non-empty driver string that contains the OCI driver class name, as checked
    // by containsText.
    if ((StringUtil2.isNullOrEmpty(driver)) || (!StringUtil2.containsText(driver, "cdata.jdbc.oracleoci.OracleOciDriver"))) {
      return false;
    }
    return true;
  }
}
