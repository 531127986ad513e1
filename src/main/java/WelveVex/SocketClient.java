package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TCP client socket that SecureSocketClient drives: it connects to the remote host and port
 * (directly or through a SOCKS proxy), optionally over TLS, sends bytes, and reads on a thread of
 * its own. It tells its listener of each event: onEvent when connected, onNamedEvent for a status
 * change, onBytes for data received (getPacketSize is the length of that data), onAlert when
 * disconnected, onNotice for an error, onEnd when ready to send, onEntry to accept or reject the
 * server's certificate and onText for TLS status.
 */
class SocketClient {
    private final RowEventSink listener;
    private final Hashtable<String, String> settings = new Hashtable<String, String>();

    private String remoteHost;
    private int remotePort;
    private String localAddress;
    private int localPort;
    private String proxyHost;
    private String sslStartMode = "NONE";
    private boolean useSsl;
    private int timeout;
    private int socketTimeout;

    private int clientCertType;
    private String clientCertStore;
    private String clientCertPassword;
    private String clientCertSubject;
    private String trustedServerCert;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Thread reader;
    private volatile boolean connected;
    private volatile int packetSize;
    private volatile int receivedCount;
    private volatile String lastStatus = "";

    public SocketClient(RowEventSink listener) {
        this.listener = listener;
    }

    /**
     * A "Name=value" setting is stored and "" returned; a bare name returns the stored value, or ""
     * when it is not set. Names are case-insensitive.
     */
    public String getSetting(String option) {
        return setting(this.settings, option);
    }

    /** getSetting on the given settings; SslSocket's config uses it too. */
    static String setting(Hashtable<String, String> settings, String option) {
        if (option == null) {
            return "";
        }
        int eq = option.indexOf('=');
        if (eq < 0) {
            String value = settings.get(option.trim().toLowerCase());
            return value == null ? "" : value;
        }
        settings.put(option.substring(0, eq).trim().toLowerCase(), option.substring(eq + 1));
        return "";
    }

    /**
     * Whether the connection uses TLS; turned on while connected, TLS starts at once.
     */
    public void setAutoFlush(boolean useSsl) {
        this.useSsl = useSsl;
        if (useSsl && this.connected && !(this.socket instanceof SSLSocket)) {
            try {
                startTls();
            } catch (Exception ex) {
                fail(ex);
            }
        }
    }

    /** The remote host. */
    public void setHostName(String host) {
        this.remoteHost = host;
    }

    /** The remote host, as setHostName. */
    public void setProxyPassword(String host) {
        this.remoteHost = host;
    }

    /** The remote port. */
    public void setWindowSize(int port) {
        this.remotePort = port;
    }

    /**
     * The TLS start mode: NONE, IMPLICIT (TLS as soon as connected), EXPLICIT or AUTOMATIC (TLS when
     * turned on with setAutoFlush).
     */
    public void setSslMode(String mode) {
        this.sslStartMode = mode == null ? "NONE" : mode;
    }

    /** The connect and receive timeout in seconds; 0 waits without limit. */
    public void setMaxConnections(int seconds) {
        this.timeout = seconds;
    }

    public int getMaxConnections() {
        return this.timeout;
    }

    /** The read timeout of the socket in seconds; 0 waits without limit. */
    public void setProxyType(int seconds) {
        this.socketTimeout = seconds;
        if (this.socket != null) {
            try {
                this.socket.setSoTimeout(seconds * 1000);
            } catch (IOException ex) {
                fail(ex);
            }
        }
    }

    /** The local address to bind to; empty binds to any. */
    public void setDescription(String address) {
        this.localAddress = address;
    }

    /** The local port to bind to; 0 lets the system choose. */
    public void setProxyPort(int port) {
        this.localPort = port;
    }

