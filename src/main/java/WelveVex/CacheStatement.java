package WelveVex;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Statement for CACHE operations, including GetDeleted, transactions, table rename
 * and Cache (Full/Increment/Snapshot/CDC).
 */
public class CacheStatement extends BaseStatement2 {

    private ExpressionEvaluator bulkTransfer;

    private Connection3 secondaryContext;

    private Connection3 dataContext;

    private Hashtable<String, QueryStats> tableCache = new Hashtable<String, QueryStats>();

    private ParamVisitor rowProcessor;

    private CloneableArrayList<ColumnInfo2> rowFilters;

    private boolean softDelete = false;

    private boolean tempTableCreated = false;

    private String tempTable = "";

    /**
     * The cache mode (CacheableQueryStatement.MODE_*) of the statement that reads the source rows.
     */
    private int cacheMode = CacheableQueryStatement.MODE_DIRECT;

    /**
     * Name/value settings that are added to the cache options of the statement.
     */
    private CloneableArrayList<ColumnValue> settings;

    /**
     * Initialize a statement.
     */
    public CacheStatement() {
        this(true);
    }

    /**
     * Initialize a statement with the given flag.
     */
    public CacheStatement(boolean sync) {
        finished = sync;
    }

    /**
     * Attach the current statement to a data context.
     * @param value The data context which will be attached to the statement.
     */
    public void setDataContext(Connection3 value) {
        dataContext = value;
    }

    /**
     * Attach the current statement to a secondary data context.
     * @param value The secondary data context which will be attached to the statement.
     */
    public void setSecondaryContext(Connection3 value) {
        secondaryContext = value;
    }

    /**
     * Set a row processor which can be used in cache batch.
     * @param value The row processor will be attached to this statement for cache execution.
     */
    public void setRowProcessor(ParamVisitor value) {
        rowProcessor = value;
    }

    /**
     * Set a row filter which can be used in cache batch.
     * @param value The row filter will be attached to this statement for cache execution.
     */
    public void setRowFilters(CloneableArrayList<ColumnInfo2> value) {
        rowFilters = value;
    }

    /**
     * Set the soft delete mode of the statement. Default value is false.
     * @param value The soft delete of statement.
     */
    public void setSoftDelete(boolean value) {
        softDelete = value;
    }

    public boolean isSoftDelete() {
        return softDelete;
    }

    /**
     * Set the cache mode of the statement that reads the source rows.
     * @param value One of the CacheableQueryStatement.MODE_* values.
     */
    public void setCacheMode(int value) {
        cacheMode = value;
    }

    /**
     * Set name/value settings that are read with the cache options of the statement.
     * @param value The settings; the values are expressions or plain values.
     */
    public void setSettings(CloneableArrayList<ColumnValue> value) {
        settings = value;
        transferSettings = null;
    }
    /**
     * Set temp table that will be used for the statement
     * @param value The temp table will be attached to this statement for cache batch execution.
     */

    public void setTempTable(String value) {
        tempTable = value;
    }

    /**
     * Get temp table that will be used for the statement.
     */

    public String getTempTable() {
        return tempTable;
    }

    /**
     * Set the query that will be used for the statement.
     * @param value The query which contains the cache or get deleted clause.
     */
    @Override
    public void setQuery(ParsedStatement value) {
        super.setQuery(value);
        // Clearing the options forces initOptions to parse them again for the new query on the
        // next computeQueryKey call.
        transferSettings = null;
    }

    /**
     * Compute query key.
     */
    @Override
    public void computeQueryKey() {
        super.computeQueryKey();
        // Options are built here because initialize reads transferSettings.batchSize and
        // transferSettings.transactionSize, so computeQueryKey must run with a connection set before
        // execution.
        initOptions();
    }

    /**
     * Close the current object.
     */
    @Override
    public void close() throws Exception {
        // Only a context that this statement created is held in bulkTransfer; an attached or
        // transaction context in dataContext is left alone.
        if (bulkTransfer instanceof Connection3) {
            ((Connection3) bulkTransfer).rollback();
        }
        bulkTransfer = null;
        if (tempTableCreated) {
            // The temp table key is only set by createTempTable during executeQuery, so this drops
            // the registry entry that executeQuery leaves in place whenever prepare ran first.
            dropTempTable(transferSettings.tempTableKey);
        }
        super.close();
    }

    /**
     * Initialize connection and statement.
     */
    @Override
    public CdcReader prepare() throws Exception {
        // Setting this flag stops the finally block in executeQuery from dropping the temp table,
        // so the entry lives until close instead of ending with the query.
        tempTableCreated = true;
        return super.prepare();
    }

