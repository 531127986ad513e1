package WelveVex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.StringTokenizer;

/**
 * The TLS engine under SslProperties. The handshake and the records are the tree's TLS layer's
 * (SslSocket, on the JDK's SSLEngine); this class takes SslProperties' settings, turns those the
 * JDK engine takes per connection into SslSocket's, and reports what the layer does to a
 * TlsEngineListener. The setters keep the names SslProperties calls them by; each says which of its
 * settings it is given. What the JDK engine takes per connection is applied: the role, the TLS
 * versions, the record size, the certificate, the certificates to trust and the server name. The
 * rest (client-certificate demands, chain sending, ALPN offers, groups, signature schemes,
 * Diffie-Hellman sizes, renegotiation, session reuse, the extended master secret) the JDK chooses
 * for the whole process, so they are kept here but not applied.
 */
class TlsEngine implements SslEventListener {
    private final SslSocket socket;
    private final boolean clientMode;
    private final int securityFlags;
    private TlsEngineListener callbacks;
    private TlsEngineListener output;

    private boolean requireClientAuth;
    private String versions = "*";
    private String tls12SignatureAlgorithms = "";
    private String tls12Groups = "";
    private String defaultGroups = "";
    private String tls13SignatureAlgorithms = "";
    private String tls13Groups = "";
    private int recordSize = 0;
    private CertificateHolder certificate;
    private boolean extendedMasterSecret;
    private boolean allowWeakDh;
    private boolean resumeSessions;
    private boolean includeCertChain;
    private boolean logRecords;
    private boolean debugEnabled;
    private boolean secureRenegotiation;
    private int dhKeySize;
    private String applicationProtocols = "";
    private String caCertFilePaths = "";
    private String serverCaCerts = "";
    private String caCerts = "";
    private String serverName = "";

    /**
     * @param clientMode the client side of the handshake when true
     * @param securityFlags SSLSecurityFlags; 0x80000000 accepts any server certificate
     */
    public TlsEngine(boolean clientMode, int securityFlags) {
        this.clientMode = clientMode;
        this.securityFlags = securityFlags;
        this.socket = new SslSocket(this, this);
        this.socket.setClientMode(clientMode);
    }

    /** The layer told of the handshake, the data decrypted, the certificates, status and errors. */
    public void setCallbacks(TlsEngineListener callbacks) {
        this.callbacks = callbacks;
    }

    /** Whether the peer must present a certificate (SslProperties' verifyPeer). */
    public void setRequireClientAuth(boolean value) {
        this.requireClientAuth = value;
    }

    /**
     * The TLS versions to allow (SslProperties' protocolVersions): "*" for the JDK's defaults, or
     * a list such as "TLS1.2,TLS1.3".
     */
    public void setPeerHostPattern(String value) {
        this.versions = value == null ? "*" : value;
    }

    public void setTls12SignatureAlgorithms(String value) {
        this.tls12SignatureAlgorithms = value;
    }

    public void setTls12Groups(String value) {
        this.tls12Groups = value;
    }

    public void setDefaultGroups(String value) {
        this.defaultGroups = value;
    }

    public void setTls13SignatureAlgorithms(String value) {
        this.tls13SignatureAlgorithms = value;
    }

    public void setTls13Groups(String value) {
        this.tls13Groups = value;
    }

    /** The most plain bytes put in one record (SslProperties' maxRecordSize). */
    public void setEnabledProtocols(int value) {
        this.recordSize = value;
    }

    /** The certificate this side presents; null for none. */
    public void setCertificate(CertificateHolder value) {
        this.certificate = value;
    }

    public void setExtendedMasterSecret(boolean value) {
        this.extendedMasterSecret = value;
    }

    public void setAllowWeakDh(boolean value) {
        this.allowWeakDh = value;
    }

    public void setResumeSessions(boolean value) {
        this.resumeSessions = value;
    }

    /** SSLIncludeCertChain: whether the whole chain of the certificate is sent. */
    public void setClientAuthRequested(boolean value) {
        this.includeCertChain = value;
    }

    /** LogSSLPackets: each record's size is reported as a status message. */
    public void setLogRecords(boolean value) {
        this.logRecords = value;
    }

    /** DebugEnabled: as LogSSLPackets, with the first bytes of each record. */
    public void setDebugEnabled(boolean value) {
        this.debugEnabled = value;
    }

    public void setSecureRenegotiation(boolean value) {
        this.secureRenegotiation = value;
    }

    public void setDhKeySize(int value) {
        this.dhKeySize = value;
    }

    /** The ALPN protocols to offer (ALPNExtension). */
    public void setApplicationProtocols(String value) {
        this.applicationProtocols = value == null ? "" : value;
    }

    /** CACertFilePaths: files of PEM certificates to trust, separated by commas or semicolons. */
    public void setVerifyHost(String value) {
        this.caCertFilePaths = value == null ? "" : value;
    }

    /** SSLServerCACerts: PEM certificates to trust, or "*" to trust any server certificate. */
    public void setCrlPath(String value) {
        this.serverCaCerts = value == null ? "" : value;
    }

    /** SSLCACerts: more PEM certificates to trust. */
    public void setCertificateAlias(String value) {
        this.caCerts = value == null ? "" : value;
    }

