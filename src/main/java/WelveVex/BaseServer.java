package WelveVex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The listening side of a TCP server: it binds a server socket to the local host and port when it
 * is activated, accepts clients on a thread of its own and hands each socket to acceptClient, and
 * keeps the socket and TLS settings that the server passes on to the connections it accepts.
 */
public class BaseServer extends BaseControl {

    /**
     * The bytes a server passes to every new connection before any are set.
     */
    public static final byte[] DEFAULT_SERVER_BYTES = new byte[0];

    /**
     * The object the server was created for.
     */
    protected final Object component;
    /**
     * Set once the server is disposed; it cannot be activated again.
     */
    protected boolean disposed = false;
    /**
     * Set when the listening socket is provided from outside; the server then creates none.
     */
    protected boolean customListener = false;
    /**
     * Whether the accept and client threads are daemon threads.
     */
    protected boolean daemon = true;
    /**
     * The TLS client mode connections get before the server's own setting is applied.
     */
    protected boolean defaultSslClientMode = false;
    /**
     * Whether data from the clients is passed on as bytes, and data to them sent as bytes.
     */
    protected boolean receiveBinary = false;
    protected boolean transmitBinary = true;

    private ServerSocket listener = null;
    private Thread acceptThread = null;
    private boolean active = false;
    private int callbackMode = 0;

    private String localHost = "";
    private int localPort = 0;
    private String remoteHost = "";
    private String firewallHost = "";
    private int firewallPort = 0;
    private boolean linger = true;
    private int lingerTime = 0;
    private int socketTimeout = 0;
    private String socketOptions = "";
    private boolean keepAlive = false;
    private int bufferSize = 16384;
    private int bufferLimit = 65536;
    private int ipVersion = 0;
    private int caseMode = 0;
    private int debugLevel = 0;

    private String sslProvider = "";
    private String sslCertStore = "";
    private String sslCertStoreType = "PKCS12";
    private String sslCertStorePassword = "";
    private String sslCertSubject = "";
    private String sslCertFile = "";
    private String sslServerName = "";
    private String sslTrustedCerts = "";
    private int sslCipherStrength = 0;
    private String sslEnabledCipherSuites = "";
    private int sslEnabledProtocols = 0;
    private int sslSecurityFlags = 0;
    private boolean sslClientMode = false;
    private boolean sslVerifyPeer = false;
    // 0 automatic, 1 implicit, 2 explicit, 3 none
    private int sslMode = 3;
    private boolean sslEnabled = false;
    private CertificateInfo certificate = null;

    public BaseServer(Object componentObject, Object homeComponent) {
        super(homeComponent);
        this.component = componentObject;
    }

    //--------------------------------------------------------------------------
    // the hooks of the server

    /**
     * Restores the default settings.
     */
    public void restoreDefaults() {
        localHost = "";
        localPort = 0;
        sslMode = 3;
        sslEnabled = false;
        certificate = null;
    }

    /**
     * Whether one more client can be accepted; the base server takes any number.
     */
    protected boolean hasCapacity() {
        return true;
    }

    /**
     * Takes the socket of a new client; returns false when the client is refused, and the
     * socket is then closed. The base server refuses every client.
     */
    protected boolean acceptClient(Socket connection) throws ApiException {
        return false;
    }

    /**
     * Reports an error of the server itself.
     */
    public void reportError(int code, String text) {
        onError(code, text);
    }

    /**
     * Called by the accept thread about once a second; the base server pumps the events that
     * wait.
     */
    void checkTimeouts(int includeTimerNotification) throws ApiException {
        processEvents(0);
    }

