package WelveVex;

import java.net.Socket;
import java.util.Hashtable;

/**
 * A generic connection-based server, handling multiple simultaneous incoming
 * connections. Each accepted socket is wrapped in a ServerConnection that is
 * serviced on its own thread. Events are forwarded to an optional ServerEvents
 * sink, and output requests to an optional ServerListener.
 */
public class ConnectionServer extends BaseServer {

    /**
     * The maximum number of connections.
     */
    protected int maxConnections = 100000;
    /**
     * Set while the server shuts down; further shutdown calls return
     * immediately while it is set.
     */
    private boolean inMaintenance = false;
    /**
     * Set while the server shuts down: the connections it closes then start nothing new, so a
     * server holds back the events that would announce a new transfer.
     */
    protected Object pendingEvent = null;
    /**
     * Flag if the server is active.
     */
    protected boolean active = false;
    /**
     * An optional reference to the listener that handles output to clients.
     */
    protected ServerListener listener = null;
    /**
     * A repository for the buffers of this server, shared by all connections.
     */
    protected BufferPool config = new BufferPool();
    /**
     * The hash table holding all client connections.
     */
    public java.util.Hashtable connections = new java.util.Hashtable();
    /**
     * A Vector keeping track of connections that are being disconnected.
     */
    public java.util.Vector pendingIds = new java.util.Vector();

    /**
     * The bytes passed to every new connection.
     */
    private byte[] serverBytes = DEFAULT_SERVER_BYTES;
    /**
     * A flag passed to every new connection.
     */
    private boolean enabledFlag = false;
    /**
     * The line count passed to every new connection.
     */
    private int lineCount = 0;
    /**
     * The connection timeout passed to every new connection.
     */
    private int defaultConnectionTimeout = 0;
    /**
     * The maximum length of lines read from clients, defaults to 2048 bytes.
     */
    private int maxLineLength = 2048;
    /**
     * The idle timeout passed to every new connection.
     */
    private int defaultIdleTimeout = 0;
    /**
     * The comma separated list of allowed clients; "*" allows all.
     */
    private String allowedClients = "*";
    /**
     * Copied into each new connection as preferredDhGroupBits; it can be changed through the
     * PreferredDHGroupBits property.
     */
    private int dhGroupBits = 1024;
    /**
     * The handler for firing all kinds of asynchronous events.
     */
    private ServerEvents eventSink = null;

//-------------------------------------------------------------------------------------
    /**
     * Creates a new instance of ConnectionServer
     */
    public ConnectionServer(Object componentObject, Object homeComponent) {
        super(componentObject, homeComponent);
        // The component is checked for both roles on its own, so one object can be both the event
        // sink and the listener.
        if (componentObject instanceof ServerEvents) {
            eventSink = (ServerEvents) componentObject;
        }
        // reset replaces the connection table and the pool, so it must run before any client is
        // accepted.
        reset();
        if (componentObject instanceof ServerListener) {
            listener = (ServerListener) componentObject;
            setSslClientMode(false);
            try {
                // A failure to set this mode is ignored; the server is still constructed.
                setSslMode(3);
            } catch (ApiException ex) {
            }
        }
    }

    //---------------------------------------------------------------------------
    /**
     * Restores the default state of this server.
     */
    @Override
    public void restoreDefaults() {
        reset();
        setDefaults();
    }

    /**
     * Applies the defaults of the protocol a subclass serves (its port, its line count); they are
     * applied again after each reset. The generic server has none beyond those reset restores.
     */
    public void setDefaults() {
    }

  //---------------------------------------------------------------------------
    /**
     * Resets this class to its default state.
     */
    private void reset() {

        maxConnections = 100000;
        // Clears the guard so a reset during a shutdown allows a new shutdown to start.
        inMaintenance = false;
        active = false;
        // A new pool is used only by connections created after the reset; existing connections
        // keep the old one.
        config = new BufferPool();
        dhGroupBits = 1024;
        connections = new java.util.Hashtable();
        pendingIds = new java.util.Vector();
        serverBytes = DEFAULT_SERVER_BYTES;
        enabledFlag = false;
        lineCount = 0;
        defaultConnectionTimeout = 0;

        maxLineLength = 2048;
        setCallbackMode(0);
        setBufferLimit(65536);
        setBufferSize(16384);
        receiveBinary = false;
        transmitBinary = true;

    } //end of reset
//---------------------------------------------------------------------------

