package WelveVex;

/**
 * Routes socket data into a packet buffer and hands out one ByteQueue per result.
 */
class ConnectionWrapper implements StreamListener4 {

    private PacketBuffer2 packetBuffer; // A buffer of received packet data.
    private ByteQueue currentResult; // The current packet.
    private LogWrapper connection;
    private boolean autoCommit;

    public ConnectionWrapper(String host, int port) {
        this.connection = new LogWrapper(host, port);
        this.host = host;
        this.port = port;

        connection.getOption("ReduceMemoryAllocation=true");
        // Registers this object as the data filter, so received bytes arrive through onData.
        connection.setFilter(this);
        packetBuffer = new PacketBuffer2();
        currentResult = null;
    }

    public void addLoggingOptions(ConfigSource options) {
        if (options != null) connection.addLoggingOptions(options);
    }

    public PacketBuffer2 getPacketBuffer() {
        return packetBuffer;
    }

    // The buffer also holds the cancel token of the running query.
    public PacketBuffer2 getCancelRegistry() {
        return packetBuffer;
    }

    public void releaseBytes(byte[] data) {
        packetBuffer.releaseBytes(data);
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        // Turning it off ends the packet socket as well (sent after COM_QUIT on close).
        if (!autoCommit)
            closeSocket();
        connection.setLoggingEnabled(autoCommit);
        // Registers the filter again after the logging change, so that data keeps arriving through
        // onData.
        connection.setFilter(this);
    }

    public void setCertificate(RowEventSink rowEventSink) {
        connection.setCertificate(rowEventSink);
    }

    public void addLogOption(String option) {
        connection.addLogOption(option);
    }

    public void setLogLevel(int level) {
        connection.setLogLevel(level);
    }

    public void setLogFile(String filePath) {
        connection.setLogFile(filePath);
    }

    public void setLogPrefix(String filePath) {
        connection.setLogPrefix(filePath);
    }

    public void setLogSuffix(String str) {
        connection.setLogSuffix(str);
    }

    public void setLogTarget(int value, String key, String msgId, String value2) {
        connection.setLogTarget(value, key, msgId, value2);
    }

    public void setLogHost(String logStreamId) {
        connection.setLogHost(logStreamId);
    }

    public void setProtocolName(String senderId) {
        connection.setProtocolName(senderId);
    }

    public void setSslProtocols(int value) {
        connection.setSslProtocols(value);
    }

    public void setTraceLogger(TraceLogger2 logger) {
        setLogger(logger);
    }

    // Appends received bytes to the result buffer.
    public void appendBytes(byte[] data, boolean send, int offset, int length) {
        packetBuffer.appendBytes(data, offset, length);
    }

    /**
     * Throws any pending connection error first. It then waits for packets and fails on an error
     * that comes meanwhile (a TLS error through SSH), on timeout, on a closed connection, or on a
     * query-timeout cancel.
     */
    public ByteQueue fetchResult() throws DatabaseException {
        if (getError() != null)
            throw getError();

        // Wait up to timeout seconds for results.
        long time = System.currentTimeMillis() + 1000 * connection.read();
        while (!packetBuffer.hasPackets()) {
            if (getError() != null)
                throw getError();
            if (System.currentTimeMillis() > time && connection.read() > 0) {
                if (connection.isConnected())
                    connection.flush();
                throw MessageCatalog.formatException("Receiving", "The operation timed out.");
            }
            if (!connection.isConnected())
                throw MessageCatalog.formatException("Receiving", "The connection has been closed.");
            // Blocks until the buffer changes, then checks the deadline and the connection again.
            packetBuffer.waitWhileFull();
        }

        if (packetBuffer.getPacketHandler() != null && packetBuffer.getPacketHandler().getState() == CancelState.CANCELED_BY_TIMEOUT) {
            // Query has reached its QueryTimeout.
            throw MessageCatalog.formatException(null, "The query timed out. Please specify a larger value for QueryTimeout and try again.");
        }
        // A new queue takes all buffered packets, so earlier results are not mixed into it.
        currentResult = new ByteQueue(this);
        packetBuffer.drainTo(currentResult);
        return currentResult;
    }

    /**
     * Resets the buffer before sending, so leftover packets from an earlier command are not read
     * as this reply.
     */
    public ByteQueue sendAndReceive(byte[] command, boolean returnValue) throws DatabaseException {
        // Clear all query results.
        packetBuffer.reset();

        // Send the command to the server.
        write(command);
        // Wait for the result if requested.
        if (returnValue)
            return fetchResult();
        else
            return null;
    }

    public ByteQueue getCurrentResult() {
        return currentResult;
    }

    public String getOption(String option) {
        return connection.getOption(option);
    }

    public void setTrustStore(String path) {
        connection.setTrustStore(path);
    }

