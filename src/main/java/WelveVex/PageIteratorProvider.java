/*
 * Loads result rows by building an OperationIterator for a target and draining it into a list,
 * while limiting how many loads run at once. Two static tables are shared by every instance. One
 * maps a connection key plus query id to a fair semaphore; the other maps a connection key to an
 * IteratorKeyCounter that hands out iterator keys. execute takes a permit and a key and then
 * builds the iterator; query drains it and gives both back. The static helpers list, clear or
 * discard that shared state for a connection.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class PageIteratorProvider extends AbstractLoader {
    /**
     * Acquiring a permit waits at most this long, 120000 ms or two minutes, before failing.
     */
    private static final int SEMAPHORE_TIMEOUT_MS = 120000;

    // keep track of the connection counters and semaphores
    private static Hashtable<String, IteratorKeyCounter> connectionCounters =
        new Hashtable<String, IteratorKeyCounter>();
    /**
     * Keyed by connection key, a colon and the query id, so each query of a connection has its own
     * limit.
     */
    private static Hashtable<String, Semaphore> connectionSemaphores =
        new Hashtable<String, Semaphore>();

    private OperationIterator iterator;
    private int iteratorKey;
    private PacketHandler pageSource;
    private String queryKey;

    public PageIteratorProvider(SchemaResolver source,
                                RecordStore session,
                                Object target,
                                Hashtable options,
                                Binding query,
                                PacketHandler pageSource) {

        super(source, session, target, options);
        this.pageSource = pageSource;
        if (query != null) {
            queryKey = query.getId();
        }
        else {
            // Without a query the key is empty, so all query-less loads on a connection share one
            // semaphore.
            queryKey = "";
        }
    }

    @Override
    public void execute() throws Exception {

        // The permit is taken before the iterator is built. query releases it in its finally
        // block, so execute must be followed by query or the permit leaks; a failed build
        // releases it here.
        iteratorKey = acquireIterator(storage, queryKey);

        try {
            DnsSettings surf = null;
            Hashtable<String, Object> opts = null;
            if (target instanceof String) {
                surf = source.findObject((String) target);
            }

            // construct the properties here
            if (surf != null || target instanceof Visitable2) {
                opts = options;
                if (opts == null) {
                    opts = new Hashtable<String, Object>();
                }

                // When options were given, the key is written into the caller's own Hashtable, not
                // a copy, and is stored as text.
                opts.put("iterator@key", iteratorKey + "");
            }

            // A Visitable2 target takes priority. Any other target, or a string the source does
            // not resolve, leaves the iterator null, and query then returns no rows.
            if (target instanceof Visitable2) {
                iterator = source.buildRequest(session,
                                            (Visitable2) target,
                                            opts,
                                            pageSource);
            }
            else if (surf != null) {
                iterator = source.buildObjectRequest(session, surf, opts, pageSource);
            }

            if (iterator != null) {
                // The queue size comes from ParallelPageProviderQueueSize, with 5000 passed as the
                // default.
                iterator.setQueueSize(getStorage().getInt(ConnectorProperty.ParallelPageProviderQueueSize, 5000));
                iterator.setOverflowPolicy(1);
                iterator.setTimeoutSeconds(-1);

                // The page source is also registered for state changes when it implements
                // StateListener.
                if (pageSource instanceof StateListener) {
                    iterator.setStateListener((StateListener) pageSource);
                }
            }
        }
        catch (Exception e) {
            releaseIterator(storage, queryKey, iteratorKey);
            throw e;
        }
    }

    @Override
    public List<MetadataTable> query() throws DatabaseException {
        try {
            // prepare the results
            List<MetadataTable> results = new ArrayList<MetadataTable>();
            // An iterator that was never built still reaches the finally block, so the permit is
            // returned even when no rows are read.
            if (iterator == null ) {
                return results;
            }

            // extract rows
            while (!iterator.isFinished() && iterator.hasNext(-1)) {
               // Rows are collected in the order the iterator yields them, until it reports
               // finished or has no further row.
               MetadataTable row = iterator.fetchNext();
               results.add(row);
            }

            // return
            return results;
        }
        finally {
            releaseIterator(storage, queryKey, iteratorKey);
        }
    }

    /**
     * Aborts the iterator of a request still running; a reader waiting on it gets the abort error.
     */
    public void cancel() {
        if (iterator != null) {
            iterator.abort(new DatabaseException("rsb:iterator", "The page request was cancelled."));
        }
    }

    /**
     * Returns the keys currently handed out for the connection named by _userconnection, or an
     * empty list when no load has run on it. A missing connection key is an error.
     */
    public static ArrayList<String> listConnectionEntries(ConnectionProperties ps) throws DatabaseException {

        String key = ps.getProperty("_userconnection");
        if (StringUtil2.isNullOrEmpty(key)) {
            throw Messages3.create("CoreException",
                    "Unknown connection: _userconnection is not defined", new Object[0]);
        }
        synchronized (connectionCounters) {
            if (connectionCounters.containsKey(key)) {
                IteratorKeyCounter counter = connectionCounters.get(key);
                return counter.listKeys();
            }
        }
        return new ArrayList<String>();
    }


    /**
     * 5 is used when reading the property fails and is also passed as the parse fallback. The
     * value is read only when a semaphore is first created, so later changes apply only after that
     * semaphore is removed.
     */
    private static int getMaxThreads(ConnectionProperties ps){
        int max = 5;
        try {
            String maxStr = ps.getProperty("MaxThreads");
            max = StringUtil2.parseInt(maxStr, 5);
        }
        catch (DatabaseException e) {
            max = 5;
        }        
        return max;
    }
    /**
     * Acquire the iterator semaphore.
     */
    private static int acquireIterator(ConnectionProperties ps, String queryKey) throws DatabaseException {
        Semaphore sem = null;
        IteratorKeyCounter counter = null;

        // build the key and lookup the semaphore and counter
        String key = ps.getProperty("_userconnection");
        if (StringUtil2.isNullOrEmpty(key)) {
            throw Messages3.create("rsb:pageresult:acquire page",
                    "Unknown connection: _userconnection is not defined", new Object[0]);
        }

        String semKey = key + ":" + queryKey;
        // Lookup and creation happen under one lock, so concurrent first callers share a single
        // semaphore.
        synchronized (connectionSemaphores) {
            if (!connectionSemaphores.containsKey(semKey)) {
                int max = getMaxThreads(ps);
                // A fair semaphore hands permits to waiting loads in arrival order.
                sem = new Semaphore(max, true);
                connectionSemaphores.put(semKey, sem);
            }
            else {
                sem = connectionSemaphores.get(semKey);
            }
        }

        // load the counter
        synchronized (connectionCounters) {
            if (!connectionCounters.containsKey(key)) {
                counter = new IteratorKeyCounter();
                connectionCounters.put(key, counter);
            }
            else {
                counter = connectionCounters.get(key);
            }
        }

        // acquire
        try {
            // The wait happens outside both locks, so a blocked caller does not stall lookups for
            // other connections.
            if (!sem.tryAcquire(1, SEMAPHORE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw Messages3.create("rsb:iterator",
                        "Timeout when acquiring iterator semaphore.", new Object[0]);
            }
        }
        catch (InterruptedException e) {
            // An interrupt while waiting is reported as a wrapped error, with no permit taken.
            throw Messages3.wrap("rsb:iterator",
                    "Failed to acquire iterator semaphore.", e, new Object[0]);
        }

        // return the iterator key
        return counter.nextKey();
    }

    /**
     * The semaphore and counter are looked up again by key rather than kept from the acquire. If
     * clearConnection or discardIterator removed the semaphore in between, no permit is released,
     * but the key is still returned to the counter when one exists.
     */
    private static void releaseIterator(ConnectionProperties ps, String queryKey, int iteratorKey) throws DatabaseException {
        Semaphore sem = null;

        // build the key and lookup the semaphore
        String key = ps.getProperty("_userconnection");
        String semKey = key + ":" + queryKey;
        synchronized (connectionSemaphores) {
            if (connectionSemaphores.containsKey(semKey)) {
                sem = connectionSemaphores.get(semKey);
            }
        }

        // release the iterator key
        synchronized (connectionCounters) {
            if (connectionCounters.containsKey(key)) {
                IteratorKeyCounter counter = connectionCounters.get(key);
                counter.releaseKey(iteratorKey);
            }
        }

        // release
        if (sem != null) {
            sem.release(1);
        }
    }

    /**
     * Drops every semaphore of the connection, across all its query ids, and empties its counter
     * while leaving the counter registered.
     */
    public static void clearConnection(ConnectionProperties ps) {
        // build the key and lookup the semaphore and counter
        String key = ps.getProperty("_userconnection");

        synchronized (connectionSemaphores) {
            Enumeration<String> it = connectionSemaphores.keys();
            while (it.hasMoreElements()) {
                String e = it.nextElement();
                if (e.startsWith(key + ":")) {
                    connectionSemaphores.remove(e);
                }
            }
        }

        synchronized (connectionCounters) {
            Enumeration<String> it = connectionCounters.keys();
            while (it.hasMoreElements()) {
                String e = it.nextElement();
                // The counters are stored under the bare connection key with no ':', so the
                // entry is matched on that key.
                if (e.equals(key)) {
                    connectionCounters.get(e).clear();
                }
            }
        }
    }

    /**
     * Removes only the semaphore for one query id, but discards the counter state of the whole
     * connection.
     */
    public static void discardIterator(ConnectionProperties ps, String queryKey) {
        // build the key and lookup the semaphore and counter
        String key = ps.getProperty("_userconnection");
        String semKey = key + ":" + queryKey;

        // remove the semaphore
        synchronized (connectionSemaphores) {
            if (connectionSemaphores.containsKey(semKey)) {
                connectionSemaphores.remove(semKey);
            }
        }

        // discard the counter state
        synchronized (connectionCounters) {
            if (connectionCounters.containsKey(key)) {
                connectionCounters.get(key).discard();
            }
        }
    }
}
