package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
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
 *
 * A line protocol (POP3) sets a line end with setLineTerminator: doEvents then hands one whole
 * line at a time to onData, and sendWithArg sends a command and waits for the reply line, which
 * it leaves in response. Received message data goes to the output file or stream
 * (writeWithSuffix).
 */
public abstract class TcpClient extends BaseControl {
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
    // the established Kerberos context, kept for the last step of SASL GSSAPI
    private GSSContext saslContext = null;

    /** The line end of the line protocols (POP3, IMAP). */
    public static final byte[] LINE_TERMINATOR = CRLF;
    /** The lock the state of a line protocol's operation is kept under. */
    protected final Object eventLock = lock;
    /** The last reply line of the server, read by sendWithArg. */
    protected String response = "";
    /** The transfers in progress: 0 sending, 1 receiving. */
    protected Transfer[] transfers = { new Transfer(), new Transfer() };
    /** Turns received message bytes into text in the message's character set. */
    protected MailTextCodec textCodec = new MailTextCodec();
    /** The file received data is written to (openOutputFile); empty for none. */
    protected String outputFile = "";
    /** The stream received data is written to when no file is open; may be null. */
    protected OutputStream outputStream = null;
    /** The protocol the subclass speaks, set by it before each connection. */
    protected int protocolMode = 0;

    // with a line end set, doEvents hands whole lines to onData (line mode)
    private byte[] lineTerminator = null;
    // received bytes not yet handed on in line mode
    private byte[] received = emptyBytes;
    // true while sendWithArg waits for the reply line; partial reply text until it ends
    private boolean awaitingResponse = false;
    private StringBuilder partialResponse = new StringBuilder();
    private OutputStream fileStream = null;

    /**
     * The progress of one transfer.
     */
    public static class Transfer {
        /** The bytes still expected; 0 when not known. */
        public long remaining = 0L;

        /**
         * The percent of the expected bytes that the given count makes; 0 when none are expected.
         */
        public int progress(long done) {
            if (remaining <= 0L || done <= 0L) {
                return 0;
            }
            return done >= remaining ? 100 : (int) (done * 100L / remaining);
        }
    }

