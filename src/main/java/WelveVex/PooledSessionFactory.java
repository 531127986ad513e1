package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Session factory keyed by connection url. Pooled connections come from one shared pool per
 * distinct url and restriction set, and non-pooled ones are built fresh on each call.
 */
public class PooledSessionFactory implements SessionConnector
{
    public static final String USE_CONNECTION_POOLING = "useconnectionpooling";
    public static final String POOL_MAX_SIZE = "poolmaxsize";
    public static final String POOL_MIN_SIZE = "poolminsize";
    public static final String POOL_WAIT_TIME = "poolwaittime";
    public static final String CONNECTION_LIFETIME = "connectionlifetime";
    public static final String POOL_IDLE_TIMEOUT = "poolidletimeout";
    public static final String TEST_POOLED_CONNECTION = "testpooledconnection";

    /**
     * Both the first delay and the period of the idle reaper, in milliseconds.
     */
    private static final int CLEANUP_INTERVAL_MS = 3000;

    private static PooledSessionFactory instance = new PooledSessionFactory();

    /*
     * Resolves the sessions by the data provider name.
     */
    private SessionResolver resolver = null;

    /*
     * The lock for thread safety.
     */
    private static Object lock = new Object();

    /*
     * The IDLE connections reaper.
     */
    private static PoolReaper reaper;

    /*
     * All the pools, by their key.
     */
    private static Hashtable<String, ConnectionPool> pools = new Hashtable<String, ConnectionPool>();

    /**
     * Returns an instance of PooledSessionFactory.
     */
    public static PooledSessionFactory getInstance()
    {
        return instance;
    }

    /**
     * Sets the NameResolver object.
     */
    public static PooledSessionFactory setNameResolver(SessionResolver resolver)
    {
        synchronized(lock)
        {
            instance.resolver = resolver;
        }
        return instance;
    }

    /**
     * Returns the pool with the given key, or null.
     */
    public ConnectionPool getPool(String key)
    {
        ConnectionPool pool = null;

        // The key is checked for null because Hashtable rejects null keys.
        if(key != null && pools.containsKey(key))
            pool = pools.get(key);

        return pool;
    }

    /**
     * Will return ConnectionProperties instance from the url.
     */
    @Override
    public ConfigSource connect(String dataProviderName, String url)
        throws Exception
    {
        return connectWithProperties(dataProviderName, url, null);
    }

    /**
     * Will return ConnectionProperties instance from the url.
     */
    @Override
    public ConfigSource connectWithProperties(
        String dataProviderName, String url, Hashtable restrictions)
        throws Exception
    {
        // create a Hashtable key from the url and its properties
        String key = buildKey(url, restrictions);
        ConnectionPool pool = null;

        // Unlocked fast path. It is safe only because the pools table is replaced with a new copy
        // and never changed in place while adding.
        if(pools.containsKey(key))
            pool = pools.get(key);
        else
        {
            //since we could not find pool, lock and attempt to get pool, if still
            // not found create pool and add it to list of pools
            synchronized(lock)
            {
                // Checked again under the lock, so two threads racing on the same key build only
                // one pool.
                if(pools.containsKey(key))
                    pool = pools.get(key);
                else
                {
                    //merge the restrictions with any settings we put in our url
                    Hashtable props = mergeProperties(parseUrl(url), restrictions);

                    //populate the poolConfig with our settings
                    PoolSettings poolConfig = buildPoolConfig(props);

                    // Only enabled configs get a pool. Otherwise pool stays null and the
                    // non-pooled path below builds a session.
                    if(poolConfig.enabled)
                    {
                        pool = new ConnectionPool(dataProviderName, key, url,
                            props, poolConfig, resolver);

                        // add the pool to the pools in a thread safe manner
                        Hashtable newPools = new Hashtable();
                        Enumeration e = pools.keys();

                        // new copy of the old pools
                        while(e.hasMoreElements())
                        {
                            String oldKey = (String)e.nextElement();
                            newPools.put(oldKey, pools.get(oldKey));
                        }

                        newPools.put(key, pool);
                        // The copy is published by swapping the reference, so readers on the fast
                        // path see either the old table or the new one, never a half-built table.
                        pools = newPools;
                    }
                }
            }
        }

        /* 
         * Picks up the optional log sink listener from the properties.
         */
        LogSink rowCallback = null;

        if(null != restrictions && restrictions.containsKey("_logsinkevent"))
        {
            Object o = restrictions.get("_logsinkevent");

            if(o != null && (o instanceof LogSink))
                rowCallback = (LogSink)o;
        }

        // This path covers pooling that is turned off, so every call opens a new session.
        if(null == pool)
        {
            // merge the properties of restrictions and our url
            Hashtable props = mergeProperties(parseUrl(url), restrictions);

            StatefulSession connection = null;

            if(resolver == null)
                connection = new StatefulSession(dataProviderName);
            else
                connection = resolver.lookup(dataProviderName);

            if(rowCallback != null)
                connection.setRowCallback(rowCallback);

            // set the url first
            connection.setUrl(url);
            connection.setPoolKey(key);

            /*
             * If we are only configuring the driver, do not
             * do more processing.
             */
            if(StringUtils2.toBoolean((String)props.get(
                "DriverConfigOnly".toLowerCase()), false))
            {
                connection.getProviderSettings().setConfigOnly(true);
            }

            // enumerate the properties and set them
            Enumeration e = props.keys();

            String property = null;
            Object value = null;

            while(e.hasMoreElements())
            {
                property = ((String)e.nextElement());
                value = props.get(property);
                connection.setPropertyValue(property, value);
            }

            // done we can open and connect
            connection.open();
            connection.connect();
            return connection;
        }

        StatefulSession connection = null;

        if(!pool.isClosed())
            connection = pool.getConnection();

        // The pool was closed between the lookup and the checkout, so the call retries and finds
        // or creates a replacement pool under the same key.
        if(null == connection && pool.isClosed())
            return connectWithProperties(dataProviderName, url, restrictions);

        if(rowCallback != null && connection != null)
            connection.setRowCallback(rowCallback);

        // This may be null if the pool is open but hands out no connection.
        return connection;
    }

