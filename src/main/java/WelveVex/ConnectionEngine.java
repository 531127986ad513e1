package WelveVex;

import java.util.Vector;

/**
 * The HTTP engine behind HttpClientFacade, on the tree's HTTP client (HttpClientCore). It adds
 * what the facade reads and sets on top of it: the authentication type with its realm, the
 * cookies the caller gives (Entries: each a MultiColumnTracker of names, domains and values, sent
 * with every request), the local address, the default key store type, a base URL for relative
 * URLs, and one call that sends a request and returns the response body. The services the requests
 * go to are outside this program.
 *
 * Authentication types: 0 Basic, 1 Digest, 2 proprietary, 3 none, 4 NTLM, 5 Negotiate, 6 form
 * based, 7 SharePoint Online. Basic sends the user (as "realm\\user" when a realm is set) and the
 * password with each request; the others send no credentials of their own, since their sign-in
 * exchanges are services this program does not rebuild.
 *
 * Events go to the ConnectionEngineListener: onMessage a line of the request log, onError an error,
 * onStatus the status of each response, onBinaryResult a server certificate the default trust
 * refused, onNotice the TLS status.
 */
public class ConnectionEngine extends HttpClientCore {

	private ConnectionEngineListener listener = null;

	private int authType = 0;
	private String realm = "";
	private String defaultKeyStoreType = "";
	private Vector entries = new Vector();
	// the cookies of the entries added to the last request, taken out again before the next
	private Vector entryCookies = new Vector();

	public ConnectionEngine(Object listener, Object context) {
		super(listener, context);
		if (listener instanceof ConnectionEngineListener) {
			this.listener = (ConnectionEngineListener) listener;
		}
	}

	/** The Active flag every component is first given. */
	public void setEnabled(boolean value) {
		setActive(value);
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int value) {
		if (value < 0 || value > 7) {
			throw new ApiException(201, "Value out of range.");
		}
		authType = value;
		// the base sends Basic credentials for scheme 0 and none for the schemes it does not know
		setAuthScheme(value == 0 ? AUTH_BASIC : 3);
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String value) {
		realm = value == null ? "" : value;
	}

	/** The type of key store a certificate file is read as (PKCS12 or JKS); empty to tell by the file. */
	public String getDefaultKeyStoreTypeName() {
		return defaultKeyStoreType;
	}

	public void setDefaultKeyStoreTypeName(String value) {
		defaultKeyStoreType = value == null ? "" : value;
		setStoreName(defaultKeyStoreType);
	}

	public String getLocalAddress() {
		return localHost;
	}

	public void setLocalAddress(String value) {
		setLocalHostAddress(value == null ? "" : value);
	}

	/** Whether the body of the last response came compressed (Content-Encoding gzip or deflate). */
	public boolean isCompressed() {
		String encoding = responseHeader("Content-Encoding").toLowerCase();
		return encoding.indexOf("gzip") >= 0 || encoding.indexOf("deflate") >= 0;
	}

	/** The cookies the caller gives: MultiColumnTracker entries of names, domains and values. */
	public Vector getEntries() {
		return entries;
	}

	/** Adds a cookie that is sent with the requests to the domain (every request when empty). */
	public void setCookie(String name, String value, String domain) {
		MultiColumnTracker entry = new MultiColumnTracker();
		entry.advance();
		entry.setFirstValue(name);
		entry.setSecondValue(domain == null ? "" : domain);
		entry.setThirdValue(value == null ? "" : value);
		entries.addElement(entry);
	}

	/** The value of the named header of the last response; empty when it has none. */
	public String getHeaderValue(String name) {
		return responseHeader(name);
	}

	/** The value of a header: of the request (type 0) or of the last response (any other type). */
	public String getMappedValue(int type, String name) {
		return type == 0 ? getHeader(name) : responseHeader(name);
	}

	/** Adds a header line to the request as it is written. */
	public void setRawHeader(String name, String value) {
		setHeaderRaw(name + ": " + (value == null ? "" : value));
	}

	/** The URL that relative URLs are taken against. */
	public void setBaseUrl(String value) {
		setPathPrefix(value == null ? "" : value);
	}

	/** Applies a setting ("Name=Value") or reads one ("Name"). */
	public String getAttribute(String setting) {
		return config(setting);
	}

	/** Drops the request headers, the body, the cookies and the response of the last request. */
	public void clearAll() {
		clearHeaders();
		clearBody();
		entries = new Vector();
		setCookies(new Vector());
	}

	/** Sends a GET to the URL. */
	public void connect() {
		execute("GET", getUrl(), null);
	}

	/**
	 * Sends a request with the verb to the URL (relative to the base URL), with the post data as
	 * its body when one is given, and returns the body of the response.
	 */
	public String execute(String verb, String url, String postData) {
		if (postData != null && postData.length() > 0) {
			setRequestBody(postData);
		}
		Vector cookies = getCookies();
		for (int i = 0; i < entryCookies.size(); i++) {
			cookies.removeElement(entryCookies.elementAt(i));
		}
		entryCookies = new Vector();
		String host = "";
		try {
			host = new java.net.URI(url.indexOf("://") < 0 ? getPathPrefix() + url : url).getHost();
		} catch (Exception e) {
			// the request reports an invalid URL itself
		}
		for (int i = 0; i < entries.size(); i++) {
			MultiColumnTracker entry = (MultiColumnTracker) entries.elementAt(i);
			for (int j = 0; j < entry.size(); j++) {
				entry.setIndex(j);
				String domain = entry.getSecondValue().replaceFirst("^\\.", "").toLowerCase();
				if (domain.length() == 0 || (host != null && host.toLowerCase().endsWith(domain))) {
					Cookie cookie = new Cookie(entry.getFirstValue(), entry.getThirdValue());
					cookies.addElement(cookie);
					entryCookies.addElement(cookie);
				}
			}
			entry.setIndex(0);
		}
		// Basic authentication names the user in the realm
		String user = getUsername();
		boolean inRealm = authType == 0 && realm.length() > 0 && user.length() > 0 && user.indexOf('\\') < 0;
		if (inRealm) {
			setUsername(realm + "\\" + user);
		}
		try {
			send(verb == null || verb.length() == 0 ? "GET" : verb, url);
		} finally {
			if (inRealm) {
				setUsername(user);
			}
		}
		return getResponseBody();
	}

	private String responseHeader(String name) {
		for (int i = 0; i < responseHeaders.size(); i++) {
			HeaderField field = (HeaderField) responseHeaders.elementAt(i);
			if (field.getName().equalsIgnoreCase(name)) {
				return field.getValue();
			}
		}
		return "";
	}

	// ---- events of the HTTP client, passed on to the listener

	@Override
	protected void notifyTriple(int level, String message, String type) {
		if (listener != null) {
			listener.onMessage(message);
		}
	}

	@Override
	protected void notifyCode(int code, String message) {
		if (listener != null) {
			listener.onError(code, message);
		}
	}

	@Override
	protected void notifyIndexed(String version, int code, String description) {
		if (listener != null) {
			listener.onStatus(code, version, description, getResponseHeaderText());
		}
	}

	@Override
	protected void notifyServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		if (listener != null) {
			listener.onBinaryResult(certificate, subject, issuer, status, accept);
		}
	}

	@Override
	protected void notifyMessage(String message) {
		if (listener != null) {
			listener.onNotice(message);
		}
	}
}