    public void setSchema(String newTrustStore) {
        connection.setSchema(newTrustStore);
    }

    public void setFetchSize(int reportId) {
        connection.setFetchSize(reportId);
    }

    public void setTimeout(int queryTimeout) {
        connection.setTimeout(queryTimeout);
        this.timeout = queryTimeout;
        // The query timeout is also passed to the buffer as its pending count.
        packetBuffer.setPendingCount(queryTimeout);
    }

    public void setUser(String user) {
        connection.setUser(user);
    }

    public void setPassword(String user) {
        connection.setPassword(user);
    }

    public void setBufferSize(int size) {
        connection.setBufferSize(size);
    }

    public void setDatabase(String user) {
        connection.setDatabase(user);
    }

    public void setCharset(String newCharset) {
        connection.setCharset(newCharset);
    }

    public void setMaxRows(int offset) {
        connection.setMaxRows(offset);
    }

    public void setSocketOption(int backlog, String host, String port, String localhost) {
        connection.setSocketOption(backlog, host, port, localhost);
    }

    /**
     * Entering transaction mode changes the setting first and then begins. Leaving flushes first
     * and then changes the setting. Both begin and flush happen only when autoCommit is set.
     */
    public void setTransactionMode(boolean transactionMode) {
        if (transactionMode) {
            connection.setAutoCommit(transactionMode);
            if (autoCommit)
                connection.begin();
        } else {
            if (autoCommit)
                connection.flush();
            connection.setAutoCommit(transactionMode);
        }
    }

    public boolean isConnected() {
        if (socket != null)
            return socket.isConnected() && !socket.isClosed();
        return connection.isConnected();
    }

    public void reset() {
        connection.reset();
    }

    public int read() {
        return connection.read();
    }

    public DatabaseException getError() {
        // A failure on the packet socket stays the connection's error.
        if (lastException != null)
            return lastException;
        return connection.getSocketInfo();
    }

    public void write(byte[] command) throws DatabaseException {
        // Send the command to the server.
        connection.write(command);
    }

    public int getRowCount() {
        return connection.getRowCount();
    }

    // Receives incoming bytes and stores them in the result buffer.
    @Override
    public boolean onData(byte[] data, int offset, int length) throws Exception {
        appendBytes(data, true, offset, length);
        return true;
    }

    // The MySQL packet channel: a socket to host:port, optionally through a SOCKS or HTTP tunnel,
    // upgraded to TLS with enableSsl.
    private String host;
    private int port;
    private int timeout;
    private String userConnectionId;
    private ConfigSource config;
    private TraceLogger2 logger;
    private final java.util.Map<String, String> options = new java.util.HashMap<String, String>();
    private String sslMode = "NONE";
    private int sslClientCertType;
    private String sslClientCert;
    private String sslClientCertPassword;
    private String sslClientCertSubject;
    private String sslServerCert;
    private String firewallServer;
    private int firewallPort;
    private int firewallType;
    private String firewallUser;
    private String firewallPassword;
    private boolean sshEnabled;
    private String sshHost;
    private int sshPort;
    private String sshUser;
    private String sshPassword;
    private String sshServerCert;
    private int sshKeyType;
    private String sshKey;
    private String sshKeyPassword;
    private String sshKeySubject;
    private String sshAuthMode;
    private int maxBytesInFlight;
    private java.net.Socket socket;
    private java.io.InputStream in;
    private java.io.OutputStream out;
    private DatabaseException lastException;

    public void setUserConnectionId(String userConnectionId) {
        this.userConnectionId = userConnectionId;
    }

    public void setConfig(ConfigSource config) {
        this.config = config;
    }

    // The channel itself carries the transfer settings.
    public ConnectionWrapper getConfig() {
        return this;
    }

    // The window of unacknowledged bytes for the SSH tunnel channel.
    public void setMaxBytesInFlight(int maxBytesInFlight) {
        this.maxBytesInFlight = maxBytesInFlight;
    }