    /**
     * Initialize the base statement state.
     */
    @Override
    protected void initialize() throws Exception {
        super.initialize();

        // Rejects the statement when the flag passed to the constructor is true and the provider
        // refuses operation 128; a statement built with false skips this check.
        if (finished && !connection.hasPermission(128)) {
            throw Messages3.create("CacheStatement", "The provider does not allow the \"{0}\" operation.",
                new Object[]{"CACHE"});
        }
        if (query == null) {
            throw Messages3.create("ExecutionException", "Invalid query [{0}].", new Object[]{"<NULL>"});
        }
        if (query.asCache() == null) {
            throw Messages3.create("ExecutionException", "Invalid query [{0}].", new Object[]{query.getSql()});
        }
        CacheNode node = query.asCache();
        StatementNode target = node.getTarget();
        if (target == null) {
            if (!node.isRename() && !node.isTransactionCommand()) {
                throw Messages3.create("ExecutionException", "Invalid query [{0}].",
                    new Object[]{query.getSql()});
            }
        } else {
            if (target instanceof SelectStatement
                || target instanceof Query) {
                // Batch size must be at least 1; a transaction size of -1 is allowed, but anything
                // below -1 is rejected when the statement manages its own transaction.
                if (transferSettings.batchSize < 1) {
                    throw new Exception(Messages3.format("Invalid batch size: [{0}]",
                        Integer.valueOf(transferSettings.batchSize)));
                }
                if (transferSettings.autoTransaction && transferSettings.transactionSize < -1) {
                    throw new Exception(Messages3.format("Invalid transaction size: [{0}]",
                        Integer.valueOf(transferSettings.transactionSize)));
                }
            } else if (!(node.getTarget() instanceof RawCommand)) {
                throw Messages3.create("ExecutionException", "Unsupported cache query: {0}",
                    new Object[]{getDialect().describe(target)});
            }
        }
    }

    /**
     * Preprocess before main execution.
     */
    @Override
    protected void preprocess() throws Exception {
        CacheNode node = query.asCache();
        String id = node.getTransactionId();

        // Transaction commands manage their own contexts, so no data context is resolved for
        // BEGIN, COMMIT or ROLLBACK.
        if (!node.isTransactionCommand()) {
            if (!StringUtil2.isNullOrEmpty(id)) {
                // A named transaction takes the context registered by beginTransaction, and the
                // cache work then runs inside that open transaction.
                dataContext = findTransaction(id);
                if (dataContext == null) {
                    throw Messages3.create("ExecutionException", "The transaction [{0}] does not exist.",
                        new Object[]{id});
                }
            } else {
                // Without a named transaction or an attached context, a fresh context is made once
                // and kept in bulkTransfer until close rolls it back.
                if (dataContext == null && bulkTransfer == null) {
                    Connection3 target = connection.createChannel(true);
                    bulkTransfer = (ExpressionEvaluator) target;
                    target.commit();
                }
            }
        }
    }

    /**
     * Execute cache statement.
     * @return The Cursor2 object.
     */
    @Override
    protected ResultSet2 executeQuery() throws Exception {
        CacheNode node = prepareQueryInfo(query.asCache());
        StatementNode target = node.getTarget();
        String id = node.getTransactionId();
        // The name is null when transferSettings already holds a temp table key, and dropTempTable ignores
        // a null or empty name.
        String tempName = createTempTable();
        DebugLog.log("Execute Cache", new Object[]{query.getSql()});
        try {
            // Transaction commands and rename are checked before the target type, because their
            // target may be null.
            if (node.isBeginTransaction()) {
                return beginTransaction(id);
            }
            if (node.isCommitTransaction()) {
                return commitTransaction(id);
            }
            if (node.isRollbackTransaction()) {
                return rollbackTransaction(id);
            }
            if (node.isRename()) {
                return renameTable(node.getDestinationTable(), node.getNewTableName());
            }
            // Config and raw query targets both go through cacheSelect; only GetDeleted targets
            // take the deletion path.
            if (target instanceof Query
                || node.getTarget() instanceof RawCommand) {
                return cacheSelect();
            } else if (target instanceof SelectStatement) {
                return getDeletedRows();
            } else {
                throw Messages3.create("CacheStatement", "Unsupported cache query: {0}",
                    new Object[]{getDialect().describe(node.getTarget())});
            }
        } finally {
            // This runs when prepare was never called; the registered temp table then lasts only
            // for this one execution.
            if (!tempTableCreated) {
                dropTempTable(tempName);
            }
        }
    }

    /**
     * wrap the cursor.
     * @param value The original cursor.
     * @return The new wrapped cursor.
     */
    @Override
    protected ResultSet2 wrapWithTrace(ResultSet2 value) throws Exception {
        long affectedRows = value.getRowCount();
        if (query.asCache() != null) {
            connection.log(
                LogMessages.format("Cache: {0} rows inserted or updated.", Long.valueOf(affectedRows)),
                1, "META", "Cache ");
        } else if (connection.isQueryTraceEnabled()) {
            Converters.logExecution(connection, query, flags, affectedRows, startTime);
        }
        ResultSet2 next = super.wrapWithTrace(value);

        // Cache the result if needed.
        ExecutionResult cache = connection.getAuthenticator();
        // Every cache result is stored in the connection query cache under the key of this
        // statement.
        cache.setRequest(computeKey(), query, next);

        return next;
    }

    /**
     * If there is no secondary context, call the base function,
     * otherwise, refer the cancel to the associated data context.
     */
    @Override
    public void cancel() throws Exception {
        // With a secondary context the statement runs there, so cancelling means releasing the
        // prepared handle on that context rather than on the base connection.
        if (secondaryContext == null) {
            super.cancel();
        } else {
            if (preparedStatement != null) {
                executing = true;
                secondaryContext.release(preparedStatement);
            }
        }
    }

    public TableTransferSettings transferSettings;

