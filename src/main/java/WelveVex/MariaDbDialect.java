/*
 * Adapts the shared data-access layer to MariaDB. It builds the JDBC connection string from the
 * server, port, database, user and password properties, and reads catalogs and schemas through
 * JDBC metadata. It also maps column values and SQL types and lists the column types it can
 * create. Merges and temp-table creation run as generated SQL through executeCommand. Temp tables
 * are made by reading the original's SHOW CREATE TABLE text and swapping in the new name.
 * Timestamps are converted from UTC when storeGmtDateTime is set.
 */
package WelveVex;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MariaDbDialect extends RealDbDataAccess {
  public static final String MARIADB_CONNECTION_CLASS = "org.mariadb.jdbc.MariaDbConnection";
  /**
   * createDriver and isMariaDbUrl both repeat this class name as a literal rather than reading
   * this constant.
   */
  public static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";

  /**
   * Removed from a URL by createConnectionProperties before the rest is parsed.
   */
  private static final String[] URL_PREFIXES = new String[] { "jdbc:mariadb:" };
  /**
   * The pattern that createConnectionProperties passes to StringUtil2.orDefault as the fallback
   * for the stripped URL.
   */
  private static final String URL_TEMPLATE = "${Server}:${Port}/${Database}";

  public MariaDbDialect(ConnectionProperties properties) {
    super(properties);
  }

  @Override
  public QueryOptions getSchema() {
    // The base class's capabilities are stored in the capabilities field and adjusted in place.
    // The property names database and server are listed as ignored names.
    this.capabilities = super.getSchema();
    this.capabilities.ignoredNames = new String[]{"database", "server"};
    this.capabilities.verified = true;
    return this.capabilities;
  }

  @Override
  protected String getTableCatalog(RowReader reader) throws Exception {
    // The catalog name is read from the TABLE_CATALOG column of the current metadata row.
    return reader.getString("TABLE_CATALOG");
  }

  @Override
  protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
    StringBuffer buffer = new StringBuffer();
    String value = properties.get("server");
    if (value != null && value.length() > 0) {
      buffer.append("jdbc:mysql://").append(value).append(":");
      value = properties.get("port");
      if (value != null && value.length() > 0) {
        buffer.append(value).append("/");
        value = properties.get("database");
        if (value != null && value.length() > 0) {
          // The "?" is written whether or not a database is present, so the user and password
          // text always follows it.
          buffer.append(value);
        }
        buffer.append("?");

        value = properties.get("user");
        if (value != null && value.length() > 0) {
          buffer.append("user=").append(value).append("&");
        }

        value = properties.get("password");
        if (value != null && value.length() > 0) {
          buffer.append("password=").append(value);
        }

        return buffer.toString();
      } else {
        // A server was given, but port is missing or empty.
        throw new DatabaseException(this.getProviderName(), "To connect please provide a value for port." );
      }
    } else {
      // Server is missing or empty, and this is checked before port.
      throw new DatabaseException(this.getProviderName(), "You must provide a server to connect." );
    }
  }

  @Override
  protected String buildUnsupportedSql(String alias, String catalog, String schema, String table) throws Exception {
    // The alias is wrapped in backticks, and the table name comes from getTableNameSql for the
    // given catalog, schema and table.
    return StringUtil2.format("SELECT LAST_INSERT_ID() AS `{0}` FROM {1}", new String[]{alias, this.getTableNameSql(new TableReference(catalog, schema, table))});
  }

  @Override
  protected QualifierStrippingDataAccess createQueryBuilder() {
    return new QualifierStrippingDataAccess(this, true, true);
  }

  @Override
  public NameList[] getCatalogs2() throws Exception {
    // ensureConnected runs first so that connection is open before its metadata is read. The call
    // is logged at level 5.
    this.ensureConnected();
    this.logMessage("Invoking getCatalogs()", 5);
    return this.readCatalogs(new RowReader(this.connection.getMetaData().getCatalogs()));
  }

  @Override
  public SchemaDescriptor[] getTables2(String catalog) throws Exception {
    this.ensureConnected();
    this.logMessage(StringUtil2.format("Invoking getSchemas({0})", new String[]{catalog}), 5);
    // A null schema pattern does not filter by schema name, so every schema of the given catalog
    // is returned.
    return this.readSchemas(new RowReader(this.connection.getMetaData().getSchemas(catalog, null)), catalog);
  }

  @Override
  public ResultAccumulator execute2(ResultSet2 resultSet, TableReference tableName, TableTransferSettings settings) throws Exception {
    // Works on a copy, so the caller's settings keep flag 32.
    TableTransferSettings copy = settings.copy();
    int flag = 32;
    // Only when mode flag 1 and state flag 32 are both set is bit 32 cleared, with a level-2 log
    // entry. For example, flags 0x23 become 0x03.
    if (copy.hasModeFlag(1) && copy.hasStateFlag(flag)) {
      copy.flags &= ~flag;
      this.writeLog(2, new StringBuilder().append("[").append(this.getVersion()).append("|Q-Id]\t[").append( "SQL ").append("|").append( "Cache ").append("] ").toString(), "The column data type alteration is disabled." , null);
    }

    return super.execute2(resultSet, tableName, copy);
  }

  @Override
  public void mergeTables(TableReference source, TableReference target, TableTransferSettings settings) throws Exception {
    // The merge runs only when isServerVersionAtLeast() is true. Otherwise a ParameterException
    // names the provider.
    if (this.isServerVersionAtLeast()) {
      // Only the target's catalog, schema and table are passed through toIdentifierCase. The
      // source name is used as given.
      TableReference normalizedTarget = new TableReference(this.toIdentifierCase(target.getCatalog()), this.toIdentifierCase(target.getSchema()), this.toIdentifierCase(target.getTable()));
      ColumnInfo2[] columns = this.getColumns2(normalizedTarget.getCatalog(), normalizedTarget.getSchema(), normalizedTarget.getTable());
      List columnNames = new ArrayList();
      ArrayList keyIndexes = new ArrayList();
      int index = 0;

      // Collects every column name in order, plus the zero-based positions of the columns that
      // TableBuilder.isKeyColumn accepts. Example: columns id, name, ts with key id give names
      // [id, name, ts] and keys [0].
      for(int count = columns.length; index < count; ++index) {
        ColumnInfo2 column = columns[index];
        String name = column.getName();
        columnNames.add(name);
        if (TableBuilder.isKeyColumn(column, settings)) {
          keyIndexes.add(index);
        }
      }

      // The boxed positions are copied into the int array that buildMergeSql takes.
      int[] keys = new int[keyIndexes.size()];

      for(int i = 0; i < keys.length; ++i) {
        keys[i] = (Integer)keyIndexes.get(i);
      }

      String sql = this.driver.buildMergeSql(this.getTableNameSql(normalizedTarget), this.getTableNameSql(source), columnNames, keys);
      // The merge runs as one command with query type UNKNOWN.
      this.executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
    } else {
      throw new ParameterException(SqlErrors.format("The merge operation is not supported in {0} data base.", new Object[]{this.getProviderName()}));
    }
  }

  @Override
  public TableReference createTempTableFrom(TableReference original, TableReference temp, boolean dropExisting, TableTransferSettings settings) throws Exception {
    // The temp name is case-converted, while the original table name is used as given.
    TableReference tempTable = new TableReference(this.toIdentifierCase(temp.getCatalog()), this.toIdentifierCase(temp.getSchema()), this.toIdentifierCase(temp.getTable()));
    String tempName = this.getTableNameSql(tempTable);
    if (dropExisting) {
      // IF EXISTS means a missing temp table raises no error.
      this.executeCommand(new DataMetadata(new ParsedStatement("DROP TABLE IF EXISTS " + tempName, null, QueryType.UNKNOWN), 1), null, 0);
    }

    RowReader reader = null;
    String createSql = null;

    try {
      // SHOW CREATE TABLE returns the original's DDL in the column named Create Table.
      reader = this.executeSimpleQuery("SHOW CREATE TABLE " + this.getTableNameSql(original), null);
      if (reader.next()) {
        String originalSql = reader.getString("Create Table");
        if (StringUtil2.isBlank(originalSql)) {
          throw SqlErrors.createException(this.getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{tempName, StringUtil2.formatMessage("Unable to retrieve the create table information for the original table '{0}'.", original.getQuoted())});
        }

        // The original DDL is reused with only its table name replaced by the temp name, so
        // columns, keys and options carry over.
        createSql = this.readSqliteForeignKeys(originalSql, tempName);
      }
    } finally {
      // The reader is closed even when reading or rewriting the DDL throws.
      if (reader != null) {
        reader.close();
      }

    }

    this.executeCommand(new DataMetadata(new ParsedStatement(createSql, null, QueryType.UNKNOWN), 1), null, 0);
    // Returns the case-converted reference, so the caller uses the same name that was created.
    return tempTable;
  }

  @Override
  public String getProviderName() {
    return "Maria";
  }

  @Override
  protected DatabaseDialect createDriver(String connectionString, String driverName, HashMap<String, String> properties) throws Exception {
    // The arguments are not used. The dialect always comes from the MariaDB driver class name.
    return DatabaseDialect.forDriverClass("org.mariadb.jdbc.Driver");
  }

  @Override
  protected Object getResultValue(ResultSet resultSet, int column, int sqlType) throws Exception {
    // Here column is zero-based and is shifted by one for JDBC. Types.LONGVARBINARY (-4) is
    // returned as a stream and LONGVARCHAR (-1) as a String.
    if (sqlType == -4) {
      return resultSet.getBinaryStream(column + 1);
    } else if (sqlType == -1) {
      return resultSet.getString(column + 1);
    } else {
      // For Types.TIMESTAMP (93), a null value stays null. Otherwise it is converted with
      // fromUtcTimestamp only when storeGmtDateTime is set.
      if (sqlType == 93) {
        Timestamp timestamp = resultSet.getTimestamp(column + 1);
        if (this.storeGmtDateTime) {
          return timestamp != null ? this.fromUtcTimestamp(timestamp) : null;
        } else {
          return timestamp;
        }
      } else {
        return super.getResultValue(resultSet, column, sqlType);
      }
    }
  }

  @Override
  protected Vector createTypeInfos() {
    // In each entry, precision carries the java.sql.Types code, such as 12 VARCHAR, -5 BIGINT or
    // 93 TIMESTAMP. Scale carries a size such as 255 or 65. typeName is the DDL text, with {0} and
    // {1} filled in, and catalog names those parameters.
    Vector types = new Vector();
    DriverTypeInfo varcharType = new DriverTypeInfo();
    varcharType.name = "VARCHAR";
    varcharType.precision = 12;
    varcharType.scale = 255;
    varcharType.typeName = "VARCHAR({0})";
    varcharType.catalog = "length";
    varcharType.schema = "VARCHAR";
    varcharType.nullable = false;
    varcharType.searchable = true;
    varcharType.comment = null;
    varcharType.remarks = null;
    types.add(varcharType);
    DriverTypeInfo longTextType = new DriverTypeInfo();
    longTextType.name = "LONGTEXT";
    longTextType.precision = 12;
    longTextType.scale = Integer.MAX_VALUE;
    longTextType.typeName = "LONGTEXT";
    longTextType.catalog = null;
    longTextType.schema = "VARCHAR";
    longTextType.nullable = true;
    longTextType.searchable = true;
    longTextType.comment = null;
    longTextType.remarks = null;
    types.add(longTextType);
    DriverTypeInfo bitType = new DriverTypeInfo();
    bitType.name = "BIT";
    bitType.precision = 16;
    bitType.scale = 5;
    bitType.typeName = "BIT";
    bitType.catalog = null;
    bitType.schema = "BIT";
    bitType.nullable = true;
    bitType.searchable = true;
    bitType.comment = null;
    bitType.remarks = null;
    types.add(bitType);
    DriverTypeInfo longBlobType = new DriverTypeInfo();
    longBlobType.name = "LONGBLOB";
    longBlobType.precision = -2;
    longBlobType.scale = Integer.MAX_VALUE;
    longBlobType.typeName = "LONGBLOB";
    longBlobType.catalog = null;
    longBlobType.schema = "BINARY";
    longBlobType.nullable = true;
    longBlobType.searchable = true;
    longBlobType.comment = null;
    longBlobType.remarks = null;
    types.add(longBlobType);
    DriverTypeInfo bigIntType = new DriverTypeInfo();
    bigIntType.name = "BIGINT";
    bigIntType.precision = -5;
    bigIntType.scale = 19;
    bigIntType.typeName = "BIGINT";
    bigIntType.catalog = null;
    bigIntType.schema = "BIGINT";
    bigIntType.nullable = true;
    bigIntType.searchable = true;
    bigIntType.comment = null;
    bigIntType.remarks = null;
    types.add(bigIntType);
    DriverTypeInfo intType = new DriverTypeInfo();
    intType.name = "INT";
    intType.precision = 4;
    intType.scale = 10;
    intType.typeName = "INT";
    intType.catalog = null;
    intType.schema = "INTEGER";
    intType.nullable = true;
    intType.searchable = true;
    intType.comment = null;
    intType.remarks = null;
    types.add(intType);
    DriverTypeInfo smallIntType = new DriverTypeInfo();
    smallIntType.name = "SMALLINT";
    smallIntType.precision = 5;
    smallIntType.scale = 5;
    smallIntType.typeName = "SMALLINT";
    smallIntType.catalog = null;
    smallIntType.schema = "SMALLINT";
    smallIntType.nullable = true;
    smallIntType.searchable = true;
    smallIntType.comment = null;
    smallIntType.remarks = null;
    types.add(smallIntType);
    DriverTypeInfo floatType = new DriverTypeInfo();
    floatType.name = "FLOAT";
    floatType.precision = 6;
    floatType.scale = 24;
    floatType.typeName = "FLOAT";
    floatType.catalog = null;
    floatType.schema = "FLOAT";
    floatType.nullable = true;
    floatType.searchable = true;
    floatType.comment = null;
    floatType.remarks = null;
    types.add(floatType);
    DriverTypeInfo doubleType = new DriverTypeInfo();
    doubleType.name = "DOUBLE";
    doubleType.precision = 8;
    doubleType.scale = 53;
    doubleType.typeName = "DOUBLE";
    doubleType.catalog = null;
    doubleType.schema = "DOUBLE";
    doubleType.nullable = true;
    doubleType.searchable = true;
    doubleType.comment = null;
    doubleType.remarks = null;
    types.add(doubleType);
    DriverTypeInfo decimalType = new DriverTypeInfo();
    decimalType.name = "DECIMAL";
    decimalType.precision = 3;
    decimalType.scale = 65;
    decimalType.typeName = "DECIMAL({0}, {1})";
    decimalType.catalog = "precision, scale";
    decimalType.schema = "DECIMAL";
    decimalType.nullable = true;
    decimalType.searchable = false;
    decimalType.comment = "30";
    decimalType.remarks = "0";
    types.add(decimalType);
    DriverTypeInfo dateType = new DriverTypeInfo();
    dateType.name = "DATE";
    dateType.precision = 91;
    dateType.scale = 3;
    dateType.typeName = "DATE";
    dateType.catalog = null;
    dateType.schema = "DATE";
    dateType.nullable = true;
    dateType.searchable = true;
    dateType.comment = null;
    dateType.remarks = null;
    types.add(dateType);
    DriverTypeInfo timeType = new DriverTypeInfo();
    timeType.name = "TIME";
    timeType.precision = 92;
    timeType.scale = 5;
    timeType.typeName = "TIME";
    timeType.catalog = null;
    timeType.schema = "TIME";
    timeType.nullable = true;
    timeType.searchable = true;
    timeType.comment = null;
    timeType.remarks = null;
    types.add(timeType);
    DriverTypeInfo dateTimeType = new DriverTypeInfo();
    dateTimeType.name = "DATETIME";
    dateTimeType.precision = 93;
    dateTimeType.scale = 8;
    dateTimeType.typeName = "DATETIME";
    dateTimeType.catalog = null;
    dateTimeType.schema = "TIMESTAMP";
    dateTimeType.nullable = true;
    dateTimeType.searchable = true;
    dateTimeType.comment = null;
    dateTimeType.remarks = null;
    types.add(dateTimeType);
    DriverTypeInfo uuidType = new DriverTypeInfo();
    // The code 66647 is also matched in convertValue, which turns any non-null value for it into
    // its toString() text.
    uuidType.name = "VARCHAR(36)";
    uuidType.precision = 66647;
    uuidType.scale = 36;
    uuidType.typeName = "VARCHAR({0})";
    uuidType.catalog = null;
    uuidType.schema = "UUID";
    uuidType.nullable = false;
    uuidType.searchable = false;
    uuidType.comment = null;
    uuidType.remarks = null;
    types.add(uuidType);
    return types;
  }

  @Override
  protected Hashtable createConnectionProperties(String url) throws Exception {
    // Strips the jdbc:mariadb: prefix and falls back to the placeholder pattern, then lets
    // Converters.parse turn the rest into properties.
    url = stripPrefix(url, URL_PREFIXES);
    url = StringUtil2.orDefault(url, "${Server}:${Port}/${Database}");
    return Converters.parse(url);
  }

  @Override
  public Object convertValue(Object value, int targetType, int scale) throws Exception {
    if (value instanceof DateTimeValue) {
      // A DateTimeValue is turned into a timestamp by toTimestamp, with storeGmtDateTime passed
      // on. The target type is not consulted for it.
      return this.toTimestamp((DateTimeValue)value, this.storeGmtDateTime);
    } else {
      // Any non-null value for type 66647 becomes a String, and every other case goes to the base
      // conversion.
      return targetType == 66647 && value != null ? value.toString() : super.convertValue(value, targetType, scale);
    }
  }

  public static boolean isMariaDbUrl(String value) {
    return !StringUtil2.isBlank(value) && (StringUtil2.containsIgnoreCase(value, "MARIA") || StringUtil2.containsIgnoreCase(value, "org.mariadb.jdbc.Driver"));
  }

  @Override
  protected int mapSqlType(int sqlType) {
    // The three binary kinds LONGVARBINARY (-4), BINARY (-2) and VARBINARY (-3) all map to -2.
    // BLOB (2004) is kept, and anything else goes to the base mapping.
    if (sqlType != -4 && sqlType != -2 && sqlType != -3) {
      return sqlType == 2004 ? 2004 : super.mapSqlType(sqlType);
    } else {
      return -2;
    }
  }

  // Rewrites the original CREATE TABLE statement so that it creates the given table instead
  private String readSqliteForeignKeys(String createSql, String tableName) throws Exception {
    // Consumes CREATE, TABLE and the table identifier, then keeps everything from the cursor
    // position on. For example, CREATE TABLE `a` (id INT) with the name `t` becomes CREATE TABLE
    // `t` followed by the remaining (id INT) text.
    TokenStream cursor = new TokenStream(createSql);
    cursor.expect("CREATE");
    cursor.expect("TABLE");
    ExpressionParser.skipTableIdentifier(cursor, this.driver.getMetaDataFactory());
    return "CREATE TABLE " + tableName + " " + createSql.substring(cursor.getPosition());
  }
}