    /**
     * Marks the server disposed; with mode set it also stops listening.
     */
    public void setDisposing(boolean mode) {
        if (mode) {
            try {
                activate(false);
            } catch (ApiException ex) {
                // the server is disposed anyway
            }
        }
        disposed = mode;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The settings every server shares; the others go on to the component's.
     */
    protected String processProperty(PropertyRequest propertyRequest) throws ApiException {
        if (propertyRequest.matchesName("LocalHost")) {
            if (propertyRequest.isValueless()) {
                return getLocalHost();
            }
            setLocalHost(propertyRequest.getValue());
        } else if (propertyRequest.matchesName("LocalPort")) {
            if (propertyRequest.isValueless()) {
                return "" + getLocalPort();
            }
            setLocalPort(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("SSLStartMode")) {
            if (propertyRequest.isValueless()) {
                return "" + getSslMode();
            }
            setSslMode(propertyRequest.getIntegerValue());
        } else if (propertyRequest.matchesName("SocketTimeout")) {
            if (propertyRequest.isValueless()) {
                return "" + getSocketTimeout();
            }
            setSocketTimeout(propertyRequest.getIntegerValue());
        } else {
            return handleProperty(propertyRequest);
        }
        return "";
    }

    @Override
    public String config(String setting) {
        return processProperty(new PropertyRequest(setting));
    }

    //--------------------------------------------------------------------------
    // listening

    /**
     * Starts listening on the local host and port, or stops.
     */
    public void activate(boolean flag) throws ApiException {
        synchronized (lock) {
            if (flag) {
                if (disposed) {
                    throw new ApiException(1117, "The server is disposed.");
                }
                if (listener != null) {
                    return;
                }
                try {
                    ServerSocket socket = new ServerSocket();
                    socket.setReuseAddress(true);
                    socket.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort)
                            : new InetSocketAddress(localPort));
                    socket.setSoTimeout(1000);
                    listener = socket;
                } catch (IOException ex) {
                    throw new ApiException(1104, "Cannot listen on port " + localPort + ": " + ex.getMessage());
                }
                if (localPort == 0) {
                    localPort = listener.getLocalPort();
                }
                acceptThread = new Thread(new Runnable() {
                    public void run() {
                        acceptLoop();
                    }
                });
                acceptThread.setDaemon(daemon);
                acceptThread.start();
            } else if (listener != null) {
                try {
                    listener.close();
                } catch (IOException ex) {
                    // the listener is dropped anyway
                }
                listener = null;
                acceptThread = null;
            }
        }
    }

    public void setListening(boolean value) throws ApiException {
        activate(value);
    }

    public boolean isListening() {
        return listener != null;
    }

    private void acceptLoop() {
        while (true) {
            ServerSocket socket = listener;
            if (socket == null) {
                return;
            }
            try {
                Socket client = socket.accept();
                boolean accepted = false;
                try {
                    accepted = hasCapacity() && acceptClient(client);
                } catch (ApiException ex) {
                    reportError(ex.getErrorCode(), ex.getMessage());
                }
                if (!accepted) {
                    client.close();
                }
            } catch (SocketTimeoutException ex) {
                // no client this second
            } catch (IOException ex) {
                if (listener == null) {
                    return;
                }
                reportError(1105, "Cannot accept a client: " + ex.getMessage());
            }
            try {
                checkTimeouts(0);
            } catch (ApiException ex) {
                reportError(ex.getErrorCode(), ex.getMessage());
            }
        }
    }

    /**
     * Prepares the TLS settings of the listener: the certificate is loaded from its store, so a
     * missing or unreadable store is found when the server is activated.
     */
    protected void createSslListener() throws ApiException {
        if (certificate == null && (sslCertStore.length() > 0 || sslCertFile.length() > 0)) {
            certificate = loadCertificate();
        }
    }

