package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * DB server abstract implementation
 *
 */
abstract class AbstractServer extends SocketServer {

    public final static boolean DEBUG_LOGGING  = false;
    public final static boolean TRACE_LOGGING  = false;

    static final boolean ASSERTIONS_ENABLED = true;

    /**
     * Databases live here as named groups and logins as items, and the INFORMATION_SCHEMA group is
     * looked up by name whenever a database is created or dropped.
     */
    protected final CompositeNameRegistry catalog; // system catalogs
    /**
     * Opens a ColumnStore for a given database, registers the script handlers passed to
     * bindHandler, and is flushed by reset.
     */
    protected final ResourceHandler storage;
    protected Logger2 logger;
    protected ConnectionListener statsListener;//connection listener(statics)
    protected RemotingEventListener connectionListener; //connection listener
    protected ResultSink5 packetListener;
    private final String serverName;
    /**
     * Milliseconds compared with now minus a bound session's timestamp in
     * disconnectTimedOutSessions; with the default 0, any non-busy session whose timestamp is at
     * least one millisecond old qualifies.
     */
    private long sessionTimeout = 0;
    /**
     * Same comparison as sessionTimeout, but applied to pendingConnections in
     * disconnectIdleConnections.
     */
    private long idleTimeout = 0;//if non-active connection,close it

    //the max sessions
    //0 means not limited
    private int maxSessions = 0;

    //max threads in the dispatcher object
    //the dispatcher also stays below maxConnections
    private int maxThreads = 2;

    //max allow connections
    private int maxConnections = 20;

    //the max idle time in the worker object
    private long workerIdleTime =  30*1000;

    private int bufferSize = 0;
    private int inBufferSize = 0;

    private String bindHost = "";
    private String hostPattern = "*";

    private int packetSize = 4032;
    /**
     * When null, isBlocked always returns false and recordFailedLogin records nothing.
     */
    private LoginAttemptLimiter loginBlocker = null;//remember previous login attempts

    /**
     * Holds only the arguments of the most recent recordError call, for the whole server rather
     * than per connection; each call replaces the array.
     */
    private Object[] errorArgs;             //error args saved by recordError()
    // state information for open connections
    private final Hashtable<String, AbstractSession> sessions;
    /**
     * An entry is added in onConnect and removed by addSession (when the connection becomes a
     * session) or by onDisconnect.
     */
    private final Hashtable<String, AbstractSession> pendingConnections;// connections which are not bound to a session yet
    /**
     * An entry exists from onConnect until onDisconnect; the workers and nextPacket treat a
     * missing entry as a closed connection and drop its queued packets.
     */
    private final Hashtable<String, ByteSink2> handlers;// handlers for the byte stream of each connection

    private final PacketDispatcher dispatcher;
    /**
     * When null, handleData sends normally but records no throughput.
     */
    private ThroughputMonitor throughput;
    // state
    protected boolean running = false;

    // information logging levels
    final static int LEVEL_FATAL  = 0;
    final static int LEVEL_ERROR  = 1;
    final static int LEVEL_WARN   = 2;
    final static int LEVEL_INFO  = 3;

    protected AbstractServer(String serverName) {
        // initialize hash tables for the objects we track
        this.catalog               = new CompositeNameRegistry();
        this.sessions              = new Hashtable<String, AbstractSession>();
        this.pendingConnections = new Hashtable<String, AbstractSession>();
        this.handlers = new Hashtable<String, ByteSink2>();
        this.serverName = serverName;
        storage = new DefaultResourceHandler();
        // Created last because the PacketDispatcher constructor calls getDefaultBufferSize() on
        // this server and uses the server itself as its lock object.
        dispatcher = new DispatcherFactory().createDispatcher(this);
    }

    public void setLogger(Logger2 log) throws Exception {
        logger = log;
    }

    public void setConnectionListener(RemotingEventListener controller) {
        connectionListener = controller;
    }

    public void setPacketListener(ResultSink5 controller) {
        packetListener = controller;
    }

    public ConnectionListener getStatsListener() {
        return statsListener;
    }

    public void setStatsListener(ConnectionListener controller) {
        statsListener = controller;
    }

    public void setPacketLimit(int sizeLimit) throws Exception {
        super.setMaxPacketLength(sizeLimit);
    }

    /**
     * Counts of zero or less are ignored. A valid count goes to the socket layer as the config
     * string "MaxConnections=n" and also caps the number of worker threads in enqueue.
     */
    public void setMaxConnections(int count) {
        if (count > 0) {
            maxConnections = count;
            super.setConfig("MaxConnections="+count);
        }
    }

    /**
     * Counts of zero or less are ignored. With maxThreads 2 and maxConnections 20, enqueue never
     * runs more than min(2, 20) = 2 workers at once.
     */
    public void setMaxThreads(int count) {
        if (count > 0) {
            maxThreads = count;
        }
    }

