/*
 * Exposes an HTTP client's settings and operations as getters, setters and commands, each
 * delegating to one HttpCore instance that the constructor creates. Setters and commands catch
 * SqlException from HttpCore and rethrow it wrapped in WrappedDriverException, so callers never
 * handle a checked exception; plain reads call straight through. Integer codes for the
 * authentication scheme, firewall type, proxy fallback scheme and certificate store type can also
 * be read and set by name, through switch tables that reject unknown values. The certificate, key
 * material and trust material accessors fetch their holder object from HttpCore on every call
 * instead of caching it here. HttpCore reports events back through the HttpEventSink methods at
 * the end, which pass them on to whatever listener is set at that moment.
 */
package WelveVex;

/**
 * This class is its own event sink: the constructor hands this instance to HttpCore, and that is
 * how the on* callbacks at the bottom get called.
 */
public class SecureHttpClient implements HttpEventSink {

	/**
	 * Authentication scheme codes shared by the server and proxy name methods. The proxy versions
	 * accept only 0 through 5, so FORM_BASED and SPONLINE work only for the server scheme.
	 */
	public static final int AUTH_BASIC = 0;
	public static final int AUTH_DIGEST = 1;
	public static final int AUTH_PROPRIETARY = 2;
	public static final int AUTH_NONE = 3;
	public static final int AUTH_NTLM = 4;
	public static final int AUTH_NEGOTIATE = 5;
	public static final int AUTH_FORM_BASED = 6;
	public static final int AUTH_SPONLINE = 7;

	/**
	 * Assigned once in the constructor and not reassigned anywhere in this class; every accessor
	 * below delegates to it.
	 */
	private HttpCore client = null;
	/**
	 * May be null. Each callback checks it before forwarding, and setListener can replace it at
	 * any time.
	 */
	private ProtocolListener5 listener = null;

	/**
	 * Same as new SecureHttpClient(null, null): no listener, and this instance becomes HttpCore's
	 * target.
	 */
	public SecureHttpClient() {
		this(null);
	}

	public SecureHttpClient(ProtocolListener5 listener) {
		this(listener, null);
	}

	/**
	 * When target is null this instance is used instead, so HttpCore's second argument is never
	 * null.
	 */
	public SecureHttpClient(ProtocolListener5 listener, Object target) {
		this.listener = listener;

		// Defaults are applied while the initializing flag is set; failures here are ignored.
		try {
			// Passing this as the first argument registers this object as the sink for HttpCore's
			// events.
			client = new HttpCore(this, ((target == null) ? this : target));
			client.initializing = true;
			client.setVerifyPeer(true);
			// Code 4 is AUTH_NTLM, so a new client starts with NTLM as its scheme until
			// setAuthScheme changes it.
			client.setAuthType(4);
			client.setUserAgent("");
			// Starting timeout of 60; getTimeout reports it until setTimeout replaces it.
			client.setTimeout(60);
			client.setHttpVersion("");
			client.setCookie("");
		} catch (SqlException ex) {
		}

		// This sits after the try block, so the flag is cleared even when a default setter threw
		// and the exception was dropped.
		client.initializing = false;
	}

	/**
	 * Takes effect for the next callback. A null value makes the callbacks do nothing; it does not
	 * cause an error.
	 */
	public void setListener(ProtocolListener5 value) {
		listener = value;
	}

	/**
	 * Returns the raw code; getAuthSchemeName gives the text form.
	 */
	public int getAuthScheme() {
		return client.getAuthType();
	}
	
