package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The base of a transfer channel (the data connection of an FTP client): a TcpClient
 * connection that either connects out to the remote host and port (connect), through the firewall
 * when one is set, or listens on a local port (setListening) and takes the one connection that
 * comes in (acceptSocket). Nothing runs in the background: doEvents accepts and reads on the
 * caller's thread.
 *
 * Received data is held back until the transfer is asked for with setConnected(true, ...); then
 * TLS is started when it is enabled (an explicit or implicit SSLStartMode), the subclass is told
 * once with onEvent (0, or the error code and text when the connection could not be made), and
 * what arrives goes to onData: one line at a time in line mode, else as it comes. The end of the
 * connection, by either side, is told once with onFinished.
 */
abstract class AbstractTransfer2 extends TcpClient {
	/** The line end of a channel in line mode. */
	protected static final byte[] defaultEol = CRLF;

	/** Status codes passed to onStatus. */
	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_SECURED = 2;
	public static final int STATUS_CLOSED = 3;

	/** setSslOption: the server certificate is accepted without a check. */
	public static final int SSL_ACCEPT_ANY_CERT = 1;

	/** The action the subclass took on the open connection (2: it aborted it); 0 when none. */
	protected int pendingAction = 0;

	private boolean lineMode = false;
	private byte[] eolBytes = defaultEol;
	private int maxLineLength = 16384;
	// in line mode, received bytes that make no whole line yet
	private byte[] partial = emptyBytes;
	private int bufferSize = 16384;
	private boolean linger = true;
	private int lingerTime = 0;
	private long maxTransferRate = 0L;
	private String portRange = "";
	private int portRangeLastPort = 0;
	private String localHost = "";
	private int localPort = 0;
	private int dataTimeout = 0;
	private String filename = "";
	private boolean internal = false;
	private FirewallSettings firewall = null;
	private int connectionType = 0;

	private boolean reuseSslSession = true;
	private boolean reusePiSslSession = true;
	private SSLSession sslSession = null;
	private SSLSocketFactory sslSocketFactory = null;
	private SSLContext sslContext = null;
	private SSLSocketFactory ownFactory = null;
	private String sslHostName = "";
	private CertificateHolder sslAcceptServerCert = null;
	private CertificateHolder sslCert = null;
	private String sslCertStore = "";
	private int sslCertStoreType = 99;
	private String sslCertStorePassword = "";
	private String sslCertSubject = "";
	private Object sslOwner = null;
	private String sslProvider = "";
	private String sslCipherList = "";
	private String sslProtocols = "";
	private String sslServerName = "";
	private int sslOptions = 0;

	private ServerSocket listener = null;
	private boolean connectRequested = false;
	private boolean eventFired = false;
	private boolean finishFired = true;
	private boolean dispatching = false;
	private boolean eventRunning = false;
	private boolean moved = false;
	private long idleSince = 0L;
	private long sentSince = 0L;
	private long sentBytes = 0L;

	public AbstractTransfer2(Object owner) {
		super(null, owner);
		setReceiving(false);
	}

	// ---- events --------------------------------------------------------------------------------

	/**
	 * The channel is connected for the transfer (event 0), or could not be (the error code and its
	 * text); nothing in the base.
	 */
	public void onEvent(int event, String param) {
	}

	/**
	 * The connection ended: 0 when it was closed, else the error code and its text; nothing in the
	 * base.
	 */
	public void onFinished(int status, String control) {
	}

	/**
	 * The state of the channel changed (STATUS_CONNECTED, STATUS_SECURED, STATUS_CLOSED); it is
	 * written to the log file when one is set.
	 */
	public void onStatus(int status) {
		log(statusText(status));
	}

	/**
	 * Something went not as asked, but the transfer goes on; nothing in the base.
	 */
	public void onWarning(String warning) {
	}

	/**
	 * An error met while the channel was serviced: kept for the caller of the operation.
	 */
	public void reportError(Exception e) {
		raiseError(e instanceof ApiException ? (ApiException) e : new ApiException(e, SqlException.getErrorCodeOf(e), SqlException.getMessageText(e)));
	}

