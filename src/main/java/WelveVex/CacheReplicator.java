/*
 * Runs a REPLICATE statement that copies rows from source tables, views or a select into a cache
 * database, optionally in date windows keyed on a time-check column, and records each window's
 * outcome in a sync status table. The statement works in three stages. computeQueryKey merges the
 * cache's SYS_SQLINFO defaults, the statement's options and the connection string into
 * cacheOptions. preprocess turns the statement into AbstractSource objects and sets the shared
 * date bounds and status writer. executeQuery then runs each source's runReplicate, which builds a
 * ChangeWindow, issues delete and insert cache commands per window through the owner's
 * runCacheCommand, and sums the row counts; computeQueryKey must run before preprocess, which
 * rethrows its captured error and reads its options.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Uses the inherited connection, query, finished flag and startTime; the inner source classes are
 * non-static and reach back into this instance for connection, options, dates and the status
 * writer.
 */
class CacheReplicator extends BaseStatement2
{
    /**
     * These are the same token names that findMinByQuery substitutes into the configured min-date
     * query and the parameter prefix that ReplicateRequest.buildParams uses.
     */
    private static final String TABLE_PARAM = "table";
    private static final String TIME_CHECK_PARAM = "time_check_column";
    private static final String REPLPARAM_PREFIX = "replparam";
    
    public static String syncStatusFile = "cdata_sync_status.db";
    public static final String embeddedDriverName = "org.apache.derby.jdbc.EmbeddedDriver";
    /**
     * Shared sentinel for "no time-check column found", returned by getKeyColumn and compared by
     * identity everywhere, so any other ParameterExpression with a null name does not count as the
     * sentinel.
     */
    private static ParameterExpression noAnchor = new ParameterExpression(null);
    
    /**
     * Cache-side connection, either injected through setConnection or created lazily by
     * getCacheConnection; newCommand and configureInsert/configureDelete hand it to each cache
     * command.
     */
    private ConnectionContext4 cacheConnection;
    /**
     * Sources built by preprocess through buildTables and replicated in array order by
     * executeQuery.
     */
    private AbstractSource[] tables;
    private ErrorSink log;
    /**
     * Created lazily by getChecker from the status writer's connection, so statusWriter must be
     * set before the first call.
     */
    private SyncStatusManager versionChecker;
    /**
     * Null when the options say to ignore the status table; runReplicate then skips the status
     * read and the progress writes.
     */
    private SyncStatusTable statusWriter;
    private static final String TEMP_TABLE_NAME = "cdata_r_temp";
    /**
     * Holds any option-parsing failure from computeQueryKey so that it surfaces from preprocess
     * instead of from key computation.
     */
    private Exception initError;
    /**
     * The cache mode (CacheableQueryStatement.MODE_*) of the selects this statement runs on the
     * source; the automatic choice unless setMode gives another.
     */
    private int cacheMode = CacheableQueryStatement.MODE_AUTO;
    /**
     * Totals summed over the sources that succeed in executeQuery and reported by wrapWithTrace.
     */
    private int deletedRows;
    private int updatedRows;
    /**
     * Cached SYS_SQLINFO name/value pairs; filled at most once per statement, even when the read
     * fails and leaves the map empty.
     */
    private Hashtable<String, String> sqlInfo;
    /**
     * Lower bound from ReplicateStartDate, applied by getStartDateFor only to sources that have a
     * time-check column.
     */
    private DateTimeValue startDate;
    /**
     * Upper bound shared by every window of every source; preprocess sets it to the current time
     * when no ReplicateEndDate is given, so all windows stop at one fixed instant.
     */
    private DateTimeValue endDate;
    
    /**
     * Threshold for isOutsideTolerance; computeQueryKey resets it to 0, which makes every run
     * proceed unless a caller sets it afterwards.
     */
    public int tolerance;
    public CacheOptions cacheOptions;
    
    public CacheReplicator() {
        this(true);
    }
    
    /**
     * The finished flag decides whether initialize performs the REPLICATE permission check.
     */
    public CacheReplicator(final boolean finished) {
        this.finished = finished;
    }
    
