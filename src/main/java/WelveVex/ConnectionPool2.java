package WelveVex;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool of HTTP connections for a specific host.
 *
 */
class ConnectionPool2 {
    private String name;
    private long timeout;
    private int maxSize;
    private int pollTimeout;
    private AtomicInteger idleCount;
    private AtomicInteger totalCount;
    private final LinkedList<HttpConnection> idleConnections = new LinkedList<HttpConnection>();
    private Semaphore idleSemaphore;

    public ConnectionPool2(String name,
        long timeout,
        int maxSize) {
        this.name = name;
        this.timeout = timeout;
        this.maxSize = maxSize;
        idleCount = new AtomicInteger(0);
        totalCount = new AtomicInteger(0);
        // Permits track idle connections one-to-one: addIdle releases one per add and pollIdle
        // takes one before removing from the list. The fair semaphore serves waiting threads in
        // order.
        idleSemaphore = new Semaphore(0, true);
        pollTimeout = 1000 /* 1 second */;
    }

    public String getName() {
        return name;
    }

    public HttpConnection borrowConnection() throws DatabaseException {
        HttpConnection connection = null;

        // check to see that there is no waiting thread
        // FIFO ensures there is no starvation
        if ((idleCount.get() == 0) && (totalCount.get() < maxSize)) {
            connection = createConnection();
        }

        if (connection == null) {
            // see if we can pick from idle group
            connection = pollIdle(pollTimeout);
        }

        // A disconnected connection is destroyed, lowering the total, so the next step may create
        // a replacement.
        if ((connection != null) && !connection.isConnected()) {
            // connection has been closed at remote end
            // bin it
            destroyConnection(connection);

            connection = null;
        }

        if ((connection == null) && (totalCount.get() < maxSize)) {
            // if no idle set, see if we can make a new one
            connection = createConnection();
        }

        // May return null when the pool is full and no idle connection came free within
        // pollTimeout.
        return connection;
    }

    public void returnConnection(HttpConnection con) {
        addIdle(con, true);
    }

    public void closeConnection(HttpConnection con) {
        destroyConnection(con);
    }

    public void evictIdle() {
        // this is called to drain our pool of expired connections from idle set
        int count = idleCount.get();

        // The loop is bounded by the idle count at entry, so connections returned meanwhile are
        // not all rechecked.
        for (int i = 0; i < count; i++) {
            if (idleCount.get() > 0) {
                try {
                    HttpConnection con = pollIdle(1);

                    if (con != null) {
                        // place back in idle set if it is connected and not expired
                        // otherwise, destroy
                        if (con.isConnected() && (con.getTransferredData() >= System.currentTimeMillis())) {
                            addIdle(con, false);
                        } else {
                            destroyConnection(con);
                        }
                    }
                } catch (Exception ex) {
                    // we don't really care if we miss one cycle
                }
            }
        }
    }

    public int getAvailableCount() {
        return idleCount.get();
    }

    public int getTotalCount() {
        return totalCount.get();
    }

    private void addIdle(HttpConnection con, boolean allowKeepOpen) {
        String pt1 = con.getHost();
        String pt2 = con.getPath();
        String pt3 = con.getProtocol();

        // Expiry is now plus timeout when keep-open is allowed, else -1.
        long time = allowKeepOpen ? (System.currentTimeMillis() + timeout) : (-1);

        if (!con.isConnected()) {
            destroyConnection(con);
            return;
        }

        con.markDone();
        con.resetTransfer(time);

        // ensure the host has the same connection hash
        boolean bOK = true;

        try {
            String poolKey = PoolManager.buildPoolKey(pt1, null, null, null);

            // A connection whose host-built pool key differs from this pool's name is destroyed,
            // never pooled.
            if (!StringUtil2.equalsText(name, poolKey, true)) {
                bOK = false;
            }
        } catch (Exception e) {
            bOK = false;
        }

        if (!bOK) {
            // the pool key does not match
            // discard the connection
            destroyConnection(con);
            return;
        } else {
            // The list add, count increment and permit release happen under one lock, so a poller
            // holding a permit always finds an item.
            synchronized (idleConnections) {
                con.setUserAgent(pt2);
                con.setCookie(pt3);
                con.setUrl(pt1);

                idleConnections.addLast(con);

                idleCount.incrementAndGet();

                idleSemaphore.release();
            }
        }
    }

    private HttpConnection pollIdle(int millisec) {
        boolean bOK = false;
        HttpConnection httpClient = null;

        long milli = millisec + System.currentTimeMillis();

        // A non-positive wait loops without end in 20 ms steps until a permit comes; interrupts
        // are swallowed and retried.
        while (!bOK && ((millisec <= 0) ||
                ((millisec > 0) && (milli > System.currentTimeMillis())))) {
            try {
                // without a limit, wait in small 20 msec steps
                bOK = (millisec <= 0) ? idleSemaphore.tryAcquire(20,
                            TimeUnit.MILLISECONDS)
                        : idleSemaphore.tryAcquire(millisec,
                            TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            }
        }

        if (bOK) {
            synchronized (idleConnections) {
                // at this point, there should be an item in the list
                // due to the fact that the number of permits matches the idle set size
                idleCount.decrementAndGet();

                httpClient = idleConnections.removeFirst();
            }
        }

        return httpClient;
    }

    private void destroyConnection(HttpConnection con) {
        // Every destroy lowers the total by one; it must run exactly once per connection created.
        totalCount.decrementAndGet();

        con.disconnect();
    }

    private void releaseConnection(HttpConnection con) {
        con.close();
    }

    private HttpConnection createConnection() {
        // The total is counted before construction so the maxSize check in borrowConnection
        // includes it.
        if (totalCount.incrementAndGet() > maxSize) {
            totalCount.decrementAndGet();
            return null;
        }

        return new HttpConnection(getName(),
            PoolManager.nextSequence());
    }
}