    /**
     * A new session for the url, with the url's properties set, that is neither opened nor
     * pooled: the caller opens, connects and closes it.
     */
    public ConfigSource createConnection(String dataProviderName, String url)
        throws Exception
    {
        Hashtable props = parseUrl(url);

        StatefulSession connection = null;

        if(resolver == null)
            connection = new StatefulSession(dataProviderName);
        else
            connection = resolver.lookup(dataProviderName);

        connection.setUrl(url);

        if(StringUtils2.toBoolean((String)props.get(
            "DriverConfigOnly".toLowerCase()), false))
        {
            connection.getProviderSettings().setConfigOnly(true);
        }

        Enumeration e = props.keys();

        while(e.hasMoreElements())
        {
            String property = (String)e.nextElement();
            connection.setPropertyValue(property, props.get(property));
        }

        return connection;
    }

    /**
     * releases a ConnectionProperties for possible pooling.
     */
    @Override
    public void release(ConfigSource properties)
        throws Exception
    {
        StatefulSession session = (StatefulSession)properties;

        if(session == null)
            return;

        /*
         * If connection was created with pooling, then release it to the pool
         * else disconnect if the connection was not disconnected.
         */
        ConnectionPool pool = session.initialize();

        // The reaper starts lazily on the first release into any pool and keeps running until
        // releaseIfIdle finds no pooled connections left.
        if(pool != null)
        {
            synchronized(lock)
            {
                if(reaper == null)
                {
                    reaper = new PoolReaper();
                    reaper.start(CLEANUP_INTERVAL_MS, CLEANUP_INTERVAL_MS);
                }
            }

            pool.releaseConnection(session);
        }
        else
        {
            // State 2 is treated as already disconnected, so close is skipped.
            if(session.getState() != 2)
            {
                //connection is still up!
                session.close();
            }
        }
    }

    /**
     * Disconnects all connection pools.
     */
    @Override
    public void disconnect()
        throws Exception
    {
        synchronized(lock)
        {
            // for each pool lock the pool and disconnect
            Enumeration e = pools.keys();
            // Each key is passed to selectDatabase, which removes it from the same table while
            // this enumeration is walking it.
            while(e.hasMoreElements())
                selectDatabase((String)e.nextElement());
        }
    }

    /**
     * Disconnects the connection pool that was constructed with this url
     * and it's properties
     */
    @Override
    public void selectDatabase(String key)
        throws Exception
    {
        if(null == key)
            return;

        synchronized(lock)
        {
            if(pools.containsKey(key))
            {
                ConnectionPool pool = pools.get(key);
                pools.remove(key);
                // The pool is removed before it is closed, so a concurrent connect that still
                // holds it sees it as closed and retries with a fresh lookup.
                pool.close();
                pool.dispose();
            }
        }
    }