	/**
	 * The text of a status code.
	 */
	public static String statusText(int status) {
		switch (status) {
		case STATUS_CONNECTED:
			return "Data connection established.";
		case STATUS_SECURED:
			return "Data connection secured.";
		case STATUS_CLOSED:
			return "Data connection closed.";
		default:
			return "Data connection status " + status + ".";
		}
	}

	// ---- settings ------------------------------------------------------------------------------

	/**
	 * Settings of the connection may change only while it is not open.
	 */
	protected boolean isWritable() {
		return true;
	}

	private void checkWritable(String name) {
		if (!isWritable()) {
			throw new ApiException(101, "Cannot change " + name + " while connected.");
		}
	}

	/**
	 * In line mode each line received (split on the line end, setEolBytes) is handed on by itself.
	 */
	public void setLineMode(boolean value) {
		lineMode = value;
	}

	public void setEolBytes(byte[] value) {
		eolBytes = value == null ? emptyBytes : value;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int value) {
		bufferSize = value < 0 ? 0 : value;
	}

	/**
	 * The size of the blocks the channel moves data in, as setBufferSize.
	 */
	public void notifyState(int size) {
		setBufferSize(size);
	}

	public boolean getLinger() {
		return linger;
	}

	public void setLinger(boolean value) {
		linger = value;
	}

	/**
	 * The seconds a close waits for the data sent to be taken; 0 leaves it to the system.
	 */
	public int getLingerTime() {
		return lingerTime;
	}

	public void setLingerTime(int value) {
		lingerTime = value < 0 ? 0 : value;
	}

	/**
	 * In line mode, the most bytes handed on without a line end.
	 */
	public int getMaxLineLength() {
		return maxLineLength;
	}

	public void setMaxLineLength(int value) {
		maxLineLength = value > 0 ? value : 16384;
	}

	/**
	 * The most bytes a second sendData sends; 0 for no limit.
	 */
	public long getMaxTransferRate() {
		return maxTransferRate;
	}

	public void setMaxTransferRate(long value) {
		maxTransferRate = value < 0 ? 0 : value;
	}

	/**
	 * The local ports a listening channel may take: "first-last", or one port; empty for any.
	 */
	public String getPortRange() {
		return portRange;
	}

	public void setPortRange(String value) {
		checkWritable("PortRange");
		portRange = value == null ? "" : value.trim();
	}

	/**
	 * The port of the range taken last; the next listen starts after it.
	 */
	public int getPortRangeLastPort() {
		return portRangeLastPort;
	}

	public void setPortRangeLastPort(int value) {
		portRangeLastPort = value;
	}

	public String getLocalHost() {
		return localHost;
	}

	/**
	 * The local interface connections are made or taken on; empty for any.
	 */
	public void setLocalHost(String value) {
		checkWritable("LocalHost");
		localHost = value == null ? "" : value.trim();
	}

	/**
	 * The local port: the one a listening channel took, else the one given (0 for any).
	 */
	public int getLocalPort() {
		ServerSocket l = listener;
		if (l != null) {
			return l.getLocalPort();
		}
		Socket s = getSocket();
		return s != null ? s.getLocalPort() : localPort;
	}

	public void setLocalPort(int value) {
		checkWritable("LocalPort");
		localPort = value < 0 ? 0 : value;
	}

	/**
	 * The local address the channel listens or is connected on; for a channel that listens on
	 * every interface, the address of this host.
	 */
	public String getLocalAddress() {
		InetAddress a = null;
		if (listener != null) {
			a = listener.getInetAddress();
		} else if (getSocket() != null) {
			a = getSocket().getLocalAddress();
		}
		try {
			if (a == null || a.isAnyLocalAddress()) {
				a = localHost.length() > 0 ? InetAddress.getByName(localHost) : InetAddress.getLocalHost();
			}
		} catch (IOException ex) {
			return "127.0.0.1";
		}
		return a.getHostAddress();
	}

	public void setPort(int port) {
		setRemotePort(port);
	}

	/**
	 * The seconds a wait for data or for the connection may take; 0 uses Timeout.
	 */
	public void setDataTimeout(int seconds) {
		dataTimeout = seconds < 0 ? 0 : seconds;
	}

