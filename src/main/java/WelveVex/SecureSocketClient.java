/*
 * Wraps a SocketClient: it configures the socket in the constructor and forwards most interface
 * setters and getters to socket methods under the names shown. The socket is built with this
 * object as its argument, and the on* methods log socket events. Outgoing bytes pass through
 * writeSlice, which logs them and hands them to setPayloadRange. Incoming bytes reach onBytes,
 * which gives them to the packet handler or, if there is none, to the stream handler; handler
 * failures are kept in lastException for getSocketInfo. onEntry checks certificates with the
 * certificate, serverName and connectionId stored earlier by setProtocolName, setKeyStore and
 * setTrustStore.
 */
package WelveVex;

final class SecureSocketClient implements ResultSink3, RowEventSink
{
    public static final int MAX_RETRIES = 10;
    public static final int BLOCK_SIZE = 4096;
    /**
     * Underlying socket, built with this object as its argument. close also uses it as a monitor.
     */
    private final SocketClient socket;
    private String certificate;
    private ErrorSink logger;
    private String serverName;
    /**
     * Requested size; getBufferSize never reports less than 40960.
     */
    private int bufferSize;
    private int sentCount;
    /**
     * When set, this handler takes priority over streamHandler in onBytes.
     */
    private BytesPredicate packetHandler;
    /**
     * Used only when packetHandler is null. When set, it also makes onBytes log the socket's
     * packet size instead of the array length.
     */
    private StreamListener4 streamHandler;
    /**
     * Prefix for every log entry; it is "ClientPort" until setTrustStore gets a non-null id.
     */
    private String logPrefix;
    private String connectionId;
    private RowEventSink eventListener;
    /**
     * Last failure from a receive handler; nothing shown here clears it, and getSocketInfo returns
     * it.
     */
    private DatabaseException lastException;

    public SecureSocketClient(final String host, final int port) {
        super();
        this.logger = null;
        this.socket = new SocketClient(this);
        // Each option is passed to getSetting as a key=value string; config passes its argument
        // through the same call.
        this.socket.getSetting("UseDaemonThreads=true");
        this.socket.getSetting("MaxLineLength=65536");
        this.socket.getSetting("InBufferSize=0x40000");
        // A host containing a colon is taken as IPv6, so "::1" turns UseIPv6 on, while a null host
        // or "db.local" turns it off.
        if (host == null || host.indexOf(":") <= -1) {
            this.socket.getSetting("UseIPv6=false");
        }
        else {
            this.socket.getSetting("UseIPv6=true");
        }
        this.socket.getSetting("SSLIncludeCertChain=1");
        this.socket.setAutoFlush(false);
        this.socket.setHostName(host);
        // The port goes to setWindowSize, the same call setPort uses.
        this.socket.setWindowSize(port);
        // SSL mode starts as "NONE" until setUserName passes another value.
        this.socket.setSslMode("NONE");
        this.bufferSize = 40960;
        this.sentCount = 0;
        this.logPrefix = "ClientPort";
    }
    
    public void setEventListener(final RowEventSink eventListener) {
        this.eventListener = eventListener;
    }
    
    public void setBufferSize(final int bufferSize) {
        // Rounds to a whole number of blocks above the requested size
        this.bufferSize = (bufferSize + 4096) / 4096 * 4096;
    }
    
    @Override
    public String config(final String option) {
        return this.socket.getSetting(option);
    }
    
    @Override
    public void setFlag(final boolean useSsl) {
        this.socket.setAutoFlush(useSsl);
    }
    
    @Override
    public void setTimeout(final int limit) {
        // A zero limit leaves the socket's current value unchanged.
        if (limit == 0) {
            return;
        }
        this.socket.setMaxConnections(limit);
    }
    
    @Override
    public void setSocketOption(final int nLogLevel, final String sMessage, final String sTopic, final String sType) {
        this.socket.setServerCredentialsFull(nLogLevel, sMessage, sTopic, sType);
    }
    
