package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Base64;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * The TCP client component the protocol clients build on: it connects to the remote host and
 * port, directly or over TLS (implicit, or started later by the protocol with startTls), sends
 * bytes and hands the bytes received to onData. Nothing runs in the background: an operation that
 * waits for a reply calls doEvents, which reads what the server sent and delivers it on the
 * caller's thread. An operation runs under a timer (toggleTimer): when the timeout passes, the
 * wait ends with error 201 and the connection is closed.
 *
 * Connection events go to onConnectionInfo, onConnected, onDisconnected and onStatus, which do
 * nothing unless a subclass overrides them. An error met while receiving is kept with raiseError
 * and thrown to the caller of the operation by throwLastError.
 */
public abstract class FileProtocol extends BaseControl {
    protected static final byte[] emptyBytes = new byte[0];

    /** SSLStartMode values: TLS when UseSSL is set, at once, by the protocol's request, never. */
    public static final int sslAutomatic = 0;
    public static final int sslImplicit = 1;
    public static final int sslExplicit = 2;
    public static final int sslNone = 3;

    /** The object the component reports to (its log sink); may be null. */
    protected Object system;
    /** The object operations lock on; the component itself when none is given. */
    protected Object owner;
    /** The error met while receiving, thrown by throwLastError; null when none. */
    protected ApiException lastError = null;
    /** Non-zero while the operation timer runs. */
    protected long timerHandle = 0L;
    /** How TLS starts: sslAutomatic, sslImplicit, sslExplicit or sslNone. */
    protected int sslStartMode = sslAutomatic;
    /** The protocol's default port, set by the subclass; used when no port is given. */
    protected int sentinel = 0;
    /** The state of the subclass's reply reader; prepare resets it for each operation. */
    protected int readState = 0;
    /** The request an operation waits for; raiseError marks it done so the wait ends. */
    protected PositionFlag currentRequest = null;

    private String remoteHost = "";
    private int remotePort = 0;
    private int timeout = 60;
    private boolean useSsl = false;
    private int authMechanism = 0;
    private String servicePrincipalName = "";

    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;
    private boolean connected = false;
    private boolean receiving = true;
    private long deadline = 0L;
    private static long timerCount = 0L;

    private NtlmAuthenticator ntlmContext = null;
    private GSSContext gssContext = null;

    public FileProtocol(Object system, Object owner) {
        super(owner);
        this.system = system;
        this.owner = owner != null ? owner : this;
    }

    /**
     * Closes the connection and puts the connection settings back to their defaults.
     */
    public void reset() {
        closeSocket();
        lastError = null;
        timerHandle = 0L;
        sslStartMode = sslAutomatic;
        readState = 0;
        currentRequest = null;
        remoteHost = "";
        remotePort = 0;
        timeout = 60;
        useSsl = false;
        authMechanism = 0;
        servicePrincipalName = "";
        receiving = true;
    }

    /**
     * Sets the object the component reports to.
     */
    public void setLogSink(Object logOutputStream) {
        system = logOutputStream;
    }

    /**
     * The connection settings: RemoteHost, RemotePort, Timeout, UseSSL, SSLStartMode and
     * ServicePrincipalName (KerberosSPN); other names go to the settings every component shares.
     */
    @Override
    protected String handleProperty(PropertyRequest pt) throws ApiException {
        if (pt.is("RemoteHost")) {
            if (pt.isGet()) {
                return getRemoteHost();
            }
            setRemoteHost(pt.getString());
        } else if (pt.is("RemotePort")) {
            if (pt.isGet()) {
                return "" + getRemotePort();
            }
            setRemotePort(pt.getInt());
        } else if (pt.is("Timeout")) {
            if (pt.isGet()) {
                return "" + getTimeout();
            }
            setTimeout(pt.getInt());
        } else if (pt.is("UseSSL")) {
            if (pt.isGet()) {
                return "" + useSsl;
            }
            setUseSsl(pt.getBoolean());
        } else if (pt.is("SSLStartMode")) {
            if (pt.isGet()) {
                return "" + sslStartMode;
            }
            setSslStartMode(pt.getInt());
        } else if (pt.is("ServicePrincipalName") || pt.is("KerberosSPN")) {
            if (pt.isGet()) {
                return servicePrincipalName;
            }
            servicePrincipalName = StringUtil.nullToEmpty(pt.getString());
        } else {
            return super.handleProperty(pt);
        }
        return "";
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String host) throws ApiException {
        if (connected) {
            throw new ApiException(101, "Cannot change RemoteHost while connected.");
        }
        remoteHost = host != null ? host.trim() : "";
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int port) throws ApiException {
        if (port < 0 || port > 65535) {
            throw new ApiException(102, "Invalid port: " + port + ".");
        }
        if (connected) {
            throw new ApiException(101, "Cannot change RemotePort while connected.");
        }
        remotePort = port;
    }