	public void setTimeoutSeconds(int seconds) {
		setTimeout(seconds);
	}

	private int waitMillis() {
		int seconds = dataTimeout > 0 ? dataTimeout : getTimeout();
		return seconds * 1000;
	}

	/**
	 * The file the channel writes its log to (its connections and the bytes moved); empty for
	 * none.
	 */
	public void setFilename(String value) {
		filename = value == null ? "" : value;
	}

	/**
	 * True when the channel belongs to another component, which reports its events.
	 */
	public void setInternal(boolean value) {
		internal = value;
	}

	/**
	 * The firewall (proxy) connections are made through; null for none.
	 */
	public void setFirewall(FirewallSettings value) {
		firewall = value;
	}

	/**
	 * How the transfer stands: 0, or 2 once it was cancelled.
	 */
	public int getConnectionType() {
		return connectionType;
	}

	/**
	 * Cancels the transfer: the connection, or the wait for one, is closed.
	 */
	public void cancel() {
		connectionType = 2;
		shutdown(true, true);
	}

	// ---- TLS -----------------------------------------------------------------------------------

	/**
	 * True when the connection is secured with TLS once it is made.
	 */
	public boolean isSslEnabled() {
		return sslStartMode == sslImplicit || sslStartMode == sslExplicit || (sslStartMode == sslAutomatic && isUseSsl());
	}

	/**
	 * While set, the TLS session of the channel's previous connection may be resumed.
	 */
	public void setReuseSslSession(boolean value) {
		reuseSslSession = value;
	}

	/**
	 * While set, the channel uses the TLS factory (and so the sessions) of its owner's connection.
	 */
	public void setReusePiSslSession(boolean value) {
		reusePiSslSession = value;
	}

	public void setSslSession(SSLSession value) {
		sslSession = value;
	}

	public void setSslSocketFactory(SSLSocketFactory value) {
		sslSocketFactory = value;
	}

	public void setSslContext(SSLContext value) {
		sslContext = value;
	}

	/**
	 * The host name TLS checks the server's certificate against; empty for the remote host.
	 */
	public void setSslHostName(String value) {
		sslHostName = value == null ? "" : value;
	}

	/**
	 * The server certificate accepted as it is, besides the ones the system trusts; null for none.
	 */
	public void setSslAcceptServerCert(CertificateHolder value) {
		sslAcceptServerCert = value;
	}

	/**
	 * The client certificate, with its private key, that TLS presents; null for none.
	 */
	public void setSslCert(CertificateHolder value) {
		sslCert = value;
	}

	/**
	 * The store the client certificate is read from when none is given by setSslCert.
	 */
	public void setSslCertStore(String value) {
		sslCertStore = value == null ? "" : value;
	}

	public void setSslCertStoreType(int value) {
		sslCertStoreType = value;
	}

	public void setSslCertStorePassword(String value) {
		sslCertStorePassword = value == null ? "" : value;
	}

	public void setSslCertSubject(String value) {
		sslCertSubject = value == null ? "" : value;
	}

	/**
	 * The component the channel secures its connection for.
	 */
	public void setSslOwner(Object value) {
		sslOwner = value;
	}

	/**
	 * The JCA provider of TLS; empty for the default.
	 */
	public void setSslProvider(String value) {
		sslProvider = value == null ? "" : value;
	}

	/**
	 * The cipher suites TLS may use, separated by commas; empty for the defaults.
	 */
	public void setSslCipherList(String value) {
		sslCipherList = value == null ? "" : value;
	}

	/**
	 * The TLS protocols that may be used ("TLSv1.2,TLSv1.3"); empty for the defaults.
	 */
	public void setSslProtocols(String value) {
		sslProtocols = value == null ? "" : value;
	}

	/**
	 * The server name sent with TLS (SNI); empty for the host name.
	 */
	public void setSslServerName(String value) {
		sslServerName = value == null ? "" : value;
	}

	/**
	 * Adds TLS option flags (SSL_ACCEPT_ANY_CERT); prepare clears them.
	 */
	public void setSslOption(int flags) {
		sslOptions |= flags;
	}

