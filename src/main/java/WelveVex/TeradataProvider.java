/*
 * Tailors the generic CDataDatabase to a Databricks target, recognised by URL or driver class
 * name. It adjusts capability flags on connect and on schema lookup, rewrites CREATE TEMP and
 * ALTER ... ADD statements before base SQL generation, builds staging, flag-update, MERGE and
 * INSERT text for upserts and history tracking, and reports a fixed list of column types. Upserts
 * run merge then insert, except in mode 4, where only the merge runs.
 */
package WelveVex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class TeradataProvider extends CDataDatabase {
  public static final String DRIVER_CLASS_NAME = "cdata.jdbc.databricks.DatabricksDriver";
  
  public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.databricks.DatabricksConnection";
  
  public TeradataProvider(ConnectionProperties properties) {
    super(properties);
  }
  
  @Override
  protected void openConnectionInternal(boolean reconnect) throws Exception {
    super.openConnectionInternal(reconnect);
    // Set after the base open, which may rebuild capabilities.
    this.capabilities.cached = true;
  }
  
  @Override
  public QueryOptions getSchema() {
    (this.capabilities = super.getSchema()).compact = true;
    return this.capabilities;
  }
  
  @Override
  public String buildSql(StatementNode node) throws Exception {
    if (node instanceof CreateTableStatement) {
      CreateTableStatement createTableStatement = (CreateTableStatement)node;
      String modifiers = createTableStatement.getModifiers();
      // TEMP or TEMPORARY, in any letter case, is cleared so the table is created as an ordinary
      // one; any other modifiers pass through.
      if (StringUtil.equalsIgnoreCase(modifiers, "TEMP") || 
        StringUtil.equalsIgnoreCase(modifiers, "TEMPORARY"))
        createTableStatement.setModifiers(""); 
    } else if (node instanceof AlterTableNode) {
      AlterTableNode alterTableStatement2 = (AlterTableNode)node;
      if (alterTableStatement2.getAlteration().getSource() == AlterOperation.ADD_COLUMN) {
        String sql = alterTableStatement2.toString();
        String upperSql = sql.toUpperCase();
        // Only ADD COLUMN alterations whose text has " ADD " after position 0 are rewritten; e.g.
        // "ALTER TABLE t ADD c INT" becomes "ALTER TABLE t ADD COLUMN (c INT)". The index is found
        // in the upper-cased copy and applied to the original text, and addIndex + 5 lands just
        // past the space after ADD.
        if (upperSql.indexOf(" ADD ") > 0) {
          int addIndex = upperSql.indexOf(" ADD ");
          // Databricks expects ADD COLUMN (...) with the column definition in parentheses
          return sql.substring(0, addIndex + 5) + "COLUMN (" + sql

            .substring(addIndex + 5) + ")";
        } 
      } 
    } 
    // Every statement not returned above, including a CREATE TABLE with its modifiers cleared,
    // goes through base generation.
    return super.buildSql(node);
  }
  
  @Override
  public TableReference prepareTempTable(TableReference table, String selectSql, ArrayList<String> keyColumns) throws Exception {
    // The name comes from a hash of catalog, schema and table, so repeated calls for one table
    // reuse one name; dropping first clears any table left from an earlier call before
    // createTableAs fills it from selectSql.
    String tempName = "t_temp_delete_" + getTableNameHash(table
        .getCatalog(), table
        .getSchema(), table
        .getTable());
    TableReference tableName = new TableReference(table.getCatalog(), table.getSchema(), tempName);
    dropTable(tableName, true);
    createTableAs(tableName, selectSql, null, false);
    return tableName;
  }
  
  @Override
  public String buildUpdateSql(TableReference table, String flagColumn, String sourceTable, ArrayList<String> keyColumns) throws Exception {
    // The first builder collects the key list for the subquery's SELECT, the second the join
    // predicate; keys id and ver give "id, ver" and "D.id = S.id AND D.ver = S.ver".
    StringBuilder stringBuilder1 = new StringBuilder();
    StringBuilder stringBuilder2 = new StringBuilder();
    for (int i = 0; i < keyColumns.size(); i++) {
      String column = keyColumns.get(i);
      if (i > 0) {
        stringBuilder1.append(", ");
        stringBuilder2.append(" AND ");
      } 
      stringBuilder1.append(column);
      stringBuilder2.append("D.").append(column).append(" = S.").append(column);
    } 
    // The flag is set to boolean true as rendered by convertValue with type code 16
    // (java.sql.Types.BOOLEAN), and only on target rows with a key match in sourceTable.
    return "UPDATE " + table

      .getQuoted() + " AS D " + "SET " + flagColumn + " = " + 
      convertValue(Boolean.valueOf(true), 16, 0) + " " + "WHERE EXISTS (" + "SELECT " + stringBuilder1

      .toString() + " " + "FROM " + sourceTable + " AS S " + "WHERE " + stringBuilder2 + ")";
  }
  
  /**
   * False for null or empty; otherwise a case-insensitive substring test, so any URL containing
   * databricks matches.
   */
  public static boolean isDatabricksUrl(String url) {
    return (!StringUtil.isNullOrEmpty(url) && (StringUtil.containsIgnoreCase(url, "databricks") || 
      StringUtil.containsIgnoreCase(url, "cdata.jdbc.databricks.DatabricksDriver")));
  }
  
  @Override
  public void upsertTables(TableReference sourceTable, TableReference targetTable, TableTransferSettings settings) throws Exception {
    // Both names are rebuilt with identifier case applied to each part before any SQL is built
    // from them.
    TableReference tableName1 = new TableReference(toIdentifierCase(targetTable.getCatalog()), toIdentifierCase(targetTable.getSchema()), toIdentifierCase(targetTable.getTable()));
    TableReference tableName2 = new TableReference(toIdentifierCase(sourceTable.getCatalog()), toIdentifierCase(sourceTable.getSchema()), toIdentifierCase(sourceTable.getTable()));
    String keyColumn = settings.keyColumn;
    // History tracking with latestOnly uses the latest-row-per-key statements; mode 4 runs the
    // merge alone; otherwise merge runs before insert, since rows inserted first could meet the
    // merge's key and active test and be closed at once.
    if (settings.trackHistory && settings.latestOnly) {
      String sql = buildSyncSql(tableName1, tableName2, keyColumn, false);
      executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
      sql = buildSyncSql(tableName1, tableName2, keyColumn, true);
      executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
    } else if (settings.hasMode(4)) {
      String sql = buildMergeSql(tableName1, tableName2, keyColumn, false);
      executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
    } else {
      String sql = buildMergeSql(tableName1, tableName2, keyColumn, false);
      executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
      sql = buildMergeSql(tableName1, tableName2, keyColumn, true);
      executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);
    } 
  }
  
  @Override
  protected Vector createTypeInfos() throws SQLException {
    // One entry per supported type; sqlType holds java.sql.Types codes, e.g. 12 VARCHAR, -5 BIGINT
    // and 93 TIMESTAMP, and BIT is reported with 16, the BOOLEAN code.
    Vector<DriverTypeInfo> vector = new Vector();
    DriverTypeInfo procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "VARCHAR";
    procedureParameter.sqlType = 12;
    // Variable-length types report Integer.MAX_VALUE as their precision.
    procedureParameter.precision = Integer.MAX_VALUE;
    procedureParameter.typeFormat = "VARCHAR";
    procedureParameter.createParams = "length";
    procedureParameter.localTypeName = "VARCHAR";
    procedureParameter.fixedSize = false;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    // Only the DECIMAL entry sets defaults; every other entry leaves defaultPrecision and
    // defaultScale null.
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "BIT";
    procedureParameter.sqlType = 16;
    procedureParameter.precision = 1;
    procedureParameter.typeFormat = "BIT";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "BIT";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "BINARY";
    procedureParameter.sqlType = -2;
    procedureParameter.precision = Integer.MAX_VALUE;
    // The {0} placeholder lines up with the single length parameter named in createParams.
    procedureParameter.typeFormat = "BINARY({0})";
    procedureParameter.createParams = "length";
    procedureParameter.localTypeName = "BINARY";
    procedureParameter.fixedSize = false;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "BIGINT";
    procedureParameter.sqlType = -5;
    procedureParameter.precision = 19;
    procedureParameter.typeFormat = "BIGINT";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "BIGINT";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "INTEGER";
    procedureParameter.sqlType = 4;
    procedureParameter.precision = 10;
    procedureParameter.typeFormat = "INTEGER";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "INTEGER";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "SMALLINT";
    procedureParameter.sqlType = 5;
    procedureParameter.precision = 5;
    procedureParameter.typeFormat = "SMALLINT";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "SMALLINT";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "FLOAT";
    procedureParameter.sqlType = 6;
    procedureParameter.precision = 24;
    procedureParameter.typeFormat = "FLOAT";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "FLOAT";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "DOUBLE";
    procedureParameter.sqlType = 8;
    procedureParameter.precision = 53;
    procedureParameter.typeFormat = "DOUBLE";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "DOUBLE";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "DECIMAL";
    procedureParameter.sqlType = 3;
    procedureParameter.precision = 38;
    // Placeholders follow createParams order, precision then scale, with defaults of 38 and 0.
    procedureParameter.typeFormat = "DECIMAL({0},{1})";
    procedureParameter.createParams = "precision, scale";
    procedureParameter.localTypeName = "DECIMAL";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = false;
    procedureParameter.defaultPrecision = "38";
    procedureParameter.defaultScale = "0";
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "DATE";
    procedureParameter.sqlType = 91;
    procedureParameter.precision = 3;
    procedureParameter.typeFormat = "DATE";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "DATE";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "TIME";
    procedureParameter.sqlType = 92;
    procedureParameter.precision = 5;
    procedureParameter.typeFormat = "TIME";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "TIME";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    procedureParameter = new DriverTypeInfo();
    procedureParameter.typeName = "TIMESTAMP";
    procedureParameter.sqlType = 93;
    procedureParameter.precision = 8;
    procedureParameter.typeFormat = "TIMESTAMP";
    procedureParameter.createParams = null;
    procedureParameter.localTypeName = "TIMESTAMP";
    procedureParameter.fixedSize = true;
    procedureParameter.simpleType = true;
    procedureParameter.defaultPrecision = null;
    procedureParameter.defaultScale = null;
    vector.add(procedureParameter);
    return vector;
  }
  
  @Override
  public ResultAccumulator execute2(ResultSet2 resultSet, TableReference table, TableTransferSettings settings) throws Exception {
    // Flags are cleared on the result of settings.copy(), which is the object the base call
    // receives.
    settings = settings.copy();
    // In mode 1, alter flags 32 and 16 are masked off: 0xFFFFFFDF is ~32 and 0xFFFFFFEF is ~16, so
    // a value of 48 becomes 16 and then 0, each change logged.
    if (settings.hasMode(1)) {
      if (settings.hasAlterFlag(32)) {
        settings.alterFlags &= 0xFFFFFFDF;
        // Logged at level 2 under the driver version and a fixed SQL and Cache tag.
        writeLog(2, "[" + getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "The column data type alteration is disabled.", null);
      } 
      if (settings.hasAlterFlag(16)) {
        settings.alterFlags &= 0xFFFFFFEF;
        writeLog(2, "[" + getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " + "] ", "The column size alteration is disabled.", null);
      } 
    } 
    return super.execute2(resultSet, table, settings);
  }
  
  protected String buildMergeSql(TableReference targetTable, TableReference sourceTable, String keyColumn, boolean insert) throws Exception {
    // Both names are cut to maxNameLength before being rendered as SQL.
    String target = getTableNameSql(truncateTable(targetTable, this.maxNameLength));
    String source = getTableNameSql(truncateTable(sourceTable, this.maxNameLength));
    // The insert form copies every source column by position, so source and target must share
    // column order.
    if (insert)
      return "INSERT INTO " + target + " SELECT * FROM " + source; 
    // The merge closes active target rows whose key appears in the source: active becomes false
    // and _cdatasync_end takes the source row's _cdatasync_start. Target rows with no match are
    // left alone.
    return "MERGE INTO " + target + " AS A " + "USING " + source + " AS B " + "ON (" + "A." + quoteIdentifier(keyColumn) + " = B." + quoteIdentifier(keyColumn) + " AND " + "A." + quoteIdentifier("_cdatasync_active") + " = true) " + "WHEN MATCHED THEN UPDATE SET " + "A." + quoteIdentifier("_cdatasync_active") + " = False, " + "A." + quoteIdentifier("_cdatasync_end") + " = B." + quoteIdentifier("_cdatasync_start") + ";";
  }
  
  protected String buildSyncSql(TableReference targetTable, TableReference sourceTable, String keyColumn, boolean insert) throws Exception {
    // Column names come from the target table's metadata and serve both as the insert list and as
    // the selected source columns.
    ColumnInfo2[] columns = getColumns2(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getTable());
    String target = getTableNameSql(truncateTable(targetTable, this.maxNameLength));
    String source = getTableNameSql(truncateTable(sourceTable, this.maxNameLength));
    StringBuilder stringBuilder = new StringBuilder();
    if (insert) {
      stringBuilder.append("INSERT INTO " + target + " (");
      for (int i = 0; i < columns.length; i++) {
        stringBuilder.append(quoteIdentifier(columns[i].getName()));
        // A separator follows every column except the last, which gets the closing parenthesis
        // instead; columns id and name yield (id, name) with each name quoted.
        if (i != columns.length - 1) {
          stringBuilder.append(", ");
        } else {
          stringBuilder.append(")");
        } 
      } 
      stringBuilder.append(" SELECT ");
      for (int i = 0; i < columns.length; i++) {
        stringBuilder.append("`A`.");
        stringBuilder.append(quoteIdentifier(columns[i].getName()));
        if (i != columns.length - 1)
          stringBuilder.append(", "); 
      } 
      stringBuilder.append(" FROM " + source + " AS `A` ");
      // Subquery B holds the latest _cdatasync_start per key; joining on key and that value keeps
      // only each key's newest source rows, and only those whose active column is 1 are inserted.
      // Two rows sharing a key and the same latest start both survive.
      stringBuilder.append("INNER JOIN (SELECT " + quoteIdentifier(keyColumn) + ", " + "max(" + quoteIdentifier("_cdatasync_start") + ") AS `T` FROM " + source + " " + "GROUP BY " + quoteIdentifier(keyColumn) + ") AS `B` ");
      stringBuilder.append("ON " + "`A`." + quoteIdentifier(keyColumn) + " = " + "`B`." + quoteIdentifier(keyColumn));
      stringBuilder.append(" WHERE " + "`A`." + quoteIdentifier("_cdatasync_start") + " = `B`.`T` AND " + "`A`." + quoteIdentifier("_cdatasync_active") + " = 1;");
    } else {
      // The merge side builds the same latest-per-key set as C without the active filter, then
      // closes matching active target rows, setting _cdatasync_end to C's start.
      stringBuilder.append("MERGE INTO " + target + " AS A USING (SELECT ");
      for (int i = 0; i < columns.length; i++) {
        stringBuilder.append("`A`.");
        stringBuilder.append(quoteIdentifier(columns[i].getName()));
        if (i != columns.length - 1)
          stringBuilder.append(", "); 
      } 
      stringBuilder.append(" FROM " + source + " AS `A` " + "INNER JOIN (SELECT " + quoteIdentifier(keyColumn) + ", " + "MAX(`_cdatasync_start`) AS `T` FROM ");
      stringBuilder.append(source + " " + "GROUP BY " + quoteIdentifier(keyColumn) + ") AS `B` " + "ON " + "`A`." + quoteIdentifier(keyColumn) + " = " + "`B`." + quoteIdentifier(keyColumn));
      // The subquery closes here, and its alias C feeds the ON clause that follows.
      stringBuilder.append(" WHERE " + "`A`.`_cdatasync_start` = `B`.`T`)");
      stringBuilder.append(" AS `C` ON (" + "`A`." + quoteIdentifier(keyColumn) + " = " + "`C`." + quoteIdentifier(keyColumn) + " AND " + "`A`." + quoteIdentifier("_cdatasync_active") + " = true) " + "WHEN MATCHED THEN UPDATE SET " + "`A`." + quoteIdentifier("_cdatasync_active") + " = False, " + "`A`." + quoteIdentifier("_cdatasync_end") + " = `C`." + quoteIdentifier("_cdatasync_start") + ";");
    } 
    return stringBuilder.toString();
  }
}