    /**
     * Stores sFile for later certificate checks in onEntry, then loads it in steps. If sFile is a
     * file it is set as client credentials, then its text is read and checked as PEM. If the file
     * step did not run, the text is set as encoded credentials, and finally it is set as CA
     * certificates.
     */
    @Override
    public void setProtocolName(final String sFile) {
        this.certificate = sFile;
        boolean bSetSSLCertLocations = false;
        String sCerts = null;
        // Failures here are logged at level 4 and rethrown as RuntimeException, which stops the
        // remaining steps.
        if (StringUtils2.isFile(sFile)) {
            try {
                this.socket.setClientCredentials(sFile);
                bSetSSLCertLocations = true;
            }
            catch (Exception ex) {
                if (this.logger != null) {
                    this.logger.log(4, "SSLServerCert File", StringUtils2.errorText(ex), "TCP", "");
                }
                throw new RuntimeException("Set SSL server certificate failed: " + ex);
            }
        }
        try {
            // The text is read whether or not the file step above ran; any read failure is wrapped
            // in RuntimeException.
            sCerts = StringUtils2.readText(sFile, false);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        if (!StringUtils2.isEmpty(sCerts)) {
            // Reject PEM data whose first BEGIN marker has no END marker after it
            final int startPos = sCerts.indexOf("-----BEGIN");
            // The END search starts five characters past BEGIN's start. So "-----BEGIN
            // X...-----END X-----" passes, while "-----BEGIN X" with no END after it throws. Text
            // with no BEGIN marker is not checked.
            if (startPos != -1 && sCerts.indexOf("-----END", startPos + 5) == -1) {
                throw new RuntimeException("Invalid certificate, could not find trailer after -----BEGIN");
            }
        }
        // Skipped when the file step succeeded, so the same content is not loaded twice.
        if (!bSetSSLCertLocations && sCerts != null && sCerts.length() > 0) {
            try {
                this.socket.setClientCredentialsFull(9, sCerts, "", "*");
            }
            catch (Exception ex) {
                if (this.logger != null) {
                    this.logger.log(4, "SSLServerCert Encoded", StringUtils2.errorText(ex), "TCP", "");
                }
                throw new RuntimeException("Set SSL server certificate failed: " + ex);
            }
        }
        // Unlike the two credential steps, a failure here is only logged and not rethrown.
        try {
            if (sCerts != null && sCerts.length() > 0) {
                this.socket.getSetting("SSLServerCACerts=" + sCerts);
            }
        }
        catch (Exception ex2) {
            if (this.logger != null) {
                this.logger.log(4, "SSLServerCACert", StringUtils2.errorText(ex2), "TCP", "");
            }
        }
    }
    
    @Override
    public void setListener(final ErrorSink logger) {
        this.logger = logger;
    }
    
    @Override
    public void setKeyStore(final String serverName) {
        this.serverName = serverName;
    }
    
    @Override
    public void setTrustStore(final String connectionId) {
        // A null id leaves both the id and the prefix unchanged; "42" gives the prefix
        // "[Connection: 42]".
        if (connectionId != null) {
            this.connectionId = connectionId;
            this.logPrefix = "[Connection: " + connectionId + "]";
        }
    }
    
    public int getBufferSize() {
        // Reports at least 40960, even after setBufferSize asked for less.
        return Math.max(this.bufferSize, 40960);
    }
    
    @Override
    public void setHandler(final BytesPredicate pf) {
        this.packetHandler = pf;
    }
    
    @Override
    public void setFilter(final StreamListener4 sf) {
        this.streamHandler = sf;
    }
    
    public int getSentCount() {
        return this.sentCount;
    }
    
    @Override
    public void write(final byte[] byBuffer) throws DatabaseException {
        this.writeSlice(byBuffer, 0, byBuffer.length);
    }
    
    @Override
    public void setUserName(final String protocol) {
        this.socket.setSslMode(protocol);
    }
    
    @Override
    public void setUserPassword(final String address) {
        this.socket.setDescription(address);
    }
    
    public void setLocalPort(final int port) {
        this.socket.setProxyPort(port);
    }
    
    @Override
    public void setDatabase(final String host) {
        this.socket.setProxyPassword(host);
    }
    
    @Override
    public void setCharset(final String proxyHost) {
        this.socket.setProxyUser(proxyHost);
    }
    
    @Override
    public void setMaxRows(final int seconds) {
        this.socket.setProxyType(seconds);
    }
    
    @Override
    public boolean isConnected() {
        return this.socket.isCompressed();
    }
    
    @Override
    public void setAutoCommit(final boolean blocking) {
        this.socket.setCompressed(blocking);
    }
    
    @Override
    public void flush() {
        this.socket.resetState();
    }
    
    @Override
    public int read() {
        return this.socket.getMaxConnections();
    }
    
    @Override
    public void open() {
        this.socket.flush();
    }
    
    @Override
    public void close() {
        // notifyAll requires holding the socket's monitor, hence the synchronized block. This only
        // wakes threads waiting on that object.
        synchronized (this.socket) {
            this.socket.notifyAll();
        }
    }
    
    @Override
    public void setHost(final String host) {
        this.socket.setHostName(host);
    }
    
    @Override
    public void setPort(final int port) {
        this.socket.setWindowSize(port);
    }
    
    @Override
    public void reset() {
        this.socket.abort();
    }
    
    @Override
    public void begin() {
    }
    
    @Override
    public int getRowCount() {
        return this.socket.getBufferSize();
    }
    
    @Override
    public void commit() {
        this.socket.dispose();
    }
    
    @Override
    public String getMessage() {
        return this.socket.getTertiaryStoreSerial();
    }
    
    @Override
    public DatabaseException getSocketInfo() {
        return this.lastException;
    }
    
    @Override
    public void writeSlice(final byte[] byBuf, final int offset, final int length) {
        // Null or empty input returns before anything is logged or sent.
        if (byBuf == null || length == 0) {
            return;
        }
        if (this.logger != null) {
            // Logs the length at level 3 and the raw bytes at level 5 before sending. If
            // setPayloadRange throws, "Send End." is not logged.
            this.logger.log(3, this.logPrefix, "Send Begin - Length: " + length, "TCP", "SENT");
            this.logger.log(5, this.logPrefix, byBuf, offset, length, "TCP", "SENT");
        }
        this.socket.setPayloadRange(byBuf, offset, length);
        if (this.logger != null) {
            this.logger.log(3, this.logPrefix, "Send End.", "TCP", "SENT");
        }
    }
    
    @Override
    public void onEvent(final int nErrorCode, final String sErrorDesc) {
        if (this.logger != null) {
            this.logger.log(2, this.logPrefix, "Connected (" + nErrorCode + " - " + sErrorDesc + ")", "TCP", "RECEIVE");
        }
    }
    
    @Override
    public void onEnd() {
    }
    
    @Override
    public void onEntry(final byte[] cert, final String strCert, final String strCA, final String strStatus, final boolean[] accept) {
        if (!accept[0]) {
            try {
                accept[0] = SslFeedHandler.validateCertificate(this.connectionId, StringUtils2.normalize(this.certificate), this.serverName, cert, accept[0]);
            }
            catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(0, this.logPrefix, ErrorCodeException.messageOf(e), "TCP", "");
                }
            }
        }
        if (this.logger != null) {
            this.logger.log(2, this.logPrefix, "SSLServerAuthentication", "TCP", "");
            this.logger.log(3, this.logPrefix, "CertEncoded: ", "TCP", "");
            // Converts the certificate bytes with the platform default charset, for logging only.
            this.logger.log(3, this.logPrefix, new String(cert), "TCP", "");
            this.logger.log(3, this.logPrefix, "Subject: " + strCert, "TCP", "");
            this.logger.log(3, this.logPrefix, "Issuer: " + strCA, "TCP", "");
            this.logger.log(3, this.logPrefix, "Status: " + strStatus, "TCP", "");
            this.logger.log(3, this.logPrefix, "Accept: " + (accept[0] ? "true" : "false"), "TCP", "");
        }
    }
    
    @Override
    public void onBytes(final byte[] byBuf, final boolean partial) {
        if (byBuf == null) {
            return;
        }
        int length = byBuf.length;
        if (this.streamHandler != null) {
            // With a stream handler, the logged length and the amount passed on are the socket's
            // packet size, not the array length.
            length = this.socket.getPacketSize();
        }
        if (this.logger != null) {
            this.logger.log(3, this.logPrefix, "DataIn, Length: " + length, "TCP", "RECEIVE");
            this.logger.log(5, this.logPrefix, byBuf, 0, length, "TCP", "RECEIVE");
        }
        if (this.packetHandler != null) {
            try {
                // The boolean result of matches is ignored; only an exception changes state.
                this.packetHandler.matches(byBuf);
            }
            catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(0, this.logPrefix, Messages2.toFullString(e), "TCP", "RECEIVE");
                }
                // A DatabaseException is kept as is. Any other exception is wrapped with its error
                // text as the message and the original as the cause.
                if (e instanceof DatabaseException) {
                    this.lastException = (DatabaseException)e;
                }
                else {
                    this.lastException = new DatabaseException(null, StringUtils2.errorText(e), e);
                }
            }
        }
        else if (this.streamHandler != null) {
            try {
                this.streamHandler.onData(byBuf, 0, this.socket.getPacketSize());
            }
            catch (Exception e) {
                if (this.logger != null) {
                    this.logger.log(0, this.logPrefix, Messages2.toFullString(e), "TCP", "RECEIVE");
                }
                if (e instanceof DatabaseException) {
                    this.lastException = (DatabaseException)e;
                }
                else {
                    this.lastException = new DatabaseException(null, StringUtils2.errorText(e), e);
                }
            }
        }
    }
    
    @Override
    public void onNamedEvent(final String status, final int nError, final String sStatus) {
        if (this.logger != null) {
            this.logger.log(2, this.logPrefix, "ConnectionStatus: " + status + " (" + nError + " - " + sStatus + ")", "TCP", "");
        }
    }
    
    @Override
    public void onAlert(final int nErrorCode, final String sErrorDesc) {
        try {
            // The listener runs before the "Disconnected" log. Its exceptions are logged and
            // swallowed, so that log line is still written.
            if (this.eventListener != null) {
                this.eventListener.onAlert(nErrorCode, sErrorDesc);
            }
        }
        catch (Exception e) {
            if (this.logger != null) {
                this.logger.log(0, this.logPrefix, Messages2.toFullString(e), "TCP", "");
            }
        }
        if (this.logger != null) {
            this.logger.log(2, this.logPrefix, "Disconnected (" + nErrorCode + " - " + sErrorDesc + ")", "TCP", "");
        }
    }
    
    @Override
    public void onNotice(final int nError, final String sStatus) {
        if (this.logger != null) {
            this.logger.log(0, this.logPrefix, "Socket Error (" + nError + " - " + sStatus + ")", "TCP", "");
        }
    }
    
    @Override
    public void onText(final String status) {
        if (this.logger != null) {
            this.logger.log(3, this.logPrefix, "SSLStatus: " + status, "TCP", "");
        }
    }
}