    // Takes a "Name=value" option; UseIPv6 is read by connect.
    public void addOption(String option) {
        int eq = option.indexOf('=');
        options.put(eq < 0 ? option : option.substring(0, eq), eq < 0 ? "true" : option.substring(eq + 1));
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLogger(TraceLogger2 logger) {
        this.logger = logger;
    }

    public void setSslMode(String sslMode) {
        this.sslMode = sslMode;
    }

    public void setSslClientCert(int certType, String cert, String password, String subject) {
        this.sslClientCertType = certType;
        this.sslClientCert = cert;
        this.sslClientCertPassword = password;
        this.sslClientCertSubject = subject;
    }

    public void setSslServerCert(String sslServerCert) {
        this.sslServerCert = sslServerCert;
    }

    public void setFirewallServer(String firewallServer) {
        this.firewallServer = firewallServer;
    }

    public void setFirewallPort(int firewallPort) {
        this.firewallPort = firewallPort;
    }

    public void setFirewallType(int firewallType) {
        this.firewallType = firewallType;
    }

    public void setFirewallUser(String firewallUser) {
        this.firewallUser = firewallUser;
    }

    public void setFirewallPassword(String firewallPassword) {
        this.firewallPassword = firewallPassword;
    }

    public void setSshEnabled(boolean sshEnabled) {
        this.sshEnabled = sshEnabled;
    }

    public void setSshClientCert(String sshHost) {
        this.sshHost = sshHost;
    }

    public void setSshClientCertType(int sshPort) {
        this.sshPort = sshPort;
    }

    public void setSshClientCertSubject(String sshUser) {
        this.sshUser = sshUser;
    }

    public void setSshClientCertPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public void setSshServerCert(String sshServerCert) {
        this.sshServerCert = sshServerCert;
    }

    public void setSshKey(int keyType, String key, String password, String subject) {
        this.sshKeyType = keyType;
        this.sshKey = key;
        this.sshKeyPassword = password;
        this.sshKeySubject = subject;
    }

    public void setSshAuthMode(String sshAuthMode) {
        this.sshAuthMode = sshAuthMode;
    }

    public DatabaseException getLastException() {
        return lastException;
    }

    private DatabaseException fail(String code, Exception ex) {
        lastException = new DatabaseException(code, ex.getMessage() == null ? ex.toString() : ex.getMessage(), ex);
        if (logger != null)
            logger.log(1, "Error", lastException.getMessage());
        return lastException;
    }

    /**
     * Opens the socket to host:port. Firewall types 1 (tunnel) go through an HTTP proxy, 2 and 3
     * (SOCKS4, SOCKS5) through a SOCKS proxy, signing in with the firewall user and password; SSL
     * mode IMPLICIT starts TLS at once.
     */
    public void connect() throws DatabaseException {
        boolean firewall = firewallServer != null && firewallServer.length() > 0 && firewallType != 0;
        // Port 0 takes the proxy type's default port.
        String firewallHost = firewallPort > 0 ? firewallServer + ":" + firewallPort : firewallServer;
        if (sshEnabled) {
            // The packets go through a channel that the SSH server forwards to host:port; the
            // delegate that setAutoCommit(true) made takes the MySQL and SSH settings.
            setSchema(host);
            setFetchSize(port);
            setPassword(sshHost);
            setBufferSize(sshPort);
            addLogOption(sshUser);
            setLogFile(sshKey != null ? sshKeyPassword : sshPassword);
            setLogPrefix(sshKey);
            setLogLevel("PUBLIC_KEY".equalsIgnoreCase(sshAuthMode) ? 3 : "Password".equalsIgnoreCase(sshAuthMode) ? 2 : 0);
            setLogSuffix(sshServerCert);
            setMaxRows(timeout);
            if (firewall)
                setLogTarget(firewallType, firewallHost, firewallUser, firewallPassword);
            connection.setTimeout(timeout);
            connection.begin();
            if (connection.getSocketInfo() != null) {
                closeSocket();
                throw fail("SSH", connection.getSocketInfo());
            }
            return;
        }
        try {
            java.net.InetSocketAddress target = new java.net.InetSocketAddress(host, port);
            if ("true".equalsIgnoreCase(options.get("UseIPv6")) && !firewall) {
                for (java.net.InetAddress address : java.net.InetAddress.getAllByName(host))
                    if (address instanceof java.net.Inet6Address) {
                        target = new java.net.InetSocketAddress(address, port);
                        break;
                    }
            }
            if (logger != null)
                logger.log(2, "Connection", "Connecting to " + host + ":" + port + (userConnectionId == null ? "" : " [" + userConnectionId + "]"));
            if (firewall) {
                com.jcraft.jsch.Proxy proxy = SshClient5.proxy(firewallType, firewallHost, firewallUser, firewallPassword);
                proxy.connect(null, host, port, timeout * 1000);
                socket = proxy.getSocket();
            }
            else {
                socket = new java.net.Socket();
                socket.connect(target, timeout * 1000);
            }
            socket.setTcpNoDelay(true);
            in = new java.io.BufferedInputStream(socket.getInputStream());
            out = new java.io.BufferedOutputStream(socket.getOutputStream());
        } catch (Exception ex) {
            closeSocket();
            // A proxy's error wraps the one that caused it, such as "Connection refused".
            Exception cause = ex;
            while (cause.getCause() instanceof Exception)
                cause = (Exception)cause.getCause();
            throw fail("Connect", cause);
        }
        if ("IMPLICIT".equalsIgnoreCase(sslMode))
            enableSsl();
    }

    // Upgrades the open socket to TLS with the client certificate and server certificate settings.
    public void enableSsl() throws DatabaseException {
        // Through SSH the SSH connection's TLS layer (reset) carries the packets, with the same
        // server and client certificate settings.
        if (sshEnabled) {
            setProtocolName(sslServerCert);
            setSocketOption(sslClientCertType, sslClientCert, sslClientCertPassword, sslClientCertSubject);
            reset();
            return;
        }
        try {
            // The SSL request packet must reach the server before the TLS handshake starts.
            out.flush();
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(SocketClient.keyManagers(sslClientCertType, sslClientCert, sslClientCertPassword, sslClientCertSubject), serverTrustManagers(), null);
            javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket)context.getSocketFactory().createSocket(socket, host, port, true);
            ssl.setUseClientMode(true);
            // A certificate named in SSLServerCert is accepted as it is; one found through the
            // JDK's trust store must also be issued for the host.
            if (sslServerCert == null || sslServerCert.length() == 0) {
                javax.net.ssl.SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
            }
            ssl.startHandshake();
            socket = ssl;
            in = new java.io.BufferedInputStream(ssl.getInputStream());
            out = new java.io.BufferedOutputStream(ssl.getOutputStream());
        } catch (Exception ex) {
            throw fail("SSL", ex);
        }
    }

