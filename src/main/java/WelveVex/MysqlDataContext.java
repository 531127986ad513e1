/*
 * Connects the program to a MySQL server and runs every database request for it: opening and
 * closing the connection, transactions, metadata lookups, statement execution and batches. Most
 * methods first require that open() has set the shared connection field and that the connection is
 * still enabled. Metadata methods build INFORMATION_SCHEMA or SHOW queries and map each row to a
 * descriptor. The settings flag from PacketUtils.isDatabaseSchema decides whether a MySQL database
 * name goes in the catalog slot or the schema slot. Statements run down one of three paths: a
 * precompiled statement executed by index, SQL text rebuilt from the parse tree, or a
 * stored-procedure call whose parameters are bound by name. Batched commands build up through
 * visitWith, run in getIndexes2, are read back through columnWidth and errorAt, and are cleared by
 * finish.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * One object serves three roles: the connection facade, the directory provider and the row
 * handler. All three share the connection, settings and batch state below.
 */
public class MysqlDataContext implements ConnectionFacade, DirectoryProvider, RowHandler3 {
  /**
   * Isolation constants accepted by setTimeout. Each is a single bit, four bits apart: 16 is 1<<4,
   * 256 is 1<<8, and so on up to 16777216, which is 1<<24. ISOLATION_NONE is -1, and setTimeout
   * treats it like REPEATABLE READ.
   */
  public static final int ISOLATION_NONE = -1;
  /**
   * FLAG_BIT_4 and FLAG_BIT_24 have no case in setTimeout's switch, so passing either one there
   * throws "Feature is not supported."
   */
  public static final int FLAG_BIT_4 = 16;
  public static final int ISOLATION_READ_UNCOMMITTED = 256;
  public static final int ISOLATION_READ_COMMITTED = 4096;
  public static final int ISOLATION_REPEATABLE_READ = 65536;
  public static final int ISOLATION_SERIALIZABLE = 1048576;
  public static final int FLAG_BIT_24 = 16777216;

  /**
   * Null until open() connects, and null again after close() or a failed open. Every method that
   * checks "The connection is not open." is checking this field.
   */
  protected MysqlConnectionImpl connection;

  /**
   * Supplies the connection properties read in createConnection. It also holds the flag that
   * places database names in the schema slot or the catalog slot, and it is the object tested for
   * a session context in applyAutoIncrementRule.
   */
  private ConfigSource settings;


  private ColumnInfo2[] columnCache;

  /**
   * Created lazily by visitWith. Consecutive commands with the same SQL share one entry, so the
   * list can be shorter than the number of commands batched.
   */
  private List<ProcessingContext> batch;
 
  /**
   * Total number of visitWith calls since the last finish(). It sets the length of getIndexes2's
   * result and the valid index range for columnWidth and errorAt.
   */
  private int batchedCount = 0;

  /**
   * The true argument makes the Timer thread a daemon, so pending timeout tasks do not keep the
   * JVM alive. scheduleTimeout shares this one timer across all statements.
   */
  private final java.util.Timer timer = new java.util.Timer(true);

  /**
   * Foreign-key query template for servers with a major version of 8 or higher. getForeignKeys2
   * fills the {0} and {1} placeholders with schema and table conditions.
   */
  private String foreignKeyQuery;

  /**
   * Foreign-key query template used for older servers, or when the major version cannot be parsed.
   * Placeholders work the same way as in foreignKeyQuery.
   */
  private String importedKeysQuery;
 

  /**
   * Both query templates are built here from the settings given now. They are rebuilt only when
   * initQueries runs again.
   */
  public MysqlDataContext(ConfigSource settings) {
    this.settings = settings;

    initQueries();
    
  }
  
