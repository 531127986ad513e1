/*
 * Adapts a JDBC data access class to a driver that publishes its metadata through system tables
 * (sys_catalogs, sys_schemas, sys_tables, sys_tabletypes, SYS_SQLINFO) and accepts MERGE and
 * UPSERT statements. When a connection opens, the driver's capability rows are read into the
 * options from getSchema and kept as capabilities. The table and view type names are then loaded
 * into two arrays that getProcedures2 uses to split its table listing; rollback clears those
 * arrays. Other methods build SQL text for sync updates, merges, upserts and temp tables, or
 * adjust transfer settings to the driver's DDL and DML flags before delegating to the base class.
 */
package WelveVex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CDataDatabase extends RealDbDataAccess implements ExpressionEvaluator
{
    /**
     * Row names that readSqlInfo recognises in SYS_SQLINFO; readSqlInfo compares against literal
     * strings with the same text.
     */
    private static final String SUPPORT_TRANSACTION = "support_transaction";
    private static final String SQL_CAP = "sql_cap";
    private static final String MERGE_ALWAYS = "merge_always";
    private static final String SUPPORTS_MULTIPLE_CATALOGS = "supports_multiple_catalogs";
    private static final String SUPPORTS_MULTIPLE_SCHEMAS = "supports_multiple_schemas";
    private static final String REPLICATION_SKIP_TABLES = "replication_skip_tables";
    private static final String REPLICATION_MIN_DATE_QUERY = "replication_min_date_query";
    private static final String REPLICATION_MIN_FUNCTION = "replication_min_function";
    private static final String REPLICATION_START_DATE = "replication_start_date";
    private static final String REPLICATION_MAX_DATE_QUERY = "replication_max_date_query";
    private static final String REPLICATION_MAX_FUNCTION = "replication_max_function";
    private static final String IGNORE_INTERVALS_ON_INITIAL_REPLICATE = "ignore_intervals_on_initial_replicate";
    private static final String CHECKCACHE_USE_PARENTID = "checkcache_use_parentid";
    private static final String REPLICATION_TIMECHECK_COLUMNS = "replication_timecheck_columns";
    private static final String KEY_PROPERTIES = "key_properties";
    /**
     * Type names whose sys_tabletypes TYPE is TABLE or VIEW. Both stay null unless loadTableTypes
     * found at least one row of either kind. If only one kind is found, the other becomes a
     * zero-length array, and readTables then drops every row for it. For example, with only TABLE
     * types, the view half of an unfiltered getProcedures2 call returns nothing.
     */
    private String[] tableTypes;
    private String[] viewTypes;
    private SessionOperations2 cache;
    
    public CDataDatabase(final ConnectionProperties connProperties) {
        super(connProperties);
    }
    
    @Override
    protected void openConnectionInternal(final boolean executionOption) throws Exception {
        super.openConnectionInternal(executionOption);
        this.capabilities = this.readSqlInfo(this.getSchema());
        this.loadTableTypes();
    }
    
    @Override
    public void rollback() throws Exception {
        // Clearing the type arrays makes later unfiltered getProcedures2 calls run one unfiltered
        // query. The arrays are only refilled by loadTableTypes, which runs when a connection
        // opens.
        super.rollback();
        this.viewTypes = null;
        this.tableTypes = null;
    }
    
    @Override
    public QueryOptions getSchema() {
        // Sets trace on whatever object the base class returns, on every call, so each caller sees
        // trace as true.
        final QueryOptions queryOptions = super.getSchema();
        queryOptions.trace = true;
        return queryOptions;
    }
    
    @Override
    public NameList[] getCatalogs2() throws Exception {
        this.ensureConnected();
        // CatalogName is aliased to TABLE_CAT, the column name that getTableCatalog reads.
        final RowReader simpleQuery = this.executeSimpleQuery("SELECT CatalogName as TABLE_CAT FROM sys_catalogs", null);
        return this.readCatalogs(simpleQuery);
    }
    
    @Override
    public SchemaDescriptor[] getTables2(final String table_CAT) throws Exception {
        this.ensureConnected();
        final RowReader simpleQuery = this.executeSimpleQuery("SELECT SchemaName as TABLE_SCHEM, CatalogName as TABLE_CAT FROM sys_schemas", null);
        return this.readSchemas(simpleQuery, table_CAT);
    }
    
    @Override
    public ColumnInfo2[] getColumns2(final String s, final String s2, final String s3) throws Exception {
        this.ensureConnected();
        this.logMessage(StringUtils2.format("Invoking getColumns({0}, {1}, {2})", new String[] { s, s2, s3 }), 5);
        return this.getSysColumns(s, s2, s3);
    }
    
    @Override
    public TableInfo2[] getProcedures2(final String s, final String s2, final String s3, final String[] array) throws Exception {
        // The argument dump is built only when the Verbosity property equals the name of level 5.
        // The type array is shown in braces, e.g. {TABLE, VIEW}, or as an empty string when null
        // or empty.
        if (StringUtils2.sameText(StringUtils2.levelName(5), this.dataConnection.getProperty("Verbosity"))) {
            final StringBuilder sb = new StringBuilder();
            if (array != null && array.length > 0) {
                sb.append("{").append(array[0]);
                for (int i = 1; i < array.length; ++i) {
                    sb.append(", ").append(array[i]);
                }
                sb.append("}");
            }
            this.logMessage(StringUtils2.format("Invoking getTables({0}, {1}, {2})", new String[] { s, s2, sb.toString() }), 5);
        }
        // Each non-null argument adds a placeholder condition and a parameter, in the same order,
        // so positions stay aligned. For example, catalog null, schema "dbo" and table "T" give "
        // WHERE  SchemaName = ? AND  TableName = ?" with parameters schema then table. All three
        // null give no WHERE clause.
        final StringBuilder sb2 = new StringBuilder();
        final ParamList list = new ParamList();
        if (s != null) {
            // Catalog is the first condition checked, so the builder is always empty here and
            // WHERE is always added.
            if (sb2.length() == 0) {
                sb2.append(" WHERE ");
            }
            sb2.append(" CatalogName = ?");
            list.add(new ColumnValue("catalog", s));
        }
        if (s2 != null) {
            if (sb2.length() == 0) {
                sb2.append(" WHERE ");
            }
            else {
                sb2.append(" AND ");
            }
            sb2.append(" SchemaName = ?");
            list.add(new ColumnValue("schema", s2));
        }
        if (s3 != null) {
            if (sb2.length() == 0) {
                sb2.append(" WHERE ");
            }
            else {
                sb2.append(" AND ");
            }
            sb2.append(" TableName = ?");
            list.add(new ColumnValue("table", s3));
        }
        if (array == null) {
            // With no type filter, tables and views are queried separately and concatenated. If
            // loadTableTypes found no types, both arrays are null and a single unfiltered query
            // is run instead.
            if (this.tableTypes == null && this.viewTypes == null) {
                return this.queryTables("SELECT * FROM sys_tables " + sb2, null, list);
            }
            // The same WHERE clause and parameter list are used for both queries. The results are
            // joined with the table-typed rows first, then the view-typed rows.
            return concatTables(this.queryTables("SELECT * FROM sys_tables " + sb2, this.tableTypes, list), this.queryTables("SELECT * FROM sys_tables " + sb2, this.viewTypes, list));
        }
        // An explicit type array is not put into the SQL. readTables matches it against each row's
        // TableType, and an empty array yields no rows.
        return this.queryTables("SELECT * FROM sys_tables " + sb2, array, list);
    }
    
    @Override
    public PrimaryKeyInfo[] getIndexes3(final String s, final String s2, final String s3) throws Exception {
        this.ensureConnected();
        this.logMessage(StringUtils2.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[] { s, s2, s3 }), 5);
        return this.getSysPrimaryKeys(s, s2, s3);
    }
    
    @Override
    public ForeignKeyInfo[] getForeignKeys2(final String s, final String s2, final String s3, final int i) throws Exception {
        this.ensureConnected();
        this.logMessage(StringUtils2.format("Invoking getForeignKeys({0}, {1}, {2}, {3})", new String[] { s, s2, s3, i + "" }), 5);
        return this.getSysForeignKeys(s, s2, s3, i);
    }
    
    @Override
    public String getProviderName() {
        if (this.dataConnection != null) {
            final String property = this.dataConnection.getProperty("providername");
            if (!StringUtils2.isBlank(property)) {
                return property;
            }
        }
        return "CDataDriver";
    }
    
    @Override
    protected String buildConnectionString(final HashMap<String, String> hashMap) throws Exception {
        return null;
    }
    
    @Override
    protected DatabaseDialect createDriver(final String s, final String s2, final HashMap<String, String> hashMap) throws Exception {
        return DatabaseDialect.forDriver(s);
    }
    
    @Override
    protected QualifierStrippingDataAccess createQueryBuilder() {
        return new QualifierStrippingDataAccess(this, true, true);
    }
    
    @Override
    protected String getTableCatalog(final RowReader rowReader) throws Exception {
        return rowReader.getString("TABLE_CAT");
    }
    
    @Override
    public Object convertValue(final Object o, final int n, final int n2) throws Exception {
        if (o instanceof DateTimeValue) {
            return this.toTimestamp((DateTimeValue)o, this.storeGmtDateTime);
        }
        return super.convertValue(o, n, n2);
    }
    
    @Override
    protected List<UpperCaseColumnInfo> readResultColumns(final ResultSet set, final StatementNode AbstractNode) throws Exception {
        final ResultSetMetaData metaData = set.getMetaData();
        final int m = set.getMetaData().getColumnCount();
        final List columns = new ArrayList();
        for (int i = 0; i < m; ++i) {
            final int cc = i + 1;
            String catalogName = null;
            // Any Throwable from the catalog lookup leaves the catalog name null instead of
            // aborting the whole read.
            try {
                catalogName = metaData.getCatalogName(cc);
            }
            catch (Throwable t) {}
            final String schemaName = metaData.getSchemaName(cc);
            String table = null;
            String alias = null;
            // The parsed statement is used for table and alias only when its column count equals
            // the result's. Only then does position i refer to the same column in both.
            if (AbstractNode != null && AbstractNode.getColumns() != null && AbstractNode.getColumns().size() == m) {
                final TableReference sourceTable = this.getSourceTable(AbstractNode, i);
                if (sourceTable != null) {
                    table = sourceTable.getTable();
                    alias = sourceTable.getAlias();
                }
            }
            // Falls back to the metadata table name, with an empty string for null, and uses the
            // table name as the alias too.
            if (table == null) {
                table = ((metaData.getTableName(cc) == null) ? "" : metaData.getTableName(cc));
                alias = table;
            }
            final String columnLabel = metaData.getColumnLabel(cc);
            final boolean b = false;
            final int mappedType = this.mapSqlType(metaData.getColumnType(cc));
            String typeName = BaseDatabase.getTypeName(mappedType);
            int n;
            // GUID columns are reported with the dedicated UUID type code
            if (StringUtils2.sameText("uniqueidentifier", metaData.getColumnTypeName(cc)) || StringUtils2.sameText("UUID", metaData.getColumnTypeName(cc))) {
                typeName = "UUID";
                n = 66647;
            }
            else {
                n = mappedType;
            }
            // Extra column properties are stored as a flat key/value list: here the single pair
            // SystemDataType and the type name.
            final List<String> list = new ArrayList<String>();
            list.add("SystemDataType");
            list.add(typeName);
            // JDBC isNullable returns 0 for no nulls, 1 for nullable and 2 for unknown, so both
            // nullable and unknown count as nullable here.
            columns.add(new UpperCaseColumnInfo(cc - 1, catalogName, schemaName, table, alias, columnLabel, columnLabel, n, 0, metaData.getColumnDisplaySize(cc), metaData.getPrecision(cc), metaData.getScale(cc), false, false, false, metaData.isNullable(cc) != 0, metaData.isReadOnly(cc), b, metaData.isAutoIncrement(cc), null, null, list));
        }
        return (List<UpperCaseColumnInfo>)columns;
    }
    
    @Override
    public ResultAccumulator execute2(final ResultSet2 set, final TableReference tableName, final TableTransferSettings settings) throws Exception {
        final TableTransferSettings effectiveSettings = settings.copy();
        if (effectiveSettings.hasModeFlag(1)) {
            // Rename backup is switched off only when all of these hold: mode flag 1, state flag
            // 1, a non-zero renameBackupMode, and no support for DDL flags 6.
            if (effectiveSettings.hasStateFlag(1) && effectiveSettings.renameBackupMode != 0 && !this.supportsDdlFlags(6)) {
                effectiveSettings.renameBackupMode = 0;
                this.writeLog(2, new StringBuilder().append("[").append(this.getContextId()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), "The 'RENAME BACKUP MANAGER' is disabled, because it requires drop table and rename table capabilities.", new String[0]);
            }
            if (effectiveSettings.hasStateFlag(32)) {
                final TableTransferSettings flagsTarget = effectiveSettings;
                // The mask clears only the 0x20 bit and keeps all others. For example, flags 0x25
                // become 0x05.
                flagsTarget.flags &= 0xFFFFFFDF;
                this.writeLog(2, new StringBuilder().append("[").append(this.getContextId()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), "The column data type alteration is disabled.", new String[0]);
            }
        }
        // Applies only when rowBackupLevel is at least 2. The rows backup check sits inside and
        // also needs mode flag 2 and option flag 1.
        if (effectiveSettings.rowBackupLevel > 1) {
            if (effectiveSettings.hasModeFlag(2)) {
                if (effectiveSettings.hasOptionFlag(1) && effectiveSettings.renameBackupMode != 0 && !this.supportsDdlFlags(7)) {
                    effectiveSettings.renameBackupMode = 0;
                    this.writeLog(2, new StringBuilder().append("[").append(this.getContextId()).append("|Q-Id]\t[").append("SQL ").append("|").append("Cache ").append("] ").toString(), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new String[0]);
                }
            }
            // strict is the field readSqlInfo sets from support_transaction. When it is set,
            // backupMode comes from the original settings; otherwise backupMode is forced to 0.
            if (this.getSchema().strict) {
                effectiveSettings.backupMode = settings.backupMode;
            }
            else {
                effectiveSettings.backupMode = 0;
            }
        }
        return super.execute2(set, tableName, effectiveSettings);
    }
    
    @Override
    public void upsertTables(final TableReference tableName, final TableReference tableName2, final TableTransferSettings settings) throws Exception {
        this.getColumns2(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
        final String keyColumn = settings.keyColumn;
        final String tableNameSql = this.getTableNameSql(truncateTable(tableName2, super.maxNameLength));
        final String tableNameSql2 = this.getTableNameSql(truncateTable(tableName, super.maxNameLength));
        // The update runs before the copy, so it only closes rows already in the target and not
        // the rows about to be inserted.
        final String syncUpdateSql = this.buildSyncUpdateSql(tableNameSql, tableNameSql2, keyColumn);
        this.executeCommand(new DataMetadata(new ParsedStatement(syncUpdateSql, null, QueryType.UNKNOWN), 1), null, 0);
        // Mode flag 4 skips the row copy, leaving only the deactivation update.
        if (!settings.hasModeFlag(4)) {
            final String sqliteForeignKeys = this.readSqliteForeignKeys(tableNameSql, tableNameSql2);
            this.executeCommand(new DataMetadata(new ParsedStatement(sqliteForeignKeys, null, QueryType.UNKNOWN), 1), null, 0);
        }
    }
    
    // Deactivates the active rows of the target that have a matching key in the source and stamps their end time.
    private String buildSyncUpdateSql(final String s, final String s2, final String s3) throws Exception {
        // Example with target T, source S and key id: T rows that are still active and have an id
        // present in S get the active flag false and an end value equal to S's start value for
        // that id. A T row whose id is absent from S makes the subquery NULL, so the comparison
        // fails and the row is left unchanged.
        return "UPDATE " + s + " SET _cdatasync_active = false, _cdatasync_end = ( SELECT _cdatasync_start FROM " + s2 + " WHERE " + s2 + "." + s3 + " = " + s + "." + s3 + ") WHERE " + s + "._cdatasync_active = true AND " + s + "." + s3 + " = ( SELECT " + s3 + " FROM " + s2 + " WHERE " + s2 + "." + s3 + " = " + s + "." + s3 + ")";
    }
    
    private String readSqliteForeignKeys(final String s, final String s2) throws Exception {
        // SELECT * inserts by column position, so the source table's column order must match the
        // target's.
        return "INSERT INTO " + s + " SELECT * FROM " + s2;
    }
    
    @Override
    public TableReference createTempTableFrom(final TableReference tableName, final TableReference tableName2, final boolean b, final TableTransferSettings settings) throws Exception {
        final TableReference tableName3 = new TableReference(truncateName(tableName2.getCatalog(), maxNameLength), truncateName(tableName2.getSchema(), maxNameLength), truncateName(tableName2.getTable(), maxNameLength));
        if (b) {
            final String quoted = tableName3.getQuoted();
            final ParsedStatement parsedStatement = new ParsedStatement(StringUtils2.formatSingle("DROP TABLE IF EXISTS {0}", quoted), null, QueryType.UNKNOWN);
            // A failed drop is only logged; creation is still tried and will fail if the old table
            // is still there.
            try {
                this.executeCommand(new DataMetadata(parsedStatement, 1), null, 0);
            }
            catch (Exception ex) {
                this.logMessageWithParams(2, "Unable to drop the temp table[{0}], error: {1}", new String[] { quoted, StringUtils2.describe(ex) });
            }
        }
        try {
            // Missing names and an empty column list raise plain exceptions here. The catch below
            // then wraps them, with the quoted temp name, in the provider's error type.
            if (tableName == null || StringUtils2.isBlank(tableName.getTable()) || tableName3 == null || StringUtils2.isBlank(tableName3.getTable())) {
                throw new Exception("Lack of the original table name or temp table name.");
            }
            final ColumnInfo2[] columns = this.getColumns2(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
            if (columns == null || columns.length < 1) {
                throw new Exception("Lack of the column information.");
            }
            TableBuilder.createTable(this, tableName3, columns, null, null, settings);
            return tableName3;
        }
        catch (Exception ex2) {
            throw SqlErrors.createException(this.getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { (tableName3 == null) ? "" : tableName3.getQuoted(), StringUtils2.describe(ex2) });
        }
    }
    
    @Override
    public void mergeTables(final TableReference tableName, final TableReference tableName2, final TableTransferSettings settings) throws Exception {
        if (tableName == null || StringUtils2.isBlank(tableName.getTable()) || tableName2 == null || StringUtils2.isBlank(tableName2.getTable())) {
            throw SqlErrors.createException(this.getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { "UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required." });
        }
        ColumnInfo2[] columns = null;
        Exception ex = null;
        final TableReference tableName3 = new TableReference(truncateName(tableName2.getCatalog(), maxNameLength), truncateName(tableName2.getSchema(), maxNameLength), truncateName(tableName2.getTable(), maxNameLength));
        try {
            columns = this.getColumns2(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
        }
        catch (Exception ex2) {
            ex = ex2;
            // The finally block also runs on this path and throws the same message, so the
            // exception thrown there is the one the caller sees.
            if (columns == null || columns.length == 0) {
                throw SqlErrors.createException(this.getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { tableName.getQuoted(), this.getTableNameSql(tableName3), (ex != null) ? StringUtils2.describe(ex) : "Failed to retrieve the source table schema" });
            }
        }
        finally {
            // Also rejects an empty or null column list when no exception occurred. The reason
            // text then falls back to the fixed schema message, so a missing source table stops
            // the merge before mergeInto runs.
            if (columns == null || columns.length == 0) {
                throw SqlErrors.createException(this.getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { tableName.getQuoted(), this.getTableNameSql(tableName3), (ex != null) ? StringUtils2.describe(ex) : "Failed to retrieve the source table schema" });
            }
        }
        try {
            TableBuilder.mergeInto(this, tableName, columns, tableName3, settings);
        }
        catch (Exception ex3) {
            throw SqlErrors.createException(this.getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[] { tableName.getQuoted(), this.getTableNameSql(tableName3), StringUtils2.describe(ex3) });
        }
    }
    
    @Override
    public void mergeTablesByColumns(final TableReference tableName, final TableReference tableName2, final ColumnInfo2[] array, final ColumnInfo2[] array2) throws Exception {
        if (array == null || array.length == 0) {
            throw new Exception("Columns of merge statement cannot be null or empty");
        }
        if (array2 == null || array2.length == 0) {
            throw new Exception("Column criteria of merge statement cannot be null or empty");
        }
        final RealDbDataAccess realDbDataAccess = this;
        final String tableNameSql = realDbDataAccess.getTableNameSql(tableName);
        final String s = "S";
        final String tableNameSql2 = realDbDataAccess.getTableNameSql(tableName2);
        final String s2 = "D";
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sb2 = new StringBuilder();
        final StringBuilder sb3 = new StringBuilder();
        final StringBuilder sb4 = new StringBuilder();
        // Each key column is compared under the same name on both sides, with conditions joined by
        // AND. For example, keys id and region give D.id=S.id AND D.region=S.region, with
        // identifiers quoted by quoteIdentifier.
        for (int i = 0; i < array2.length; ++i) {
            final ColumnInfo2 columnInfo2 = array2[i];
            final ColumnInfo2 columnInfo3 = array2[i];
            final String quoteIdentifier = realDbDataAccess.quoteIdentifier(columnInfo2.getName());
            final String quoteIdentifier2 = realDbDataAccess.quoteIdentifier(columnInfo3.getName());
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(s2).append(".").append(quoteIdentifier2);
            sb.append("=");
            sb.append(s).append(".").append(quoteIdentifier);
        }
        // For columns id and name with key id, the result is UPDATE SET D.name=S.name, INSERT (id,
        // name) and VALUES (S.id, S.name). Key columns still appear in the insert lists.
        for (int j = 0; j < array.length; ++j) {
            final ColumnInfo2 columnInfo4 = array[j];
            final ColumnInfo2 columnInfo5 = array[j];
            final String quoteIdentifier3 = realDbDataAccess.quoteIdentifier(columnInfo4.getName());
            final String quoteIdentifier4 = realDbDataAccess.quoteIdentifier(columnInfo5.getName());
            // key columns are matched in the ON clause and are not updated
            if (!this.containsColumn(array2, columnInfo4)) {
                if (sb2.length() > 0) {
                    sb2.append(", ");
                }
                sb2.append(s2).append(".").append(quoteIdentifier4);
                sb2.append("=");
                sb2.append(s).append(".").append(quoteIdentifier3);
            }
            if (sb3.length() > 0) {
                sb3.append(", ");
            }
            sb3.append(quoteIdentifier4);
            if (sb4.length() > 0) {
                sb4.append(", ");
            }
            sb4.append(s).append(".").append(quoteIdentifier3);
        }
        final StringBuilder sb5 = new StringBuilder();
        sb5.append("MERGE INTO ").append(tableNameSql2).append(" AS ").append(s2).append(" USING ").append(tableNameSql).append(" AS ").append(s).append(" ON (").append(sb).append(")");
        // When every column is a key column, the SET list is empty and the WHEN MATCHED branch is
        // left out, so matched rows are left unchanged.
        if (sb2.length() > 0) {
            sb5.append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(sb2);
        }
        sb5.append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(sb3).append(")").append(" VALUES (").append(sb4).append(");");
        final DataMetadata dataMetadata = new DataMetadata(ParsedStatement.parse(sb5.toString()), 1);
        CdcReader prepareQuery = null;
        ResultSet2 executeStatement = null;
        try {
            prepareQuery = this.prepareQuery(dataMetadata);
            // The statement has no parameters, so an empty parameter list is bound.
            executeStatement = this.executeStatement(prepareQuery, new ParamList(), 0);
        }
        finally {
            // Close failures are swallowed so that an exception from prepare or execute is the one
            // that propagates.
            if (executeStatement != null) {
                try {
                    executeStatement.close();
                }
                catch (Exception ex) {}
            }
            if (prepareQuery != null) {
                try {
                    prepareQuery.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    /**
     * Matches by name only, through sameText, against each entry of the array.
     */
    private boolean containsColumn(final ColumnInfo2[] array, final ColumnInfo2 columnInfo2) {
        final String name = columnInfo2.getName();
        for (final ColumnInfo2 columnInfo3 : array) {
            if (StringUtils2.sameText(name, columnInfo3.getName())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected Vector createTypeInfos() throws SQLException {
        final Vector<DriverTypeInfo> typeInfos = super.createTypeInfos();
        ResultSet typeInfo;
        try {
            typeInfo = this.connection.getMetaData().getTypeInfo();
        }
        catch (Exception ex) {
            return typeInfos;
        }
        final List<String> list = new ArrayList<String>();
        if (typeInfo != null) {
            while (typeInfo.next()) {
                // Names are upper-cased before the contains check, so a driver reporting uuid or
                // Uuid also gets the UUID entry.
                list.add(typeInfo.getString("TYPE_NAME").toUpperCase());
            }
        }
        if (list.contains("UUID")) {
            final DriverTypeInfo uuidType = new DriverTypeInfo();
            uuidType.typeName = "UUID";
            // Uses the same type code that readResultColumns assigns to UUID columns, so result
            // columns and type lookups agree.
            uuidType.dataType = 66647;
            uuidType.size = 16;
            uuidType.localTypeName = "UUID";
            uuidType.createParams = null;
            uuidType.nativeTypeName = "UUID";
            uuidType.caseSensitive = false;
            uuidType.unsigned = false;
            uuidType.literalPrefix = null;
            uuidType.literalSuffix = null;
            typeInfos.add(uuidType);
        }
        return typeInfos;
    }
    
    @Override
    public PreparedStatement prepareUpsertStatement(final TableReference tableName, final ColumnInfo2[] array, final Integer[] array2) throws Exception {
        final SqlSyntax identifierCase = this.identifierCase;
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < array.length; ++i) {
            if (array2[i] != -1) {
                final ColumnInfo2 columnInfo2 = array[array2[i]];
                if (sb.length() > 0) {
                    sb.append(",");
                    sb2.append(",");
                }
                sb.append(identifierCase.quote(columnInfo2.getName()));
                // Placeholder numbers follow the position i, not the column index. For example,
                // array2 = {2, -1, 0} gives columns array[2], array[0] and placeholders @p1, @p3.
                sb2.append(new ValueExpression("@p" + (i + 1)).format(identifierCase));
            }
        }
        final String tableNameSql = this.getTableNameSql(tableName);
        return this.connection.prepareStatement("UPSERT INTO " + tableNameSql + " (" + sb.toString() + ") VALUES (" + sb2.toString() + ")");
    }
    
    @Override
    public void setUpsertStatementParameters(final PreparedStatement preparedStatement, final Object[] array) throws Exception {
        // Binds values strictly by position from 1 upwards, one per array element, with no null or
        // type checks here.
        for (int i = 0; i < array.length; ++i) {
            preparedStatement.setObject(i + 1, array[i]);
        }
    }
    
    @Override
    protected ExpressionEvaluator createTransferHandler() {
        final String property = this.dataConnection.getProperty("Verbosity");
        int parseIntOr = 1;
        if (!StringUtils2.isBlank(property)) {
            try {
                parseIntOr = StringUtils2.parseIntOr(property, parseIntOr);
            }
            catch (DatabaseException ex) {}
        }
        return new TableSyncTask(this, this.dataConnection.getLogTarget(), parseIntOr, this.getIsolationLevel());
    }
    
    @Override
    protected Hashtable createConnectionProperties(final String s) throws Exception {
        return parseConnectionString(s);
    }
    
    /**
     * Runs once per opened connection. A failed query is logged and leaves both type arrays as
     * they were, so getProcedures2 falls back to one unfiltered query.
     */
    private void loadTableTypes() {
        RowReader simpleQuery = null;
        try {
            try {
                simpleQuery = this.executeSimpleQuery("SELECT * FROM sys_tabletypes", new ParamList());
                final Vector<String> vector = new Vector<String>();
                final Vector<String> vector2 = new Vector<String>();
                while (simpleQuery.next()) {
                    final String name = simpleQuery.getString("NAME");
                    final String type = simpleQuery.getString("TYPE");
                    // TYPE values other than TABLE or VIEW are ignored, so their names land in
                    // neither array.
                    if (StringUtils2.sameText("TABLE", type)) {
                        vector.add(name);
                    }
                    else if (StringUtils2.sameText("VIEW", type)) {
                        vector2.add(name);
                    }
                }
                // Both arrays are set together, even when one kind is empty; with neither kind
                // found, both keep their previous values.
                if (vector.size() > 0 || vector2.size() > 0) {
                    this.tableTypes = vector.toArray(new String[0]);
                    this.viewTypes = vector2.toArray(new String[0]);
                }
            }
            catch (Exception ex) {
                this.logMessageWithParams(2, "Unable to get the tabletypes from the cdata driver. Error: {0}", new String[] { ex.getMessage() });
            }
        }
        finally {
            // Closing is attempted whether or not the read failed, and close errors are ignored.
            try {
                if (simpleQuery != null) {
                    simpleQuery.close();
                }
            }
            catch (Exception ex3) {}
        }
    }
    
    /**
     * DML flag 16 is checked first, so it wins over flag 8 when both are supported: 16 gives 1, 8
     * alone gives 2, neither gives 3.
     */
    private int getIsolationLevel() {
        int n = 3;
        if (this.supportsDmlFlags(16)) {
            n = 1;
        }
        else if (this.supportsDmlFlags(8)) {
            n = 2;
        }
        return n;
    }
    
    // Reads the driver capabilities from SYS_SQLINFO into the given options.
    private QueryOptions readSqlInfo(final QueryOptions queryOptions) {
        // keyProperty starts empty, so ignoredNames is still set to an array when the query fails
        // or has no key_properties row.
        RowReader simpleQuery = null;
        String keyProperty = "";
        try {
            try {
                simpleQuery = this.executeSimpleQuery("SELECT * FROM SYS_SQLINFO", new ParamList());
                while (simpleQuery.next()) {
                    final String name = simpleQuery.getString("NAME");
                    final String value = simpleQuery.getString("VALUE");
                    // Rows with a null VALUE are skipped. A name that appears twice keeps the
                    // value from its later row.
                    if (value != null) {
                        if (StringUtils2.sameText("support_transaction", name)) {
                            queryOptions.strict = StringUtils2.sameText(value, "YES");
                        }
                        else if (StringUtils2.sameText("sql_cap", name)) {
                            // List-valued entries such as sql_cap are split on commas into arrays;
                            // YES/true entries become booleans, and the rest are stored as raw
                            // strings.
                            queryOptions.extraArgs = StringUtils2.split(value, true, ',');
                        }
                        else if (StringUtils2.sameText("merge_always", name)) {
                            queryOptions.quoted = StringUtils2.sameText(value, "true");
                        }
                        else if (StringUtils2.sameText("supports_multiple_catalogs", name)) {
                            queryOptions.sorted = StringUtils2.sameText(value, "YES");
                        }
                        else if (StringUtils2.sameText("supports_multiple_schemas", name)) {
                            queryOptions.unique = StringUtils2.sameText(value, "YES");
                        }
                        else if (StringUtils2.sameText("replication_skip_tables", name)) {
                            queryOptions.columns = StringUtils2.split(value, true, ',');
                        }
                        else if (StringUtils2.sameText("replication_min_date_query", name)) {
                            queryOptions.prefix = value;
                        }
                        else if (StringUtils2.sameText("replication_min_function", name)) {
                            queryOptions.separator = value;
                        }
                        else if (StringUtils2.sameText("replication_start_date", name)) {
                            queryOptions.template = value;
                        }
                        else if (StringUtils2.sameText("replication_max_date_query", name)) {
                            queryOptions.suffix = value;
                        }
                        else if (StringUtils2.sameText("replication_max_function", name)) {
                            queryOptions.alias = value;
                        }
                        else if (StringUtils2.sameText("ignore_intervals_on_initial_replicate", name)) {
                            queryOptions.keys = StringUtils2.split(value, true, ',');
                        }
                        else if (StringUtils2.sameText("checkcache_use_parentid", name)) {
                            queryOptions.nullable = StringUtils2.sameText(value, "true");
                        }
                        else if (StringUtils2.sameText("replication_timecheck_columns", name)) {
                            queryOptions.values = StringUtils2.split(value, true, ',');
                        }
                        else {
                            // Unrecognised names fall through to continue and change nothing.
                            if (!StringUtils2.sameText("key_properties", name)) {
                                continue;
                            }
                            keyProperty = value;
                        }
                    }
                }
            }
            catch (Exception ex) {
                this.logMessageWithParams(2, "Unable to get the capabilities from the cdata driver. Error: {0}", new String[] { ex.getMessage() });
            }
        }
        finally {
            try {
                if (simpleQuery != null) {
                    simpleQuery.close();
                }
            }
            catch (Exception ex3) {}
        }
        // key_properties is split only after the reader is closed. Its result is always a non-null
        // array, and debug is set true whether or not the query succeeded.
        queryOptions.ignoredNames = this.splitList(keyProperty);
        queryOptions.debug = true;
        return queryOptions;
    }
    
    /**
     * A null input is turned into an empty string before splitting. A null or empty split result
     * becomes a zero-length array, so callers never get null.
     */
    private String[] splitList(final String s) {
        final String[] split = StringUtils2.splitOn(StringUtils2.nullToEmpty(s), true, ",");
        if (split == null || split.length == 0) {
            return new String[0];
        }
        return split;
    }
    
    /**
     * Runs the query with its bound parameters, filters the rows by type and logs the count at
     * level 5. The reader is closed even if reading throws.
     */
    private TableInfo2[] queryTables(final String s, final String[] array, final ParamList list) throws Exception {
        RowReader simpleQuery = null;
        try {
            simpleQuery = this.executeSimpleQuery(s, list);
            final TableInfo2[] tables = this.readTables(simpleQuery, array);
            this.logMessage("Success getTables. tableCount:" + tables.length, 5);
            return tables;
        }
        finally {
            if (simpleQuery != null) {
                simpleQuery.close();
            }
        }
    }
    
    /**
     * The five fixed columns fill the table descriptor. Any other column is carried as name/value
     * pairs: with an extra Owner column, each row gets the list [Owner, value]. With no extra
     * columns, the list is null.
     */
    private TableInfo2[] readTables(final RowReader rowReader, final String[] array) throws Exception {
        final List<TableInfo2> rows = new ArrayList<TableInfo2>();
        if (rowReader != null) {
            final List columnNames = rowReader.getColumnNames();
            final List<String> list = new ArrayList<String>();
            if (columnNames != null) {
                for (int i = 0; i < columnNames.size(); ++i) {
                    final String s = (String)columnNames.get(i);
                    if (!StringUtils2.sameText("CatalogName", s) && !StringUtils2.sameText("SchemaName", s) && !StringUtils2.sameText("TableName", s) && !StringUtils2.sameText("TableType", s) && !StringUtils2.sameText("Description", s)) {
                        list.add(s);
                    }
                }
            }
            while (rowReader.next()) {
                // Missing values default to empty strings, so a row without a catalog or
                // description still yields a descriptor.
                final String catalog = rowReader.getString("CatalogName", "");
                final String schema = rowReader.getString("SchemaName", "");
                final String table = rowReader.getString("TableName", "");
                final String tableType = rowReader.getString("TableType", "");
                final String description = rowReader.getString("Description", "");
                // A null type array keeps every row, while a non-null array keeps only rows whose
                // TableType matches one of its entries.
                if (array != null) {
                    boolean typeMatched = false;
                    for (int j = 0; j < array.length; ++j) {
                        if (StringUtils2.sameText(tableType, array[j])) {
                            typeMatched = true;
                            break;
                        }
                    }
                    if (!typeMatched) {
                        continue;
                    }
                }
                List extraValues = null;
                if (list.size() > 0) {
                    extraValues = new ArrayList<String>();
                    for (int k = 0; k < list.size(); ++k) {
                        extraValues.add(list.get(k));
                        extraValues.add(rowReader.getString(list.get(k)));
                    }
                }
                rows.add(new TableInfo2(catalog, schema, table, tableType, null, description, false, extraValues));
            }
        }
        return rows.toArray(new TableInfo2[rows.size()]);
    }
}