    /** A SOCKS proxy as host or host:port (port 1080 when not given); empty connects directly. */
    public void setProxyUser(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * The TLS client certificate: store type (as SSLClientCertType: 2 PFX file, 3 PFX blob in Base64,
     * 4 JKS file, 5 JKS blob in Base64, 6 PEM key file, 7 PEM key blob, ...), store, password and
     * subject ("*" or empty for any).
     */
    public void setServerCredentialsFull(int storeType, String store, String password, String subject) {
        this.clientCertType = storeType;
        this.clientCertStore = store;
        this.clientCertPassword = password;
        this.clientCertSubject = subject;
    }

    /** The server certificate to trust, from a file of PEM or DER certificates. */
    public void setClientCredentials(String file) throws Exception {
        if (!new java.io.File(file).isFile()) {
            throw new IOException("The certificate file '" + file + "' does not exist.");
        }
        this.trustedServerCert = file;
    }

    /** The server certificate to trust, given as PEM text; the store type, password and subject are not used for it. */
    public void setClientCredentialsFull(int storeType, String certificate, String password, String subject) {
        this.trustedServerCert = certificate;
    }

    public boolean isCompressed() {
        return this.connected;
    }

    /** Connects (true) or disconnects (false). */
    public void setCompressed(boolean connect) {
        if (connect && !this.connected) {
            try {
                connect();
            } catch (Exception ex) {
                fail(ex);
            }
        } else if (!connect && this.connected) {
            disconnect(0, "Disconnected by request.");
        }
    }

    /**
     * Sends what is buffered and checks the connection: one the server has closed is reported as
     * disconnected.
     */
    public void resetState() {
        if (!this.connected) {
            return;
        }
        try {
            this.out.flush();
        } catch (IOException ex) {
            disconnect(1, ex.getMessage());
        }
    }

    public void flush() {
        if (this.out == null) {
            return;
        }
        try {
            this.out.flush();
        } catch (IOException ex) {
            fail(ex);
        }
    }

    /** Closes the connection at once, without events. */
    public void abort() {
        closeQuietly();
    }

    /** Disconnects and releases the socket. */
    public void dispose() {
        if (this.connected) {
            disconnect(0, "Disposed.");
        } else {
            closeQuietly();
        }
    }

    /** The number of bytes received since connecting. */
    public int getBufferSize() {
        return this.receivedCount;
    }

    /** The text of the last status or error event. */
    public String getTertiaryStoreSerial() {
        return this.lastStatus;
    }

    /** The length of the data handed on in the current onBytes event. */
    public int getPacketSize() {
        return this.packetSize;
    }

    /** Sends the bytes; an error is reported with onNotice and ends the connection. */
    public void setPayloadRange(byte[] data, int offset, int length) {
        if (!this.connected) {
            fail(new IOException("The socket is not connected."));
            return;
        }
        try {
            this.out.write(data, offset, length);
            this.out.flush();
        } catch (IOException ex) {
            fail(ex);
            disconnect(1, ex.getMessage());
        }
    }

    private void connect() throws Exception {
        Proxy proxy = Proxy.NO_PROXY;
        if (this.proxyHost != null && this.proxyHost.length() > 0) {
            int colon = this.proxyHost.lastIndexOf(':');
            String host = colon > 0 ? this.proxyHost.substring(0, colon) : this.proxyHost;
            int port = colon > 0 ? Integer.parseInt(this.proxyHost.substring(colon + 1)) : 1080;
            proxy = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(host, port));
        }
        InetSocketAddress target;
        if (proxy != Proxy.NO_PROXY) {
            target = InetSocketAddress.createUnresolved(this.remoteHost, this.remotePort);
        } else {
            target = new InetSocketAddress(resolve(this.remoteHost), this.remotePort);
        }

        Socket s = new Socket(proxy);
        if ((this.localAddress != null && this.localAddress.length() > 0) || this.localPort > 0) {
            InetAddress local = this.localAddress == null || this.localAddress.length() == 0 ? null : InetAddress.getByName(this.localAddress);
            s.bind(new InetSocketAddress(local, this.localPort));
        }
        int bufferSize = parseInt(getSetting("InBufferSize"), 0);
        if (bufferSize > 0) {
            s.setReceiveBufferSize(bufferSize);
        }
        s.setTcpNoDelay(true);
        s.connect(target, this.timeout * 1000);
        s.setSoTimeout(this.socketTimeout * 1000);
        this.socket = s;
        this.in = s.getInputStream();
        this.out = s.getOutputStream();
        this.receivedCount = 0;
        this.connected = true;
        status("Connected to " + this.remoteHost + ":" + this.remotePort + ".");
        this.listener.onEvent(0, "");

        if (this.useSsl || "IMPLICIT".equalsIgnoreCase(this.sslStartMode)) {
            startTls();
        }
        startReader();
        this.listener.onEnd();
    }

    private InetAddress resolve(String host) throws IOException {
        boolean ipv6 = "true".equalsIgnoreCase(getSetting("UseIPv6"));
        for (InetAddress address : InetAddress.getAllByName(host)) {
            if ((address instanceof java.net.Inet6Address) == ipv6) {
                return address;
            }
        }
        return InetAddress.getByName(host);
    }