    @Override
    public void setDisposing(boolean mode) {
        // Only the first dispose request shuts the server down, and this happens before the base
        // class marks it disposed.
        if (mode && !disposed) {
            shutdownAll(); }
        super.setDisposing(mode);
    }

//---------------------------------------------------------------------------
    /**
     * Sends a string to a client.
     *
     * @param connectionID String - the connectionID
     * @param text String - the string to send
     * @throws ApiException if the connectionID is invalid
     */
    public void sendString(Object connectionID, String text)
            throws ApiException {
        getConnection(connectionID).sendText(text);
    }

    /**
     * Sends binary data to a client.
     *
     * @param connectionID String - the connection ID
     * @param bytes byte[] - the binary data to send
     * @throws ApiException if the connectionID is invalid
     */
    public void sendBytes(Object connectionID, byte[] bytes)
            throws ApiException {
        getConnection(connectionID).sendBytes(bytes);
    }

    /**
     * Sends a line to a client.
     *
     * @param connectionID String - the connection ID
     * @param text String - the line of text to send
     * @throws ApiException if the connectionID is invalid
     */
    public void sendLine(Object connectionID, String text)
            throws ApiException {
        // Lines always end in CR LF, whatever the text already ends with.
        getConnection(connectionID).sendBytes(
                encoder.encode(text + "\r\n"));
    }

    /**
     * Disconnects a client.
     *
     * @param connectionID String - the connection ID
     * @throws ApiException if the connectionID is invalid
     */
    public void disconnect(Object connectionID)
            throws ApiException {
        getConnection(connectionID).disconnect(false);
    }

    /**
     * Flush a connection's output buffer and send all pending data to the
     * client.
     *
     * @param connectionID the connectionID for which to flush the output.
     */
    public void flushOutput(String connectionID) {
        // Throws ApiException for an unknown ID, as the other send methods do.
        getConnection(connectionID).flushOutput();
    }

//---------------------------------------------------------------------------
    /**
     * Shut down the server, disconnecting all clients.
     */
    public void shutdown()
            throws ApiException {
        shutdownAll();
    } //end of shutdown

    /**
     * Shut down this server and disconnect all clients.
     */
    public void shutdownAll() {
        // The guard is checked and set under the lock, so concurrent callers see at most one
        // shutdown in progress.
        synchronized (lock) {
            //check if the server is shutting down already
            if (inMaintenance) {
                return;
            }
            inMaintenance = true;
            pendingEvent = pendingIds;
            try {
                // A failure while deactivating is ignored so that clients are still disconnected.
                activate(false);
            } catch (ApiException ex) {
            }
        }//end of synch block
        // The waits below happen outside the lock, so connection threads can take it to report
        // their disconnects.
        try {
            //wait until all connections are pending
            while (pendingIds.size() <
                    PlatformUtils.mapSize(connections)) {
                // Waits until every connection is listed as pending before the table is walked.
                pause();
            }
            // A clone is walked because removeConnection changes the live table during the loop.
            ChannelIterator iter =
                    PlatformUtils.mapKeyIterator(
                    (Hashtable) connections.clone());
            while (iter.isPresent()) {
                Object connectionID = iter.getValue();
                Object con;
                //get the connection inside a synchronized block
                synchronized (lock) {
                    // The entry may already be gone; that case is covered by the null check below.
                    con = PlatformUtils.mapGet(
                            connections, connectionID);
                }
                if (con != null && con instanceof ServerConnection) {
                    ((ServerConnection) con).service(
                            false,
                            false);
                }
            }
            //wait for all connections to be removed
            while (PlatformUtils.mapSize(connections) > 0) {
                pause();
            }
            pendingIds.clear();
        } finally {
            // Always cleared, even after an exception, so a later shutdown can run.
            inMaintenance = false;
            pendingEvent = null;
        }//end of finally block
    } //end of shutdownAll

