package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The HTTP core under SecureHttpClient: HttpClientCore's requests, with the request headers the
 * client sets by name (Accept, Referer, Cookie, Connection), its three certificates (the server
 * certificate to accept, the client certificate and the one the server presented), and its events:
 * the status of each response, the blocks of its body, status messages and each response header
 * as a property, which getParameter then reads. The HTTP version, the local port and whether the
 * peer is verified are kept for the client only: HttpClientCore speaks HTTP/1.1 from a port the
 * system picks, and checks the server against the default trust and the accepted certificate.
 */
public class HttpCore extends HttpClientCore {
	private HttpEventSink events = null;
	private boolean verifyPeer = true;
	private String httpVersion = "";
	private String localPort = "";
	private CertificateHolder acceptedCert = new CertificateHolder();
	private CertificateHolder clientCert = new CertificateHolder();
	private final Hashtable<String, String> parameters = new Hashtable<String, String>();
	private String fileName = "";
	private String contentTypeReceived = "";
	private int requestCount = 0;

	public HttpCore(Object listener, Object context) {
		super(listener, context);
		if (listener instanceof HttpEventSink) {
			events = (HttpEventSink) listener;
		}
	}

	/** Whether the server's certificate is checked against the trusted ones; true by default. */
	public void setVerifyPeer(boolean value) {
		verifyPeer = value;
	}

	public int getAuthType() {
		return getAuthScheme();
	}

	public void setAuthType(int value) {
		setAuthScheme(value);
	}

	/** The HTTP version asked for, for example "1.1"; empty for the default. */
	public void setHttpVersion(String value) {
		httpVersion = value == null ? "" : value;
	}

	public String getCookie() {
		return header("Cookie");
	}

	public void setCookie(String value) {
		setHeader("Cookie", value);
	}

	public String getReferer() {
		return header("Referer");
	}

	public void setReferer(String value) {
		setHeader("Referer", value);
	}

	public String getAccept() {
		return header("Accept");
	}

	public void setAccept(String value) {
		setHeader("Accept", value);
	}

	public String getAcceptEncoding() {
		return header("Accept-Encoding");
	}

	public boolean isKeepAlive() {
		return header("Connection").equalsIgnoreCase("keep-alive");
	}

	public void setKeepAlive(boolean value) {
		setHeader("Connection", value ? "keep-alive" : "close");
	}

	public String getLocalHost() {
		return localHost;
	}

	public void setLocalHost(String value) {
		setLocalHostAddress(value);
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String value) {
		localPort = value == null ? "" : value;
	}

	public ProxySettings getProxySettings() {
		return getProxy();
	}

	public void setProxySettings(ProxySettings value) {
		setProxy(value);
	}

	/** A server certificate to accept although the default trust would refuse it. */
	public CertificateHolder getCertificate() {
		return acceptedCert;
	}

	public void setCertificate(CertificateHolder value) {
		acceptedCert = value == null ? new CertificateHolder() : value;
		setSecondaryInfo(acceptedCert);
	}

	/** The client certificate offered in the TLS handshakes. */
	public CertificateHolder getKeyMaterial() {
		return clientCert;
	}

	public void setKeyMaterial(CertificateHolder value) {
		clientCert = value == null ? new CertificateHolder() : value;
		setPrimaryInfo(clientCert);
	}

	/** The certificate the server presented in the last TLS handshake. */
	public CertificateHolder getTrustMaterial() {
		return getResultInfo();
	}

	/** Forgets the accepted server certificate. */
	public void clearTrust() {
		setCertificate(null);
	}

	/** The Location the last response redirected to. */
	public String getRedirectUrl() {
		return getLocation();
	}

	/** The aliases of the client certificate's store, read as a store of the given type. */
	public String getCertAlias(String certStoreType) {
		try {
			java.security.KeyStore store = java.security.KeyStore.getInstance(certStoreType);
			char[] password = clientCert.getStorePassword().toCharArray();
			java.io.InputStream in = new java.io.ByteArrayInputStream(clientCert.getStore());
			if (clientCert.getStoreType() % 2 == 0) {
				in = new java.io.FileInputStream(clientCert.getStorePath());
			}
			try {
				store.load(in, password);
			} finally {
				in.close();
			}
			StringBuffer aliases = new StringBuffer();
			for (Enumeration e = store.aliases(); e.hasMoreElements();) {
				aliases.append(aliases.length() > 0 ? "," : "").append(e.nextElement());
			}
			return aliases.toString();
		} catch (Exception ex) {
			throw new ApiException(ex, 271, "Cannot read the certificate store: " + ex.getMessage());
		}
	}

	public void clearCookies() {
		getCookies().clear();
		clearState();
	}

	/** Drops the Cookie header and what the last response left: its parameters. */
	public void clearState() {
		setHeader("Cookie", "");
		clearParameters();
	}

	public void clearParameters() {
		parameters.clear();
	}

	/** A header of the last response by name, as it was reported as a property; empty if none. */
	public String getParameter(String name) {
		String value = parameters.get(name.toLowerCase());
		return value == null ? "" : value;
	}

	public void resetAll() {
		reset();
		clearParameters();
		setCertificate(null);
		setKeyMaterial(null);
	}

	public void abort() {
		disconnect();
	}

	/** Sends the request with the set method, or GET when none is set. */
	public void sendRequest() {
		clearParameters();
		requestCount++;
		execute(1);
	}

	/**
	 * Sends requestData to the URL with method (POST when it is empty and there is data, else
	 * GET), saves the response body to saveTo when it is given, and returns the body as text.
	 */
	public String execute(String requestData, String saveTo, String method) {
		String data = requestData == null ? "" : requestData;
		String verb = method != null && method.length() > 0 ? method : (data.length() > 0 ? "POST" : "GET");
		fileName = saveTo == null ? "" : saveTo;
		clearParameters();
		requestCount++;
		try {
			setPayload(emptyData);
			setRequestBody(data);
			send(verb, getUrl());
			if (fileName.length() > 0) {
				FileOutputStream out = new FileOutputStream(fileName);
				try {
					out.write(getBody());
				} finally {
					out.close();
				}
			}
			return getResponseBody();
		} catch (IOException ex) {
			throw new ApiException(ex, 304, "Cannot write to file \"" + fileName + "\".");
		} finally {
			fileName = "";
		}
	}

	private String header(String name) {
		for (int i = 0; i < getHeaders().size(); i++) {
			HeaderField field = (HeaderField) getHeaders().elementAt(i);
			if (field.getName().equalsIgnoreCase(name)) {
				return field.getValue();
			}
		}
		return "";
	}

	// ---- events ---------------------------------------------------------------------------------

	@Override
	protected void notifyIndexed(String version, int code, String description) {
		super.notifyIndexed(version, code, description);
		if (events != null) {
			events.onStatus(code, description);
		}
	}

	@Override
	protected void notifyPair(String name, String value) {
		super.notifyPair(name, value);
		parameters.put(name.toLowerCase(), value);
		if (name.equalsIgnoreCase("Content-Type")) {
			contentTypeReceived = value;
		}
		if (events != null) {
			events.onProperty(String.valueOf(requestCount), "header", name, value, false);
		}
	}

	@Override
	protected void notifyData(int direction, long amount, byte[] data) {
		super.notifyData(direction, amount, data);
		if (direction == 1 && events != null) {
			events.onDataReceived(data, String.valueOf(requestCount), fileName, contentTypeReceived, new boolean[] { false });
		}
	}

	@Override
	protected void notifyMessage(String message) {
		super.notifyMessage(message);
		if (events != null) {
			events.onMessage(message);
		}
	}
}
