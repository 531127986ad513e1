/*
 * Caches query results in tables that it creates through "CACHE" statements, with one instance per
 * registry key, each tracking cached table names (lowercased) mapped to expiring timers. A fetch
 * goes through fetchWithMode, which skips queries using configured server-side functions, then
 * dispatch, which takes the query's cache connector under a lock, and then fetchFromConnection.
 * That step asks checkCacheable whether the data is fresh, where runCacheQuery may rebuild it, and
 * then runs the original statement against the cache connection. Removing entries drops their
 * tables, and once no entries remain the tracker is stopped. The connector field is shared state:
 * storeEntry reuses whichever connector the most recent query set.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class QueryCache {

    // -------------------------------------------------------------------------
    // Singleton registry
    // -------------------------------------------------------------------------

    private static final Hashtable<String, QueryCache> instances = new Hashtable<String, QueryCache>();

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------

    private Hashtable<String, ExpiringTimer> entries = new Hashtable<String, ExpiringTimer>();
    /**
     * Started on every putEntry and stopped by clearAll, so it only runs while entries may exist.
     */
    private IdleSessionChecker tracker = null;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    private QueryCache() throws Exception {
        tracker = new IdleSessionChecker(this);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static QueryCache getInstance(String key) throws Exception {
        synchronized(instances) {
            if(instances.containsKey(key)) {
                return instances.get(key);
            } else {
                QueryCache instance = new QueryCache();
                instances.put(key, instance);
                return instance;
            }
        }
    }

    /**
     * Unlike getInstance, this never creates an instance and returns null for an unknown key.
     */
    public static QueryCache find(String key) {
        synchronized(instances) {
            return instances.get(key);
        }
    }

    /**
     * MODE_STORE is private, so this is the only way to reach that branch of dispatch. It uses the
     * connector left by the last fetched query. If no query has run yet, the resulting exception
     * is swallowed along with any drop failure.
     */
    public void storeEntry(String cacheKey) {
        try {
            dispatch(MODE_STORE, cacheKey);
        } catch(Exception e) {
            // ignored
        }
    }

    public ResultSet2 fetch(QueryRequest query) throws Exception {
        return fetchWithMode(MODE_DEFAULT, query);
    }

    /**
     * A null result means the query was not served here: server-side functions were present, the
     * cache check failed, or running against the cache threw.
     */
    public ResultSet2 fetchWithMode(int mode, QueryRequest query) throws Exception {
        if(hasServerFunctions(query)) {
            return null;
        }
        Object result = dispatch(mode, query);
        if(result == null) {
            return null;
        }
        return (ResultSet2) result;
    }

    /**
     * Copies the keys into a new array, so later changes to the cache do not affect the caller.
     * Hashtable enumeration gives no particular order.
     */
    public String[] getKeys() {
        List<String> keys = new ArrayList<String>();
        Enumeration<String> keyEnum = entries.keys();
        while(keyEnum.hasMoreElements()) {
            keys.add(keyEnum.nextElement());
        }
        return keys.toArray(new String[keys.size()]);
    }

    public ExpiringTimer getEntry(String key) {
        // A null key throws from toLowerCase rather than returning null.
        return entries.get(key.toLowerCase());
    }

    /**
     * Switches checkCacheable from the connector's limit to this value for all later fetches on
     * this instance. Nothing switches it back.
     */
    public void setFixedSize(int limit) {
        fixedSize = limit;
        useDefaultSize = false;
    }

    // -------------------------------------------------------------------------
    // Private: server-side function guard
    // -------------------------------------------------------------------------

    private boolean hasServerFunctions(QueryRequest query) {
        // Non-select statements are never treated as using server-side functions.
        Query selectNode = query.getStatement().asSelect();
        if(selectNode != null) {
            // With no ServerSideFunctions option set, the empty default makes the loop a no-op and
            // the method returns false.
            String[] functions = query.getConnection().getStringArrayOption(
                    ConnectorProperty.ServerSideFunctions, new String[0]);
            for(String fn : functions) {
                // A single match for any configured function name is enough to bypass the cache.
                CloneableArrayList found = selectNode.findNodes(fn, null);
                if(found != null && found.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Private: internal cache probe
    // -------------------------------------------------------------------------

    private boolean containsEntry(String key) {
        return entries.containsKey(key.toLowerCase());
    }

    // -------------------------------------------------------------------------
    // Private: run a cache query against the connection
    // Returns true when rows were found and the entry was recorded.
    // Returns false when the table is empty or does not exist, removing the
    // entry if it was previously tracked.
    // -------------------------------------------------------------------------

    private boolean runCacheQuery(Connection3 connection, int mode, QueryRequest query,
            int limitInMinutes) throws Exception {

        if(connection == null) {
            return false;
        }

        ParsedStatement parsed = query.getStatement();
        if(parsed.asSelect() == null) {
            return false;
        }

        // The table name, not the select's identifier, becomes the entry key in putEntry and
        // removeEntry below.
        String tableName  = parsed.asSelect().getParent().getTable();
        String schemaName = parsed.asSelect().getParent().getSchema();

        int rowCount = 0;

        CdcReader cacheQuery = null;
        ResultSet2 cacheResult = null;

        try {
            // Runs a delete built from the original statement's condition and parent, rendered to
            // SQL by the default dialect and reparsed. If the table does not exist, rowCount stays
            // 0 and the entry is removed.
            if(mode == MODE_VERIFY) {
                if(TableUtil.tableExists(connection, new TableReference(tableName))) {
                    StatementNode verifyNode = parsed.getNode();
                    DeleteStatement removeCache = new DeleteStatement(null);
                    removeCache.setWhere(verifyNode.getValueNode());
                    removeCache.setParent(verifyNode.getParent());

                    ParsedStatement verifyStmt = ParsedStatement.parse(
                            DialectBase.createDefault().toSql(removeCache));

                    cacheQuery = connection.prepareQuery(new Binding(verifyStmt, 1));
                    cacheResult = connection.executeStatement(cacheQuery,
                            query.getParameters(), 0);
                    rowCount = cacheResult.getRowCount();
                }

            } else if(mode == MODE_PROBE) {
                // Probe caches the exact original statement by prefixing its SQL with "CACHE ",
                // using table mode 0.
                ParsedStatement probeStmt = ParsedStatement.parse(
                        (new StringBuilder("CACHE "))
                                .append(DialectBase.createDefault().toSql(parsed.getNode()))
                                .toString());

                CacheStatement cache = new CacheStatement(false);
                cache.setConnection(query.getConnection());
                cache.setQuery(probeStmt);
                cache.setCacheMode(1);
                cache.computeQueryKey();
                cache.setDataContext(connection);
                cache.transferSettings.activeColumn = 58;
                cache.transferSettings.tableMode = 0;
                cache.transferSettings.tempCreated = 0;

                cacheResult = cache.execute(query.getParameters());
                rowCount = cacheResult.getRowCount();

            } else {
                // MODE_DEFAULT
                ParsedStatement defaultStmt = ParsedStatement.parse(
                        (new StringBuilder("CACHE SELECT * FROM "))
                                .append(
                                        StringUtils2.isNullOrEmpty(schemaName) ? "" :
                                                (new StringBuilder("["))
                                                        .append(schemaName).append("].").toString())
                                .append(
                                        (new StringBuilder("["))
                                                .append(tableName).append("]").toString())
                                .toString());

                CacheStatement cache = new CacheStatement(false);
                cache.setConnection(query.getConnection());
                cache.setQuery(defaultStmt);
                cache.setCacheMode(1);
                cache.computeQueryKey();
                cache.setDataContext(connection);
                cache.transferSettings.activeColumn = 58;
                cache.transferSettings.tableMode = 1;
                cache.transferSettings.tempCreated = 0;

                cacheResult = cache.execute(query.getParameters());
                rowCount = cacheResult.getRowCount();
            }
        } finally {
            // The row count is read before closing, so close errors are ignored without losing the
            // result, and both handles are released even when a step throws.
            if(cacheResult != null) {
                try { cacheResult.close(); } catch(Exception ignored) {}
            }
            if(cacheQuery != null) {
                try { cacheQuery.close(); } catch(Exception ignored) {}
            }
        }

        // Any positive count records or refreshes the entry. Zero rows untracks and drops the
        // table.
        if(rowCount > 0) {
            putEntry(tableName, limitInMinutes);
            return true;
        } else {
            removeEntry(connection, tableName);
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Private: entry management
    // -------------------------------------------------------------------------

    private void putEntry(String key, int limitInMinutes) {
        // Hashtable.put replaces an existing timer, so re-caching a table restarts its expiry.
        entries.put(key.toLowerCase(), new ExpiringTimer(limitInMinutes));
        tracker.start();
    }

    /**
     * Obtains a connection via the CacheConnector and, while holding the lock,
     * either drops the given entry (MODE_STORE) or delegates to
     * {@link #fetchFromConnection}.
     */
    private Object dispatch(int mode, Object query) throws Exception {
        // One lock per instance serializes all cache work, including updating the shared connector
        // field.
        synchronized(lock) {
            // In MODE_STORE the argument is the String key, not a QueryRequest: the connector of
            // the last query is used.
            if(query instanceof QueryRequest)
                connector = ((QueryRequest) query).getConnection().getCacheConnector();

            // MODE_STORE: drops the entry named by the given key
            if(mode == MODE_STORE) {
                removeEntry(connector.getMemoryCache(false).getOwner(), (String) query);
                return null;
            }

            // MODE_PROBE / MODE_VERIFY / MODE_DEFAULT
            Connection3 connection = connector.getMemoryCache(true).getOwner();
            // The returned object is whatever fetchFromConnection produced, either a result or
            // null.
            return fetchFromConnection(connection, mode, query);
        }
    }

    /**
     * Decides whether the cache must run, runs it if needed, then fetches the
     * result set from the provided connection. The connection is not closed
     * here.
     */
    private Object fetchFromConnection(Connection3 connection,
            int mode, Object query) throws Exception {

        QueryRequest anyQuery = (QueryRequest) query;
        ParsedStatement parsed = anyQuery.getStatement();
        String tableName = parsed.asSelect().getIdentifier();

        // On a miss no statement is run here and the caller receives null.
        if(!checkCacheable(connection, anyQuery, mode)) {
            return null;
        }

        try {
            CdcReader cacheQuery = connection.prepareQuery(
                    new Binding(parsed, 1));
            // The original statement is executed against the cache connection, so it reads the
            // cached table.
            return connection.executeStatement(cacheQuery,
                    anyQuery.getParameters(), 0);
        } catch(Exception e) {
            // Any execution failure untracks the entry, keyed by the select identifier, so the
            // next call rebuilds it instead of reusing bad data.
            removeEntry(connection, tableName);
            return null;
        }
    }

    private void removeEntry(Connection3 connection, String key) {
        // Without a connection nothing is removed, and clearAll does not run either.
        if(connection == null) {
            return;
        }

        if(entries.containsKey(key.toLowerCase())) {
            try {
                // The drop uses the key as given, while tracking uses its lowercased form.
                TableUtil.dropTable(connection, new TableReference(key));
            } catch(Exception e) {
                // A failed drop wipes every entry and stops the tracker, but the removal below
                // still runs.
                clearAll();
            }
            entries.remove(key.toLowerCase());
        }

        // Runs even when the key was not tracked, so the tracker stops whenever the cache ends up
        // empty.
        if(entries.size() <= 0) {
            clearAll();
        }
    }

    /**
     * Returns true if the query can be served from the cache. A tracked,
     * unexpired entry is a hit in MODE_DEFAULT; otherwise an expired entry is
     * dropped and {@link #runCacheQuery} decides the result.
     */
    private boolean checkCacheable(Connection3 connection, QueryRequest query,
            int mode) throws Exception {

        Query selectNode = query.getStatement().asSelect();

        CacheConnector connector = query.getConnection().getCacheConnector();
        // The limit comes from the connector unless setFixedSize was called.
        int limitInMinutes = useDefaultSize
                ? connector.getQueryCacheLimit()
                : fixedSize;

        // Only MODE_DEFAULT can be satisfied by an existing entry. Probe and verify always rerun
        // the cache query.
        if(mode == MODE_DEFAULT && containsEntry(selectNode.getIdentifier())) {
            if(!getEntry(selectNode.getIdentifier()).isExpiredWithin(limitInMinutes)) {
                return true;
            }
            // An expired entry is dropped first, so runCacheQuery rebuilds the table from scratch.
            removeEntry(connection, selectNode.getIdentifier());
        }

        return runCacheQuery(connection, mode, query, limitInMinutes);
    }

    private void clearAll() {
        tracker.stop();
        entries.clear();
    }

    private final Object lock = new Object();
    private CacheConnector connector = null;

    /**
     * Public modes for fetchWithMode. Any value other than probe or verify is handled like the
     * default in runCacheQuery.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PROBE  = 2;
    public static final int MODE_VERIFY = 3;

    private static final int MODE_STORE = 1;

    private boolean useDefaultSize = true;
    /**
     * Read only once useDefaultSize is false, after setFixedSize.
     */
    private int fixedSize = -1;
}