    /**
     * The timeout of an operation in seconds; 0 waits without limit.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int seconds) {
        timeout = seconds < 0 ? 0 : seconds;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    /**
     * With automatic start mode, UseSSL makes the connection start TLS as soon as it is open.
     */
    public void setUseSsl(boolean value) {
        useSsl = value;
    }

    public void setSslStartMode(int mode) {
        sslStartMode = mode;
        if (mode == sslImplicit || mode == sslExplicit) {
            useSsl = true;
        } else if (mode == sslNone) {
            useSsl = false;
        }
    }

    /**
     * True makes the connection start TLS when the protocol asks for it (explicit mode), on the
     * plain port; false goes back to automatic mode.
     */
    public void setSslNegotiate(boolean value) {
        setSslStartMode(value ? sslExplicit : sslAutomatic);
    }

    public int getAuthMechanism() {
        return authMechanism;
    }

    public void setAuthMechanism(int mechanism) {
        authMechanism = mechanism;
    }

    public String getServicePrincipalName() {
        return servicePrincipalName;
    }

    public void setServicePrincipalName(String spn) {
        servicePrincipalName = StringUtil.nullToEmpty(spn);
    }

    /**
     * The character encoding of the text the protocol sends.
     */
    public String getCharset() {
        return encoder.getEncoding();
    }

    public boolean isReceiving() {
        return receiving;
    }

