/*
 * Adapts the shared database-access layer to PostgreSQL. It builds the JDBC URL and picks the
 * driver, reports one catalog captured at connect time, and answers metadata calls by
 * case-adjusting the names before handing them to base-class readers. It also generates PostgreSQL
 * SQL for table locking, merges, history-style sync, temp tables and stored-procedure calls.
 * Values cross the JDBC boundary through overrides that remap BIT and REAL, convert dates and
 * booleans, and read timestamps with the GMT setting. The connection must be opened first, because
 * the catalog name and merge mode are set there and each public metadata call begins with
 * ensureConnected. An inner query rewriter turns INDEXOF calls into STRPOS minus one.
 */
package WelveVex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PostgreSQLDataAccess extends RealDbDataAccess {

    public static final String DRIVER_CLASS_NAME = "cdata.jdbc.postgresql.PostgreSQLDriver";
    public static final String CONNECTION_CLASS_NAME = "cdata.jdbc.postgresql.PostgreSQLConnection";
    /**
     * Created lazily by createBulkWriter and then reused, so the first call's transfer flag fixes
     * which implementation every later call receives.
     */
    private SessionOperations2 replicationHandler;
    /**
     * Set in openConnectionInternal when this instance owns the transaction, and never empty after
     * that point. It is the only catalog reported by getCatalogs2 and by the catalog-getter
     * overrides.
     */
    private String catalogName;
    /**
     * Chooses the ON CONFLICT form in mergeTables when true, otherwise the UPDATE-then-INSERT
     * pair; openConnectionInternal resets it to false.
     */
    private boolean useOnConflict;

    public static boolean isPostgresUrl(final String url) {
        return !StringUtil.isEmpty(url) && (StringUtil.containsIgnoreCase(url, "postgresql") || StringUtil.containsIgnoreCase(url, DRIVER_CLASS_NAME));
    }

    public PostgreSQLDataAccess(final ConnectionProperties props) {
        super(props);
    }

    @Override
    protected void openConnectionInternal(final boolean init) throws Exception {
        // The base class opens the connection first, so connection is usable before its catalog is
        // read.
        super.openConnectionInternal(init);
        if (ownsTransaction) {
            // The catalog is read only when this instance owns the transaction; otherwise
            // catalogName keeps whatever value it already had.
            catalogName = connection.getCatalog();

            if (StringUtil.isEmpty(catalogName)) {
                // An empty catalog would make every catalog-getter override return nothing useful,
                // so the connection is rejected here instead.
                throw createException("The database name is empty.");
            }
            // With this reset, mergeTables builds the UPDATE-then-INSERT pair after each owned
            // open.
            useOnConflict = false;
        }
    }

    @Override
    public SqlSyntax createIdentifierCase() throws Exception {
        SqlSyntax ici = super.createIdentifierCase();
        // Both case flags come from connection settings, with false passed as the fallback for a
        // missing or unreadable value.
        ici.setStoreLowerCase(StringUtils2.toBoolean(getConnectionSetting("storeslowercaseidentifiers"), false));
        ici.setStoreUpperCase(StringUtils2.toBoolean(getConnectionSetting("storesuppercaseidentifiers"), false));
        return ici;
    }

    @Override
    public QueryOptions getSchema() {
        // The result is kept in the capabilities field, so later readers of that field see the
        // flags set here.
        capabilities = super.getSchema();
        capabilities.trace = true;
        capabilities.ignoredNames = new String[]{"database", "server"};
        capabilities.sorted = true;
        capabilities.unique = true;
        capabilities.strict = true;
        capabilities.verified = true;
        capabilities.compact = true;
        return capabilities;
    }

    @Override
    protected QualifierStrippingDataAccess createQueryBuilder() {
        // Passes true for both dropCatalogFromTables and dropSchemaFromTables, so generated
        // queries go through the inner rewriter below.
        return new StrposRewriter(this, true, true);
    }

    @Override
    public NameList[] getCatalogs2() throws Exception {
        ensureConnected();
        logMessage("Invoking getCatalogs()", 5);
        logMessage("Single Catalog:" + catalogName, 5);
        // Returns one entry whatever the server holds, built from the name captured at connect
        // time; before an owned open this name may be null.
        return new NameList[]{new NameList(catalogName, null)};
    }

    @Override
    public SchemaDescriptor[] getTables2(final String qualifier) throws Exception {
        ensureConnected();
        // Case is applied to the qualifier only when the identifier case quotes names; otherwise
        // it passes through unchanged.
        final String caseAwareCatalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        logMessage(StringUtil.format("Invoking getSchemas({0})", new String[]{caseAwareCatalog}), 5);
        final String sql = "select catalog_name as TABLE_CATALOG, schema_name as TABLE_SCHEM "
            + "from information_schema.schemata";
        // The query has no WHERE clause, so every row of information_schema.schemata goes to
        // readSchemas together with the case-adjusted catalog.
        return readSchemas(executeSimpleQuery(sql, null), caseAwareCatalog);
    }

    @Override
    protected String getCatalogName(final RowReader rr) throws Exception {
        // The row reader is ignored; the connect-time catalog is reported for every row. The two
        // overrides below do the same for tables and procedures.
        return catalogName;
    }

    @Override
    protected String getTableCatalog(final RowReader rr) throws Exception {
        return catalogName;
    }

    @Override
    protected String getProcedureCatalog(final RowReader rr) throws Exception {
        return catalogName;
    }

    @Override
    public LookupSpec[] fetchProcedures(final String qualifier,
                                           final String peer,
                                           final String kind) throws Exception {
        ensureConnected();
        // Each name is case-adjusted only under quoting identifier case. The catalog is not sent
        // to the driver, where null is passed, and is used only when readProcedures builds its
        // results.
        final String catalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        final String schema = identifierCase.isQuoting() ? StringUtil.applyCase(peer) : peer;
        logMessage(StringUtil.format("Invoking getProcedures({0}, {1})", new String[]{catalog, schema}), 5);
        return readProcedures(new RowReader(connection.getMetaData().getProcedures(null, schema, null)), catalog, schema, kind);
    }

    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(final String qualifier,
                                                    final String peer,
                                                    final String kind) throws Exception {
        ensureConnected();
        final String catalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        final String schema = identifierCase.isQuoting() ? StringUtil.applyCase(peer) : peer;
        final String caseAwareKind = identifierCase.isQuoting() ? StringUtil.applyCase(kind)
            : kind;
        logMessage(StringUtil.format("Invoking getProcedureParameters({0}, {1}, {2})",
            new String[]{catalog, schema, caseAwareKind}), 5);
        // The procedure name pattern is the case-adjusted kind, and the null last argument asks
        // the driver for every parameter column of the matching procedures.
        final ResultSet rs = connection.getMetaData().getProcedureColumns(null, schema, caseAwareKind, null);
        return readProcedureParams(new RowReader(rs), catalog, schema, caseAwareKind);
    }

    @Override
    public ColumnInfo2[] getColumns2(final String qualifier,
                                     final String peer,
                                     final String kind) throws Exception {
        ensureConnected();
        final String catalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        final String schema = identifierCase.isQuoting() ? StringUtil.applyCase(peer) : peer;
        final String table = identifierCase.isQuoting() ? StringUtil.applyCase(kind)
            : kind;
        logMessage(StringUtil.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
        // Column metadata comes from getSysColumns with the adjusted names, not from the driver's
        // metadata call. The lists built here also feed the temp-table, sync and merge builders.
        return getSysColumns(catalog, schema, table);
    }

    @Override
    protected ColumnInfo2 readColumnInfo(final RowReader rr,
                                         final List<String> foreignKeys,
                                         final String catalog,
                                         final String schema,
                                         final String table) throws Exception {
        // The foreign-key list is not used; each row is read as a plain named column.
        return readNamedColumnInfo(rr, catalog, schema, table, null);
    }

    @Override
    public PrimaryKeyInfo[] getIndexes3(final String qualifier,
                                        final String peer,
                                        final String kind) throws Exception {
        ensureConnected();
        final String catalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        final String schema = identifierCase.isQuoting() ? StringUtil.applyCase(peer) : peer;
        final String table = identifierCase.isQuoting() ? StringUtil.applyCase(kind)
            : kind;
        logMessage(StringUtil.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[]{catalog, schema, table}), 5);
        // Primary keys come from getSysPrimaryKeys with the same case-adjusted names as the other
        // metadata calls.
        return getSysPrimaryKeys(catalog, schema, table);
    }

    @Override
    protected String buildUnsupportedSql(String columnName,
                                 String qualifier,
                                 String peer,
                                 String kind) throws Exception {
        TableReference sourceTable = new TableReference(qualifier, peer, kind);
        // The column is quoted inside MAX but the alias is not. With column id and table t the
        // result is SELECT MAX("id") AS id FROM t, assuming no case change.
        String maxSql = "SELECT MAX(\"{0}\") AS {1} FROM {2}";
        String sourceTableName = getTableNameSql(sourceTable);
        // Case is applied to the already formatted table SQL, so any qualifiers it contains are
        // adjusted together with the table name.
        String caseAwareTableName = identifierCase.isQuoting() ? StringUtil.applyCase(sourceTableName) : sourceTableName;
        String caseAwareIdColumnName = identifierCase.isQuoting() ? StringUtil.applyCase(columnName) : columnName;
        return StringUtil.format(maxSql, new String[]{caseAwareIdColumnName, caseAwareIdColumnName, caseAwareTableName});
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys2(final String qualifier,
                                            final String peer,
                                            final String kind,
                                            final int direction) throws Exception {
        ensureConnected();
        final String catalog = identifierCase.isQuoting() ? StringUtil.applyCase(qualifier) : qualifier;
        final String schema = identifierCase.isQuoting() ? StringUtil.applyCase(peer) : peer;
        final String table = identifierCase.isQuoting() ? StringUtil.applyCase(kind)
            : kind;
        // The direction is turned into text with + "" only so it can join the string arguments of
        // the log message.
        logMessage(StringUtil.format("Invoking getForeignKeys({0}, {1}, {2}, {3})",
            new String[]{catalog, schema, table, direction + ""}), 5);
        return getSysForeignKeys(catalog, schema, table, direction);
    }

    @Override
    public void setQueryTimeout(Statement statement, int queryTimeout) throws Exception {
        // The query timeout is intentionally not applied to the statement.
    }

    @Override
    public ResultAccumulator execute2(final ResultSet2 dest,
                                      final TableReference table,
                                      final TableTransferSettings settings) throws Exception {
        // The copy is changed, so the caller's settings keep their flags.
        TableTransferSettings mutated = settings.copy();
        // When mode flag 1 and state flag 32 are both set, bit 0x20 (the same value, 32) is
        // cleared on the copy, and a level-2 log records that column type alteration is off.
        if (mutated.hasModeFlag(1) && mutated.hasStateFlag(32)) {
            mutated.flags = (mutated.flags & ~0x20);
            writeLog(2, "[" + getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Cache " +
                "] ", "The column data type alteration is disabled.", null);
        }
        return super.execute2(dest, table, mutated);
    }

    @Override
    public void lockTables(final List<TableReference> tableNames, final int mode) throws Exception {
        // A null or empty list returns without sending any SQL, so no transaction is begun.
        if (tableNames == null || tableNames.size() == 0) {
            return;
        }
        StringBuilder builder = null;
        // LOCK TABLE three IN SHARE MODE NOWAIT;
        for (int i = 0; i < tableNames.size(); i++) {
            if (builder == null) {
                builder = new StringBuilder();
                // The transaction opened here stays open until unlockTables sends COMMIT WORK, so
                // the locks last until that call.
                builder.append("BEGIN WORK;LOCK TABLE ");
            }
            builder.append(identifierCase.quoteName(tableNames.get(i).getQuoted()));
            // Names are comma-joined, and the mode clause is added only after the last one. For
            // tables a and b with mode 1 this builds BEGIN WORK;LOCK TABLE a,b IN SHARE MODE
            // NOWAIT, with each name passed through quoteName.
            if (i != tableNames.size() - 1) {
                builder.append(",");
            } else {
                builder.append(" IN ");
                // Bit 1 wins when both bits are set. A mode with neither bit throws before
                // anything runs, so no partial lock is sent.
                if ((mode & 1) != 0) {
                    builder.append("SHARE");
                } else if ((mode & 2) != 0) {
                    builder.append("ACCESS EXCLUSIVE");
                } else {
                    throw new DatabaseException("PostgreSQLDataAccess", "The lockType is not supported.");
                }
                // NOWAIT makes the statement fail at once if a lock cannot be taken, instead of
                // waiting.
                builder.append(" MODE NOWAIT");
            }
        }
        if (builder != null) {
            executeCommand(new DataMetadata(ParsedStatement.parse(builder.toString()),
                1), null, 0);
        }
    }

    @Override
    public void unlockTables() throws Exception {
        // Ends the transaction begun by lockTables, which releases the locks it took.
        ParsedStatement st = new ParsedStatement("COMMIT WORK;", null, QueryType.UNKNOWN);
        executeCommand(new DataMetadata(st, 1), null, 0);
    }

    @Override
    public void mergeTables(final TableReference newTable,
                            final TableReference oldTable,
                            final TableTransferSettings settings) throws Exception {
        String sql;
        // newTable is the source of rows and oldTable the destination. The two builders read the
        // destination's columns and write into it.
        if (useOnConflict) {
            sql = buildUpsertStatement(newTable, oldTable, settings);
        } else {
            sql = buildUpdateInsertStatement(newTable, oldTable, settings);
        }
        executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN),
            1), null, 0);
    }

    @Override
    public void upsertTables(TableReference from,
                             TableReference to,
                             TableTransferSettings options) throws Exception {
        String sql = "";
        // Both references are rebuilt with each part passed through toIdentifierCase before any
        // SQL is generated from them.
        to = new TableReference(toIdentifierCase(to.getCatalog()),
            toIdentifierCase(to.getSchema()),
            toIdentifierCase(to.getTable()));
        from = new TableReference(toIdentifierCase(from.getCatalog()),
            toIdentifierCase(from.getSchema()),
            toIdentifierCase(from.getTable()));
        String keyColumn = options.keyColumn;

        // The key-based form is chosen only when keyedSync and keyedCopy are both set. Otherwise
        // inserts are added unless mode flag 4 is set.
        if (options.keyedSync && options.keyedCopy) {
            sql += buildSyncStatementWithKey(to, from, keyColumn);
        } else {
            sql += buildSyncStatement(to, from, keyColumn, !options.hasModeFlag(4));
        }
        executeCommand(new DataMetadata(new ParsedStatement(sql, null, QueryType.UNKNOWN), 1), null, 0);

    }

    /**
     * First closes the active history rows that match a source row on keyColumn, setting
     * _cdatasync_end to the source start time. The INSERT is appended only when inserts is true.
     * keyColumn is quoted; the sync columns are placed into the SQL unquoted.
     */
    protected String buildSyncStatement(TableReference to, TableReference from, String keyColumn, boolean inserts) throws Exception {
        String toSql = getTableNameSql(truncateTable(to, maxNameLength));
        String from_sql = getTableNameSql(truncateTable(from, maxNameLength));
        String str = "UPDATE " + toSql + " SET _cdatasync_active = false, "
            + "_cdatasync_end = " + from_sql + "._cdatasync_start " + "FROM " + from_sql + " "
            + "WHERE " + toSql + "." + quoteIdentifier(keyColumn) + " = " + from_sql + "." + quoteIdentifier(keyColumn) + " AND "
            + toSql + "._cdatasync_active = true;";

        if (inserts) {
            // The column list is read from the destination and used both for the INSERT target and
            // for the SELECT from the source, so the source must have columns of the same names.
            // The UPDATE ends with a semicolon, so the two statements run as one batch.
            ColumnInfo2[] columns = this.getColumns2(to.getCatalog(), to.getSchema(), to.getTable());
            StringBuilder columnNameString = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                String name = columns[i].getName();
                if (columnNameString.length() > 0) {
                    columnNameString.append(",");
                }
                columnNameString.append(quoteIdentifier(name));
            }
            str += "INSERT INTO " + toSql + "(" + columnNameString + ") SELECT " + columnNameString + " FROM " + from_sql;
        }

        return str;
    }

    protected String buildSyncStatementWithKey(TableReference to, TableReference from, String keyColumn) throws Exception {
        // Columns are read from the destination and used for both the INSERT target list and the
        // source SELECT list, in the same order.
        ColumnInfo2[] columns = this.getColumns2(to.getCatalog(), to.getSchema(), to.getTable());
        String toSql = getTableNameSql(truncateTable(to, maxNameLength));
        String fromSql = getTableNameSql(truncateTable(from, maxNameLength));
        StringBuilder sql = new StringBuilder();
        // First closes every active destination row whose key matches a source row. Its end value
        // is set to that source row's start, and the sync column names are quoted here.
        sql.append("UPDATE " + toSql + " SET " + quoteIdentifier("_cdatasync_active") + " = false, "
            + quoteIdentifier("_cdatasync_end") + " = " + fromSql + "." + quoteIdentifier("_cdatasync_start") + " "
            + "FROM " + fromSql + " WHERE " + toSql + "." + quoteIdentifier(keyColumn) + " = "
            + fromSql + "." + quoteIdentifier(keyColumn) + " AND "
            + toSql + "." + quoteIdentifier("_cdatasync_active") + " = true;");
        sql.append("INSERT INTO " + toSql + " (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(quoteIdentifier(columns[i].getName()));
            if (i != columns.length - 1) {
                sql.append(", ");
            } else {
                sql.append(")");
            }
        }
        sql.append(" SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sql.append("\"A\".");
            sql.append(quoteIdentifier(columns[i].getName()));
            if (i != columns.length - 1) {
                sql.append(", ");
            }
        }
        // The derived table B holds each key's latest start value, and the join keeps only source
        // rows whose start equals it. For key 7 with starts 10 and 20, only the row with start 20
        // is inserted, and only if its active flag is true.
        sql.append(" FROM " + fromSql + " AS \"A\" ");
        sql.append("INNER JOIN (SELECT " + quoteIdentifier(keyColumn)
            + ", max(" + quoteIdentifier("_cdatasync_start") + ") AS \"T\" FROM " + fromSql
            + " GROUP BY " + quoteIdentifier(keyColumn) + ") AS \"B\" ");
        sql.append("ON \"A\"." + quoteIdentifier(keyColumn) + " = \"B\"." + quoteIdentifier(keyColumn));
        sql.append(" WHERE \"A\"." + quoteIdentifier("_cdatasync_start") + " = \"B\".\"T\" "
            + "AND \"A\"." + quoteIdentifier("_cdatasync_active") + " = true;");
        return sql.toString();
    }

    @Override
    public TableReference createTempTableFrom(TableReference from,
                                         TableReference tempName,
                                         boolean drop,
                                         TableTransferSettings settings) throws Exception {
        String name = tempName.getTable();
        // The temp name keeps only the table part, with case applied under quoting identifier
        // case, so any catalog or schema on the given name is dropped.
        name = identifierCase.isQuoting() ? StringUtil.applyCase(name) : name;
        tempName = new TableReference(name);
        String temp = getTableNameSql(tempName);
        temp = identifierCase.isQuoting() ? StringUtil.applyCase(temp) : temp;
        if (drop) {
            String dropSql = "DROP TABLE IF EXISTS {0};\n";
            dropSql = StringUtil.format(dropSql, new String[]{temp});
            // A failed drop is logged at level 2 and does not stop creation. If the old table is
            // still there, the create below fails and is reported by the catch.
            try {
                executeCommand(new DataMetadata(new ParsedStatement(dropSql, null, QueryType.UNKNOWN),
                    1), null, 0);
            } catch (Exception e) {
                logMessageWithParams(2, "Unable to drop the temp table[{0}], error: {1}",
                    new String[]{name, StringUtil.exceptionText(e)});
            }
        }
        try {
            // The temp table copies the source table's column list; an empty or missing list is
            // treated as a failure.
            ColumnInfo2[] columns = this.getColumns2(from.getCatalog(), from.getSchema(), from.getTable());
            if (columns == null || columns.length < 1) {
                throw new Exception("Lack of the column information.");
            }
            String sqlBase = "LOCAL TEMP";
            // The table is created as LOCAL TEMP unless settings exist and turn localTemp off.
            // Null settings therefore still give a local temporary table.
            if (settings != null && !settings.localTemp) {
                sqlBase = "";
            }
            TableBuilder.createTable(this, tempName, columns, sqlBase, null, settings);
        } catch (Exception ex) {
            // Every failure in this block, including the missing-columns case, is rethrown as one
            // provider error that carries the temp name and the cause text.
            throw SqlErrors.createException(getProviderName(),
                "Failed to create the temp table '{0}'. Error message: [{1}].",
                new Object[]{(tempName == null ? "" : tempName.getQuoted()), StringUtil.exceptionText(ex)});
        }
        return tempName;
    }

    @Override
    public TableReference truncateTableName(TableReference table, boolean stripQualifiers) {
        // The base truncation runs first, so the stripped result keeps the already shortened table
        // name.
        TableReference adjusted = super.truncateTableName(table, stripQualifiers);
        if (stripQualifiers) {
            // Only the table name (and its alias, if any) is kept.
            if (adjusted.hasAlias()) {
                return new TableReference(null, null, adjusted.getTable(), adjusted.getAlias());
            }
            return new TableReference(null, null, adjusted.getTable(), null);
        }
        return adjusted;
    }

    @Override
    public String getProviderName() {
        return "PostgreSQL";
    }

    @Override
    protected String buildConnectionString(final HashMap<String, String> connectionProperties) throws Exception {
        StringBuffer sb = new StringBuffer();
        String server = connectionProperties.get("host");
        if (server == null || server.length() <= 0) {
            throw new DatabaseException("PostgreSQL", "You must provide a server to connect.");
        }
        sb.append("jdbc:postgresql://").append(server).append(":");
        String port = connectionProperties.get("port");
        if (port == null || port.length() <= 0) {
            throw new DatabaseException("PostgreSQL", "To connect please provide a value for port.");
        }
        sb.append(port).append("/");
        String database = connectionProperties.get("database");
        if (database != null && database.length() > 0) {
            sb.append(database);
        }
        // The "?" is appended whether or not a database is given, so user and password always
        // follow the query separator.
        sb.append("?");
        String userId = connectionProperties.get("userid");
        if (userId != null && userId.length() > 0) {
            // The & is added right after the user, so a user with no password leaves the URL
            // ending in &.
            sb.append("user=").append(userId).append("&");
        }
        String password = connectionProperties.get("password");
        if (password != null && password.length() > 0) {
            sb.append("password=").append(password);
        }
        return sb.toString();
    }

    @Override
    protected Hashtable createConnectionProperties(final String connectionString) throws Exception {
        // The connection string is parsed as key/value settings with no PostgreSQL-specific
        // handling.
        return parseConnectionString(connectionString);
    }

    @Override
    protected DatabaseDialect createDriver(final String providerName,
                                           final String connectionString,
                                           final HashMap<String, String> properties) throws Exception {
        // The provider name, connection string and properties are ignored; the dialect is always
        // chosen by the fixed driver class name.
        return DatabaseDialect.forDriver(DRIVER_CLASS_NAME);
    }

    @Override
    public SessionOperations2 createBulkWriter(boolean transfer) {
        if (replicationHandler == null) {
            // The slot name comes from the logicalreplicationslot setting; a null value is passed
            // as it is to either implementation.
            String slotName = dataConnection.getSetting("logicalreplicationslot");
            if (transfer) {
                replicationHandler = new PgLogicalChangeSource(this, slotName, dataConnection);
            } else {
                replicationHandler = new PgLogicalSlotQueryBuilder(this, slotName, dataConnection);
            }
        }
        return replicationHandler;
    }

    @Override
    protected void addProcedureParam(final PreparedStatement cstmt,
                                     final ColumnValue pi,
                                     final ProcedureParamInfo cInfo,
                                     int paramNumber) throws Exception {
        // A parameter whose getDecimals is 3 is only logged and never bound. buildCallSql likewise
        // leaves no placeholder for such parameters unless they are named RETURN_VALUE.
        if (pi.getDecimals() == 3) {
            logMessage(StringUtil.format("Invoking addSPParam. Name:{0}, Value:{1}",
                new String[]{pi.getName(), pi.formatDefault()}), 5);
            return;
        }
        super.addProcedureParam(cstmt, pi, cInfo, paramNumber);
    }

    @Override
    protected String buildCallSql(final String sql,
                                  final ParamList list) {
        String callSql = sql.trim();
        // The call-syntax test runs on the trimmed, normalized text, but the CALL form below is
        // built from the original sql.
        callSql = StringUtil.normalizeText(callSql);
        if (!callSql.startsWith("?") && !callSql.startsWith("call")) {
            // no call syntax has been used
            String returnValueClause = ""; // ? =
            String paramClause = ""; // (?, ?)
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // A RETURN_VALUE entry with decimals 1 or 3 becomes the leading "? = ". Other
                    // entries add one placeholder each, except those with decimals 3. For myproc
                    // with such a return value and two other parameters the result is {? = CALL
                    // myproc(?,?)}.
                    if ((list.get(i).getDecimals() == 1
                        || list.get(i).getDecimals() == 3)
                        && StringUtil.equalsIgnoreCase(list.get(i).getName(), "RETURN_VALUE")) {
                        returnValueClause = "? = ";
                    } else if (list.get(i).getDecimals() != 3
                        || StringUtil.equalsIgnoreCase(list.get(i).getName(), "RETURN_VALUE")) {
                        paramClause += "?,";
                    }
                }
                if (!StringUtil.isEmpty(paramClause)) {
                    // Drops the trailing comma and adds the parentheses only when at least one
                    // placeholder was collected, so a parameterless call has no parentheses.
                    paramClause = "(" + paramClause.substring(0, paramClause.length() - 1) + ")";
                }
            }
            callSql = returnValueClause + "CALL " + sql + paramClause;
        } else {
            // Text that already starts with ? or call is kept as given and only wrapped in braces,
            // giving the JDBC escape form.
            callSql = sql;
        }
        callSql = "{" + callSql + "}";
        return callSql;
    }

    @Override
    protected Vector createTypeInfos() {
        // Each entry keeps its java.sql.Types code in precision, with the matching type name in
        // schema. A typeName that holds {0} or {1} is a template whose parameter names are listed
        // in catalog.
        Vector typeInfos = new Vector();
        DriverTypeInfo type1 = new DriverTypeInfo();
        type1.name = "varchar";
        type1.precision = 12;
        // A varchar takes its length from the template, with 4000 stored here. The text entry
        // below shares code 12, takes no length, and stores Integer.MAX_VALUE.
        type1.scale = 4000;
        type1.typeName = "varchar({0})";
        type1.catalog = "length";
        type1.schema = "VARCHAR";
        type1.nullable = false;
        type1.searchable = true;
        type1.comment = null;
        type1.remarks = null;
        typeInfos.add(type1);
        DriverTypeInfo type2 = new DriverTypeInfo();
        type2.name = "text";
        type2.precision = 12;
        type2.scale = Integer.MAX_VALUE;
        type2.typeName = "text";
        type2.catalog = null;
        type2.schema = "VARCHAR";
        type2.nullable = true;
        type2.searchable = true;
        type2.comment = null;
        type2.remarks = null;
        typeInfos.add(type2);
        DriverTypeInfo type3 = new DriverTypeInfo();
        type3.name = "boolean";
        type3.precision = 16;
        type3.scale = 5;
        type3.typeName = "boolean";
        type3.catalog = null;
        type3.schema = "BIT";
        type3.nullable = true;
        type3.searchable = true;
        type3.comment = null;
        type3.remarks = null;
        typeInfos.add(type3);
        DriverTypeInfo type4 = new DriverTypeInfo();
        type4.name = "bytea";
        type4.precision = -2;
        type4.scale = Integer.MAX_VALUE;
        type4.typeName = "bytea";
        type4.catalog = null;
        type4.schema = "BINARY";
        type4.nullable = true;
        type4.searchable = true;
        type4.comment = null;
        type4.remarks = null;
        typeInfos.add(type4);
        DriverTypeInfo type5 = new DriverTypeInfo();
        type5.name = "bigint";
        type5.precision = -5;
        type5.scale = 19;
        type5.typeName = "bigint";
        type5.catalog = null;
        type5.schema = "BIGINT";
        type5.nullable = true;
        type5.searchable = true;
        type5.comment = null;
        type5.remarks = null;
        typeInfos.add(type5);
        DriverTypeInfo type6 = new DriverTypeInfo();
        type6.name = "integer";
        type6.precision = 4;
        type6.scale = 10;
        type6.typeName = "integer";
        type6.catalog = null;
        type6.schema = "INTEGER";
        type6.nullable = true;
        type6.searchable = true;
        type6.comment = null;
        type6.remarks = null;
        typeInfos.add(type6);
        DriverTypeInfo type7 = new DriverTypeInfo();
        type7.name = "smallint";
        type7.precision = 5;
        type7.scale = 5;
        type7.typeName = "smallint";
        type7.catalog = null;
        type7.schema = "SMALLINT";
        type7.nullable = true;
        type7.searchable = true;
        type7.comment = null;
        type7.remarks = null;
        typeInfos.add(type7);
        DriverTypeInfo type8 = new DriverTypeInfo();
        type8.name = "float";
        type8.precision = 6;
        type8.scale = 24;
        type8.typeName = "float({0})";
        type8.catalog = "precision";
        type8.schema = "FLOAT";
        type8.nullable = true;
        type8.searchable = true;
        type8.comment = null;
        type8.remarks = null;
        typeInfos.add(type8);
        DriverTypeInfo type9 = new DriverTypeInfo();
        type9.name = "float8";
        type9.precision = 8;
        type9.scale = 53;
        type9.typeName = "float8";
        type9.catalog = null;
        type9.schema = "DOUBLE";
        type9.nullable = true;
        type9.searchable = true;
        type9.comment = null;
        type9.remarks = null;
        typeInfos.add(type9);
        DriverTypeInfo type10 = new DriverTypeInfo();
        type10.name = "decimal";
        type10.precision = 3;
        type10.scale = 38;
        type10.typeName = "decimal({0}, {1})";
        type10.catalog = "precision, scale";
        type10.schema = "DECIMAL";
        type10.nullable = true;
        type10.searchable = false;
        // The decimal entry alone fills comment and remarks, with 38 and 0, and alone is marked
        // not searchable.
        type10.comment = "38";
        type10.remarks = "0";
        typeInfos.add(type10);
        DriverTypeInfo type11 = new DriverTypeInfo();
        type11.name = "date";
        type11.precision = 91;
        type11.scale = 3;
        type11.typeName = "date";
        type11.catalog = null;
        type11.schema = "DATE";
        type11.nullable = true;
        type11.searchable = true;
        type11.comment = null;
        type11.remarks = null;
        typeInfos.add(type11);
        DriverTypeInfo type12 = new DriverTypeInfo();
        type12.name = "time";
        type12.precision = 92;
        type12.scale = 5;
        type12.typeName = "time";
        type12.catalog = null;
        type12.schema = "TIME";
        type12.nullable = true;
        type12.searchable = true;
        type12.comment = null;
        type12.remarks = null;
        typeInfos.add(type12);
        DriverTypeInfo type13 = new DriverTypeInfo();
        type13.name = "timestamp";
        type13.precision = 93;
        type13.scale = 8;
        type13.typeName = "timestamp";
        type13.catalog = null;
        type13.schema = "TIMESTAMP";
        type13.nullable = true;
        type13.searchable = true;
        type13.comment = null;
        type13.remarks = null;
        typeInfos.add(type13);
        DriverTypeInfo type14 = new DriverTypeInfo();
        type14.name = "uuid";
        // The same numeric value is given to uniqueidentifier columns in readResultColumns, which
        // ties those columns to this entry.
        type14.precision = 66647;
        type14.scale = 32;
        type14.typeName = "uuid";
        type14.catalog = null;
        type14.schema = "UUID";
        type14.nullable = false;
        type14.searchable = false;
        type14.comment = null;
        type14.remarks = null;
        typeInfos.add(type14);
        return typeInfos;
    }

    @Override
    protected ExpressionEvaluator createTransferHandler() {
        // The cast throws ClassCastException unless the base handler is a TableSyncTask.
        return (TableSyncTask) super.createTransferHandler();
    }

    @Override
    protected void bindParameter(final PreparedStatement ps,
                                 final int i,
                                 final String name,
                                 final int sqlType,
                                 final Object value,
                                 final int length) throws Exception {
        super.bindParameter(ps, i, name, sqlType, value, length);
    }

    @Override
    protected int mapSqlType(final int sqlType) {
        // BIT is sent as BOOLEAN and REAL as DOUBLE; every other type goes through the base
        // mapping. readResultColumns relies on this for the types it reports.
        if (sqlType == Types.BIT) {
            return Types.BOOLEAN;
        } else if (sqlType == Types.REAL) {
            return Types.DOUBLE;
        }
        return super.mapSqlType(sqlType);
    }

    @Override
    public Object convertValue(Object data,
                               final int type,
                               final int size) throws Exception {
        if (data instanceof DateTimeValue) {
            DateTimeValue value = (DateTimeValue) data;
            // A week offset of 2 makes the value a time; any other offset makes a timestamp that
            // honors storeGmtDateTime. The converted value then goes on to the base conversion.
            if (value.getWeekOffset() == 2) {
                data = toTime(value);
            } else {
                data = toTimestamp(value, storeGmtDateTime);
            }
        } else if (data != null
            && type == Types.BOOLEAN
            && !(data instanceof Boolean)) {
            // A non-Boolean value for a BOOLEAN column is true only when it is the number 1 or the
            // text "1" or "true" (any case). This result skips the base conversion.
            String text = data.toString().trim();
            // Numbers are compared by their text, so 1 gives true while 1.0 and 2 give false; "
            // TRUE " trims to TRUE and gives true, and "yes" gives false.
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        return super.convertValue(data, type, size);
    }

    @Override
    protected Object getResultValue(final ResultSet rs,
                                    final int index,
                                    final int type) throws Exception {
        if (type == Types.TIMESTAMP) {
            // Timestamps are read with the same storeGmtDateTime setting that convertValue uses
            // when writing them, so values keep the same zone handling both ways.
            return getTimestampValue(rs, index, storeGmtDateTime);
        } else {
            return super.getResultValue(rs, index, type);
        }
    }

    @Override
    protected List<UpperCaseColumnInfo> readResultColumns(ResultSet rs,
                                                          StatementNode from) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        int location = 0;
        String alias = null;
        int typeName = 0;
        String label = null;
        String name = null;
        String ref = null;
        boolean unsigned = false;
        String remarks = null;
        String error = null;

        int count = rs.getMetaData().getColumnCount();
        List infoList = new ArrayList();

        for (int i = 0; i < count; i++) {
            location = i + 1;
            alias = null;
            remarks = null;
            error = null;
            try {
                // If the driver throws while reading the catalog name, the error is ignored and
                // alias stays null for this column.
                alias = meta.getCatalogName(location);
            } catch (Throwable localThrowable) {
            }
            label = meta.getSchemaName(location);
            name = null;
            ref = null;
            // The parsed statement's source table is used only when its attribute count equals the
            // column count, because index i is used to pair attributes with columns.
            if ((from != null)
                && (from.getAttributes() != null)
                && (from.getAttributes().size() == count)) {
                TableReference tableName = getSourceTable(from, i);
                if (tableName != null) {
                    name = tableName.getTable();
                    ref = tableName.getAlias();
                }
            }
            if (name == null) {
                // Without a source table, the metadata table name is used, with null turned into
                // an empty string, and ref is set to that same name.
                name = meta.getTableName(location) == null ? "" : meta.getTableName(location);
                ref = name;
            }
            remarks = meta.getColumnLabel(location);
            unsigned = false;
            // The type goes through mapSqlType, so BIT columns report as BOOLEAN and REAL columns
            // as DOUBLE; error holds the matching type name.
            typeName = mapSqlType(meta.getColumnType(location));
            error = BaseDatabase.getTypeName(typeName);

            // A uniqueidentifier column is reported as UUID, with the same numeric type given to
            // uuid in createTypeInfos.
            if (StringUtil.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(location))) {
                error = "UUID";
                typeName = 66647;
            }

            // Each column carries the pair SystemDataType and its type name, so the name from
            // metadata travels with the column.
            List<String> remarksNew = new ArrayList<>();
            remarksNew.add("SystemDataType");
            remarksNew.add(error);

            infoList.add(new UpperCaseColumnInfo(location - 1,
                alias,
                label,
                name,
                ref,
                remarks,
                remarks,
                typeName,
                0,
                meta.getColumnDisplaySize(location),
                meta.getPrecision(location),
                meta.getScale(location),
                false,
                false,
                false,
                meta.isNullable(location) != 0,
                meta.isReadOnly(location),
                unsigned,
                meta.isAutoIncrement(location),
                null,
                null,
                remarksNew));
        }
        return infoList;
    }

    private String buildUpsertStatement(TableReference from,
                                        TableReference to,
                                        TableTransferSettings options) throws Exception {
        // Columns come from the destination. Their positions in colsList are what keyColumns
        // records, so the two lists must be built from the same array.
        ColumnInfo2[] cis = this.getColumns2(to.getCatalog(), to.getSchema(), to.getTable());
        List colsList = new ArrayList();
        List keyColumnsList = new ArrayList();
        int length = cis.length;
        String column = null;
        for (int i = 0; i < length; i++) {
            ColumnInfo2 info = cis[i];
            column = info.getName();
            colsList.add(column);
            // TableBuilder.isKeyColumn decides key membership from the column and the options, and
            // the same test is used by the UPDATE and INSERT builders.
            boolean isKeyColumn = TableBuilder.isKeyColumn(info, options);
            if (isKeyColumn) {
                keyColumnsList.add(Integer.valueOf(i));
            }
        }
        int[] keyColumns = new int[keyColumnsList.size()];
        for (int i = 0; i < keyColumns.length; i++) {
            keyColumns[i] = ((Integer) keyColumnsList.get(i)).intValue();
        }
        return buildUpsertSql(getTableNameSql(to), getTableNameSql(from), colsList, keyColumns);
    }

    private String buildUpdateInsertStatement(TableReference from,
                                              TableReference to,
                                              TableTransferSettings options) throws Exception {
        ColumnInfo2[] cis = this.getColumns2(to.getCatalog(), to.getSchema(), to.getTable());
        // The UPDATE ends with a semicolon, so the concatenation forms two statements. The update
        // rewrites destination rows that match on the key, and the insert adds only source rows
        // with no match, so each source row is applied once.
        String updateSql = buildUpdateStatement(cis, from, to, options);
        String insertSql = buildInsertStatement(cis, from, to, options);
        return updateSql + insertSql;
    }

    private String buildUpdateStatement(ColumnInfo2[] cis,
                                        TableReference from,
                                        TableReference to,
                                        TableTransferSettings options) throws Exception {
        StringBuilder updateSql = new StringBuilder();
        StringBuilder matchSql = new StringBuilder();
        updateSql.append("UPDATE ").append(getTableNameSql(to)).append(" AS A");
        updateSql.append(" SET ");
        int count = cis.length;
        String columnName = null;
        for (int i = 0; i < count; i++) {
            ColumnInfo2 ci = cis[i];
            columnName = ci.getName();
            if (i != 0) {
                updateSql.append(",");
            }
            // Every column is set, key columns included. With columns id and name and key id this
            // gives UPDATE to AS A SET id=B.id,name=B.name FROM from AS B WHERE A.id=B.id; with
            // each name quoted.
            updateSql.append(quoteIdentifier(columnName)).append("=").append("B.").append(quoteIdentifier(columnName));
            boolean isKeyColumn = TableBuilder.isKeyColumn(ci, options);
            if (isKeyColumn) {
                if (matchSql.length() > 0) {
                    matchSql.append(" AND ");
                }
                matchSql.append("A.").append(quoteIdentifier(columnName)).append("=").append("B.").append(quoteIdentifier(columnName));
            }
        }
        updateSql.append(" FROM ").append(getTableNameSql(from)).append(" AS B");
        updateSql.append(" WHERE ").append(matchSql.toString()).append(";");
        return updateSql.toString();
    }

    private String buildInsertStatement(ColumnInfo2[] cis,
                                        TableReference from,
                                        TableReference to,
                                        TableTransferSettings options) throws Exception {
        StringBuilder insertSql = new StringBuilder();
        StringBuilder tSql = new StringBuilder();
        StringBuilder sSql = new StringBuilder();
        StringBuilder matchSql = new StringBuilder();
        StringBuilder whereSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append(getTableNameSql(to));
        insertSql.append(" (");
        tSql.append("SELECT ");
        sSql.append("SELECT ");
        int length = cis.length;
        String columnName = null;
        for (int i = 0; i < length; i++) {
            ColumnInfo2 ci = cis[i];
            columnName = ci.getName();
            if (i != 0) {
                insertSql.append(",");
                tSql.append(",");
                sSql.append(",");
            }
            insertSql.append(quoteIdentifier(columnName));
            tSql.append("T." + quoteIdentifier(columnName));
            sSql.append("S." + quoteIdentifier(columnName));
            boolean isKeyColumn = TableBuilder.isKeyColumn(ci, options);
            if (isKeyColumn) {
                // The IS NULL test uses only the first key column, since a left-join row with no
                // match has null in all destination columns.
                if (whereSql.length() == 0) {
                    whereSql.append(" WHERE ").append("D.").append(quoteIdentifier(columnName)).append(" IS NULL ");
                }
                if (matchSql.length() == 0) {
                    matchSql.append(" ON ");
                    matchSql.append("S.").append(quoteIdentifier(columnName))
                        .append(" = ").append("D.").append(quoteIdentifier(columnName));
                } else {
                    matchSql.append(" AND ").append("S.").append(quoteIdentifier(columnName))
                        .append(" = ").append("D.").append(quoteIdentifier(columnName));
                }
            }
        }
        sSql.append(" FROM ").append(getTableNameSql(from)).append(" AS S");
        sSql.append(" LEFT JOIN ").append(getTableNameSql(to)).append(" AS D");
        sSql.append(matchSql.toString());
        sSql.append(whereSql.toString());
        // The left join picks source rows with no destination match, and the outer SELECT from T
        // supplies the insert values in the destination's column order. The statement has no
        // trailing semicolon.
        tSql.append(" FROM (").append(sSql.toString()).append(") AS T");
        insertSql.append(") ").append(tSql.toString());
        return insertSql.toString();
    }

    private String buildUpsertSql(final String dest,
                                  final String src,
                                  final List<String> colsList,
                                  final int[] keyColumns) throws Exception {
        StringBuilder destChecks = new StringBuilder();
        StringBuilder sourceChecks = new StringBuilder();
        StringBuilder srcSelect = new StringBuilder();
        String destCol = null;
        String srcCol = null;
        int length = 0;
        length = keyColumns.length;
        for (int i = 0; i < length; i++) {
            if (destChecks.length() > 0) {
                destChecks.append(",");
            }
            // The conflict target lists the key columns in the order keyColumns gives them.
            destChecks.append(quoteIdentifier(colsList.get(keyColumns[i])));
        }
        length = colsList.size();
        for (int i = 0; i < length; i++) {
            destCol = colsList.get(i);
            srcCol = colsList.get(i);
            if (sourceChecks.length() > 0) {
                sourceChecks.append(",");
                srcSelect.append(",");
            }
            // Every column, key columns included, is updated from excluded, PostgreSQL's name for
            // the row that failed to insert. With columns id and name and key id this gives ... ON
            // CONFLICT (id) DO UPDATE SET id=excluded.id,name=excluded.name, with each name
            // quoted.
            sourceChecks.append(quoteIdentifier(destCol)).append("=").append("excluded." + quoteIdentifier(srcCol));
            srcSelect.append(quoteIdentifier(srcCol));
        }
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("INSERT INTO ").append(dest);
        // The source columns are listed by name, but the INSERT names no target columns, so they
        // fill the destination in its own column order.
        sqlBuilder.append(" SELECT ").append(srcSelect);
        sqlBuilder.append(" FROM ").append(src);
        sqlBuilder.append(" ON CONFLICT (").append(destChecks).append(") DO UPDATE SET ").append(sourceChecks.toString());
        return sqlBuilder.toString();
    }

    /**
     * Rewrites query expressions so that INDEXOF becomes PostgreSQL's STRPOS minus one. STRPOS
     * returns a 1-based position and 0 when the text is absent, so INDEXOF of b in abc yields 2 -
     * 1 = 1, and a missing value yields -1.
     */
    class StrposRewriter extends QualifierStrippingDataAccess {

        public StrposRewriter(RealDbDataAccess driver,
                              boolean dropCatalogFromTables,
                              boolean dropSchemaFromTables) {
            super(driver, dropCatalogFromTables, dropSchemaFromTables);
        }

        @Override
        protected AbstractTaggedValue rewriteValue(AbstractTaggedValue value) throws Exception {
            if (value instanceof FunctionExpression) {
                FunctionExpression call = (FunctionExpression) value;
                if (StringUtil.equalsIgnoreCase(call.getName(), "INDEXOF")) {
                    // The new call keeps the original alias, arguments and result metadata; only
                    // the function name changes before one is subtracted.
                    FunctionExpression strpos = new FunctionExpression("STRPOS", call.getAlias(),
                       call.getArgs(), call.hasAlias(), call.getResultMeta());
                    return new BinaryExpression2(BinaryOperator.MINUS, strpos, new ValueExpression(ValueType.NUMBER, "1"));
                }
            }
            return super.rewriteValue(value);
        }

        @Override
        protected NamedNode rewriteCall(NamedNode call) throws Exception {
            if (call instanceof FunctionExpression) {
                FunctionExpression functionCall = (FunctionExpression) call;
                if (StringUtil.equalsIgnoreCase(functionCall.getName(), "INDEXOF")) {
                    FunctionExpression strpos = new FunctionExpression("STRPOS", functionCall.getAlias(),
                        functionCall.getArgs(), functionCall.hasAlias(), functionCall.getResultMeta());
                    // This path does the same rewrite as rewriteValue, then wraps the subtraction
                    // in ResolvedTypeRef because a NamedNode is expected here.
                    return new ResolvedTypeRef(new BinaryExpression2(BinaryOperator.MINUS, strpos,
                        new ValueExpression(ValueType.NUMBER, "1")));
                }
            }
            return super.rewriteCall(call);
        }
    }
}