    @Override
    public void computeQueryKey() {
        super.computeQueryKey();
        
        try {
            final CacheOptions defaults = parseOptions(loadSqlInfo(this.getCacheConnection()));
            // Statement options become a map with lowercased names; with no options the map is
            // null, which is passed to CacheOptions.parse as is.
            final Hashtable<String, String> values2 = buildOptionMap(query.asReplicate().getOptions());
            cacheOptions = CacheOptions.parse(connection.getConnectionString(), values2, defaults);
            // An empty temp-table suffix falls back to the same literal as TEMP_TABLE_NAME.
            if (StringUtils2.isNullOrEmpty(cacheOptions.tempTableSuffix)) {
            	cacheOptions.tempTableSuffix = "cdata_r_temp";
            }
            // mergeAlways is always taken from the connector property, replacing whatever the
            // parsed layers set.
            cacheOptions.mergeAlways = ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.MergeAlways, false);
        }
        catch (final Exception e) {
            initError = e;
        }
        tolerance = 0;
    }
    
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // Only a finished statement is checked against the connection's permission flags; an
        // unfinished one skips the check.
        if (finished && !connection.hasPermission(64)) {
            throw Messages3.error("ReplicationStatement", "The provider does not allow the \"{0}\" operation.", "REPLICATE");
        }
    }
    
    @Override
    protected void preprocess() throws Exception {
        // This rethrow also covers the case where computeQueryKey failed and cacheOptions may be
        // null, which would otherwise break the reads below.
        if (initError != null) {
            throw initError;
        }
        log = connection.getLog();
        // Sources are built and prepared here, so metadata lookups for all tables happen before
        // any data moves.
        tables = this.buildTables(query.asReplicate());
        // Direct mode only needs the status writer; executeQuery then refreshes status per source
        // instead of copying rows, so the dates below are not parsed.
        if (cacheOptions.directMode) {
            if (!cacheOptions.ignoreUsingStatusTable) {
                statusWriter = SyncStatusTable.create(connection, cacheOptions);
            }
        }
        else {
            startDate = null;
            // An empty ReplicateStartDate leaves startDate null, so windows fall back to
            // findInitialStartDate.
            if (!StringUtils2.isNullOrEmpty(cacheOptions.replicateStartDate)) {
                try {
                    startDate = DateTimeValue.parse(cacheOptions.replicateStartDate);
                }
                catch (final Exception e) {
                    final String message = Messages3.format("Failed to parse ReplicateStartDate.");
                    final String inner = Messages3.format("Error parsing date value [{0}].", cacheOptions.replicateStartDate);
                    // The parse error is wrapped with both messages joined and the original as its
                    // cause.
                    throw new Exception(message + inner, e);
                }
            }
            // Fixing the end at the current time here, and not per window, gives every source the
            // same cutoff.
            if (StringUtils2.isNullOrEmpty(cacheOptions.replicateEndDate)) {
                endDate = DateTimeValue.now();
            }
            else {
                try {
                    endDate = DateTimeValue.parse(cacheOptions.replicateEndDate);
                }
                catch (final Exception e2) {
                    final String message2 = Messages3.format("Failed to parse ReplicateEndDate.");
                    final String inner2 = Messages3.format("Error parsing date value [{0}].", cacheOptions.replicateEndDate);
                    throw new Exception(message2 + inner2, e2);
                }
            }
            // The statement's SKIP_DELETED modifier overrides parsed options by switching off the
            // delete pass in buildDelete.
            if (query.getModifiers().hasSkipDeleted()) {
                cacheOptions.skipDeleted = true;
                cacheOptions.deletionBehavior = "SkipDelete";
            }
            // The status writer must exist before getChecker runs, since the checker is built from
            // its connection; an old-format status table stops the statement before any copying.
            if (!cacheOptions.ignoreUsingStatusTable) {
                statusWriter = SyncStatusTable.create(connection, cacheOptions);
                if (this.getChecker().needsUpgrade()) {
                    throw Messages3.error("ReplicationStatement", "The status table is the old version. Please run the upgrade statement first.", new Object[0]);
                }
            }
        }
    }
    
    @Override
    protected void startTiming() throws Exception {
        super.startTiming();
        // Logs the original statement text once per execution, before the base timing starts the
        // work.
        if (log != null) {
            log.write(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "EXEC" + "|" + "Orignl" + "] ", LogMessages.format("Executing query: [{0}]", query.getText()), "EXEC", "Orignl");
        }
    }
    
    @Override
    protected ResultSet2 executeQuery() throws Exception {
        // In direct mode each source's command is passed to the status manager and the returned
        // counts are summed into the update result; no rows are copied.
        if (cacheOptions.directMode) {
            int i = 0;
            for (final AbstractSource source : tables) {
                i += this.runVersionCheck(source.command).getUpdateCount();
            }
            return new UpdateResult(connection, null).withCount(i).build();
        }
        String connectionId = null;
        // Counters are reset per execution because wrapWithTrace reports them after this method
        // returns.
        updatedRows = 0;
        deletedRows = 0;
        try {
            // The statement is registered under an id that is passed into each cache command's
            // transfer settings, and the finally block removes the registration whether the run
            // succeeds or fails.
            connectionId = ConnectionRegistry.register(this, DateTimeValue.now());
            ConnectionRegistry.setEnabled(connectionId, true);
            for (final AbstractSource current : tables) {
                RequestHandler2 lock = null;
                try {
                    // openLock builds a per-table handler keyed on the target's full name; its
                    // finally release runs even on the continue paths below.
                    lock = this.openLock(current.getTargetName());
                    current.runReplicate(connectionId, this.getParameters());
                }
                catch (StreamException2 e) {
                    if (log != null) {
                        log.write(4, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] Warning ", LogMessages.format("The [{0}] cache table is locked.", current.getTargetName().getTable()), "META", "Cache ");
                    }
                    continue;
                }
                catch (Exception e2) {
                    if (log != null) {
                        log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", LogMessages.format("Cache failed: {0}", StringUtils2.errorMessage(e2)), "META", "Cache ");
                    }
                    // Other failures skip the source only when continueOnError is set and more
                    // than one source exists; with a single source the error always propagates.
                    if (cacheOptions.continueOnError && tables.length > 1) {
                        continue;
                    }
                    throw e2;
                }
                finally {
                    this.releaseLock(lock);
                }
                // Counts are added only for sources that completed without an exception.
                updatedRows += current.getRowsInserted();
                deletedRows += current.getRowsDeleted();
            }
            return new UpdateResult(connection, null).withCount(updatedRows).build();
        }
        catch (Exception e3) {
            if (log != null) {
                log.write(0, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "Replication Failed. Error: " + ErrorCodeException.messageOf(e3), "SQL ", "Transc");
            }
            throw e3;
        }
        finally {
            ConnectionRegistry.remove(connectionId);
        }
    }
    
    @Override
    protected ResultSet2 wrapWithTrace(final ResultSet2 result) throws Exception {
        if (log != null) {
            // Elapsed time is measured from the inherited startTime and reported with the deleted
            // and inserted totals from executeQuery.
            final String text = LogMessages.format("Executed  query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).", query.getText(), deletedRows, updatedRows, System.currentTimeMillis() - startTime);
            log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", text, "SQL ", "Transc");
        }
        return result;
    }
    
    @Override
    public void close() throws Exception {
        // The cache connection is closed only when this statement opened it, as getCacheConnection
        // opens only contexts that require it.
        if (cacheConnection != null && cacheConnection.getFeatures().requiresOpen) {
            cacheConnection.close();
            cacheConnection = null;
        }
        super.close();
    }
    
    /**
     * An injected connection stops getCacheConnection from creating one; close still closes it
     * when its features require open.
     */
    public void setConnection(final ConnectionContext4 connection) {
        cacheConnection = connection;
    }
    
    /**
     * Stored for the min-date selects built by findMinByFunction and findMinByQuery.
     */
    public void setMode(final int mode) {
        cacheMode = mode;
    }
    
    public ConnectionContext4 getCacheConnection() throws Exception {
        // A channel is first created with true; if that channel requires opening it is kept and
        // opened, otherwise it is replaced by a channel created with false.
        if (cacheConnection == null) {
            final ConnectionContext4 connection = this.connection.createChannel(true);
            if (connection.getFeatures().requiresOpen) {
                cacheConnection = connection;
                cacheConnection.open();
            }
            else {
                cacheConnection = this.connection.createChannel(false);
            }
        }
        return cacheConnection;
    }
    
    /**
     * Hands a notification to the connection's parameter visitor when one is configured; without a
     * visitor the call does nothing.
     */
    public void reportEvent(final StatementBundle notification) throws Exception {
        final ParamVisitor visitor = connection.getParamVisitor();
        if (visitor != null) {
            visitor.process(notification);
        }
    }
    
    /**
     * runCacheCommand calls this for every delete and insert request, so a subclass can route
     * cache commands elsewhere by overriding it.
     */
    protected ResultSet2 runCommand(final CacheStatement command, final ParamList parameters) throws Exception {
        return command.execute(parameters);
    }
    
    /**
     * affectedRows receives the running total for the source, while affectedBlobs receives the
     * current window's row count; only a clean result gets a sync time.
     */
    private void logProgress(final ReplicateNode substitute, final int affectedRows, final int affectedBlobs, final DateTimeValue startTime, final DateTimeValue endTime, final DateTimeValue lastRecordTime, final String errorMessage, final NamedNode column) throws Exception {
        DateTimeValue syncTime = null;
        String status;
        String message;
        if (StringUtils2.isNullOrEmpty(errorMessage)) {
            // Sync time prefers the window end, then the last record time reported by the cache
            // command, and last the request start; the request start is used only when a key
            // column exists and the window moved rows.
            if (endTime != null) {
                syncTime = endTime;
            }
            if (syncTime == null && lastRecordTime != null) {
                syncTime = lastRecordTime;
            }
            // Example: an open-ended window (endTime null) whose result had no
            // LAST_RECORD_MAX_TIME but 5 rows on a keyed source is stamped with the request start;
            // the same window with 0 rows keeps a null sync time.
            if (syncTime == null && column != noAnchor && affectedBlobs > 0) {
                syncTime = startTime;
            }
            status = "S";
            message = "Records affected: " + affectedRows;
        }
        else {
            // Failed windows are written with status E and a null sync time, so the error text
            // replaces the records-affected message.
            status = "E";
            message = errorMessage;
        }
        // The row is keyed on the source's command node, the same node runReplicate passes to
        // statusWriter.load on the next run.
        statusWriter.upsert(substitute, syncTime, startTime, status, message, affectedRows, "");
    }
    
    private AbstractSource[] buildTables(final ReplicateNode replicate) throws Exception {
        final List<AbstractSource> tables = new ArrayList<AbstractSource>();
        final String prefix = cacheOptions.tableNamePrefix;
        // For all tables, tables are listed first and then views; catalog and schema are kept only
        // when the connector supports several of them.
        if (replicate.isAllTables()) {
            final boolean multiCatalog = ConnectionFactory.defaultProperties.getFlag(ConnectorProperty.SupportsMultipleCatalogs);
            final boolean multiSchema = ConnectionFactory.defaultProperties.getFlag(ConnectorProperty.SupportsMultipleSchemas);
            for (final TableInfo2 table : connection.getTables(null, null, null)) {
                final TableReference name = new TableReference(multiCatalog ? table.getCatalog() : null, multiSchema ? table.getSchema() : null, table.getName());
                // With a table-name prefix every table becomes a SelectSource over SELECT * whose
                // target name carries the prefix.
                if (!StringUtils2.isNullOrEmpty(prefix)) {
                    tables.add(createPrefixedSource(name, prefix));
                }
                else {
                    tables.add(new TableSource(this, name));
                }
            }
            for (final TableInfo2 view : connection.getViews(null, null, null)) {
                final TableReference name = new TableReference(multiCatalog ? view.getCatalog() : null, multiSchema ? view.getSchema() : null, view.getName());
                if (!StringUtils2.isNullOrEmpty(prefix)) {
                    tables.add(createPrefixedSource(name, prefix));
                }
                else {
                    tables.add(new TableSource(this, name));
                }
            }
            // ReplicationSkipTables entries are parsed as table names, stripped to catalog, schema
            // and table, and removed before prepare runs.
            final String[] skippedTables = ConnectionFactory.defaultProperties.getStringArray(ConnectorProperty.ReplicationSkipTables);
            if (skippedTables != null && skippedTables.length > 0) {
                for (final String fullName : skippedTables) {
                    final TableReference name2 = ExpressionParser.parseTableName(new TokenStream(fullName));
                    excludeTable(tables, new TableReference(name2.getCatalog(), name2.getSchema(), name2.getTable()));
                }
            }
        }
        else if (replicate.getTables().size() > 0) {
            for (final TableReference name3 : replicate.getTables()) {
                if (!StringUtils2.isNullOrEmpty(prefix)) {
                    tables.add(createPrefixedSource(name3, prefix));
                }
                else {
                    tables.add(new TableSource(this, name3));
                }
            }
        }
        else if (replicate.getQuery() != null) {
            tables.add(new SelectSource(this, replicate.getName(), replicate.getQuery()));
        }
        else if (replicate.getQuery() == null) {
            tables.add(new TableSource(this, replicate.getParent()));
        }
        // Every source is prepared here, including ones the statement excludes below, so each of
        // them triggers a metadata lookup.
        for (final AbstractSource abstractSource : tables) {
            abstractSource.prepare();
        }
        // Exclusions match through findTableInList, where a missing catalog or schema acts as a
        // wildcard; names that match nothing only log a warning.
        if (replicate.getExcludedTables().size() > 0) {
            for (final TableReference name4 : replicate.getExcludedTables()) {
                this.excludeTable(tables, name4);
            }
        }
        if (replicate.getIncludedColumns().size() > 0) {
            // Each listed column must be table-qualified or the statement fails; the matching
            // source's excludeColumn is called with the column name, which removes it from a
            // TableSource and has no effect on a SelectSource.
            for (final NamedNode node : replicate.getIncludedColumns()) {
                final TableReference name5 = node.getTable();
                if (name5 == null || StringUtils2.isNullOrEmpty(name5.getTable())) {
                    throw Messages3.error("ReplicateStatement", "The column '{0}' in the include expression must contain a table name, such as Table1.Column1", node.getName());
                }
                final AbstractSource includeTable = findTableInList(tables, name5);
                if (includeTable != null) {
                    includeTable.excludeColumn(node.getName());
                }
            }
        }
        return tables.toArray(new AbstractSource[tables.size()]);
    }
    
    private QueryStats getTableInfo(final TableReference table) throws Exception {
        // Column metadata for one table, requested with the true flag; TableSource.prepare builds
        // its column list from it.
        return connection.getColumnList(table.getCatalog(), table.getSchema(), table.getTable(), true);
    }
    
    private Hashtable<String, QueryStats> getTableInfoMap(final StatementNode nd) throws Exception {
        // Keys are lowercased bare table names, so tables with the same name in different schemas
        // share one entry and the later put replaces the earlier one.
        final Hashtable<String, QueryStats> info = new Hashtable<String, QueryStats>();
        final List<TableReference> names = ColumnCollector3.collectTables(nd);
        for (final TableReference name : names) {
            info.put(name.getTable().toLowerCase(), connection.getColumnList(name.getCatalog(), name.getSchema(), name.getTable(), true));
        }
        return info;
    }
    
    private TableInfo2 findTable(final TableReference table) throws Exception {
        // Tables are searched before views and the first match is returned; a name found in
        // neither raises an error.
        final TableList result = new TableList(connection.getTables(table.getCatalog(), table.getSchema(), table.getTable()));
        if (result != null && result.getCount() > 0) {
            return (TableInfo2)result.getItem(0);
        }
        final TableList result2 = new TableList(connection.getViews(table.getCatalog(), table.getSchema(), table.getTable()));
        if (result2 != null && result2.getCount() > 0) {
            return (TableInfo2)result2.getItem(0);
        }
        throw Messages3.error("ListTables", "A table could not be found that matches {0}.", table.getFullName());
    }
    
    private void excludeTable(final List<AbstractSource> tables2, final TableReference tableName) throws Exception {
        // Only the first matching source is removed; a miss logs a warning and is not an error.
        final AbstractSource table = findTableInList(tables2, tableName);
        if (table != null) {
            tables2.remove(table);
            if (log != null) {
                log.write(4, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", "Exclude the table '" + tableName.quoteWith('[', ']') + "'");
            }
        }
        else if (log != null) {
            log.write(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] Warning", "Unable to exclude the table '" + tableName.quoteWith('[', ']') + "'. No such table included in the current Replication.", "SQL ", "Transc");
        }
    }
    
    private AbstractSource createPrefixedSource(final TableReference name, final String prefix) throws Exception {
    	// The select has a single wildcard column over the source table, and the source's command
    	// is replaced by a ReplicateNode targeting prefix plus table name, e.g. prefix REPL_ and
    	// table Orders give target REPL_Orders.
    	final Query select = new SelectQuery(new CustomCompareFinder());
        final CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
        columns.add(new WildcardSelectItem());
        select.setTable(name);
        select.setColumns(columns);
        final AbstractSource source = new SelectSource(this, name.getTable(), select);
        final ReplicateNode command = new ReplicateNode(null);
        // The target keeps only the table part, so catalog and schema of the source do not carry
        // into the prefixed name.
        command.setTable(new TableReference(prefix + name.getTable()));
        command.setSource(select);
        source.command = command;
        return source;
    }
    
    private DateTimeValue findInitialStartDate(final AbstractSource source) {
        // Sources without a time-check column get no start date, so their windows stay unbounded.
        final NamedNode key = source.getKeyColumn();
        if (key == noAnchor) {
            return null;
        }
        // configured min-date query first, then the min function, then the default start date
        DateTimeValue startDate = findMinByQuery(source, key);
        if (startDate == null) {
            startDate = findMinByFunction(source, key);
        }
        if (startDate == null) {
            startDate = getDefaultStartDate();
        }
        return startDate;
    }
    
    private DateTimeValue getDefaultStartDate() {
        // An empty property gives null; a value that fails to parse is logged and also gives null,
        // so the caller runs without a lower bound.
        final String startDate = ConnectionFactory.defaultProperties.getString(ConnectorProperty.ReplicationStartDate, (String)null);
        if (StringUtils2.isNullOrEmpty(startDate)) {
            return null;
        }
        DateTimeValue date = null;
        try {
            date = DateTimeValue.parse(startDate);
        }
        catch (Exception e) {
            if (log != null) {
                log.write(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e), "SQL ", "Transc");
            }
        }
        return date;
    }
    
    private DateTimeValue findMinByFunction(final AbstractSource source, final NamedNode keyColumn) {
        // With ReplicationMinFunction unset this lookup is skipped and findInitialStartDate moves
        // to the default start date.
        final String function = ConnectionFactory.defaultProperties.getString(ConnectorProperty.ReplicationMinFunction, (String)null);
        if (StringUtils2.isNullOrEmpty(function)) {
            return null;
        }
        CachingSelectStatement selectStatement = null;
        ResultSet2 results = null;
        DateTimeValue value = null;
        try {
            // Builds a one-column select that applies the configured function to the key column
            // over the source's parent table.
            final CloneableArrayList<NamedNode> args = new CloneableArrayList<NamedNode>();
            args.add(new ParameterExpression(keyColumn.getName()));
            final CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
            columns.add(new FunctionExpression(function, "Min", args));
            final SelectQuery select = new SelectQuery(null);
            select.setTable(source.getSource().getParent());
            select.setColumns(columns);
            final QueryBuilder builder = QueryBuilder.createDefault();
            builder.append((StatementNode)select);
            selectStatement = new CachingSelectStatement();
            selectStatement.setCacheMode(cacheMode);
            selectStatement.setConnection(connection);
            selectStatement.setQuery(ParsedStatement.parse(builder.toSql()));
            // Only the first column of the first row is read, so one row is enough.
            selectStatement.setMaxRows(1);
            selectStatement.computeQueryKey();
            results = this.runQuery(selectStatement);
            if (results.next()) {
                value = (DateTimeValue)results.getValue(0, 93);
            }
            return value;
        }
        catch (Exception e) {
            if (log != null) {
                log.write(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e), "SQL ", "Transc");
            }
            return value;
        }
        finally {
            // Result and statement are closed quietly in the finally block, on both the success
            // path and the error path.
            if (results != null) {
                try {
                    results.close();
                }
                catch (Exception ex) {}
            }
            if (selectStatement != null) {
                try {
                    selectStatement.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    private DateTimeValue findMinByQuery(final AbstractSource source, final NamedNode keyColumn) {
        // The configured query is a template; its "table" and "time_check_column" tokens are
        // replaced with the formatted source name and key column before parsing.
        final String query = ConnectionFactory.defaultProperties.getString(ConnectorProperty.ReplicationMinDateQuery, (String)null);
        if (StringUtils2.isNullOrEmpty(query)) {
            return null;
        }
        CachingSelectStatement selectStatement = null;
        ResultSet2 results = null;
        DateTimeValue value = null;
        try {
            final QueryBuilder builder = QueryBuilder.createDefault();
            final CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
            columns.add(keyColumn);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("table", builder.formatTable(source.getSourceName()));
            params.put("time_check_column", builder.formatColumns(columns));
            final ParsedStatement statement = ParsedStatement.parse(StringUtils2.replaceTokens(query, params));
            selectStatement = new CachingSelectStatement();
            selectStatement.setCacheMode(cacheMode);
            selectStatement.setConnection(connection);
            selectStatement.setQuery(statement);
            selectStatement.setMaxRows(1);
            selectStatement.computeQueryKey();
            results = this.runQuery(selectStatement);
            // As with findMinByFunction, the first column of the first row is taken as the start
            // date.
            if (results.next()) {
                value = (DateTimeValue)results.getValue(0, 93);
            }
            return value;
        }
        catch (Exception e) {
            if (log != null) {
                log.write(2, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e), "SQL ", "Transc");
            }
            return value;
        }
        finally {
            if (results != null) {
                try {
                    results.close();
                }
                catch (Exception ex) {}
            }
            if (selectStatement != null) {
                try {
                    selectStatement.close();
                }
                catch (Exception ex2) {}
            }
        }
    }
    
    private boolean isOutsideTolerance(final DateTimeValue startDate) {
        // A zero tolerance, a drop or truncate request, a source with no prior run, or a failed
        // comparison all mean the replicate runs.
        if (tolerance == 0) {
            return true;
        }
        if (cacheOptions.dropExisting || cacheOptions.withTruncate) {
            return true;
        }
        if (startDate == null) {
            return true;
        }
        try {
            // Otherwise the run is skipped while the gap since the last run, measured by
            // difference with unit argument 3, is below tolerance; e.g. tolerance 10 and a gap of
            // 4 returns false and runReplicate returns 0.
            return DateTimeValue.now().difference(startDate, 3) >= tolerance;
        }
        catch (Exception e) {
            return true;
        }
    }
    
    private DateTimeValue getStartDateFor(final AbstractSource source) throws Exception {
        // Keyless sources ignore the statement-level start date.
        if (source.getKeyColumn() == noAnchor) {
            return null;
        }
        return startDate;
    }
    
    private DateTimeValue adjustDate(final DateTimeValue initialTime, final int dayIncrement) {
        // A non-positive interval or a missing start means a single open window with no end.
        if (dayIncrement <= 0 || initialTime == null) {
            return null;
        }
        // The end is built from the start's ticks so that addDays does not change the window's
        // start value.
        final DateTimeValue endTime = new DateTimeValue(initialTime.getTicks());
        endTime.addDays(dayIncrement);
        // The end is capped at endDate; e.g. start at day 0 with 7-day intervals and endDate at
        // day 10 gives ends at day 7 and then day 10.
        if (endDate != null) {
            if (endTime.compareTo(endDate) < 0) {
                return endTime;
            }
            return endDate;
        }
        else if (endTime.compareTo(DateTimeValue.now()) < 0) {
            return endTime;
        }
        return null;
    }
    
    private SyncStatusManager getChecker() throws Exception {
        // Built once from the status writer's connection and reused for the upgrade check and
        // direct-mode refreshes.
        if (versionChecker == null) {
            versionChecker = new SyncStatusManager(connection, statusWriter.openConnection(), cacheOptions);
        }
        return versionChecker;
    }
    
    private ResultSet2 runVersionCheck(final ReplicateNode substitute) throws Exception {
        final SyncStatusManager checker = this.getChecker();
        // The refresh count becomes the update count for that source in direct mode.
        return new UpdateResult(connection, null).withCount(checker.refreshStatus(substitute, statusWriter.getSourceName(), statusWriter.getDestinationName())).build();
    }
    
    private ResultSet2 runQuery(final BaseStatement2 statement) throws Exception {
        try {
            if (log != null) {
                log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", LogMessages.format("Executing cache query: [{0}]", statement.getQuery().getText()), "META", "Cache ");
            }
            final long startTime = System.currentTimeMillis();
            // Any cache mode the caller set on a CacheableQueryStatement is replaced with 1 just
            // before execution, and the statement runs with an empty parameter list.
            if (statement instanceof CacheableQueryStatement) {
                ((CacheableQueryStatement)statement).setCacheMode(1);
            }
            final ResultSet2 result = statement.execute(new ParamList());
            if (log != null) {
                log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", LogMessages.format("Success: ({0} ms)", System.currentTimeMillis() - startTime), "SQL ", "Transc");
            }
            return result;
        }
        catch (Exception e) {
            if (log != null) {
                log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", LogMessages.format("Error: {0}", StringUtils2.errorMessage(e)), "SQL ", "Transc");
            }
            throw e;
        }
    }
    
    private int runCacheCommand(final CacheStatement command, final ReplicateRequest request) throws Exception {
        ResultSet2 result = null;
        try {
            // The request's parameters (user values plus window bounds) bind the @replparam
            // placeholders in the request SQL.
            result = this.runCommand(command, request.buildParams());
            // Only the first result row is read; its last record time, row count and error text
            // are written back onto the request for runReplicate and logProgress.
            final ReplicateResult info = new ReplicateResult(result);
            info.readResult();
            request.lastTime = info.lastRecordTime;
            request.rowCount = info.affectedRows;
            request.errorMessage = info.lastError;
        }
        catch (Exception e) {
            if (log != null) {
                log.write(1, "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", StringUtils2.errorMessage(e), "META", "Cache ");
            }
            throw e;
        }
        finally {
            if (result != null) {
                try {
                    result.close();
                }
                catch (Exception ex) {}
            }
        }
        // Returns the cache command's reported affected rows, which stays 0 when the result lacks
        // an AFFECTED_ROWS column.
        return request.rowCount;
    }
    
    private RequestHandler2 openLock(final TableReference tableName) throws Exception {
        // The handler is keyed on the target's full name; the ReplicateWaitTime property sets its
        // fetch size, defaulting to 1200000 when the property is missing.
        final RequestHandler2 regulator = RequestHandler2.create(tableName.getFullName(), 0);
        regulator.setFetchSize(StringUtils2.toInt(connection.getProperty("ReplicateWaitTime"), 1200000));
        return regulator;
    }
    
    private void releaseLock(final RequestHandler2 regulator) throws Exception {
        // Called from a finally block, so a null handler from a failed openLock is tolerated.
        if (regulator != null) {
            regulator.execute();
        }
    }
    
    private CacheStatement newCommand() throws Exception {
        // One command is created per source run and reused for every delete and insert window,
        // then closed at the end of runReplicate.
        final CacheStatement command = new CacheStatement(false);
        if (cacheConnection != null) {
            command.setDataContext(cacheConnection);
        }
        return command;
    }
    
    private Hashtable<String, String> loadSqlInfo(final ConnectionContext4 assistant) {
        // The lookup runs once; providers without SQL info support get an empty map, and any read
        // error is swallowed, leaving whatever rows were read.
        if (sqlInfo == null) {
            sqlInfo = new Hashtable<String, String>();
            if (assistant.getFeatures().supportsSqlInfo) {
                final ParsedStatement statement = ParsedStatement.parse("SELECT [NAME], [VALUE] FROM [SYS_SQLINFO]");
                ResultSet2 result = null;
                CdcReader reader = null;
                try {
                    reader = assistant.prepare(new Binding(statement, 1));
                    result = assistant.executeReader(reader, null, 0);
                    while (result.next()) {
                        final String name = (String)result.getValue(0, 12);
                        final String value = (String)result.getValue(1, 12);
                        // Rows with a null value are left out, so their names read as absent to
                        // parseOptions.
                        if (value != null) {
                            sqlInfo.put(name, value);
                        }
                    }
                }
                catch (Exception ex) {}
                finally {
                    if (result != null) {
                        try {
                            result.close();
                        }
                        catch (Exception ex2) {}
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        }
                        catch (Exception ex3) {}
                    }
                }
            }
        }
        return sqlInfo;
    }
    
    private static CacheOptions parseOptions(final Hashtable<String, String> properties) throws Exception {
        CacheOptions options = null;
        // PREFERRED_CACHE_OPTIONS, when present, is a key/value string parsed into the default
        // options; otherwise plain defaults are used.
        if (properties.containsKey("PREFERRED_CACHE_OPTIONS")) {
            final Hashtable<String, String> values = new Hashtable<String, String>();
            final String strValues = properties.get("PREFERRED_CACHE_OPTIONS");
            if (!StringUtils2.isNullOrEmpty(strValues)) {
                CacheOptions.parseKeyValues(strValues, values);
            }
            options = CacheOptions.parse("", values, null);
        }
        else {
            options = new CacheOptions();
        }
        // A SQL_CAP list without a DELETE token switches off the delete pass; e.g.
        // "SELECT,INSERT,UPDATE" sets skipDeleted.
        if (properties.containsKey("SQL_CAP")) {
            final String caps = properties.get("SQL_CAP");
            if (!StringUtils2.isNullOrEmpty(caps)) {
                final String[] tokens = StringUtils2.split(caps, ',');
                if (StringUtils2.indexOf(tokens, "DELETE") == -1) {
                    options.skipDeleted = true;
                    options.deletionBehavior = "SkipDelete";
                }
            }
        }
        return options;
    }
    
    private static AbstractSource findTableInList(final List<AbstractSource> list, final TableReference table) throws Exception {
        // A null catalog or schema in the searched name matches any value, while the table name
        // must always match case-insensitively; the first match in list order wins.
        for (final AbstractSource item : list) {
            final TableReference itemName = item.table;
            if (table.getCatalog() == null || StringUtils2.equalsIgnoreCase(table.getCatalog(), itemName.getCatalog())) {
                if (table.getSchema() == null || StringUtils2.equalsIgnoreCase(table.getSchema(), itemName.getSchema())) {
                    if (StringUtils2.equalsIgnoreCase(table.getTable(), itemName.getTable())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
    
    private static Hashtable<String, String> buildOptionMap(final CloneableArrayList<ColumnValue> options) {
        // Names are lowercased and each value is evaluated to a string with "" as default; an
        // empty or absent list gives null.
        if (options != null && options.size() > 0) {
            final Hashtable<String, String> map = new Hashtable<String, String>();
            for (final ColumnValue option : options) {
                map.put(option.getName().toLowerCase(), ((AbstractTaggedValue) option.getValue()).evaluate().getString(""));
            }
            return map;
        }
        return null;
    }
    
    /**
     * A source defined by a select statement or a prefixed SELECT *; its columns come from the
     * statement, and its time-check column is searched across every table the statement reads.
     */
    class SelectSource extends AbstractSource
    {
        private StatementNode source;
        /**
         * Column metadata per lowercased table name, collected from every table the statement
         * references.
         */
        private Hashtable<String, QueryStats> columnInfo;
        
        public SelectSource(final CacheReplicator owner, final String tableName, final StatementNode source) {
            // The source's table reference carries only a bare name, so findTableInList matches it
            // on the table part alone.
            super(owner, new TableReference(tableName));
            this.source = source;
        }
        
        @Override
        public void prepare() throws Exception {
            // Columns are cloned before the case change so that the statement's own nodes stay
            // untouched.
            columnInfo = owner.getTableInfoMap(source);
            columns = new CloneableArrayList<NamedNode>();
            for (final NamedNode item : source.getColumns()) {
                final NamedNode column = (NamedNode)item.clone();
                columns.add(applyCaseToColumn(column));
            }
            // The target comes from the command node, which is the statement itself or the
            // ReplicateNode set by createPrefixedSource.
            targetTable = applyCaseToName(command.getParent());
            super.prepare();
        }
        
        @Override
        public void excludeColumn(final String column) throws Exception {
        }
        
        @Override
        public TableReference getSourceName() {
            // Multi-table selects have no single source table; buildDelete treats null as no
            // delete pass.
            if (source instanceof SelectQuery && ((SelectQuery)source).getTableSources().size() > 1) {
                return null;
            }
            return source.getParent();
        }
        
        @Override
        public StatementNode getSource() {
            return source;
        }
        
        @Override
        public TableReference getTargetName() {
            return targetTable;
        }
        
        @Override
        public NamedNode getKeyColumn() {
            // The key column is resolved once and cached in filter until prepare clears it.
            if (filter == null) {
                final StatementNode select = this.getSource();
                CloneableArrayList<TableReference> tables;
                // For a select the candidate tables are its FROM sources; other statements use
                // their parent table.
                if (select instanceof SelectQuery) {
                    tables = ((SelectQuery)select).getTableSources();
                }
                else {
                    tables = new CloneableArrayList<TableReference>();
                    tables.add(select.getParent());
                }
                for (final TableReference table : tables) {
                    // Configured time-check names are tried in order, and only the first name
                    // present in a table's metadata is considered for that table.
                    final String[] names = Converters.getTimeCheckColumns(owner.connection, table, log);
                    final QueryStats tableInfo = this.getMeta(table);
                    for (final String name : names) {
                        if (tableInfo.hasColumn(name)) {
                            boolean hidden = false;
                            try {
                                hidden = StringUtils2.toBoolean(tableInfo.getColumnProperty(name, "IsPseudoColumn"), false);
                            }
                            catch (Exception e) {
                                if (log != null) {
                                    log.write(2, "[" + owner.connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e));
                                }
                            }
                            // Pseudo-columns are filtered on by their metadata name, qualified by
                            // table when the select reads more than one table.
                            if (hidden) {
                                try {
                                    final String provided = tableInfo.getColumnName(name);
                                    filter = new ParameterExpression((tables.size() > 1) ? table : null, provided);
                                    break;
                                }
                                catch (QueryException e2) {
                                    if (log != null) {
                                        log.write(2, "[" + owner.connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e2));
                                    }
                                    break;
                                }
                            }
                            // A key column the select lists is used by its output name.
                            final NamedNode keyRef = select.findColumn(table.getAlias(), name);
                            if (keyRef != null) {
                                filter = new ParameterExpression(keyRef.getName());
                                break;
                            }
                            // If the column is not listed but a wildcard covers the table, the
                            // metadata name is used.
                            if (this.isKeyIncluded(select, table)) {
                                try {
                                    final String provided = tableInfo.getColumnName(name);
                                    filter = new ParameterExpression((tables.size() > 1) ? table : null, provided);
                                }
                                catch (QueryException e2) {
                                    if (log != null) {
                                        log.write(2, "[" + owner.connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ", StringUtils2.errorMessage(e2));
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Nothing found leaves the shared sentinel, which switches off windowing and the
                // delete pass for this source.
                if (filter == null) {
                    filter = CacheReplicator.noAnchor;
                }
            }
            return filter;
        }
        
        @Override
        protected QueryStats getMeta(final TableReference table) {
            // Lookup by lowercased bare name, matching how getTableInfoMap stored the entries;
            // unknown tables give null.
            final String key = table.getTable().toLowerCase();
            if (columnInfo.containsKey(key)) {
                return columnInfo.get(key);
            }
            return null;
        }
        
        private boolean isKeyIncluded(final StatementNode select, final TableReference table) {
            // An unqualified wildcard covers every table; a qualified one is resolved through the
            // select's aliases and compared case-insensitively with the table name.
            for (final NamedNode item : select.getColumns()) {
                if (item instanceof WildcardSelectItem) {
                    final TableReference wildcardTable = item.getTable();
                    if (wildcardTable == null) {
                        return true;
                    }
                    final String alias = select.resolveTable(wildcardTable.getTable()).getTable();
                    if (StringUtils2.equalsIgnoreCase(alias, table.getTable())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * A source for one named table or view, with columns taken from metadata and a fresh
     * ReplicateNode as its command.
     */
    class TableSource extends AbstractSource
    {
        private SelectQuery select;
        private QueryStats meta;
        
        public TableSource(final CacheReplicator owner, final TableReference tableName) {
            // The command targets this table but carries the statement's options and settings, so
            // status rows are keyed per table.
            super(owner, tableName);
            (command = new ReplicateNode(null)).setTable(tableName);
            command.setOptions(owner.getQuery().asReplicate().getOptions());
            command.setSettings(owner.getQuery().asReplicate().getSettings());
        }
        
        @Override
        public void prepare() throws Exception {
            // keyColumn holds the table name with catalog and schema kept only when the connector
            // supports them, and the select is built over that name.
            meta = owner.getTableInfo(table);
            keyColumn = this.qualifyName(table);
            columns = new CloneableArrayList<NamedNode>();
            for (final ColumnInfo2 columnMeta : meta.getColumns()) {
                // Pseudo-columns are left out of the select.
                final boolean isHidden = StringUtils2.toBoolean(columnMeta.getProperty("IsPseudoColumn"), false);
                if (!isHidden) {
                    columns.add(this.applyCaseToColumn(new ParameterExpression(this.qualifyName(table), columnMeta.getName())));
                }
            }
            (select = new SelectQuery(null)).setTable(keyColumn);
            select.setColumns(columns);
            // The target is the bare table name after the case rule, so catalog and schema do not
            // reach the cache.
            targetTable = applyCaseToName(new TableReference(table.getTable()));
            super.prepare();
        }
        
        @Override
        public void excludeColumn(final String column) throws Exception {
            // Only the first column whose name matches case-insensitively is removed.
            final NamedNode node = this.findColumn(column);
            if (node != null) {
                columns.remove(node);
            }
        }
        
        @Override
        public TableReference getSourceName() {
            // The qualified name built in prepare, used by buildDelete and findMinByQuery.
            return keyColumn;
        }
        
        @Override
        public StatementNode getSource() {
            return select;
        }
        
        @Override
        public TableReference getTargetName() {
            return targetTable;
        }
        
        @Override
        public NamedNode getKeyColumn() {
            if (filter == null) {
                // The first configured time-check name present in metadata becomes an unqualified
                // key column; with none the sentinel is cached.
                final String[] names = Converters.getTimeCheckColumns(owner.connection, table, owner.log);
                final QueryStats tableInfo = this.getMeta(null);
                for (final String name : names) {
                    if (tableInfo.hasColumn(name)) {
                        filter = new ParameterExpression(name);
                        break;
                    }
                }
                if (filter == null) {
                    filter = CacheReplicator.noAnchor;
                }
            }
            return filter;
        }
        
        @Override
        protected QueryStats getMeta(final TableReference table) {
            return meta;
        }
        
        private NamedNode findColumn(final String name) {
            for (final NamedNode column : columns) {
                if (StringUtils2.equalsIgnoreCase(name, column.getName())) {
                    return column;
                }
            }
            return null;
        }
    }
    
    /**
     * Shared replication logic: runReplicate walks the change windows and drives delete and insert
     * cache commands, while subclasses supply the source select, target name and key column.
     */
    abstract class AbstractSource
    {
        public TableReference table;
        /**
         * Defaults to the statement's replicate node; TableSource and createPrefixedSource replace
         * it, and it keys the status rows read and written for this source.
         */
        public ReplicateNode command;
        /**
         * Set only by TableSource.prepare, where it holds the source table name.
         */
        protected TableReference keyColumn;
        protected TableReference targetTable;
        protected CloneableArrayList<NamedNode> columns;
        protected CacheOptions options;
        protected ErrorSink log;
        protected CacheReplicator owner;
        /**
         * Caches getKeyColumn's result, with the sentinel meaning no key column; prepare clears
         * it.
         */
        protected NamedNode filter;
        protected int rowsInserted;
        protected int rowsDeleted;
        private String cachedSql;
        
        protected AbstractSource(final CacheReplicator owner, final TableReference table) {
            this.owner = owner;
            this.table = table;
            log = this.owner.connection.getLog();
            // Options are captured at construction, so cacheOptions must be parsed before
            // buildTables creates sources.
            options = this.owner.cacheOptions;
            command = owner.getQuery().asReplicate();
        }
        
        public int getRowsInserted() {
            return rowsInserted;
        }
        
        public int getRowsDeleted() {
            return rowsDeleted;
        }
        
        public void prepare() throws Exception {
            // Resets counters and the cached key column; subclasses call this after rebuilding
            // their columns.
            rowsInserted = 0;
            rowsDeleted = 0;
            filter = null;
        }
        
        public int runReplicate(final String connectionId, final ParamList params) throws Exception {
            // Stamps the request for logProgress; it is refreshed before each later window.
            DateTimeValue requestTime = DateTimeValue.now();
            rowsInserted = 0;
            rowsDeleted = 0;
            DateTimeValue lastRunTime = null;
            DateTimeValue lastModTime = null;
            boolean startOnly = false;
            // A prior status row enables the delete pass and gives the last run and modification
            // times; drop or truncate runs skip the read and so start from scratch.
            if (owner.statusWriter != null && (!options.dropExisting && !options.withTruncate)) {
                owner.statusWriter.load(command);
                if (owner.statusWriter.next()) {
                    startOnly = true;
                    lastRunTime = owner.statusWriter.getLastRunTime();
                    lastModTime = owner.statusWriter.getLastModTime();
                }
            }
            // Within tolerance the source is skipped and reports 0 rows.
            if (!owner.isOutsideTolerance(lastRunTime)) {
                if (log != null) {
                    log.write(2, "[" + owner.connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", "LastModifiedTime, '" + ((lastModTime == null) ? "" : lastRunTime.toString()) + "' is within Cache Tolerance. Skipping Replicate command.", "META", "Cache ");
                }
                return 0;
            }
            boolean partial = false;
            // The window starts after the last modification time, or at the configured or
            // looked-up initial date on a first run.
            final ChangeWindow window = new ChangeWindow(this, lastModTime);
            final CacheStatement cacheCommand = owner.newCommand();
            // A source with no columns gives a null request, so the loop does not run and 0 is
            // returned.
            ReplicateRequest request = this.buildSelect(window, params);
            ReplicateRequest delRequest = null;
            if (startOnly) {
                delRequest = this.buildDelete(window);
            }
            try {
                // Each window runs its delete pass first and then the insert, both through the one
                // reused cache command.
                while (request != null) {
                    if (delRequest != null) {
                        try {
                            this.configureDelete(cacheCommand, connectionId, delRequest);
                            owner.runCacheCommand(cacheCommand, delRequest);
                        }
                        catch (Exception e) {
                            // Delete failures stop the run unless replicateIgnoreDeletedErrors is set; in
                            // that case the insert for the window still runs.
                            if (!options.replicateIgnoreDeletedErrors) {
                                throw e;
                            }
                        }
                    }
                    this.configureInsert(cacheCommand, connectionId, request);
                    // partial is false only for the first window; e.g. with dropExisting,
                    // schemaFlags 59 becomes 58 on later windows, a truncate's dataFlags bit 0
                    // applies once, and mode 3 becomes 2 unless the merge uses the source schema.
                    if (partial) {
                        // windows after the first one drop the lowest flag bits
                        if (!cacheCommand.transferSettings.useSourceSchemaInMerge) {
                        	cacheCommand.transferSettings.mode &= ~1;
                        }
                    	cacheCommand.transferSettings.schemaFlags &= ~1;
                    	cacheCommand.transferSettings.dataFlags &= ~1;
                    	cacheCommand.transferSettings.checkExisting = true;
                    }
                    // rowsInserted is a running total across windows, while request.rowCount holds
                    // only this window's count.
                    rowsInserted += owner.runCacheCommand(cacheCommand, request);
                    // An error reported in the cache result becomes an exception, so the catch
                    // below records it in the status table.
                    if (!StringUtils2.isNullOrEmpty(request.errorMessage)) {
                        throw new Exception(request.errorMessage);
                    }
                    // Progress is written after every window, so a later failure keeps the earlier
                    // windows' sync time.
                    if (owner.statusWriter != null) {
                        owner.logProgress(command, rowsInserted, request.rowCount, requestTime, request.endTime, request.lastTime, request.errorMessage, filter);
                    }
                    // The loop ends when the window has no end or reached endDate.
                    if (!window.advance()) {
                        break;
                    }
                    // The next select and delete are built from the advanced window's bounds.
                    request = this.buildSelect(window, params);
                    if (startOnly) {
                        delRequest = this.buildDelete(window);
                    }
                    requestTime = DateTimeValue.now();
                    partial = true;
                }
            }
            catch (Exception error) {
                // The failing window is written with status E and the error is rethrown to
                // executeQuery.
                if (request != null && owner.statusWriter != null) {
                    request.errorMessage = StringUtils2.errorMessage(error);
                    owner.logProgress(command, rowsInserted, request.rowCount, requestTime, request.endTime, request.lastTime, request.errorMessage, filter);
                }
                throw error;
            }
            finally {
                try {
                    // Closing errors are ignored so they do not hide the result or the original
                    // exception.
                    cacheCommand.close();
                }
                catch (Exception ex) {}
            }
            return rowsInserted;
        }
        
        public abstract void excludeColumn(final String p0) throws Exception;
        
        public abstract TableReference getSourceName();
        
        public abstract StatementNode getSource();
        
        public abstract TableReference getTargetName();
        
        public abstract NamedNode getKeyColumn();
        
        protected abstract QueryStats getMeta(final TableReference p0);
        
        /**
         * Catalog and schema survive only when the connector supports several of them.
         */
        protected TableReference qualifyName(final TableReference table) {
            String catalog = null;
            String schema = null;
            if (ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SupportsMultipleCatalogs, false)) {
                catalog = table.getCatalog();
            }
            if (ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.SupportsMultipleSchemas, false)) {
                schema = table.getSchema();
            }
            return new TableReference(catalog, schema, table.getTable());
        }
        
        /**
         * Uppercase wins when both case flags are set; wildcards and unaliased functions or
         * literals pass through unchanged.
         */
        protected NamedNode applyCaseToColumn(final NamedNode column) {
            final boolean uppers = options.storesUpperCaseIdentifiers;
            final boolean lowers = options.storesLowerCaseIdentifiers;
            NamedNode newColumn = column;
            if (uppers || lowers) {
                if (column instanceof ParameterExpression && !(column instanceof WildcardSelectItem)) {
                    String colName = column.getName();
                    // The case rule applies to the alias when one exists, otherwise to the column
                    // name, while the original column name is kept for the source side.
                    if (column.hasAlias()) {
                        colName = column.getAlias();
                    }
                    final String newName = applyCase(colName, uppers, lowers);
                    newColumn = new ParameterExpression(column.getTable(), column.getName(), newName, column.getParent(), true);
                }
                else if (column instanceof FunctionExpression) {
                    final FunctionExpression fnc = (FunctionExpression)column;
                    if (fnc.hasAlias()) {
                        final String newName2 = applyCase(column.getAlias(), uppers, lowers);
                        newColumn = new FunctionExpression(fnc.getName(), newName2, fnc.getArgs(), true, fnc.getResultMeta());
                    }
                }
                else if (column instanceof LiteralNode) {
                    final LiteralNode lnc = (LiteralNode)column;
                    if (lnc.hasAlias()) {
                        final String newName3 = applyCase(column.getAlias(), uppers, lowers);
                        newColumn = new LiteralNode(newName3, (ValueExpression)lnc.getChild());
                    }
                }
            }
            return newColumn;
        }
        
        /**
         * Each part of the name is case-adjusted separately; null or empty parts stay as they are.
         */
        protected TableReference applyCaseToName(final TableReference table) {
            final boolean uppers = options.storesUpperCaseIdentifiers;
            final boolean lowers = options.storesLowerCaseIdentifiers;
            if (!uppers && !lowers) {
                return table;
            }
            final String newCatalog = applyCase(table.getCatalog(), uppers, lowers);
            final String newSchema = applyCase(table.getSchema(), uppers, lowers);
            final String newName = applyCase(table.getTable(), uppers, lowers);
            return new TableReference(newCatalog, newSchema, newName);
        }
        
        private String getCachedSql() throws Exception {
            // The command's SQL is built once and kept for later calls.
            if (cachedSql == null && command != null) {
                final QueryBuilder builder = QueryBuilder.createDefault();
                builder.setMode(SqlSyntax.DEFAULT);
                builder.append((StatementNode)command);
                cachedSql = builder.toSql();
            }
            return cachedSql;
        }
        
        private boolean needsRefresh(final DateTimeValue lastModTime) throws Exception {
            // A false result makes ChangeWindow leave both bounds null, so the whole source is
            // copied in one unbounded select and no delete pass runs.
            if (options.ignorePartialReplicate) {
                return false;
            }
            if (this.getKeyColumn() == CacheReplicator.noAnchor) {
                return false;
            }
            final StatementNode source = this.getSource();
            // Multi-table selects with a key column always use windows.
            if (source instanceof SelectQuery && ((SelectQuery)source).getTableSources().size() > 1) {
                return true;
            }
            // On a first run, tables listed in IgnoreIntervalsOnInitialReplicate skip windowing;
            // the names are matched case-insensitively against the bare source table name.
            if (lastModTime == null) {
                final String tableName = source.getParent().getTable().toLowerCase();
                final String[] skipTables = ConnectionFactory.defaultProperties.getStringArray(ConnectorProperty.IgnoreIntervalsOnInitialReplicate);
                if (skipTables != null) {
                    for (final String tname : skipTables) {
                        if (tname.toLowerCase().equals(tableName)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        
        private ReplicateRequest buildSelect(final ChangeWindow changeCutoff, final ParamList params) throws Exception {
            // A source whose columns were all removed yields no request.
            if (this.getSource().getColumns().size() == 0) {
                return null;
            }
            final CacheNode select = new CacheNode(null);
            select.setTable(this.getTargetName());
            // The source is cloned so that the window conditions added below do not build up on
            // the shared select across windows.
            final StatementNode sourceBody = (StatementNode)this.getSource().clone();
            final NamedNode keyColumn = this.getKeyColumn();
            if (keyColumn != CacheReplicator.noAnchor) {
                // A user WHERE clause that already filters on the key column is rejected, since
                // the window adds its own conditions on it.
                this.checkWhere(this.getSource().getWhere(), keyColumn.getName());
                if (changeCutoff.startTime != null) {
                    // The start condition uses BIGGER_EQUAL on a first run and BIGGER afterwards;
                    // the end condition is added only alongside a start.
                    sourceBody.addCondition(new ComparisonCondition(keyColumn, changeCutoff.startOp, new ValueExpression("@replparam1")));
                    if (changeCutoff.endTime != null) {
                        sourceBody.addCondition(new ComparisonCondition(keyColumn, changeCutoff.endOp, new ValueExpression("@replparam2")));
                    }
                }
            }
            select.setSource(sourceBody);
            final QueryBuilder builder = QueryBuilder.createDefault();
            builder.append((StatementNode)select);
            final ParsedStatement statement = ParsedStatement.parse(builder.toSql());
            return new ReplicateRequest(statement, changeCutoff.startTime, changeCutoff.endTime, params);
        }
        
        private ReplicateRequest buildDelete(final ChangeWindow changeCutoff) throws Exception {
            // The delete pass needs connector support and a window start, so unbounded windows
            // never delete.
            if (!ConnectionFactory.defaultProperties.getBoolean(ConnectorProperty.ReplicationSupportDeleted, false)) {
                return null;
            }
            if (changeCutoff.startTime == null) {
                return null;
            }
            // Skip-delete options and drop or truncate runs also stop it; only the skip-delete
            // cases are logged.
            if (options.skipDeleted || StringUtils2.equalsIgnoreCase(options.deletionBehavior, "SkipDelete") || options.dropExisting || options.withTruncate) {
                if ((options.skipDeleted || StringUtils2.equalsIgnoreCase(options.deletionBehavior, "SkipDelete")) && log != null) {
                    log.write(2, "[" + owner.connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|" + "Cache " + "] ", "The GetDeleted is skipped because the user specifies SKIP_DELETED or the destination provider doesn't support delete operation at all.", "META", "Cache ");
                }
                return null;
            }
            final NamedNode keyColumn = this.getKeyColumn();
            if (keyColumn == CacheReplicator.noAnchor) {
                return null;
            }
            // Keyless sources and multi-table selects have no single table to check for deletions.
            final TableReference keyName = this.getSourceName();
            if (keyName == null) {
                return null;
            }
            final TableInfo2 table = owner.findTable(keyName);
            // A SupportGetDeleted property of false on the table stops the pass; a missing
            // property counts as true.
            if (table != null && !StringUtils2.toBoolean(table.getProperty("SupportGetDeleted"), true)) {
                return null;
            }
            // The alias is stripped so the delete select names the plain table.
            TableReference tableName = keyName;
            if (tableName.hasAlias()) {
                tableName = new TableReference(keyName.getCatalog(), keyName.getSchema(), keyName.getTable());
            }
            final SelectStatement getDeleted = new SelectStatement(null);
            getDeleted.setParent(tableName);
            getDeleted.setValueNode(new ComparisonCondition(keyColumn, changeCutoff.startOp, new ValueExpression("@replparam1")));
            if (changeCutoff.endTime != null) {
                getDeleted.addCondition(new ComparisonCondition(keyColumn, changeCutoff.endOp, new ValueExpression("@replparam2")));
            }
            final CacheNode getDeletedCommand = new CacheNode(null);
            getDeletedCommand.setTable(this.getTargetName());
            getDeletedCommand.setSource(getDeleted);
            final QueryBuilder builder = QueryBuilder.createDefault();
            final String sql = builder.buildSql(getDeletedCommand);
            // The request carries no user parameters, only the window bounds.
            return new ReplicateRequest(ParsedStatement.parse(sql), changeCutoff.startTime, changeCutoff.endTime, null);
        }
        
        private void configureInsert(final CacheStatement command, final String connectionId, final ReplicateRequest request) {
            if (request == null) {
                return;
            }
            command.setConnection(owner.connection);
            command.setQuery(request.sql);
            command.setSettings(this.command.getSettings());
            command.setMaxRows(1);
            command.setRowProcessor(owner.connection.getParamVisitor());
            command.setDataContext(owner.cacheConnection);
            final TableTransferSettings settings = new TableTransferSettings();
            this.applySettings(settings);
            // Drop or truncate runs do not check existing rows, though runReplicate turns the
            // check back on for later windows.
            if (options.dropExisting || options.withTruncate) {
                settings.checkExisting = false;
            }
            settings.connectionId = connectionId;
            // A window with an end marks the transfer incremental; an unbounded single window does
            // not.
            settings.incremental = (request.endTime != null);
            command.transferSettings = settings;
            command.computeQueryKey();
        }
        
        private void configureDelete(final CacheStatement command, final String connectionId, final ReplicateRequest request) {
            if (request == null) {
                return;
            }
            command.setConnection(owner.connection);
            command.setQuery(request.sql);
            command.setMaxRows(1);
            command.setRowProcessor(owner.connection.getParamVisitor());
            command.setDataContext(owner.cacheConnection);
            final TableTransferSettings settings = new TableTransferSettings();
            this.applySettings(settings);
            // Mode 4 replaces the mode 3 set by applySettings, and the delete transfer is always
            // incremental.
            settings.mode = 4;
            settings.connectionId = connectionId;
            settings.incremental = true;
            command.transferSettings = settings;
            command.computeQueryKey();
        }
        
        private void checkWhere(final AbstractTaggedValue tnd, final String keyColumn) throws Exception {
            // Recurses through logical and NOT nodes; other node types are not inspected.
            if (tnd == null) {
                return;
            }
            if (tnd instanceof LogicalExpression) {
                final LogicalExpression operator = (LogicalExpression)tnd;
                this.checkWhere(operator.getLeft(), keyColumn);
                this.checkWhere(operator.getRight(), keyColumn);
            }
            else if (tnd instanceof NotExpression) {
                this.checkWhere(((NotExpression)tnd).getWrapped(), keyColumn);
            }
            else if (tnd instanceof ComparisonCondition) {
                final ComparisonCondition comparison = (ComparisonCondition)tnd;
                // Both sides of a comparison are checked, so the key column is caught on either
                // side.
                this.checkColumnExcluded(comparison.getLeft(), keyColumn);
                this.checkColumnExcluded(comparison.getRight(), keyColumn);
            }
        }
        
        private void checkColumnExcluded(final AbstractTaggedValue tnd, final String keyColumn) throws QueryException {
            // Matching is by name only and case-insensitive, regardless of table qualifier.
            if (tnd != null && tnd instanceof NamedNode) {
                final NamedNode column = (NamedNode)tnd;
                if (StringUtils2.equalsIgnoreCase(column.getName(), keyColumn)) {
                    throw Messages3.error("ReplicationException", "The column [{0}] is not allowed in the WHERE clause of a replication", keyColumn);
                }
            }
        }
        
        private void applySettings(final TableTransferSettings tecSettings) {
            final CacheOptions options = this.options;
            tecSettings.mode = 3;
            // dropExisting gives schemaFlags 59 whether or not alterSchema is set, alterSchema
            // alone gives 58, and neither gives 0.
            if (options.alterSchema && options.dropExisting) {
                tecSettings.schemaFlags = 59;
            }
            else if (options.alterSchema && !options.dropExisting) {
                tecSettings.schemaFlags = 58;
            }
            else if (!options.alterSchema && options.dropExisting) {
                tecSettings.schemaFlags = 59;
            }
            else {
                tecSettings.schemaFlags = 0;
            }
            // Data flags combine by bit; e.g. autoTruncateStrings with replaceInvalidDatesWithNull
            // gives 6, and truncate adds bit 0 only when not dropping.
            tecSettings.dataFlags = 0;
            if (options.withTruncate && !options.dropExisting) {
                tecSettings.dataFlags |= 0x1;
            }
            if (options.autoTruncateStrings) {
                tecSettings.dataFlags |= 0x2;
            }
            if (options.replaceInvalidDatesWithNull) {
                tecSettings.dataFlags |= 0x4;
            }
            // Identifier case is 1 for upper, 2 for lower and 0 otherwise, with upper taking
            // precedence.
            if (options.storesUpperCaseIdentifiers) {
                tecSettings.identifierCase = 1;
            }
            else if (options.storesLowerCaseIdentifiers) {
                tecSettings.identifierCase = 2;
            }
            else {
                tecSettings.identifierCase = 0;
            }
            // Only a DATA_TRUNCATE entry, matched case-insensitively, sets warning bit 0x1.
            if (options.treatWarningAsError != null) {
                for (int i = 0; i < options.treatWarningAsError.length; ++i) {
                    if (StringUtils2.equalsIgnoreCase(options.treatWarningAsError[i], "DATA_TRUNCATE")) {
                        tecSettings.warningFlags |= 0x1;
                    }
                }
            }
            tecSettings.backupMode = (options.disableBackup ? 0 : 1);
            tecSettings.batchSize = options.batchSize;
            tecSettings.legacyMode = false;
            tecSettings.columnNameMaxSize = options.columnNameMaxSize;
            tecSettings.commandTimeout = options.commandTimeout;
            tecSettings.autoCreate = true;
            tecSettings.checkExisting = true;
            tecSettings.longTextSize = options.longTextSize;
            tecSettings.bytesPerCharacter = options.bytesPerCharacter;
            // A keyless source sends no time-check column.
            tecSettings.timeCheckColumn = ((this.getKeyColumn() == CacheReplicator.noAnchor) ? null : this.getKeyColumn().getName());
            tecSettings.transactionSize = options.transactionSize;
            // Cleared here; configureInsert and configureDelete set the real id afterwards.
            tecSettings.connectionId = null;
            tecSettings.removeVowels = !options.columnNameIncludeVowels;
            tecSettings.tempTableSuffix = options.tempTableSuffix;
            tecSettings.mergeAlways = options.mergeAlways;
            tecSettings.datetimeFormat = options.customizedDatetimeFormat;
            tecSettings.culture = options.culture;
            tecSettings.storeGmtDateTime = options.storeGmtDateTime;
            tecSettings.deletionBehavior = options.deletionBehavior;
            tecSettings.useSourceSchemaInMerge = options.useSourceSchemaInMerge;
        }
        
        private String applyCase(final String original, final Boolean uppers, final Boolean lowers) {
            // Null or empty names are returned unchanged; uppercase takes precedence over
            // lowercase.
            final String lowerName = original;
            if (StringUtils2.isNullOrEmpty(original)) {
                return original;
            }
            if (uppers) {
                return lowerName.toUpperCase();
            }
            if (lowers) {
                return lowerName.toLowerCase();
            }
            return lowerName;
        }
        
        /**
         * Holds one window's bounds and comparison operators and moves them forward; null bounds
         * mean that side is unfiltered.
         */
        class ChangeWindow
        {
            public DateTimeValue startTime;
            public DateTimeValue endTime;
            public CompareOperator startOp;
            public CompareOperator endOp;
            private AbstractSource owner;
            public ChangeWindow(final AbstractSource owner, final DateTimeValue lastModTime) throws Exception {
                this.owner = owner;
                // Defaults to an exclusive start and an inclusive end, so consecutive windows
                // share no boundary row.
                startOp = CompareOperator.BIGGER;
                endOp = CompareOperator.SMALLER_EQUAL;
                // Without refresh both bounds stay null and the source is copied unfiltered.
                if (!owner.needsRefresh(lastModTime)) {
                    return;
                }
                startTime = lastModTime;
                // A first run starts inclusively from the statement start date, or failing that
                // from findInitialStartDate.
                if (startTime == null) {
                    startOp = CompareOperator.BIGGER_EQUAL;
                    startTime = owner.owner.getStartDateFor(owner);
                }
                if (startTime == null) {
                    startTime = owner.owner.findInitialStartDate(owner);
                }
                if (startTime != null) {
                    // The end is start plus the interval in days, capped at endDate, or null for
                    // an open window.
                    endTime = owner.owner.adjustDate(startTime, owner.options.getIntervalDays());
                }
            }
            
            public boolean advance() {
                // An open-ended window is always the last one.
                if (endTime == null) {
                    return false;
                }
                // Stops once the end reached the statement's end date; e.g. ends at day 7 and then
                // day 10 with endDate day 10 give two windows.
                if (endTime != null && owner.owner.endDate != null && endTime.compareTo(owner.owner.endDate) >= 0) {
                    return false;
                }
                // The next window starts exclusively at the previous end.
                startTime = endTime;
                if (startTime != null) {
                    startOp = CompareOperator.BIGGER;
                    endTime = owner.owner.adjustDate(startTime, owner.options.getIntervalDays());
                }
                return true;
            }
        }
    }
    
    /**
     * One cache command's SQL and window bounds; runCacheCommand fills lastTime, rowCount and
     * errorMessage from its result.
     */
    class ReplicateRequest
    {
        public final ParsedStatement sql;
        public final DateTimeValue startTime;
        public final DateTimeValue endTime;
        public DateTimeValue lastTime;
        public int rowCount;
        public String errorMessage;
        public ParamList params;
        
        public ReplicateRequest(final ParsedStatement sql, final DateTimeValue startTime, final DateTimeValue endTime, final ParamList params) {
            this.sql = sql;
            this.startTime = startTime;
            this.endTime = endTime;
            lastTime = null;
            rowCount = 0;
            errorMessage = null;
            this.params = params;
        }
        
        public ParamList buildParams() {
            // User parameters come first, then the window bounds under the names the @replparam
            // placeholders expect.
            final ParamList realParams = new ParamList();
            if (params != null) {
                for (final ColumnValue param : params) {
                    realParams.add(param);
                }
            }
            // replparam2 is added only together with replparam1, mirroring how buildSelect and
            // buildDelete add their conditions.
            if (startTime != null) {
                realParams.add(new ColumnValue("replparam1", 93, startTime));
                if (endTime != null) {
                    realParams.add(new ColumnValue("replparam2", 93, endTime));
                }
            }
            return realParams;
        }
    }
    
    /**
     * Reads the summary row a cache command returns.
     */
    class ReplicateResult
    {
        private ResultSet2 reader;
        public DateTimeValue lastRecordTime;
        public int affectedRows;
        public String lastError;
        
        public ReplicateResult(final ResultSet2 reader) {
            this.reader = reader;
        }
        
        public void readResult() throws Exception {
            // Only the first row counts; columns are found by name, and an empty result or missing
            // columns leave the defaults of null time, 0 rows and no error.
            if (reader.next()) {
                final QueryStats result = new QueryStats(reader.getColumns());
                final int batchTime = result.indexOfColumn("LAST_RECORD_MAX_TIME", null);
                if (batchTime > -1) {
                    final Object nativeTime = reader.getValue(batchTime, 93);
                    if (nativeTime != null) {
                        lastRecordTime = (DateTimeValue)nativeTime;
                    }
                }
                final int rowColumn = result.indexOfColumn("AFFECTED_ROWS", null);
                if (rowColumn > -1) {
                    final Object recordCount = reader.getValue(rowColumn, 4);
                    if (recordCount != null) {
                        affectedRows = (Integer)recordCount;
                    }
                }
                final int errorColumn = result.indexOfColumn("LAST_ERROR_MESSAGE", null);
                if (errorColumn > -1) {
                    lastError = (String)reader.getValue(errorColumn, 12);
                }
            }
        }
    }
}
