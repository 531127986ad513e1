/*
 * Adapts the shared relational data-access base to MySQL. It builds the JDBC URL, clamps the
 * identifier length limit, reads catalog, column and key metadata through the sys_tablecolumns and
 * SYS_KEYCOLUMNS system tables, and maps JDBC type codes in both directions. Merge, upsert,
 * temp-table and lock operations each assemble MySQL statement text and run it through
 * executeCommand. openConnectionInternal sets maxNameLength, which getColumns2, the table-name
 * helpers and the nested rewriter all read, so it should run before they do. The nested rewriter
 * truncates table names in parsed queries and turns INDEXOF into INSTR minus one.
 */
package WelveVex;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * MySQL flavour of RealDbDataAccess; most overrides either adjust metadata arguments before
 * delegating or build MySQL-specific SQL text and execute it as an untyped command.
 */
public class MySqlDataContext extends RealDbDataAccess {
   /**
    * Static switch read by buildColumnInfo and getForeignColumns: when false, foreign-key
    * references are qualified and filtered by catalog name; when true, by schema name.
    */
   private static boolean useSchemas = false;
   public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.mysql.MySQLConnection";
   public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mysql.MySQLDriver";
   private static final int MAX_NAME_LENGTH = 64;
   /**
    * Provider name returned by getProviderName and used in error messages; it is "MySQL" when
    * built through the public constructor.
    */
   private String fullName;
   /**
    * Optional dialect supplied by a subclass; when null, createDriver resolves one from the driver
    * name.
    */
   private DatabaseDialect dialect;
   /**
    * Cached bulk writer built by the first createBulkWriter call; later calls return this same
    * object whatever mode they ask for.
    */
   private SessionOperations2 connectionFactory;

   /**
    * Passes a null dialect, so createDriver falls back to DatabaseDialect.forDriverName.
    */
   public MySqlDataContext(ConnectionProperties connectionProps) {
      this(connectionProps, "MySQL", (DatabaseDialect)null);
   }

   /**
    * Lets subclasses reuse the MySQL behaviour under another provider name and with a fixed
    * dialect.
    */
   protected MySqlDataContext(ConnectionProperties connectionProps, String providerName, DatabaseDialect driver) {
      super(connectionProps);
      this.fullName = providerName;
      this.dialect = driver;
   }

   @Override
   public QueryOptions getSchema() {
      // Starts from the base capabilities and overrides the flags below; the result is also stored
      // in the shared capabilities field, so later reads of that field see these values.
      this.capabilities = super.getSchema();
      this.capabilities.trace = true;
      // Connection setting names that the capability object is told to ignore.
      this.capabilities.ignoredNames = new String[]{"database", "server"};
      this.capabilities.strict = true;
      this.capabilities.verified = true;
      this.capabilities.locked = true;
      this.capabilities.compact = true;
      this.capabilities.sorted = true;
      this.capabilities.unique = false;
      return this.capabilities;
   }

   @Override
   protected String[] fetchCatalogAndSchema() throws Exception {
      // The query helper yields the pair in the opposite order from what callers of this method
      // expect, so the two entries are swapped: element 1 becomes the first result and element 0
      // the second.
      String[] names = this.queryCatalogAndSchema();
      return new String[]{names[1], names[0]};
   }

   @Override
   public NameList[] getCatalogs2() throws Exception {
      // Metadata calls need a live connection, so each public metadata method connects first.
      this.ensureConnected();
      this.logMessage("Invoking getCatalogs()", 5);
      ResultSet catalogs = this.connection.getMetaData().getCatalogs();
      RowReader rows = new RowReader(catalogs);
      return this.readCatalogs(rows);
   }

   @Override
   public SchemaDescriptor[] getTables2(String catalog) throws Exception {
      this.ensureConnected();
      this.logMessage(StringUtils2.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
      // A null schema pattern in JDBC getSchemas means no schema filter, so every schema of the
      // given catalog is returned.
      ResultSet schemas = this.connection.getMetaData().getSchemas(catalog, null);
      RowReader rows = new RowReader(schemas);
      return this.readSchemas(rows, catalog);
   }

   @Override
   public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
      this.ensureConnected();
      // MySQL has no separate schema level, so a caller that passes only a schema gets it treated
      // as the catalog; for example (null, "shop", "orders") becomes ("shop", null, "orders").
      if (StringUtils2.isBlank(catalog) && !StringUtils2.isBlank(schema)) {
         catalog = schema;
         schema = null;
      }

      this.logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);