	/**
	 * A TLS context with the client certificate (when it has its private key) and a trust that
	 * takes the certificates the system trusts, the accepted server certificate, or, with
	 * acceptAny, any certificate.
	 */
	static SSLContext createSslContext(String provider, CertificateHolder cert, CertificateHolder acceptCert, boolean acceptAny)
			throws GeneralSecurityException {
		SSLContext ctx = provider == null || provider.length() == 0 ? SSLContext.getInstance("TLS")
				: SSLContext.getInstance("TLS", provider);
		KeyManager[] keys = null;
		X509Certificate own = certificateOf(cert);
		if (own != null && cert.hasPrivateKey()) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try {
				ks.load(null, null);
			} catch (IOException ex) {
				throw new GeneralSecurityException(ex.getMessage(), ex);
			}
			ks.setKeyEntry("client", cert.getPrivateKey(), new char[0], new Certificate[] { own });
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, new char[0]);
			keys = kmf.getKeyManagers();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager system = null;
		for (TrustManager t : tmf.getTrustManagers()) {
			if (t instanceof X509TrustManager) {
				system = (X509TrustManager) t;
			}
		}
		ctx.init(keys, new TrustManager[] { new AcceptingTrust(system, certificateOf(acceptCert), acceptAny) }, null);
		return ctx;
	}

	/**
	 * The certificate of the key material; null when none is given.
	 */
	static X509Certificate certificateOf(CertificateHolder k) {
		if (k == null) {
			return null;
		}
		try {
			return k.getX509Certificate();
		} catch (ApiException ex) {
			// an empty key material names no certificate
			return null;
		}
	}

	/**
	 * Trusts what the system trusts, and besides it the accepted certificate, or any.
	 */
	private static final class AcceptingTrust implements X509TrustManager {
		private final X509TrustManager system;
		private final X509Certificate accepted;
		private final boolean acceptAny;

		AcceptingTrust(X509TrustManager system, X509Certificate accepted, boolean acceptAny) {
			this.system = system;
			this.accepted = accepted;
			this.acceptAny = acceptAny;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (system == null) {
				throw new CertificateException("No trusted certificates.");
			}
			system.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (acceptAny || (accepted != null && chain != null && chain.length > 0 && accepted.equals(chain[0]))) {
				return;
			}
			if (system == null) {
				throw new CertificateException("No trusted certificates.");
			}
			system.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return system == null ? new X509Certificate[0] : system.getAcceptedIssuers();
		}
	}

	private SSLSocketFactory socketFactory() throws GeneralSecurityException {
		if (reusePiSslSession && sslSocketFactory != null) {
			return sslSocketFactory;
		}
		if (reusePiSslSession && sslContext != null) {
			return sslContext.getSocketFactory();
		}
		if (reuseSslSession && ownFactory != null) {
			return ownFactory;
		}
		CertificateHolder cert = sslCert;
		if (certificateOf(cert) == null && sslCertStore.length() > 0) {
			cert = new CertificateHolder(sslCertStoreType, sslCertStore, sslCertStorePassword, sslCertSubject);
		}
		ownFactory = createSslContext(sslProvider, cert, sslAcceptServerCert, (sslOptions & SSL_ACCEPT_ANY_CERT) != 0)
				.getSocketFactory();
		return ownFactory;
	}

	/**
	 * Starts TLS, as the client, over the open connection.
	 */
	@Override
	public void startTls() throws ApiException {
		Socket s = getSocket();
		if (!isConnected() || s == null || s instanceof SSLSocket) {
			return;
		}
		try {
			String host = sslHostName.length() > 0 ? sslHostName : getRemoteHost();
			SSLSocket ssl = (SSLSocket) socketFactory().createSocket(s, host, s.getPort(), true);
			ssl.setUseClientMode(true);
			if (sslProtocols.length() > 0) {
				ssl.setEnabledProtocols(StringUtil.split(sslProtocols, ",", true));
			}
			if (sslCipherList.length() > 0) {
				ssl.setEnabledCipherSuites(StringUtil.split(sslCipherList, ",", true));
			}
			if (sslServerName.length() > 0) {
				SSLParameters p = ssl.getSSLParameters();
				p.setServerNames(Collections.singletonList(new SNIHostName(sslServerName)));
				ssl.setSSLParameters(p);
			}
			// An accepted certificate is taken as it is; one the system trusts must be issued for
			// the host.
			if ((sslOptions & SSL_ACCEPT_ANY_CERT) == 0 && certificateOf(sslAcceptServerCert) == null) {
				SSLParameters p = ssl.getSSLParameters();
				p.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(p);
			}
			ssl.setSoTimeout(waitMillis());
			ssl.startHandshake();
			attachSocket(ssl);
			onStatus(STATUS_SECURED);
		} catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
			abort(false, false);
			throw new ApiException(ex, 336, "Cannot establish secure connection: " + ex.getMessage());
		}
	}

	// ---- connecting and listening --------------------------------------------------------------

	/**
	 * Before a transfer: no error kept, data held back, no TLS options, and the channel not
	 * cancelled.
	 */
	@Override
	void prepare() {
		super.prepare();
		setReceiving(false);
		sslOptions = 0;
		connectionType = 0;
		pendingAction = 0;
		connectRequested = false;
	}

	/**
	 * True when no connection is open or waited for.
	 */
	public boolean isReady() {
		return !isConnected() && listener == null;
	}

	/**
	 * A socket to the host and port: through the firewall when one with a host is set (type 1 an
	 * HTTP CONNECT tunnel, 2, 3 and 10 SOCKS), bound to the local host and port when given.
	 */
	static Socket openSocket(String host, int port, String localHost, int localPort, FirewallSettings fw,
			int timeoutMillis) throws IOException {
		boolean viaFirewall = fw != null && fw.getHost().length() > 0 && fw.getType() != 0;
		Socket s;
		if (viaFirewall && fw.getType() != 1) {
			s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(fw.getHost(), fw.getPort() > 0 ? fw.getPort() : 1080)));
		} else {
			s = new Socket();
		}
		try {
			if (localHost.length() > 0 || localPort > 0) {
				s.bind(new InetSocketAddress(localHost.length() > 0 ? InetAddress.getByName(localHost) : null, localPort));
			}
			if (viaFirewall && fw.getType() == 1) {
				s.connect(new InetSocketAddress(fw.getHost(), fw.getPort() > 0 ? fw.getPort() : 80), timeoutMillis);
				s.setSoTimeout(timeoutMillis);
				tunnel(s, host, port, fw.getAuthorization());
			} else if (viaFirewall) {
				s.connect(InetSocketAddress.createUnresolved(host, port), timeoutMillis);
			} else {
				s.connect(new InetSocketAddress(host, port), timeoutMillis);
			}
			return s;
		} catch (IOException ex) {
			s.close();
			throw ex;
		}
	}

	/**
	 * Asks the HTTP proxy on the socket for a tunnel to the host and port; an answer other than 2xx
	 * fails.
	 */
	private static void tunnel(Socket s, String host, int port, String authorization) throws IOException {
		String request = "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n"
				+ (authorization.length() > 0 ? "Proxy-Authorization: Basic " + authorization + "\r\n" : "") + "\r\n";
		OutputStream out = s.getOutputStream();
		out.write(request.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		InputStream in = s.getInputStream();
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("The firewall closed the connection.");
			}
			head.append((char) c);
		}
		String status = head.substring(0, head.indexOf("\r\n"));
		String[] parts = status.split(" ");
		if (parts.length < 2 || !parts[1].startsWith("2")) {
			throw new IOException("The firewall refused the tunnel: " + status);
		}
	}

	/**
	 * Connects out to the remote host and port, through the firewall when one is set.
	 */
	@Override
	void connect() throws ApiException {
		if (isConnected()) {
			return;
		}
		if (getRemoteHost().length() == 0) {
			throw new ApiException(103, "RemoteHost must be set before connecting.");
		}
		try {
			attachSocket(openSocket(getRemoteHost(), getRemotePort(), localHost, localPort, firewall, waitMillis()));
		} catch (IOException ex) {
			throw new ApiException(ex, 104, "Cannot connect to " + getRemoteHost() + ":" + getRemotePort() + ": " + ex.getMessage());
		}
	}

	private void applyOptions(Socket s) {
		try {
			s.setSoLinger(linger && lingerTime > 0, lingerTime);
			if (bufferSize > 0) {
				s.setReceiveBufferSize(bufferSize);
				s.setSendBufferSize(bufferSize);
			}
		} catch (IOException ex) {
			onWarning("Cannot set the socket options: " + ex.getMessage());
		}
	}

	private void opened() {
		partial = emptyBytes;
		eventFired = false;
		finishFired = false;
		idleSince = System.currentTimeMillis();
		onStatus(STATUS_CONNECTED);
	}

	/**
	 * True listens for the one connection of a transfer, on the local host and a port of the port
	 * range (any port when none is set); false stops listening.
	 */
	public void setListening(boolean value) {
		if (!value) {
			closeListener();
			return;
		}
		if (listener != null) {
			return;
		}
		InetAddress bindTo;
		try {
			bindTo = localHost.length() > 0 ? InetAddress.getByName(localHost) : null;
		} catch (IOException ex) {
			throw new ApiException(ex, 104, "Cannot listen on " + localHost + ": " + ex.getMessage());
		}
		int[] range = parsePortRange();
		IOException last = null;
		int count = range == null ? 1 : range[1] - range[0] + 1;
		for (int i = 0; i < count && listener == null; i++) {
			int port = localPort;
			if (range != null) {
				int first = portRangeLastPort >= range[0] && portRangeLastPort < range[1] ? portRangeLastPort + 1 : range[0];
				port = range[0] + (first - range[0] + i) % count;
			}
			try {
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(bindTo, port), 1);
				listener = ss;
				if (range != null) {
					portRangeLastPort = port;
				}
			} catch (IOException ex) {
				last = ex;
			}
		}
		if (listener == null) {
			throw new ApiException(last, 104, "Cannot listen for the data connection: " + (last == null ? "" : last.getMessage()));
		}
		idleSince = System.currentTimeMillis();
	}

	private int[] parsePortRange() {
		if (portRange.length() == 0) {
			return null;
		}
		try {
			int dash = portRange.indexOf('-');
			int first = Integer.parseInt((dash < 0 ? portRange : portRange.substring(0, dash)).trim());
			int last = dash < 0 ? first : Integer.parseInt(portRange.substring(dash + 1).trim());
			if (first <= 0 || last < first || last > 65535) {
				throw new NumberFormatException(portRange);
			}
			return new int[] { first, last };
		} catch (NumberFormatException ex) {
			throw new ApiException(ex, 102, "Invalid PortRange: " + portRange + ".");
		}
	}

	private void closeListener() {
		ServerSocket l = listener;
		listener = null;
		if (l != null) {
			try {
				l.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * A connection came in while listening: the base takes it as the connection. True when it was
	 * taken; a subclass that refuses it returns false and it is closed.
	 */
	protected boolean acceptSocket(Socket accepted) {
		closeListener();
		attachSocket(accepted);
		return true;
	}

	@Override
	protected void attachSocket(Socket s) throws ApiException {
		boolean fresh = !(s instanceof SSLSocket);
		super.attachSocket(s);
		if (fresh) {
			applyOptions(s);
			opened();
		}
	}

	/**
	 * True asks for the transfer: the connection is made when it is neither open nor listened
	 * for, TLS is started when enabled and data is taken; onEvent tells the subclass, once a
	 * connection. With wait, a listening channel waits here for its connection. False closes the
	 * connection gracefully, or at once with the second argument set.
	 */
	public void setConnected(boolean value, boolean wait) throws ApiException {
		if (!value) {
			connectRequested = false;
			closeListener();
			if (isConnected()) {
				abort(!wait, true);
			}
			return;
		}
		connectRequested = true;
		if (!isConnected() && listener == null) {
			try {
				connect();
			} catch (ApiException ex) {
				connectRequested = false;
				eventFired = true;
				fireEvent(ex.getErrorCode(), ex.getMessage());
				throw ex;
			}
		}
		while (wait && !isConnected() && listener != null && lastError == null) {
			doEvents();
		}
		if (isConnected() && !eventFired) {
			eventFired = true;
			try {
				if (isSslEnabled()) {
					startTls();
				}
			} catch (ApiException ex) {
				fireEvent(ex.getErrorCode(), ex.getMessage());
				throw ex;
			}
			eventRunning = true;
			try {
				onEvent(0, "");
			} finally {
				eventRunning = false;
			}
		}
	}

	/**
	 * Tells the subclass that the connection could not be made; what its event meets is dropped,
	 * the error stays the one given.
	 */
	private void fireEvent(int code, String text) {
		eventRunning = true;
		try {
			onEvent(code, text);
		} catch (SqlException ignored) {
			// the connection error is the one thrown
		} finally {
			eventRunning = false;
		}
	}

	/**
	 * Closes the connection and any wait for one; a graceful close (not abort) lets the peer take
	 * what was sent. With discardData, received data not yet handed on is dropped, else it is
	 * handed on first.
	 */
	public void shutdown(boolean abort, boolean discardData) {
		closeListener();
		connectRequested = false;
		if (!discardData && isConnected()) {
			flushReceived();
		}
		if (isConnected()) {
			abort(!abort, true);
		} else if (!finishFired) {
			finishFired = true;
			onFinished(0, "");
		}
	}

	/**
	 * Closes the connection at once; the code, when not 0, is the error it ends with.
	 */
	public void abort(int code) {
		closeListener();
		connectRequested = false;
		if (isConnected()) {
			abort(false, true);
		}
		if (code != 0) {
			reportError(new ApiException(code, "Data connection aborted."));
		}
	}

	/**
	 * Closes the connection and starts it again; with run set, the transfer is asked for at once.
	 */
	public void restart(boolean run) throws SqlException {
		shutdown(true, true);
		prepare();
		if (run) {
			setConnected(true, false);
		}
	}

	@Override
	public void release(boolean all) {
		shutdown(true, true);
		super.release(all);
	}

	@Override
	public void onDisconnected(int id, String txt) {
		connectRequested = false;
		flushReceived();
		onStatus(STATUS_CLOSED);
		if (!finishFired) {
			finishFired = true;
			onFinished(id, txt);
		}
	}

	/**
	 * In line mode, a last line without a line end is handed on when the connection ends.
	 */
	private void flushReceived() {
		byte[] rest = partial;
		partial = emptyBytes;
		if (rest.length > 0) {
			onData(rest, true);
		}
	}

	/**
	 * Hands the received bytes on: as they came, or in line mode each whole line without its line
	 * end, and a part longer than MaxLineLength without one.
	 */
	private void deliver(byte[] data) {
		if (!lineMode || eolBytes.length == 0) {
			onData(data, false);
			return;
		}
		byte[] all = new byte[partial.length + data.length];
		System.arraycopy(partial, 0, all, 0, partial.length);
		System.arraycopy(data, 0, all, partial.length, data.length);
		int start = 0;
		while (true) {
			int end = indexOf(all, eolBytes, start);
			if (end < 0) {
				if (all.length - start > maxLineLength) {
					partial = emptyBytes;
					onData(Arrays.copyOfRange(all, start, all.length), false);
				} else {
					partial = Arrays.copyOfRange(all, start, all.length);
				}
				return;
			}
			byte[] line = Arrays.copyOfRange(all, start, end);
			start = end + eolBytes.length;
			// a line handed on may end the line mode; the rest then goes on as it came
			partial = Arrays.copyOfRange(all, start, all.length);
			onData(line, true);
			if (!lineMode) {
				byte[] rest = partial;
				partial = emptyBytes;
				if (rest.length > 0) {
					onData(rest, false);
				}
				return;
			}
			all = partial;
			start = 0;
		}
	}

	// ---- moving data ---------------------------------------------------------------------------

	/**
	 * Takes a waiting connection when listening for an asked-for transfer, and reads what arrived.
	 * A wait for the connection, or for data, longer than the data timeout ends with error 201.
	 * Calls made while the channel is serviced (from its events) return at once.
	 */
	@Override
	public void doEvents() {
		if (eventRunning && !isConnected() && listener == null) {
			// an event waiting for a connection that can no longer come
			throw new ApiException(107, "Not connected.");
		}
		if (dispatching) {
			return;
		}
		dispatching = true;
		moved = false;
		try {
			if (listener != null) {
				if (connectRequested) {
					acceptWaiting();
				} else {
					sleepBriefly();
				}
				return;
			}
			if (!isConnected() || !isReceiving()) {
				sleepBriefly();
				return;
			}
			read();
		} catch (SqlException ex) {
			reportError(ex);
		} finally {
			dispatching = false;
		}
	}

	/**
	 * Reads what arrived, waiting a short while at most, and hands it on; the end of the stream
	 * closes the connection. Nothing read for longer than the data timeout ends with error 201.
	 */
	private void read() {
		Socket s = getSocket();
		byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 16384];
		int n;
		try {
			s.setSoTimeout(50);
			n = s.getInputStream().read(buffer);
		} catch (SocketTimeoutException ex) {
			if (waitMillis() > 0 && System.currentTimeMillis() - idleSince > waitMillis()) {
				reportError(new ApiException(201, "Timeout."));
				abort(false, true);
			}
			return;
		} catch (IOException ex) {
			if (isConnected()) {
				reportError(new ApiException(ex, 108, "Cannot read data: " + ex.getMessage()));
				abort(false, true);
			}
			return;
		}
		if (n < 0) {
			closeSocket();
			onDisconnected(0, "Connection closed by the server.");
			return;
		}
		idleSince = System.currentTimeMillis();
		moved = n > 0;
		if (n > 0) {
			deliver(Arrays.copyOf(buffer, n));
		}
	}

	/**
	 * True when the last doEvents handed data on.
	 */
	public boolean hasMoved() {
		return moved;
	}

	private void acceptWaiting() {
		ServerSocket l = listener;
		try {
			l.setSoTimeout(50);
			Socket s = l.accept();
			if (!acceptSocket(s)) {
				s.close();
			}
		} catch (SocketTimeoutException ex) {
			if (waitMillis() > 0 && System.currentTimeMillis() - idleSince > waitMillis()) {
				closeListener();
				reportError(new ApiException(201, "Timeout: no data connection came in."));
			}
		} catch (IOException ex) {
			closeListener();
			reportError(new ApiException(ex, 104, "Cannot accept the data connection: " + ex.getMessage()));
		}
	}

	/**
	 * Reads what arrives for up to timeout milliseconds (once for 0); an error met is thrown.
	 */
	void pollEvents(int timeout) throws ApiException {
		long end = System.currentTimeMillis() + timeout;
		do {
			doEvents();
		} while (lastError == null && System.currentTimeMillis() < end);
		throwLastError();
	}

	/**
	 * Sends length bytes of data from offset. With the mode's bit 1 the count is written to the
	 * log; with bit 2 the sending keeps to MaxTransferRate, waiting as needed.
	 */
	public void sendData(byte[] data, int offset, int length, int mode) throws ApiException {
		if ((mode & 2) != 0 && maxTransferRate > 0) {
			long now = System.currentTimeMillis();
			if (sentSince == 0L || now - sentSince > 1000L) {
				sentSince = now;
				sentBytes = 0L;
			}
			long due = sentSince + sentBytes * 1000L / maxTransferRate;
			if (due > now) {
				try {
					Thread.sleep(due - now);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
			sentBytes += length;
		}
		send(offset == 0 && length == data.length ? data : Arrays.copyOfRange(data, offset, offset + length));
		idleSince = System.currentTimeMillis();
		if ((mode & 1) != 0) {
			log("Sent " + length + " bytes.");
		}
	}

	private void log(String line) {
		if (filename.length() == 0) {
			return;
		}
		try (FileOutputStream f = new FileOutputStream(filename, true)) {
			f.write((new java.util.Date() + " " + line + "\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException ex) {
			onWarning("Cannot write the log file " + filename + ": " + ex.getMessage());
		}
	}
}