    public TcpClient(Object system, Object owner) {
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
        received = emptyBytes;
        response = "";
        closeOutputFile();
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
            return processConfig(pt);
        }
        return "";
    }

    /**
     * The settings of the protocol a subclass adds; the base passes them to the settings every
     * component shares.
     */
    protected String processConfig(PropertyRequest pt) throws ApiException {
        return super.handleProperty(pt);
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
     * The IP address of the peer the connection is open to; empty when not connected.
     */
    public String getRemoteAddress() {
        Socket s = socket;
        return connected && s != null && s.getInetAddress() != null ? s.getInetAddress().getHostAddress() : "";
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
        connect(sslStartMode == sslImplicit || (sslStartMode == sslAutomatic && useSsl));
    }

    /**
     * Opens the connection, with TLS at once when tls is set.
     */
    private void connect(boolean tls) throws ApiException {
        if (connected) {
            return;
        }
        if (remoteHost.length() == 0) {
            throw new ApiException(103, "RemoteHost must be set before connecting.");
        }
        beforeConnect();
        int port = remotePort > 0 ? remotePort : sentinel;
        received = emptyBytes;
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
            // The certificate must be issued for the host.
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");  //NON-NLS
            ssl.setSSLParameters(params);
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
        if (lineTerminator != null && dispatchLine()) {
            return;
        }
        if (deadline > 0L && System.currentTimeMillis() > deadline) {
            raiseError(new ApiException(201, "Timeout."));
            abort(false, true);
            return;
        }
        if (!connected || !receiving) {
            sleepBriefly();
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
            if (lineTerminator == null) {
                onData(data, false);
            } else {
                byte[] all = new byte[received.length + n];
                System.arraycopy(received, 0, all, 0, received.length);
                System.arraycopy(data, 0, all, received.length, n);
                received = all;
                dispatchLine();
            }
        }
    }

    /**
     * In line mode: hands the next whole line received (without its line end) to onData with
     * endOfLine set, or, when more than 16 KB came without a line end, that part with endOfLine
     * clear. False when there is nothing to hand on yet.
     */
    private boolean dispatchLine() {
        int end = indexOf(received, lineTerminator, 0);
        if (end < 0) {
            if (received.length <= 16384) {
                return false;
            }
            byte[] part = received;
            received = emptyBytes;
            onData(part, false);
            return true;
        }
        byte[] line = new byte[end];
        System.arraycopy(received, 0, line, 0, end);
        int rest = end + lineTerminator.length;
        byte[] remainder = new byte[received.length - rest];
        System.arraycopy(received, rest, remainder, 0, remainder.length);
        received = remainder;
        onData(line, true);
        return true;
    }

    protected static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    protected static void sleepBriefly() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets the line end: from then on doEvents hands whole lines to onData. Null hands the bytes
     * on as they come.
     */
    public void setLineTerminator(byte[] terminator) {
        lineTerminator = terminator == null || terminator.length == 0 ? null : terminator.clone();
    }

    /**
     * The line end in use; CRLF when none is set.
     */
    public byte[] getLineEnding() {
        return lineTerminator != null ? lineTerminator : CRLF;
    }

    /**
     * True when received data waits to be handed on, here or in the socket.
     */
    public boolean hasPendingData() {
        if (received.length > 0) {
            return true;
        }
        try {
            return connected && in != null && in.available() > 0;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Takes the received bytes that line mode has not handed on yet; they are no longer kept.
     */
    protected byte[] takeReceived() {
        byte[] rest = received;
        received = emptyBytes;
        return rest;
    }

    /**
     * Puts bytes back before the received bytes not yet handed on, so that they come first.
     */
    protected void unread(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        byte[] all = new byte[data.length + received.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(received, 0, all, data.length, received.length);
        received = all;
    }

    /**
     * Starts the operation timer when it is off and stops it when it runs.
     */
    void toggleTimer() {
        if (timerHandle == 0L) {
            synchronized (TcpClient.class) {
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
     * The socket of the open connection; null when not connected.
     */
    protected Socket getSocket() {
        return socket;
    }

    /**
     * Takes an open socket (one a listener accepted, or one a subclass opened or secured itself)
     * as the connection, in place of the one open before.
     */
    protected void attachSocket(Socket s) throws ApiException {
        try {
            InputStream sin = s.getInputStream();
            OutputStream sout = s.getOutputStream();
            // a TLS layer over the open socket keeps it; another socket replaces it
            if (!(s instanceof SSLSocket)) {
                if (socket != null && socket != s) {
                    closeQuietly();
                }
                received = emptyBytes;
            }
            socket = s;
            in = sin;
            out = sout;
            connected = true;
        } catch (IOException ex) {
            throw new ApiException(ex, 104, "Cannot use the connection: " + ex.getMessage());
        }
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
                // kept for buildGssapiResponse, the last step of SASL GSSAPI
                if (saslContext != null) {
                    saslContext.dispose();
                }
                saslContext = gssContext;
                gssContext = null;
            }
            return Base64.getEncoder().encodeToString(token == null ? emptyBytes : token);
        } catch (GSSException ex) {
            gssContext = null;
            throw new ApiException(ex, 110, "Kerberos authentication failed: " + ex.getMessage());
        }
    }

    /**
     * Sends the command and the suffix (the line end) and waits for the server's reply line,
     * which is then in response; a null command only waits (for a greeting). Connects first, as
     * plain TCP, when not connected; the protocol starts TLS itself. The wait runs under the
     * operation timer. An error met is kept in lastError and thrown.
     */
    public void sendWithArg(String command, String suffix) throws ApiException {
        if (!connected) {
            connect(false);
        }
        boolean timed = timerHandle == 0L;
        if (timed) {
            toggleTimer();
        }
        try {
            response = "";
            partialResponse.setLength(0);
            awaitingResponse = true;
            if (command != null) {
                String text = command + (suffix == null ? "" : suffix);
                byte[] data;
                try {
                    data = text.getBytes(getCharset());
                } catch (java.io.UnsupportedEncodingException ex) {
                    data = StringUtil.stringToLatin1Bytes(text);
                }
                send(data);
            }
            while (awaitingResponse && lastError == null) {
                if (!connected && !hasPendingData()) {
                    raiseError(new ApiException(107, "Not connected."));
                    break;
                }
                doEvents();
            }
        } finally {
            awaitingResponse = false;
            if (timed && timerHandle != 0L) {
                toggleTimer();
            }
        }
        if (lastError != null) {
            throw lastError;
        }
    }

    /**
     * Waits for the next event: hands on what was received, if anything. The error the wait
     * met (a timeout, a lost connection) is thrown; it stays in lastError.
     */
    public void waitForEvent() throws ApiException {
        doEvents();
        if (lastError == null && !connected && !hasPendingData()) {
            raiseError(new ApiException(107, "Not connected."));
        }
        if (lastError != null) {
            throw lastError;
        }
    }

    /**
     * While an operation waits for events, the operation timer runs: true starts it, false stops
     * it.
     */
    public void setWaiting(boolean waiting) {
        if (waiting != (timerHandle != 0L)) {
            toggleTimer();
        }
    }

    /**
     * After each operation: the timer is stopped and no request is waited for.
     */
    void actionCompleted() {
        if (timerHandle != 0L) {
            toggleTimer();
        }
        currentRequest = null;
    }

    /**
     * Called before each connection opens; nothing in the base.
     */
    protected void beforeConnect() {
    }

    /**
     * Connects to RemoteHost on the given port.
     */
    public void openConnection(int port) throws ApiException {
        setRemotePort(port);
        connect();
    }

    /**
     * Starts TLS: connects with TLS at once when not connected, else over the open connection.
     */
    public void startSsl() throws ApiException {
        if (!connected) {
            connect(true);
        } else {
            startTls();
        }
    }

    public int getSslStartMode() {
        return sslStartMode;
    }

    /**
     * Closes an open connection at once, without events.
     */
    public void closeConnection() {
        closeSocket();
    }

    /**
     * Closes the connection: at once when abortNow is set, else gracefully; onDisconnected is
     * fired.
     */
    public void dropConnection(boolean abortNow) throws ApiException {
        abort(!abortNow, true);
    }

    /**
     * Closes the connection gracefully.
     */
    public void disconnect() throws ApiException {
        abort(true, true);
    }

    /**
     * Ends the operation that runs: its wait ends with error 114.
     */
    public void interrupt() throws ApiException {
        raiseError(new ApiException(114, "Operation interrupted."));
    }

    /**
     * Sets the object the component reports to.
     */
    public void setListener(Object listener) {
        system = listener;
    }

    /**
     * An error met outside the caller's reach (in an event): kept for the caller of the
     * operation, as raiseError does.
     */
    public void fireError(ApiException error) {
        raiseError(error);
    }

    /**
     * Writes the exception to the log sink when it is a stream; nothing otherwise.
     */
    public void logException(Exception ex) {
        if (logLevel < 1 || !(system instanceof OutputStream)) {
            return;
        }
        String text = "Exception: " + (ex.getMessage() == null ? ex.toString() : ex.getMessage()) + "\r\n";  //NON-NLS
        try {
            ((OutputStream) system).write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String fileName) {
        outputFile = StringUtil.nullToEmpty(fileName);
    }

    /**
     * The stream received data is written to when no output file is set.
     */
    public void setOutputStream(OutputStream stream) {
        outputStream = stream;
    }

    /**
     * Opens the output file for the received data: mode 0 writes it anew, another mode appends.
     */
    void openOutputFile(int mode) throws ApiException {
        closeOutputFile();
        try {
            fileStream = new FileOutputStream(outputFile, mode != 0);
        } catch (IOException ex) {
            throw new ApiException(ex, 105, "Cannot open file " + outputFile + ": " + ex.getMessage());
        }
    }

    /**
     * Writes the data and the suffix to the open output file, else to the output stream; without
     * either, nothing is written.
     */
    void writeWithSuffix(byte[] data, byte[] suffix) throws ApiException {
        OutputStream target = fileStream != null ? fileStream : outputStream;
        if (target == null) {
            return;
        }
        try {
            target.write(data);
            if (suffix != null && suffix.length > 0) {
                target.write(suffix);
            }
        } catch (IOException ex) {
            throw new ApiException(ex, 109, "Cannot write data: " + ex.getMessage());
        }
    }

    /**
     * Closes the output file; the output stream is flushed and stays open (it is the caller's).
     */
    void closeOutputFile() {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException ignored) {
            }
            fileStream = null;
        } else if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The CRAM-MD5 answer (RFC 2195) to the server's challenge (Base64 text): the user, a space
     * and the hex HMAC-MD5 of the challenge keyed with the password, in Base64.
     */
    public byte[] computeCramMd5(byte[] challenge, String user, String password) throws ApiException {
        try {
            byte[] decoded = Base64.getDecoder().decode(StringUtil.bytesToLatin1String(challenge).trim());
            Mac mac = Mac.getInstance("HmacMD5");  //NON-NLS
            mac.init(new SecretKeySpec(StringUtil.nullToEmpty(password).getBytes(StandardCharsets.UTF_8), "HmacMD5"));  //NON-NLS
            byte[] digest = mac.doFinal(decoded);
            StringBuilder sb = new StringBuilder(StringUtil.nullToEmpty(user)).append(' ');
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return Base64.getEncoder().encode(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | java.security.GeneralSecurityException ex) {
            throw new ApiException(ex, 110, "CRAM-MD5 authentication failed: " + ex.getMessage());
        }
    }

    /**
     * The last step of SASL GSSAPI (RFC 4752), after the Kerberos context is established by
     * buildAuthToken: unwraps the server's offer (Base64), and answers, wrapped and in Base64,
     * with no security layer and the given authorization identity.
     */
    public String buildGssapiResponse(String challenge, String authzId) throws ApiException {
        GSSContext context = saslContext;
        saslContext = null;
        if (context == null) {
            throw new ApiException(110, "Kerberos authentication failed: no security context.");
        }
        try {
            byte[] token = Base64.getDecoder().decode(StringUtil.nullToEmpty(challenge).trim());
            byte[] offer = context.unwrap(token, 0, token.length, new MessageProp(0, false));
            if (offer.length < 4 || (offer[0] & 1) == 0) {
                throw new ApiException(110, "Kerberos authentication failed: the server requires a security layer.");
            }
            byte[] id = StringUtil.nullToEmpty(authzId).getBytes(StandardCharsets.UTF_8);
            byte[] answer = new byte[4 + id.length];
            answer[0] = 1;
            System.arraycopy(id, 0, answer, 4, id.length);
            byte[] wrapped = context.wrap(answer, 0, answer.length, new MessageProp(0, false));
            return Base64.getEncoder().encodeToString(wrapped);
        } catch (IllegalArgumentException | GSSException ex) {
            throw new ApiException(ex, 110, "Kerberos authentication failed: " + ex.getMessage());
        } finally {
            try {
                context.dispose();
            } catch (GSSException ignored) {
            }
        }
    }

    /** A transfer's progress changed (status); nothing unless a subclass overrides it. */
    public void onProgress(int status) {
    }

    /** A record of a transfer arrived; nothing unless a subclass overrides it. */
    public void onRecord(int id, long bytesRead, byte[] value) {
    }

    /** A transfer ended; nothing unless a subclass overrides it. */
    public void onEnd(int id) {
    }

    /** A message of the protocol; nothing unless a subclass overrides it. */
    public void onMessage(int id, String value) {
    }

    /** A named value the protocol reports; nothing unless a subclass overrides it. */
    public void onNamedValue(String name, int code, String value, String orig) {
    }

    /**
     * The bytes received, handed on by doEvents; in line mode one line, with endOfLine set when
     * it is whole. While sendWithArg waits for a reply, the base takes the line as the reply.
     */
    public void onData(byte[] buff, boolean endOfLine) {
        if (!awaitingResponse) {
            return;
        }
        partialResponse.append(StringUtil.bytesToLatin1String(buff));
        if (endOfLine) {
            response = partialResponse.toString();
            partialResponse.setLength(0);
            awaitingResponse = false;
        }
    }

    public void onConnected(int id, String txt) {
    }

    public void onConnectionInfo(String connectionType, int port, String host, String user) {
    }

    public void onDisconnected(int id, String txt) {
    }

    public void onStatus(int id, String url) {
    }
}
