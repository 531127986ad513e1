package WelveVex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

/**
 * A TLS layer, client side or (setClientMode(false)) server side, over a byte transport that is
 * not a socket (an SSH channel, a connection of the MySQL server): the transport's
 * bytes come in through processIncoming and go out through the transport listener's
 * onOutgoingData; plain data goes in through write and comes out through onPlainData. With TLS
 * turned off the bytes pass through unchanged. Data written before the handshake has ended is
 * held and sent after it.
 */
class SslSocket {
    private static final byte[] EMPTY = new byte[0];

    private final SslEventListener events;
    private final SslEventListener transport;
    private final Hashtable<String, String> settings = new Hashtable<String, String>();
    private boolean sslEnabled;
    private int enabledProtocols;
    private int certStoreType;
    private String certStorePath;
    private String certStorePassword;
    private String certAlias;

    private SSLEngine engine;
    private ByteBuffer netIn = ByteBuffer.allocate(16384);
    private ByteBuffer appIn = ByteBuffer.allocate(16384);
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean handshakeDone;
    private boolean clientMode = true;
    private int packetSize = 0;
    private String hostPattern = "";

    /**
     * @param events told of the handshake, the server certificate, status and errors
     * @param transport sends the encrypted bytes (onOutgoingData) and takes the plain ones (onPlainData)
     */
    public SslSocket(SslEventListener events, SslEventListener transport) {
        this.events = events;
        this.transport = transport;
    }

    public void setSslEnabled(boolean value) {
        this.sslEnabled = value;
    }

    /**
     * True (the default) for the client side of the handshake, false for the server side, which
     * presents the certificate of setCertStore.
     */
    public void setClientMode(boolean value) {
        this.clientMode = value;
    }

    /**
     * The most plain bytes put in one TLS record; 0 or less lets the engine choose.
     */
    public void setPacketSize(int size) {
        this.packetSize = size;
    }

    /**
     * On the server side, the host names (SNI) clients may ask for, with * for any run of
     * characters; empty or "*" accepts any.
     */
    public void setHostPattern(String pattern) {
        this.hostPattern = pattern == null ? "" : pattern;
    }

    /**
     * The TLS versions to allow, as flags: 0xC0 TLS 1.0, 0x300 TLS 1.1, 0xC00 TLS 1.2 and 0x3000
     * TLS 1.3. No flag set leaves the JDK's defaults.
     */
    public void setEnabledProtocols(int flags) {
        this.enabledProtocols = flags;
    }

    /**
     * A "Name=value" setting is stored and "" returned; a bare name returns the stored value. Used:
     * HostName (the server name checked and sent with the handshake) and SSLServerCACerts (PEM
     * certificates to trust; "*" trusts any).
     */
    public String config(String option) {
        return SocketClient.setting(this.settings, option);
    }

    /**
     * The client certificate: store type (as SSLClientCertType: 2 PFX file, 3 PFX blob in Base64,
     * 4 JKS file, 5 JKS blob in Base64, 6 PEM key file, 7 PEM key blob, ...), store, password and
     * subject ("*" or empty for any).
     */
    public void setCertStore(int type, String path, String password, String alias) {
        this.certStoreType = type;
        this.certStorePath = path;
        this.certStorePassword = password;
        this.certAlias = alias;
    }

    /** Starts the TLS handshake as client. */
    public void startSsl() {
        if (!this.sslEnabled) {
            return;
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(SocketClient.keyManagers(this.certStoreType, this.certStorePath, this.certStorePassword, this.certAlias),
                new TrustManager[] { SocketClient.askingTrustManager(SocketClient.trustManager(config("SSLServerCACerts")),
                    this.events::onServerAuthentication) }, null);
            String host = config("HostName");
            this.engine = host.length() > 0 && this.clientMode ? context.createSSLEngine(host, -1) : context.createSSLEngine();
            this.engine.setUseClientMode(this.clientMode);
            if (!this.clientMode && this.hostPattern.length() > 0 && !"*".equals(this.hostPattern)) {
                SSLParameters parameters = this.engine.getSSLParameters();
                parameters.setSNIMatchers(Collections.singletonList(SNIHostName.createSNIMatcher(
                    "(?i)" + Pattern.quote(this.hostPattern).replace("*", "\\E.*\\Q"))));
                this.engine.setSSLParameters(parameters);
            }
            String[] protocols = protocolNames();
            if (protocols.length > 0) {
                this.engine.setEnabledProtocols(protocols);
            }
            this.handshakeDone = false;
            this.events.onSslStatus("Starting the TLS handshake.");
            this.engine.beginHandshake();
            pump();
        } catch (Exception ex) {
            throw error(ex);
        }
    }

    /**
     * Sends plain data; the last argument is the channel, which this layer has only one of.
     */
    public void write(byte[] data, int offset, int length, int channel) {
        if (!this.sslEnabled || this.engine == null) {
            this.transport.onOutgoingData(data, offset, length);
            return;
        }
        try {
            if (!this.handshakeDone) {
                this.pending.write(data, offset, length);
                return;
            }
            int chunk = this.packetSize > 0 ? this.packetSize : length;
            for (int done = 0; done < length; done += chunk) {
                ByteBuffer src = ByteBuffer.wrap(data, offset + done, Math.min(chunk, length - done));
                while (src.hasRemaining()) {
                    wrap(src);
                }
            }
        } catch (Exception ex) {
            throw error(ex);
        }
    }

