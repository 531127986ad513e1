package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TCP connection to a remote host, with an optional TLS layer, serviced by polling: doEvents
 * reads what has arrived and hands it to the data event, and checks the idle timeout.
 *
 * The protocol classes built on it name the same events differently. The base raises each event
 * under one name, and the default body of that name passes it on to the next name, so a subclass
 * that overrides any of them receives it:
 * data arrived: onDataIn, receive, receiveBytes, onBytesReceived (then the listener's onBytes);
 * connected: onConnect, onStatus, onOperationResult (then the listener's onMessage);
 * status text: onConnectionStatus, onEvent, onMessageArrived (then the listener's onNamedEvent);
 * disconnected: onDisconnect, onCloseEvent, onConnectionLost (then the listener's onDone);
 * error: onError, onFault (then the listener's onFailure).
 * A connection a server accepted passes data, disconnects and errors to the server instead.
 * Ready to send: onWriteComplete, notifyPendingLinks.
 * Likewise doEvents/pollOnce run processEvents, which runs serviceConnection, the real poll.
 */
public class ServerConnection extends BaseControl {

    /**
     * The data a new connection sends and holds before any is set.
     */
    public static final byte[] DEFAULT_DATA = new byte[0];
    public static final byte[] DEFAULT_PAYLOAD = DEFAULT_DATA;

    /**
     * The lock of the connection's state, under the names the subclasses use for it.
     */
    protected final Object stateLock = lock;
    protected final Object ioLock = lock;
    protected final Object dispatchLock = lock;
    protected final Object syncLock = lock;

    /**
     * The thread that services the connection; events raised on other threads are queued by the
     * subclasses until it runs them.
     */
    protected Thread ownerThread = null;
    protected Thread ioThread = null;

    /**
     * The last error the connection met; null while there is none.
     */
    protected Exception pendingError = null;
    protected Exception lastError = null;

    private StreamListener2 listener = null;
    // a second receiver of the bytes and failures, such as the framing of a packet channel
    private StreamListener2 packetSender = null;

    private Socket socket = null;
    private InputStream input = null;
    private OutputStream output = null;
    private boolean connected = false;
    private boolean connecting = false;
    private boolean receiving = true;

    private String remoteHost = "";
    private int remotePort = 0;
    private String localHost = "";
    private int localPort = 0;
    private String key = "";
    private String brokerUri = "";
    private int state = 0;

    // timeouts in seconds; 0 means none
    private int timeout = 60;
    private int connectTimeout = 0;
    private int idleTimeout = 0;
    private int keepAliveInterval = 0;
    // how long one poll waits for data, in milliseconds
    private int waitTime = 10;
    private long lastActivity = 0;

    private int transportFlags = 0;
    private boolean sslEnabled = false;
    private String socketOptions = "";
    private FirewallSettings firewall = null;
    private X509Certificate sslCert = null;

    private int bytesSent = 0;

    // the server that accepted the connection, its id there and the server's lock
    private ConnectionServer server = null;
    private String connectionId = "";
    // held by the thread that services an accepted connection
    private final Object serviceLock = new Object();
    private byte[] savedState = null;

    // the settings a server hands to the connections it accepts
    public int preferredDhGroupBits = 1024;
    private boolean pooled = false;
    private int lineCount = 0;
    private byte[] serverBytes = DEFAULT_DATA;
    private boolean enabledFlag = false;
    private int maxLineLength = 2048;
    private boolean linger = true;
    private int lingerTime = 0;
    private int socketTimeout = 0;
    private boolean keepAlive = false;
    private int bufferSize = 16384;
    private int bufferLimit = 65536;
    private BufferPool bufferPool = null;
    private String firewallHost = "";
    private int firewallPort = 0;
    private int sslSecurityFlags = 0;
    private String sslCertStore = "";
    private String sslCertStoreType = "PKCS12";
    private String sslCertStorePassword = "";
    private String sslCertSubject = "";
    private String sslCertFile = "";
    private String sslServerName = "";
    private String sslTrustedCerts = "";
    private boolean sslClientMode = true;
    private boolean sslVerifyPeer = false;
    private int sslCipherStrength = 0;
    private String sslEnabledCipherSuites = "";
    private int sslEnabledProtocols = 0;
    // 0 automatic, 1 implicit, 2 explicit, 3 none
    private int sslMode = 3;
    private KeyStore certificate = null;
    private int caseMode = 0;
    private int ipVersion = 0;
    private int debugLevel = 0;

    public ServerConnection(Object listener, Object context) {
        super(context);

        if (listener instanceof StreamListener2) {
            this.listener = (StreamListener2) listener;
        }
    }

    /**
     * A connection a server accepted on the socket, known to the server by the id. The data,
     * disconnect and error events of such a connection go to the server; the server's lock is the
     * one its own table methods take.
     */
    public ServerConnection(ConnectionServer server, Socket socket, Object serverLock, String id) {
        super(server);
        this.server = server;
        this.connectionId = id;
        this.socket = socket;
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            connected = true;
            remoteHost = socket.getInetAddress().getHostAddress();
            remotePort = socket.getPort();
            lastActivity = System.currentTimeMillis();
        } catch (IOException ex) {
            setLastError(ex);
            closeSocket();
        }
    }

    /**
     * The lock the connection is serviced under: one thread at a time runs service. It is not the
     * state lock, so sends from other threads go on while the connection is serviced.
     */
    public Object getLock() {
        return serviceLock;
    }

    public void setServer(ConnectionServer value) {
        server = value;
    }

    public void setPooled(boolean value) {
        pooled = value;
    }

    public void setLineCount(int value) {
        lineCount = value;
    }

    public void setConnectionTimeout(int value) {
        setConnectTimeout(value);
    }

    public void setServerBytes(byte[] value) {
        serverBytes = value;
    }

    public void setEnabledFlag(boolean value) {
        enabledFlag = value;
    }

    public void setMaxLineLength(int value) {
        maxLineLength = value;
    }

    public void setLinger(boolean value) {
        linger = value;
    }

    public void setLingerTime(int value) {
        lingerTime = value;
    }

    /**
     * The read timeout of the socket in seconds; 0 waits without limit.
     */
    public void setSocketTimeout(int value) {
        socketTimeout = value;
    }

    public void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    /** The size in bytes of the socket buffers of the connection. */
    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public void setBufferLimit(int value) {
        bufferLimit = value;
    }

    public void setBufferPool(BufferPool value) {
        bufferPool = value;
    }

    public void setFirewallHost(String value) {
        firewallHost = value == null ? "" : value;
    }

    public void setFirewallPort(int value) {
        firewallPort = value;
    }

    public void setSslSecurityFlags(int value) {
        sslSecurityFlags = value;
    }

    public void setSslCertStore(String value) {
        sslCertStore = value;
    }

    public void setSslCertStoreType(String value) {
        sslCertStoreType = value;
    }

    public void setSslCertStorePassword(String value) {
        sslCertStorePassword = value;
    }

    public void setSslCertSubject(String value) {
        sslCertSubject = value;
    }

    public void setSslCertFile(String value) {
        sslCertFile = value;
    }

    public void setSslServerName(String value) {
        sslServerName = value;
    }

    public void setSslTrustedCerts(String value) {
        sslTrustedCerts = value;
    }

    /**
     * A connection in client mode starts TLS as the client; a connection a server accepted does
     * so as the server.
     */
    public void setSslClientMode(boolean value) {
        sslClientMode = value;
    }

    public void setSslVerifyPeer(boolean value) {
        sslVerifyPeer = value;
    }

    public void setSslCipherStrength(int value) {
        sslCipherStrength = value;
    }

    public void setSslEnabledCipherSuites(String value) {
        sslEnabledCipherSuites = value == null ? "" : value;
    }

    public String getCipherSuites() {
        if (socket instanceof SSLSocket) {
            return String.join(",", ((SSLSocket) socket).getEnabledCipherSuites());
        }
        return sslEnabledCipherSuites;
    }

    public void setCipherSuites(String value) {
        setSslEnabledCipherSuites(value);
        if (socket instanceof SSLSocket && sslEnabledCipherSuites.length() > 0) {
            ((SSLSocket) socket).setEnabledCipherSuites(sslEnabledCipherSuites.split("\\s*,\\s*"));
        }
    }

    public void setSslEnabledProtocols(int value) {
        sslEnabledProtocols = value;
    }

    /**
     * When TLS starts: 0 automatic, 1 implicit (at once), 2 explicit (when asked), 3 never.
     */
    public void setSslMode(int value) {
        sslMode = value;
        setSslEnabled(value == 0 || value == 1);
    }

    /**
     * The key store holding the certificate and key the connection presents as a TLS server.
     */
    public void setCertificate(KeyStore value) {
        certificate = value;
    }

    /**
     * The certificate and private key the connection presents as a TLS server, put in a key
     * store under the certificate store password; null when it has no private key.
     */
    public void setCertificate(CertificateInfo value) {
        certificate = keyStoreOf(value, sslCertStorePassword);
    }

    static KeyStore keyStoreOf(CertificateHolder cert, String password) {
        if (cert == null || !cert.hasPrivateKey() || cert.getX509Certificate() == null) {
            return null;
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("server", cert.getPrivateKey(), password.toCharArray(), new Certificate[] { cert.getX509Certificate() });
            return store;
        } catch (IOException | GeneralSecurityException ex) {
            throw new ApiException(271, "Cannot use the certificate: " + ex.getMessage());
        }
    }

    public void setCaseMode(int value) {
        caseMode = value;
    }

    public void setIpVersion(int value) {
        ipVersion = value;
    }

    public void setDebugLevel(int value) {
        debugLevel = value;
        setLogLevel(value);
    }

    /**
     * The state a reset restores: the bytes the server handed to the connection.
     */
    public byte[] getSavedState() {
        return savedState != null ? savedState : serverBytes;
    }

    /**
     * Clears the transfer state and keeps the given bytes as the connection's state.
     */
    public void restoreState(byte[] state) {
        synchronized (lock) {
            clearState();
            savedState = state;
        }
    }

    /**
     * One of the values of the TLS session: SSLNegotiatedVersion, SSLNegotiatedCipher,
     * SSLNegotiatedCipherSuite or a key size or exchange, which the session does not tell.
     */
    public String getSslNegotiatedValue(String name) {
        if (!(socket instanceof SSLSocket)) {
            return "";
        }
        SSLSession session = ((SSLSocket) socket).getSession();
        if (name.equalsIgnoreCase("SSLNegotiatedVersion")) {
            return session.getProtocol();
        }
        if (name.equalsIgnoreCase("SSLNegotiatedCipher") || name.equalsIgnoreCase("SSLNegotiatedCipherSuite")) {
            return session.getCipherSuite();
        }
        return "";
    }

    /**
     * Services an accepted connection: with run set, the socket settings are applied, TLS is
     * started unless the mode is 3, and data is read until the connection closes; without it the
     * connection is closed (at once when abort is set).
     */
    public void service(boolean run, boolean abort) {
        if (!run) {
            shutdown(abort, abort);
            return;
        }
        try {
            if (socket != null) {
                socket.setKeepAlive(keepAlive);
                socket.setSoLinger(linger && lingerTime > 0, lingerTime);
                socket.setReceiveBufferSize(bufferSize);
            }
            if (sslMode == 1 || sslMode == 0 && sslEnabled) {
                startSsl();
            }
        } catch (IOException ex) {
            reportError(new ApiException(1102, "Cannot start the connection: " + ex.getMessage()));
            shutdown(true, true);
            return;
        }
        ownerThread = Thread.currentThread();
        ioThread = ownerThread;
        while (connected) {
            serviceConnection(waitTime);
        }
    }

    /**
     * Starts TLS on the open socket, as the client or, for an accepted connection, as the server
     * with the certificate set.
     */
    public void startSsl() throws IOException {
        synchronized (lock) {
            SSLSocketFactory factory;
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                KeyManager[] keys = null;
                if (certificate != null) {
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(certificate, sslCertStorePassword.toCharArray());
                    keys = kmf.getKeyManagers();
                }
                context.init(keys, null, null);
                factory = context.getSocketFactory();
            } catch (GeneralSecurityException ex) {
                throw new IOException(ex.getMessage(), ex);
            }
            String host = sslServerName.length() > 0 ? sslServerName : remoteHost;
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, remotePort, true);
            ssl.setUseClientMode(sslClientMode && server == null);
            if (sslEnabledCipherSuites.length() > 0) {
                ssl.setEnabledCipherSuites(sslEnabledCipherSuites.split("\\s*,\\s*"));
            }
            ssl.startHandshake();
            socket = ssl;
            input = ssl.getInputStream();
            output = ssl.getOutputStream();
        }
    }

    /**
     * Writes what is buffered for the connection.
     */
    public void flushOutput() {
        notifyPendingLinks();
    }

    //--------------------------------------------------------------------------
    // settings

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String value) {
        remoteHost = value == null ? "" : value;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int value) {
        if (value < 0 || value > 65535) {
            throw new ApiException(202, "Invalid port number: " + value + ".");
        }
        remotePort = value;
    }

    public String getServerAddress() {
        return getRemoteHost();
    }

    public void setServerAddress(String value) {
        setRemoteHost(value);
    }

    public void setHost(String value) {
        setRemoteHost(value);
    }

    public int getPort() {
        return getRemotePort();
    }

    public void setPort(int value) {
        setRemotePort(value);
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String value) {
        localHost = value == null ? "" : value;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int value) {
        localPort = value;
    }

    public String getBrokerUri() {
        return brokerUri;
    }

    public void setBrokerUri(String value) {
        brokerUri = value == null ? "" : value;
    }

    /**
     * The key the connection's data is sent under.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        key = value == null ? "" : value;
    }

    public void setState(int value) {
        state = value;
    }

    /**
     * True once a remote host is set, so the connection knows where to send.
     */
    public boolean isInitialized() {
        return remoteHost.length() > 0;
    }

    /**
     * The timeout of blocking operations in seconds; 0 waits without limit.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    public int getBlockingTimeout() {
        return timeout;
    }

    public void setBlockingTimeout(int value) {
        timeout = value;
    }

    public void setKeepAliveTimeout(int value) {
        timeout = value;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int value) {
        connectTimeout = value;
    }

    /**
     * After this many seconds without incoming data the connection is closed; 0 never.
     */
    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int value) {
        idleTimeout = value;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int value) {
        keepAliveInterval = value;
    }

    /**
     * How long one poll for incoming data waits, in milliseconds.
     */
    void setWaitTime(int msec) {
        waitTime = msec > 0 ? msec : 1;
    }

    /**
     * The TCP options of the socket: 1 turns off the delay of small writes, 2 keeps the link
     * alive.
     */
    public void setTransportFlags(int value) {
        transportFlags = value;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean value) {
        sslEnabled = value;
        updateDefaultPort();
    }

    public String getSocketOptions() {
        return socketOptions;
    }

    public void setSocketOptions(String value) {
        socketOptions = value == null ? "" : value;
    }

    public FirewallSettings getFirewall() {
        return firewall;
    }

    public void setFirewall(FirewallSettings value) {
        firewall = value;
    }

    /**
     * The certificate the connection presents.
     */
    public X509Certificate getSslCert() {
        return sslCert;
    }

    public void setSslCert(X509Certificate value) {
        sslCert = value;
    }

    /**
     * The certificate the remote host presented in the TLS handshake, or null.
     */
    public X509Certificate getSslServerCert() {
        if (!(socket instanceof SSLSocket)) {
            return null;
        }
        try {
            Certificate[] chain = ((SSLSocket) socket).getSession().getPeerCertificates();
            if (chain.length > 0 && chain[0] instanceof X509Certificate) {
                return (X509Certificate) chain[0];
            }
        } catch (IOException ex) {
            // the peer is not verified
        }
        return null;
    }

    @Override
    public void setEncoding(String encoding) {
        super.setEncoding(encoding);
    }

    void setPacketSender(StreamListener2 sender) {
        packetSender = sender;
    }

    //--------------------------------------------------------------------------
    // properties

    /**
     * Handles the settings of the connection and passes the rest on to configure.
     */
    @Override
    protected String handleProperty(PropertyRequest request) {
        if (request.matchesName("ConnectTimeout")) {
            if (request.isValueless()) {
                return getConnectTimeout() + "";
            }
            setConnectTimeout(request.getIntegerValue());
        } else if (request.matchesName("Timeout")) {
            if (request.isValueless()) {
                return getTimeout() + "";
            }
            setTimeout(request.getIntegerValue());
        } else if (request.matchesName("IdleTimeout")) {
            if (request.isValueless()) {
                return getIdleTimeout() + "";
            }
            setIdleTimeout(request.getIntegerValue());
        } else if (request.matchesName("LocalHost")) {
            if (request.isValueless()) {
                return getLocalHost();
            }
            setLocalHost(request.getValue());
        } else if (request.matchesName("LocalPort")) {
            if (request.isValueless()) {
                return getLocalPort() + "";
            }
            setLocalPort(request.getIntegerValue());
        } else if (request.matchesName("SSLEnabled")) {
            if (request.isValueless()) {
                return isSslEnabled() + "";
            }
            setSslEnabled(request.getBooleanValue());
        } else {
            return configure(request);
        }
        return "";
    }

    protected String configure(PropertyRequest info) {
        return getProperty(info);
    }

    /**
     * The last handler of the connection's own chain; the settings every component shares follow.
     */
    protected String getProperty(PropertyRequest property) {
        return super.handleProperty(property);
    }

    //--------------------------------------------------------------------------
    // connecting

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isOpen() {
        return connected;
    }

    public void connect(String host, int port) {
        setRemoteHost(host);
        setRemotePort(port);
        setNetworkConnected(true);
    }

    public void setConnected(boolean value) {
        setNetworkConnected(value);
    }

    /**
     * The second flag is kept for the callers; the connection is always opened and closed before
     * the call returns.
     */
    public void setConnected(boolean value, boolean wait) {
        setNetworkConnected(value);
    }

    /**
     * Opens the connection to the remote host and port, or closes it.
     */
    public void setNetworkConnected(boolean value) {
        if (value) {
            if (!connected) {
                open();
            }
        } else if (connected) {
            shutdown(false, false);
        }
    }

    private void open() {
        if (remoteHost.length() == 0) {
            throw new ApiException(1117, "No remote host is set.");
        }
        connecting = true;
        Socket s = new Socket();
        socket = s;
        try {
            if (localHost.length() > 0 || localPort > 0) {
                s.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort)
                        : new InetSocketAddress(localPort));
            }
            s.setTcpNoDelay((transportFlags & 1) != 0);
            s.setKeepAlive(keepAlive || (transportFlags & 2) != 0);
            s.connect(new InetSocketAddress(remoteHost, remotePort),
                    (connectTimeout > 0 ? connectTimeout : timeout) * 1000);
            input = s.getInputStream();
            output = s.getOutputStream();
            if (sslEnabled) {
                startSsl();
            }
            connected = true;
            lastActivity = System.currentTimeMillis();
        } catch (IOException ex) {
            closeSocket();
            ApiException error = new ApiException(1101, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + ex.getMessage());
            setLastError(error);
            onConnect(error.getErrorCode(), error.getMessage());
            throw error;
        } finally {
            connecting = false;
        }
        onConnect(0, "OK");
        onConnectionStatus("Connected to " + remoteHost, remotePort, "OK", "");
        onWriteComplete();
    }

    /**
     * Opens a connection to the host and port and closes it at once, so that the remote side
     * ends the session it keeps for that port.
     */
    public void killSession(String host, int port) {
        connect(host, port);
        close();
    }

    //--------------------------------------------------------------------------
    // closing

    public void disconnect() {
        shutdown(false, false);
    }

    /**
     * With abort set the connection is closed without a closing event.
     */
    public void disconnect(boolean abort) {
        shutdown(abort, false);
    }

    public void close() {
        shutdown(false, false);
    }

    public void closeConnection() {
        shutdown(false, false);
    }

    public void sendDisconnect() {
        shutdown(false, false);
    }

    /**
     * Closes the connection; unless discardData is set, output still buffered is written first,
     * and unless abort is set the disconnect event is raised.
     */
    public void shutdown(boolean abort, boolean discardData) {
        boolean wasConnected;
        synchronized (lock) {
            wasConnected = connected;
            if (!discardData && output != null) {
                try {
                    output.flush();
                } catch (IOException ex) {
                    // the connection is closed below anyway
                }
            }
            closeSocket();
        }
        if (wasConnected && !abort) {
            onDisconnect(0, "");
        }
    }

    /**
     * Closes the socket at once; no event is raised.
     */
    public void closeSocket() {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    /**
     * Writes what is buffered, ends the writer's work and closes the connection.
     */
    @Override
    public void finish() {
        super.finish();
        shutdown(false, false);
    }

    //--------------------------------------------------------------------------
    // sending

    public void sendBytes(byte[] data) {
        sendRange(data, 0, data.length);
    }

    private void sendRange(byte[] data, int offset, int length) {
        synchronized (lock) {
            if (!connected || output == null) {
                throw new ApiException(1117, "Action impossible while not connected.");
            }
            bytesSent = 0;
            try {
                output.write(data, offset, length);
                output.flush();
                bytesSent = length;
            } catch (IOException ex) {
                ApiException error = new ApiException(1120, "Connection dropped by remote host: " + ex.getMessage());
                setLastError(error);
                closeSocket();
                onDisconnect(error.getErrorCode(), error.getMessage());
                throw error;
            }
        }
    }

    public void sendRaw(byte[] data) {
        sendBytes(data);
    }

    public void transmit(byte[] data) {
        sendBytes(data);
    }

    public void queueBytes(byte[] data) {
        sendBytes(data);
    }

    public void sendText(String text) {
        sendBytes(encoder.encode(text));
    }

    /**
     * Sends size bytes of data from the offset, opening the connection first when it is closed.
     */
    public void write(byte[] data, int offset, int size) {
        if (!connected) {
            setNetworkConnected(true);
        }
        sendRange(data, offset, size);
    }

    public void writeByte(int value) {
        write(new byte[] {(byte) value}, 0, 1);
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public void sendStream(InputStream stream) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = stream.read(buffer)) > 0) {
                sendRange(buffer, 0, n);
            }
        } catch (IOException ex) {
            throw new ApiException(1123, "Cannot read the data to send: " + ex.getMessage());
        }
    }

    public void sendFile(String fileName) {
        try (InputStream stream = new FileInputStream(fileName)) {
            sendStream(stream);
        } catch (IOException ex) {
            throw new ApiException(1124, "Cannot open the file \"" + fileName + "\": " + ex.getMessage());
        }
    }

    /**
     * Ends the exchange of one packet: the count of the last send is cleared and the threads
     * waiting on the lock for the answer are woken.
     */
    public void finishPacket(boolean abort, boolean discardData) {
        synchronized (lock) {
            bytesSent = 0;
            PlatformUtils.notifyAllOn(lock);
        }
        if (abort) {
            shutdown(true, discardData);
        }
    }

    /**
     * How many bytes of the last send were written.
     */
    public int getBytesSent() {
        return bytesSent;
    }

    public int getBytesWritten() {
        return bytesSent;
    }

    public int getPartialSendCount() {
        return bytesSent;
    }

    /**
     * Sends are written through before they return, so the connection can take more data
     * whenever it is open.
     */
    public boolean isWritable() {
        return connected;
    }

    public boolean isIdle() {
        return isWritable();
    }

    /**
     * Readies the connection for a send: the error of the last one is cleared.
     */
    public void prepareSend() {
        setLastError((Exception) null);
    }

    /**
     * Takes the calling thread as the one that services the connection, and clears the last
     * error.
     */
    public void startOperation() {
        ownerThread = Thread.currentThread();
        ioThread = ownerThread;
        setLastError((Exception) null);
    }

    //--------------------------------------------------------------------------
    // receiving

    public boolean isReceiving() {
        return receiving;
    }

    /**
     * While off, incoming data stays in the socket and no data event is raised.
     */
    public void setReceiving(boolean value) {
        receiving = value;
    }

    public void doEvents() {
        processEvents(waitTime);
    }

    public void pollOnce() {
        doEvents();
    }

    @Override
    protected void processEvents(int timeout) {
        serviceConnection(timeout);
    }

    /**
     * Waits up to timeoutMillis for incoming data, raises the data event for what came, and
     * checks the idle timeout.
     */
    void serviceConnection(int timeoutMillis) {
        if (ownerThread == null) {
            ownerThread = Thread.currentThread();
            ioThread = ownerThread;
        }
        Socket s;
        InputStream in;
        synchronized (lock) {
            if (!connected || input == null || !receiving) {
                return;
            }
            s = socket;
            in = input;
        }
        // The read runs outside the lock, so other threads can send while it waits.
        byte[] data = null;
        byte[] buffer = new byte[16384];
        try {
            s.setSoTimeout(timeoutMillis > 0 ? timeoutMillis : 1);
            int n = in.read(buffer);
            if (n < 0) {
                closeSocket();
            } else {
                data = new byte[n];
                System.arraycopy(buffer, 0, data, 0, n);
                lastActivity = System.currentTimeMillis();
            }
        } catch (SocketTimeoutException ex) {
            data = new byte[0];
        } catch (IOException ex) {
            if (!connected) {
                // closed by this side meanwhile
                return;
            }
            ApiException error = new ApiException(1120, "Connection dropped by remote host: " + ex.getMessage());
            setLastError(error);
            closeSocket();
            onDisconnect(error.getErrorCode(), error.getMessage());
            return;
        }
        if (data == null) {
            onDisconnect(0, "Connection closed by remote host.");
            return;
        }
        if (data.length > 0) {
            onDataIn(data, false);
        }
        onIdle(0);
    }

    /**
     * Called on every poll; closes the connection when nothing came in for the idle timeout.
     */
    void onIdle(int ticks) {
        checkIdle();
    }

    public void checkIdleTimeout() {
        checkIdle();
    }

    void checkTimeouts(int includeTimerNotification) {
        checkIdle();
    }

    private void checkIdle() {
        if (connected && idleTimeout > 0 && System.currentTimeMillis() - lastActivity > idleTimeout * 1000L) {
            closeSocket();
            onDisconnect(201, "Idle timeout.");
        }
    }

    /**
     * The queued events of the connection are run by the thread that services it; this wakes that
     * thread and gives it one wait of the lock.
     */
    protected void waitForEvents() {
        synchronized (lock) {
            PlatformUtils.notifyAllOn(lock);
            PlatformUtils.waitOn(lock, 20);
        }
    }

    protected void waitForIo() {
        waitForEvents();
    }

    //--------------------------------------------------------------------------
    // errors and state

    public void setLastError(Exception error) {
        pendingError = error;
        lastError = error;
    }

    /**
     * Records the error and raises the error event with its code and message.
     */
    public void reportError(Exception error) {
        setLastError(error);
        int code = error instanceof SqlException ? ((SqlException) error).getErrorCode() : -1;
        onError(code, error.getMessage());
    }

    public void handleException(Exception error) {
        reportError(error);
    }

    public void onException(Exception error) {
        reportError(error);
    }

    /**
     * Writes what is still buffered and restores the defaults of the transfer state; the
     * connection stays open.
     */
    public void reset() {
        notifyPendingLinks();
        resetState();
    }

    public void resetState() {
        clearState();
    }

    protected void clearState() {
        setLastError((Exception) null);
        bytesSent = 0;
        state = 0;
        receiving = true;
        resetTransfer();
    }

    /**
     * The transfer state kept by the connection is the count of the last send.
     */
    public void resetTransfer() {
        bytesSent = 0;
    }

    /**
     * Called whenever TLS is turned on or off, so that a protocol class can switch the remote port
     * between its plain and its TLS port. The connection itself speaks no protocol with a
     * well-known port, so it has nothing to switch.
     */
    public void updateDefaultPort() {
    }

    //--------------------------------------------------------------------------
    // events passed to the listener; DeferredOperation runs them later under the state lock

    /**
     * Passes a text to the listener.
     */
    public void sendQuery(String text) {
        if (listener != null) {
            listener.onText(text);
        }
    }

    public void handleMessage(String text) {
        sendQuery(text);
    }

    /**
     * Passes a block of data with its type, name, offset and column flags to the listener.
     */
    public void sendBlob(byte[] blob, String mimetype, String filename, String offset, boolean[] columnTypes) {
        if (listener != null) {
            listener.onPayload(blob, mimetype, filename, offset, columnTypes);
        }
    }

    public void handleRecord(byte[] row, String accountPath, String department, String accountName, boolean[] flags) {
        sendBlob(row, accountPath, department, accountName, flags);
    }

    /**
     * Ends the connection with the error, or without one when it is null.
     */
    public void sendClose(ApiException error) {
        shutdown(false, false);
        if (error != null) {
            onError(error.getErrorCode(), error.getMessage());
        }
    }

    /**
     * Passes the error to the listener as a warning: the work it ended is undone, the connection
     * stays.
     */
    public void sendRollback(ApiException error) {
        if (listener != null && error != null) {
            listener.onWarning(error.getErrorCode(), error.getMessage());
        }
    }

    /**
     * Passes an error met while working on the two values to the error event; the values
     * themselves stay with the caller.
     */
    public void sendBind(ApiException error, Object value1, Object value2) {
        if (error != null) {
            onError(error.getErrorCode(), error.getMessage());
        }
    }

    public void handleError(SqlException error, Object row, Object account) {
        if (error != null) {
            onError(error.getErrorCode(), error.getMessage());
        }
    }

    /**
     * Passes a named event with the code and text of the error, if any, to the listener.
     */
    public void sendNamed(String name, ApiException error) {
        if (listener != null) {
            listener.onNamedEvent(name, error == null ? 0 : error.getErrorCode(), error == null ? "" : error.getMessage());
        }
    }

    /**
     * The work in progress was cancelled: the error goes to the error event and the transfer
     * state is cleared.
     */
    public void sendCancel(ApiException error) {
        resetTransfer();
        if (error != null) {
            onError(error.getErrorCode(), error.getMessage());
        }
    }

    //--------------------------------------------------------------------------
    // events

    public void onDataIn(byte[] buffer, boolean urgent) {
        receive(buffer, urgent);
    }

    public void receive(byte[] buff, boolean filtered) {
        receiveBytes(buff, filtered);
    }

    public void receiveBytes(byte[] data, boolean datagram) {
        onBytesReceived(data, datagram);
    }

    public void onBytesReceived(byte[] buffer, boolean autoAccept) {
        if (packetSender != null) {
            packetSender.onBytes(buffer, autoAccept);
        } else if (server != null) {
            server.forwardBytes(connectionId, buffer, autoAccept);
        } else if (listener != null) {
            listener.onBytes(buffer, autoAccept);
        }
    }

    public void onConnect(int errorCode, String errorDescription) {
        onStatus(errorCode, errorDescription);
    }

    public void onStatus(int StatusCode, String StatusText) {
        onOperationResult(StatusCode, StatusText);
    }

    public void onOperationResult(int result, String description) {
        if (listener != null) {
            listener.onMessage(result, description);
        }
    }

    public void onConnectionStatus(String host, int port, String errorDescription, String nativeError) {
        onEvent(host, port, errorDescription, nativeError);
    }

    public void onEvent(String label, int value, String text, String extra) {
        onMessageArrived(label, value, text, extra);
    }

    public void onMessageArrived(String message, int i, String s2, String s) {
        if (listener != null) {
            listener.onNamedEvent(message, i, s2);
        }
    }

    public void onDisconnect(int errorCode, String errorDescription) {
        onCloseEvent(errorCode, errorDescription);
    }

    public void onCloseEvent(int StatusCode, String StatusText) {
        onConnectionLost(StatusCode, StatusText);
    }

    public void onConnectionLost(int errorCode, String errorMessage) {
        if (server != null) {
            server.removeConnection(connectionId, errorCode, errorMessage);
        } else if (listener != null) {
            if (errorCode != 0) {
                listener.onFailure(errorCode, errorMessage);
            }
            listener.onDone();
        }
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        onFault(errorCode, errorDescription);
    }

    public void onFault(int FaultCode, String FaultText) {
        if (server != null) {
            server.reportError(connectionId, FaultCode, FaultText);
        } else if (listener != null) {
            listener.onFailure(FaultCode, FaultText);
        } else if (packetSender != null) {
            packetSender.onFailure(FaultCode, FaultText);
        }
    }

    public void onWriteComplete() {
        notifyPendingLinks();
    }

    /**
     * Raised when the connection can take data: what is still buffered in the output is written.
     */
    public void notifyPendingLinks() {
        synchronized (lock) {
            if (output != null) {
                try {
                    output.flush();
                } catch (IOException ex) {
                    setLastError(ex);
                }
            }
        }
    }

    public void onLog(int level, String message, String category) {
        if (listener != null && level <= getLogLevel()) {
            listener.onText(message);
        }
    }
}
