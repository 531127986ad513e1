/*
 * Process-wide registry of HTTP connection pools, one per URL string, reached through a lazily
 * created singleton. acquire borrows from the URL's pool or builds an unpooled connection. release
 * and discard route a connection by its own URL, and a connection with no URL is simply
 * disconnected. Every pool lookup, creation and idle sweep runs under poolLock, and a shared timer
 * is started when the class loads.
 */
package WelveVex;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolManager {
    private final static int TIMEOUT_MS = 2000;
    private final static int MAX_POOL_SIZE = 1000;

    static private volatile PoolManager instance;
    static private Object instanceLock = new Object();
    private final Object poolLock = new Object();
    static private long maxIdleMs = 180000;
    static private RefreshTimer sharedTimer = new RefreshTimer();

    static {
        sharedTimer.scheduleAt(TIMEOUT_MS, TIMEOUT_MS);
    }

    /**
     * Numbers unpooled connections; incrementAndGet makes the first value 1 and keeps values
     * unique across threads.
     */
    static private AtomicInteger sequence = new AtomicInteger(0);

    /**
     * Creates the instance lazily, checking again under the lock; the field is volatile.
     */
    public static PoolManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PoolManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clearing under the same lock as creation lets the next getInstance build a fresh manager
     * with no pools.
     */
    public static void resetInstance() {
        synchronized (instanceLock) {
            instance = null;
        }
    }

    private PoolManager() {
    }

    private Hashtable<String, ConnectionPool2> pools = new Hashtable<>();

    public static String buildPoolKey(String url, String authMethod, String authData,
                                      String quiesceData) throws MalformedURLException {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append("U>");
        URL parsedUrl = new URL(url);
        buffer.append(parsedUrl.getProtocol()).append("://").append(parsedUrl.getHost()).append(":").append(parsedUrl.getPort());
        if(authMethod != null && authMethod.length() > 0){
            buffer.append("&A>").append(authMethod);
        }

        if(authData != null && authData.length() > 0){
            buffer.append("&C>").append(""+authData.hashCode());
        }

        if(quiesceData != null && quiesceData.length() > 0){
            buffer.append("&CS>").append(quiesceData.hashCode());
        }

        return buffer.toString();
    }

    public static int nextSequence() {
         return sequence.incrementAndGet();
    }

    public HttpConnection acquire(String url, boolean pool) throws Exception {
        Object c = null;
        HttpConnection conn;

        // With pooling, the connection comes from the URL's pool, which is created on first use;
        // otherwise a new connection gets the next sequence number and belongs to no pool.
        if(pool)
            conn = getPool(url).borrowConnection();
        else
            conn = new HttpConnection(null, PoolManager.nextSequence());

        // A null from the pool is returned as is, and any connection handed out is cleared first.
        if(conn != null) {
            conn.clear();
        }

        return conn;
    }

    public void release(HttpConnection connection){
        String url = connection.getUrl();
        if(url == null || url.length() == 0){
            connection.disconnect();
        } else {
            getPool(url).returnConnection(connection);
        }
    }

    public void discard(HttpConnection connection){
        String url = connection.getUrl();
        if(url == null || url.length() == 0){
            connection.disconnect();
        } else {
            getPool(url).closeConnection(connection);
        }
    }

    /**
     * For an unknown URL this creates an empty pool rather than failing.
     */
    public Hashtable<String, String> getPoolStats(String url) throws DatabaseException {
        Hashtable<String, String> r = new Hashtable<>();
        ConnectionPool2 pool = getPool(url);
        r.put("idlecount", StringUtils2.intToString(pool.getAvailableCount()));
        r.put("totalcount", StringUtils2.intToString(pool.getTotalCount()));
        return r;
    }


    /**
     * Keys on the exact URL string, so URLs that differ only in case or in a trailing slash get
     * separate pools; the lock makes the check and the insert atomic.
     */
    private ConnectionPool2 getPool(String url) {
        synchronized (poolLock) {
            if(pools.containsKey(url)) {
                return pools.get(url);
            } else {
                ConnectionPool2 pool = new ConnectionPool2(url, maxIdleMs, MAX_POOL_SIZE);
                pools.put(url,pool);
                return pool;
            }
        }
    }

    /**
     * Holding poolLock during the sweep blocks pool lookups until every pool has run evictIdle.
     */
    public void closeIdleConnections() {
        synchronized (poolLock) {
            if(pools.size() == 0) {
                return;
            }

            for(ConnectionPool2 c : pools.values()) {
                c.evictIdle();
            }
        }
    }

}