    /**
     * Resets the state of a connection.
     *
     * @param connectionID connection to reset.
     * @throws ApiException for invalid objects
     */
    public void resetConnection(Object connectionID)
            throws ApiException {
        ServerConnection conn = getConnection(connectionID);
        conn.restoreState(conn.getSavedState());
    }

//---------------------------------------------------------------------------
    /**
     * Sets the active flag of this server.
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the active flag of this server.
     *
     * @return bool
     */
    @Override
    public boolean isActive() {
        return active;
    }

    //---------------------------------------------------------------------------
    /**
     * Gets or sets a property of this server.
     */
    @Override
    protected String processProperty(PropertyRequest propertyRequest)
            throws ApiException {

        if (propertyRequest.matchesName("MaxConnections")) {
            if (propertyRequest.isValueless()) {
                // A request without a value is a read; the value is returned as a string.
                return "" + getMaxConnections();
            }
            setMaxConnections(propertyRequest.getIntegerValue());
        }//end of maxConnections

        else if (propertyRequest.matchesName("MaxLineLength")
                || propertyRequest.matchesName("DefaultMaxLineLength")) {
            if (propertyRequest.isValueless()) {
                return "" + getMaxLineLength();
            }
            setMaxLineLength(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("PreferredDHGroupBits")) {
            if (propertyRequest.isValueless()) {
                return "" + dhGroupBits;
            }
            dhGroupBits = propertyRequest.getIntegerValue();
        } else if (propertyRequest.matchesName("SSLProvider")) {
            if (propertyRequest.isValueless()) {
                return "" + getSslProvider();
            }
            setSslProvider(propertyRequest.getValue());
        } else if (propertyRequest.matchesName("SSLCipherStrength")) {
            if (propertyRequest.isValueless()) {
                return "" + getSslCipherStrength();
            }
            setSslCipherStrength(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("SSLEnabledProtocols")) {
            if (propertyRequest.isValueless()) {
                return "" + getSslEnabledProtocols();
            }
            setSslEnabledProtocols(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("SSLEnabledCipherSuites")
                || propertyRequest.matchesName("DefaultSSLEnabledCipherSuites")) {
            // A bracketed connection ID targets a single connection; an unknown ID throws
            // ApiException.
            if (!StringUtil.isNullOrEmpty(
                    propertyRequest.getBracketContent())) {
                //cipher suites of a single connection
                ServerConnection handler = getConnection(
                        propertyRequest.getBracketContent());
                if (propertyRequest.isValueless()) {
                    return handler.getCipherSuites();
                }
                handler.setCipherSuites(propertyRequest.getValue());
            } else {
                if (propertyRequest.isValueless()) {
                    return getSslEnabledCipherSuites();
                }
                // The raw value is stored at server level, while the per-connection form above
                // takes the normal value.
                setSslEnabledCipherSuites(propertyRequest.getRawValue());
            }
        } else if (propertyRequest.matchesName("SSLSecurityFlags")) {
            if (propertyRequest.isValueless()) {
                return "" + getSslSecurityFlags();
            }
            setSslSecurityFlags(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("SSLClientMode")) {
            if (propertyRequest.isValueless()) {
                return "" + isSslClientMode();
            }
            setSslClientMode(propertyRequest.getBooleanValue());
        } else if (propertyRequest.matchesName("KeepAlive")) {
            if (propertyRequest.isValueless()) {
                return "" + isKeepAlive();
            }
            setKeepAlive(propertyRequest.getBooleanValue());
        } else if (propertyRequest.matchesName("Linger")) {
            if (propertyRequest.isValueless()) {
                return "" + isLinger();
            }
            setLinger(propertyRequest.getBooleanValue());
        } else if (propertyRequest.matchesName("DefaultConnectionTimeout")) {
            if (propertyRequest.isValueless()) {
                return "" + getDefaultConnectionTimeout();
            }
            setDefaultConnectionTimeout(
                    propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("AllowedClients")) {
            if (propertyRequest.isValueless()) {
                return getAllowedClients();
            }
            setAllowedClients(propertyRequest.getValue());
        } else if (propertyRequest.matchesName("DefaultIdleTimeout")) {
            if (propertyRequest.isValueless()) {
                return "" + getDefaultIdleTimeout();
            }
            setDefaultIdleTimeout(
                    propertyRequest.getIntegerValue());

        } else if (propertyRequest.matchesName("IdleTimeout")) {
            // Without a bracketed ID this property is ignored and the empty string is returned.
            if (!StringUtil.isNullOrEmpty(
                    propertyRequest.getBracketContent())) {
                ServerConnection con = getConnection(
                        propertyRequest.getBracketContent());
                if (propertyRequest.isValueless()) {
                    return "" + con.getIdleTimeout();
                }
                con.setIdleTimeout(
                        propertyRequest.getIntegerValue());
            }
        } //end of timeouts
        else if ((propertyRequest.matchesName("SSLNegotiatedVersion")
                || propertyRequest.matchesName("SSLNegotiatedCipher")
                || propertyRequest.matchesName("SSLNegotiatedCipherSuite")
                || propertyRequest.matchesName("SSLNegotiatedKeySize")
                || propertyRequest.matchesName("SSLNegotiatedKeyExchange")
                || propertyRequest.matchesName("SSLNegotiatedKeyExchangeSize"))
                && propertyRequest.isValueless()) {
            if (!StringUtil.isNullOrEmpty(
                    propertyRequest.getBracketContent())) {
                return getConnection(
                        propertyRequest.getBracketContent()).getSslNegotiatedValue(
                        propertyRequest.getName());
            }
        } else {
            // Names not handled here go to the base class, and its result is returned directly.
            return super.processProperty(propertyRequest);
        }
        //return an empty string to indicate property was set
        return "";
    } //end of processProperty
    //---------------------------------------------------------------------------

    /**
     * Gets the bytes that are passed to every new connection.
     */
    public byte[] getServerBytes() {
        return serverBytes;
    }

    /**
     * Sets the bytes that are passed to every new connection.
     */
    public void setServerBytes(byte[] bytes) {
        this.serverBytes = bytes;
    }

    /**
     * Returns the flag passed to every new connection.
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Sets the flag passed to every new connection.
     */
    public void setEnabledFlag(boolean flag) {
        this.enabledFlag = flag;
    }

    /**
     * The clients allowed to connect to this server, as a comma separated list
     * of host patterns or host names. Defaults to a wildcard (*), which allows
     * all clients.
     */
    public String getAllowedClients() {
        return allowedClients;
    }

    /**
     * Sets the clients allowed to connect to this server.
     *
     * @see #getAllowedClients
     */
    public void setAllowedClients(String value) {
        allowedClients = value;
    }

    /**
     * Return the line count passed to new connections.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Set the line count passed to new connections.
     */
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    /**
     * The default connection timeout setting.
     *
     * @return int the current default connection timeout.
     */
    public int getDefaultConnectionTimeout() {
        return defaultConnectionTimeout;
    }

    /**
     * The connection timeout passed to connections at creation.
     *
     * @param seconds int
     */
    public void setDefaultConnectionTimeout(int seconds) {
        this.defaultConnectionTimeout = seconds;
    }

    /**
     * Retrieves the default idle timeout.
     *
     * @return int
     */
    public int getDefaultIdleTimeout() {
        return defaultIdleTimeout;
    }

    /**
     * Sets the default idle timeout passed to connections at creation.
     *
     * @param defaultIdleTimeout int
     */
    public void setDefaultIdleTimeout(int defaultIdleTimeout) {
        this.defaultIdleTimeout = defaultIdleTimeout;
    }

    /**
     * The maximum length of socket input lines in bytes. Defaults to 2048
     * bytes.
     */
    public int getMaxLineLength() {
        return maxLineLength;
    }

    /**
     * Sets the maximum length of socket input lines in bytes.
     */
    public void setMaxLineLength(int maxLen) {
        this.maxLineLength = maxLen;
    }

    //---------------------------------------------------------------------------
    @Override
    protected boolean hasCapacity() {
        // Compares against the current table size without taking the lock.
        return (connections.size() < maxConnections);
    }

    //--------------------------------------------------------------------------
    @Override
    public void activate(boolean flag)
            throws ApiException {
        // A listener is created here only when no custom listener is set and the SSL mode is not
        // 3.
        if (flag && !customListener) {
            if (getSslMode() != 3) {
                createSslListener();
            }
        }
        if (flag && isSslEnabled()) {
            // check for valid certificate
            if (getCertificate() == null) {
                throw new ApiException(282,
                        "A valid certificate is required before the server can be activated.");
            }
            // Goes through getConnection, so it is sent only when the server ID is in the
            // connection table.
            if (connections.containsKey(getServerId())) {
                this.sendString(getServerId(), getSslEnabledCipherSuites());
            }
        } //end security checks

        // Runs only after the checks above pass, so a failed check leaves the base state
        // unchanged.
        super.activate(flag);
    } //end of activate

    //--------------------------------------------------------------------------
    @Override
    protected boolean acceptClient(Socket connection) throws ApiException {
        ServerConnection serverConnection;
        String id;
        boolean agreeToService = true;
        //check if the max # of connections has been reached
        agreeToService = (connections.size() < maxConnections);
        //check if the host is allowed to connect.
        agreeToService = agreeToService && isAllowed(
                PlatformUtils.getSocketHostAddress(connection));
        //event listeners may refuse the connection
        boolean[] acceptAgreement = {
            agreeToService};
        notifyConnecting(
                PlatformUtils.getSocketHostAddress(connection),
                PlatformUtils.getSocketPort(connection),
                acceptAgreement);
        // The sink answers by writing into the single-element array.
        agreeToService = acceptAgreement[0]; //get the result set
        if (agreeToService) {
            // The socket's hash code is used as the ID; two sockets with the same hash would share
            // one table entry.
            id = "" + connection.hashCode();
            // create a new Connection
            serverConnection = createConnection(connection, id);
            //set defaults in new connection
            serverConnection.setPooled(false);
            serverConnection.setLineCount(getLineCount());
            serverConnection.setConnectionTimeout(getDefaultConnectionTimeout());
            serverConnection.setServerBytes(getServerBytes());
            serverConnection.setEnabledFlag(isEnabledFlag());
            serverConnection.setMaxLineLength(getMaxLineLength());

            // copy the socket and SSL settings of the server
            serverConnection.setLinger(isLinger());
            serverConnection.setLingerTime(getLingerTime());
            serverConnection.setSocketTimeout(getSocketTimeout());
            serverConnection.setSocketOptions(getSocketOptions());
            serverConnection.setKeepAlive(isKeepAlive());
            serverConnection.setBufferSize(getBufferSize());
            serverConnection.setBufferLimit(getBufferLimit());
            // This value is replaced a few lines below by getSslSecurityFlags; only the later call
            // has effect.
            serverConnection.setSslSecurityFlags(getDefaultSecurityFlags());
            serverConnection.setLocalHost(getLocalHost());
            serverConnection.setLocalPort(getLocalPort());
            serverConnection.setRemoteHost(getRemoteHost());
            serverConnection.setFirewallHost(getFirewallHost());
            serverConnection.setFirewallPort(getFirewallPort());
            serverConnection.setSslCertStore(getSslCertStore());
            serverConnection.setSslClientMode(
                    defaultSslClientMode);
            serverConnection.setSslCertStoreType(getSslCertStoreType());
            serverConnection.setSslCipherStrength(getSslCipherStrength());
            serverConnection.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            serverConnection.setSslEnabledProtocols(getSslEnabledProtocols());
            serverConnection.setSslCertSubject(getSslCertSubject());
            serverConnection.setSslCertStorePassword(getSslCertStorePassword());
            serverConnection.setSslServerName(getSslServerName());
            serverConnection.setSslCertFile(getSslCertFile());
            //---------------------
            serverConnection.setSslSecurityFlags(getSslSecurityFlags());
            serverConnection.setSslVerifyPeer(getSslVerifyPeer());
            serverConnection.setSslMode(getSslMode());
            serverConnection.setSslCertStoreType(getSslCertStoreType());
            // Set last, so a connection accepted by the server is never in SSL client mode,
            // whatever the earlier value was.
            serverConnection.setSslClientMode(false);
            //get the server certificate to use for the SSL handshake
            serverConnection.setCertificate(getCertificate());
            serverConnection.setSslTrustedCerts(getSslTrustedCerts());
            // Connections inherit the current active flag of the server.
            serverConnection.setActive(isActive());
            //set the parent variable of the connection
            serverConnection.setServer(this);
            serverConnection.setCaseMode(
                    getCaseMode());
            serverConnection.preferredDhGroupBits = this.dhGroupBits;
            serverConnection.setIdleTimeout(
                    this.getDefaultIdleTimeout());
            serverConnection.setIpVersion(getIpVersion());
            //miscellaneous settings
            serverConnection.setDebugLevel(
                    getDebugLevel());
            serverConnection.setEncoding(
                    getEncoding());
            //add the new connection to the lookup table
            PlatformUtils.mapPut(connections, id, serverConnection);
            // service the connection on its own thread
            Thread tempThread = new ClientThread(serverConnection, daemon);
            tempThread.start();
        } //end of if agreement
        return agreeToService;
    } //end of acceptClient (Socket)

    //--------------------------------------------------------------------------
    protected void serviceConnection(Object serverConnection) {
        ServerConnection connectionHandler = (ServerConnection) serverConnection;
        // The connection is serviced while holding its own lock, for the whole life of the
        // connection.
        synchronized (connectionHandler.getLock()) {
            connectionHandler.service(
                    true,
                    false);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * The factory method for new ServerConnection objects. The new connection
     * uses the buffer pool of this server.
     */
    protected ServerConnection createConnection(Socket connection, String id) {
        // The server's shared lock is handed to the connection.
        ServerConnection servConn = new ServerConnection(
                this, connection, lock, id);
        servConn.setBufferPool(config);
        return servConn;
    } //end of createConnection
    //--------------------------------------------------------------------------

    /**
     * Changes the maximum number of simultaneous client connections.
     */
    public void setMaxConnections(int maxConnections)
            throws ApiException {
        synchronized (lock) {
            this.maxConnections = maxConnections;
        }
    }

    /**
     * Return the current setting of the maximum number of client connections.
     */
    public int getMaxConnections() {
        synchronized (lock) {
            return this.maxConnections;
        }
    }

    //--------------------------------------------------------------------------
    public java.util.Hashtable getConnections() {
        return connections;
    }

    //--------------------------------------------------------------------------
    protected ServerConnection getConnection(Object connectionID)
            throws ApiException {
        ServerConnection c = null;
        Object connectionObject = null;
        synchronized (lock) {
            // Only the lookup is locked; the connection is then used without the lock.
            connectionObject = PlatformUtils.mapGet(connections, connectionID);
        }
        if (connectionObject != null) {
            c = (ServerConnection) connectionObject;
        } else {
            // Error 126 is raised for any ID not in the table, including null.
            throw new ApiException(126, "Invalid connectionID.");
        }
        return c;
    } //end of getConnection

    //--------------------------------------------------------------------------
    /**
     * Tries to ascertain if a given string contains a hostname instead of an
     * address. Returns false if the string contains a colon, otherwise true if
     * it contains a letter or a hyphen.
     */
    public boolean isHostname(String hostname) {
        // Any colon counts as an IPv6 address, so "host:port" is also treated as an address.
        if (hostname.contains(":")) {
            return false; //IPv6
        }
        for (int i = 0; i < hostname.length(); i++) {
            if ((hostname.charAt(i) >= 'a' && hostname.charAt(i) <= 'z')
                    || (hostname.charAt(i) >= 'A'
                    && hostname.charAt(i) <= 'Z')
                    || (hostname.charAt(i) == '-')) {
                return true;
            }
        }
        return false;
    } //end of isHostname

    //--------------------------------------------------------------------------
    /**
     * Checks if the client is allowed connect to this server.
     *
     * @return boolean True of the connection should be allowed, false otherwise
     */
    public boolean isAllowed(String host) {
        // A null, blank or "*" list allows every host.
        if (allowedClients == null || allowedClients.equals("*")
                || allowedClients.trim().equals("")) {
            return true; //no restrictions
        }
        String[] hostPatterns = StringUtil.splitStringDefault(
                allowedClients, ",");
        // check if we can find the host in the server's list
        for (int i = 0; i < hostPatterns.length; i++) {
            String hostPattern = hostPatterns[i].trim();
            // Direct wildcard matches are tried before the host name lookup, which needs name
            // resolution.
            if (WildcardMatcher.matches(host, hostPattern)) {
                return true;
            }
            //check the addresses of a host name
            if (isHostname(hostPattern)) {
                String[] hosts = PlatformUtils.resolveAllAddresses(
                        hostPattern);
                for (int j = 0; j < hosts.length; j++) {
                    // A pattern with letters is resolved each time, and the client is accepted if
                    // any of its addresses matches exactly.
                    if (hosts[j].toString().equals(host)) {
                        return true;
                    }
                }
            } //end of isHostname
        }
        return false;
    } //end of isAllowed

    //--------------------------------------------------------------------------
    /**
     * Sends an event to listeners that a new connection is being accepted.
     */
    protected void notifyConnecting(String host, int port, boolean[] pass) {
        if (eventSink != null) {
            eventSink.onBooleans(host, port, pass);
        }
    } //end of notifyConnecting

    //--------------------------------------------------------------------------
    public void disconnectClient(Object connectionID, int connectionTotalCount, String line) {
        // A connection already removed is ignored, so a repeated call sends no event.
        if (!connections.containsKey(connectionID)) {
            return; //connection is already disconnected.
        }
        if (connectionTotalCount == 0) {
            // A zero count only marks the connection as pending and leaves it in the table for
            // removeConnection.
            pendingIds.add(connectionID);
        }
        // The ID is cast to String, so a non-string ID throws here.
        notifyLine((String) connectionID, connectionTotalCount, line);
        //remove the connection for a nonzero code
        if ((connectionTotalCount != 0)
                && connections.containsKey(connectionID)) {
            connections.remove(connectionID);
        }
    } //end of disconnectClient

    //--------------------------------------------------------------------------
    protected void notifyLine(String connectionID, int connectionTotalCount, String line) {
        if (eventSink != null) {
            eventSink.onString(connectionID, connectionTotalCount, line);
        }
    } //end of notifyLine

    //--------------------------------------------------------------------------
    /**
     * Forwards binary data of a connection to the event listeners.
     */
    public void forwardBytes(Object connectionID, byte[] data, boolean request) {
        notifyBytes((String) connectionID, data, request);
    } //end of forwardBytes

    //--------------------------------------------------------------------------
    /**
     * The event notifier for binary data.
     */
    protected void notifyBytes(String connectionID, byte[] bytes, boolean request) {
        if (eventSink != null) {
            eventSink.onBytes(connectionID, bytes, request);
        }
    } //end of notifyBytes

    //--------------------------------------------------------------------------
    public void removeConnection(Object connectionID, int connectionTotalCount, String text) {
        if (connections.containsKey(connectionID)) {
            // Listeners are told before the entry is removed, while the ID is still valid.
            notifyClosed((String) connectionID, connectionTotalCount, text);
            //delete connection object
            synchronized (lock) {
                // The pending entry and the table entry are removed together under the lock,
                // keeping the counts that shutdownAll compares in step.
                if (pendingIds.contains(connectionID)) {
                    pendingIds.removeElement(connectionID);
                }
                connections.remove(connectionID);
            }
        }
    } //end of removeConnection

    //--------------------------------------------------------------------------
    protected void notifyClosed(String connectionID, int connectionTotalCount, String text) {
        if (eventSink != null) {
            eventSink.onText(connectionID, connectionTotalCount, text);
        }
    } //end of notifyClosed

    //--------------------------------------------------------------------------
    public void handleDisconnect(Object connectionID) {
        notifyDisconnect((String) connectionID);
    }

    //--------------------------------------------------------------------------
    /**
     * Sends an event to listeners that the client has disconnected.
     */
    public void notifyDisconnect(String connectionID) {
        if (eventSink != null) {
            eventSink.onName(connectionID);
        }
    } //end of notifyDisconnect

    //--------------------------------------------------------------------------
    /**
     * Reports an error from a connection to registered event listeners.
     *
     * @param connectionID String - the connection the error occured on
     * @param code int - the error code
     * @param details String - the details of the error (if any)
     */
    public void reportError(Object connectionID, int code, String details) {
        notifyError((String) connectionID, code, details);
    } //end of reportError

    //--------------------------------------------------------------------------
    /**
     * Implements the notification step as part of reportError. The text sent
     * to the listeners is prefixed with the connection ID.
     *
     * @param connectionID String - the connection ID
     * @param code int - the error code
     * @param text String - the descriptive text
     */
    protected void notifyError(String connectionID, int code, String text) {
        if (eventSink != null) {
            // The connection ID is put in front of the text, for example "42: timeout".
            eventSink.onKey(connectionID, code, connectionID + ": " + text);
        }
    } //end of notifyError

    //--------------------------------------------------------------------------
    /**
     * A server-wide error has occured - report it to listeners with the
     * connection ID "0".
     */
    @Override
    public void reportError(int code, String text) {
        // "0" marks a server-wide error instead of one on a single connection.
        notifyError("0", code, text);
    } //end of reportError

//#############################################################################
    //code for ServerListener support
    //--------------------------------------------------------------------------
    /**
     * Passes a message for a client to the listener, if any.
     *
     * @see ServerListener
     * @param connectionID The client connection.
     * @param requestText The message text.
     */
    public void sendMessage(Object connectionID, String requestText) {
        if (listener != null) {
            listener.writeProperty((String) connectionID, requestText);
        }
    } //end of sendMessage

    //--------------------------------------------------------------------------
    /**
     * Passes binary data for a client to the listener, if any.
     */
    public void sendBinary(Object connectionID, byte[] blob,
            String contentType, String cacheControl, String redirectUrl,
            boolean[] settings) {
        if (listener != null) {
            listener.writeBlob((String) connectionID, blob,
                    contentType, cacheControl, redirectUrl, settings);
        } //end of if listener
    } //end of sendBinary

    //--------------------------------------------------------------------------
    /**
     * Passes metadata and result data for a client to the listener, if any.
     *
     * @param connectionID The client connection.
     */
    public void sendResult(Object connectionID, String namedText, String aquaText,
            int[] metadata, String[] htmlTexts,
            String[] styles, String[] attributes) {
        if (listener != null) {
            listener.writeMetaData(
                    (String) connectionID, namedText, aquaText,
                    metadata, htmlTexts,
                    styles, attributes);
        }
    } //end of sendResult

    //--------------------------------------------------------------------------
    //also passes the call on to every connection with an idle timeout
    @Override
    void checkTimeouts(int includeTimerNotification) throws ApiException {
        super.checkTimeouts(includeTimerNotification);
        //work on a copy of the connection table
        java.util.Hashtable connections =
                (java.util.Hashtable) this.connections.clone();
        ChannelIterator iter =
                PlatformUtils.mapKeyIterator(connections);
        while (iter.isPresent()) {
            ServerConnection con =
                    (ServerConnection) PlatformUtils.mapGet(
                    connections, iter.getValue());
            // Only connections with a positive idle timeout are checked.
            if (con != null && con.getIdleTimeout() > 0) {
                con.checkTimeouts(
                        includeTimerNotification);
            }
        } //end of while iter.isPresent
    } //end of checkTimeouts

    //---------------------------------------------------------------------------
    /**
     * A very simple thread to run the connection.
     */
    class ClientThread extends java.lang.Thread {

        private ServerConnection connection = null;

        public ClientThread(ServerConnection connectionObject, boolean flag) {
            this.connection = connectionObject;
            // Set before start, as the Thread class requires.
            setDaemon(flag);
        }

        @Override
        public void run() {
            // Runs until the connection's service call returns.
            serviceConnection(connection);
        }
    } //end of helper thread class
} //end of class