    private void initOptions() {
        // Options are parsed only once and only after a connection is set; a parse failure becomes
        // an unchecked exception because this method cannot throw a checked one.
        if ((transferSettings == null) && (connection != null)) {
            CacheOptions parsedOptions = null;
            try {
                parsedOptions = CacheOptions.parse(connection.getConnectionString(),
                    addSettings(buildColumnMap(query.asCache().getColumnMappings())), null);
            } catch (Exception e) {
                throw new RuntimeException(StringUtil2.getErrorMessage(e));
            }

            // An empty suffix falls back to the fixed temp table prefix.
            if (StringUtil2.isNullOrEmpty(parsedOptions.tempTableSuffix)) {
                parsedOptions.tempTableSuffix = TEMP_TABLE_PREFIX;
            }
            CacheNode raw = query.asCache();
            // An empty cache node keeps the default paths below free of null checks when the query
            // is not a cache query.
            if (raw == null) {
                raw = new CacheNode(null);
            }
            StatementNode target = raw.getTarget();
            transferSettings = new TableTransferSettings();

            // Cache execution mode.
            if (raw.isIncremental()) {
                transferSettings.mode = 1;
            } else {
                if ((target instanceof Query)
                    || (target instanceof RawCommand)) {
                    transferSettings.mode = 3;
                } else if (target instanceof SelectStatement) {
                    transferSettings.mode = 4;
                } else {
                    transferSettings.mode = 0;
                }
            }

            // Recreate mode.
            if (!raw.isAlterSchemaDisabled() && parsedOptions.alterSchema) {
                transferSettings.schemaOptions = 58;
            } else {
                transferSettings.schemaOptions = 0;
            }

            if (raw.isDropExisting() || parsedOptions.dropExisting) {
                transferSettings.schemaOptions |= 1;
            }

            // Cache data type options.
            transferSettings.dataTypeOptions = 0;
            if (raw.isTruncate() || parsedOptions.withTruncate) {
                transferSettings.dataTypeOptions |= 1;
            }
            if (parsedOptions.autoTruncateStrings) {
                transferSettings.dataTypeOptions |= 2;
            }
            if (parsedOptions.replaceInvalidDatesWithNull) {
                transferSettings.dataTypeOptions |= 4;
            }
            // Upper case wins when the source reports both upper and lower case identifiers.
            if (parsedOptions.storesUpperCaseIdentifiers) {
                transferSettings.identifierCase = 1;
            } else if (parsedOptions.storesLowerCaseIdentifiers) {
                transferSettings.identifierCase = 2;
            } else {
                transferSettings.identifierCase = 0;
            }
            transferSettings.quoteIdentifiers = false;
            transferSettings.batchSize = parsedOptions.batchSize;
            transferSettings.transactionSize = parsedOptions.transactionSize;
            transferSettings.commandTimeout = parsedOptions.commandTimeout;
            transferSettings.tempTableKey = null;
            transferSettings.stripVowels = !parsedOptions.columnNameIncludeVowels;
            transferSettings.maxColumnNameLength = parsedOptions.columnNameMaxSize;
            // The statement manages its own transaction only when the query names no transaction
            // id.
            transferSettings.autoTransaction = StringUtil2.isNullOrEmpty(raw.getTransactionId());
            transferSettings.commitMode = parsedOptions.disableBackup
                ? 0
                : 1;
            transferSettings.longTextSize = parsedOptions.longTextSize;
            transferSettings.bytesPerCharacter = parsedOptions.bytesPerCharacter;

            transferSettings.active = true;
            transferSettings.tempTableSuffix = parsedOptions.tempTableSuffix;
            transferSettings.mergeAlways = parsedOptions.mergeAlways;
            transferSettings.cdcDatetimeFormat = parsedOptions.customizedCDCDatetimeFormat;
            transferSettings.culture = parsedOptions.culture;
            transferSettings.storeGmtDateTime = parsedOptions.storeGmtDateTime;
            transferSettings.deletionBehavior = parsedOptions.deletionBehavior;
            transferSettings.useTempTable = parsedOptions.useTempTable;
            try {
                // Each of these modes is three-state: 0 when the option is unset, 1 when it parses
                // as true, 2 otherwise. A parse error leaves the field at its default value.
                transferSettings.sourceKeyMode = StringUtil2.isNullOrEmpty(parsedOptions.mergeWithSourceKey)
                    ? 0
                    : (StringUtil2.parseBoolean(parsedOptions.mergeWithSourceKey, false)
                    ? 1
                    : 2);
                transferSettings.noPrimaryKeyMode = StringUtil2.isNullOrEmpty(parsedOptions.createWithoutPrimaryKey)
                    ? 0
                    : (StringUtil2.parseBoolean(parsedOptions.createWithoutPrimaryKey, false)
                    ? 1
                    : 2);
            } catch (Exception e1) {
                // don't log errors from this, just don't set.
            }
        }
    }

    /**
     * Initialize the query model.
     */
    private CacheNode prepareQueryInfo(CacheNode node) throws Exception {
        MetadataDefaulter defaulter = new MetadataDefaulter();
        defaulter.setCatalog(connection.getDefaultCatalog());
        defaulter.setSchema(connection.getDefaultSchema());

        // Flag value 7 controls which of the catalog and schema defaults the defaulter fills into
        // the node; it is passed as it stands.
        defaulter.setFillFlags(7);
        defaulter.apply(new ParsedStatement(null, node, QueryType.CACHE));

        return node;
    }