    // "*" accepts any server certificate; other text is a certificate file or PEM text to trust;
    // empty uses the JDK's trust store.
    private javax.net.ssl.TrustManager[] serverTrustManagers() throws java.io.IOException, java.security.GeneralSecurityException {
        if (sslServerCert == null || sslServerCert.length() == 0)
            return null;
        if ("*".equals(sslServerCert)) {
            return new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {}
                public java.security.cert.X509Certificate[] getAcceptedIssuers() { return new java.security.cert.X509Certificate[0]; }
            } };
        }
        java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        store.load(null, null);
        boolean pem = sslServerCert.contains("-----BEGIN");
        try (java.io.InputStream data = pem ? new java.io.ByteArrayInputStream(sslServerCert.getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                : new java.io.FileInputStream(sslServerCert)) {
            int n = 0;
            for (java.security.cert.Certificate cert : java.security.cert.CertificateFactory.getInstance("X.509").generateCertificates(data))
                store.setCertificateEntry("server" + n++, cert);
        }
        javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return factory.getTrustManagers();
    }

    // The channel reads its own packets.
    public ConnectionWrapper getPacketReader() {
        return this;
    }

    /**
     * Reads one MySQL packet, its 4-byte header (3-byte little-endian length, sequence id)
     * included. With useTimeout the channel timeout bounds the wait; without it the read blocks.
     */
    public byte[] readPacket(boolean useTimeout) throws DatabaseException {
        // Through SSH the packets arrive in the packet buffer (onData).
        if (sshEnabled) {
            if (currentResult == null || !currentResult.hasChunks())
                fetchResult();
            return currentResult.readChunk(false);
        }
        try {
            socket.setSoTimeout(useTimeout ? timeout * 1000 : 0);
            byte[] header = readFully(new byte[4], 0);
            int length = (header[0] & 0xff) | ((header[1] & 0xff) << 8) | ((header[2] & 0xff) << 16);
            return readFully(java.util.Arrays.copyOf(header, 4 + length), 4);
        } catch (java.io.IOException ex) {
            throw fail("Receiving", ex);
        }
    }

    private byte[] readFully(byte[] buffer, int offset) throws java.io.IOException {
        for (int read = offset; read < buffer.length; ) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0)
                throw new java.io.EOFException("The connection has been closed.");
            read += n;
        }
        return buffer;
    }

    // One packet from the socket, as a queue for a result reader.
    public ByteQueue receive() throws DatabaseException {
        ByteQueue result = new ByteQueue(this);
        result.addChunk(readPacket(true));
        return result;
    }

    // Sends a whole packet and, when a reply is wanted, returns its first packet.
    public ByteQueue exchange(byte[] packet, boolean returnValue) throws DatabaseException {
        sendBytes(packet, true);
        return returnValue ? receive() : null;
    }

    public void sendBytes(byte[] data, boolean flush) throws DatabaseException {
        if (sshEnabled) {
            write(data);
            return;
        }
        try {
            out.write(data);
            if (flush)
                out.flush();
        } catch (java.io.IOException ex) {
            throw fail("Sending", ex);
        }
    }

    private void closeSocket() {
        // Ends the SSH session and its forwarding channel as well.
        if (sshEnabled)
            connection.commit();
        if (socket == null)
            return;
        try {
            if (out != null)
                out.flush();
        } catch (java.io.IOException ignored) {
        }
        try {
            socket.close();
        } catch (java.io.IOException ignored) {
        }
        socket = null;
        in = null;
        out = null;
    }
}