    private CertificateInfo loadCertificate() throws ApiException {
        String file = sslCertFile.length() > 0 ? sslCertFile : sslCertStore;
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance(sslCertStoreType.length() > 0 ? sslCertStoreType : "PKCS12");
            store.load(in, sslCertStorePassword.toCharArray());
        } catch (IOException | GeneralSecurityException ex) {
            throw new ApiException(271, "Cannot load the certificate store \"" + file + "\": " + ex.getMessage());
        }
        // The store opened: the certificate (the one of the subject, else the first with a key)
        // is read from it as the store type says (2 PFX file, 4 JKS file).
        int type = sslCertStoreType.equalsIgnoreCase("JKS") ? 4 : 2;
        return new CertificateInfo(type, file, sslCertStorePassword, sslCertSubject.length() > 0 ? sslCertSubject : "*");
    }

    /**
     * Waits a little, for the loops that wait on the clients.
     */
    protected void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The id the server is known by: the hash code of its listener.
     */
    public String getServerId() {
        return "" + hashCode();
    }

    /**
     * How events are raised: 0 on the thread that met them.
     */
    public void setCallbackMode(int mode) {
        callbackMode = mode;
    }

    public int getCallbackMode() {
        return callbackMode;
    }

    //--------------------------------------------------------------------------
    // the settings passed on to the connections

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
        if (value < 0 || value > 65535) {
            throw new ApiException(202, "Invalid port number: " + value + ".");
        }
        localPort = value;
    }

    public void setPort(int value) {
        setLocalPort(value);
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String value) {
        remoteHost = value == null ? "" : value;
    }

    public String getFirewallHost() {
        return firewallHost;
    }

    public void setFirewallHost(String value) {
        firewallHost = value == null ? "" : value;
    }

    public int getFirewallPort() {
        return firewallPort;
    }

    public void setFirewallPort(int value) {
        firewallPort = value;
    }

    public boolean isLinger() {
        return linger;
    }

    public void setLinger(boolean value) {
        linger = value;
    }

    public int getLingerTime() {
        return lingerTime;
    }

    public void setLingerTime(int value) {
        lingerTime = value;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int value) {
        socketTimeout = value;
    }

    public String getSocketOptions() {
        return socketOptions;
    }

    public void setSocketOptions(String value) {
        socketOptions = value == null ? "" : value;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    public int getBufferLimit() {
        return bufferLimit;
    }

    public void setBufferLimit(int value) {
        bufferLimit = value;
    }

    public int getIpVersion() {
        return ipVersion;
    }

    public void setIpVersion(int value) {
        ipVersion = value;
    }

    public int getCaseMode() {
        return caseMode;
    }

    public void setCaseMode(int value) {
        caseMode = value;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int value) {
        debugLevel = value;
    }

    public String getEncoding() {
        return encoder.getEncoding();
    }

    public String getSslProvider() {
        return sslProvider;
    }

    public void setSslProvider(String value) {
        sslProvider = value == null ? "" : value;
    }

    public String getSslCertStore() {
        return sslCertStore;
    }

    public void setSslCertStore(String value) {
        sslCertStore = value == null ? "" : value;
        certificate = null;
    }

    public String getSslCertStoreType() {
        return sslCertStoreType;
    }

    public void setSslCertStoreType(String value) {
        sslCertStoreType = value == null ? "" : value;
        certificate = null;
    }

    public String getSslCertStorePassword() {
        return sslCertStorePassword;
    }

    public void setSslCertStorePassword(String value) {
        sslCertStorePassword = value == null ? "" : value;
        certificate = null;
    }

    public String getSslCertSubject() {
        return sslCertSubject;
    }

    public void setSslCertSubject(String value) {
        sslCertSubject = value == null ? "" : value;
    }

    public String getSslCertFile() {
        return sslCertFile;
    }

    public void setSslCertFile(String value) {
        sslCertFile = value == null ? "" : value;
        certificate = null;
    }

    public String getSslServerName() {
        return sslServerName;
    }

    public void setSslServerName(String value) {
        sslServerName = value == null ? "" : value;
    }

    public String getSslTrustedCerts() {
        return sslTrustedCerts;
    }

    public void setSslTrustedCerts(String value) {
        sslTrustedCerts = value == null ? "" : value;
    }

    public int getSslCipherStrength() {
        return sslCipherStrength;
    }

    public void setSslCipherStrength(int value) {
        sslCipherStrength = value;
    }

    public String getSslEnabledCipherSuites() {
        return sslEnabledCipherSuites;
    }

    public void setSslEnabledCipherSuites(String value) {
        sslEnabledCipherSuites = value == null ? "" : value;
    }

    public int getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    public void setSslEnabledProtocols(int value) {
        sslEnabledProtocols = value;
    }

    public int getSslSecurityFlags() {
        return sslSecurityFlags;
    }

    public void setSslSecurityFlags(int value) {
        sslSecurityFlags = value;
    }

    /**
     * The security flags a new connection starts with: none.
     */
    public int getDefaultSecurityFlags() {
        return 0;
    }

    public boolean isSslClientMode() {
        return sslClientMode;
    }

    public void setSslClientMode(boolean value) {
        sslClientMode = value;
    }

    public boolean getSslVerifyPeer() {
        return sslVerifyPeer;
    }

    public void setSslVerifyPeer(boolean value) {
        sslVerifyPeer = value;
    }

    /**
     * When TLS starts on an accepted connection: 0 automatic, 1 implicit, 2 explicit, 3 never.
     */
    public int getSslMode() {
        return sslMode;
    }

    public void setSslMode(int value) throws ApiException {
        if (value < 0 || value > 3) {
            throw new ApiException(202, "Invalid SSL start mode: " + value + ".");
        }
        sslMode = value;
        sslEnabled = value == 0 || value == 1;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    /**
     * The certificate and key the server presents, or null when none is set; it is loaded from
     * the certificate store or file on first use.
     */
    public CertificateInfo getCertificate() {
        if (certificate == null && (sslCertStore.length() > 0 || sslCertFile.length() > 0)) {
            try {
                certificate = loadCertificate();
            } catch (ApiException ex) {
                return null;
            }
        }
        return certificate;
    }

    public void setCertificate(CertificateInfo value) {
        certificate = value;
    }

    /**
     * The password of the server's certificate store.
     */
    public String getPassword() {
        return sslCertStorePassword;
    }

    public void setPassword(String value) {
        setSslCertStorePassword(value);
    }
}