      try {
         StringBuilder sql = new StringBuilder();
         ParamList params = new ParamList();
         // The WHERE clause is built before the SELECT prefix is inserted; with both filters it
         // reads " WHERE  CatalogName = ? AND  TableName = ?". A null catalog and table leave it
         // empty, so every column row is returned.
         if (catalog != null) {
            if (sql.length() == 0) {
               sql.append(" WHERE ");
            }

            sql.append(" CatalogName = ?");
            params.add(new ColumnValue("catalog", catalog));
         }

         if (table != null) {
            // The table name is cut to the connection's identifier limit before filtering, so a
            // long logical name still matches the stored, shortened table; the same shortened name
            // also goes to the foreign-key lookup below.
            table = truncateName(table, this.maxNameLength);
            if (sql.length() == 0) {
               sql.append(" WHERE ");
            } else {
               sql.append(" AND ");
            }

            sql.append(" TableName = ?");
            params.add(new ColumnValue("table", table));
         }

         sql.insert(0, "SELECT * FROM sys_tablecolumns");
         RowReader rows = null;

         try {
            WelveVex.ColumnRef[] foreignRefs = null;
            // Foreign-key references are fetched only when bit 2 of getFlags is set and a table
            // was named; otherwise foreignRefs stays null and no column gets a reference.
            if ((this.getFlags() & 2) > 0 && !StringUtils2.isBlank(table)) {
               foreignRefs = this.getForeignColumns(catalog, schema, table);
            }

            rows = this.executeSimpleQuery(sql.toString(), params);
            return this.buildColumnInfo(rows, foreignRefs);
         } finally {
            if (rows != null) {
               rows.close();
            }
         }
      } catch (Exception e) {
         // Every failure in this block, including one from the foreign-key lookup, is rethrown as
         // a DatabaseException that keeps only the message text.
         throw new DatabaseException("MySQLDataContext", ErrorCodeException.messageOf(e));
      }
   }

   @Override
   public PrimaryKeyInfo[] getIndexes3(String catalog, String schema, String table) throws Exception {
      this.ensureConnected();
      // Same catalog/schema swap as in getColumns2, so key lookups accept a schema in place of a
      // catalog.
      if (StringUtils2.isBlank(catalog) && !StringUtils2.isBlank(schema)) {
         catalog = schema;
         schema = null;
      }

      this.logMessage(StringUtils2.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
      return this.getSysPrimaryKeys(catalog, schema, table);
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys2(String catalog, String schema, String table, int kind) throws Exception {
      this.ensureConnected();
      // kind is an int, so it is turned into a string for the message arguments.
      this.logMessage(StringUtils2.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[]{catalog, schema, table, kind + ""}), 5);
      return this.getSysForeignKeys(catalog, schema, table, kind);
   }

   @Override
   public ResultAccumulator execute2(ResultSet2 resultSet, TableReference table, TableTransferSettings options) throws Exception {
      // The caller's settings are copied so that clearing a flag below does not change the object
      // the caller passed in.
      TableTransferSettings effectiveOptions = options.copy();
      // When mode flag 1 and state flag 32 are both set, state flag 32 is cleared (&= -33 clears
      // exactly the bit of value 32) and a warning is logged that column data type alteration is
      // disabled.
      if (effectiveOptions.hasModeFlag(1) && effectiveOptions.hasStateFlag(32)) {
         effectiveOptions.stateFlags &= -33;
         this.writeLog(2, new StringBuilder().append("[").append(this.getVersion()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), "The column data type alteration is disabled.", null);
      }

      // The target name is shortened to the identifier limit before the base transfer runs, so the
      // created or written table matches the names other methods look up.
      return super.execute2(resultSet, truncateTable(table, this.maxNameLength), effectiveOptions);
   }

   @Override
   public void mergeTables(TableReference source, TableReference target, TableTransferSettings options) throws Exception {
      // Merging is refused with a ParameterException unless the server version check passes.
      if (!this.isServerVersionAtLeast()) {
         throw new ParameterException(SqlErrors.format("The merge operation is not supported in {0} data base.", new Object[]{this.getProviderName()}));
      } else {
         // Catalog, schema and table are case-normalised before the column lookup so that the
         // metadata query matches how names are stored.
         TableReference targetTable = new TableReference(this.toIdentifierCase(target.getCatalog()), this.toIdentifierCase(target.getSchema()), this.toIdentifierCase(target.getTable()));
         ColumnInfo2[] columns = this.getColumns2(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
         ArrayList columnNames = new ArrayList();
         ArrayList keyIndexes = new ArrayList();
         int columnCount = columns.length;

         for(int i = 0; i < columnCount; ++i) {
            ColumnInfo2 column = columns[i];
            columnNames.add(column.getName());
            // Collects the positions of columns that TableBuilder.isKeyColumn classes as keys for
            // these options; the list is turned into an int array and passed to buildMergeSql.
            if (TableBuilder.isKeyColumn(column, options)) {
               keyIndexes.add(i);
            }
         }

         int[] keys = new int[keyIndexes.size()];

         for(int i = 0; i < keys.length; ++i) {
            keys[i] = (Integer)keyIndexes.get(i);
         }

         // Both names are shortened to the identifier limit and rendered as SQL table names before
         // the statement text is assembled.
         String sql = this.buildMergeSql(this.getTableNameSql(truncateTable(target, this.maxNameLength)), this.getTableNameSql(truncateTable(source, this.maxNameLength)), columnNames, keys);
         this.executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
      }
   }

   /**
    * Builds one INSERT ... SELECT ... ON DUPLICATE KEY UPDATE statement, so MySQL matches rows on
    * the target table's own primary and unique keys. For columns [id, name] it gives INSERT INTO T
    * SELECT q(id),q(name) FROM S AS B ON DUPLICATE KEY UPDATE q(id)=B.q(id),q(name)=B.q(name),
    * where q is quoteIdentifier.
    */
   private String buildMergeSql(String target, String source, List<String> columnNames, int[] keys) throws Exception {
      StringBuilder selectList = new StringBuilder();
      StringBuilder updateList = new StringBuilder();

      for (int i = 0; i < columnNames.size(); ++i) {
         String columnName = columnNames.get(i);
         // updateList is empty only before the first column, so a comma goes before every column
         // except the first in both lists.
         if (updateList.length() > 0) {
            selectList.append(",");
            updateList.append(",");
         }

         selectList.append(this.quoteIdentifier(columnName));
         updateList.append(this.quoteIdentifier(columnName)).append("=").append("B.").append(this.quoteIdentifier(columnName));
      }

      return "INSERT INTO " + target + " SELECT " + selectList.toString() + " FROM " + source + " AS B ON DUPLICATE KEY UPDATE " + updateList.toString();
   }

   @Override
   public void mergeTablesByColumns(TableReference source, TableReference target, ColumnInfo2[] sourceColumns, ColumnInfo2[] targetColumns) throws Exception {
      String sourceName = this.getTableNameSql(truncateTable(source, this.maxNameLength));
      String targetName = this.getTableNameSql(truncateTable(target, this.maxNameLength));
      StringBuilder selectList = new StringBuilder();
      StringBuilder updateList = new StringBuilder();

      for(int i = 0; i < sourceColumns.length; ++i) {
         String columnName = sourceColumns[i].getName();
         if (updateList.length() > 0) {
            selectList.append(",");
            updateList.append(",");
         }

         selectList.append(this.quoteIdentifier(columnName));
         updateList.append(this.quoteIdentifier(columnName)).append("=").append("B.").append(this.quoteIdentifier(columnName));
      }

      String sql = "INSERT INTO " + targetName + " SELECT " + selectList.toString() + " FROM " + sourceName + " AS B ON DUPLICATE KEY UPDATE " + updateList.toString();
      this.executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
   }

   @Override
   public void upsertTables(TableReference temp, TableReference target, TableTransferSettings options) throws Exception {
      TableReference targetTable = new TableReference(this.toIdentifierCase(target.getCatalog()), this.toIdentifierCase(target.getSchema()), this.toIdentifierCase(target.getTable()));
      TableReference tempTable = new TableReference(this.toIdentifierCase(temp.getCatalog()), this.toIdentifierCase(temp.getSchema()), this.toIdentifierCase(temp.getTable()));
      String keyColumn = options.keyColumn;
      String targetName = this.getTableNameSql(truncateTable(targetTable, this.maxNameLength));
      String tempName = this.getTableNameSql(truncateTable(tempTable, this.maxNameLength));
      String statement = "";
      String sql;
      // Key-only matching takes the explicit-column path, which reads the target's columns; any
      // other case uses the plain form, which inserts temp rows only when mode flag 4 is clear.
      if (options.matchByKey && options.keyOnly) {
         sql = this.buildSyncTableSql(targetTable, tempTable, keyColumn);
      } else {
         sql = this.buildSyncSql(targetName, tempName, keyColumn, !options.hasModeFlag(4));
      }

      // The chosen text may hold two statements separated by ';', and both are sent as one
      // command.
      this.executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
   }

   /**
    * Closes each active target row whose key matches a row in the temp table, by marking it
    * inactive and setting its end value to the temp row's start value; it then optionally appends
    * every temp row with SELECT *, which relies on both tables having the same column order. The
    * UPDATE must come first, or the freshly inserted active rows would match the key and be closed
    * as well. Here keyColumn is used as given, without quoting.
    */
   protected String buildSyncSql(String target, String temp, String keyColumn, boolean insertRows) throws Exception {
      String sql = "UPDATE " + target + " AS TARGET, " + temp + " AS TEMP SET TARGET._cdatasync_active = false, TARGET._cdatasync_end = TEMP._cdatasync_start WHERE TARGET." + keyColumn + " = TEMP." + keyColumn + " AND TARGET._cdatasync_active = true;";
      if (insertRows) {
         sql = sql + "INSERT INTO " + target + " SELECT * FROM " + temp;
      }

      return sql;
   }

   /**
    * Keyed variant of buildSyncSql: it quotes every identifier and names the target's columns
    * explicitly in the INSERT, so column order in the temp table does not matter. Only temp rows
    * whose active flag equals 1 are copied, after matching active target rows have been closed.
    */
   protected String buildSyncTableSql(TableReference target, TableReference temp, String keyColumn) throws Exception {
      ColumnInfo2[] columns = this.getColumns2(target.getCatalog(), target.getSchema(), target.getTable());
      String targetName = this.getTableNameSql(truncateTable(target, this.maxNameLength));
      String tempName = this.getTableNameSql(truncateTable(temp, this.maxNameLength));
      StringBuilder sql = new StringBuilder();
      sql.append("UPDATE " + targetName + " AS TARGET, " + tempName + " AS TEMP SET TARGET." + this.quoteIdentifier("_cdatasync_active") + " = false, TARGET." + this.quoteIdentifier("_cdatasync_end") + " = TEMP." + this.quoteIdentifier("_cdatasync_start") + " WHERE TARGET." + this.quoteIdentifier(keyColumn) + " = TEMP." + this.quoteIdentifier(keyColumn) + " AND TARGET." + this.quoteIdentifier("_cdatasync_active") + " = true;");
      sql.append("INSERT INTO " + targetName + " (");

      // Emits each target column name with ", " between them and ")" after the last; for [a, b]
      // this gives (q(a), q(b)).
      for(int i = 0; i < columns.length; ++i) {
         sql.append(this.quoteIdentifier(columns[i].getName()));
         if (i != columns.length - 1) {
            sql.append(", ");
         } else {
            sql.append(")");
         }
      }

      sql.append(" SELECT ");

      for(int i = 0; i < columns.length; ++i) {
         sql.append(this.quoteIdentifier(columns[i].getName()));
         if (i != columns.length - 1) {
            sql.append(", ");
         }
      }

      sql.append(" FROM " + tempName + " WHERE " + tempName + "." + this.quoteIdentifier("_cdatasync_active") + " = 1;");
      return sql.toString();
   }

   @Override
   public String getTempKeyword(boolean temp) throws Exception {
       // MySQL creates temporary tables with CREATE TEMPORARY TABLE, so the keyword is returned
       // only when temp is true.
       return temp ? "TEMPORARY" : "";
   }

   @Override
   public String buildUpdateSql(TableReference tableName, String columnName, String tableName2, ArrayList<String> columnNames2) throws Exception {
      String tableNameStringEscaped = tableName.getQuoted();
      StringBuilder querySql = new StringBuilder();
      querySql.append("UPDATE ").append(tableNameStringEscaped).append(" INNER JOIN (").append(tableName2).append(") DR ").append("ON ");
      for (int i = 0; i < columnNames2.size(); i++) {
         String str = columnNames2.get(i);
         if (i > 0) {
            querySql.append(" AND ");
         }
         querySql.append(tableNameStringEscaped).append(".").append(str).append(" = ").append("DR.").append(str);
      }
      querySql.append(" SET ").append(tableNameStringEscaped).append(".").append(columnName).append(" = ").append(convertValue(Boolean.valueOf(true), 16, 0));
      return querySql.toString();
   }

   @Override
   public TableReference createTempTableFrom(TableReference source, TableReference temp, boolean dropExisting, TableTransferSettings options) throws Exception {
      // The temp name is shortened before case-normalising, and the normalised reference is what
      // gets returned, so callers use the name the table was actually created under.
      temp = truncateTable(temp, this.maxNameLength);
      temp = new TableReference(this.toIdentifierCase(temp.getCatalog()), this.toIdentifierCase(temp.getSchema()), this.toIdentifierCase(temp.getTable()));
      String tempName = this.getTableNameSql(temp);
      // With dropExisting, an old table of the same name is removed first so the CREATE below does
      // not fail because the table already exists.
      if (dropExisting) {
         DataMetadata dropCommand = new DataMetadata(new ParsedStatement("DROP TABLE IF EXISTS " + tempName, null, QueryType.UNKNOWN), 1);
         this.executeCommand(dropCommand, null, 0);
      }

      RowReader rows = null;
      String createSql = null;

      try {
         // SHOW CREATE TABLE returns the source's full DDL in its "Create Table" column; that text
         // is reused so the temp table gets the same columns, keys and options.
         rows = this.executeSimpleQuery("SHOW CREATE TABLE " + this.getTableNameSql(source), null);
         if (rows.next()) {
            createSql = rows.getString("Create Table");
            if (StringUtils2.isBlank(createSql)) {
               // A blank DDL text aborts with an error naming both the temp and the source table.
               throw SqlErrors.createException(this.getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{tempName, StringUtils2.formatMessage("Unable to retrieve the create table information for the original table '{0}'.", source.getQuoted())});
            }

            // The DDL's table name is replaced with the temp name; everything after the name is
            // kept unchanged.
            createSql = this.readSqliteForeignKeys(createSql, tempName);
         }
      } finally {
         if (rows != null) {
            rows.close();
         }

      }

      DataMetadata createCommand = new DataMetadata(new ParsedStatement(createSql, null, QueryType.UNKNOWN), 1);
      this.executeCommand(createCommand, null, 0);
      // Returns the shortened, case-normalised reference, not the one the caller passed in.
      return temp;
   }

   @Override
   public void lockTables(List<TableReference> tables, int lockType) throws Exception {
      // A null or empty list issues no statement.
      if (tables != null && tables.size() != 0) {
         StringBuilder sql = null;
         String lockMode;
         // Bit 1 is tested first, so a lockType with both bits 1 and 2 set locks for READ; a value
         // with neither bit throws. For tables a and b with lockType 2 the statement is LOCK
         // TABLES a WRITE,b WRITE.
         if ((lockType & 1) != 0) {
            lockMode = "READ";
         } else {
            if ((lockType & 2) == 0) {
               throw new DatabaseException("MySQLDataAccess", "The lockType is not supported.");
            }

            lockMode = "WRITE";
         }

         for(int i = 0; i < tables.size(); ++i) {
            if (sql == null) {
               sql = new StringBuilder();
               sql.append("LOCK TABLES ");
            }

            sql.append(this.identifierCase.quote((tables.get(i)).getQuoted())).append(" ").append(lockMode);
            if (i != tables.size() - 1) {
               sql.append(",");
            }
         }

         if (sql != null) {
            DataMetadata command = new DataMetadata(ParsedStatement.parse(sql.toString()), 1);
            this.executeCommand(command, null, 0);
         }

      }
   }

   @Override
   public void unlockTables() throws Exception {
      // MySQL releases every table lock held by the session at once, so unlock takes no table
      // list.
      ParsedStatement statement = new ParsedStatement("UNLOCK TABLES", null, QueryType.UNKNOWN);
      DataMetadata command = new DataMetadata(statement, 1);
      this.executeCommand(command, null, 0);
   }

   @Override
   protected void openConnectionInternal(boolean option) throws Exception {
      // The tablenamemaxsize setting sets the identifier limit, with 64 as the fallback. Values
      // above 64 and -1 are forced to 64; for example "100" becomes 64 and "30" stays 30. It is
      // set before the base class opens the connection so that later name truncation sees it.
      this.maxNameLength = StringUtils2.parseIntOrDefault(this.getConnectionSetting("tablenamemaxsize"), 64);
      if (this.maxNameLength > 64 || this.maxNameLength == -1) {
         this.maxNameLength = 64;
      }

      super.openConnectionInternal(option);
   }

   @Override
   public String getProviderName() {
      return this.fullName;
   }

   @Override
   protected DatabaseDialect createDriver(String driverName, String url, HashMap<String, String> properties) throws Exception {
      // A dialect supplied at construction always wins over the driver-name lookup.
      if (this.dialect != null) {
         return this.dialect;
      } else {
         return DatabaseDialect.forDriverName(driverName);
      }
   }

   @Override
   public SessionOperations2 createBulkWriter(boolean snapshotMode){
      // Only the first call chooses between the two writer kinds: snapshot mode gets a
      // WrappedResultFactory, any other mode a MysqlBinlogSource. Later calls return the cached
      // object even if snapshotMode differs.
      if (this.connectionFactory == null) {
         if (snapshotMode) {
            this.connectionFactory = new WrappedResultFactory(this, this.dataConnection);
         } else {
            this.connectionFactory = new MysqlBinlogSource(this, this.dataConnection);
         }
      }

      return this.connectionFactory;
   }

   @Override
   protected QualifierStrippingDataAccess createQueryBuilder() {
      // Passes the limit held right now; the rewriter keeps its own copy, so a builder created
      // before openConnectionInternal does not see the clamped value. The two flags ask the base
      // rewriter to keep catalog qualifiers and strip schema qualifiers.
      return new MySqlDataContext.MySqlQueryRewriter(this, this.maxNameLength, false, true);
   }

   @Override
   protected String getTableCatalog(RowReader row) throws Exception {
      // Reads the catalog from the TABLE_CATALOG column of a metadata row.
      return row.getString("TABLE_CATALOG");
   }

   @Override
   protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
      StringBuffer sb = new StringBuffer();
      String server = properties.get("server");
      if (server == null || server.length() <= 0) {
         throw new DatabaseException("MySQL", "You must provide a server to connect.");
      }
      sb.append("jdbc:mysql://").append(server).append(":");

      String value = properties.get("port");
      if (value == null || value.length() <= 0) {
         throw new DatabaseException("MySQL", "To connect please provide a value for port.");
      }
      sb.append(value).append("/");

      value = properties.get("database");
      if (value != null && value.length() > 0) {
         sb.append(value);
      }
      // The '?' is written whether or not a database is present, so user= always follows it.
      sb.append("?");

      value = properties.get("user");
      if (value != null && value.length() > 0) {
         sb.append("user=").append(value).append("&");
      }

      value = properties.get("password");
      if (value != null && value.length() > 0) {
         sb.append("password=").append(value);
      }

      return sb.toString();
   }

   @Override
   protected String buildUnsupportedSql(String alias, String tableName, String columnName, String arg) throws Exception {
      // Every argument except alias is ignored; the result selects MySQL's LAST_INSERT_ID(), the
      // last auto-increment value generated on this connection, under that alias in backquotes.
      arg = StringUtils2.format("SELECT LAST_INSERT_ID() AS `{0}`", new String[]{alias});
      return arg;
   }

   @Override
   public Object convertValue(Object value, int sqlType, int mode) throws Exception {
      // Date-time values are turned into JDBC types here; every other value goes to the base
      // conversion.
      if (value instanceof DateTimeValue) {
         DateTimeValue dateTime = (DateTimeValue)value;
         // A java.sql.Date is produced only when the target type is 91 (DATE) and getWeekOffset
         // returns 1. Every other date-time value becomes a Timestamp built by toTimestamp, which
         // takes storeGmtDateTime into account.
         if (sqlType == 91 && dateTime.getWeekOffset() == 1) {
            return new Date(dateTime.getUnixMillis());
         } else {
            return (Timestamp) toTimestamp(dateTime, this.storeGmtDateTime);
         }
      } else {
         return super.convertValue(value, sqlType, mode);
      }
   }

   @Override
   protected int mapSqlType(int javaType) {
      // JDBC codes -4 (LONGVARBINARY) and -2 (BINARY) become -2; -3 (VARBINARY) and 2004 (BLOB)
      // stay as they are; -7 (BIT) becomes -5 (BIGINT). Every other code goes to the base mapping.
      if (javaType != -4 && javaType != -2) {
         if (javaType == -3) {
            return -3;
         } else if (javaType == 2004) {
            return 2004;
         } else if (javaType == -7) {
            return -5;
         } else {
            return super.mapSqlType(javaType);
         }
      } else {
         return -2;
      }
   }

   // Rewrites a CREATE TABLE statement so that it creates the given table name instead.
   private String readSqliteForeignKeys(String sql, String tableName) throws Exception {
      // Reads the statement as tokens: CREATE and TABLE must come first, then the whole table-name
      // clause is consumed with the MySQL query builder's rules. The text from the parser's
      // position onwards is kept, so CREATE TABLE `orders` (...) ENGINE=... with name T becomes
      // CREATE TABLE T (...) ENGINE=....
      TokenStream parser = new TokenStream(sql);
      parser.expect("CREATE");
      parser.expect("TABLE");
      ExpressionParser.consumeTableClause(parser, this.createQueryBuilder());
      return "CREATE TABLE " + tableName + " " + sql.substring(parser.getPosition());
   }

   @Override
   protected Object getResultValue(ResultSet rs, int index, int sqlType) throws Exception {
      // index is zero-based while JDBC columns start at 1, hence the + 1 in each branch. Long
      // binary (-4) is returned as a stream and long text (-1) as a string.
      if (sqlType == -4) {
         return rs.getBinaryStream(index + 1);
      } else if (sqlType == -1) {
         return rs.getString(index + 1);
      } else if (sqlType == 93) {
         Timestamp timestamp = rs.getTimestamp(index + 1);
         if (this.storeGmtDateTime) {
            return timestamp != null ? fromUtcTimestamp(timestamp) : null;
         }

         return timestamp;
      } else {
         return super.getResultValue(rs, index, sqlType);
      }
   }

   @Override
   protected Vector createTypeInfos() {
      // Builds the type catalogue used to render column DDL. In createFormat, {0} and {1} are
      // filled from the parameters named in createParams. VARCHAR and LONGTEXT both carry code 12
      // and differ in maxSize, 255 against Integer.MAX_VALUE.
      Vector<TypeInfo> typeList = new Vector<TypeInfo>();

      TypeInfo varcharType = new TypeInfo();
      varcharType.name = "VARCHAR";
      varcharType.typeCode = 12;
      varcharType.maxSize = 255;
      // {0} in a type name is filled from the parameters named in createParams, here the length.
      varcharType.createFormat = "VARCHAR({0})";
      varcharType.createParams = "length";
      varcharType.localTypeName = "VARCHAR";
      varcharType.useDefaultSize = false;
      varcharType.fixedPrecision = true;
      varcharType.maxScale = null;
      varcharType.minScale = null;
      typeList.add(varcharType);

      TypeInfo longTextType = new TypeInfo();
      longTextType.name = "LONGTEXT";
      longTextType.typeCode = 12;
      longTextType.maxSize = Integer.MAX_VALUE;
      longTextType.createFormat = "LONGTEXT";
      longTextType.createParams = null;
      longTextType.localTypeName = "VARCHAR";
      longTextType.useDefaultSize = true;
      longTextType.fixedPrecision = true;
      longTextType.maxScale = null;
      longTextType.minScale = null;
      typeList.add(longTextType);

      TypeInfo bitType = new TypeInfo();
      bitType.name = "BIT";
      bitType.typeCode = 16;
      bitType.maxSize = 5;
      bitType.createFormat = "BIT";
      bitType.createParams = null;
      bitType.localTypeName = "BIT";
      bitType.useDefaultSize = true;
      bitType.fixedPrecision = true;
      bitType.maxScale = null;
      bitType.minScale = null;
      typeList.add(bitType);

      TypeInfo longBlobType = new TypeInfo();
      longBlobType.name = "LONGBLOB";
      longBlobType.typeCode = -2;
      longBlobType.maxSize = Integer.MAX_VALUE;
      longBlobType.createFormat = "LONGBLOB";
      longBlobType.createParams = null;
      longBlobType.localTypeName = "BINARY";
      longBlobType.useDefaultSize = true;
      longBlobType.fixedPrecision = true;
      longBlobType.maxScale = null;
      longBlobType.minScale = null;
      typeList.add(longBlobType);

      TypeInfo bigIntType = new TypeInfo();
      bigIntType.name = "BIGINT";
      bigIntType.typeCode = -5;
      bigIntType.maxSize = 19;
      bigIntType.createFormat = "BIGINT";
      bigIntType.createParams = null;
      bigIntType.localTypeName = "BIGINT";
      bigIntType.useDefaultSize = true;
      bigIntType.fixedPrecision = true;
      bigIntType.maxScale = null;
      bigIntType.minScale = null;
      typeList.add(bigIntType);

      TypeInfo intType = new TypeInfo();
      intType.name = "INT";
      intType.typeCode = 4;
      intType.maxSize = 10;
      intType.createFormat = "INT";
      intType.createParams = null;
      intType.localTypeName = "INTEGER";
      intType.useDefaultSize = true;
      intType.fixedPrecision = true;
      intType.maxScale = null;
      intType.minScale = null;
      typeList.add(intType);

      TypeInfo smallIntType = new TypeInfo();
      smallIntType.name = "SMALLINT";
      smallIntType.typeCode = 5;
      smallIntType.maxSize = 5;
      smallIntType.createFormat = "SMALLINT";
      smallIntType.createParams = null;
      smallIntType.localTypeName = "SMALLINT";
      smallIntType.useDefaultSize = true;
      smallIntType.fixedPrecision = true;
      smallIntType.maxScale = null;
      smallIntType.minScale = null;
      typeList.add(smallIntType);

      TypeInfo floatType = new TypeInfo();
      floatType.name = "FLOAT";
      floatType.typeCode = 6;
      floatType.maxSize = 24;
      floatType.createFormat = "FLOAT";
      floatType.createParams = null;
      floatType.localTypeName = "FLOAT";
      floatType.useDefaultSize = true;
      floatType.fixedPrecision = true;
      floatType.maxScale = null;
      floatType.minScale = null;
      typeList.add(floatType);

      TypeInfo doubleType = new TypeInfo();
      doubleType.name = "DOUBLE";
      doubleType.typeCode = 8;
      doubleType.maxSize = 53;
      doubleType.createFormat = "DOUBLE";
      doubleType.createParams = null;
      doubleType.localTypeName = "DOUBLE";
      doubleType.useDefaultSize = true;
      doubleType.fixedPrecision = true;
      doubleType.maxScale = null;
      doubleType.minScale = null;
      typeList.add(doubleType);

      // DECIMAL takes precision and scale, with precision up to 65 and scale from 0 to 30;
      // fixedPrecision is false because both come from the column.
      TypeInfo decimalType = new TypeInfo();
      decimalType.name = "DECIMAL";
      decimalType.typeCode = 3;
      decimalType.maxSize = 65;
      decimalType.createFormat = "DECIMAL({0}, {1})";
      decimalType.createParams = "precision, scale";
      decimalType.localTypeName = "DECIMAL";
      decimalType.useDefaultSize = true;
      decimalType.fixedPrecision = false;
      decimalType.maxScale = "30";
      decimalType.minScale = "0";
      typeList.add(decimalType);

      TypeInfo dateType = new TypeInfo();
      dateType.name = "DATE";
      dateType.typeCode = 91;
      dateType.maxSize = 3;
      dateType.createFormat = "DATE";
      dateType.createParams = null;
      dateType.localTypeName = "DATE";
      dateType.useDefaultSize = true;
      dateType.fixedPrecision = true;
      dateType.maxScale = null;
      dateType.minScale = null;
      typeList.add(dateType);

      TypeInfo timeType = new TypeInfo();
      timeType.name = "TIME";
      timeType.typeCode = 92;
      timeType.maxSize = 5;
      timeType.createFormat = "TIME";
      timeType.createParams = null;
      timeType.localTypeName = "TIME";
      timeType.useDefaultSize = true;
      timeType.fixedPrecision = true;
      timeType.maxScale = null;
      timeType.minScale = null;
      typeList.add(timeType);

      // DATETIME takes a fractional-seconds precision of up to 6 digits, written as DATETIME(n).
      TypeInfo dateTimeType = new TypeInfo();
      dateTimeType.name = "DATETIME";
      dateTimeType.typeCode = 93;
      dateTimeType.maxSize = 6;
      dateTimeType.createFormat = "DATETIME({0})";
      dateTimeType.createParams = "precision";
      dateTimeType.localTypeName = "TIMESTAMP";
      dateTimeType.useDefaultSize = false;
      dateTimeType.fixedPrecision = false;
      dateTimeType.maxScale = null;
      dateTimeType.minScale = null;
      dateTimeType.enumValues = new String[]{"DATETIME"};
      typeList.add(dateTimeType);

      TypeInfo unsignedTinyIntType = new TypeInfo();
      unsignedTinyIntType.name = "UNSIGNED TINYINT";
      unsignedTinyIntType.typeCode = 994;
      unsignedTinyIntType.maxSize = 3;
      unsignedTinyIntType.createFormat = "UNSIGNED TINYINT";
      unsignedTinyIntType.createParams = null;
      unsignedTinyIntType.localTypeName = "UNSIGNED TINYINT";
      unsignedTinyIntType.useDefaultSize = true;
      unsignedTinyIntType.fixedPrecision = true;
      unsignedTinyIntType.maxScale = null;
      unsignedTinyIntType.minScale = null;
      typeList.add(unsignedTinyIntType);

      TypeInfo unsignedSmallIntType = new TypeInfo();
      unsignedSmallIntType.name = "UNSIGNED SMALLINT";
      unsignedSmallIntType.typeCode = 1005;
      unsignedSmallIntType.maxSize = 5;
      unsignedSmallIntType.createFormat = "UNSIGNED SMALLINT";
      unsignedSmallIntType.createParams = null;
      unsignedSmallIntType.localTypeName = "UNSIGNED SMALLINT";
      unsignedSmallIntType.useDefaultSize = true;
      unsignedSmallIntType.fixedPrecision = true;
      unsignedSmallIntType.maxScale = null;
      unsignedSmallIntType.minScale = null;
      typeList.add(unsignedSmallIntType);

      TypeInfo unsignedIntType = new TypeInfo();
      unsignedIntType.name = "UNSIGNED INT";
      unsignedIntType.typeCode = 1004;
      unsignedIntType.maxSize = 10;
      unsignedIntType.createFormat = "UNSIGNED INT";
      unsignedIntType.createParams = null;
      unsignedIntType.localTypeName = "UNSIGNED INTEGER";
      unsignedIntType.useDefaultSize = true;
      unsignedIntType.fixedPrecision = true;
      unsignedIntType.maxScale = null;
      unsignedIntType.minScale = null;
      typeList.add(unsignedIntType);

      TypeInfo unsignedBigIntType = new TypeInfo();
      unsignedBigIntType.name = "UNSIGNED BIGINT";
      unsignedBigIntType.typeCode = 995;
      unsignedBigIntType.maxSize = 19;
      unsignedBigIntType.createFormat = "UNSIGNED BIGINT";
      unsignedBigIntType.createParams = null;
      unsignedBigIntType.localTypeName = "UNSIGNED BIGINT";
      unsignedBigIntType.useDefaultSize = true;
      unsignedBigIntType.fixedPrecision = true;
      unsignedBigIntType.maxScale = null;
      unsignedBigIntType.minScale = null;
      typeList.add(unsignedBigIntType);

      // The entry tagged with local name UUID is stored as a 36-character VARCHAR, the same code
      // that readResultColumns assigns to columns whose type name is uniqueidentifier.
      TypeInfo uuidType = new TypeInfo();
      uuidType.name = "VARCHAR(36)";
      uuidType.typeCode = 66647;
      uuidType.maxSize = 36;
      uuidType.createFormat = "VARCHAR({0})";
      uuidType.createParams = null;
      uuidType.localTypeName = "UUID";
      uuidType.useDefaultSize = false;
      uuidType.fixedPrecision = false;
      uuidType.maxScale = null;
      uuidType.minScale = null;
      typeList.add(uuidType);

      return typeList;
   }

   @Override
   protected Hashtable createConnectionProperties(String source) throws Exception {
      // Connection properties are parsed straight from the connection string by the base parser.
      return this.parseConnectionString(source);
   }

   @Override
   protected List<UpperCaseColumnInfo> readResultColumns(ResultSet rs, StatementNode statement) throws Exception {
      ResultSetMetaData metaData = rs.getMetaData();
      int columnCount = rs.getMetaData().getColumnCount();
      ArrayList columns = new ArrayList();

      for(int i = 0; i < columnCount; ++i) {
         int column = i + 1;
         String catalogName = null;

         // Any failure while reading the catalog name is ignored and leaves it null, so one
         // unsupported metadata call does not abort reading the whole result.
         try {
            catalogName = metaData.getCatalogName(column);
         } catch (Throwable ignored) {
         }

         String schemaName = metaData.getSchemaName(column);
         String tableName = null;
         String tableAlias = null;
         // Source tables are taken from the parsed statement only when it has exactly one
         // attribute per result column, so position i refers to the same column in both; otherwise
         // the driver's table name is used, with "" for none and the alias set to that name.
         if (statement != null && statement.getAttributes() != null && statement.getAttributes().size() == columnCount) {
            TableReference sourceTable = this.getSourceTable(statement, i);
            if (sourceTable != null) {
               tableName = sourceTable.getTable();
               tableAlias = sourceTable.getAlias();
            }
         }

         if (tableName == null) {
            tableName = metaData.getTableName(column) == null ? "" : metaData.getTableName(column);
            tableAlias = tableName;
         }

         String columnLabel = metaData.getColumnLabel(column);
         boolean isKey = false;
         int dataType;
         // A BIT column of display size 1 is reported as BOOLEAN (16) and any wider BIT as
         // VARBINARY (-3); every other type goes through mapSqlType.
         if (metaData.getColumnType(column) == -7) {
            if (metaData.getColumnDisplaySize(column) == 1) {
               dataType = 16;
            } else {
               dataType = -3;
            }
         } else {
            dataType = this.mapSqlType(metaData.getColumnType(column));
         }

         String typeName = getTypeName(dataType);
         // A column whose database type name is uniqueidentifier, in any case, is reported with
         // the UUID name and code from the type catalogue.
         if (StringUtils2.equalsIgnoreCase("uniqueidentifier", metaData.getColumnTypeName(column))) {
            typeName = "UUID";
            dataType = 66647;
         }

         // Extra properties are stored as a flat name/value list: the system type name, then
         // whether the column is unsigned.
         ArrayList extendedProps = new ArrayList();
         extendedProps.add("SystemDataType");
         extendedProps.add(typeName);
         extendedProps.add("IsUnsigned");
         extendedProps.add(StringUtils2.boolToString(!metaData.isSigned(column)));
         // The ordinal is stored zero-based. Nullability is true for any value other than
         // columnNoNulls (0), so a column whose nullability is unknown is treated as nullable;
         // isKey is always false on this path.
         UpperCaseColumnInfo columnInfo = new UpperCaseColumnInfo(column - 1, catalogName, schemaName, tableName, tableAlias, columnLabel, columnLabel, dataType, 0, metaData.getColumnDisplaySize(column), metaData.getPrecision(column), metaData.getScale(column), false, false, false, metaData.isNullable(column) != 0, metaData.isReadOnly(column), isKey, metaData.isAutoIncrement(column), (String)null, (String)null, extendedProps);
         columns.add(columnInfo);
      }

      return columns;
   }

   /**
    * Turns sys_tablecolumns rows into column descriptors and attaches a foreign-key reference to
    * each column that has one.
    */
   private ColumnInfo2[] buildColumnInfo(RowReader rows, WelveVex.ColumnRef[] foreignRefs) throws Exception {
      ArrayList<ColumnInfo2> metaColumns = new ArrayList<ColumnInfo2>();
      SqlSyntax codeType = SqlSyntax.DEFAULT;
      while (rows.next()) {
         String catalogName = rows.getString("CatalogName");
         String schemaName = rows.getString("SchemaName");
         String tableName = rows.getString("TableName");
         String dataTypeName = rows.getString("ColumnName");
         // 2000 and -99 are the defaults passed to getInt for the length and the type code. The
         // BIT rule matches readResultColumns: a length of 1 gives BOOLEAN (16), any other length
         // VARBINARY (-3).
         int length = rows.getInt("Length", 2000);
         int dataTypeCode = rows.getInt("DataType", -99);
         if (dataTypeCode == -7) {
           if (length == 1) {
             dataTypeCode = 16;
           } else {
             dataTypeCode = -3;
            }
         } else {
            dataTypeCode = this.mapSqlType(dataTypeCode);
         }

         String foreignRef = null;
         if (foreignRefs != null) {
            WelveVex.ColumnRef[] refs = foreignRefs;
            int refsLength = foreignRefs.length;

            // The first reference whose column name matches, ignoring case, wins. It is written as
            // quoted catalog (or schema when useSchemas is set), table and referenced column
            // joined by dots, for example q(shop).q(customers).q(id).
            for(int refIndex = 0; refIndex < refsLength; ++refIndex) {
               WelveVex.ColumnRef reference = refs[refIndex];
               if (StringUtils2.equalsIgnoreCase(reference.columnName, dataTypeName)) {
                  StringBuilder sb = new StringBuilder();
                  if (!useSchemas) {
                     sb.append(codeType.quote(reference.catalogName));
                  } else {
                     sb.append(codeType.quote(reference.schemaName));
                  }

                  sb.append(".").append(codeType.quote(reference.tableName));
                  sb.append(".").append(codeType.quote(reference.referencedColumnName));
                  foreignRef = sb.toString();
                  break;
               }
            }
         }

         ArrayList publicTypeName = new ArrayList();
         publicTypeName.add("SystemDataType");
         publicTypeName.add(this.getTypeName(dataTypeCode));
         publicTypeName.add("IsUnsigned");
         // A column counts as unsigned when its DataTypeName text contains UNSIGNED, as in "INT
         // UNSIGNED".
         publicTypeName.add(StringUtils2.boolToString(StringUtils2.contains(rows.getString("DataTypeName"), "UNSIGNED", true)));
         ColumnInfo2 meta = new ColumnInfo2(rows.getInt("Ordinal"), catalogName, schemaName, tableName, dataTypeName, dataTypeCode, 0, length, rows.getInt("NumericPrecision"), rows.getInt("NumericScale"), rows.getBoolean("IsGeneratedColumn"), true, rows.getBoolean("IsHidden"), StringUtils2.toBoolean(rows.getString("IsNullable"), false), rows.getBoolean("IsReadOnly"), rows.getBoolean("IsKey"), rows.getBoolean("IsAutoIncrement"), rows.getString("Description"), foreignRef, publicTypeName);
         metaColumns.add(meta);
         this.logMessage(StringUtils2.format("ColumnInfo Catalog:{0}, Schema:{1}, Name:{2}, TypeName:{3}, TypeCode:{4}, Size:{5}, Precision:{6}, Scale:{7}, IsKey:{8}", new String[]{meta.getCatalog(), meta.getSchema(), meta.getName(), meta.getTypeName(), meta.getTypeCode() + "", meta.getSize() + "", meta.getPrecision() + "", meta.getScale() + "", meta.isKey() + ""}), 5);
      }

      this.logMessage("Success buildColumnInfo. Count:" + metaColumns.size(), 5);
      // Returns an empty array, not null, when the query yields no rows.
      ColumnInfo2[] result = metaColumns.toArray(new ColumnInfo2[metaColumns.size()]);
      return result;
   }

   private WelveVex.ColumnRef[] getForeignColumns(String catalog, String schema, String table) throws Exception {
      StringBuilder sb = new StringBuilder();
      ParamList params = new ParamList();
      // Always restricts the query to foreign-key rows. The scope filter is a catalog or a schema
      // depending on useSchemas, and a null value adds no filter on that level.
      sb.append("SELECT * FROM SYS_KEYCOLUMNS WHERE IsForeignKey = TRUE");
      if (!useSchemas) {
         if (catalog != null) {
            sb.append(" AND CatalogName = ?");
            params.add(new ColumnValue("catalog", catalog));
         }
      } else if (schema != null) {
         sb.append(" AND SchemaName = ?");
         params.add(new ColumnValue("schema", schema));
      }

      if (table != null) {
         sb.append(" AND TableName = ?");
         params.add(new ColumnValue("table", table));
      }

      RowReader rows = null;

      WelveVex.ColumnRef[] refArray = null;
      try {
         rows = this.executeSimpleQuery(sb.toString(), params);
         ArrayList refs = new ArrayList();
         while (rows.next()) {
            String tableColumnName = rows.getString("ColumnName");
            // Only the qualifier that matches the useSchemas mode is read; the other is left null,
            // and buildColumnInfo reads the same one back.
            String referencedCatalogName = useSchemas ? null : rows.getString("ReferencedCatalogName");
            String referencedSchemaName = useSchemas ? rows.getString("ReferencedSchemaName") : null;
            String referencedTableName = rows.getString("ReferencedTableName");
            String referencedColumnName = rows.getString("ReferencedColumnName");
            WelveVex.ColumnRef ref = new WelveVex.ColumnRef(tableColumnName, referencedCatalogName, referencedSchemaName, referencedTableName, referencedColumnName);
            refs.add(ref);
         }

         this.logMessage("Success getForeignColumns. Count:" + refs.size(), 5);
         refArray = (WelveVex.ColumnRef[])refs.toArray(new WelveVex.ColumnRef[0]);
      }
      finally {
         if (rows != null) {
            rows.close();
         }
      }

      return refArray;
   }

   /**
    * Returns true for any non-blank driver name that contains "mysql" in any letter case.
    */
   public static boolean isMySqlDriver(String driverName) {
      return !StringUtils2.isBlank(driverName) && (StringUtils2.containsIgnoreCase(driverName, "mysql") || StringUtils2.containsIgnoreCase(driverName, "cdata.jdbc.mysql.MySQLDriver"));
   }

   /**
    * Query rewriter that shortens table names to the MySQL identifier limit and translates INDEXOF
    * calls; catalog and schema stripping comes from the base class.
    */
   class MySqlQueryRewriter extends QualifierStrippingDataAccess {
      /**
       * A copy of the outer limit taken at construction; it does not follow later changes to the
       * outer field.
       */
      private int maxNameLength = -1;

      public MySqlQueryRewriter(RealDbDataAccess dataAccess, int maxNameLength, boolean stripCatalog, boolean stripSchema) {
         super(dataAccess, stripCatalog, stripSchema);
         this.maxNameLength = maxNameLength;
      }

      @Override
      protected NamedNode rewriteCall(NamedNode item) throws Exception {
         // Only column references that carry a table qualifier are checked, and the node is
         // rebuilt only when truncateTable returned a different object, that is when the name was
         // actually shortened. Wildcards, aliased and plain references are each rebuilt with their
         // own constructor so that alias and parent are kept.
         if (item instanceof ParameterExpression && item.getNamespace() != null) {
            TableReference truncated = RealDbDataAccess.truncateTable(item.getNamespace(), this.maxNameLength);
            if (truncated != item.getNamespace()) {
               if (item instanceof WildcardSelectItem) {
                  item = new WildcardSelectItem(truncated);
               } else if (item.hasAlias()) {
                  item = new ParameterExpression(truncated, item.getName(), item.getAlias(), item.getParent());
               } else {
                  item = new ParameterExpression(truncated, item.getName(), item.getParent());
               }
            }
         } else if (item instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression)item;
            // INSTR is 1-based and returns 0 when the text is absent, so subtracting 1 gives a
            // 0-based index with -1 for not found: INSTR('abc','b') = 2 gives 1. The result is
            // wrapped in ResolvedTypeRef before being returned.
            if (StringUtils2.equalsIgnoreCase(function.getName(), "INDEXOF")) {
               FunctionExpression instr = new FunctionExpression("INSTR", function.getAlias(), function.getArgs(), function.hasAlias(), function.getResultMeta());
               return new ResolvedTypeRef(new BinaryExpression2(BinaryOperator.MINUS, instr, new ValueExpression(ValueType.NUMBER, "1")));
            }
         }

         return super.rewriteCall(item);
      }

      @Override
      protected TableReference rewriteSelect(TableReference table) throws Exception {
         // Table references in FROM clauses are shortened the same way before the base rewrite
         // runs.
         TableReference truncated = RealDbDataAccess.truncateTable(table, this.maxNameLength);
         if (truncated != table) {
            return super.rewriteSelect(truncated);
         } else {
            return super.rewriteSelect(table);
         }
      }

      @Override
      protected AbstractTaggedValue rewriteValue(AbstractTaggedValue expression) throws Exception {
         if (expression instanceof FunctionExpression) {
            FunctionExpression function = (FunctionExpression)expression;
            // Same INDEXOF to INSTR minus 1 translation as rewriteCall, applied to value
            // expressions and returned without the ResolvedTypeRef wrapper.
            if (StringUtils2.equalsIgnoreCase(function.getName(), "INDEXOF")) {
               FunctionExpression instr = new FunctionExpression("INSTR", function.getAlias(), function.getArgs(), function.hasAlias(), function.getResultMeta());
               return new BinaryExpression2(BinaryOperator.MINUS, instr, new ValueExpression(ValueType.NUMBER, "1"));
            }
         }

         return super.rewriteValue(expression);
      }
   }
}