    // Transactions.
    public static final Hashtable<String, Connection3> transactions
        = new Hashtable<String, Connection3>();


    /**
     * Begin a transaction.
     */
    private ResultSet2 beginTransaction(String id) throws Exception {
        // We should have a transaction name.
        if (StringUtil2.isNullOrEmpty(id)) {
            throw Messages3.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
        }

        synchronized (transactions) {
            String key = StringUtil2.normalizeKey(id);

            // Opening the same id twice is an error; the entry must be committed or rolled back
            // before the id can be used again.
            if (transactions.containsKey(key)) {
                throw Messages3.create("ExecutionException", "Transaction [{0}] is already open.",
                    new Object[]{id});
            }

            // The new context is committed before auto-commit is turned off, so the transaction
            // starts from a clean state.
            Connection3 target = connection.createChannel(true);
            target.commit();
            target.setAutoCommit(false);
            transactions.put(key, target);
        }

        if (queryHandle != null) {
            queryHandle.log(3,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                    + "Transc" + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "The transaction '" + id + "' is opened.", "SQL ",
                "Transc");
        }

        // Transaction commands report zero affected rows.
        ResultSet2 result = new UpdateResult(connection, null)
            .setAffectedRows(0)
            .build();
        return result;
    }

    /**
     * Commit a transaction.
     */
    private ResultSet2 commitTransaction(String id) throws Exception {
        // We should have a transaction name.
        if (StringUtil2.isNullOrEmpty(id)) {
            throw Messages3.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
        }

        synchronized (transactions) {
            String key = StringUtil2.normalizeKey(id);

            if (!transactions.containsKey(key)) {
                throw Messages3.create("ExecutionException", "The transaction [{0}] does not exist.",
                    new Object[]{id});
            }

            // The entry is removed only after both calls return; if either throws, the id stays
            // registered.
            Connection3 target = transactions.get(key);
            target.commit();
            target.disconnect();
            transactions.remove(key);
        }

        if (queryHandle != null) {
            queryHandle.log(3,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                    + "Transc" + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "The transaction '" + id + "' is committed.", "SQL ",
                "Transc");
        }

        ResultSet2 result = new UpdateResult(connection, null)
            .setAffectedRows(0)
            .build();
        return result;
    }

    /**
     * Rollback a transaction.
     */
    private ResultSet2 rollbackTransaction(String id) throws Exception {
        // We should have a transaction name.
        if (StringUtil2.isNullOrEmpty(id)) {
            throw Messages3.create("ExecutionException", "Transaction Id was missing.", new Object[0]);
        }

        synchronized (transactions) {
            String key = StringUtil2.normalizeKey(id);

            if (!transactions.containsKey(key)) {
                throw Messages3.create("ExecutionException", "The transaction [{0}] does not exist.",
                    new Object[]{id});
            }

            Connection3 target = transactions.get(key);
            target.rollback();
            target.disconnect();
            transactions.remove(key);
        }

        if (queryHandle != null) {
            queryHandle.log(3,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                    + "Transc" + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "The transaction '" + id + "' is rollbacked.", "SQL ",
                "Transc");
        }

        ResultSet2 result = new UpdateResult(connection, null)
            .setAffectedRows(0)
            .build();
        return result;
    }

    /**
     * Rename table.
     */
    private ResultSet2 renameTable(TableReference table, String target) throws Exception {
        // Both the current table name and the new name are required; either one null or empty
        // fails before any SQL is built.
        if ((table == null) || (StringUtil2.isNullOrEmpty(table.getTable()))
            || (StringUtil2.isNullOrEmpty(target))) {
            throw new Exception("Cannot rename table without original name and new name");
        }

        RenameTableOperation operation = new RenameTableOperation(new TableReference(target));
        AlterTableNode node = new AlterTableNode(null);
        node.addOperation(operation);
        node.setTable(table);

        DialectBase builder = DialectBase.createDefault();
        builder.appendAlterTable(node);

        // The rename runs as an ALTER TABLE written by the default dialect and then parsed again,
        // so it follows that dialect's syntax.
        Binding statement = new Binding(ParsedStatement.parse(builder.toSql()),
            1, null, null);
        if (queryHandle != null) {
            queryHandle.log(4,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "EXEC"
                    + "|" + "Orignl"
                    + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "Executing SQL: '" + statement.getPayload().getSql() + "'.",
                "EXEC",
                "Orignl");
        }
        try {
            preparedStatement = getDataAccess().prepareQuery(statement);
            ResultSet2 result = getDataAccess().executeStatement(preparedStatement, new ParamList(), 0);
            if (queryHandle != null) {
                queryHandle.log(3,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "EXEC"
                        + "|" + "Orignl"
                        + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Executed SQL: '" + statement.getPayload().getSql() + "'.",
                    "EXEC",
                    "Orignl");
            }
            return result;
        } catch (Exception e) {

            if (queryHandle != null) {
                queryHandle.log(1,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL "
                        + "|" + "Transc"
                        + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Error: " + StringUtil2.getErrorMessage(e),
                    "SQL ",
                    "Transc");
            }
            throw e;
        }
    }