    /*
     * called by reaper, will check all the pools and release any idle timed out
     * connections; stops the reaper when no pooled connections are left
     */
    public static void releaseIfIdle()
    {
        /*
         * Syncing on the lock here to prevent a pool from
         * getting closed while iterating over it.
         */
        synchronized(lock)
        {
            int size = 0;

            // release any idle timeout connections
            if(pools.size() != 0)
            {
                for(ConnectionPool pool : pools.values())
                    size += pool.releaseIdle();
            }

            // The reaper stops once no pooled connections are left, including when the table is
            // empty.
            if(0 == size)
            {
                // kill the reaper
                reaper.stop();
                reaper = null;
            }
        }
    }

    /**
     * Builds a Hashtable key from a url and a Hashtable of properties that
     * may be null.
     */
    private static String buildKey(String url, Hashtable restrictions)
        throws Exception
    {
        // With no restrictions, the url alone is the key.
        if(restrictions == null || restrictions.size() == 0)
            return url;

        Murmur3Hasher hasher = new Murmur3Hasher();
        Enumeration e = restrictions.keys();

        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            Object val = restrictions.get(key);

            // Only non-empty String values whose keys do not start with "_" are hashed. Values
            // such as _logsinkevent therefore do not split the pool. The hash follows the
            // Hashtable's enumeration order.
            if(val != null && !"".equals(val) && !key.startsWith("_")
                && (val instanceof String))
            {
                hasher.processString(key);
                hasher.processString((String)val);
            }
        }

        return url + hasher.finish();
    }

    /**
     * Cast the values in restrictions to their proper type.
     *
     * @param props restrictions and url params in same table
     * @return pool settings
     * @exception Exception DB exception
     */
    static PoolSettings buildPoolConfig(Hashtable props)
        throws Exception
    {
        String useConnectionPooling = (String)props.get(USE_CONNECTION_POOLING);

        // if pooling is false, keep one hidden connection always
        if(!StringUtils2.toBoolean(useConnectionPooling, false))
            return new PoolSettings(1, 1, 0, 0, 0, false, false);
        else
        {
            int minSize = StringUtils2.toInt((String)props.get(
                POOL_MIN_SIZE), 1);

            int maxSize = StringUtils2.toInt((String)props.get(
                POOL_MAX_SIZE), 100);

            // Seconds are converted to milliseconds, so 60 becomes 60000. Very large inputs
            // overflow int.
            int connexLife = StringUtils2.toInt((String)props.get(
                CONNECTION_LIFETIME), 0) * 1000;

            int idleTimeout = StringUtils2.toInt((String)props.get(
                POOL_IDLE_TIMEOUT), 60) * 1000;

            int waitTime = StringUtils2.toInt((String)props.get(
                POOL_WAIT_TIME), 60) * 1000;

            boolean testPooledConnection = StringUtils2.toBoolean((String)props.get(
                TEST_POOLED_CONNECTION), false);

            // be sure we pool with reasonable settings
            if(minSize > maxSize)
                minSize = maxSize;

            return new PoolSettings(minSize,
                    maxSize, idleTimeout, connexLife, waitTime,
                    true, testPooledConnection);
        }
    }

    /**
     * Values from the url win. A restriction is added only when the url lacks that key.
     */
    private Hashtable mergeProperties(Hashtable urlConfig, Hashtable props)
    {
        if(null == props)
            return urlConfig;

        Enumeration e = props.keys();
        Hashtable merged = new Hashtable(urlConfig);

        while(e.hasMoreElements())
        {
            String key = (String)e.nextElement();

            if(!urlConfig.containsKey(key))
                merged.put(key, props.get(key));
        }

        return merged;
    }

    /**
     * Parses the url into its settings, removing any whitespace
     * from the setting names.
     *
     * @param url connection url
     * @return parsed Hashtable settings from the url
     * @exception Exception DB Exception
     */
    private static Hashtable parseUrl(String url)
        throws Exception
    {
        Hashtable directives = new Hashtable();
        Hashtable urlHash = Converters.parseConnectionString(url, true);
        Enumeration e = urlHash.keys();

        String key = null;
        Object value = null;

        // connection parameters
        while(e.hasMoreElements())
        {
            key = ((String)e.nextElement());
            value = urlHash.get(key);
            // All whitespace is removed from setting names, so "pool max size" matches
            // "poolmaxsize".
            directives.put(StringUtils2.replaceAll(key, "\\s+", ""), value);
        }

        return directives;
    }
}