    /**
     * While receiving is off, doEvents hands no data on; it stays with the socket.
     */
    public void setReceiving(boolean enable) {
        receiving = enable;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True connects when not connected; false closes the connection.
     */
    public void setConnected(boolean value) throws ApiException {
        if (value && !connected) {
            connect();
        } else if (!value && connected) {
            abort(true, true);
        }
    }

    /**
     * Before each operation: no error kept and no request waited for.
     */
    void prepare() {
        lastError = null;
        currentRequest = null;
        readState = 0;
    }

    /**
     * Opens the connection to RemoteHost and RemotePort (the default port when none is set), with
     * TLS at once in implicit mode, or in automatic mode when UseSSL is set.
     */
    void connect() throws ApiException {
        if (connected) {
            return;
        }
        if (remoteHost.length() == 0) {
            throw new ApiException(103, "RemoteHost must be set before connecting.");
        }
        int port = remotePort > 0 ? remotePort : sentinel;
        boolean tls = sslStartMode == sslImplicit || (sslStartMode == sslAutomatic && useSsl);
        onConnectionInfo(tls ? "SSL" : "TCP", port, remoteHost, "");  //NON-NLS
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(remoteHost, port), timeout * 1000);
            socket = s;
            in = s.getInputStream();
            out = s.getOutputStream();
            connected = true;
            if (tls) {
                startTls();
            }
        } catch (IOException ex) {
            closeQuietly();
            onConnected(104, ex.getMessage() == null ? ex.toString() : ex.getMessage());
            throw new ApiException(ex, 104, "Cannot connect to " + remoteHost + ":" + port + ": " + ex.getMessage());
        }
        onConnected(0, "OK");  //NON-NLS
    }

    /**
     * Starts TLS over the open connection.
     */
    public void startTls() throws ApiException {
        if (!connected || socket instanceof SSLSocket) {
            return;
        }
        try {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, remoteHost, socket.getPort(), true);
            ssl.setSoTimeout(timeout * 1000);
            ssl.startHandshake();
            socket = ssl;
            in = ssl.getInputStream();
            out = ssl.getOutputStream();
            onStatus(0, "TLS started: " + ssl.getSession().getProtocol() + " " + ssl.getSession().getCipherSuite());  //NON-NLS
        } catch (IOException ex) {
            abort(false, true);
            throw new ApiException(ex, 336, "Cannot establish secure connection: " + ex.getMessage());
        }
    }

    /**
     * Sends the bytes; a failure closes the connection and is thrown.
     */
    public void send(byte[] data) throws ApiException {
        if (!connected) {
            throw new ApiException(107, "Not connected.");
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException ex) {
            abort(false, true);
            throw new ApiException(ex, 106, "Cannot send data: " + ex.getMessage());
        }
    }

    /**
     * Reads what the server sent, waiting a short while at most, and hands it to onData; ends the
     * operation with error 201 when its timeout has passed. A closed connection fires
     * onDisconnected.
     */
    public void doEvents() {
        if (deadline > 0L && System.currentTimeMillis() > deadline) {
            raiseError(new ApiException(201, "Timeout."));
            abort(false, true);
            return;
        }
        if (!connected || !receiving) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        byte[] buffer = new byte[16384];
        int n;
        try {
            socket.setSoTimeout(100);
            n = in.read(buffer);
        } catch (SocketTimeoutException ex) {
            return;
        } catch (IOException ex) {
            if (connected) {
                raiseError(new ApiException(ex, 108, "Cannot read data: " + ex.getMessage()));
                abort(false, true);
            }
            return;
        }
        if (n < 0) {
            closeQuietly();
            onDisconnected(0, "Connection closed by the server.");
            return;
        }
        if (n > 0) {
            byte[] data = new byte[n];
            System.arraycopy(buffer, 0, data, 0, n);
            onData(data, false);
        }
    }

    /**
     * Starts the operation timer when it is off and stops it when it runs.
     */
    void toggleTimer() {
        if (timerHandle == 0L) {
            synchronized (FileProtocol.class) {
                timerHandle = ++timerCount;
            }
            deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0L;
        } else {
            timerHandle = 0L;
            deadline = 0L;
        }
    }

    /**
     * Keeps the error for the caller of the operation and ends the wait for the current request.
     */
    public void raiseError(ApiException error) {
        lastError = error;
        if (currentRequest != null) {
            currentRequest.setFlag(true);
        }
    }

    /**
     * Throws the kept error and forgets it.
     */
    public void throwLastError() throws ApiException {
        ApiException error = lastError;
        lastError = null;
        if (error != null) {
            throw error;
        }
    }

    /**
     * Closes the connection at once, without events.
     */
    public void closeSocket() {
        closeQuietly();
    }

    /**
     * Closes the connection: gracefully (output shut down first) or at once; with notify,
     * onDisconnected is fired.
     */
    public void abort(boolean graceful, boolean notify) throws ApiException {
        boolean was = connected;
        if (graceful && socket != null && !(socket instanceof SSLSocket)) {
            try {
                socket.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
        closeQuietly();
        if (was && notify) {
            onDisconnected(0, graceful ? "OK" : "Connection aborted.");  //NON-NLS
        }
    }

    private void closeQuietly() {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /**
     * The next token of an NTLM or Kerberos (SPNEGO) exchange, as Base64 text: the first one when
     * the previous token is empty, else the answer to the server's token (Base64). Kerberos uses
     * the credentials of the JVM's login (ticket cache or JAAS configuration) for the given
     * service principal ("LDAP/host").
     */
    public String buildAuthToken(String mechanism, String user, String password, String spn, String prevToken) throws ApiException {
        byte[] challenge = prevToken == null || prevToken.length() == 0 ? emptyBytes : Base64.getDecoder().decode(prevToken.trim());
        if ("NTLM".equalsIgnoreCase(mechanism)) {  //NON-NLS
            if (challenge.length == 0 || ntlmContext == null) {
                ntlmContext = new NtlmAuthenticator(null, owner);
                ntlmContext.setUser(user);
                ntlmContext.setPassword(password);
                ntlmContext.createType1();
                return StringUtil.bytesToLatin1String(ntlmContext.getType1Message());
            }
            ntlmContext.setChallengeToken(StringUtil.stringToLatin1Bytes(prevToken.trim()));
            ntlmContext.createType3();
            String token = StringUtil.bytesToLatin1String(ntlmContext.getType3Message());
            ntlmContext = null;
            return token;
        }
        try {
            if (challenge.length == 0 || gssContext == null) {
                if (gssContext != null) {
                    gssContext.dispose();
                }
                String service = spn == null ? "" : spn;
                int cut = service.indexOf('/');
                String hostBased = cut >= 0 ? service.substring(0, cut) + "@" + service.substring(cut + 1) : service;
                GSSManager manager = GSSManager.getInstance();
                GSSName serverName = manager.createName(hostBased, GSSName.NT_HOSTBASED_SERVICE);
                gssContext = manager.createContext(serverName, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);  //NON-NLS
                gssContext.requestMutualAuth(true);
            }
            byte[] token = gssContext.initSecContext(challenge, 0, challenge.length);
            if (gssContext.isEstablished()) {
                gssContext.dispose();
                gssContext = null;
            }
            return Base64.getEncoder().encodeToString(token == null ? emptyBytes : token);
        } catch (GSSException ex) {
            gssContext = null;
            throw new ApiException(ex, 110, "Kerberos authentication failed: " + ex.getMessage());
        }
    }

    /**
     * The bytes received, handed on by doEvents.
     */
    public abstract void onData(byte[] buff, boolean background);

    public void onConnected(int id, String txt) {
    }

    public void onConnectionInfo(String connectionType, int port, String host, String user) {
    }

    public void onDisconnected(int id, String txt) {
    }

    public void onStatus(int id, String url) {
    }
}