    /** The host name sent with the handshake (SNI) and checked against the server's certificate. */
    public void setServerName(String value) {
        this.serverName = value == null ? "" : value;
    }

    /**
     * Applies the settings to the TLS layer and starts the handshake; the encrypted bytes go to
     * out.
     */
    public void startHandshake(TlsEngineListener out) {
        this.output = out;
        this.socket.setSslEnabled(true);
        this.socket.setEnabledProtocols(protocolFlags(this.versions));
        this.socket.setPacketSize(this.recordSize);
        this.socket.config("HostName=" + this.serverName);
        this.socket.config("SSLServerCACerts=" + trustedCertificates());
        if (this.certificate != null) {
            int type = this.certificate.getStoreType();
            String store = type % 2 == 1
                ? Base64.getEncoder().encodeToString(this.certificate.getStore())
                : this.certificate.getStorePath();
            this.socket.setCertStore(type, store, this.certificate.getStorePassword(), this.certificate.getSubject());
        }
        this.socket.startSsl();
    }

    /** Plain bytes to send; flags are the caller's write flags. */
    public void sendAppData(byte[] data, int offset, int length, int flags) {
        this.socket.write(data, offset, length, flags);
    }

    /** Encrypted bytes received from the peer. */
    public void processIncoming(byte[] data, int offset, int length) {
        report("Received", data, offset, length);
        this.socket.processIncoming(data, offset, length);
    }

    /** Sends the close message, and tells the layer the engine is closed. */
    public void close() {
        this.socket.close();
        if (this.callbacks != null) {
            this.callbacks.onClose();
        }
    }

    /** The protocol the server chose by ALPN; empty when none. */
    public String getNegotiatedProtocol() {
        return this.socket.getApplicationProtocol();
    }

    /**
     * The flags of SslSocket.setEnabledProtocols for a list of versions; 0 (the JDK's defaults)
     * for "*" or an empty list.
     */
    static int protocolFlags(String list) {
        int flags = 0;
        StringTokenizer tokens = new StringTokenizer(list, ",; ");
        while (tokens.hasMoreTokens()) {
            String name = tokens.nextToken().toUpperCase().replace("V", "").replace("_", ".");
            if (name.equals("*")) {
                return 0;
            } else if (name.equals("TLS1") || name.equals("TLS1.0")) {
                flags |= 0xC0;
            } else if (name.equals("TLS1.1")) {
                flags |= 0x300;
            } else if (name.equals("TLS1.2")) {
                flags |= 0xC00;
            } else if (name.equals("TLS1.3")) {
                flags |= 0x3000;
            }
        }
        return flags;
    }

    /** The PEM certificates to trust: SSLServerCACerts, SSLCACerts and the CA files' contents. */
    private String trustedCertificates() {
        if ("*".equals(this.serverCaCerts) || (this.securityFlags & 0x80000000) != 0) {
            return "*";
        }
        StringBuilder pem = new StringBuilder(this.serverCaCerts);
        if (this.caCerts.length() > 0) {
            pem.append('\n').append(this.caCerts);
        }
        StringTokenizer paths = new StringTokenizer(this.caCertFilePaths, ",;");
        while (paths.hasMoreTokens()) {
            File file = new File(paths.nextToken().trim());
            try {
                pem.append('\n').append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
            } catch (java.io.IOException ex) {
                throw new SqlException(ex, 270, "Cannot read the CA certificate file " + file + ": " + ex.getMessage());
            }
        }
        return pem.toString().trim();
    }

    private void report(String direction, byte[] data, int offset, int length) {
        if ((this.logRecords || this.debugEnabled) && this.callbacks != null) {
            StringBuilder text = new StringBuilder(direction).append(' ').append(length).append(" bytes");
            if (this.debugEnabled) {
                text.append(':');
                for (int i = 0; i < Math.min(length, 16); i++) {
                    text.append(' ').append(Integer.toHexString((data[offset + i] & 0xFF) | 0x100).substring(1));
                }
            }
            this.callbacks.writeHeader(text.toString());
        }
    }

    // ---- the TLS layer's events ----------------------------------------------------------------

    public void onPlainData(byte[] data, int offset, int length) {
        if (this.callbacks != null) {
            this.callbacks.read(data, offset, length);
        }
    }

    public void onSslError(int type, String status) {
        if (this.callbacks != null) {
            this.callbacks.notifyError(type, status);
        }
    }

    public void onConnected() {
        if (this.callbacks != null) {
            this.callbacks.onConnect();
        }
    }

    public void onOutgoingData(byte[] data, int offset, int length) {
        report("Sent", data, offset, length);
        if (this.output != null) {
            this.output.read(data, offset, length, 0, 0);
        }
    }

    public void onDisconnected() {
        if (this.callbacks != null) {
            this.callbacks.onDisconnect(false);
        }
    }

    public void onServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
        if (this.callbacks != null) {
            this.callbacks.writeEntry(cert, subject, issuer, status, accept);
        }
    }

    public void onCertificateRequest(byte[] cert, String subject, String issuer, String status, boolean[] cancel) {
        if (this.callbacks != null) {
            this.callbacks.writeEntry(cert, subject, issuer, status, cancel);
        }
    }

    public void onSslStatus(String info) {
        if (this.callbacks != null) {
            this.callbacks.writeHeader(info);
        }
    }
}