    /**
     * Execute the query to retrieve the rows, and then return the result set to the caller.
     */
    private ResultSet2 retrieveRows(String query, ParamList parameters, int flags, boolean executeDirectly) throws Exception {
        // Without a secondary context the rows are read through a nested statement on this
        // connection; with one, the query is prepared and run on that context.
        if (secondaryContext == null) {
            BaseStatement2 selection;
            // If no secondary data context, we should create the selection handler
            // inside the current cache context.
            if (executeDirectly) {
                // Raw SQL is passed through unparsed, as a text command (1), like the other
                // internal statements.
                selection = new PassthroughStatement();
                selection.setConnection(connection);
                selection
                    .setQuery(new ParsedStatement(query, null, QueryType.UNPARSED));
                selection.setMaxRows(1);
                selection.computeQueryKey();
            } else {
                selection = new QueryStatementFactory().createStatement(connection, 1, query);
                selection.getQuery().setOuterStatement(this.query);
                if (selection instanceof CacheableQueryStatement) {
                    ((CacheableQueryStatement) selection).setCacheMode(cacheMode);
                }
            }
            // The command timeout value is passed in as the fetch size here, and as the timeout on
            // the secondary path.
            selection.setFetchSize(transferSettings.commandTimeout);
            selection.setFlags(flags);
            return selection.execute(parameters);
        } else {
            // If we have secondary data context, we use the secondary context
            // to create an execution plan.
            if (executeDirectly) {
                preparedStatement = secondaryContext.prepareQuery(new Binding(new ParsedStatement(
                    query, null, QueryType.UNPARSED), 1));
            } else {
                preparedStatement = secondaryContext.prepareQuery(new Binding(ParsedStatement.parse(query),
                    1));
            }
            preparedStatement.setQueryTimeout(transferSettings.commandTimeout);

            // Execute the plan.
            if (softDelete && (secondaryContext instanceof BaseDatabase)) {
                return ((BaseDatabase) secondaryContext).withCachedColumns(transferSettings.useCachedColumns).execute(
                    preparedStatement, parameters);
            } else {
                return secondaryContext.executeStatement(preparedStatement, parameters, flags);
            }
        }
    }

    public static final String SEPARATOR = ",,";

