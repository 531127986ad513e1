/*
 * Keeps replication status rows (modification and run times, status, info, affected row count) in
 * a CDATA_SYNC_STATUS table, one row per replicate statement key. create picks the store: either a
 * shared connection, or a driver name and connection string from which each operation opens and
 * closes its own connection. load fills an in-memory list that next and the getters walk with a
 * cursor, while upsert and delete write straight to the table, which upsert creates if it is
 * missing. Rows are matched on _id, a digest of the statement key plus source and destination, or
 * on ReplicateId, depending on the configured key column. A static lock serializes load, upsert
 * and delete across all instances.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class SyncStatusTable {
    public static final String TABLE_NAME = "CDATA_SYNC_STATUS";

    /**
     * One status row as read by load; missing columns leave fields null, or affectedRows 0.
     */
    class SyncStatusRow {
        public String source;

        public String destination;

        public String query;

        public String other;

        public String replicateId;

        public DateTimeValue lastModTime;

        public DateTimeValue lastRunTime;

        public String status;

        public String info;

        public int affectedRows;
    }

    /**
     * Static, so load, upsert and delete are serialized across every instance in the JVM, not just
     * per table.
     */
    private static final Object LOCK = new Object();

    /**
     * Matches the VARCHAR(4000) width of the text columns created by ensureTable.
     */
    private static final int MAX_TEXT_LENGTH = 4000;

    /**
     * Marks query text that shortenKey replaced with a digest.
     */
    private static final String HASH_PREFIX = "MD5:";

    private static final String ID_COLUMN = "_id";

    private static final String REPLICATE_ID_COLUMN = "ReplicateId";

    private static final String SOURCE_COLUMN = "Source";

    private static final String DESTINATION_COLUMN = "Destination";

    private static final String QUERY_COLUMN = "Query";

    private static final String OTHER_COLUMN = "Other";

    private static final String LAST_MOD_TIME_COLUMN = "LastModTime";

    private static final String LAST_RUN_TIME_COLUMN = "LastRunTime";

    private static final String STATUS_COLUMN = "Status";

    private static final String INFO_COLUMN = "Info";

    private static final String AFFECTED_ROWS_COLUMN = "AffectedRows";

    /**
     * Used with driverName only when connection is null; openConnection then opens a fresh
     * connection per operation.
     */
    private String connectionString;

    private String driverName;

    /**
     * When set, this connection is shared and reused by every operation and never closed by
     * closeConnection.
     */
    private Connection3 connection;

    private String source;

    private String destination;

    private TableReference tableDefinition;

    private CDataConnection dataContext;

    /**
     * Chooses which column identifies a row; queryById and delete filter only for "_id" or
     * "ReplicateId".
     */
    private String keyColumn = ID_COLUMN;

    private List<SyncStatusRow> rows;

    /**
     * Column metadata of the status table; once it has columns, ensureTable returns true without
     * querying again.
     */
    private QueryStats cachedRows = null;

    /**
     * Index of the current row; -1 means next has not yet returned true since the last load.
     */
    private int cursor;

    private SyncStatusTable() {
        this.cursor = -1;
    }

    /**
     * Settings are resolved in this order: explicit status provider or connection first, else the
     * data connection itself if it allows writes and CREATE, else an embedded Derby database.
     */
    public static SyncStatusTable create(CDataConnection dataContext, CacheOptions options) throws Exception {
        SyncStatusTable syncTable = new SyncStatusTable();
        syncTable.dataContext = dataContext;
        ConnectionContext4 ctx = dataContext.createChannel(false);
        if (!StringUtils2.isNullOrEmpty(options.cacheStatusProvider) || !StringUtils2.isNullOrEmpty(options.cacheStatusConnection)) {
            // Status settings identical to the cache settings: with useDefaults the status driver
            // and string are used to open separate connections, otherwise the channel is shared.
            if (StringUtils2.areEqual(options.cacheStatusProvider, options.cacheProvider) && StringUtils2.areEqual(options.cacheStatusConnection, options.cacheConnection)) {
                if (ctx.getOptions().useDefaults) {
                    syncTable.driverName = options.cacheStatusProvider;
                    syncTable.connectionString = options.cacheStatusConnection;
                } else {
                    syncTable.connection = ctx;
                }
            } else {
                // Status store differs from the cache: each of provider and connection falls back
                // independently to its cache counterpart when empty.
                if (StringUtils2.isNullOrEmpty(options.cacheStatusProvider)) {
                    syncTable.driverName = options.cacheProvider;
                } else {
                    syncTable.driverName = options.cacheStatusProvider;
                }
                if (StringUtils2.isNullOrEmpty(options.cacheStatusConnection)) {
                    syncTable.connectionString = options.cacheConnection;
                } else {
                    syncTable.connectionString = options.cacheStatusConnection;
                }
            }
        } else {
            // No dedicated status store: reuse the connection if it allows writes, else fall back to embedded Derby
            if (supportsSync(ctx)) {
                syncTable.connection = ctx;
            } else {
                // Derby database stored under the data connection's location, see buildDerbyUrl.
                syncTable.driverName = "org.apache.derby.jdbc.EmbeddedDriver";
                syncTable.connectionString = buildDerbyUrl(dataContext);
            }
        }
        String schema = dataContext.getSchema();
        String catalog = dataContext.getCatalog();
        // source and destination are mixed into every computed _id, so the same statement on
        // different connections maps to different rows.
        syncTable.source = buildKeyString(dataContext);
        // ctx is already declared as ConnectionContext4, so this holds whenever ctx is non-null.
        if (ctx instanceof ConnectionContext4) {
            syncTable.destination = buildKeyOfColumns(dataContext);
        }
        syncTable.tableDefinition = new TableReference(schema, catalog, "CDATA_SYNC_STATUS");
        // Replaces the "_id" default set on the field.
        syncTable.keyColumn = options.statusIdentifier;
        return syncTable;
    }

    /**
     * Any failure is logged and swallowed, leaving whatever rows were read before it; a missing
     * table yields an empty list and is not created.
     */
    public void load(ReplicateNode replicateStmt) throws Exception {
        // Reset first, so a failed or empty load never exposes rows from a previous call.
        this.rows = new ArrayList<SyncStatusRow>();
        this.cursor = -1;
        ResultSet2 results = null;
        synchronized (LOCK) {
            Connection3 conn = null;
            try {
                conn = openConnection();
                if (!ensureTable(conn, false))
                    return;
                String parameterValue = null;
                String replicateId = null;
                if (replicateStmt != null) {
                    replicateId = computeKey(replicateStmt);
                    parameterValue = computeId(replicateStmt, replicateId, this.source, this.destination);
                    // Looks up by the raw ReplicateId or by the computed _id, matching whichever
                    // column is the key.
                    if (StringUtils2.areEqual(this.keyColumn, "ReplicateId")) {
                        results = queryById(conn, replicateId);
                    } else {
                        results = queryById(conn, parameterValue);
                    }
                } else {
                    // With no statement, every row for this source and destination pair is read.
                    results = queryBySourceDestination(conn, this.source, this.destination);
                }
                // Columns are located by name; an index of -1 means the column is absent and the
                // matching field keeps its default.
                QueryStats meta = new QueryStats(results.getColumns());
                int replicateIdIndex = meta.indexOfColumn("ReplicateId", null);
                int sourceIndex = meta.indexOfColumn("Source", null);
                int destIndex = meta.indexOfColumn("Destination", null);
                int queryIndex = meta.indexOfColumn("Query", null);
                int lastModTimeIndex = meta.indexOfColumn("LastModTime", null);
                int lastRunTimeIndex = meta.indexOfColumn("LastRunTime", null);
                int infoIndex = meta.indexOfColumn("Info", null);
                int statusIndex = meta.indexOfColumn("Status", null);
                int affectedRowsIndex = meta.indexOfColumn("AffectedRows", null);
                int otherIndex = meta.indexOfColumn("Other", null);
                while (results.next()) {
                    SyncStatusRow row = new SyncStatusRow();
                    if (lastModTimeIndex > -1) {
                        // Type codes match the CREATE TABLE in ensureTable: 93 for TIMESTAMP, 4
                        // for INTEGER, 12 for VARCHAR.
                        Object value = results.getValue(lastModTimeIndex, 93);
                        if (value != null)
                            row.lastModTime = (DateTimeValue)value;
                    }
                    if (lastRunTimeIndex > -1) {
                        Object value = results.getValue(lastRunTimeIndex, 93);
                        if (value != null)
                            row.lastRunTime = (DateTimeValue)value;
                    }
                    if (affectedRowsIndex > -1) {
                        Object value = results.getValue(affectedRowsIndex, 4);
                        if (value != null)
                            row.affectedRows = ((Integer)value).intValue();
                    }
                    if (infoIndex > -1)
                        row.info = (String)results.getValue(infoIndex, 12);
                    if (statusIndex > -1)
                        row.status = (String)results.getValue(statusIndex, 12);
                    if (replicateIdIndex > -1)
                        row.replicateId = (String)results.getValue(replicateIdIndex, 12);
                    if (queryIndex > -1)
                        row.query = (String)results.getValue(queryIndex, 12);
                    if (sourceIndex > -1)
                        row.source = (String)results.getValue(sourceIndex, 12);
                    if (destIndex > -1)
                        row.destination = (String)results.getValue(destIndex, 12);
                    if (otherIndex > -1)
                        row.other = (String)results.getValue(otherIndex, 12);
                    this.rows.add(row);
                }
            } catch (Exception e) {
                if (this.dataContext != null) {
                    if (this.dataContext.getLogger() != null)
                        this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{2}|{3}]", " Loading Sync status DataContext for '{0}' query has failed. Error:{1}", new String[] { buildQueryText(replicateStmt), StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
                }
                return;
            } finally {
                if (results != null)
                    try {
                        results.close();
                    } catch (Exception exception) {}
                // A shared connection is left open; see closeConnection.
                closeConnection(conn);
            }
        }
    }

    /**
     * Must return true before any getter is used; getters read rows.get(cursor), which throws at
     * cursor -1 or when load never ran.
     */
    public boolean next() {
        if (this.rows == null)
            return false;
        if (this.cursor + 1 < this.rows.size()) {
            this.cursor++;
            return true;
        }
        return false;
    }

    public DateTimeValue getLastModTime() throws Exception {
        return this.rows.get(this.cursor).lastModTime;
    }

    public DateTimeValue getLastRunTime() throws Exception {
        return this.rows.get(this.cursor).lastRunTime;
    }

    public String getStatus() throws Exception {
        return this.rows.get(this.cursor).status;
    }

    public String getInfo() throws Exception {
        return this.rows.get(this.cursor).info;
    }

    public int getAffectedRows() throws Exception {
        return this.rows.get(this.cursor).affectedRows;
    }

    public String getQuery() throws Exception {
        return this.rows.get(this.cursor).query;
    }

    public String getSource() throws Exception {
        return this.rows.get(this.cursor).source;
    }

    public String getDestination() throws Exception {
        return this.rows.get(this.cursor).destination;
    }

    public String getOther() throws Exception {
        return this.rows.get(this.cursor).other;
    }

    public String getReplicateId() throws Exception {
        return this.rows.get(this.cursor).replicateId;
    }

    /**
     * Updates the row for the statement's key if one exists, otherwise inserts it, creating the
     * table first if needed; failures are logged and rethrown, unlike load.
     */
    public void upsert(ReplicateNode originalStmt, DateTimeValue lastModTime, DateTimeValue lastRunTime, String status, String info, int affectedRows, String other) throws Exception {
        synchronized (LOCK) {
            ReplicateNode clone;
            Connection3 conn = null;
            try {
                conn = openConnection();
                ensureTable(conn, true);
                CloneableArrayList<NamedNode> columns = new CloneableArrayList<NamedNode>();
                ParamList params = new ParamList();
                StatementNode stmt = null;
                AbstractExpression filter = null;
                clone = (ReplicateNode)originalStmt.clone();
                // Column values are cleared on the copy so the stored Query text is the statement
                // without its values.
                clone.setColumnValues(new CloneableArrayList<ColumnValue>());
                String id = null;
                String replicateId = null;
                if (originalStmt != null) {
                    replicateId = computeKey(originalStmt);
                    id = computeId(originalStmt, replicateId, this.source, this.destination);
                }
                // Same key choice as load: the ReplicateId value when that is the key column, else
                // the computed _id.
                String keyValue = StringUtils2.areEqual(this.keyColumn, "ReplicateId") ? replicateId : id;
                // rowExists returns false on any query error, so a failed lookup leads to an
                // insert.
                if (rowExists(conn, keyValue)) {
                    stmt = new UpdateStatement2(null);
                    stmt.setTable(this.tableDefinition);
                    // A null lastModTime is left out of the SET list, so an update keeps the
                    // stored value.
                    if (lastModTime != null)
                        addParameter(columns, params, "LastModTime", 93, lastModTime);
                    addParameter(columns, params, "LastRunTime", 93, lastRunTime);
                    addParameter(columns, params, "Status", 12, status);
                    // Truncated to fit the 4000-character Info column.
                    if (info.length() > 4000)
                        info = info.substring(0, 4000);
                    addParameter(columns, params, "Info", 12, info);
                    addParameter(columns, params, "AffectedRows", 4, Integer.valueOf(affectedRows));
                    addParameter(columns, params, "Other", 12, other);
                    // Statement text over 4000 characters is replaced by a prefixed digest through
                    // shortenKey.
                    addParameter(columns, params, "Query", 12, shortenKey(buildQueryText(clone)));
                    addParameter(columns, params, "Source", 12, this.source);
                    addParameter(columns, params, "Destination", 12, this.destination);
                    // The key column is only used in the WHERE filter; the other identifier column
                    // is rewritten with the current value.
                    if (StringUtils2.areEqual(this.keyColumn, "ReplicateId")) {
                        addParameter(columns, params, "_id", 12, id);
                        filter = addCondition(filter, params, "ReplicateId", 12, keyValue);
                    } else {
                        addParameter(columns, params, "ReplicateId", 12, replicateId);
                        filter = addCondition(filter, params, "_id", 12, keyValue);
                    }
                } else {
                    // An insert writes both identifier columns and has no filter, so filter stays
                    // null.
                    stmt = new InsertStatement2(null);
                    stmt.setTable(this.tableDefinition);
                    addParameter(columns, params, "_id", 12, id);
                    addParameter(columns, params, "ReplicateId", 12, replicateId);
                    if (lastModTime != null)
                        addParameter(columns, params, "LastModTime", 93, lastModTime);
                    addParameter(columns, params, "LastRunTime", 93, lastRunTime);
                    addParameter(columns, params, "Status", 12, status);
                    if (info.length() > 4000)
                        info = info.substring(0, 4000);
                    addParameter(columns, params, "Info", 12, info);
                    addParameter(columns, params, "Source", 12, this.source);
                    addParameter(columns, params, "Destination", 12, this.destination);
                    addParameter(columns, params, "Query", 12, shortenKey(buildQueryText(clone)));
                    addParameter(columns, params, "AffectedRows", 4, Integer.valueOf(affectedRows));
                    addParameter(columns, params, "Other", 12, other);
                }
                stmt.setAttributes(columns);
                stmt.setWhere(filter);
                QueryBuilder writer = QueryBuilder.create();
                writer.setStatement(stmt);
                CdcReader command = null;
                ResultSet2 results = null;
                try {
                    // Parameters are bound by name (@p_N, @cp_N), all collected in params while
                    // building the statement.
                    command = conn.prepare(new DataMetadata(ParsedStatement.parse(writer.getSql()), 1));
                    results = conn.execute(command, params, 0);
                } finally {
                    if (results != null)
                        results.close();
                    if (command != null)
                        command.close();
                }
            } catch (Exception e) {
                if (this.dataContext != null) {
                    if (this.dataContext.getLogger() != null)
                        this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{2}|{3}]", " Upserting Sync status DataContext for '{0}' query has failed. Error:{1}", new String[] { buildQueryText(originalStmt), StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
                }
                // Rethrown after logging so callers see the failed write.
                throw e;
            } finally {
                closeConnection(conn);
            }
        }
    }

    /**
     * Deletes the row for the statement's key; does nothing when no _id can be computed or the
     * table does not exist, and never creates it.
     */
    public void delete(ReplicateNode replicateStmt) throws Exception {
        synchronized (LOCK) {
            Connection3 conn = null;
            CdcReader command = null;
            ResultSet2 results = null;
            try {
                String id = null;
                String replicateId = null;
                if (replicateStmt != null) {
                    replicateId = computeKey(replicateStmt);
                    id = computeId(replicateStmt, replicateId, this.source, this.destination);
                }
                // A null statement leaves id null, so nothing is deleted.
                if (StringUtils2.isNullOrEmpty(id))
                    return;
                conn = openConnection();
                if (!ensureTable(conn, false))
                    return;
                ParamList params = new ParamList();
                DeleteStatement stmt = new DeleteStatement(null);
                AbstractExpression filter = null;
                stmt.setTable(this.tableDefinition);
                // For a key column other than "_id" or "ReplicateId" the filter stays null and the
                // DELETE has no WHERE clause.
                if (StringUtils2.areEqual(this.keyColumn, "_id")) {
                    filter = addCondition(null, params, "_id", 12, id);
                } else if (StringUtils2.areEqual(this.keyColumn, "ReplicateId")) {
                    filter = addCondition(null, params, "ReplicateId", 12, replicateId);
                }
                stmt.setWhere(filter);
                QueryBuilder writer = QueryBuilder.create();
                writer.setStatement(stmt);
                command = conn.prepare(new DataMetadata(ParsedStatement.parse(writer.getSql()), 1));
                results = conn.execute(command, params, 0);
            } catch (Exception e) {
                if (this.dataContext != null) {
                    if (this.dataContext.getLogger() != null)
                        this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{2}|{3}]", "Deleting Sync status DataContext for '{0}' query has failed. Error:{1}", new String[] { buildQueryText(replicateStmt), StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
                }
                throw e;
            } finally {
                if (results != null)
                    results.close();
                if (command != null)
                    command.close();
                closeConnection(conn);
            }
        }
    }

    /**
     * Each call without a shared connection opens a new one, which the caller must hand to
     * closeConnection.
     */
    public Connection3 openConnection() throws Exception {
        if (this.connection == null) {
            Hashtable properties = new Hashtable<Object, Object>();
            properties.put("providername", this.driverName);
            properties.put("connectionstring", this.connectionString);
            properties.put("userconnectionid", this.dataContext.getConnectionId());
            DataContextFactory factory = new DataContextFactory(this.dataContext);
            Connection3 result = factory.createDataContext(this.driverName, properties);
            result.open();
            return result;
        }
        return this.connection;
    }

    public void closeConnection(Connection3 conn) {
        // Only close connections opened here, never the shared one
        if (this.connection != conn && conn != null)
            try {
                conn.close();
            } catch (Exception e) {
                if (this.dataContext != null) {
                    if (this.dataContext.getLogger() != null)
                        this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{1}|{2}]", " Closing Sync status DataContext has failed. Error: {0}", new String[] { StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
                    return;
                }
            }
    }

    public String getSourceName() {
        return this.source;
    }

    public String getDestinationName() {
        return this.destination;
    }

    /**
     * Returns whether the table has columns; when createIfNotExist is true and none are found it
     * creates the table and returns true, or throws if creation fails.
     */
    private boolean ensureTable(Connection3 conn, boolean createIfNotExist) throws Exception {
        boolean result = false;
        // Cached metadata skips the lookup on later calls for this instance.
        if (this.cachedRows != null && this.cachedRows.getColumnCount() != 0)
            return true;
        try {
            // A lookup error is logged and treated like a missing table.
            ColumnInfo2[] metaData = conn.getColumns2(this.tableDefinition.getSchema(), this.tableDefinition.getCatalog(), this.tableDefinition.getName());
            this.cachedRows = new QueryStats(metaData);
            result = (this.cachedRows.getColumnCount() > 0);
        } catch (Exception e) {
            if (this.dataContext != null)
                if (this.dataContext.getLogger() != null)
                    this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{1}|{2}]", "Reading from CDATA_STATUS_TABLE failed. Error:{0}", new String[] { StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
        }
        if (createIfNotExist && !result) {
            QueryBuilder writer = QueryBuilder.forDialect("Sqlite");
            // Table name is formatted with the Sqlite dialect and column names are bracket-quoted.
            String sql = "CREATE TABLE " + writer.formatTable(this.tableDefinition) + " ([" + "_id" + "] " + "VARCHAR" + "(255), [" + "ReplicateId" + "] " + "VARCHAR" + "(255), [" + "Source" + "] " + "VARCHAR" + "(4000), [" + "Destination" + "] " + "VARCHAR" + "(4000), [" + "Query" + "] " + "VARCHAR" + "(4000), [" + "LastModTime" + "] " + "TIMESTAMP" + ",[" + "LastRunTime" + "] " + "TIMESTAMP" + ", [" + "Status" + "] " + "VARCHAR" + "(1), [" + "Info" + "] " + "VARCHAR" + "(4000), [" + "AffectedRows" + "] " + "INTEGER" + ",[" + "Other" + "] " + "VARCHAR" + "(4000))";
            CdcReader command = null;
            ResultSet2 results = null;
            try {
                command = conn.prepare(new DataMetadata(ParsedStatement.parse(sql), 1));
                results = conn.execute(command, null, 0);
                // Fills the cache with the same columns just created, so no second metadata lookup
                // is needed.
                this.cachedRows = new QueryStats();
                this.cachedRows.addColumn(new ColumnInfo2("_id", 12, 255));
                this.cachedRows.addColumn(new ColumnInfo2("ReplicateId", 12, 255));
                this.cachedRows.addColumn(new ColumnInfo2("Source", 12, 4000));
                this.cachedRows.addColumn(new ColumnInfo2("Destination", 12, 4000));
                this.cachedRows.addColumn(new ColumnInfo2("Query", 12, 4000));
                this.cachedRows.addColumn(new ColumnInfo2("LastModTime", 93, 19));
                this.cachedRows.addColumn(new ColumnInfo2("LastRunTime", 93, 19));
                this.cachedRows.addColumn(new ColumnInfo2("Status", 12, 1));
                this.cachedRows.addColumn(new ColumnInfo2("Info", 12, 4000));
                this.cachedRows.addColumn(new ColumnInfo2("AffectedRows", 4, 10));
                this.cachedRows.addColumn(new ColumnInfo2("Other", 12, 4000));
                result = true;
            } catch (Exception e) {
                if (this.dataContext != null) {
                    if (this.dataContext.getLogger() != null)
                        this.dataContext.getLogger().log(2, "[" + this.dataContext.getConnectionId() + "|Q-Id]\t[{1}|{2}]", " Creating CDATA_STATUS_TABLE failed. Error:{0}", new String[] { StringUtils2.getErrorMessage(e), "SQL ", "Transc" }, "SQL ", "Transc");
                }
                // Creation errors propagate to upsert, which logs and rethrows them.
                throw e;
            } finally {
                if (results != null)
                    results.close();
                if (command != null)
                    command.close();
            }
        }
        return result;
    }

    /**
     * Any error while querying is swallowed and reported as no row.
     */
    private boolean rowExists(Connection3 conn, String keyString) throws Exception {
        ResultSet2 result = null;
        try {
            result = queryById(conn, keyString);
            return result.next();
        } catch (Exception e) {
        } finally {
            if (result != null) {
                result.close();
                result = null;
            }
        }
        return false;
    }

    /**
     * An empty key adds no filter and selects every row; the caller must close the returned
     * result.
     */
    private ResultSet2 queryById(Connection3 conn, String keyString) throws Exception {
        ParamList params = new ParamList();
        CloneableArrayList columns = new CloneableArrayList<>();
        columns.add(new WildcardSelectItem());
        SelectQuery queryExpr = new SelectQuery(null);
        queryExpr.setTable(this.tableDefinition);
        queryExpr.setColumns(columns);
        if (!StringUtils2.isNullOrEmpty(keyString)) {
            AbstractExpression filter = null;
            if (StringUtils2.areEqual(this.keyColumn, "_id")) {
                filter = addCondition(null, params, "_id", 12, keyString);
            } else if (StringUtils2.areEqual(this.keyColumn, "ReplicateId")) {
                filter = addCondition(null, params, "ReplicateId", 12, keyString);
            }
            queryExpr.setWhere(filter);
        }
        QueryBuilder writer = QueryBuilder.create();
        writer.setStatement(queryExpr);
        CdcReader command = conn.prepare(new DataMetadata(ParsedStatement.parse(writer.getSql()), 1));
        return conn.execute(command, params, 0);
    }

    /**
     * Adds an equality condition for each non-empty argument; with both empty every row is
     * selected.
     */
    private ResultSet2 queryBySourceDestination(Connection3 conn, String source, String destination) throws Exception {
        ParamList params = new ParamList();
        CloneableArrayList columns = new CloneableArrayList<>();
        columns.add(new WildcardSelectItem());
        SelectQuery queryExpr = new SelectQuery(null);
        queryExpr.setTable(this.tableDefinition);
        queryExpr.setColumns(columns);
        if (!StringUtils2.isNullOrEmpty(source))
            queryExpr.addWhere(addCondition(null, params, "Source", 12, source));
        if (!StringUtils2.isNullOrEmpty(destination))
            queryExpr.addWhere(addCondition(null, params, "Destination", 12, destination));
        QueryBuilder writer = QueryBuilder.create();
        writer.setStatement(queryExpr);
        CdcReader command = conn.prepare(new DataMetadata(ParsedStatement.parse(writer.getSql()), 1));
        return conn.execute(command, params, 0);
    }

    /**
     * Renders the statement as SQL text in the default syntax; null for a null statement.
     */
    public static String buildQueryText(ReplicateNode stmt) throws Exception {
        if (stmt != null) {
            QueryBuilder writer = QueryBuilder.create();
            writer.setFormat(SqlSyntax.DEFAULT);
            return writer.generate(stmt);
        }
        return null;
    }

    /**
     * Returns the text of the first column value named _id, or null if there is none.
     */
    public static String findIdValue(CloneableArrayList<ColumnValue> fields) throws Exception {
        if (fields != null) {
            Iterator<ColumnValue> i = fields.iterator();
            while (i.hasNext()) {
                ColumnValue term = i.next();
                if (StringUtils2.areEqual(term.getName(), "_id"))
                    return term.getValueText();
            }
        }
        return null;
    }

    /**
     * An explicit _id column value wins; otherwise the id is hashed from the key, source and
     * destination.
     */
    public static String computeId(ReplicateNode replicateStmt, String keyString, String source, String destination) throws Exception {
        String id = findIdValue(replicateStmt.getColumnValues());
        if (id == null) {
            if (keyString == null)
                keyString = computeKey(replicateStmt);
            // Example: key "K", source null and destination "D" hash the string "KD", since null
            // parts become empty.
            id = hashId(keyString, source, destination);
        }
        return id;
    }

    /**
     * Digests the concatenation of the three parts and encodes the bytes as text.
     */
    public static String hashId(String key, String source, String destination) throws Exception {
        return StringUtils2.encode(Converters.digest(StringUtils2.getBytes(key + ((source == null) ? "" : source) + ((destination == null) ? "" : destination))));
    }

    /**
     * Returns the text of the first column value named ReplicateId, or null if there is none.
     */
    public static String findReplicateIdValue(CloneableArrayList<ColumnValue> fields) {
        if (fields != null) {
            Iterator<ColumnValue> i = fields.iterator();
            while (i.hasNext()) {
                ColumnValue term = i.next();
                if (StringUtils2.areEqual(term.getName(), "ReplicateId"))
                    return term.getValueText();
            }
        }
        return null;
    }

    /**
     * An explicit ReplicateId column value wins; otherwise the key is a digest of the statement
     * text without column values, so statements differing only in values share a key; null for a
     * null statement.
     */
    public static String computeKey(ReplicateNode replicateStmt) throws Exception {
        String key = null;
        if (replicateStmt != null) {
            key = findReplicateIdValue(replicateStmt.getColumnValues());
            if (key == null) {
                // Hash the statement text without its column values
                ReplicateNode clone = (ReplicateNode)replicateStmt.clone();
                clone.setColumnValues(new CloneableArrayList<ColumnValue>());
                QueryBuilder writer = QueryBuilder.create();
                writer.setFormat(SqlSyntax.DEFAULT);
                key = writer.generate(clone);
                key = StringUtils2.encode(Converters.digest(StringUtils2.getBytes(key)));
            }
        }
        return key;
    }

    /**
     * Text over 4000 characters becomes "MD5:" plus the encoded digest so it fits the Query
     * column; shorter text, null or empty is returned unchanged.
     */
    public static String shortenKey(String original) throws Exception {
        if (!StringUtils2.isNullOrEmpty(original) && original.length() > 4000)
            return "MD5:" + StringUtils2.encode(Converters.digest(StringUtils2.getBytes(original)));
        return original;
    }

    /**
     * Builds the source identity from the connector's key properties, null values as empty and
     * names lowercased to match joinKeyValues.
     */
    public static String buildKeyString(Connection2 dataContext) throws Exception {
        String[] names = ConnectionFactory.defaultProperties.getValues(ConnectorProperty.KeyProperties);
        Hashtable keyValuePairs = new Hashtable<Object, Object>();
        if (names != null)
            for (int i = 0; i < names.length; i++) {
                String key = names[i];
                String value = StringUtils2.defaultIfNull(dataContext.getProperty(key), "");
                keyValuePairs.put(key.toLowerCase(), value);
            }
        return joinKeyValues(names, keyValuePairs);
    }

    /**
     * Builds the destination identity from the names in the channel options and the channel's
     * properties; null when the options list no names.
     */
    public static String buildKeyOfColumns(Connection2 dataContext) throws Exception {
        ConnectionContext4 ctx = dataContext.createChannel(false);
        String[] ignoredColumns = ctx.getOptions().ignoredNames;
        if (ignoredColumns == null)
            return null;
        return joinKeyValues(ignoredColumns, ctx.getProperties());
    }

    /**
     * Returns null for no names; otherwise joins each name's lowercased key and value from the
     * table into a connection-string form, skipping names with no entry.
     */
    private static String joinKeyValues(String[] names, Hashtable keyValuePairs) {
        if (names == null || names.length == 0)
            return null;
        String[] arr = StringUtils2.copyArray(names);
        ConnectionStringBuilder connectionString = new ConnectionStringBuilder();
        for (String name : arr) {
            String key = name.toLowerCase();
            if (keyValuePairs.containsKey(key))
                connectionString.append(key, (String)keyValuePairs.get(key));
        }
        String keyString = connectionString.build();
        // A joined string over 4000 characters is replaced by its Java hashCode in decimal, which
        // may be negative.
        if (keyString.length() > 4000)
            return keyString.hashCode() + "";
        return keyString;
    }

    private static String buildDerbyUrl(CDataConnection ctx) throws DatabaseException {
        String folder = ctx.getLocation();
        // create=true makes Derby create the database at that folder if it does not exist.
        return "jdbc:derby:" + folder + ";create=true";
    }

    /**
     * True when extraArgs is null, or when it contains all of INSERT, UPDATE, DELETE and CREATE;
     * for example "SELECT,INSERT,UPDATE,DELETE" lacks CREATE, so create falls back to Derby.
     */
    private static boolean supportsSync(ConnectionContext4 ctx) {
        QueryOptions queryOptions = ctx.getOptions();
        boolean updateSupport = true;
        boolean createSupport = true;
        if (queryOptions.extraArgs != null && (StringUtils2.indexOf(queryOptions.extraArgs, "INSERT") <= -1 || StringUtils2.indexOf(queryOptions.extraArgs, "UPDATE") <= -1 || StringUtils2.indexOf(queryOptions.extraArgs, "DELETE") <= -1))
            updateSupport = false;
        if (queryOptions.extraArgs != null && StringUtils2.indexOf(queryOptions.extraArgs, "CREATE") <= -1)
            createSupport = false;
        return (updateSupport && createSupport);
    }

    /**
     * True when extraArgs is null or contains both CREATE and ALTER.
     */
    private static boolean isCreateCapable(ConnectionContext4 ctx) {
        QueryOptions queryOptions = ctx.getOptions();
        return (queryOptions.extraArgs == null || (StringUtils2.indexOf(queryOptions.extraArgs, "CREATE") > -1 && StringUtils2.indexOf(queryOptions.extraArgs, "ALTER") > -1));
    }

    private static void addParameter(CloneableArrayList<NamedNode> list, ParamList params, String columnName, int paramType, Object paramValue) {
        String p = "p_" + params.size();
        list.add(new ParameterExpression(columnName, new ValueExpression("@" + p)));
        params.add(new ColumnValue(p, paramType, paramValue));
    }

    /**
     * Uses the cp_ prefix and the shared count, so condition names never collide with SET
     * parameters; a non-null filter is ANDed with the new equality.
     */
    private static AbstractExpression addCondition(AbstractExpression filter, ParamList params, String columnName, int paramType, Object paramValue) {
        String cp = "cp_" + params.size();
        params.add(new ColumnValue(cp, paramType, paramValue));
        if (filter == null)
            return new ComparisonCondition(new ParameterExpression(columnName), CompareOperator.EQUAL, new ValueExpression("@" + cp));
        return new LogicalExpression(filter, LogicalOperator.And, new ComparisonCondition(new ParameterExpression(columnName), CompareOperator.EQUAL, new ValueExpression("@" + cp)));
    }
}