    /**
     * Zero or negative values are ignored. A worker exits once this long has passed since it last
     * finished a packet; it checks on each loop pass, and an empty queue makes it wait at most 100
     * ms per pass.
     */
    public void setWorkerIdleTime(long millisecond) throws Exception {
        if (millisecond > 0) {
            workerIdleTime = millisecond;
        }
    }

    public void setKeepAliveTime(int time) throws ErrorCodeException {
        super.setConfig("KeepAliveTime="+time);
    }

    public void setKeepAliveInterval(int interval) throws ErrorCodeException {
        super.setConfig("KeepAliveInterval="+interval);
    }

    @Override
    public void setKeepAlive(boolean flag) throws ErrorCodeException {
        super.setKeepAlive(flag);
    }

    public void setSessionTimeout(long value) throws Exception {
        sessionTimeout = value;
    }

    public void setIdleTimeout(long value) throws Exception {
        idleTimeout = value;
    }

    public void setMaxSessions(int value) {
        maxSessions = value;
    }
    public int getMaxSessions() {
        return maxSessions;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setInBufferSize(int value) {
        inBufferSize = value;
    }

    @Override
    public void recordError(int errcode, String messageid, String errorArg2, String errorArg3) {
        errorArgs = new Object[]{errcode,messageid, errorArg2, errorArg3};
    }

    public Object[] getErrorArgs() {
        return errorArgs;
    }

    public int getInBufferSize() {
        return inBufferSize;
    }

    public String getBindHost() {
        return bindHost;
    }

    public void setBindHost(String value) {
        bindHost = value;
    }

    public String getHostPattern() {
        return hostPattern;
    }

    public void setHostPattern(String value) {
        hostPattern = value;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(int value) {
        packetSize = value;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * @return the number of current connections
     */
    public int getConnectionCount() {
        // Counts every connection the socket layer reports, including ones still pending, not only
        // the sessions table.
        return getConnections().length;
    }

    public int getSessionCount() {
        return sessions.size();
    }

    /**
     * Requires both checks to pass. handleData uses it as its loop guard and to choose between
     * logging and rethrowing, and report uses it to drop throughput counters.
     */
    public boolean isAccessible(String connectionId) {
        return isConnected(connectionId) && isAvailable(connectionId);
    }

    public void bindHandler(String handlerName, ScriptResolver handler) {
        storage.registerHandler(handlerName,handler);
    }

    protected void setOutBufferSize(int value) {
        if (value > 0) {
            super.setConfig("OutBufferSize="+value);
        }
    }

    protected boolean isLoginBlockerEnabled() {
        return loginBlocker!=null;
    }

    protected void setLoginBlockerEnabled(boolean value) {
        // Turning it on always creates a new limiter, so failures recorded before are lost;
        // turning it off discards the limiter.
        loginBlocker = value?new LoginAttemptLimiter():null;
    }

    public boolean isBlocked(String ipAddress) {
        if (loginBlocker != null) {
            return loginBlocker.isBlocked(ipAddress);
        }
        return false;
    }

    public void recordFailedLogin(String ipAddress) {
        // A message is logged only when registerFailure returns true for this address.
        if ((loginBlocker != null) && (loginBlocker.registerFailure(ipAddress))) {
            logger.log(LEVEL_ERROR, "",TextResources.format("Connections from IP address '{0}' will be temporarily blocked due to the number of failed login attempts.",
                new Object[] {ipAddress}));
        }
    }

    @Override
    public void onReadComplete(String connectionID, int channel, boolean[] qualifier) {
        // The packet listener is notified before the connection listener; either may be absent.
        if (packetListener != null) {
            packetListener.sendInt(connectionID,channel,qualifier);
        }

        if (connectionListener != null) {
            connectionListener.onConnectionRequest(connectionID,channel,qualifier);
        }
    }

    @Override
    public void onConnect(String connectionID, int channel, String reason) {
        // The stats listener sees the socket layer's connection count before this connection's
        // session and handler are created.
        if (statsListener != null) {
            statsListener.onIntEvent(this.serverName,getConnectionCount());
        }

        if (connectionListener != null) {
            connectionListener.onConnected(connectionID,channel,reason);
        }
        //create an connection object
        ServerConnectionSession session = new ServerConnectionSession(connectionID, this);
        // The timestamp starts at connect time, so disconnectIdleConnections measures idleness
        // from this moment until the session's timestamp changes.
        session.setTimestamp(System.currentTimeMillis());
        pendingConnections.put(connectionID,session);
        // A handler must be registered for the id, because the dispatcher discards any packet
        // whose connection has no handler entry.
        ByteSink2 handler = createHandler(connectionID);
        //put to the handler collection
        handlers.put(connectionID,handler);
    }

    @Override
    public void onDisconnect(String connectionID, int channel, String reason) {
        //clear up
        if (connectionListener != null) {
            connectionListener.onDisconnected(connectionID,channel,reason);
        }

        // The id is cleared from the sessions, pending and handler tables, so the connection is
        // forgotten whichever stage it reached.
        if (sessions.containsKey(connectionID)) {
            sessions.remove(connectionID);
        }

        if (pendingConnections.containsKey(connectionID)) {
            pendingConnections.remove(connectionID);
        }

        // Once the handler entry is gone, workers and nextPacket drop any packets still queued for
        // this id and release its claim.
        if (handlers.containsKey(connectionID)) {
            ByteSink2 handler =  handlers.remove(connectionID);
        }

        if (statsListener != null) {
            statsListener.onIntUpdate(serverName,getConnectionCount());
        }
    }

    @Override
    public void onError(String connectionID, int errorCode, String errorMessage) {
        if (connectionListener != null) {
            connectionListener.onError(connectionID,errorCode,errorMessage);
        }

        // close client connection on error 700
        if (errorCode == 700) {
            // Only error code 700 causes a disconnect here, and only for a connection that is
            // tracked as pending or as a session and is still accessible; other codes are just
            // forwarded.
            if ((pendingConnections.containsKey(connectionID)) || (sessions.containsKey(connectionID))) {
                if (isAccessible(connectionID)) {
                    disconnect(connectionID);// close connection
                }
            }
        }
    }

    @Override
    public void onData(String connectionID, byte[] bytes, boolean complete) {
        dispatchData(connectionID,bytes,complete);
    }

    private void dispatchData(String connectionID, byte[] bytes, boolean complete) {
        // The whole array is enqueued as one packet whatever the complete flag says, so each
        // onData call becomes exactly one queue entry.
        dispatcher.enqueue(connectionID, bytes, 0, bytes.length);
    }

    @Override
    public void closeConnection(String connectionID) {
        // The id must still have a handler, meaning it is between onConnect and onDisconnect;
        // otherwise get returns null and the call throws NullPointerException.
        handlers.get(connectionID).close();
    }

    public void disconnectIdleConnections() {
        long time = System.currentTimeMillis();
        // Keys are gathered in a first pass and acted on in a second, so nothing is released or
        // removed while the Enumeration over pendingConnections is still in progress.
        ArrayList<String> disconnected = new ArrayList<String>();
        for (Enumeration<String> e = pendingConnections.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            AbstractSession session = pendingConnections.get(key);
            if (session == null) {
                continue;//skip null entry
            }
            //check idle connection
            if ((session.getState() != ConnectionState.Busy) && ((time-session.getTimestamp())>idleTimeout)) {
                disconnected.add(key);
            }
        }

        //close connections
        for (String key:disconnected) {
            // The entry is fetched again because it may have been removed or become Busy between
            // the two passes; the age is not checked a second time.
            AbstractSession session = null;
            session = pendingConnections.get(key);
            if (session == null) {
                continue;
            }
            //the idle time is timeout,close the connection
            if (session.getState() != ConnectionState.Busy) {
                // log connection
                logger.log(LEVEL_INFO, key, TextResources.format("Idle Tcp connection for '{0}' has timed out.",new Object[]{
                getRemoteHost(key) + ", " + getRemotePort(key)}));
                // disconnect connection
                session.release();
                // removeSession removes the key from the sessions table and reports the session
                // count to the stats listener.
                removeSession(key);
            }
        }
    }

    public void disconnectTimedOutSessions(){
        long time = System.currentTimeMillis();
        // Uses the same two-pass collection as disconnectIdleConnections, but walks bound sessions
        // and compares against sessionTimeout.
        ArrayList<String> disconnected = new ArrayList<String>();
        for (Enumeration<String> e = sessions.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            AbstractSession session = sessions.get(key);
            if (session == null) {
                continue;//skip null entry
            }
            //check timed out session
            if ((session.getState() != ConnectionState.Busy) && ((time-session.getTimestamp())>sessionTimeout)) {
                disconnected.add(key);
            }
        }

        //close connections
        for (String key:disconnected) {
            // Unlike the idle pass, this second pass does not re-check Busy, so a session chosen
            // in the first pass is released even if it has since become busy.
            AbstractSession session = null;
            session = sessions.get(key);
            if (session == null) {
                continue;
            }
            // log connection
            logger.log(LEVEL_ERROR, key, TextResources.format("Session for user '{0}' has timed out.",new Object[]{
            session.getName()+"@"+getRemoteHost(key) + ", " + getRemotePort(key)}));
            // disconnect connection
            session.release();
            removeSession(key);

        }
    }

    /**
     * Answers whether one more session would go over the limit. With maxSessions 5, four sessions
     * give 4+1 > 5 false and five give true; 0 means unlimited, and a negative limit makes this
     * true for every count.
     */
    public boolean isSessionLimitReached() {
        int max = maxSessions;
        if ( max == 0) {
            return false;
        }

        if ( sessions.size()+1 > max) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns null if the id was not a bound session, but the stats listener is still notified.
     */
    public AbstractSession removeSession(String sessionID) {
        AbstractSession session = sessions.remove(sessionID);

        if (statsListener != null) {
            statsListener.onSizeEvent(this.serverName,this.getSessionCount());
        }

        return session;
    }

    /**
     * Moves a connection from pending to bound; an existing session with the same id is replaced.
     */
    public void addSession(String sessionID, AbstractSession session) {
        if (pendingConnections.containsKey(sessionID)) {
            pendingConnections.remove(sessionID);//remove pending connection
        }

        sessions.put(sessionID, session);

        if (statsListener != null) {
            statsListener.onCountEvent(this.serverName,this.getSessionCount());
        }
    }

    /**
     * Returns null for a null or empty id and for a connection that is not connected. A connected
     * id without a bound session, such as one still pending, gets an info object with an empty
     * message.
     */
    public SessionInfo getSessionInfo(String sessionID) {
        if ((sessionID==null) || (sessionID.length() ==0)) {
            return null;
        }
        if (!isConnected(sessionID)) {
            return null;
        }
        AbstractSession session = getSession(sessionID);
        if (session != null) {
            return new SessionInfo(getRemoteHost(sessionID), getRemotePort(sessionID),session.getMessage());
        }
        else {
            return new SessionInfo(getRemoteHost(sessionID), getRemotePort(sessionID),"");
        }
    }

    /**
     * Looks only at bound sessions; use getContext to fall back to pending connections.
     */
    public AbstractSession getSession(String sessionID) {
        AbstractSession session = sessions.get(sessionID);

        return session;
    }

    /**
     * The session of the connection, bound to a user or still pending; null for an unknown one.
     */
    public AbstractSession getContext(String connectionId) {
        AbstractSession session = getSession(connectionId);
        return (session != null) ? session : getPendingConnection(connectionId);
    }

    public AbstractSession getPendingConnection(String sessionID) {
        return pendingConnections.get(sessionID);
    }

    /**
     * Returns the catalog's group names, the same list that listSchemas returns.
     */
    public String[] listDatabases() throws Exception {
        return catalog.listGroupNames();
    }

    public String[] listSchemas() throws Exception {
        return catalog.listGroupNames();
    }

    public HostedDatabase getDatabase(String dbName) {
        return catalog.getGroup(dbName);
    }

    /**
     * Looks the name up among catalog items, where createLogin stores logins, not among database
     * groups.
     */
    public NamedComponent getUser(String dbName) throws Exception {
        return catalog.getItem(dbName);
    }

    /**
     * An id with no catalog item is a no-op.
     */
    public void removeUser(String userId) throws Exception {
        NamedComponent object = catalog.getItem(userId);
        if (object != null) {
            catalog.removeItem(userId);
        }
    }

    /**
     * A null dbName stores the object as a server-wide component option; otherwise the option is
     * scoped to the named database group.
     */
    public void createUser(String dbName,String userId,MysqlPrivilege object) throws Exception {
        if (null == dbName) {
            catalog.setComponentOption(userId,object);
        }
        else {
            catalog.setGroupOption(dbName,userId,object);
        }
    }

    /**
     * Uses the same null-dbName rule as createUser: a server-wide value when null, otherwise one
     * scoped to that group.
     */
    public void setUserPermission(String dbName,String userId,int permission) throws Exception {
        if (null == dbName) {
            catalog.setComponentValue(userId,permission);
        }
        else {
            catalog.setGroupValue(dbName,userId,permission);
        }
    }

    /**
     * Unknown names and any InformationSchemaProvider2 database return silently. Otherwise the
     * group is removed from the catalog first, then from the INFORMATION_SCHEMA store, but only if
     * that store is a DatabaseStoreRegistry.
     */
    public void dropDatabase(String dbName) throws Exception {
        HostedDatabase database = catalog.getGroup(dbName);
        if (null == database) {
            return;
        }

        //cannot delete the schema/database
        if (database instanceof InformationSchemaProvider2) {
            return;
        }

        catalog.removeGroup(dbName);
        ColumnStore store = storage.openSession(catalog.getGroup("INFORMATION_SCHEMA"));
        if (store instanceof DatabaseStoreRegistry) {
            ((DatabaseStoreRegistry)store).removeDatabase(dbName);
        }
    }

    /**
     * A null or empty name and an existing name each throw ErrorCodeException.
     */
    public void createDatabase(String dbName,String description,String charset) throws Exception {
        //validate database name
        if ((dbName == null) || (dbName.length() == 0)) {
            throw new ErrorCodeException(TextResources.format("The database name cannot be empty."));
        }

        HostedDatabase infoSchema = getDatabase(dbName);
        if (infoSchema != null) {
            throw new ErrorCodeException(TextResources.format("The database '{0}' already exists.",new Object[]{dbName}));
        }

        ServerDatabase database = new ServerDatabase(dbName, charset, description);
        // Databases created by any server that is not a MysqlServer are marked TDS.
        if (!(this instanceof MysqlServer)) {
            database.setDatabaseType(DatabaseType.TDS);
        }
        // If storage returns no store, the database is added neither to the catalog nor to
        // INFORMATION_SCHEMA, and no exception is thrown.
        ColumnStore store = storage.openSession(database);
        if (store != null) {
            database.setStore(store);
            catalog.addGroup(database);
        }

        // Registration with INFORMATION_SCHEMA needs that group's store to be a
        // DatabaseStoreRegistry and a store for the new database.
        ColumnStore infoStore = storage.openSession(catalog.getGroup("INFORMATION_SCHEMA"));
        if (infoStore instanceof DatabaseStoreRegistry) {
            if (store != null) {
                ((DatabaseStoreRegistry)infoStore).addDatabase(dbName,store);
            }
        }
    }

    public void createLogin(String username,String password) throws Exception {
        // Only the transformed password is stored in the login object, never the plain text.
        PasswordEncryptor generator = new PasswordEncryptor(null);
        String scrambledPassword = generator.transform(password);
        // A username that StringUtil2.isSame matches to "admin" becomes an AdminPrincipal; every
        // other name becomes a Privileges entry.
        NamedComponent object = null;
        //predefined admin user
        if (StringUtil2.isSame("admin",username)) {
            object = new AdminPrincipal(scrambledPassword);
        }
        else {
            //normal user
            object = new Privileges(username,scrambledPassword);
        }
        catalog.addItem(object);
    }

    @Override
    public void reset() {
        pendingConnections.clear();
        sessions.clear();
        // A failed flush is logged as fatal but does not stop the reset; super.reset() still runs
        // and running becomes false.
        try {
            storage.flush();
        } catch (Exception ex) {
            logger.log(LEVEL_FATAL, null, StringUtil2.describe(ex));
        }
        super.reset();
        running = false;
    }

    /**
     * Repeats send until len bytes starting at offset are handled, adding getBytesSent after each
     * attempt. For len 1000, a first send of 600 leaves handledLength 600, so the next call sends
     * 400 bytes from offset+600. An id that is not accessible at entry returns at once with
     * nothing sent; len 0 makes one zero-length send and then stops.
     */
    public void handleData(String connectionId, byte[] data, int offset, int len) {
        int handledLength = 0;
        while (isAccessible(connectionId)) {
            sent: {
                try {
                    send(connectionId,data,offset + handledLength,len - handledLength);
                }
                catch(ConnectionClosedException e) {
                    //check whether the connection is alive or not
                    if (!isAccessible(connectionId)) {
                        logger.log(LEVEL_ERROR, connectionId,
                            Messages2.format("Invalid connection. The current connection could be disconnected or not be available.{0},{1}",
                            e.getCode()+"",e.getMessage()));
                        return;
                    }
                    // Code 135 means the send was cut short: bytes already sent are counted, then
                    // the loop polls isReadyToSend and calls doEvents until the socket is ready or
                    // the connection drops.
                    if (e.getCode() == 135) {
                        //keep the part that was already sent and wait until the connection is ready again
                        handledLength += getBytesSent(connectionId);
                        do {
                            if (!isAccessible(connectionId)) {
                                logger.log(LEVEL_ERROR, connectionId,
                                Messages2.format("Invalid connection. The current connection could be disconnected or not be available.{0},{1}",
                                e.getCode()+"",e.getMessage()));
                                return;
                            }
                            if (isReadyToSend(connectionId)) {
                                // Leaving the labeled block skips the success accounting below,
                                // because the partial count was already added, and goes straight
                                // to the length check and the resend of the rest.
                                break sent;
                            }
                            doEvents();
                        } while (true);
                    }
                    else if (e.getCode() == 1117) {
                        //connection is not accessible
                        logger.log(LEVEL_ERROR, connectionId,
                        Messages2.format("Invalid connection. The current connection could be disconnected or not be available.{0},{1}",
                        e.getCode()+"",e.getMessage()));
                        return;
                    }
                    else {
                        // This rethrow escapes the method, since the catch(Exception) below does
                        // not cover exceptions thrown from a sibling catch clause.
                        throw e;//dispatch error
                    }
                }
                catch(Exception ex) {
                    // Any other failure is ignored with a log entry if the connection has gone
                    // away; if it is still accessible, it is wrapped in a RuntimeException and
                    // thrown.
                    if (!isAccessible(connectionId)) {
                        logger.log(LEVEL_ERROR, connectionId,
                        Messages2.format("Invalid connection. The current connection could be disconnected or not be available.{0},{1}",
                        0,ex.getMessage()));
                        return;
                    }
                    else {
                        throw new RuntimeException(ex);
                    }
                }

                //operate successfully,get sent length
                int readlen = getBytesSent(connectionId);
                handledLength += readlen;
                if (throughput != null) {
                    throughput.recordBytes(handledLength, connectionId);
                }
            }

            //check length
            if (len-handledLength<=0) {
                break;
            }
        }
    }

    public void forwardData(String connectionId, byte[] data, int offset, int len) {
        if (connectionListener != null) {
            connectionListener.onDataIn(connectionId,data,offset,len);
        }
    }

    @Override
    public void onStatus(String connectionID, String status) {
        if (connectionListener != null) {
            connectionListener.onStatus(status,0,status,connectionID);
        }
    }

    //create a handler according to connectionId
    protected abstract ByteSink2 createHandler(String connectionId);

    class DispatcherFactory {
        public PacketDispatcher createDispatcher(AbstractServer server) {
            return new PacketDispatcher(server);
        }

    }

    //hands queued packets to worker threads,one worker per connection at a time
    class PacketDispatcher {
        final Object lock;// must be consistent with server lock
        final AbstractServer server;
        /**
         * An id is present while one worker holds a claimed packet for that connection; its
         * presence stops any other worker from claiming packets of the same connection.
         */
        final HashMap<String, Worker> workers;//key=connection Id
        /**
         * Entries in state 3 stay in the list until every entry ahead of them is gone, because
         * nextPacket removes finished packets only from the head.
         */
        final LinkedList<Packet> queue;//packets in arrival order
        final BufferPool buffers;
        /**
         * Live workers: startWorker increments it before the thread starts, and run decrements it
         * just before the thread ends.
         */
        AtomicInteger threadCount;

        public PacketDispatcher(AbstractServer server) {
            workers = new HashMap<String, Worker>();
            queue = new LinkedList<Packet>();
            this.threadCount = new AtomicInteger();
            this.server = server;
            // The pool is built from the server's default buffer size and from double and four
            // times that size.
            buffers = new BufferPool(server.getDefaultBufferSize()
                ,server.getDefaultBufferSize()*2,server.getDefaultBufferSize()*4);
            this.lock = server;
        }

        /**
         * The data is copied into a pooled buffer under the server lock. If the copy fails, the
         * error goes to the listener, the connection is closed if still accessible, and no packet
         * is queued. After a successful enqueue, a worker may be started.
         */
        public void enqueue(String connectionId, byte[] data, int offset, int length) {
            Packet packet = new Packet();
            //copy the packet data into a pooled buffer
            synchronized(lock) {
                try {
                    packet.connectionId = connectionId;
                    packet.buffer = buffers.acquire(length);
                    packet.timestamp = System.currentTimeMillis();
                    // With dispatchData's arguments (offset 0, length equal to the array length),
                    // this copies the whole array.
                    packet.buffer.write(data,offset,data.length);
                }
                catch(Exception ex) {
                    //report error information
                    if (server.connectionListener != null) {
                        server.connectionListener.onError(connectionId,0,StringUtil2.describe(ex));
                    }
                    //close current connection(if it is connected)
                    if (server.isAccessible(connectionId)) {
                        server.disconnect(connectionId);
                    }
                    return;
                }
                // notifyAllOn wakes any workers blocked in their 100 ms wait, so a queued packet
                // is picked up without waiting out the timeout.
                queue.addLast(packet);

                //signal threads waiting for a new packet
                StringUtil2.notifyAllOn(lock);
            }

            // Both counts are read after the lock is released, so they are a snapshot used only to
            // decide whether to start a thread.
            int total = threadCount.get();
            int pending = workers.size();
            boolean needworker = false;

            if (server.logger != null) {
                server.logger.log(LEVEL_INFO,
                connectionId,
                Messages2.format("Enqueue incoming packet,ts={0}(ms),total={1},used={2},len={3}.",
                new Object[] { packet.timestamp + "", total, pending, length}));
            }

            //limit the number of worker threads
            if (total < Math.min(server.maxThreads, server.maxConnections)) {
                // A new worker starts only if there are fewer workers than the cap, every worker
                // is busy, and there are no more workers than connections. With a cap of 2, total
                // 1 and one claim gives 1-1 = 0, so one more worker starts; total 1 and no claims
                // means a worker is idle, so none starts.
                if (total - pending <= 0) {
                    if (total <= server.getConnectionCount()) {
                        needworker = true;
                    }
                }
            }

            if (needworker) {
                //start a thread to handle incoming packet
                Worker worker = startWorker();
                if (server.logger != null) {
                    server.logger.log(LEVEL_WARN,
                    connectionId,
                    Messages2.format("Creating thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}",
                    new Object[] {worker.startTime+"",total+"",pending+"",worker.thread.getName()}));
                }
                // startWorker returns the thread unstarted; it is started only here, after the log
                // line.
                worker.thread.start();
            }
        }

        //create a worker to handle the incoming message
        Worker startWorker() {
            // The count is read before the increment, so the first worker's name begins
            // "DWorker0-".
            int threadNumber = threadCount.get();
            //create a work object
            Worker worker = new Worker(this);
            worker.startTime = System.currentTimeMillis();
            //increment caused by the thread
            threadCount.incrementAndGet();
            Thread thread = new Thread(worker);
            thread.setName("DWorker"+(threadNumber)+"-"+thread.getName());
            worker.thread = thread;
            return worker;
        }

        //the worker does not run forever and exits when its idle time has been reached
        class Worker implements Runnable {
            public long startTime;
            public Thread thread;
            /**
             * Set when the worker is constructed, so a worker that never gets a packet exits once
             * workerIdleTime has passed since its creation.
             */
            public long lastActiveTime = System.currentTimeMillis();
            final PacketDispatcher dispatcher;
            final Object lock;

            public Worker(PacketDispatcher dispatcher) {
                this.dispatcher = dispatcher;
                this.lock = dispatcher.lock;
            }

            @Override
            public void run() {
                Packet packet = null;
                // Only a handled packet refreshes lastActiveTime; waiting for packets does not, so
                // with the default 30000 ms a worker that finds nothing to do for 30 s leaves the
                // loop.
                try {
                    do {
                        //the thread should not idle too long
                        if ((System.currentTimeMillis()-lastActiveTime)>=dispatcher.server.workerIdleTime) {
                            break;//thread idle time is too long,should exit
                        }
                        // nextPacket has already marked the packet started and recorded this
                        // worker's claim on its connection.
                        packet = nextPacket();

                        //no packet...
                        if (packet == null) {
                            // The wait releases the server lock, so enqueue can add packets
                            // meanwhile; continue then re-checks the idle limit before looking
                            // again.
                            synchronized(lock) {
                                StringUtil2.waitOn(lock,100);
                                continue;
                            }
                        }

                        final ByteSink2 handler;
                        synchronized(lock) {
                            // The handler is read under the lock because onDisconnect may remove
                            // it at the same moment.
                            handler = dispatcher.server.handlers.get(packet.connectionId);
                            //no handler for this packet,the connection has closed
                            if (handler ==null) {
                                // Removing the claim here keeps the workers map from pinning a
                                // closed connection; without it, later packets for the same id
                                // could never be claimed. The packet itself is marked finished.
                                packet.buffer.recycle();
                                packet.state = 3;
                                dispatcher.workers.remove(packet.connectionId);
                                continue;
                            }
                        }
                        //schedule packet call to handler
                        long startTime = System.currentTimeMillis();
                        try {
                            // The handler runs outside the lock, so other workers can claim
                            // packets of other connections while this one writes.
                            packet.state = 2;
                            handler.write(packet.buffer.getData(),0,packet.buffer.getPosition());
                        }
                        catch(Throwable e) {
                            // A failure inside a handler is logged and the worker goes on; the
                            // finally block still finishes the packet and releases the claim.
                            if (dispatcher.server.logger != null)
                                dispatcher.server.logger.log(LEVEL_FATAL, packet.connectionId, ThrowableText.format( e));
                        }
                        finally {
                            if (dispatcher.server.logger != null)
                                dispatcher.server.logger.log(LEVEL_INFO,
                                packet.connectionId,
                                Messages2.format("Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.",
                                new Object[] {packet.timestamp + "", (startTime - packet.timestamp) + "",(System.currentTimeMillis() - startTime) + "",thread.getName()}));
                            // The packet is marked finished before its claim is released, so the
                            // next nextPacket scan can drop it from the head and pick the
                            // connection's next waiting packet.
                            packet.state = 3;//empty queue slot
                            packet.buffer.recycle();
                            synchronized(lock) {
                                //unmark current worker is handing the connection
                                dispatcher.workers.remove(packet.connectionId);
                            }
                        }
                        // Updated only after a packet is handled, which restarts the idle limit.
                        lastActiveTime = System.currentTimeMillis();
                    } while (true);
                }
                catch(Throwable e) {
                    if (packet!=null) {
                        dispatcher.server.logger.log(LEVEL_FATAL, packet.connectionId,
                        Messages2.format("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}",
                        new Object[] {packet.timestamp+"",thread.getName(),ThrowableText.format(e)}));
                    }
                    else {
                        dispatcher.server.logger.log(LEVEL_FATAL, null,
                        Messages2.format("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}",
                        new Object[] {"",thread.getName(),ThrowableText.format(e)}));
                    }
                }
                // Reached when the idle limit is hit or an unexpected Throwable escapes the loop;
                // after the decrement, enqueue may start a replacement worker.
                int number = dispatcher.threadCount.decrementAndGet();
                if (dispatcher.server.logger != null) {
                    long time = System.currentTimeMillis();
                    dispatcher.server.logger.log(LEVEL_INFO,
                    null,
                    Messages2.format("Thread to schedule incoming packet exited,ts={0}(ms),lifecycle={1}(ms),total={2},used={3},n={4}",
                    new Object[] {time+"",(time-startTime)+"",number,dispatcher.workers.size(),thread.getName()}));
                }
            }

            //packets of one connection are handled in the order they were queued
            private Packet nextPacket() {
                // Scans the queue from the head under the lock. For [A finished, B started on X, C
                // waiting on X, D waiting on Y]: A is removed and i steps back to 0, B is skipped,
                // C is passed over because X is claimed, and D is claimed for Y. So each
                // connection's packets are handed out in queue order.
                Packet packet = null;
                //find a packet not handled/being handled by another worker
                synchronized (lock) {
                    for (int i=0;i<dispatcher.queue.size();i++) {
                        Packet p = dispatcher.queue.get(i);
                        if (p.state == 3) {
                            //a packet has finished processing
                            //only finished packets at the head of the queue are removed
                            if (i == 0) {
                                // Stepping i back makes the loop look at the new head next, so a
                                // run of finished packets at the front is cleared in one scan.
                                dispatcher.queue.removeFirst();
                                i--;
                            }
                        }
                        else if ((p.state == 2)||(p.state == 1)) {
                            continue;//the packet is being handled by a worker
                        }
                        else if (p.state == 0) {
                            //a new packet,find this packet can be scheduled

                            //abandon the packet whose handler has been empty(the connection was closed)
                            if (!dispatcher.server.handlers.containsKey(p.connectionId)) {
                                // The dropped packet is marked finished but stays in the list
                                // until it reaches the head.
                                p.buffer.recycle();
                                p.state = 3;
                                if (dispatcher.server.logger != null) {
                                    dispatcher.server.logger.log(LEVEL_ERROR,p.connectionId,
                                    Messages2.format("Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.",
                                    new Object[] {
                                    p.timestamp + "",
                                    System.currentTimeMillis() - p.timestamp + "",
                                    thread.getName()}));
                                }
                                continue;
                            }
                            //no worker is handling this connection yet
                            if (!dispatcher.workers.containsKey(p.connectionId)) {
                                // The packet is marked and the connection claimed under the same
                                // lock, so two workers cannot take the same packet or the same
                                // connection.
                                p.state = 1;//mark the packet in handling
                                packet = p;
                                //mark this worker as the one handling the connection
                                dispatcher.workers.put(packet.connectionId,this);
                                break;
                            }
                        }
                    }//for to next packet
                }
                return packet;
            }

        }//end of class worker
    }

    /**
     * One queued onData payload. Its buffer is recycled when the packet reaches state 3, whether
     * it was handled or dropped for a closed connection.
     */
    class Packet {
        public PooledBuffer buffer;
        public String connectionId;
        public long timestamp;

        // 0-wait
        // 1-started
        // 2-in handler
        // 3-finished
        public volatile int state = 0;
    }

    /**
     * start() must run before recordBytes or report, because it creates the counters map and the
     * daemon timer that calls report every 1000 ms after a 1000 ms delay.
     */
    class ThroughputMonitor {
        static final int FLAG_ENABLED = 1;
        AbstractServer server;
        HashMap counters;
        Timer timer;
        public ThroughputMonitor(AbstractServer server) {
            this.server = server;
        }

        public void start() {
            counters = new HashMap();
            // The timer runs as a daemon thread named after the server, so it does not keep the
            // JVM alive.
            timer = new Timer(serverName + "-ThroughputStatics", true);
            timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            report();
                        }
                    }, 1000, 1000);
        }

        /**
         * A key seen for the first time gets a new counter stamped with the current time; each
         * call adds readLen to both the interval and the total.
         */
        public void recordBytes(int readLen,String key) {
            Counter counter;
            if (counters.containsKey(key))
                counter = (Counter) counters.get(key);
            else {
                counter = new Counter();
                counter.startTime = System.currentTimeMillis();
                counters.put(key, counter);
            }
            counter.intervalBytes += readLen;
            counter.totalBytes += readLen;
        }

        public void report() {
            // Counters are keyed by connection id, as recordBytes is called from handleData.
            Enumeration index = StringUtil2.keys(counters);
            ArrayList<String> unmatchedkeys = null;
            while (index.hasMoreElements()) {
                String key = (String)index.nextElement();
                // Keys of connections that are no longer accessible are collected and removed
                // after the walk, so the map is not changed while it is being enumerated.
                if (!server.isAccessible(key)) {
                    if (unmatchedkeys==null) unmatchedkeys = new ArrayList<String>();
                    unmatchedkeys.add(key);
                }
                else {
                    Counter counter = (Counter) counters.get(key);
                    // Whole kilobytes from integer division, divided by 1000 and multiplied by 8,
                    // give megabits for the one-second interval. 2500000 bytes gives 2500/1000 × 8
                    // = 20.0, while 999 bytes gives 0.
                    float bps = (counter.intervalBytes/1000)/1000F/1F * 8F;

                    if (server.logger != null) {
                        server.logger.log(LEVEL_WARN, key, 
							bps + "Mib(it)/s");
                    }
                    // Only the interval count is cleared; totalBytes keeps growing until the
                    // counter is removed.
                    counter.intervalBytes = 0;
                }
            }
            if (unmatchedkeys!=null) {
                for (String key:unmatchedkeys) {
                    counters.remove(key);
                }
            }
        }
        /**
         * intervalBytes is an int that is cleared on each report, while totalBytes is a long that
         * accumulates.
         */
        class Counter {
            public int intervalBytes;
            public long totalBytes;
            public long startTime;
        }
    }
}