    /**
     * Execute the plan returns a result set for the data store operations.
     * @throws Exception May throw a unexpected Exception.
     */
    private ResultSet2 cacheSelect() throws Exception {
        long started = System.currentTimeMillis();
        ExpressionEvaluator bulkTransfer = getBulkTransfer();
        CacheNode node = query.asCache();
        int flags = this.flags;
        QueryStats stats = null;
        boolean executeDirectly = false;
        boolean addedLimitsFlag = false;
        addedLimitsFlag = transferSettings
            .hasModeFlag(1);

        StatementNode target = node.getTarget();
        boolean multiColumnSelect = true;
        String selection = null;
        if (target instanceof Query) {
            // Modes 0 and 1 (full and incremental) replace the caller's flags with 2 for the
            // source read.
            if (transferSettings.mode <= 1) {
                flags = 2;
            }

            // A single-column selection uses the metadata of the source table.
            if ((target instanceof SelectQuery) && (((SelectQuery) target).getSelectList().size() == 1) && !(target instanceof SelectIntoQuery)) {
                multiColumnSelect = false;
            }
            // Get the metadata of the source table.
            if (addedLimitsFlag && !multiColumnSelect) {
                TableReference parent = target.getParent();
                String normal = StringUtil2.normalizeName(parent.getQuoted());
                // Source column metadata is cached per normalized table name for the life of this
                // statement, so repeated runs skip the lookup.
                if (!tableCache.containsKey(normal)) {
                    if (secondaryContext == null) {
                        tableCache.put(normal, new QueryStats(connection.getColumns(parent.getCatalog(),
                            parent.getSchema(), parent.getTable())));
                    } else {
                        tableCache.put(normal, new QueryStats(secondaryContext.getColumns2(parent
                            .getCatalog(), parent.getSchema(), parent.getTable())));
                    }
                }
                stats = tableCache.get(normal);
            }

            // Generate source sql.
            DialectBase builder = DialectBase.createDefault();
            builder.setOptions(connection.getIdentifierQuoter());
            builder.appendSource(target);
            selection = builder.toSql();
        } else {
            // Extract raw sql from the enquoted string.

            selection = ((RawCommand) target).getQueryText();
            executeDirectly = true;
        }
        // Retrieve the authoritative rows.
        ResultSet2 cursor = retrieveRows(selection, parameters, flags, executeDirectly);

        long executed = System.currentTimeMillis();
        if (queryHandle != null) {
            queryHandle.log(2,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                    + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "Retrieving the live ResultSet is finished. Elapsed time: " + (executed - started)
                    + "ms",
                "SQL ", "Cache ");
        }

        // Transform the result set into safe types.
        cursor = new FiniteValueFilter(cursor);
        // Type mapping is added only when limits, a long text size or row filters apply; otherwise
        // the finite-value filter is the last transform.
        if (addedLimitsFlag || transferSettings.longTextSize > 0 || ((rowFilters != null) && (rowFilters.size() > 0))) {
            // Versioned tables do not use the source table metadata.
            if (transferSettings.versioned && transferSettings.versionSupported) {
                stats = null;
            }

            // Transform state per column mappings.
            cursor = new TypeMappedResultSet(cursor, stats, rowFilters, transferSettings, multiColumnSelect);
        }

        // Install a row-processor.
        ParamVisitor processor = buildRowProcessor(bulkTransfer);
        if (processor != null) {
            ParsedStatement raw = new ParsedStatement(selection, target, QueryType.SELECT);
            cursor = new LazyResultSet(processor, raw, cursor);
        }

        // Wrap the cursor for change data capture or deletion tracking.
        if (transferSettings.changeDataCapture) {
            if (softDelete) {
                if (transferSettings.versioned && transferSettings.versionSupported) {
                    cursor = new VersionedCursor(cursor, transferSettings.versionColumns);
                }
                if (queryHandle != null) {
                    queryHandle.log(2,
                        "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                            + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                        "Change data capture is always employing the soft_delete mechanism whatever the ReplicateOption is set to",
                        "SQL ", "Cache ");
                }
            } else {
                if (transferSettings.useCachedColumns) {
                    cursor = new CachedColumnResultSet(cursor);
                    transferSettings.lastMaxValue = ((CachedColumnResultSet) cursor).readNextValue();
                } else {
                    cursor = new SyncDeleteWrapper(cursor);
                }
            }
        } else {
            if (transferSettings.useCachedColumns) {
                cursor = new CachedColumnResultSet(cursor);
                // Outside CDC, a last max value that is already set is kept instead of being read
                // again.
                if (StringUtil2.isNullOrEmpty(transferSettings.lastMaxValue)) {
                    transferSettings.lastMaxValue = ((CachedColumnResultSet) cursor).readNextValue();
                }
            } else {
                // Wrap the cursor to detect deleted rows.
                if (StringUtil2.equalsIgnoreCase(transferSettings.deletionBehavior, "SoftDelete")) {
                    cursor = new SyncDeleteWrapper(cursor);
                }
            }
        }

        long transformed = System.currentTimeMillis();
        if (queryHandle != null) {
            queryHandle.log(2,
                "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                    + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                "Transforming ResultSet is finished. Elapsed time: "
                    + (transformed - executed) + "ms",
                "SQL ", "Cache ");
        }

        // Cache the result set.
        try {

            // The row limit wraps the cursor before the max value reader, so the reported max
            // value and last key come only from rows within the limit.
            if (connection.getMaxRows() > 0) {
                cursor = new LimitedCursor(cursor, connection.getMaxRows());
            }
            cursor = new MaxValueReader(cursor, transferSettings, softDelete);
            return buildInfoResult(bulkTransfer.execute2(cursor, node.getDestinationTable(),
                transferSettings), connection, ((MaxValueReader) cursor).getMaxValue(),
                ((MaxValueReader) cursor).getValuesText());
        } catch (Exception e) {
            // Cache Failed!
            if (queryHandle != null) {
                queryHandle.log(0,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|"
                        + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Cache failed: " + StringUtil2.getErrorMessage(e),
                    "META", "Cache ");
            }
            throw e;
        } finally {
            // Close errors are swallowed so they do not hide the result or the original exception.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // Eat exception.
            }
            long ended = System.currentTimeMillis();
            if (queryHandle != null) {
                queryHandle.log(2,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "SQL " + "|"
                        + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Caching is finished. Elapsed time: " + (ended - started) + "ms",
                    "SQL ", "Cache ");
            }
        }
    }


    /**
     * Cache the deleted rows from the database.
     * @return The cursor to retrieve the deleted rows.
     */
    public ResultSet2 getDeletedRows() throws Exception {
        CacheNode node = query.asCache();

        // Verify the existence of the destination data store.
        ColumnInfo2[] cols;
        try {
            TableReference parent = node.getDestinationTable();
            cols = getDataAccess().getColumns2(parent.getCatalog(), parent.getSchema(), parent
                .getTable());
        } catch (Exception e) {
            cols = null;
        }
        // A destination table that is missing or unreadable makes GetDeleted return an empty
        // result instead of failing.
        if ((cols == null) || (cols.length == 0)) {
            // The destination data store does not exist! Do not try to cache.
            if (queryHandle != null) {
                queryHandle.log(2,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|"
                        + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Skipping GetDeleted: The Destination table does not exist.",
                    "META", "Cache ");
            }
            return buildInfoResult(new ResultAccumulator(), connection, null, null);
        }

        ExpressionEvaluator target = getBulkTransfer();
        ResultSet2 raw = null;

        // Recreate the deleted query to extract all deleted rows from data source.
        SelectStatement dnode = (SelectStatement) node.getTarget();
        DialectBase builder = null;
        builder = DialectBase.createDefault();
        builder.setOptions(connection.getIdentifierQuoter());
        builder.appendSource((StatementNode) dnode);
        raw = retrieveRows(builder.toSql(), parameters, this.flags, false);
        try {
            raw = new MaxValueReader(raw, transferSettings, softDelete);
            return buildInfoResult(target.execute2(raw, node.getDestinationTable(), transferSettings),
                connection, ((MaxValueReader) raw).getMaxValue(), ((MaxValueReader) raw).getValuesText());
        } catch (Exception e) {
            // Cache Failed!
            if (queryHandle != null) {
                queryHandle.log(0,
                    "[" + connection.getConnectionId() + "|Q-Id]\t[" + "META" + "|"
                        + "Cache " + "] ", //  "[#]\t[CATEGORY|SUBCATEGORY]"
                    "Delete from Cache failed: " + StringUtil2.getErrorMessage(e),
                    "META", "Cache ");
            }
            throw e;
        } finally {
            try {
                if (raw != null) {
                    raw.close();
                }
            } catch (Exception e) {

            }
        }
    }

    public static final String TEMP_ROW_INDEX_COLUMN = "_cdc_temp_table_row_index";

    public static final String DELETED_FLAG_COLUMN = "_cdatasync_deleted";

    private static final String TEMP_TABLE_PREFIX = "cdata_c_temp";

    /**
     * Create temporal table in memory.
     * @return The table name.
     */
    private String createTempTable() {
        String name = null;
        if (StringUtil2.isNullOrEmpty(transferSettings.tempTableKey)) {
            // The registry name is built from this statement and the current time and is kept as
            // the temp table key, so later calls reuse it.
            name = ConnectionRegistry.register(this, DateTimeValue.now());
            ConnectionRegistry.setEnabled(name, true);
            transferSettings.tempTableKey = name;
        }
        return name;
    }

    /**
     * Drop the temporal table from memory.
     * @param tableName The table name.
     */
    private void dropTempTable(String tableName) {
        if (!StringUtil2.isNullOrEmpty(tableName)) {
            ConnectionRegistry.remove(tableName);
        }
    }

    /**
     * Constants that was used to report the cache execution state.
     */
    public static final String LAST_RECORD_MAX_TIME  = "LAST_RECORD_MAX_TIME";

    public static final String AFFECTED_ROWS         = "AFFECTED_ROWS";

    public static final String LAST_PRIMARY_KEY      = "LAST_PRIMARY_KEY";

    public static final String LAST_ERROR_CODE       = "LAST_ERROR_CODE";

    public static final String LAST_ERROR_MESSAGE    = "LAST_ERROR_MESSAGE";

    public static final String ACTIVE_COLUMN         = "_cdatasync_active";

    public static final String START_COLUMN          = "_cdatasync_start";

    public static final String END_COLUMN            = "_cdatasync_end";

    /**
     * Return the context which could be used for the retrieve or update operations.
     * @return The context which could be used for retrieve or update work.
     */
    private ExpressionEvaluator getBulkTransfer() throws Exception {
        // An attached or transaction context takes priority over the self-created one, and it must
        // also be a bulk transfer.
        if (dataContext != null) {
            if (dataContext instanceof ExpressionEvaluator) {
                return (ExpressionEvaluator) dataContext;
            } else {
                throw new Exception("Unable to cast the DataContext to IBulkTransfer");
            }
        } else {
            if (bulkTransfer == null) {
                throw new Exception("Unable to cast the DataContext to IBulkTransfer");
            } else {
                return bulkTransfer;
            }
        }
    }

    /**
     * Return the context which could be used for data operation the duplication of getBulkTransfer.
     * @return The context which could be used for transfer work.
     */
    private Connection3 getDataAccess() throws Exception {
        if (dataContext != null) {
            return dataContext;
        } else {
            // This also fails when bulkTransfer is null, because instanceof is false for null.
            if (!(bulkTransfer instanceof Connection3)) {
                throw new Exception("Unable to cast the Transfer to IDataAccess");
            } else {
                return (Connection3) bulkTransfer;
            }
        }
    }

    /**
     * Find a transaction.
     * @param id The id of transaction.
     * @return The transaction if it can be found.
     */
    private Connection3 findTransaction(String id) {
        if (!StringUtil2.isNullOrEmpty(id)) {
            Connection3 c = null;
            String key = StringUtil2.normalizeKey(id);
            synchronized (transactions) {
                if (!transactions.containsKey(key)) {
                    return null;
                } else {
                    c = transactions.get(key);
                }
            }
            return c;
        } else {
            return null;
        }
    }

    /**
     * Build a row processor.
     * @param bulkTransfer The context which could be used for bulk transfer work.
     * @return The row processor, or null if none is needed.
     */
    private ParamVisitor buildRowProcessor(ExpressionEvaluator bulkTransfer) {
        ParamVisitor processor = rowProcessor;
        boolean needsProcessor = false;

        // Only install the standard ColumnNameMapper if the name length is
        // not unlimited or if vowels are not included in the column names.
        if ((transferSettings.maxColumnNameLength > 0) || transferSettings.stripVowels) {
            needsProcessor = true;
        }
        boolean needsIdentifierCleaning = bulkTransfer instanceof CDataDatabase;
        if (needsProcessor || needsIdentifierCleaning) {
            ColumnNameMapper next = new ColumnNameMapper();
            if (needsProcessor) {
                next.setMaxLength(transferSettings.maxColumnNameLength);
                next.setQuoted(transferSettings.stripVowels);
            }
            if (needsIdentifierCleaning) {
                String dialectPrefix = null;
                // Get the sysinfo out of the connection with the identifier_pattern.
                Binding statementInfo = new Binding(ParsedStatement.parse(
                    "SELECT [VALUE] FROM [SYS_SQLINFO] WHERE [NAME] = 'IDENTIFIER_PATTERN'"),
                    1, null, null);
                CdcReader h = null;
                ResultSet2 c = null;
                // A failed identifier-pattern query is only logged; mapping then goes on without a
                // prefix.
                try {

                    h = ((CDataDatabase) bulkTransfer).prepareQuery(statementInfo);
                    c = ((CDataDatabase) bulkTransfer).executeStatement(h,
                        null, 0);
                    if (c.next()) {
                        dialectPrefix = (String) c.getValue(0,
                            Types.VARCHAR);
                    }
                } catch (Exception ioe) {
                    if (queryHandle != null) {
                        queryHandle
                            .logFormat(
                                3,
                                "["
                                    + connection.getConnectionId()
                                    + "|Q-Id]\t[{1}|{2}]",
                                " Unable to get the identifier pattern to normalize the column name, error: {0}",
                                new String[]{
                                    StringUtil2.getErrorMessage(ioe),
                                    "META",
                                    "Cache ",}, "META",
                                "Cache ");
                    }
                } finally {
                    try {
                        if (c != null) {
                            c.close();
                        }
                    } catch (Exception e) {
                        //eat the error.
                    }
                    try {
                        if (h != null) {
                            h.close();
                        }
                    } catch (Exception e) {
                        //eat the error.
                    }
                }
                if (!StringUtil2.isNullOrEmpty(dialectPrefix)) {
                    next.setPrefix(dialectPrefix);
                }
            }
            // A user row processor runs first in the chain, followed by the name mapper.
            processor = (processor == null) ? next : new ChainedParamVisitor(processor, next);
        }
        return processor;
    }

    /**
     * Make a formal result set of cache operation.
     * @param status The status of accumulator.
     * @param settings The session settings.
     * @param lastRecord The record that synchronize the whole.
     * @param error The last primary key.
     * @return The cache result.
     */
    private static ResultSet2 buildInfoResult(ResultAccumulator status,
                                          CDataConnection settings, Object lastRecord, String error)
        throws Exception {
        // Row order must match the column order below: max time, count, last key, error code,
        // error message.
        Vector baseRow = new Vector();
        baseRow.add(lastRecord);
        baseRow.add(Integer.valueOf(status.count));
        baseRow.add(error);
        if (status.error != null) {
            // On error the code column is an empty string, not null, so callers can tell an error
            // from success.
            baseRow.add("");
            baseRow.add(StringUtil2.getErrorMessage(status.error));
        } else {
            baseRow.add(null);
            baseRow.add(null);
        }

        ColumnInfo2[] cols = new ColumnInfo2[5];
        int i = 0;
        cols[i++] = createColumn(LAST_RECORD_MAX_TIME, Types.TIMESTAMP,
            0);
        cols[i++] = createColumn(AFFECTED_ROWS, Types.INTEGER, 0);
        cols[i++] = createColumn(LAST_PRIMARY_KEY, Types.VARCHAR, 2000);
        cols[i++] = createColumn(LAST_ERROR_CODE, Types.VARCHAR, 50);
        cols[i++] = createColumn(LAST_ERROR_MESSAGE, Types.VARCHAR, 2000);
        Vector rows = new Vector();
        rows.add(baseRow);

        VectorResultSet result = new VectorResultSet(settings, cols, rows);
        // The maximum row count is set to the affected count, so a count of 0 leaves the one-row
        // result empty.
        result.setMaxRows(status.count);
        result.reset();
        return result;
    }

    /**
     * Create a new column from parameter.
     * @param ln The label name.
     * @param type Specify the data type of this column.
     * @param length The length of the column.
     * @return The column that was created.
     */
    private static ColumnMetadata createColumn(String ln, int type, int length) {
        return new ColumnMetadata(-1, "",
            "",
            "",
            "",
            ln,
            ln,
            type,
            0,
            length,
            0,
            0,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            null,
            null,
            null
            );
    }

    /**
     * Takes column name/expression pairs and converts them into something
     * that can be used by the type mapped results to override their choice
     * regarding column names.
     */
    private Hashtable<String, String> addSettings(Hashtable<String, String> options) {
        if ((settings == null) || (settings.size() == 0)) {
            return options;
        }
        Hashtable<String, String> merged = (options == null) ? new Hashtable<String, String>() : options;
        for (ColumnValue setting : settings) {
            Object value = setting.getValue();
            // Settings are written as expressions in the statement; other values are taken as text.
            merged.put(setting.getName().toLowerCase(), (value instanceof AbstractTaggedValue)
                ? ((AbstractTaggedValue) value).evaluate().getString("") : setting.getValueText());
        }
        return merged;
    }

    private static Hashtable<String, String> buildColumnMap(
        CloneableArrayList<NamedExpression2> columns) {
        if ((columns != null) && (columns.size() > 0)) {
            Hashtable<String, String> columnNames = new Hashtable<String, String>();
            Iterator i = columns.iterator();
            for (; i.hasNext();) {
                NamedExpression2 node = (NamedExpression2) i.next();
                // Keys are lower-cased names; null or empty mappings give null instead of an empty
                // map.
                columnNames.put(node.getName().toLowerCase(), node.getExpression().getTagValue().getString(""));
            }
            return columnNames;
        } else {
            return null;
        }
    }
}