    /** Takes bytes received from the transport. */
    public void processIncoming(byte[] data, int offset, int length) {
        if (!this.sslEnabled || this.engine == null) {
            this.transport.onPlainData(data, offset, length);
            return;
        }
        try {
            if (this.netIn.remaining() < length) {
                ByteBuffer larger = ByteBuffer.allocate(this.netIn.position() + length + 16384);
                this.netIn.flip();
                larger.put(this.netIn);
                this.netIn = larger;
            }
            this.netIn.put(data, offset, length);
            pump();
        } catch (Exception ex) {
            throw error(ex);
        }
    }

    /** Sends the TLS close message; nothing when TLS is off or was not started. */
    public void close() {
        if (!this.sslEnabled || this.engine == null) {
            return;
        }
        try {
            this.engine.closeOutbound();
            while (!this.engine.isOutboundDone()) {
                wrap(ByteBuffer.wrap(EMPTY));
            }
        } catch (Exception ex) {
            throw error(ex);
        }
    }

    /** The protocol chosen by ALPN in the handshake; empty when none. */
    public String getApplicationProtocol() {
        String protocol = this.engine == null ? null : this.engine.getApplicationProtocol();
        return protocol == null ? "" : protocol;
    }

    /**
     * Moves the engine on as far as it can go with the bytes at hand: runs the handshake steps,
     * unwraps the data received and, once the handshake has ended, sends what was held.
     */
    private void pump() throws Exception {
        while (true) {
            SSLEngineResult.HandshakeStatus status = this.engine.getHandshakeStatus();
            if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                wrap(ByteBuffer.wrap(EMPTY));
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = this.engine.getDelegatedTask()) != null) {
                    task.run();
                }
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP
                    || status.name().equals("NEED_UNWRAP_AGAIN")) {
                if (!unwrap()) {
                    return;
                }
            } else {
                if (!this.handshakeDone) {
                    this.handshakeDone = true;
                    this.events.onSslStatus("TLS negotiated: " + this.engine.getSession().getProtocol() + ", "
                        + this.engine.getSession().getCipherSuite() + ".");
                    this.events.onConnected();
                    byte[] held = this.pending.toByteArray();
                    this.pending.reset();
                    if (held.length > 0) {
                        write(held, 0, held.length, 1);
                    }
                }
                if (this.netIn.position() == 0 || !unwrap()) {
                    return;
                }
            }
        }
    }

    private void wrap(ByteBuffer src) throws SSLException {
        ByteBuffer out = ByteBuffer.allocate(this.engine.getSession().getPacketBufferSize());
        while (true) {
            SSLEngineResult result = this.engine.wrap(src, out);
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                out = ByteBuffer.allocate(out.capacity() * 2);
                continue;
            }
            out.flip();
            if (out.hasRemaining()) {
                byte[] bytes = new byte[out.remaining()];
                out.get(bytes);
                this.transport.onOutgoingData(bytes, 0, bytes.length);
            }
            if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                this.events.onDisconnected();
            }
            return;
        }
    }

    /**
     * Unwraps one record from the bytes received; false when more bytes are needed or the
     * connection is closed.
     */
    private boolean unwrap() throws SSLException {
        this.netIn.flip();
        try {
            while (true) {
                SSLEngineResult result = this.engine.unwrap(this.netIn, this.appIn);
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    ByteBuffer larger = ByteBuffer.allocate(this.appIn.capacity() + this.engine.getSession().getApplicationBufferSize());
                    this.appIn.flip();
                    larger.put(this.appIn);
                    this.appIn = larger;
                    continue;
                }
                deliver();
                if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    this.events.onDisconnected();
                    return false;
                }
                return result.getStatus() == SSLEngineResult.Status.OK
                    && (result.bytesConsumed() > 0 || result.bytesProduced() > 0);
            }
        } finally {
            this.netIn.compact();
        }
    }

    private void deliver() {
        this.appIn.flip();
        if (this.appIn.hasRemaining()) {
            byte[] bytes = new byte[this.appIn.remaining()];
            this.appIn.get(bytes);
            this.transport.onPlainData(bytes, 0, bytes.length);
        }
        this.appIn.clear();
    }

    private String[] protocolNames() {
        List<String> names = new ArrayList<String>();
        if ((this.enabledProtocols & 0xC0) != 0) {
            names.add("TLSv1");
        }
        if ((this.enabledProtocols & 0x300) != 0) {
            names.add("TLSv1.1");
        }
        if ((this.enabledProtocols & 0xC00) != 0) {
            names.add("TLSv1.2");
        }
        if ((this.enabledProtocols & 0x3000) != 0) {
            names.add("TLSv1.3");
        }
        List<String> supported = Arrays.asList(this.engine.getSupportedProtocols());
        names.retainAll(supported);
        return names.toArray(new String[0]);
    }

    private SqlException error(Exception ex) {
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        this.events.onSslError(1, message);
        return new SqlException(ex, 1, "TLS error: " + message);
    }
}