  /**
   * Replaces only the settings reference. The foreign-key templates keep their old catalog/schema
   * layout until initQueries is called again.
   */
  public void setSettings(ConfigSource settings) {
	  this.settings = settings;
  }
  
  
  /**
   * Builds both foreign-key templates. When isDatabaseSchema is true, MySQL schema names go into
   * the *_SCHEM columns and the *_CAT columns are NULL; otherwise the other way round.
   */
  public void initQueries() {
    // Column order is a contract: getForeignKeys2 reads by position. PKTABLE_CAT is 0,
    // PKTABLE_SCHEM 1, PKTABLE_NAME 2, PKCOLUMN_NAME 3, FKTABLE_CAT 4, FKTABLE_SCHEM 5,
    // FKTABLE_NAME 6, FKCOLUMN_NAME 7, FK_NAME 8, PK_NAME 9 and KEY_SEQ 10. The join to
    // TABLE_CONSTRAINTS keeps only FOREIGN KEY constraints. PK_NAME comes from a subquery that
    // takes one UNIQUE or PRIMARY KEY constraint of the referenced table.
    this.foreignKeyQuery = "SELECT " + 
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "NULL" 
      : "A.REFERENCED_TABLE_SCHEMA") + " AS PKTABLE_CAT, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "A.REFERENCED_TABLE_SCHEMA" 
      : "NULL") + " AS PKTABLE_SCHEM, A.REFERENCED_TABLE_NAME AS PKTABLE_NAME, A.REFERENCED_COLUMN_NAME AS PKCOLUMN_NAME, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "NULL" 
      : "A.TABLE_SCHEMA") + " AS FKTABLE_CAT, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "A.TABLE_SCHEMA" 
      : "NULL") + " AS FKTABLE_SCHEM, A.TABLE_NAME AS FKTABLE_NAME, A.COLUMN_NAME AS FKCOLUMN_NAME, A.CONSTRAINT_NAME AS FK_NAME, (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = A.REFERENCED_TABLE_SCHEMA AND TABLE_NAME = A.REFERENCED_TABLE_NAME AND CONSTRAINT_TYPE IN ('UNIQUE', 'PRIMARY KEY') LIMIT 1) AS PK_NAME, A.ORDINAL_POSITION AS KEY_SEQ FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE A JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS B USING (TABLE_SCHEMA, TABLE_NAME, CONSTRAINT_NAME) WHERE B.CONSTRAINT_TYPE = 'FOREIGN KEY' AND {0} AND {1}";
    
    // Same column positions as foreignKeyQuery, but PK_NAME is always NULL. Foreign-key rows are
    // found by requiring a non-null REFERENCED_COLUMN_NAME instead of joining TABLE_CONSTRAINTS.
    this.importedKeysQuery = "SELECT " + 
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "NULL" 
      : "A.REFERENCED_TABLE_SCHEMA") + " AS PKTABLE_CAT, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "A.REFERENCED_TABLE_SCHEMA" 
      : "NULL") + " AS PKTABLE_SCHEM, A.REFERENCED_TABLE_NAME AS PKTABLE_NAME, A.REFERENCED_COLUMN_NAME AS PKCOLUMN_NAME, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "NULL" 
      : "A.TABLE_SCHEMA") + " AS FKTABLE_CAT, " + 
       
      (PacketUtils.isDatabaseSchema(this.settings) 
      ? "A.TABLE_SCHEMA" 
      : "NULL") + " AS FKTABLE_SCHEM, A.TABLE_NAME AS FKTABLE_NAME, A.COLUMN_NAME AS FKCOLUMN_NAME, A.CONSTRAINT_NAME AS FK_NAME, NULL AS PK_NAME, A.ORDINAL_POSITION AS KEY_SEQ FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE A WHERE A.REFERENCED_COLUMN_NAME IS NOT NULL AND {0} AND {1}";
  
  }

  @Override
  public boolean isClosed() throws Exception {
    // A null connection fails with a DatabaseException here, while ensureOpen rejects a disabled
    // connection with a plain Exception. Callers can therefore see two exception types for "not
    // open".
    if (connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    boolean bool = false;
    try {
      // Asks the server for the session autocommit flag. The method returns true only when the
      // first row holds 1; an empty result or any other value gives false.
      statement = new StatementImpl("SELECT @@session.autocommit", 1, this.connection);
      resultSet = statement.executeAndGetResult();
      if (resultSet.next()) {
        // Column 0 is read with type code 4 and cast straight to Integer, so the result set must
        // hand back an Integer for that code.
        int autocommit = ((Integer)resultSet.getValue(0, 4)).intValue();
        if (1 == autocommit)
          bool = true; 
      } 
    } catch (DatabaseException dbException) {
      // Server errors are rewrapped with the "DataContext" source and the original message. Other
      // exception types pass through unchanged.
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
    return bool;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    try {
      statement = new StatementImpl("SET autocommit=" + (autoCommit ? "1" : "0"), 1, this.connection);
      statement.executeIntQuery();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  @Override
  public void begin() throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    try {
      // Transaction control is sent as plain SQL text through a new StatementImpl on the shared
      // connection. commit and rollback below follow the same pattern, with the same open checks.
      statement = new StatementImpl("BEGIN", 1, this.connection);
      statement.executeIntQuery();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  @Override
  public void commit() throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    try {
      statement = new StatementImpl("COMMIT", 1, this.connection);
      statement.executeIntQuery();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  @Override
  public void rollback() throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    try {
      statement = new StatementImpl("ROLLBACK", 1, this.connection);
      statement.executeIntQuery();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  @Override
  public int getFetchSize() throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    return -1;
  }

  @Override
  public void setTimeout(int level) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    String isolationName;
    switch (level) {
      case -1:
      case 65536:
        isolationName = "REPEATABLE READ";
        break;
      case 256:
        isolationName = "READ UNCOMMITTED";
        break;
      case 4096:
        isolationName = "READ COMMITTED";
        break;
      case 1048576:
        isolationName = "SERIALIZABLE";
        break;
      default:
        // Any other value, such as FLAG_BIT_4 (16), throws here, before any SQL reaches the
        // server.
        throw new DatabaseException("DataContext", Messages3.format("Feature is not supported.", new Object[] { "" }));
     
    } 
    StatementImpl statement = null;
    try {
      statement = new StatementImpl("SET SESSION TRANSACTION ISOLATION LEVEL " + isolationName, 1, this.connection);
      statement.executeIntQuery();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  @Override
  public void flush() throws Exception {}

  @Override
  public NameList[] getCatalogs2() throws Exception {
    // With no connection, one case returns an empty array instead of failing: one of the three
    // auth schemes listed, an empty oauthaccesstoken, and initiateoauth set to OFF. That is the
    // case where open() returned without connecting. The same schemes with an empty token but any
    // other initiateoauth value throw the token error. Every other case throws "not open".
    if (this.connection == null) {
      String authScheme = this.settings.getProperty("authscheme");
      if (StringUtils2.equalsIgnoreCase(authScheme, "AzureAD") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzurePassword") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzureMSI")) {
        String fetchAsync = this.settings.getProperty("initiateoauth");
        if (StringUtils2.isEmpty(this.settings.getProperty("oauthaccesstoken"))) {
          if (StringUtils2.equalsIgnoreCase(fetchAsync, "OFF"))
            return new NameList[0]; 
          throw new DatabaseException("DataContext", "The token for Azure doesn't exists.");
        } 
      } 
      throw new DatabaseException("DataContext", "The connection is not open.");
    } 
    ensureOpen((Toggleable2)this.connection);
    // In database-schema mode, getTables2 reports databases as schemas, so no catalogs are listed
    // here.
    if (PacketUtils.isDatabaseSchema(this.settings)) {
      return new NameList[0];
    } 
    return getCatalogs();
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalog) throws Exception {
    if (this.connection == null) {
      String authScheme = this.settings.getProperty("authscheme");
      if (StringUtils2.equalsIgnoreCase(authScheme, "AzureAD") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzurePassword") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzureMSI")) {
        String fetchAsync = this.settings.getProperty("initiateoauth");
        if (StringUtils2.isEmpty(this.settings.getProperty("oauthaccesstoken"))) {
          if (StringUtils2.equalsIgnoreCase(fetchAsync, "OFF"))
            return new SchemaDescriptor[0]; 
          throw new DatabaseException("DataContext", "The token for Azure doesn't exists.");
        } 
      } 
      throw new DatabaseException("DataContext", "The connection is not open.");
    } 
    ensureOpen((Toggleable2)this.connection);
    ArrayList<SchemaDescriptor> catalogList = new ArrayList();
    if (PacketUtils.isDatabaseSchema(this.settings)) {
      NameList[] arrayCatalogs = getCatalogs();
      for (int i = 0; i < arrayCatalogs.length; i++) {
        NameList nameList = arrayCatalogs[i];
        catalogList.add(new SchemaDescriptor(null, nameList.getName(), null));
      } 
      return catalogList.<SchemaDescriptor>toArray(new SchemaDescriptor[catalogList.size()]);
    } 
    return new SchemaDescriptor[0];
  }

  @Override
  public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
    if (types == null || types.length == 0)
      types = new String[] { "TABLE", "VIEW" }; 
    TableList tableList = new TableList();
    for (int i = 0; i < types.length; i++) {
      String type = types[i];
      if (StringUtils2.equalsIgnoreCase("TABLE", type)) {
        tableList.addAll(listTablesOfType(catalog, schemaPattern, tableNamePattern, "TABLE"));
        continue;
      } 
      if (StringUtils2.equalsIgnoreCase("VIEW", type)) {
        tableList.addAll(listViews(catalog, schemaPattern, tableNamePattern));
        continue;
      } 
      if (StringUtils2.equalsIgnoreCase("SYSTEM VIEW", type))
        tableList.addAll(listTablesOfType(catalog, schemaPattern, tableNamePattern, "SYSTEM VIEW")); 
    } 
    return tableList.buildNameIndex();
  }

  /**
   * Lists tables of one type from INFORMATION_SCHEMA.TABLES. The filter schema is schemaPattern in
   * database-schema mode and catalog otherwise. When that is null, it falls back to the
   * connection's current database. An empty string adds no schema filter.
   */
  public TableInfo2[] listTablesOfType(String catalog, String schemaPattern, String tableNamePattern, String tableType) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet results = null;
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    String condition = null;
    // "TABLE" matches base tables and system-versioned tables. "SYSTEM VIEW" matches only system
    // views. The schema filter below is appended as an AND clause after this condition.
    if (StringUtils2.equalsIgnoreCase("TABLE", tableType)) {
      condition = "(TABLE_TYPE='BASE TABLE' OR TABLE_TYPE='SYSTEM VERSIONED')";
    } else if (StringUtils2.equalsIgnoreCase("SYSTEM VIEW", tableType)) {
      condition = "TABLE_TYPE='SYSTEM VIEW'";
    } 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT TABLE_CATALOG AS `catalog`, TABLE_SCHEMA AS `schema`, TABLE_NAME AS `name`, TABLE_COMMENT AS `remarks` FROM INFORMATION_SCHEMA.TABLES");
    if (!StringUtils2.isEmpty(condition))
      sb.append(" WHERE ").append(condition); 
    if (!StringUtils2.isEmpty(schema))
      sb.append(" AND TABLE_SCHEMA = ").append(quoteString(schema, "'")).append(" "); 
    // Indexes start at 1 because column 0, TABLE_CATALOG, is skipped. The TABLE_CAT index
    // therefore reads TABLE_SCHEMA, and that MySQL database name is placed in the catalog or
    // schema slot.
    int TABLE_CAT = 1;
    int TABLE_NAME = 2;
    int REMARKS = 3;
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    results = null;
    ArrayList<TableInfo2> arrayList = new ArrayList();
    try {
      results = statement.executeAndGetResult();
      while (results.next()) {
        String catalogValue = null;
        String schemaValue = null;
        String catName = (String)results.getValue(TABLE_CAT, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = catName;
        } else {
          catalogValue = catName;
        } 
        String tableName = (String)results.getValue(TABLE_NAME, 12);
        String tableRemarks = (String)results.getValue(REMARKS, 12);
        // Every row is labelled "TABLE", including rows fetched for a "SYSTEM VIEW" request.
        arrayList.add(new TableInfo2(catalogValue, schemaValue, tableName, "TABLE", null, tableRemarks, false, null));
      } 
      return arrayList.<TableInfo2>toArray(new TableInfo2[arrayList.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (results != null)
        results.close(); 
    } 
  }

  /**
   * Lists views from INFORMATION_SCHEMA.VIEWS. The schema is resolved as in listTablesOfType.
   * There is no type condition here, so the schema filter opens the WHERE clause itself.
   */
  public TableInfo2[] listViews(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet results = null;
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    StringBuilder sb = new StringBuilder();
    sb.append("select TABLE_CATALOG AS `catalog`, TABLE_SCHEMA AS `schema`, TABLE_NAME AS `name`, IS_UPDATABLE, VIEW_DEFINITION AS definition FROM INFORMATION_SCHEMA.VIEWS");
    if (!StringUtils2.isEmpty(schema))
      sb.append(" WHERE TABLE_SCHEMA = ").append(quoteString(schema, "'")).append(" "); 
    // Index 1 reads TABLE_SCHEMA, the database name. IS_UPDATABLE and the view definition are
    // selected but never read into the result, so remarks stay null.
    int TABLE_CATALOG = 1;
    int TABLE_NAME = 2;
    int IS_UPDATABLE = 3;
    int VIEW_DEFINITION = 4;
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    results = null;
    ArrayList<TableInfo2> arrayList = new ArrayList();
    int oridnalIndex = 0;
    try {
      results = statement.executeAndGetResult();
      while (results.next()) {
        String catalogValue = null;
        String schemaValue = null;
        String catName = (String)results.getValue(TABLE_CATALOG, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = catName;
        } else {
          catalogValue = catName;
        } 
        String tableName = (String)results.getValue(TABLE_NAME, 12);
        arrayList.add(new TableInfo2(catalogValue, schemaValue, tableName, "VIEW", null, null, false, null));
      } 
      return arrayList.<TableInfo2>toArray(new TableInfo2[arrayList.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (results != null)
        results.close(); 
    } 
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT c.TABLE_SCHEMA AS `catalogname`, c.TABLE_NAME AS `tablename`, c.COLUMN_NAME AS `columnname`, c.DATA_TYPE AS `datatype`, c.COLUMN_TYPE AS `columntype`, c.IS_NULLABLE, c.COLUMN_KEY, c.CHARACTER_MAXIMUM_LENGTH as `columnsize`, c.NUMERIC_PRECISION as `precision`, c.NUMERIC_SCALE as `scale`, c.EXTRA as `extra`, c.COLUMN_COMMENT as `description` ");

    sb.append("FROM INFORMATION_SCHEMA.COLUMNS c  ");
    sb.append("WHERE ");
    sb.append("c.TABLE_NAME = ").append(quoteString(tableNamePattern, "'")).append(" ");
    if (!StringUtils2.isEmpty(schema))
      sb.append("AND c.TABLE_SCHEMA = ").append(quoteString(schema, "'")).append(" "); 
    sb.append(" ORDER BY c.ORDINAL_POSITION");
    // Indexes 0 to 11 follow the select list: catalogname, tablename, columnname, datatype,
    // columntype, IS_NULLABLE, COLUMN_KEY, columnsize, precision, scale, extra, description.
    int TABLE_CAT = 0;
    int TABLE_NAME = 1;
    int COLUMN_NAME = 2;
    int DATA_TYPE = 3;
    int COLUMN_TYPE = 4;
    int IS_NULLABLE = 5;
    int COLUMN_KEY = 6;
    int CHARACTER_MAXIMUM_LENGTH = 7;
    int NUMERIC_PRECISION = 8;
    int NUMERIC_SCALE = 9;
    int EXTRA = 10;
    int COLUMN_COMMENT = 11;
    Object typeSize = null;
    AbstractTypeDescriptorProvider sqlTypeSize;
    
    // Default column sizes come from the type provider that the settings object carries, when it
    // is of that connection type. Otherwise they come from a new SqlTypeSizes.
    if (this.settings instanceof CDataConnection) {
      sqlTypeSize = ((CDataConnection)this.settings).getTypeProvider();
    } else {
      sqlTypeSize = new SqlTypeSizes(null);
    } 
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    resultSet = null;
    ArrayList<ColumnInfo2> arrayList = new ArrayList();
    try {
      resultSet = statement.executeAndGetResult();
      int ordinal = 0;
      // set by the type lookup when the type is a binary one
      boolean[] extraInfo = new boolean[1];
      while (resultSet.next()) {
        String type_name = (String)resultSet.getValue(DATA_TYPE, 12);
        type_name = type_name.toUpperCase();
        // The one-element flag array is reused for every row and is not reset here. The
        // binary/text choices below read whatever the latest mysqlTypeOf call left in it.
        int columnType = BaseCodec.mysqlTypeOf(type_name, extraInfo);
        String type_name_org = ((String)resultSet.getValue(COLUMN_TYPE, 12)).toUpperCase();
        // COLUMN_TYPE holds the full declaration, such as "INT(10) UNSIGNED". The suffix only
        // changes type_name, which goes into the external metadata; the type code chosen below is
        // not affected.
        boolean unsignedType = (type_name_org.indexOf("UNSIGNED") > -1);
        if (unsignedType)
          type_name = type_name + " UNSIGNED"; 
        String columnName = (String)resultSet.getValue(COLUMN_NAME, 12);
        boolean IsNullable = StringUtils2.equalsIgnoreCase("YES", (String)resultSet.getValue(IS_NULLABLE, 12));
        // Columns marked PRI or UNI both count as keys, so unique columns are flagged the same way
        // as primary-key columns.
        boolean IsKey = (StringUtils2.equalsIgnoreCase("PRI", (String)resultSet.getValue(COLUMN_KEY, 12)) || 
          StringUtils2.equalsIgnoreCase("UNI", (String)resultSet.getValue(COLUMN_KEY, 12)));
        String tablename = (String)resultSet.getValue(TABLE_NAME, 12);
        String catalogValue = null;
        String schemaValue = null;
        String catalogname = (String)resultSet.getValue(TABLE_CAT, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = catalogname;
        } else {
          catalogValue = catalogname;
        } 
        int dataType;
        int columnSize;
        int precision;
        int scale;
        // Turns the MySQL type code into a data type, size, precision and scale.
        // StringUtils2.toInt gives -1 when a numeric column is missing or cannot be parsed.
        // Integer-like cases fix scale at 0. Character cases use -1 for scale.
        switch (columnType) {
          case 0:
          case 246:
            dataType = 3;
            // For numeric codes, size comes from the type provider for the chosen data type, while
            // precision comes from NUMERIC_PRECISION.
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_SCALE, 12), -1);
            break;
          case 1:
            dataType = -6;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = 0;
            break;
          case 2:
            dataType = 5;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = 0;
            break;
          case 3:
          case 9:
            dataType = 4;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = 0;
            break;
          case 4:
            dataType = 6;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_SCALE, 12), -1);
            break;
          case 5:
            dataType = 8;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_SCALE, 12), -1);
            break;
          case 7:
          case 12:
          case 17:
          case 18:
            // The fixed size 19 is the length of "yyyy-MM-dd HH:mm:ss". The scale is the
            // fractional-second digit count parsed from COLUMN_TYPE. For example, "DATETIME(3)"
            // gives 3 and plain "DATETIME" gives 0.
            dataType = 93;
            columnSize = 19;
            precision = 19;
            scale = parseColumnSize(resultSet, COLUMN_TYPE);
            break;
          case 8:
            dataType = -5;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = 0;
            break;
          case 10:
          case 14:
            // The fixed size 10 is the length of "yyyy-MM-dd". Scale does not apply, so it is -1.
            dataType = 91;
            columnSize = 10;
            precision = 10;
            scale = -1;
            break;
          case 11:
          case 19:
            // The fixed size 8 is the length of "HH:mm:ss". Fractional digits are parsed from
            // COLUMN_TYPE, as in the date-time case.
            dataType = 92;
            columnSize = 8;
            precision = 8;
            scale = parseColumnSize(resultSet, COLUMN_TYPE);
            break;
          case 13:
            dataType = 91;
            columnSize = sqlTypeSize.getColumnSize(dataType);
            precision = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = 0;
            break;
          case 16:
            dataType = -7;
            // For this code, size and precision both take the NUMERIC_PRECISION value.
            precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(NUMERIC_PRECISION, 12), -1);
            scale = -1;
            break;
          case 245:
            dataType = -1;
            // 0x40000000 is 1073741824, used as a fixed large size for this code.
            columnSize = 0x40000000;
            precision = 0x40000000;
            scale = -1;
            break;
          case 247:
          case 248:
            dataType = 1;
            // Character types take both size and precision from CHARACTER_MAXIMUM_LENGTH.
            precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTER_MAXIMUM_LENGTH, 12), -1);
            scale = -1;
            break;
          case 249:
            // The flag set by mysqlTypeOf picks the binary data type over the character one, while
            // the length source stays the same.
            dataType = extraInfo[0] ? -2 : 12;
            precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTER_MAXIMUM_LENGTH, 12), -1);
            scale = -1;
            break;
          case 250:
          case 251:
          case 252:
            dataType = extraInfo[0] ? -4 : 12;
            // An exception while reading the length, or a result of -1, makes size and precision
            // Integer.MAX_VALUE. This covers the case where toInt falls back to -1.
            try {
              precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTER_MAXIMUM_LENGTH, 12), -1);
            } catch (Exception e) {
              columnSize = -1;
              precision = -1;
            } 
            if (precision <= -1) {
              columnSize = Integer.MAX_VALUE;
              precision = Integer.MAX_VALUE;
            } 
            scale = -1;
            break;
          case 253:
            dataType = extraInfo[0] ? -3 : 12;
            precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTER_MAXIMUM_LENGTH, 12), -1);
            scale = -1;
            break;
          case 254:
            dataType = extraInfo[0] ? -2 : 1;
            precision = columnSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTER_MAXIMUM_LENGTH, 12), -1);
            scale = -1;
            break;
          case 255:
            dataType = -2;
            columnSize = 25;
            precision = 25;
            scale = -1;
            break;
          default:
            // Type codes with no case above get data type 2000, size 0 and precision 0.
            dataType = 2000;
            columnSize = 0;
            precision = 0;
            scale = -1;
            break;
        } 
        boolean autoIncrement = false;
        // EXTRA is split on commas, and any item equal to AUTO_INCREMENT, ignoring case, marks the
        // column. A null split result leaves autoIncrement false.
        String[] items = StringUtils2.split((String)resultSet.getValue(EXTRA, 12), ",");
        String item;
        if (items != null) {
          item = null;
          for (int i = 0, n = items.length; i < n; i++) {
            item = items[i];
            if (StringUtils2.equalsIgnoreCase("AUTO_INCREMENT", item)) {
              autoIncrement = true;
              break;
            } 
          } 
        } 
        String description = (String)resultSet.getValue(COLUMN_COMMENT, 12);

        // Key and value are stored as consecutive entries. For example, an unsigned int column
        // gives ["SystemDataType", "INT UNSIGNED"].
        List<String> externalMetadata = new ArrayList<String>();
        externalMetadata.add("SystemDataType");
        externalMetadata.add(type_name);
        // The ordinal counts from 0 in ORDINAL_POSITION order, so the first column of the table
        // gets 0.
        arrayList.add(new ColumnInfo2(ordinal++, catalogValue, schemaValue, tablename, columnName, dataType, 0, columnSize, precision, scale, false, false, false, IsNullable, false, IsKey, autoIncrement, description, null, externalMetadata));
      } 
      return arrayList.<ColumnInfo2>toArray(new ColumnInfo2[arrayList.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
  }


  @Override
  public ImmutableCatalogEntry[] getPrimaryKeys2(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT `TABLE_SCHEMA` AS `TABLE_CAT`, NULL AS `TABLE_SCHEM`, `TABLE_NAME`, `NON_UNIQUE`, NULL AS `INDEX_QUALIFIER`, `INDEX_NAME`, 3 AS `TYPE`, `SEQ_IN_INDEX` AS `ORDINAL_POSITION`, `COLUMN_NAME`, `COLLATION` AS `ASC_OR_DESC`, `CARDINALITY`, 0 AS `PAGES`, NULL AS `FILTER_CONDITION` FROM `INFORMATION_SCHEMA`.`STATISTICS` ");

    sb.append("WHERE ").append("`TABLE_NAME` = ").append(quoteString(tableNamePattern, "'")).append(" ");
    if (!StringUtils2.isEmpty(schema))
      sb.append("AND `TABLE_SCHEMA` = ").append(quoteString(schema, "'")).append(" "); 
    sb.append("ORDER BY `NON_UNIQUE`, `INDEX_NAME`, `SEQ_IN_INDEX`");
    // Indexes 0 to 12 follow the select list. TYPE is the literal 3 in the query, and 3 is also
    // the fallback if it cannot be parsed.
    int TABLE_CAT = 0;
    int TABLE_SCHEM = 1;
    int TABLE_NAME = 2;
    int NON_UNIQUE = 3;
    int INDEX_QUALIFIER = 4;
    int INDEX_NAME = 5;
    int TYPE = 6;
    int ORDINAL_POSITION = 7;
    int COLUMN_NAME = 8;
    int ASC_OR_DESC = 9;
    int CARDINALITY = 10;
    int PAGES = 11;
    int FILTER_CONDITION = 12;
    QueryResultSet resultSet = null;
    List<ImmutableCatalogEntry> entries = new ArrayList();
    StatementImpl statement = new StatementImpl(sb.toString(), 1, this.connection);
    try {
      resultSet = statement.executeAndGetResult();
      while (resultSet.next()) {
        String catalogValue = null;
        String schemaValue = null;
        String catName = (String)resultSet.getValue(TABLE_CAT, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = catName;
        } else {
          catalogValue = catName;
        } 
        String tableName = (String)resultSet.getValue(TABLE_NAME, 12);
        boolean nonUnique = true;
        // An unparseable NON_UNIQUE becomes 0, so that index is reported as unique.
        int intNonUnique = StringUtils2.toInt((String)resultSet.getValue(NON_UNIQUE, 12), 0);
        if (intNonUnique == 0)
          nonUnique = false; 
        String qualifier = (String)resultSet.getValue(INDEX_QUALIFIER, 12);
        String index = (String)resultSet.getValue(INDEX_NAME, 12);
        boolean primary = false;
        if (StringUtils2.equalsIgnoreCase(index, "PRIMARY"))
          primary = true; 
        int type = StringUtils2.toInt((String)resultSet.getValue(TYPE, 12), 3);
        int position = StringUtils2.toInt((String)resultSet.getValue(ORDINAL_POSITION, 12), 0);
        String column = (String)resultSet.getValue(COLUMN_NAME, 12);
        String direction = (String)resultSet.getValue(ASC_OR_DESC, 12);
        int cardinality = StringUtils2.toInt((String)resultSet.getValue(CARDINALITY, 12), 0);
        int pages = StringUtils2.toInt((String)resultSet.getValue(PAGES, 12), 0);
        String condition = (String)resultSet.getValue(FILTER_CONDITION, 12);
        // SEQ_IN_INDEX counts from 1, so position - 1 stores it 0-based. An unparseable value
        // becomes 0 and is stored as -1.
        entries.add(new ImmutableCatalogEntry(catalogValue, schemaValue, tableName, index, column, !nonUnique, primary, type, direction, position - 1, null));
      } 
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
    return entries.<ImmutableCatalogEntry>toArray(new ImmutableCatalogEntry[entries.size()]);
  }

  @Override
  public LookupSpec[] fetchProcedures(String catalog, String schemaPattern, String procedurePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT routine_name as name, routine_schema as `schema`, routine_type as type, routine_catalog as catalog FROM INFORMATION_SCHEMA.Routines WHERE ROUTINE_TYPE='PROCEDURE'");
    if (!StringUtils2.isEmpty(schema))
      sb.append(" AND routine_schema = ").append(quoteString(schema, "'")).append(" "); 
    int routine_name = 0;
    int routine_schema = 1;
    int routine_type = 2;
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    resultSet = null;
    ArrayList<LookupSpec> arrayList = new ArrayList();
    int ordinal = 0;
    try {
      resultSet = statement.executeAndGetResult();
      while (resultSet.next()) {
        String catalogValue = null;
        String schemaValue = null;
        String dbSchema = (String)resultSet.getValue(routine_schema, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = dbSchema;
        } else {
          catalogValue = dbSchema;
        } 
        String procName = (String)resultSet.getValue(routine_name, 12);
        String type = (String)resultSet.getValue(routine_type, 12);
        arrayList.add(new LookupSpec(catalogValue, schemaValue, procName, type, null, null));
      } 
      return arrayList.<LookupSpec>toArray(new LookupSpec[arrayList.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
  }

  @Override
  public ProcedureParamInfo[] fetchProcedureParameters(String catalog, String schemaPattern, String procedurePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    if (procedurePattern.equals("SYS_COM_BINLOG_DUMP"))
      return BinlogDumper.clearState(); 
    // Servers older than 5.5.3 get parameters from the connection's own lookup. Newer ones query
    // information_schema.parameters, adding DATETIME_PRECISION from 5.6.0 on.
    if (!this.connection.versionAtLeast(5, 5, 3))
      return getProcedureColumnsFromStatus(catalog, schemaPattern, procedurePattern); 
    boolean hasDatetimePrecision = false;
    if (this.connection.versionAtLeast(5, 6, 0))
      hasDatetimePrecision = true; 
    return getProcedureParamsFull(catalog, schemaPattern, procedurePattern, hasDatetimePrecision);
  }

  @Override
  public CdcReader prepareQuery(Binding command) throws Exception {
    if (this.connection == null) {
      String authScheme = this.settings.getProperty("authscheme");
      if (StringUtils2.equalsIgnoreCase(authScheme, "AzureAD") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzurePassword") || 
        StringUtils2.equalsIgnoreCase(authScheme, "AzureMSI")) {
        String fetchAsync = this.settings.getProperty("initiateoauth");
        if (StringUtils2.isEmpty(this.settings.getProperty("oauthaccesstoken"))) {
          if (StringUtils2.equalsIgnoreCase(fetchAsync, "OFF"))
            return null; 
          throw new DatabaseException("DataContext", "The token for Azure doesn't exists.");
        } 
      } 
      throw new DatabaseException("DataContext", "The connection is not open.");
    } 
    MysqlConnectionImpl conn = null;
    StatementImpl statement = null;
    // a busy connection or a binlog dump gets a connection of its own
    if (this.connection.isSimpleMode()) {
      // Separate connections are created with multi-statements enabled and are connected here. The
      // StatementImpl keeps its connection, so executeStatement later runs on that one instead of
      // the shared field.
      conn = createConnection(this.settings, true);
      conn.connect();
    } else if (command.getCommandType() == 4 && command
      .getStatement().getSql().contains("SYS_COM_BINLOG_DUMP")) {
      conn = createConnection(this.settings, true);
      conn.connect();
    } else {
      conn = this.connection;
    } 
    ensureOpen((Toggleable2)conn);
    // The new statement wraps the command's metadata, and it is returned as the CdcReader that
    // executeStatement and executeQuery later cast back.
    statement = new StatementImpl(conn, DataMetadata.of(command));
    return (CdcReader)statement;
  }

  @Override
  public ResultMetadata executeQuery(CdcReader executable) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    DataMetadata command = executable.getCommand();
    command.getStatement().getType();
    try {
      StatementImpl statement = (StatementImpl)executable;
      statement.setSqlAndResultType(command.getStatement().getSql(), 1);
      return statement.executeAndGetKeys();
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  /**
   * Rejects both a null target and a target whose isEnabled() is false, with the same plain
   * Exception message.
   */
  private void ensureOpen(Toggleable2 target) throws Exception {
    if (target == null || !target.isEnabled())
      throw new Exception("The connection is not open."); 
  }

  /**
   * Tags a statement for cancellation. A statement with a precompiled result that parses as a
   * SELECT is SELECT. A procedure call is UNPARSED. Anything else keeps its parsed type.
   */
  private QueryType statementType(StatementImpl statement) {
    DataMetadata command = statement.getCommand();
    if ((IndexedResult)statement.getLastResult() != null && command.getStatement().asSelect() != null)
      return QueryType.SELECT; 
    if (!command.getStatement().isProcedureCall())
      return command.getStatement().getType(); 
    return QueryType.UNPARSED;
  }

  /**
   * Timeouts are in seconds, and zero or negative disables them. With a timeout of 30, the timer
   * calls tt.cancel() after 30000 ms. Above 2147483 seconds the int product overflows, and
   * Timer.schedule throws IllegalArgumentException for the resulting negative delay.
   */
  private void scheduleTimeout(StatementImpl statement, MysqlConnectionImpl conn) {
    int timeout = statement.getTimeout();
    if (timeout <= 0)
      return; 
    QueryType statementType = statementType(statement);
    QueryTimeoutTask tt = new QueryTimeoutTask(this.settings, conn.getConnectionId());
    this.timer.schedule(new TimerTask()
        {
          @Override
          public void run() {
            tt.cancel();
          }
        },  (1000 * timeout));
    // The cancel token links the timeout task to the statement type and is registered with the
    // channel's cancel registry. This wires the same task into both the timer and the registry.
    CancelToken cancelToken = new CancelToken();
    cancelToken.setListener(tt);
    cancelToken.setPhase(statementType);
    tt.setStatement(cancelToken);
    conn.getSession().getChannel().getCancelRegistry().register(cancelToken);
  }

  @Override
  public ResultSet2 executeStatement(CdcReader execution, ParamList parameters, int paramArgs) throws Exception {
    ResultSet2 result = null;
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    DataMetadata command = execution.getCommand();
    rewriteNativeQuery(command);

    
    StatementImpl statement = (StatementImpl)execution;
    MysqlConnectionImpl conn = statement.getConnection();
    ensureOpen((Toggleable2)conn);


    scheduleTimeout(statement, conn);

    
    IndexedResult precompiledQuery = (IndexedResult)statement.getLastResult();
    // Precompiled path: the statement runs by its server-side index. SELECTs go to sendCommand and
    // return rows. Other statements go to sendCommandWithResult, which returns a count row.
    if (precompiledQuery != null) {
      int isSelect = (command.getStatement().asSelect() != null) ? 1 : 0;

      int hasTarget = (command.getStatement().getTarget() != null) ? 1 : 0;

      ColumnMetadata[] paramDescriptors = precompiledQuery.getParameters();

      TableName proc = null;
      
      if (isSelect != 0) {
        result = sendCommand(precompiledQuery.getIndex(), parameters, paramDescriptors);
      } else {
        if (hasTarget != 0)
          proc = command.getStatement().getTarget(); 
        ResultRow rowResult = (ResultRow)sendCommandWithResult(precompiledQuery.getIndex(), parameters, proc, paramDescriptors);
        // Auto-increment handling needs both a target table and a non-null row.
        // sendCommandWithResult returns null for packets that are neither OK nor error, and this
        // step is then skipped.
        if (hasTarget != 0 && rowResult != null) {
          ColumnInfo2[] procColumns = this.settings.getColumns(proc.getCatalog(), proc
              .getSchema(), proc.getTable());
          applyAutoIncrementRule(command.getStatement(), rowResult.getUpdateCount(), rowResult.getString(), procColumns);
        } 
        result = rowResult;
      } 
    } else {
      String sql = command.getStatement().getSql();
      // Text path: when a parse tree exists, the SQL is rebuilt in the MySQL dialect. paramArgs 2
      // appends the numeric parameter "0", and 8 appends "1". QueryPassthrough keeps the text as
      // written. Without a tree, the original SQL is used unchanged.
      if (command.getStatement().getNode() != null) {
        if (paramArgs == 2) {
          QueryBuilder builder = QueryBuilder.forDialect("MySQL");
          builder.setQuery(command.getStatement().getNode());
          builder.appendParameter(new ValueExpression(ValueType.NUMBER, "0"), null);
          sql = builder.build();
        } else if (paramArgs == 8) {
          QueryBuilder builder = QueryBuilder.forDialect("MySQL");
          builder.setQuery(command.getStatement().getNode());
          builder.appendParameter(new ValueExpression(ValueType.NUMBER, "1"), null);
          sql = builder.build();
        } else if (StringUtils2.toBoolean(this.settings.getProperty("QueryPassthrough"), false)) {
          sql = command.getStatement().getSql();
        } else {
          QueryBuilder builder = QueryBuilder.forDialect("MySQL");
          builder.setQuery(command.getStatement().getNode());
          sql = builder.build();
        } 
      } 
      try {
        StatementImpl stmt = statement;
        if (!command.getStatement().isProcedureCall()) {
          stmt.setSqlAndResultType(sql, 1);
          // Caller parameters are bound positionally before execution. bindParams skips a null
          // list.
          bindParams(stmt, parameters);
          QueryType stmtType = command.getStatement().getType();
          // For INSERT, the update count and last insert id are read from the result. The target
          // table's columns are fetched only when an id came back, and the result set is closed in
          // finally because the caller receives a ResultRow instead.
          if (stmtType == QueryType.INSERT) {
            QueryResultSet rs = stmt.executeAndGetResult();
            try {
              int affectedCount = rs.getUpdateCount();
              String autoId = null;
              if (rs.getLastInsertId() != null)
                autoId = rs.getLastInsertId().toString(); 
              QueryStats stats = null;
              ColumnInfo2[] columnDetail = null;
              if (autoId != null && command
                .getStatement().getTarget() != null) {
                TableName tb_name = command.getStatement().getTarget();
                columnDetail = this.settings.getColumns(tb_name.getCatalog(), tb_name
                    .getSchema(), tb_name.getTable());
                stats = new QueryStats(columnDetail);
              } 
              applyAutoIncrementRule(command.getStatement(), affectedCount, autoId, columnDetail);
              result = new ResultRow(affectedCount, stats, autoId);
            } finally {
              rs.close();
            } 
          } else if (stmtType == QueryType.UPDATE || stmtType == QueryType.DELETE || isSetStatement(command)) {
            
            // UPDATE, DELETE and statements whose first token is SET return only an affected-row
            // count.
            int affectedCount = stmt.executeIntQuery();
            result = new ResultRow(affectedCount);
          } else {
            // Every other statement type returns its result set directly. The return here skips
            // the shared return at the end, and the set stays open for the caller.
            stmt.setResultMode(stmtType);
            return stmt.executeAndGetResult();
          } 
        } else {
          StatementNode call_parser = command.getStatement().getNode();
          TableName proc;
          // The procedure name comes from the parse tree when there is one. Otherwise
          // parseCallStatement reads it from the SQL text, filling in the current database when no
          // schema is given.
          if (call_parser == null) {
            proc = parseCallStatement(sql);
          } else {
            proc = call_parser.getTargetTable();
          } 
          ParamList orderedParams = new ParamList();
          
          ProcedureParamInfo[] paramInfos = fetchProcedureParameters(proc.getCatalog(), proc.getSchema(), proc.getTable());
          // Without a parse tree, the caller's values are taken in the order given. Their count
          // must equal the procedure's parameter count. With a positional call node, values pair
          // by position; otherwise they pair by parameter name.
          if (call_parser == null) {
            if (paramInfos.length != parameters.size())
              throw new DatabaseException("DataContext", "The number of parameter names and values do not match."); 
            orderedParams.addAll(parameters);
          } else if (call_parser instanceof ProcedureCallParser) {
            bindNamedParameters(orderedParams, (ProcedureCallParser)call_parser, paramInfos, parameters);
          } else {
            bindMappedParameters(orderedParams, (CallStatement)call_parser, paramInfos, parameters);
          } 
          // For a binlog dump, both checksum variables are set to NONE on the same connection
          // first. The statement then switches to result type 18 with the literal dump name
          // instead of a quoted procedure call.
          if (proc.getTable().equals("SYS_COM_BINLOG_DUMP")) {
            StatementImpl stmt2 = new StatementImpl("SET @master_binlog_checksum = 'NONE', @source_binlog_checksum = 'NONE'", 1, stmt.getConnection());
            stmt2.executeIntQuery();
            stmt.setSqlAndResultType("SYS_COM_BINLOG_DUMP", 18);
          } else {
            // The procedure name is quoted with backticks and run with result type 4. Parameters
            // are then bound by procedure parameter name.
            stmt.setSqlAndResultType(proc.quote('`'), 4);
          } 
          bindParamsByName(stmt, paramInfos, orderedParams);
          QueryResultSet rs = stmt.executeAndGetResult();
          // A procedure call result keeps the original caller parameters, not the reordered list.
          if (rs instanceof ProcedureCallResultSet) {
            ProcedureCallResultSet callRs = (ProcedureCallResultSet)rs;
            callRs.setParameters(parameters);
          }
          result = rs; 
        } 
      } catch (DatabaseException dbException) {
        throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
      } 
    } 
    return result;
  }


  // Replaces "SELECT * FROM NativeQuery(...)" with the SQL passed to NativeQuery.
  private void rewriteNativeQuery(DataMetadata command) throws Exception {
    // Rewriting is skipped entirely when QueryPassthrough is on.
    if (StringUtils2.toBoolean(this.settings.getProperty("QueryPassthrough"), false))
      return; 
    // Only applies when the first FROM item is a table function named NativeQuery, ignoring case.
    // Every other statement is left untouched.
    if (command.getStatement() == null || command.getStatement().asSelect() == null || command
      .getStatement().asSelect().getFirstTable() == null || !command
      .getStatement().asSelect().getFirstTable().isTableFunction() || !StringUtils2.equalsIgnoreCase(command.getStatement().asSelect().getFirstTable().getName(), "NativeQuery"))
      return; 
    Query q = command.getStatement().asSelect();
    // The wrapper must be exactly SELECT * FROM NativeQuery(x): one wildcard column, no WHERE,
    // DISTINCT, joins, GROUP BY, ORDER BY, HAVING or LIMIT, and exactly one argument. Any other
    // shape throws.
    if (!(q instanceof SelectQuery) || q.getWhere() != null || q
      .isDistinct() || q.getColumns().size() != 1 || !q
      .hasWildcard() || (q.getJoins() != null && q.getJoins().size() != 0) || (q
      .getGroupBy() != null && q.getGroupBy().size() != 0) || (q
      .getOrderBy() != null && q.getOrderBy().size() != 0) || q
      .getHaving() != null || q.getLimit() != null || q
      .getFirstTable().getTableFunction().getPrimaryList().size() != 1)
      throw new Exception("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed."); 
    // The single argument's text (an empty string when it has no value) becomes a new SELECT-typed
    // statement. executeStatement then sends it as written.
    String sql = q.getFirstTable().getTableFunction().getPrimaryList().get(0).getTagValue().getString("");
    ParsedStatement pr = new ParsedStatement(sql, null, QueryType.SELECT);
    command.setStatement(pr);
  }

  /**
   * Publishes a generated key to the session's execution result. Nothing happens when the id is
   * empty, the columns are unknown, or the settings are not a session context. Only the first
   * auto-increment column in column order is used.
   */
  private void applyAutoIncrementRule(ParsedStatement command, int affectedCount, String autoId, ColumnInfo2[] columnDetail) throws DatabaseException {
    if (StringUtils2.isEmpty(autoId) || columnDetail == null)
      return; 
    if (!(this.settings instanceof SessionContext))
      return; 
    String targetColumnName = null;
    for (int i = 0; i < columnDetail.length; i++) {
      if (columnDetail[i].isAutoIncrement()) {
        targetColumnName = columnDetail[i].getName();
        break;
      } 
    } 
    if (StringUtils2.isEmpty(targetColumnName))
      return; 
    List<MetadataTable> data = new ArrayList<MetadataTable>();
    // For example, an insert that generated id 42 for column "id" stores one row {id: "42"} with
    // the affected count. The existing message is kept, under a key built for this command.
    Row autoIncrementRow = new Row(new Metadata(), true);
    autoIncrementRow.setValue(targetColumnName, autoId);
    data.add(autoIncrementRow);
    SessionContext sctx = (SessionContext)this.settings;
    ExecutionResult shellResult = sctx.getExecutionResult();
    shellResult.setResult(BaseStatement2.buildQueryKey(sctx, command, 1), shellResult.getMessage(), data, affectedCount);
  }


  private void bindNamedParameters(ParamList preparedParams, ProcedureCallParser node, ProcedureParamInfo[] paramInfos, ParamList rawParams) throws Exception {
    // Walks the procedure's parameters by position, taking the i-th child of the call node as each
    // value. The node needs at least as many children as the procedure has parameters.
    for (int i = 0; i < paramInfos.length; i++) {
      ProcedureParamInfo pi = paramInfos[i];
      ValueExpression placeholder = node.getChildren().get(i);
      // A named placeholder takes the caller's value with that name. If no value has that name, it
      // is passed as a user variable only when AllowUserVariables is true; otherwise the call
      // fails with the count-mismatch message.
      if (placeholder.hasName()) {
        ColumnValue boundValue = Converters.findParam(rawParams, placeholder.getName());
        if (boundValue != null) {
          preparedParams.add(boundValue);
        } else {
          if (!StringUtils2.toBoolean(this.settings.getProperty("AllowUserVariables"), false))
            throw new DatabaseException("DataContext", "The number of parameter names and values do not match."); 
          preparedParams.add(new NamedObject(placeholder.getName()));
        } 
        continue;
      } 
      // A literal placeholder becomes a value named after the procedure parameter, so
      // bindParamsByName can find it by that name.
      preparedParams.add(new ColumnValue(pi.getName(), placeholder.getRawValue()));
    } 
  }


  /**
   * Pairs parameters by name. For each procedure parameter, the call's attribute with the same
   * name (ignoring case) supplies the value. A procedure parameter with no matching attribute
   * fails with the mismatch message.
   */
  private void bindMappedParameters(ParamList preparedParams, CallStatement callStatement, ProcedureParamInfo[] procedureParams, ParamList rawParams) throws Exception {
    for (int i = 0; i < procedureParams.length; i++) {
      ProcedureParamInfo pi = procedureParams[i];
      ParameterExpression expr = null;
      for (NamedNode namedNode : callStatement.getAttributes()) {
        if (StringUtils2.equalsIgnoreCase(pi.getName(), namedNode.getName())) {
          expr = (ParameterExpression)namedNode;
          break;
        } 
      } 
      if (expr == null)
        throw new DatabaseException("DataContext", "The number of parameter names and values do not match."); 
      // The attribute's parent holds the actual value placeholder. From here the rules match
      // bindNamedParameters.
      ValueExpression placeholder = (ValueExpression)expr.getParent();
      if (placeholder.hasName()) {
        ColumnValue boundValue = Converters.findParam(rawParams, placeholder.getName());
        if (boundValue != null) {
          preparedParams.add(boundValue);
        } else {
          if (!StringUtils2.toBoolean(this.settings.getProperty("AllowUserVariables"), false))
            throw new DatabaseException("DataContext", "The number of parameter names and values do not match."); 
          preparedParams.add(new NamedObject(placeholder.getName()));
        } 
        continue;
      } 
      preparedParams.add(new ColumnValue(pi.getName(), placeholder.getRawValue()));
    } 
  }

  /**
   * Closing the session disconnects its connection chain down to here: the MySQL connection is
   * closed.
   */
  @Override
  public void disconnect() throws Exception {
    close();
  }

  /**
   * Reuses an open, enabled connection when there is one. Otherwise it builds a temporary
   * connection without multi-statements and always closes it in finally, so the connection field
   * is never touched.
   */
  public void testConnection() throws Exception {
    if (this.connection != null && this.connection.isEnabled()) {
      checkVersion(this.connection);
    } else {
      MysqlConnectionImpl conn = null;
      try {
        conn = createConnection(this.settings, false);
        checkVersion(conn);
        conn.connect();
      } finally {
        if (conn != null)
          conn.close(); 
      } 
    } 
  }

  @Override
  public void open() throws Exception {
    // For the three auth schemes listed, an empty token with initiateoauth OFF returns without
    // connecting and leaves the connection null. The metadata methods above then return empty
    // results in that state.
    String authScheme = this.settings.getProperty("authscheme");
    if (StringUtils2.equalsIgnoreCase(authScheme, "AzureAD") || 
      StringUtils2.equalsIgnoreCase(authScheme, "AzurePassword") || 
      StringUtils2.equalsIgnoreCase(authScheme, "AzureMSI")) {
      String token = this.settings.getProperty("oauthaccesstoken");
      String fetchAsync = this.settings.getProperty("initiateoauth");
      if (StringUtils2.isEmpty(token)) {
        if (StringUtils2.equalsIgnoreCase(fetchAsync, "OFF"))
          return; 
        throw new DatabaseException("DataContext", "The token for Azure doesn't exists.");
      } 
    } 
    // The session opens the transport on open and again on connect: an open connection stays.
    if (this.connection != null)
      return; 
    try {
      // On failure, the connection's own last exception is preferred over the caught one. The
      // half-built connection is closed and the field reset to null, so a later open() starts
      // fresh.
      this.connection = createConnection(this.settings, false);
      this.connection.connect();
    } catch (Exception e) {
      DatabaseException lastException = (this.connection != null) ? this.connection.getLastException() : null;
      if (this.connection != null)
        this.connection.close(); 
      this.connection = null;
      if (lastException != null)
        throw lastException; 
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(e));
    } 
  }

  @Override
  public void close() throws Exception {
    if (this.connection != null)
      this.connection.close(); 
    this.connection = null;
  }

  @Override
  public ConnectionFacade getParent3() throws Exception {
    return null;
  }

  @Override
  public void release(CdcReader execution) throws Exception {}

  @Override
  public void visit(ParsedStatement command) throws Exception {
    visitWith(command, null);
  }

  @Override
  public void visitWith(ParsedStatement command, ParamList params) throws Exception {
    // Requires an open, enabled connection even when the command will join an existing entry.
    ensureOpen((Toggleable2)this.connection);


    if (this.batch == null)
      this.batch = new ArrayList<ProcessingContext>(); 
    ProcessingContext last = (this.batch.size() > 0) ? this.batch.get(this.batch.size() - 1) : null;
    ParsedStatement lastCmd = (last == null) ? null : last.getRequest();
    // consecutive commands with the same SQL share one batch entry
    if (lastCmd == null || !StringUtils2.equalsIgnoreCase(lastCmd.getSql(), command.getSql())) {
      StatementImpl statement;
       
      // Without a parse tree, the SQL is used as given. With one, it is rendered in the MySQL
      // dialect using a copy of the default identifier quoter with "?" as placeholder, so the
      // shared default is not changed.
      if (command.getNode() == null) {
        statement = new StatementImpl(command.getSql(), 1, this.connection);
      }
      else {
        QueryBuilder builder = QueryBuilder.forDialect("MySQL");
        IdentifierQuoter quoter = IdentifierQuoter.DEFAULT.copy();
        quoter.setPlaceholder("?");
        builder.setIdentifierQuoter(quoter);
        statement = new StatementImpl(builder.render(command.getNode()), 1, this.connection);
      }

      // The session's rewrite-batched-statements setting chooses the entry type.
      if (this.connection.getSession().isRewriteBatchedStatements()) {
        last = new InsertSqlBuilder(statement, command);
      } else {
        last = new ResultSender(statement, command);
      } 
      last.setFinished(PacketUtils.isDatabaseSchema(this.settings));
      this.batch.add(last);
    } 
    // Every call adds its parameters to the current entry and counts once. For example, SQL A, A,
    // B gives two entries and batchedCount 3.
    last.process(params);
    this.batchedCount++;
  }

  @Override
  public void finish() throws Exception {
    if (this.batch == null)
      return; 
    this.batch.clear();
    this.batchedCount = 0;
  }

  @Override
  public int[] getIndexes2() throws Exception {
    if (this.batch == null)
      return new int[0]; 
    ensureOpen((Toggleable2)this.connection);
    if (this.batch.size() > 0);
    try {
      for (ProcessingContext entry : this.batch) {
        StatementImpl statement = entry.getContext();
        statement.executeAndGetKeys();

        statement.bindParameters(entry);
      } 
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
    // Flattens per-entry results end to end. For entry counts 2 and 1, result[0] and result[1]
    // come from entry 0 and result[2] from entry 1. The entry counts must add up to batchedCount,
    // or the array write goes out of bounds.
    int offset = 0;
    int[] result = new int[this.batchedCount];
    
    for (int i = 0; i < this.batch.size(); i++) {
      ProcessingContext stat = this.batch.get(i);
      for (int j = 0; j < stat.getCount(); j++)
        result[offset + j] = stat.getPosition(j); 
      offset += stat.getCount();
    } 
    return result;
  }

  @Override
  public int columnWidth(int index) {
    if (this.batch == null)
      return 0; 
    if (index <= -1 || index >= this.batchedCount)
      return 0; 
    int localIndex = index;
    for (int i = 0; i < this.batch.size(); i++) {
      if (localIndex < this.batch.get(i).getCount())
        return this.batch.get(i).getPosition(localIndex); 
      localIndex -= this.batch.get(i).getCount();
    } 
    return 0;
  }

  @Override
  public Exception errorAt(int index) {
    if (this.batch == null)
      return null; 
    if (index <= -1 || index >= this.batchedCount)
      return null; 
    int localIndex = index;
    for (int i = 0; i < this.batch.size(); i++) {
      if (localIndex < this.batch.get(i).getCount())
        return this.batch.get(i).getError(localIndex); 
      localIndex -= this.batch.get(i).getCount();
    } 
    return null;
  }

  @Override
  public int count() {
    return this.batchedCount;
  }

  @Override
  public ResultSet2 openDirectory(String expression) throws Exception {
    return null;
  }

  @Override
  public ResultSet2 openFile(String expression) throws Exception {
    return null;
  }

  @Override
  public void remove(String database) throws Exception {
    if (StringUtils2.isEmpty(database))
      throw new Exception("No database selected"); 
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    statement = new StatementImpl("USE `" + database.replace("`", "``") + "`", 1, this.connection);
    try {
      resultSet = statement.executeAndGetResult();
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
  }

  @Override
  public PrimaryKeyInfo[] getIndexes3(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    ArrayList<PrimaryKeyInfo> pkList = new ArrayList();
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null) {
      schema = this.connection.getDatabase();
    }
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT DISTINCT c.TABLE_SCHEMA AS `catalogname`, c.TABLE_NAME AS `tablename`, c.COLUMN_NAME AS `columnname`, s.SEQ_IN_INDEX AS `keyseq`, s.INDEX_NAME AS `keyname` ");
    
    sb.append("FROM INFORMATION_SCHEMA.COLUMNS c INNER JOIN INFORMATION_SCHEMA.STATISTICS s ");
    sb.append("ON s.TABLE_SCHEMA = c.TABLE_SCHEMA AND s.TABLE_NAME = c.TABLE_NAME  AND s.COLUMN_NAME = c.COLUMN_NAME ");
    sb.append("WHERE ");
    sb.append("c.TABLE_NAME = ").append(quoteString(tableNamePattern, "'")).append(" ");
    sb.append("AND c.COLUMN_KEY in ('PRI','pri', 'UNI', 'uni') ");
    
    if (!StringUtils2.isEmpty(schema))
      sb.append("AND c.TABLE_SCHEMA = ").append(quoteString(schema, "'")).append(" "); 
    sb.append("AND s.INDEX_NAME = 'PRIMARY' ");
    
    sb.append("ORDER BY columnname");
    int catalogNameIndex = 0;
    int tableNameIndex = 1;
    int columnNameIndex = 2;
    int keySequenceIndex = 3;
    int keyNameIndex = 4;
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    resultSet = null;
    try {
      resultSet = statement.executeAndGetResult();
      while (resultSet.next()) {
        String columnName = (String)resultSet.getValue(columnNameIndex, 12);
        String tableName = (String)resultSet.getValue(tableNameIndex, 12);
        String schemaName = (String)resultSet.getValue(catalogNameIndex, 12);
        // An unparseable SEQ_IN_INDEX becomes -1.
        short iKey_seq = StringUtils2.toShort((String)resultSet.getValue(keySequenceIndex, 12), (short)-1);
        String pk_name = (String)resultSet.getValue(keyNameIndex, 12);
        String catalogValue = null;
        String schemaValue = null;
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = schemaName;
        } else {
          catalogValue = schemaName;
        } 
        pkList.add(new PrimaryKeyInfo(iKey_seq, pk_name, catalogValue, schemaValue, tableName, columnName, null));
      } 
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
    return pkList.<PrimaryKeyInfo>toArray(new PrimaryKeyInfo[pkList.size()]);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys2(String catalog, String schemaPattern, String tableNamePattern, int callType) throws Exception {
    // There is no separate null check here, so a missing connection surfaces as ensureOpen's plain
    // Exception.
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    List<ForeignKeyInfo> keyList = new ArrayList<ForeignKeyInfo>();
    String srvVer = this.connection.getServerVersion();
    // The major version is the text before the first dot of the server version. 8 or higher picks
    // foreignKeyQuery; anything lower, or an unparseable -1, picks importedKeysQuery. A version
    // string with no dot makes substring throw.
    String majorVersionString = srvVer.substring(0, srvVer.indexOf("."));
    int majorVersion = StringUtils2.toInt(majorVersionString, -1);
    String q = (majorVersion >= 8) ? this.foreignKeyQuery : this.importedKeysQuery;
    // callType 2 filters on the referenced (primary-key) side, finding keys that point at the
    // table. Other values filter on the referencing side. An empty filter value becomes the
    // condition 1, which matches every row. For example, catalog "shop" and table "orders" with
    // callType 2 give {0} "A.REFERENCED_TABLE_SCHEMA = 'shop'" and {1} "A.REFERENCED_TABLE_NAME =
    // 'orders'".
    if (callType == 2) {
      statement = new StatementImpl(StringUtils2.format(q, new String[] { 
            PacketUtils.isDatabaseSchema(this.settings) ? (
            StringUtils2.isEmpty(schemaPattern) ? "1" : ("A.REFERENCED_TABLE_SCHEMA = " + quoteString(schemaPattern, "'"))) : (
            
            StringUtils2.isEmpty(catalog) ? "1" : ("A.REFERENCED_TABLE_SCHEMA = " + quoteString(catalog, "'"))), 
            
            StringUtils2.isEmpty(tableNamePattern) ? "1" : 
            ("A.REFERENCED_TABLE_NAME = " + quoteString(tableNamePattern, "'")) }), 1, this.connection);
    }
    else {
      statement = new StatementImpl(StringUtils2.format(q, new String[] { 
            PacketUtils.isDatabaseSchema(this.settings) ? (
            StringUtils2.isEmpty(schemaPattern) ? "1" : ("A.TABLE_SCHEMA = " + quoteString(schemaPattern, "'"))) : (
            
            StringUtils2.isEmpty(catalog) ? "1" : ("A.TABLE_SCHEMA = " + quoteString(catalog, "'"))), 
            
            StringUtils2.isEmpty(tableNamePattern) ? "1" : 
            ("A.TABLE_NAME = " + quoteString(tableNamePattern, "'")) }), 1, this.connection);
    } 

    
    // Executed outside the try, so server errors here reach the caller without the "DataContext"
    // rewrapping the other metadata methods apply.
    resultSet = statement.executeAndGetResult();
    try {
      while (resultSet.next()) {
        String pkCatalogName = (String)resultSet.getValue(0, 12);
        String pkSchemaName = (String)resultSet.getValue(1, 12);
        String fkCatalogName = (String)resultSet.getValue(4, 12);
        String fkSchemaName = (String)resultSet.getValue(5, 12);
        String pkTableName = (String)resultSet.getValue(2, 12);
        String pkColumnName = (String)resultSet.getValue(3, 12);
        String fkTableName = (String)resultSet.getValue(6, 12);
        String fkColumnName = (String)resultSet.getValue(7, 12);
        String fkName = (String)resultSet.getValue(8, 12);
        String pkName = (String)resultSet.getValue(9, 12);
        // KEY_SEQ defaults to 1 if it cannot be parsed.
        short keySeq = StringUtils2.toShort((String)resultSet.getValue(10, 12), (short)1);
        keyList.add(new ForeignKeyInfo(keySeq, pkCatalogName, pkSchemaName, pkTableName, pkColumnName, fkCatalogName, fkSchemaName, fkTableName, fkColumnName, pkName, fkName, 7, null));
      } 
    } finally {
      resultSet.close();
    } 
    return keyList.toArray(new ForeignKeyInfo[keyList.size()]);
  }

  /**
   * Builds an SQL literal. Null becomes the unquoted word NULL. Surrounding whitespace is trimmed,
   * and the quote character is doubled inside, so " it's " with "'" becomes 'it''s'.
   */
  public static String quoteString(String text, String quote) {
    if (text == null)
      return "NULL"; 
    text = text.trim();
    return quote + StringUtils2.replace(text, quote, new StringBuilder(quote).append(quote).toString()) + quote;
  }

  protected ConfigSource getSettings() {
    return this.settings;
  }

  
  /**
   * Builds but does not connect a connection; callers call connect(). The host comes from
   * "server", then "host", then 127.0.0.1. The port defaults to 3306 and the SSH port to 22. After
   * construction, every setting is also copied onto the connection as a property.
   */
  static MysqlConnectionImpl createConnection(ConfigSource settings, boolean multiStatements) throws Exception {
    String server = settings.getProperty("server");
    if (StringUtils2.isEmpty(server))
      server = settings.getProperty("host"); 
    if (StringUtils2.isEmpty(server))
      server = "127.0.0.1"; 
    int port = StringUtils2.toInt(settings.getProperty("port"), 3306);
    String database = settings.getProperty("database");
    String user = settings.getProperty("user");
    String password = settings.getProperty("password");
    boolean useSSH = StringUtils2.toBoolean(settings.getProperty("UseSSH"), false);
    String sshServer = settings.getProperty("SSHServer");
    int sshPort = StringUtils2.toInt(settings.getProperty("SSHPort"), 22);
    String sshUser = settings.getProperty("SSHUser");
    String sshPass = settings.getProperty("SSHPassword");
    String sshServerFP = settings.getProperty("SSHServerFingerPrint");
    MysqlConnectionImpl result = new MysqlConnectionImpl(settings, server, port, database, user, password, useSSH, sshServer, sshPort, sshUser, sshPass, sshServerFP, multiStatements);
    for (String name : settings.getPropertyNames()) {
      result.setProperty(name, settings.getProperty(name));
    } 
    return result;
  }

  
  /**
   * Parameter lookup for servers older than 5.5.3, using the connection's own procedure-parameter
   * query. Ordinals count from 0, and each parameter is named "procedure.parameter".
   */
  protected ProcedureParamInfo[] getProcedureColumnsFromStatus(String catalog, String schemaPattern, String procedurePattern) throws Exception {
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    try {
      List<ProcedureParamInfo> procedureParams = new ArrayList<ProcedureParamInfo>();
      Vector params = this.connection.getProcedureParameters(new TableReference(schema, null, procedurePattern), "PROCEDURE");
      int position = 0;
      String schemaName = schema;
      for (ParameterInfo pi : (Vector<ParameterInfo>)params) {
        String paramName = pi.getName();
        String procCatalog = null;
        String procSchema = null;
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          procSchema = schemaName;
        } else {
          procCatalog = schemaName;
        } 
        String callerName = procedurePattern;
        int paramType = 1;
        // Maps the parameter info's position code to a mode: 1 gives 1, 2 gives 4, 3 gives 2, 6
        // gives 5, and anything else keeps 1. Codes 1, 4 and 2 are the values parseParamMode uses
        // for IN, OUT and INOUT.
        switch (pi.getPosition()) {
          case 1:
            paramType = 1;
            break;
          case 2:
            paramType = 4;
            break;
          case 3:
            paramType = 2;
            break;
          case 6:
            paramType = 5;
            break;
          default:
            break;
        } 
        int paramDataType = PacketUtils.getSqlTypeCode(pi.getSqlType());
        String typeName = pi.getTypeName();
        int charSize = pi.getCharSize();
        int typeSize = pi.getTypeSize();
        int digits = pi.getDigits();
        // computePrecision returns three values in a fixed order: precision, scale, radix.
        int[] arrayOfInt = PacketUtils.computePrecision(typeName, charSize, typeSize, digits);
        int precision = arrayOfInt[0];
        int scale = arrayOfInt[1];
        int radix = arrayOfInt[2];
        ProcedureParamInfo pinfo = new ProcedureParamInfo(position++, procedurePattern + "." + paramName, 
            procCatalog, procSchema, callerName, paramName, paramType, paramDataType, precision, scale, radix, true, 
            
            false, typeName, null, null);
        procedureParams.add(pinfo);
      } 
      return procedureParams.<ProcedureParamInfo>toArray(new ProcedureParamInfo[procedureParams.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } 
  }

  /**
   * Lists every database name from SHOW DATABASES. Only the null check guards it, with no
   * ensureOpen, so a disabled connection fails inside the query.
   */
  public NameList[] getCatalogs() throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    StringBuilder sb = new StringBuilder();
    sb.append("SHOW DATABASES");
    StatementImpl statement = new StatementImpl(sb.toString(), 1, this.connection);
    QueryResultSet resultSet = null;
    try {
      resultSet = statement.executeAndGetResult();
      List<String> catalogs = new ArrayList();
      while (resultSet.next()) {
        String catalogValue = (String)resultSet.getValue(0, 12);
        catalogs.add(catalogValue);
      } 
      return NameList.fromNames(catalogs.<String>toArray(new String[catalogs.size()]));
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
  }

  /**
   * Sends the execute command for a precompiled statement by index, encoding parameters in the
   * session encoding. The first response is read into a result set. Charset comes from the primary
   * charset and time zone from getSecondaryCharset(). No response at all is an error.
   */
  private ResultSet2 sendCommand(int commandType, ParamList params, ColumnInfo2[] columnInfo) throws Exception {
    ServerSession session = this.connection.getSession();
    ConnectionWrapper channel = session.getChannel();
    ByteArrayBuffer buffer = new ByteArrayBuffer();
    try {
      BaseCodec.writeExecute(buffer, commandType, params, session.getEncoding());
      ByteQueue response = channel.exchange(BaseCodec.wrapPacket(buffer.toByteArray(), (byte)0), true);
      if (response == null)
        throw new DatabaseException("Statement", "No expected response packet from server."); 
      QueryResultSet rs = new QueryResultSet(null, this.connection);
      rs.initialize(this.connection.getSession(), response);
      rs.readNextResponse();
      rs.setExtendedTypes(true);
      rs.setCharset(this.connection.getPrimaryCharset());
      rs.setTimeZone(this.connection.getSecondaryCharset());
      return rs;
    } catch (DatabaseException dbException) {
      throw new DatabaseException("Statement", StringUtils2.errorMessage(dbException));
    } 
  }

  /**
   * Runs a precompiled non-SELECT and reads only the first response chunk. An OK packet becomes a
   * ResultRow with the affected rows. Any other response type returns null.
   */
  private ResultSet2 sendCommandWithResult(int commandType, ParamList params, TableName tablename, ColumnInfo2[] columnInfo) throws Exception {
    ServerSession session = this.connection.getSession();
    ConnectionWrapper channel = session.getChannel();
    ByteArrayBuffer buffer = new ByteArrayBuffer();
    try {
      BaseCodec.writeExecute(buffer, commandType, params, session.getEncoding());
      ByteQueue response = channel.exchange(BaseCodec.wrapPacket(buffer.toByteArray(), (byte)0), true);
      if (response == null)
        throw new DatabaseException("Statement", "No expected response packet from server."); 
      byte[] data = response.readChunk(true);
      int response_type = BaseCodec.readResponseType(data);
      // 0 is an OK packet, 255 an error packet
      if (response_type == 0) {
        OkPacketHandler okPacket = BaseCodec.readOkPacket(new ByteArrayRowReader2(data), session.getCapabilities(), session.getCharsetName());
        // When a positive insert id comes back, the target table's columns are fetched lazily
        // (only if not already supplied), so the row carries column stats along with the id text.
        if (okPacket.getLastInsertId() > 0) {
          if (tablename != null && columnInfo == null)
            columnInfo = this.settings.getColumns(tablename.getCatalog(), tablename.getSchema(), tablename.getTable()); 
          return new ResultRow(okPacket.getAffectedRows(), (columnInfo == null) ? null : new QueryStats(columnInfo), "" + okPacket.getLastInsertId());
        } 
        return new ResultRow(okPacket.getAffectedRows());
      } 
      if (response_type == 255) {
        ErrorPacketHandler errorPacket = BaseCodec.readErrorPacket(new ByteArrayRowReader2(data), session.getCapabilities(), session.getCharsetName());
        // Error code 1053 is raised as ClusterException; every other error packet becomes a
        // DatabaseException with the full message.
        if (errorPacket.getErrorCode() == 1053)
          throw new ClusterException("Statement", errorPacket.getMessage()); 
        throw new DatabaseException("Statement", errorPacket.getFullMessage());
      } 
      return null;
    } catch (DatabaseException dbException) {
      throw new DatabaseException("Statement", StringUtils2.errorMessage(dbException));
    } 
  }

  
  /**
   * Binds parameters in list order. A null list binds nothing. A user-variable placeholder is sent
   * raw by name. An output parameter (direction 1) is registered with no value. A null value keeps
   * type 254.
   */
  private void bindParams(StatementImpl st, ParamList params) throws Exception {
    if (params != null)
      for (ColumnValue param : params) {
        if (param instanceof NamedObject)
        {
          st.sendRaw(param.getName());
        }
        else {
          if (param.getDirection() == 1) {
            st.executeWithFlag(param.getName(), ParameterInfo.MODE_OUT, null);
            continue;
          } 
          String value;
          // Date-time values are formatted against the connection; every other value uses its own
          // string form.
          if (param.getValue() instanceof DateTimeValue) {
            value = TimestampFormatter.formatValue((DateTimeValue)param.getValue(), this.connection);
          } else {
            value = param.getValueString();
          } 
          int paramType = 254;
          if (value != null)
          {

            int typeValue = param.getSqlType();
            if (typeValue == 16) {
              paramType = 16;
            } else if (typeValue == -6) {
              paramType = 1;
            } else if (typeValue == 5) {
              paramType = 2;
            } else if (typeValue == 4) {
              paramType = 3;
            } else if (typeValue == -5) {
              paramType = 8;
            } else if (typeValue == -2) {
              // Binary-like types send the value as a hex literal of type 252, so the value string
              // must already be hex: "0A1B" becomes X'0A1B'.
              paramType = 252;
              value = "X'" + value + "'";
            } else if (typeValue == 2004) {
              paramType = 252;
              value = "X'" + value + "'";
            } else if (typeValue == -3 || typeValue == -4) {
              paramType = 252;
              value = "X'" + value + "'";
            } 
          } 
          st.executeWithFlag(param.getName(), paramType, value);
        } 
      }  
  }

  
  /**
   * Binds procedure parameters by name. Caller values are indexed by upper-cased name, covering
   * only the first procedure-count entries, so the caller list needs at least that many values.
   * For procedure (a, b) and caller values [b=2, a=1], the map is {B:0, A:1}, so a receives 1 and
   * b receives 2.
   */
  private void bindParamsByName(StatementImpl st, ProcedureParamInfo[] procedureParams, ParamList params) throws Exception {
    if (params == null)
      return; 
    int paramCount = (procedureParams == null) ? 0 : procedureParams.length;
    Hashtable<String, Object> paramMap = new Hashtable<String, Object>();
    for (int i = 0; i < paramCount; i++) {
      ColumnValue param = params.get(i);
      paramMap.put(param.getName().toUpperCase(), Integer.valueOf(i));
    } 

    
    for (int i = 0; i < paramCount; i++) {
      ProcedureParamInfo paramInfo = procedureParams[i];
      // Mode 4 is parseParamMode's OUT code. Such parameters are registered for output, and no
      // caller value is read.
      if (paramInfo.getMode() == 4) {
        st.executeWithFlag(paramInfo.getName(), ParameterInfo.MODE_OUT, null);
      } else {
        ColumnValue param;
        String key = paramInfo.getName();
        int index = i;
        // When no caller value has this name, the value at the same position is used instead.
        if (paramMap.containsKey(key.toUpperCase()))
          index = ((Integer)paramMap.get(key.toUpperCase())).intValue(); 
        param = params.get(index);
        if (param instanceof NamedObject) {
          st.sendRaw(param.getName());
        } else {
          String value;
          if (param.getValue() instanceof DateTimeValue) {
            value = TimestampFormatter.formatValue((DateTimeValue)param.getValue(), this.connection);
          } else {
            value = param.getValueString();
          } 
          int paramType = 254;
          if (value != null) {

            String paramTypeName = paramInfo.getTypeName();
            // A BOOLEAN parameter gets type 16. A DATETIME value is reparsed and sent as
            // "yyyy-MM-dd HH:mm:ss". Other non-null values are sent as strings with type 254.
            if (paramTypeName.equalsIgnoreCase("BOOLEAN")) {
              paramType = 16;
            } else if (paramTypeName.equalsIgnoreCase("DATETIME")) {
              value = DateTimeValue.parse(value)
                .format("yyyy-MM-dd HH:mm:ss");
            }
          } 
          st.executeWithFlag(paramInfo.getName(), paramType, value);
        } 
      } 
    } 
  }

  /**
   * Reads a procedure name from call text, skipping an optional "{" and an optional CALL. The
   * schema or catalog part, whichever is set, becomes the first name part, falling back to the
   * current database. So "{CALL db1.proc}" gives ("db1", null, "proc").
   */
  private TableName parseCallStatement(String query) throws Exception {
    TokenStream crs = new TokenStream(query);
    Token token = crs.peek();
    if (token.matchesText("{")) {
      crs.next();
      token = crs.peek();
    } 
    if (token.matchesText("CALL"))
      crs.next(); 
    TableName procedureName = ExpressionParser.parseName(crs);
    String schemaName = StringUtils2.coalesce(procedureName.getSchema(), procedureName.getCatalog());
    String procName = procedureName.getTable();
    if (schemaName == null)
      schemaName = this.connection.getDatabase(); 
    return new TableName(schemaName, null, procName);
  }

  /**
   * True only when the first token's text is exactly "SET". The equals check is case-sensitive, so
   * "set x=1" returns false. A tokenizer failure also gives false.
   */
  private boolean isSetStatement(DataMetadata command) {
    if (command == null || command.getStatement() == null)
      return false; 
    TokenStream crs = new TokenStream(command.getStatement().getSql());
    try {
      Token st = crs.next();
      if (!st.text.equals("SET"))
        return false; 
    } catch (Exception e) {
      return false;
    } 
    return true;
  }


  /**
   * Reads procedure parameters from information_schema.parameters in ordinal order.
   * DATETIME_PRECISION is selected only when asked for, and then sits at index 8. Unlike
   * getColumns2, integer-like types get fixed sizes, such as 10 for code 3, and scale defaults to
   * 0 instead of -1.
   */
  private ProcedureParamInfo[] getProcedureParamsFull(String catalog, String schemaPattern, String procedurePattern, boolean hasDatetimePrecision) throws Exception {
    if (this.connection == null)
      throw new DatabaseException("DataContext", "The connection is not open."); 
    ensureOpen((Toggleable2)this.connection);
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    String schema = PacketUtils.isDatabaseSchema(this.settings) ? schemaPattern : catalog;
    if (schema == null)
      schema = this.connection.getDatabase(); 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT `p`.`SPECIFIC_SCHEMA` AS `catalogname`, `p`.`SPECIFIC_NAME` AS `procname`, `p`.`PARAMETER_NAME` AS `parametername`, `p`.`PARAMETER_MODE` AS `parametermode`, `p`.`DATA_TYPE` AS `datatype`, `p`.`CHARACTER_MAXIMUM_LENGTH` AS `charactermaximumlength`, `p`.`NUMERIC_PRECISION` AS `numericprecision`, `p`.`NUMERIC_SCALE` AS `numericscale`");
    if (hasDatetimePrecision)
      sb.append(", `p`.`DATETIME_PRECISION` AS `datetimeprecision`"); 
    sb.append(" FROM `information_schema`.`parameters` AS `p`");
    sb.append(" WHERE");
    sb.append(" `p`.`ROUTINE_TYPE`='PROCEDURE'");
    sb.append(" AND `p`.`SPECIFIC_NAME`=").append(quoteString(procedurePattern, "'"));
    if (!StringUtils2.isEmpty(schema))
      sb.append(" AND `p`.`SPECIFIC_SCHEMA`=").append(quoteString(schema, "'")); 
    sb.append(" ORDER BY `p`.`ORDINAL_POSITION`");
    int CATALOGNAME = 0;
    int PROCNAME = 1;
    int PARAMETERNAME = 2;
    int PARAMETERMODE = 3;
    int DATATYPE = 4;
    int CHARACTERMAXIMUMLENGTH = 5;
    int NUMERICPRECISION = 6;
    int NUMERICSCALE = 7;
    int DATETIMEPRECISION = 8;
    statement = new StatementImpl(sb.toString(), 1, this.connection);
    resultSet = null;
    try {
      resultSet = statement.executeAndGetResult();
      ArrayList<ProcedureParamInfo> params = new ArrayList<ProcedureParamInfo>();
      int position = 0;
      // set by the type lookup when the type is a binary one
      boolean[] extraInfo = new boolean[1];
      while (resultSet.next()) {
        String type_name = (String)resultSet.getValue(DATATYPE, 12);
        type_name = type_name.toUpperCase();
        int columnType = BaseCodec.mysqlTypeOf(type_name, extraInfo);
        String paramName = (String)resultSet.getValue(PARAMETERNAME, 12);
        String procName = (String)resultSet.getValue(PROCNAME, 12);
        String catalogValue = null;
        String schemaValue = null;
        String catalogname = (String)resultSet.getValue(CATALOGNAME, 12);
        if (PacketUtils.isDatabaseSchema(this.settings)) {
          schemaValue = catalogname;
        } else {
          catalogValue = catalogname;
        } 
        int dateTimePrecision = 0;
        // Without the precision column, dateTimePrecision stays 0 and is never read.
        if (hasDatetimePrecision)
          dateTimePrecision = StringUtils2.toInt((String)resultSet.getValue(DATETIMEPRECISION, 12), -1); 
        int precision = StringUtils2.toInt((String)resultSet.getValue(NUMERICPRECISION, 12), -1);
        int scale = StringUtils2.toInt((String)resultSet.getValue(NUMERICSCALE, 12), -1);
        int charSize = StringUtils2.toInt((String)resultSet.getValue(CHARACTERMAXIMUMLENGTH, 12), -1);
        int dataType;
        int columnSize;
        switch (columnType) {
          case 0:
          case 246:
            dataType = 3;
            columnSize = precision;
            break;
          case 1:
            dataType = -6;
            columnSize = 3;
            break;
          case 2:
            dataType = 5;
            columnSize = 5;
            break;
          case 3:
            dataType = 4;
            columnSize = 10;
            break;
          case 4:
            dataType = 6;
            columnSize = precision;
            break;
          case 5:
            dataType = 8;
            columnSize = precision;
            break;
          case 7:
          case 12:
          case 17:
          case 18:
            dataType = 93;
            columnSize = 19;
            precision = 19;
            // Date-time scale uses the server's fractional-second precision when available, and 0
            // otherwise.
            if (hasDatetimePrecision) {
              scale = dateTimePrecision;
              break;
            } 
            scale = 0;
            break;
          case 8:
            dataType = -5;
            columnSize = 19;
            break;
          case 9:
            dataType = 4;
            columnSize = 7;
            break;
          case 10:
          case 14:
            dataType = 91;
            columnSize = 10;
            precision = 10;
            scale = 0;
            break;
          case 11:
          case 19:
            dataType = 92;
            columnSize = 8;
            precision = 8;
            if (hasDatetimePrecision) {
              scale = dateTimePrecision;
              break;
            } 
            scale = 0;
            break;
          case 13:
            dataType = 91;
            columnSize = 0;
            precision = 0;
            scale = 0;
            break;
          case 16:
            dataType = -7;
            // Missing precision or scale (-1) becomes 0 for this code.
            if (precision == -1)
              precision = 0; 
            columnSize = precision;
            if (scale == -1)
              scale = 0; 
            break;
          case 247:
          case 248:
            dataType = 1;
            columnSize = charSize;
            precision = charSize;
            scale = 0;
            break;
          case 249:
            dataType = extraInfo[0] ? -2 : 12;
            columnSize = charSize;
            precision = charSize;
            scale = 0;
            break;
          case 250:
          case 251:
          case 252:
            dataType = extraInfo[0] ? -4 : 12;
            columnSize = charSize;
            precision = charSize;
            // An unknown length (-1) makes size and precision Integer.MAX_VALUE, matching
            // getColumns2.
            if (precision <= -1) {
              columnSize = Integer.MAX_VALUE;
              precision = Integer.MAX_VALUE;
            } 
            scale = 0;
            break;
          case 253:
            dataType = extraInfo[0] ? -3 : 12;
            columnSize = charSize;
            precision = charSize;
            scale = 0;
            break;
          case 254:
            dataType = extraInfo[0] ? -2 : 1;
            columnSize = charSize;
            precision = charSize;
            scale = 0;
            break;
          case 255:
            dataType = -2;
            columnSize = 25;
            precision = 25;
            scale = 0;
            break;
          default:
            dataType = 2000;
            columnSize = 0;
            precision = 0;
            scale = 0;
            break;
        } 
        // The text mode is turned into the numeric code that bindParamsByName tests for OUT.
        int options = parseParamMode((String)resultSet.getValue(PARAMETERMODE, 12));
        ProcedureParamInfo pinfo = new ProcedureParamInfo(position++, procedurePattern + "." + paramName, catalogValue, schemaValue, procName, paramName, options, dataType, columnSize, precision, scale, true, false, type_name, null, null);
        params.add(pinfo);
      } 
      return params.<ProcedureParamInfo>toArray(new ProcedureParamInfo[params.size()]);
    } catch (DatabaseException dbException) {
      throw new DatabaseException("DataContext", ErrorCodeException.messageOf(dbException));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
    } 
  }

  /**
   * IN gives 1, OUT gives 4, INOUT gives 2. Anything else, including null, is treated as IN.
   */
  private int parseParamMode(String mode) {
    int result;
    if (StringUtils2.equalsIgnoreCase(mode, "IN")) {
      result = 1;
    } else if (StringUtils2.equalsIgnoreCase(mode, "OUT")) {
      result = 4;
    } else if (StringUtils2.equalsIgnoreCase(mode, "INOUT")) {
      result = 2;
    } else {
      result = 1;
    } 
    return result;
  }

  
  /**
   * Runs "select version()". When a logger exists, the version is logged at level 3. No row counts
   * as failure. Every exception, including that one, is rewrapped as "Test connection failed,
   * error: ...". Both the result set and the statement are closed.
   */
  private void checkVersion(MysqlConnectionImpl connection) throws Exception {
    StatementImpl statement = null;
    QueryResultSet resultSet = null;
    try {
      statement = new StatementImpl("select version()", 1, connection);
      resultSet = statement.executeAndGetResult();
      if (resultSet.next()) {
        final String version = resultSet.getString(0);
        if (this.settings != null && this.settings.getLogger() != null)
          this.settings.getLogger().logEvent(3, "testConnection", "Connection tested successfully, version: " + version); 
      } else {
        throw new Exception("Check version failed.");
      } 
    } catch (Exception e) {
      throw new Exception("Test connection failed, error: " + StringUtils2.errorMessage(e));
    } finally {
      if (resultSet != null)
        resultSet.close(); 
      if (statement != null)
        statement.close(); 
    } 
  }

  // Reads the number in parentheses of a type such as DATETIME(3).
  private int parseColumnSize(QueryResultSet resultSet, int columnIndex) throws Exception {
    // Returns 0 when there is no "(" or it sits at index 0, and -1 when the digits do not parse.
    // For example, "TIME(6)" gives 6 and "DATETIME" gives 0. A "(" without a later ")" makes
    // substring throw.
    int scale = 0;
    String extra = (String)resultSet.getValue(columnIndex, 12);
    if (extra.indexOf("(") > 0)
      scale = StringUtils2.toInt(extra.substring(extra.indexOf("(") + 1, extra.indexOf(")")), -1); 
    return scale;
  }

}