    /**
     * Upgrades the connection to TLS. The server's certificate goes to the listener's onEntry
     * with the trust check's verdict, which the listener may change; a rejected certificate ends
     * the handshake.
     */
    private void startTls() throws Exception {
        this.out.flush();
        String trusted = this.trustedServerCert;
        if (trusted == null || trusted.length() == 0) {
            trusted = getSetting("SSLServerCACerts");
        }
        TrustManager asking = askingTrustManager(trustManager(trusted), this.listener::onEntry);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers(this.clientCertType, this.clientCertStore, this.clientCertPassword, this.clientCertSubject),
            new TrustManager[] { asking }, null);
        SSLSocket ssl = (SSLSocket)context.getSocketFactory().createSocket(this.socket, this.remoteHost, this.remotePort, true);
        ssl.setUseClientMode(true);
        this.listener.onText("Starting the TLS handshake.");
        ssl.startHandshake();
        this.listener.onText("TLS negotiated: " + ssl.getSession().getProtocol() + ", " + ssl.getSession().getCipherSuite() + ".");
        this.socket = ssl;
        this.in = ssl.getInputStream();
        this.out = ssl.getOutputStream();
    }

    /** Told of the server's certificate with the trust check's verdict, which it may change. */
    interface CertificateCheck {
        void check(byte[] cert, String subject, String issuer, String status, boolean[] accept);
    }

    /**
     * Hands the server's certificate to the check with the trust check's verdict; a rejected
     * certificate fails the handshake. SslSocket uses it too.
     */
    static X509TrustManager askingTrustManager(final X509TrustManager trust, final CertificateCheck check) {
        return new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                trust.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                boolean[] accept = new boolean[1];
                String status;
                try {
                    trust.checkServerTrusted(chain, authType);
                    accept[0] = true;
                    status = "OK";
                } catch (CertificateException ex) {
                    status = ex.getMessage();
                }
                X509Certificate cert = chain[0];
                check.check(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), status, accept);
                if (!accept[0]) {
                    throw new CertificateException("The server certificate was not accepted: " + status);
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return trust.getAcceptedIssuers();
            }
        };
    }

    /**
     * The trust check: the trusted server certificates given (a file, or PEM text; "*" accepts
     * any), else the JDK's trust store.
     */
    static X509TrustManager trustManager(String trusted) throws Exception {
        KeyStore store = null;
        if ("*".equals(trusted)) {
            return new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
        }
        if (trusted != null && trusted.length() > 0) {
            store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            InputStream data = trusted.contains("-----BEGIN")
                ? new ByteArrayInputStream(trusted.getBytes(StandardCharsets.US_ASCII))
                : new FileInputStream(trusted);
            try {
                int n = 0;
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(data)) {
                    store.setCertificateEntry("server" + n++, cert);
                }
            } finally {
                data.close();
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager)manager;
            }
        }
        throw new CertificateException("No X.509 trust manager is available.");
    }

    /**
     * The client certificate's key managers (as setServerCredentialsFull takes it); null without a
     * store. The certificate store reads every store type the SSLClientCertType property offers;
     * the subject picks the certificate ("*" or none takes the first; other text one whose subject
     * contains it), which is offered with its private key and chain. ConnectionWrapper uses it too.
     */
    static KeyManager[] keyManagers(int clientCertType, String clientCertStore, String clientCertPassword,
            String clientCertSubject) throws Exception {
        if (clientCertStore == null || clientCertStore.length() == 0) {
            return null;
        }
        KeyStoreCertificateStore certs = new KeyStoreCertificateStore();
        certs.setPassword(clientCertPassword);
        certs.storeEntry(clientCertType, clientCertStore.getBytes(StandardCharsets.UTF_8), clientCertPassword);
        String alias = certs.lookupBytes(clientCertSubject == null || clientCertSubject.length() == 0 ? "*" : clientCertSubject,
            CryptoConstants.EMPTY_BYTES).getGroupId();
        if (certs.getCertificate() == null) {
            throw new ApiException(272, "Cannot find specified certificate.");
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        if (certs.getPrivateKey(alias) != null) {
            store.setKeyEntry("client", certs.getPrivateKey(alias), new char[0], certs.getCertificateChain(alias));
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, new char[0]);
        return factory.getKeyManagers();
    }

    /**
     * Reads until the connection ends, handing each chunk to onBytes. The buffer is reused, so
     * only its first getPacketSize bytes belong to the current event.
     */
    private void startReader() {
        final InputStream input = this.in;
        int size = parseInt(getSetting("MaxLineLength"), 0);
        final byte[] buffer = new byte[size > 0 ? size : 65536];
        this.reader = new Thread(new Runnable() {
            public void run() {
                try {
                    int n;
                    while (connected && (n = input.read(buffer)) >= 0) {
                        if (n == 0) {
                            continue;
                        }
                        receivedCount += n;
                        packetSize = n;
                        listener.onBytes(buffer, false);
                    }
                    if (connected) {
                        disconnect(0, "The connection was closed by the server.");
                    }
                } catch (IOException ex) {
                    if (connected) {
                        fail(ex);
                        disconnect(1, ex.getMessage());
                    }
                }
            }
        }, "SocketClient " + this.remoteHost + ":" + this.remotePort);
        this.reader.setDaemon(!"false".equalsIgnoreCase(getSetting("UseDaemonThreads")));
        this.reader.start();
    }

    private synchronized void disconnect(int code, String description) {
        if (!this.connected) {
            return;
        }
        closeQuietly();
        status("Disconnected: " + description);
        this.listener.onAlert(code, description == null ? "" : description);
    }

    private void closeQuietly() {
        this.connected = false;
        Socket s = this.socket;
        this.socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void status(String text) {
        this.lastStatus = text;
        this.listener.onNamedEvent(text, 0, text);
    }

    private void fail(Exception ex) {
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        this.lastStatus = message;
        this.listener.onNotice(1, message);
    }

    private static int parseInt(String text, int defaultValue) {
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        String t = text.trim();
        try {
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return Integer.parseInt(t.substring(2), 16);
            }
            return Integer.parseInt(t);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