	/**
	 * Maps the current code to its constant's name; for example, code 4 gives "NTLM" and code 6
	 * gives "FORM_BASED".
	 */
	public String getAuthSchemeName() {
		try {
			int type = getAuthScheme();
			switch (type) {
			case AUTH_BASIC:
				return "BASIC";
			case AUTH_DIGEST:
				return "DIGEST";
			case AUTH_PROPRIETARY:
				return "PROPRIETARY";
			case AUTH_NONE:
				return "NONE";
			case AUTH_NTLM:
				return "NTLM";
			case AUTH_NEGOTIATE:
				return "NEGOTIATE";
			case AUTH_FORM_BASED:
				return "FORM_BASED";
			case AUTH_SPONLINE:
				return "SPONLINE";
			}
			// Reached only when no case returned, for example with code 9. The catch just below
			// turns this into a WrappedDriverException, so callers get the same exception type as
			// for a failure reported by HttpCore.
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * No range check is made here; the code goes to HttpCore.setAuthType as given, and any
	 * SqlException it raises comes back wrapped.
	 */
	public void setAuthScheme(int value) {
		try {
			client.setAuthType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Names match case-insensitively, so "ntlm" and "NTLM" both select code 4, which is then
	 * passed to the int overload. A null or unknown name throws before any setter is called, so
	 * the stored scheme stays as it was.
	 */
	public void setAuthScheme(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("BASIC")) {
				setAuthScheme(AUTH_BASIC);
			} else if (value.equalsIgnoreCase("DIGEST")) {
				setAuthScheme(AUTH_DIGEST);
			} else if (value.equalsIgnoreCase("PROPRIETARY")) {
				setAuthScheme(AUTH_PROPRIETARY);
			} else if (value.equalsIgnoreCase("NONE")) {
				setAuthScheme(AUTH_NONE);
			} else if (value.equalsIgnoreCase("NTLM")) {
				setAuthScheme(AUTH_NTLM);
			} else if (value.equalsIgnoreCase("NEGOTIATE")) {
				setAuthScheme(AUTH_NEGOTIATE);
			} else if (value.equalsIgnoreCase("FORM_BASED")) {
				setAuthScheme(AUTH_FORM_BASED);
			} else if (value.equalsIgnoreCase("SPONLINE")) {
				setAuthScheme(AUTH_SPONLINE);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Passes null as the firewall settings; initFirewallSettings installs a new FirewallSettings
	 * object instead.
	 */
	public void clearFirewallSettings() {
		try {
			client.setFirewallSettings((FirewallSettings)null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs a newly constructed FirewallSettings object in place of the current one.
	 */
	public void initFirewallSettings() {
		try {
			client.setFirewallSettings(new FirewallSettings());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isFirewallAutoDetect() {
		return client.getFirewallSettings().isAutoDetect();
	}

	public void setFirewallAutoDetect(boolean value) {
		try {
			client.getFirewallSettings().setAutoDetect(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getFirewallType() {
		return client.getFirewallSettings().getType();
	}
	
	/**
	 * Firewall codes are not contiguous: 0 is NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5 and 10 SOCKS4A.
	 * Any other code, such as 4, ends in a wrapped SqlException.
	 */
	public String getFirewallTypeName() {
		try {
			int type = getFirewallType();
			switch (type) {
			case 1:
				return "TUNNEL";
			case 2:
				return "SOCKS4";
			case 3:
				return "SOCKS5";
			case 10:
				return "SOCKS4A";
			case 0:
				return "NONE";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setFirewallType(int value) {
		try {
			client.getFirewallSettings().setType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * The inverse of getFirewallTypeName. For example, "socks4a" matches case-insensitively and
	 * sets code 10, not 4, which keeps the gap in the code list.
	 */
	public void setFirewallType(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("NONE")) {
				setFirewallType(0);
			} else if (value.equalsIgnoreCase("TUNNEL")) {
				setFirewallType(1);
			} else if (value.equalsIgnoreCase("SOCKS4")) {
				setFirewallType(2);
			} else if (value.equalsIgnoreCase("SOCKS5")) {
				setFirewallType(3);
			} else if (value.equalsIgnoreCase("SOCKS4A")) {
				setFirewallType(10);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getFirewallHost() {
		return client.getFirewallSettings().getHost();
	}

	public void setFirewallHost(String value) {
		try {
			client.getFirewallSettings().setHost(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getFirewallPassword() {
		return client.getFirewallSettings().getPassword();
	}

	public void setFirewallPassword(String value) {
		try {
			client.getFirewallSettings().setPassword(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getFirewallPort() {
		return client.getFirewallSettings().getPort();
	}

	public void setFirewallPort(int value) {
		try {
			client.getFirewallSettings().setPort(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getFirewallUser() {
		return client.getFirewallSettings().getUser();
	}

	public void setFirewallUser(String value) {
		try {
			client.getFirewallSettings().setUser(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public String getLocalHost() {
		return client.getLocalHost();
	}

	public void setLocalHost(String value) {
		try {
			client.setLocalHost(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The local port is a String here, unlike the int firewall and proxy ports, and it is passed
	 * to HttpCore unchanged.
	 */
	public String getLocalPort() {
		return client.getLocalPort();
	}

	public void setLocalPort(String value) {
		try {
			client.setLocalPort(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getUserAgent() {
		return client.getUserAgent();
	}

	public void setUserAgent(String value) {
		try {
			client.setUserAgent(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Passes null as the proxy settings; initProxySettings and the setProxy overloads each install
	 * a new ProxySettings object instead.
	 */
	public void clearProxySettings() {
		try {
			client.setProxySettings((ProxySettings)null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void initProxySettings() {
		try {
			client.setProxySettings(new ProxySettings());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Builds a new ProxySettings from only the host and port. An auth scheme, credentials or
	 * fallback scheme set earlier through the individual proxy setters belonged to the replaced
	 * object and are not copied into this one.
	 */
	public void setProxy(String proxyServer, int port) {
		try {
			client.setProxySettings(new ProxySettings(proxyServer, port));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Like the two-argument overload, but also gives user and password to the new ProxySettings.
	 */
	public void setProxy(String proxyServer, int port, String user, String password) {
		try {
			client.setProxySettings(new ProxySettings(proxyServer, port, user, password));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyAuthScheme() {
		return client.getProxySettings().getAuthScheme();
	}
	
	/**
	 * Accepts codes 0 through 5 only. FORM_BASED (6) and SPONLINE (7) are valid for the server
	 * scheme, but here they fall through to the wrapped SqlException.
	 */
	public String getProxyAuthSchemeName() {
		try {
			int type = getProxyAuthScheme();
			switch (type) {
			case AUTH_BASIC:
				return "BASIC";
			case AUTH_DIGEST:
				return "DIGEST";
			case AUTH_PROPRIETARY:
				return "PROPRIETARY";
			case AUTH_NONE:
				return "NONE";
			case AUTH_NTLM:
				return "NTLM";
			case AUTH_NEGOTIATE:
				return "NEGOTIATE";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxyAuthScheme(int value) {
		try {
			client.getProxySettings().setAuthScheme(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Same table as setAuthScheme(String) without FORM_BASED and SPONLINE; those names reach the
	 * invalid-name branch here.
	 */
	public void setProxyAuthScheme(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("BASIC")) {
				setProxyAuthScheme(AUTH_BASIC);
			} else if (value.equalsIgnoreCase("DIGEST")) {
				setProxyAuthScheme(AUTH_DIGEST);
			} else if (value.equalsIgnoreCase("PROPRIETARY")) {
				setProxyAuthScheme(AUTH_PROPRIETARY);
			} else if (value.equalsIgnoreCase("NONE")) {
				setProxyAuthScheme(AUTH_NONE);
			} else if (value.equalsIgnoreCase("NTLM")) {
				setProxyAuthScheme(AUTH_NTLM);
			} else if (value.equalsIgnoreCase("NEGOTIATE")) {
				setProxyAuthScheme(AUTH_NEGOTIATE);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isProxyAutoDetect() {
		return client.getProxySettings().isAutoDetect();
	}

	public void setProxyAutoDetect(boolean value) {
		try {
			client.getProxySettings().setAutoDetect(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyPassword() {
		return client.getProxySettings().getPassword();
	}

	public void setProxyPassword(String value) {
		try {
			client.getProxySettings().setPassword(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyPort() {
		return client.getProxySettings().getPort();
	}

	public void setProxyPort(int value) {
		try {
			client.getProxySettings().setPort(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyHost() {
		return client.getProxySettings().getHost();
	}

	public void setProxyHost(String value) {
		try {
			client.getProxySettings().setHost(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	public int getProxyFallbackScheme() {
		return client.getProxySettings().getFallbackScheme();
	}

	/**
	 * Fallback codes run 0 to 3: AUTOMATIC, ALWAYS, NEVER and TUNNEL. TUNNEL is 3 here but 1 as a
	 * firewall type, so the two name tables cannot be merged.
	 */
	public String getProxyFallbackSchemeName() {
		try {
			int type = getProxyFallbackScheme();
			switch (type) {
			case 0:
				return "AUTOMATIC";
			case 1:
				return "ALWAYS";
			case 2:
				return "NEVER";
			case 3:
				return "TUNNEL";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	public void setProxyFallbackScheme(int value) {
		try {
			client.getProxySettings().setFallbackScheme(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Matches case-insensitively; for example, "never" sets code 2. Null or unmatched text ends in
	 * a wrapped SqlException.
	 */
	public void setProxyFallbackScheme(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("AUTOMATIC")) {
				setProxyFallbackScheme(0);
			} else if (value.equalsIgnoreCase("ALWAYS")) {
				setProxyFallbackScheme(1);
			} else if (value.equalsIgnoreCase("NEVER")) {
				setProxyFallbackScheme(2);
			} else if (value.equalsIgnoreCase("TUNNEL")) {
				setProxyFallbackScheme(3);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyUser() {
		return client.getProxySettings().getUser();
	}

	public void setProxyUser(String value) {
		try {
			client.getProxySettings().setUser(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs null as the certificate holder, where initCertificate installs an empty one.
	 */
	public void clearCertificate() {
		try {
			client.setCertificate((CertificateHolder)null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Replaces the certificate with an empty CertificateHolder.
	 */
	public void initCertificate() {
		try {
			client.setCertificate(new CertificateHolder());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Builds the holder from a path string; CertificateHolder decides what the path must refer to.
	 */
	public void setCertificate(String certPath) {
		try {
			client.setCertificate(new CertificateHolder(certPath));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The array is cloned before it is handed over, so later changes to the caller's array do not
	 * reach the stored certificate. Null is passed on as null.
	 */
	public void setCertificate(byte[] certBytes) {
		try {
			client.setCertificate(new CertificateHolder((certBytes != null) ? certBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The store-based overloads take a store type code, numbered as in
	 * getCertificateStoreTypeName, plus the names needed to find the entry.
	 */
	public void setCertificate(int storeType, String storeName, String subject, String certAlias) {
		try {
			client.setCertificate(new CertificateHolder(storeType, storeName, subject, certAlias));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificate(int storeType, String storeName, String subject, String certAlias, String storePassword) {
		try {
			client.setCertificate(new CertificateHolder(storeType, storeName, subject, certAlias, storePassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The argument order differs from the neighbouring overloads: storePassword comes before the
	 * bytes. The bytes are cloned as elsewhere.
	 */
	public void setCertificate(int storeType, String storeName, String storePassword, byte[] certBytes) {
		try {
			client.setCertificate(new CertificateHolder(storeType, storeName, storePassword, (certBytes != null) ? certBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificate(int storeType, byte[] certBytes, String certAlias, String storePassword) {
		try {
			client.setCertificate(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, storePassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificate(int storeType, byte[] certBytes, String certAlias, String storePassword, String keyPassword) {
		try {
			client.setCertificate(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, storePassword, keyPassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The certificate and private key arrays are cloned separately, and either one may be null.
	 */
	public void setCertificate(int storeType, byte[] certBytes, String certAlias, byte[] privateKeyBytes) {
		try {
			client.setCertificate(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, (privateKeyBytes != null) ? privateKeyBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * From here on, each certificate accessor works on the holder that getCertificate returns at
	 * the time of the call, not on a copy kept by this class.
	 */
	public String getCertificateSubject() {
		return client.getCertificate().getSubject();
	}

	/**
	 * Returns whatever getBytes gives back; unlike the byte setters, nothing is cloned on the way
	 * out here.
	 */
	public byte[] getCertificateBytes() {
		return client.getCertificate().getBytes();
	}

	public void setCertificateBytes(byte[] value) {
		try {
			client.getCertificate().setBytes((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * No bounds check on startIndex or length is made here; TextCodec.copySlice receives all three
	 * arguments and its result is what gets stored.
	 */
	public void setCertificateBytes(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getCertificate().setBytes(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * String.getBytes() encodes with the platform default charset, so non-ASCII text can give
	 * different bytes on differently configured machines. A null strValue throws
	 * NullPointerException, which the SqlException catch does not wrap.
	 */
	public void setCertificateBytes(String strValue) {
		try {
			client.getCertificate().setBytes(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateIssuer() {
		return client.getCertificate().getIssuer();
	}

	public String getCertificateThumbprint() {
		return client.getCertificate().getThumbprint();
	}

	/**
	 * Writes through setIssuerName. Note that the reads are split: getCertificateIssuer calls
	 * getIssuer, while getCertificateIssuerName calls getIssuerName.
	 */
	public void setCertificateIssuer(String value) {
		try {
			client.getCertificate().setIssuerName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the holder's getPublicKeyAlgorithm value; the public key info itself comes from
	 * getCertificatePublicKey.
	 */
	public String getCertificateKeyInfo() {
		return client.getCertificate().getPublicKeyAlgorithm();
	}

	public String getCertificatePublicKey() {
		return client.getCertificate().getPublicKeyInfo();
	}

	public String getCertificateAlgorithm() {
		return client.getCertificate().getAlgorithm();
	}

	public void setCertificateAlgorithm(String value) {
		try {
			client.getCertificate().setAlgorithm(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both dates are returned as the holder's strings, from getNotBefore here and getNotAfter
	 * below; no parsing happens in this class.
	 */
	public String getCertificateValidFrom() {
		return client.getCertificate().getNotBefore();
	}

	public boolean isCertificateValid() {
		return client.getCertificate().isValid();
	}

	public String getCertificateValidTo() {
		return client.getCertificate().getNotAfter();
	}

	/**
	 * Reads the holder's note, which setCertificateSignature writes through setNote; the signature
	 * algorithm comes from getHashAlgorithm.
	 */
	public String getCertificateSignature() {
		return client.getCertificate().getNote();
	}

	public String getCertificateSignatureAlgorithm() {
		return client.getCertificate().getHashAlgorithm();
	}

	public void setCertificateSignature(String value) {
		try {
			client.getCertificate().setNote(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCertificateVersion() {
		return client.getCertificate().getVersion();
	}

	public String getCertificateSerialNumber() {
		return client.getCertificate().getSerialNumber();
	}

	public String getCertificateIssuerName() {
		return client.getCertificate().getIssuerName();
	}

	/**
	 * Raw data is read and written through getRaw and setRaw, separately from the getBytes and
	 * setBytes used by the certificate bytes methods. The three raw setters mirror the bytes
	 * setters: a cloned array, a copySlice result, or default-charset bytes.
	 */
	public byte[] getCertificateRawData() {
		return client.getCertificate().getRaw();
	}

	public void setCertificateRawData(byte[] value) {
		try {
			client.getCertificate().setRaw((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificateRawData(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getCertificate().setRaw(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificateRawData(String strValue) {
		try {
			// Same default-charset encoding and NullPointerException on null as
			// setCertificateBytes(String).
			client.getCertificate().setRaw(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateStoreName() {
		return client.getCertificate().getStoreName();
	}

	public void setCertificateStoreName(String value) {
		try {
			client.getCertificate().setStoreName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getCertificateStoreType() {
		return client.getCertificate().getStoreType();
	}

	/**
	 * Codes 0 to 22 are contiguous, then AUTO jumps to 99. For example, 5 gives "JKSBLOB", while
	 * 23 or -1 ends in a wrapped SqlException. The same table appears in six name methods (a
	 * getter and a string setter each for certificate, key material and trust material), so a new
	 * store type must be added to all six.
	 */
	public String getCertificateStoreTypeName() {
		try {
			int type = getCertificateStoreType();
			switch (type) {
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			case 18:
				return "JWKFILE";
			case 19:
				return "JWKBLOB";
			case 20:
				return "SECURITY_KEY";
			case 21:
				return "BCFKSFILE";
			case 22:
				return "BCFKSBLOB";
			case 99:
				return "AUTO";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setCertificateStoreType(int value) {
		try {
			client.getCertificate().setStoreType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Matches case-insensitively; for example, "auto" sets 99 and "pfxfile" sets 2. The names are
	 * all distinct, so the order of the checks does not change the result.
	 */
	public void setCertificateStoreType(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("USER")) {
				setCertificateStoreType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setCertificateStoreType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setCertificateStoreType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setCertificateStoreType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setCertificateStoreType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setCertificateStoreType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setCertificateStoreType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setCertificateStoreType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setCertificateStoreType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setCertificateStoreType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setCertificateStoreType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setCertificateStoreType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setCertificateStoreType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setCertificateStoreType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setCertificateStoreType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setCertificateStoreType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setCertificateStoreType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setCertificateStoreType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setCertificateStoreType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setCertificateStoreType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setCertificateStoreType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setCertificateStoreType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setCertificateStoreType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setCertificateStoreType(99);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificatePassword() {
		return client.getCertificate().getPassword();
	}

	public void setCertificatePassword(String value) {
		try {
			client.getCertificate().setPassword(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateFileName() {
		return client.getCertificate().getFileName();
	}

	public String getCertificateStorePath() {
		return client.getCertificate().getStorePath();
	}

	public String getCertificateLabel() {
		return client.getCertificate().getLabel();
	}

	public String getCertificateDescription() {
		return client.getCertificate().getDescription();
	}

	public String getCertificateDetails() {
		return client.getCertificate().getDetails();
	}

	public void setCertificateFileName(String value) {
		try {
			client.getCertificate().setFileName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The size goes through getSizeValue and setSizeValue as given; this class does not check it
	 * against the stored bytes.
	 */
	public int getCertificateSize() {
		return client.getCertificate().getSizeValue();
	}

	public void setCertificateSize(int value) {
		try {
			client.getCertificate().setSizeValue(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCertificateComment() {
		return client.getCertificate().getComment();
	}

	/**
	 * The key material methods mirror the certificate methods one for one, but they act on the
	 * holder from getKeyMaterial, which setKeyMaterial replaces separately from the certificate.
	 */
	public void clearKeyMaterial() {
		try {
			client.setKeyMaterial((CertificateHolder)null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void initKeyMaterial() {
		try {
			client.setKeyMaterial(new CertificateHolder());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(String certPath) {
		try {
			client.setKeyMaterial(new CertificateHolder(certPath));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Cloned as in setCertificate(byte[]), so the caller's array stays detached from the stored
	 * key material.
	 */
	public void setKeyMaterial(byte[] certBytes) {
		try {
			client.setKeyMaterial(new CertificateHolder((certBytes != null) ? certBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int storeType, String storeName, String subject, String certAlias) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, storeName, subject, certAlias));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int storeType, String storeName, String subject, String certAlias, String storePassword) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, storeName, subject, certAlias, storePassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Same argument order as the certificate version: storePassword before the cloned bytes.
	 */
	public void setKeyMaterial(int storeType, String storeName, String storePassword, byte[] certBytes) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, storeName, storePassword, (certBytes != null) ? certBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int storeType, byte[] certBytes, String certAlias, String storePassword) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, storePassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int storeType, byte[] certBytes, String certAlias, String storePassword, String keyPassword) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, storePassword, keyPassword));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int storeType, byte[] certBytes, String certAlias, byte[] privateKeyBytes) {
		try {
			client.setKeyMaterial(new CertificateHolder(storeType, (certBytes != null) ? certBytes.clone() : null, certAlias, (privateKeyBytes != null) ? privateKeyBytes.clone() : null));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * From here on, the accessors map to holder properties as the certificate ones do. For
	 * example, signature reads the note, and key info reads the public key algorithm.
	 */
	public String getKeyMaterialSubject() {
		return client.getKeyMaterial().getSubject();
	}

	public byte[] getKeyMaterialBytes() {
		return client.getKeyMaterial().getBytes();
	}

	public void setKeyMaterialBytes(byte[] value) {
		try {
			client.getKeyMaterial().setBytes((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialBytes(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getKeyMaterial().setBytes(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset, and a null strValue throws NullPointerException
	 * without being wrapped, as with setCertificateBytes(String).
	 */
	public void setKeyMaterialBytes(String strValue) {
		try {
			client.getKeyMaterial().setBytes(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialIssuer() {
		return client.getKeyMaterial().getIssuer();
	}

	public String getKeyMaterialThumbprint() {
		return client.getKeyMaterial().getThumbprint();
	}

	/**
	 * Writes through setIssuerName, while getKeyMaterialIssuer reads getIssuer and
	 * getKeyMaterialIssuerName reads getIssuerName.
	 */
	public void setKeyMaterialIssuer(String value) {
		try {
			client.getKeyMaterial().setIssuerName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialKeyInfo() {
		return client.getKeyMaterial().getPublicKeyAlgorithm();
	}

	public String getKeyMaterialPublicKey() {
		return client.getKeyMaterial().getPublicKeyInfo();
	}

	public String getKeyMaterialAlgorithm() {
		return client.getKeyMaterial().getAlgorithm();
	}

	public void setKeyMaterialAlgorithm(String value) {
		try {
			client.getKeyMaterial().setAlgorithm(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialValidFrom() {
		return client.getKeyMaterial().getNotBefore();
	}

	public boolean isKeyMaterialValid() {
		return client.getKeyMaterial().isValid();
	}

	public String getKeyMaterialValidTo() {
		return client.getKeyMaterial().getNotAfter();
	}

	public String getKeyMaterialSignature() {
		return client.getKeyMaterial().getNote();
	}

	public String getKeyMaterialSignatureAlgorithm() {
		return client.getKeyMaterial().getHashAlgorithm();
	}

	public void setKeyMaterialSignature(String value) {
		try {
			client.getKeyMaterial().setNote(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialVersion() {
		return client.getKeyMaterial().getVersion();
	}

	public String getKeyMaterialSerialNumber() {
		return client.getKeyMaterial().getSerialNumber();
	}

	public String getKeyMaterialIssuerName() {
		return client.getKeyMaterial().getIssuerName();
	}

	public byte[] getKeyMaterialRawData() {
		return client.getKeyMaterial().getRaw();
	}

	/**
	 * The array is cloned before it is stored, so later edits by the caller do not change the key
	 * material's raw data.
	 */
	public void setKeyMaterialRawData(byte[] value) {
		try {
			client.getKeyMaterial().setRaw((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialRawData(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getKeyMaterial().setRaw(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialRawData(String strValue) {
		try {
			// Default-charset encoding; a null strValue throws NullPointerException.
			client.getKeyMaterial().setRaw(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialStoreName() {
		return client.getKeyMaterial().getStoreName();
	}

	public void setKeyMaterialStoreName(String value) {
		try {
			client.getKeyMaterial().setStoreName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialStoreType() {
		return client.getKeyMaterial().getStoreType();
	}

	/**
	 * Same code table as getCertificateStoreTypeName, including the jump from 22 to 99 for AUTO.
	 */
	public String getKeyMaterialStoreTypeName() {
		try {
			int type = getKeyMaterialStoreType();
			switch (type) {
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			case 18:
				return "JWKFILE";
			case 19:
				return "JWKBLOB";
			case 20:
				return "SECURITY_KEY";
			case 21:
				return "BCFKSFILE";
			case 22:
				return "BCFKSBLOB";
			case 99:
				return "AUTO";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialStoreType(int value) {
		try {
			client.getKeyMaterial().setStoreType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Case-insensitive lookup into the same codes; for example, "JKSFILE" sets 4. Null and
	 * unmatched names end in a wrapped SqlException.
	 */
	public void setKeyMaterialStoreType(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("USER")) {
				setKeyMaterialStoreType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setKeyMaterialStoreType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setKeyMaterialStoreType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setKeyMaterialStoreType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setKeyMaterialStoreType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setKeyMaterialStoreType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setKeyMaterialStoreType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setKeyMaterialStoreType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setKeyMaterialStoreType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setKeyMaterialStoreType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setKeyMaterialStoreType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setKeyMaterialStoreType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setKeyMaterialStoreType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setKeyMaterialStoreType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setKeyMaterialStoreType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setKeyMaterialStoreType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setKeyMaterialStoreType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setKeyMaterialStoreType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setKeyMaterialStoreType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setKeyMaterialStoreType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setKeyMaterialStoreType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setKeyMaterialStoreType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setKeyMaterialStoreType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setKeyMaterialStoreType(99);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialPassword() {
		return client.getKeyMaterial().getPassword();
	}

	public void setKeyMaterialPassword(String value) {
		try {
			client.getKeyMaterial().setPassword(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialFileName() {
		return client.getKeyMaterial().getFileName();
	}

	public String getKeyMaterialStorePath() {
		return client.getKeyMaterial().getStorePath();
	}

	public String getKeyMaterialLabel() {
		return client.getKeyMaterial().getLabel();
	}

	public String getKeyMaterialDescription() {
		return client.getKeyMaterial().getDescription();
	}

	public String getKeyMaterialDetails() {
		return client.getKeyMaterial().getDetails();
	}

	public void setKeyMaterialFileName(String value) {
		try {
			client.getKeyMaterial().setFileName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialSize() {
		return client.getKeyMaterial().getSizeValue();
	}

	public void setKeyMaterialSize(int value) {
		try {
			client.getKeyMaterial().setSizeValue(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyMaterialComment() {
		return client.getKeyMaterial().getComment();
	}

	/**
	 * The trust material holder is only read here. Every method from here on works on the object
	 * getTrustMaterial returns at call time, and the setters change fields of that object.
	 */
	public String getTrustMaterialSubject() {
		return client.getTrustMaterial().getSubject();
	}

	public byte[] getTrustMaterialBytes() {
		return client.getTrustMaterial().getBytes();
	}

	/**
	 * The array is cloned before it is stored, so later edits to the caller's array do not change
	 * the trust material.
	 */
	public void setTrustMaterialBytes(byte[] value) {
		try {
			client.getTrustMaterial().setBytes((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTrustMaterialBytes(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getTrustMaterial().setBytes(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Default-charset encoding, and NullPointerException on a null strValue, as for the other
	 * string byte setters.
	 */
	public void setTrustMaterialBytes(String strValue) {
		try {
			client.getTrustMaterial().setBytes(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialIssuer() {
		return client.getTrustMaterial().getIssuer();
	}

	public String getTrustMaterialThumbprint() {
		return client.getTrustMaterial().getThumbprint();
	}

	/**
	 * Writes through setIssuerName; getTrustMaterialIssuer reads getIssuer, and
	 * getTrustMaterialIssuerName reads getIssuerName.
	 */
	public void setTrustMaterialIssuer(String value) {
		try {
			client.getTrustMaterial().setIssuerName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialKeyInfo() {
		return client.getTrustMaterial().getPublicKeyAlgorithm();
	}

	public String getTrustMaterialPublicKey() {
		return client.getTrustMaterial().getPublicKeyInfo();
	}

	public String getTrustMaterialAlgorithm() {
		return client.getTrustMaterial().getAlgorithm();
	}

	public void setTrustMaterialAlgorithm(String value) {
		try {
			client.getTrustMaterial().setAlgorithm(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialValidFrom() {
		return client.getTrustMaterial().getNotBefore();
	}

	public boolean isTrustMaterialValid() {
		return client.getTrustMaterial().isValid();
	}

	public String getTrustMaterialValidTo() {
		return client.getTrustMaterial().getNotAfter();
	}

	/**
	 * Reads the holder's note, written by setTrustMaterialSignature through setNote.
	 */
	public String getTrustMaterialSignature() {
		return client.getTrustMaterial().getNote();
	}

	public String getTrustMaterialSignatureAlgorithm() {
		return client.getTrustMaterial().getHashAlgorithm();
	}

	public void setTrustMaterialSignature(String value) {
		try {
			client.getTrustMaterial().setNote(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getTrustMaterialVersion() {
		return client.getTrustMaterial().getVersion();
	}

	public String getTrustMaterialSerialNumber() {
		return client.getTrustMaterial().getSerialNumber();
	}

	public String getTrustMaterialIssuerName() {
		return client.getTrustMaterial().getIssuerName();
	}

	public byte[] getTrustMaterialRawData() {
		return client.getTrustMaterial().getRaw();
	}

	/**
	 * Cloned before it is stored, like the other raw-data byte-array setters.
	 */
	public void setTrustMaterialRawData(byte[] value) {
		try {
			client.getTrustMaterial().setRaw((value != null) ? value.clone() : null);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTrustMaterialRawData(byte[] binaryValue, int startIndex, int length) {
		try {
			client.getTrustMaterial().setRaw(TextCodec.copySlice(binaryValue, startIndex, length));
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTrustMaterialRawData(String strValue) {
		try {
			client.getTrustMaterial().setRaw(strValue.getBytes());
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialStoreName() {
		return client.getTrustMaterial().getStoreName();
	}

	public void setTrustMaterialStoreName(String value) {
		try {
			client.getTrustMaterial().setStoreName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getTrustMaterialStoreType() {
		return client.getTrustMaterial().getStoreType();
	}

	/**
	 * Same code table as the certificate and key material versions: 0 to 22, then 99 for AUTO.
	 */
	public String getTrustMaterialStoreTypeName() {
		try {
			int type = getTrustMaterialStoreType();
			switch (type) {
			case 0:
				return "USER";
			case 1:
				return "MACHINE";
			case 2:
				return "PFXFILE";
			case 3:
				return "PFXBLOB";
			case 4:
				return "JKSFILE";
			case 5:
				return "JKSBLOB";
			case 6:
				return "PEMKEY_FILE";
			case 7:
				return "PEMKEY_BLOB";
			case 8:
				return "PUBLIC_KEY_FILE";
			case 9:
				return "PUBLIC_KEY_BLOB";
			case 10:
				return "SSHPUBLIC_KEY_BLOB";
			case 11:
				return "P7BFILE";
			case 12:
				return "P7BBLOB";
			case 13:
				return "SSHPUBLIC_KEY_FILE";
			case 14:
				return "PPKFILE";
			case 15:
				return "PPKBLOB";
			case 16:
				return "XMLFILE";
			case 17:
				return "XMLBLOB";
			case 18:
				return "JWKFILE";
			case 19:
				return "JWKBLOB";
			case 20:
				return "SECURITY_KEY";
			case 21:
				return "BCFKSFILE";
			case 22:
				return "BCFKSBLOB";
			case 99:
				return "AUTO";
			}
			throw new SqlException("The Enum value '" + type + "' is invalid.");
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void setTrustMaterialStoreType(int value) {
		try {
			client.getTrustMaterial().setStoreType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}
	
	/**
	 * Case-insensitive; for example, "bcfksblob" sets 22. Null and unmatched names end in a
	 * wrapped SqlException.
	 */
	public void setTrustMaterialStoreType(String value) {
		try {
			if (value == null) {
				throw new SqlException("The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("USER")) {
				setTrustMaterialStoreType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setTrustMaterialStoreType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setTrustMaterialStoreType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setTrustMaterialStoreType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setTrustMaterialStoreType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setTrustMaterialStoreType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setTrustMaterialStoreType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setTrustMaterialStoreType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setTrustMaterialStoreType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setTrustMaterialStoreType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setTrustMaterialStoreType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setTrustMaterialStoreType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setTrustMaterialStoreType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setTrustMaterialStoreType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setTrustMaterialStoreType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setTrustMaterialStoreType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setTrustMaterialStoreType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setTrustMaterialStoreType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setTrustMaterialStoreType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setTrustMaterialStoreType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setTrustMaterialStoreType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setTrustMaterialStoreType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setTrustMaterialStoreType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setTrustMaterialStoreType(99);
			} else {
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialPassword() {
		return client.getTrustMaterial().getPassword();
	}

	public void setTrustMaterialPassword(String value) {
		try {
			client.getTrustMaterial().setPassword(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialFileName() {
		return client.getTrustMaterial().getFileName();
	}

	public String getTrustMaterialStorePath() {
		return client.getTrustMaterial().getStorePath();
	}

	public String getTrustMaterialLabel() {
		return client.getTrustMaterial().getLabel();
	}

	public String getTrustMaterialDescription() {
		return client.getTrustMaterial().getDescription();
	}

	public String getTrustMaterialDetails() {
		return client.getTrustMaterial().getDetails();
	}

	public void setTrustMaterialFileName(String value) {
		try {
			client.getTrustMaterial().setFileName(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public int getTrustMaterialSize() {
		return client.getTrustMaterial().getSizeValue();
	}

	public void setTrustMaterialSize(int value) {
		try {
			client.getTrustMaterial().setSizeValue(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getTrustMaterialComment() {
		return client.getTrustMaterial().getComment();
	}

	/**
	 * Returns 60 on a new instance, because the constructor sets that default.
	 */
	public int getTimeout() {
		return client.getTimeout();
	}

	public void setTimeout(int value) {
		try {
			client.setTimeout(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getRedirectUrl() {
		return client.getRedirectUrl();
	}

	/**
	 * The constructor passes an empty string here; any later value goes to HttpCore unchanged.
	 */
	public void setHttpVersion(String value) {
		try {
			client.setHttpVersion(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookie() {
		return client.getCookie();
	}

	/**
	 * Starts as an empty string from the constructor. This sets one cookie string on HttpCore,
	 * while clearCookies is a separate HttpCore call.
	 */
	public void setCookie(String value) {
		try {
			client.setCookie(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getReferer() {
		return client.getReferer();
	}

	public void setReferer(String value) {
		try {
			client.setReferer(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getCharset() {
		return client.getCharset();
	}

	public void setCharset(String value) {
		try {
			client.setCharset(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isKeepAlive() {
		return client.isKeepAlive();
	}

	public void setKeepAlive(boolean value) {
		try {
			client.setKeepAlive(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getAccept() {
		return client.getAccept();
	}

	public void setAccept(String value) {
		try {
			client.setAccept(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getContentType() {
		return client.getContentType();
	}

	public void setContentType(String value) {
		try {
			client.setContentType(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Accept-Language is backed by HttpCore's language property, through getLanguage and
	 * setLanguage.
	 */
	public String getAcceptLanguage() {
		return client.getLanguage();
	}

	public void setAcceptLanguage(String value) {
		try {
			client.setLanguage(value);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public String getAcceptEncoding() {
		return client.getAcceptEncoding();
	}

	/**
	 * clearHeaders, clearCookies, clearState, clearParameters, resetAll and clearTrust each make a
	 * single HttpCore call. Apart from the listener, which none of them touch, this class holds no
	 * state of its own to reset.
	 */
	public void clearHeaders() {
		try {
			client.clearHeaders();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Takes the store type as a string, not as the int codes used by the certificate and key
	 * material setters, and returns HttpCore's alias unchanged.
	 */
	public String getCertAlias(String certStoreType) {
		try {
			return client.getCertAlias(certStoreType);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void clearCookies() {
		try {
			client.clearCookies();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void clearState() {
		try {
			client.clearState();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void clearParameters() {
		try {
			client.clearParameters();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Looks up a single parameter by name in HttpCore; a SqlException from the lookup comes back
	 * wrapped.
	 */
	public String getParameter(String name) {
		try {
			return client.getParameter(name);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void resetAll() {
		try {
			client.resetAll();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void clearTrust() {
		try {
			client.clearTrust();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Delegates directly to HttpCore, and a SqlException raised while aborting comes back wrapped.
	 */
	public void abort() {
		try {
			client.abort();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Passes requestData, saveTo and method through and returns HttpCore's string result
	 * unchanged; how saveTo and method are used is decided inside HttpCore.
	 */
	public String execute(String requestData, String saveTo, String method) {
		try {
			return client.execute(requestData, saveTo, method);
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	public void sendRequest() {
		try {
			client.sendRequest();
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Skips the call when client is null. The listener is left set, so any callback that arrives
	 * afterwards is still forwarded.
	 */
	public void dispose() {
		try {
			if (client != null) {
				client.dispose();
			}
		} catch (SqlException ex) {
			throw new WrappedDriverException(ex);
		}
	}

	// The event callbacks below forward to the listener when one is set.
	@Override
	public void onStatus(int opCode, String text) {
		// opCode and text are passed on as received; this class gives them no meaning of its own.
		if (listener != null) {
			listener.onStatus(opCode, text);
		}
	}

	@Override
	public void onDataReceived(byte[] data, String requestId, String fileName, String contentType, boolean[] dataBlock) {
		// The dataBlock array is the same object HttpCore passed in, so any element the listener
		// writes is visible to HttpCore once this call returns.
		if (listener != null) {
			listener.onDataReceived(data, requestId, fileName, contentType, dataBlock);
		}
	}

	@Override
	public void onMessage(String data) {
		if (listener != null) {
			listener.onMessage(data);
		}
	}

	@Override
	public void onProperty(String requestId, String type, String paramName, String paramValue, boolean boundary) {
		// All five values reach the listener in the order HttpCore supplied them, with boundary
		// passed on unchanged.
		if (listener != null) {
			listener.onProperty(requestId, type, paramName, paramValue, boundary);
		}
	}


}
