/*
 * Exposes a ConnectionEngine through flat getters and setters. Integer codes are converted to and
 * from names, and engine ApiExceptions are rethrown unchecked. All state except the listener lives
 * in the single engine held in settings: authentication values, a firewall object, a proxy object,
 * an indexed entry list, and three certificate slots. The Cert, AuthCert and SignCert families
 * reach those slots through getSecondaryInfo, getPrimaryInfo and getResultInfo. The constructor
 * passes the facade itself to the engine and applies defaults before any other call. Request
 * methods such as connect and execute delegate directly, and the five overridden callbacks relay
 * engine events to the current HttpClientListener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over a ConnectionEngine. Every engine ApiException is rethrown as
 * ConnectionClosedException, so callers never see the checked exception. Because these methods
 * declare no throws clause, ConnectionClosedException must be unchecked. Engine events arrive
 * through the ConnectionEngineListener callbacks at the end of this class and are forwarded to the
 * current HttpClientListener.
 */
public class HttpClientFacade implements ConnectionEngineListener {

	/**
	 * Receiver of relayed engine events. It may be null, in which case each callback below does
	 * nothing. The field is read afresh on every callback, so a change through setListener applies
	 * from the next event on.
	 */
	private HttpClientListener listener = null;

	/**
	 * Codes for the engine's auth type. setAuthTypeName maps names onto these constants, while
	 * getAuthTypeName decodes the same numbers with literal cases, so a change here has to be made
	 * in both places.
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
	 * The one engine behind every accessor. It is assigned only in the constructor, and only
	 * dispose checks it for null before use.
	 */
	private ConnectionEngine settings = null;

	/**
	 * Chains to the two-argument constructor with no listener, and that one chains to the
	 * three-argument form with no settings object.
	 */
	public HttpClientFacade() {
		this(null);
	}

	/**
	 * Keeps the listener and leaves the engine's second argument to fall back to the facade
	 * itself.
	 */
	public HttpClientFacade(HttpClientListener l) {
		this(l, null);
	}

	/**
	 * Builds the engine, then applies defaults in a fixed order while the engine's initializing
	 * flag is set, and clears the flag afterwards.
	 */
	public HttpClientFacade(HttpClientListener l, Object _settings) {
		listener = l;
		try {
			// The facade is always the first argument. It is also the second argument when
			// _settings is null, so new HttpClientFacade() hands the engine this same object
			// twice.
			settings = new ConnectionEngine(this, null != _settings ? _settings : this);
			// defaults are applied while the engine is marked as initializing
			settings.initializing = true;
			// Defaults are: disabled, auth code 4 (the value of AUTH_NTLM), empty strings for the
			// user agent, realm, credentials, key store type, local address and charset, and a
			// timeout of 60.
			settings.setEnabled(false);
			settings.setAuthType(4);
			settings.setUserAgent("");
			settings.setRealm("");
			settings.setUsername("");
			settings.setPassword("");
			settings.setDefaultKeyStoreTypeName("");
			settings.setTimeout(60);
			settings.setLocalAddress("");
			settings.setCharset("");
		} catch (ApiException exception) { 
		}
		// Runs after the try block, so every setter a caller makes later is applied with
		// initializing false.
		settings.initializing = false;
	}

	/**
	 * Swaps the event receiver without touching the engine. Passing null stops forwarding.
	 */
	public void setListener(HttpClientListener l) {
		listener = l;
	}

	/**
	 * Returns the raw code with no range check; getAuthTypeName is the variant that rejects
	 * unknown codes.
	 */
	public int getAuthType() {
		return settings.getAuthType();
	}

	/**
	 * Decodes with a switch over 0 to 7. For example, 4 gives "NTLM", while 8 or -1 falls to the
	 * default, whose ApiException the catch turns into ConnectionClosedException.
	 */
	public String getAuthTypeName() {
		try {
			int value = getAuthType();
			switch (value) {
				case 0: return "BASIC";
				case 1: return "DIGEST";
				case 2: return "PROPRIETARY";
				case 3: return "NONE";
				case 4: return "NTLM";
				case 5: return "NEGOTIATE";
				case 6: return "FORM_BASED";
				case 7: return "SPONLINE";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			// Converts the failure so the method needs no throws clause; the ApiException is
			// handed to the new exception's constructor.
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Passes the code straight to the engine without comparing it to the constants, so any range
	 * rule is the engine's.
	 */
	public void setAuthType(int value) {
		try {
			settings.setAuthType(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Name lookup that ignores case, so "ntlm" and "NTLM" both store 4. Null and unknown names
	 * raise ApiException inside the try, so callers get ConnectionClosedException in both cases.
	 */
	public void setAuthTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			// Compares in the order of the codes, one equalsIgnoreCase per name, and stops at the
			// first match; names cannot overlap, so the order does not change the result.
			if (value.equalsIgnoreCase("BASIC")) {
				setAuthType(AUTH_BASIC);
			} else if (value.equalsIgnoreCase("DIGEST")) {
				setAuthType(AUTH_DIGEST);
			} else if (value.equalsIgnoreCase("PROPRIETARY")) {
				setAuthType(AUTH_PROPRIETARY);
			} else if (value.equalsIgnoreCase("NONE")) {
				setAuthType(AUTH_NONE);
			} else if (value.equalsIgnoreCase("NTLM")) {
				setAuthType(AUTH_NTLM);
			} else if (value.equalsIgnoreCase("NEGOTIATE")) {
				setAuthType(AUTH_NEGOTIATE);
			} else if (value.equalsIgnoreCase("FORM_BASED")) {
				setAuthType(AUTH_FORM_BASED);
			} else if (value.equalsIgnoreCase("SPONLINE")) {
				setAuthType(AUTH_SPONLINE);
			} else {
				// Echoes the rejected text in the message, for example 'The Enum string value
				// 'KERBEROS' is invalid.'
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Replaces the engine's FirewallSettings with null. The Proxy* accessors below all work on
	 * whatever object getFirewallSettings returns afterwards.
	 */
	public void clearClientCertificate() {
		try {
			settings.setFirewallSettings((FirewallSettings)null);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Installs a FirewallSettings built with its no-argument constructor in place of the current
	 * one. Host, port, user and password must then be set again through the Proxy* setters.
	 */
	public void setClientCertificate() {
		try {
			settings.setFirewallSettings((new FirewallSettings()));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Reads through getFirewallSettings on every call, so the result follows whichever firewall
	 * object is installed at that moment.
	 */
	public boolean isProxyEnabled() {
		return settings.getFirewallSettings().isEnabled();
	}

	public void setProxyEnabled(boolean value) {
		try {
			settings.getFirewallSettings().setEnabled(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Raw firewall type code; see getProxyTypeName for the codes that have names.
	 */
	public int getProxyType() {
		return settings.getFirewallSettings().getType();
	}

	/**
	 * The codes are not contiguous: 0 to 3, then 10 for SOCKS4A. An engine value of 10 gives
	 * "SOCKS4A", while any of 4 to 9 reaches the default and raises ConnectionClosedException.
	 */
	public String getProxyTypeName() {
		try {
			int value = getProxyType();
			switch (value) {
				case 0: return "NONE";
				case 1: return "TUNNEL";
				case 2: return "SOCKS4";
				case 3: return "SOCKS5";
				case 10: return "SOCKS4A";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Stores the code on the firewall object without checking it against the codes that
	 * getProxyTypeName knows.
	 */
	public void setProxyType(int value) {
		try {
			settings.getFirewallSettings().setType(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Inverse of getProxyTypeName with the same table and case-insensitive matching. For example,
	 * "socks4a" calls setProxyType(10).
	 */
	public void setProxyTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("NONE")) {
				setProxyType(0);
			} else if (value.equalsIgnoreCase("TUNNEL")) {
				setProxyType(1);
			} else if (value.equalsIgnoreCase("SOCKS4")) {
				setProxyType(2);
			} else if (value.equalsIgnoreCase("SOCKS5")) {
				setProxyType(3);
			} else if (value.equalsIgnoreCase("SOCKS4A")) {
				setProxyType(10);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The host, user, port and password accessors below read and write single fields of the
	 * current firewall object.
	 */
	public String getProxyHost() {
		return settings.getFirewallSettings().getHost();
	}

	public void setProxyHost(String value) {
		try {
			settings.getFirewallSettings().setHost(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getProxyUser() {
		return settings.getFirewallSettings().getUser();
	}

	public void setProxyUser(String value) {
		try {
			settings.getFirewallSettings().setUser(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public int getProxyPort() {
		return settings.getFirewallSettings().getPort();
	}

	public void setProxyPort(int value) {
		try {
			settings.getFirewallSettings().setPort(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getProxyPassword() {
		return settings.getFirewallSettings().getPassword();
	}

	public void setProxyPassword(String value) {
		try {
			settings.getFirewallSettings().setPassword(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Read-only here; this class offers no setter for compression.
	 */
	public boolean isCompressed() {
		return settings.isCompressed();
	}

	/**
	 * Constructor default is the empty string.
	 */
	public String getUserAgent() {
		return settings.getUserAgent();
	}

	public void setUserAgent(String value) {
		try {
			settings.setUserAgent(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Entries form an indexed list of MultiColumnTracker objects owned by the engine. i is
	 * zero-based and must be below getEntryCount().
	 */
	public void removeEntry(int i) {
		settings.getEntries().removeElementAt(i);
	}

	/**
	 * Empties the list. Indexes used before this call no longer refer to any entry.
	 */
	public void clearEntries() {
		settings.getEntries().clear();
	}

	/**
	 * Appends a blank tracker, which then sits at index getEntryCount() - 1. The per-field setters
	 * below fill it by that index.
	 */
	public void addEntry() {
		settings.getEntries().add(new MultiColumnTracker());
	}

	/**
	 * Size of the engine's entry list, which is one more than the last valid index for the
	 * per-entry methods.
	 */
	public int getEntryCount() {
		return settings.getEntries().size();
	}

	/**
	 * The kind is the tracker's size(), and setEntryKind writes that same field through setSize.
	 * The cast holds for every entry created by addEntry.
	 */
	public int getEntryKind(int i) {
		return ((MultiColumnTracker)(settings.getEntries().elementAt(i))).size();
	}

	public void setEntryKind(int i, int value) {
		try {
			((MultiColumnTracker)(settings.getEntries().elementAt(i))).setSize(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The flags are the tracker's index value, read with getIndex and written with setIndex.
	 */
	public int getEntryFlags(int i) {
		return ((MultiColumnTracker)(settings.getEntries().elementAt(i))).getIndex();
	}

	public void setEntryFlags(int i, int value) {
		try {
			((MultiColumnTracker)(settings.getEntries().elementAt(i))).setIndex(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Name, Extra and Value map to the tracker's first, second and third values respectively.
	 * Value is the third slot, not the second.
	 */
	public String getEntryName(int i) {
		return ((MultiColumnTracker)(settings.getEntries().elementAt(i))).getFirstValue();
	}

	public void setEntryName(int i, String value) {
		try {
			((MultiColumnTracker)(settings.getEntries().elementAt(i))).setFirstValue(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Reads the third column, the one setEntryValue writes.
	 */
	public String getEntryValue(int i) {
		return ((MultiColumnTracker)(settings.getEntries().elementAt(i))).getThirdValue();
	}

	public void setEntryValue(int i, String value) {
		try {
			((MultiColumnTracker)(settings.getEntries().elementAt(i))).setThirdValue(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Reads the second column, the one setEntryExtra writes.
	 */
	public String getEntryExtra(int i) {
		return ((MultiColumnTracker)(settings.getEntries().elementAt(i))).getSecondValue();
	}

	public void setEntryExtra(int i, String value) {
		try {
			((MultiColumnTracker)(settings.getEntries().elementAt(i))).setSecondValue(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Realm, username and password are engine-level values, separate from the proxy object's
	 * realm, user and password used by the HttpAuth* accessors.
	 */
	public String getRealm() {
		return settings.getRealm();
	}

	public void setRealm(String value) {
		try {
			settings.setRealm(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getUsername() {
		return settings.getUsername();
	}

	public void setUsername(String value) {
		try {
			settings.setUsername(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getPassword() {
		return settings.getPassword();
	}

	public void setPassword(String value) {
		try {
			settings.setPassword(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Replaces the engine's ProxySettings with null. The HttpAuth* and TunnelMode accessors go
	 * through getProxy() instead.
	 */
	public void clearServerInfo() {
		try {
			settings.setProxySettings((ProxySettings)null);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Installs a ProxySettings built with no arguments.
	 */
	public void setServerInfo() {
		try {
			settings.setProxySettings((new ProxySettings()));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Only installs a ProxySettings carrying addr and port; this method makes no connect call of
	 * its own.
	 */
	public void connectTo(String addr, int port) {
		try {
			settings.setProxySettings((new ProxySettings(addr, port)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Same as connectTo, with authUser and authPassword also given to the ProxySettings
	 * constructor.
	 */
	public void connectWithCredentials(String addr, int port, String authUser, String authPassword) {
		try {
			settings.setProxySettings((new ProxySettings(addr, port, authUser, authPassword)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Reads the auth scheme of the object returned by getProxy(). This is not the engine-level
	 * code returned by getAuthType.
	 */
	public int getHttpAuthType() {
		return settings.getProxy().getAuthScheme();
	}

	/**
	 * Knows codes 0 to 5 only. Unlike getAuthTypeName it has no FORM_BASED or SPONLINE, so an
	 * engine value of 6 raises ConnectionClosedException here.
	 */
	public String getHttpAuthTypeName() {
		try {
			int value = getHttpAuthType();
			switch (value) {
				case 0: return "BASIC";
				case 1: return "DIGEST";
				case 2: return "PROPRIETARY";
				case 3: return "NONE";
				case 4: return "NTLM";
				case 5: return "NEGOTIATE";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Writes the scheme code to the proxy object unchecked.
	 */
	public void setHttpAuthType(int value) {
		try {
			settings.getProxy().setAuthScheme(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Accepts exactly the six names that getHttpAuthTypeName can return, so "FORM_BASED" is
	 * rejected here even though setAuthTypeName takes it.
	 */
	public void setHttpAuthTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("BASIC")) {
				setHttpAuthType(0);
			} else if (value.equalsIgnoreCase("DIGEST")) {
				setHttpAuthType(1);
			} else if (value.equalsIgnoreCase("PROPRIETARY")) {
				setHttpAuthType(2);
			} else if (value.equalsIgnoreCase("NONE")) {
				setHttpAuthType(3);
			} else if (value.equalsIgnoreCase("NTLM")) {
				setHttpAuthType(4);
			} else if (value.equalsIgnoreCase("NEGOTIATE")) {
				setHttpAuthType(5);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Returns the proxy object's auto-detect flag; setHttpAuthEnabled writes the same flag.
	 */
	public boolean isHttpAuthEnabled() {
		return settings.getProxy().isAutoDetect();
	}

	public void setHttpAuthEnabled(boolean value) {
		try {
			settings.getProxy().setAutoDetect(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getHttpAuthUser() {
		return settings.getProxy().getUser();
	}

	public void setHttpAuthUser(String value) {
		try {
			settings.getProxy().setUser(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Returns the proxy object's port; setHttpAuthMode writes that port.
	 */
	public int getHttpAuthMode() {
		return settings.getProxy().getPort();
	}

	public void setHttpAuthMode(int value) {
		try {
			settings.getProxy().setPort(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getHttpAuthPassword() {
		return settings.getProxy().getPassword();
	}

	public void setHttpAuthPassword(String value) {
		try {
			settings.getProxy().setPassword(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Returns the proxy object's SSL mode code.
	 */
	public int getTunnelMode() {
		return settings.getProxy().getSslMode();
	}

	/**
	 * Fixed table: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL. Any other code raises
	 * ConnectionClosedException.
	 */
	public String getTunnelModeName() {
		try {
			int value = getTunnelMode();
			switch (value) {
				case 0: return "AUTOMATIC";
				case 1: return "ALWAYS";
				case 2: return "NEVER";
				case 3: return "TUNNEL";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setTunnelMode(int value) {
		try {
			settings.getProxy().setSslMode(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Case-insensitive inverse of getTunnelModeName. For example, "never" calls setTunnelMode(2).
	 */
	public void setTunnelModeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("AUTOMATIC")) {
				setTunnelMode(0);
			} else if (value.equalsIgnoreCase("ALWAYS")) {
				setTunnelMode(1);
			} else if (value.equalsIgnoreCase("NEVER")) {
				setTunnelMode(2);
			} else if (value.equalsIgnoreCase("TUNNEL")) {
				setTunnelMode(3);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Realm of the proxy object, separate from the engine-level realm behind getRealm.
	 */
	public String getHttpAuthRealm() {
		return settings.getProxy().getRealm();
	}

	public void setHttpAuthRealm(String value) {
		try {
			settings.getProxy().setRealm(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Constructor default is the empty string.
	 */
	public String getDefaultKeyStoreTypeName() {
		return settings.getDefaultKeyStoreTypeName();
	}

	public void setDefaultKeyStoreTypeName(String value) {
		try {
			settings.setDefaultKeyStoreTypeName(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Each BinaryData* setter replaces the engine's secondary info, which is the object the Cert*
	 * accessors read. This one stores null.
	 */
	public void clearBinaryData() {
		try {
			settings.setSecondaryInfo((CertificateInfo)null);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Installs a CertificateInfo built with no arguments, as a fresh target for the Cert* setters.
	 */
	public void setEmptyBinaryData() {
		try {
			settings.setSecondaryInfo((new CertificateInfo()));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Builds the info from one string, using the CertificateInfo constructor overload that takes a
	 * String.
	 */
	public void setBinaryDataString(String value) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(value)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Clones the caller's array first, so later writes to data by the caller do not reach the
	 * stored info. A null array is passed on as null.
	 */
	public void setBinaryDataBytes(byte[] data) {
		try {
			settings.setSecondaryInfo((new CertificateInfo((null != data ? data.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Hands the subject type and three strings to the four-argument constructor. The five-part
	 * form below adds a secret between thumbprint and ownerInfo.
	 */
	public void setBinaryDataParts4(int subjectType, String subject, String thumbprint, String ownerInfo) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, subject, thumbprint, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setBinaryDataParts5(int subjectType, String subject, String thumbprint, String secret, String ownerInfo) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, subject, thumbprint, secret, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The Mixed variants select constructor overloads by which arguments are byte arrays. Each
	 * array argument is cloned, or passed as null; strings are passed as they are.
	 */
	public void setBinaryDataMixed(int subjectType, String subject, String thumbprint, byte[] secret) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, subject, thumbprint, (null != secret ? secret.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Here the subject is the cloned byte array, while thumbprint and ownerInfo stay strings.
	 */
	public void setBinaryDataMixedB(int subjectType, byte[] subject, String thumbprint, String ownerInfo) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setBinaryDataMixedC(int subjectType, byte[] subject, String thumbprint, String secret, String ownerInfo) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, secret, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Both subject and secret are byte arrays here, and each is cloned separately.
	 */
	public void setBinaryDataMixedD(int subjectType, byte[] subject, String thumbprint, byte[] secret) {
		try {
			settings.setSecondaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, (null != secret ? secret.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Every Cert* getter fetches the secondary info again on each call, so the results reflect the
	 * info installed most recently. This class does not copy the arrays it returns.
	 */
	public String getCertSubject() {
		return settings.getSecondaryInfo().getSubject();
	}

	public byte[] getCertData() {
		return settings.getSecondaryInfo().getData();
	}

	/**
	 * Stores a clone of value, so the caller may reuse its array after the call.
	 */
	public void setCertData(byte[] value) {
		try {
			settings.getSecondaryInfo().setData((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Stores the result of StringUtil.copySlice over value, start and length instead of the whole
	 * array.
	 */
	public void setCertDataRange(byte[] value, int start, int length) {
		try {
			settings.getSecondaryInfo().setData(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Encodes the text with String.getBytes(), which uses the platform default charset, so bytes
	 * for non-ASCII text depend on the machine. A null value throws NullPointerException, which
	 * this catch does not convert.
	 */
	public void setCertDataText(String value) {
		try {
			settings.getSecondaryInfo().setData(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertIssuer() {
		return settings.getSecondaryInfo().getIssuer();
	}

	public String getCertSerial() {
		return settings.getSecondaryInfo().getSerial();
	}

	public void setCertSerial(String value) {
		try {
			settings.getSecondaryInfo().setSerial(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertThumbprint() {
		return settings.getSecondaryInfo().getThumbprint();
	}

	public String getCertPassword() {
		return settings.getSecondaryInfo().getPassword();
	}

	public String getCertAlias() {
		return settings.getSecondaryInfo().getAlias();
	}

	public void setCertAlias(String value) {
		try {
			settings.getSecondaryInfo().setAlias(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertProvider() {
		return settings.getSecondaryInfo().getProvider();
	}

	public boolean isCertExportable() {
		return settings.getSecondaryInfo().isExportable();
	}

	public String getCertContainer() {
		return settings.getSecondaryInfo().getContainer();
	}

	public String getCertDescription() {
		return settings.getSecondaryInfo().getDescription();
	}

	public String getCertFormat() {
		return settings.getSecondaryInfo().getFormat();
	}

	public void setCertFormat(String value) {
		try {
			settings.getSecondaryInfo().setFormat(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public int getCertFlags() {
		return settings.getSecondaryInfo().getFlags();
	}

	public String getCertLabel() {
		return settings.getSecondaryInfo().getLabel();
	}

	public String getCertPath() {
		return settings.getSecondaryInfo().getPath();
	}

	/**
	 * Content is the info's encoded bytes, kept apart from Data, which maps to getData and
	 * setData.
	 */
	public byte[] getCertContent() {
		return settings.getSecondaryInfo().getEncoded();
	}

	public void setCertContent(byte[] value) {
		try {
			settings.getSecondaryInfo().setEncoded((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Same slicing as setCertDataRange, applied to the encoded bytes.
	 */
	public void setCertContentRange(byte[] value, int start, int length) {
		try {
			settings.getSecondaryInfo().setEncoded(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Same default-charset encoding as setCertDataText, stored as encoded bytes.
	 */
	public void setCertContentText(String value) {
		try {
			settings.getSecondaryInfo().setEncoded(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertHash() {
		return settings.getSecondaryInfo().getHash();
	}

	public void setCertHash(String value) {
		try {
			settings.getSecondaryInfo().setHash(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Reads the store type. setCertType writes it through setType on the secondary info.
	 */
	public int getCertType() {
		return settings.getSecondaryInfo().getStoreType();
	}

	/**
	 * Codes 0 to 22 are contiguous and 99 is AUTO. Any value from 23 to 98, or a negative one,
	 * raises ConnectionClosedException.
	 */
	public String getCertTypeName() {
		try {
			int value = getCertType();
			switch (value) {
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				case 99: return "AUTO";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertType(int value) {
		try {
			settings.getSecondaryInfo().setType(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Case-insensitive inverse of getCertTypeName. For example, "pfxblob" calls setCertType(3) and
	 * "auto" calls setCertType(99).
	 */
	public void setCertTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("USER")) {
				setCertType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setCertType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setCertType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setCertType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setCertType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setCertType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setCertType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setCertType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setCertType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setCertType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setCertType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setCertType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setCertType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setCertType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setCertType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setCertType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setCertType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setCertType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setCertType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setCertType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setCertType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setCertType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setCertType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setCertType(99);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertSecret() {
		return settings.getSecondaryInfo().getSecret();
	}

	public void setCertSecret(String value) {
		try {
			settings.getSecondaryInfo().setSecret(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertStore() {
		return settings.getSecondaryInfo().getStorePath();
	}

	/**
	 * Usage and Purpose both read getUsage(), so the two getters return the same field.
	 */
	public String getCertUsage() {
		return settings.getSecondaryInfo().getUsage();
	}

	public String getCertPurpose() {
		return settings.getSecondaryInfo().getUsage();
	}

	public String getCertOwner() {
		return settings.getSecondaryInfo().getOwner();
	}

	public String getCertScope() {
		return settings.getSecondaryInfo().getScope();
	}

	public void setCertScope(String value) {
		try {
			settings.getSecondaryInfo().setScope(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Lifetime is the info's expiry day count.
	 */
	public int getCertLifetime() {
		return settings.getSecondaryInfo().getExpiryDays();
	}

	public void setCertLifetime(int value) {
		try {
			settings.getSecondaryInfo().setExpiryDays(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCertExtra() {
		return settings.getSecondaryInfo().getExtra();
	}

	/**
	 * Each CertBlob* setter replaces the engine's primary info, which is the object the AuthCert*
	 * accessors read. This one stores null.
	 */
	public void clearCertBlob() {
		try {
			settings.setPrimaryInfo((CertificateInfo)null);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setEmptyCertBlob() {
		try {
			settings.setPrimaryInfo((new CertificateInfo()));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobString(String value) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(value)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Clones the array first, or passes null, as setBinaryDataBytes does for the secondary info.
	 */
	public void setCertBlobBytes(byte[] data) {
		try {
			settings.setPrimaryInfo((new CertificateInfo((null != data ? data.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobParts4(int subjectType, String subject, String thumbprint, String ownerInfo) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, subject, thumbprint, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobParts5(int subjectType, String subject, String thumbprint, String secret, String ownerInfo) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, subject, thumbprint, secret, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Mirrors the secondary-info Mixed variants: byte arrays are cloned and strings are passed
	 * unchanged.
	 */
	public void setCertBlobMixed(int subjectType, String subject, String thumbprint, byte[] secret) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, subject, thumbprint, (null != secret ? secret.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobMixedB(int subjectType, byte[] subject, String thumbprint, String ownerInfo) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobMixedC(int subjectType, byte[] subject, String thumbprint, String secret, String ownerInfo) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, secret, ownerInfo)));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCertBlobMixedD(int subjectType, byte[] subject, String thumbprint, byte[] secret) {
		try {
			settings.setPrimaryInfo((new CertificateInfo(subjectType, (null != subject ? subject.clone() : null), thumbprint, (null != secret ? secret.clone() : null))));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * SignCert* accessors work on the engine's result info. No method here replaces that object,
	 * so only its fields can be changed through this class.
	 */
	public String getSignCertSubject() {
		return settings.getResultInfo().getSubject();
	}

	public byte[] getSignCertData() {
		return settings.getResultInfo().getData();
	}

	/**
	 * Stores a clone of value, so the caller keeps control of its own array.
	 */
	public void setSignCertData(byte[] value) {
		try {
			settings.getResultInfo().setData((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setSignCertDataRange(byte[] value, int start, int length) {
		try {
			settings.getResultInfo().setData(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Uses the platform default charset, and a null value throws NullPointerException outside the
	 * ApiException catch.
	 */
	public void setSignCertDataText(String value) {
		try {
			settings.getResultInfo().setData(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertIssuer() {
		return settings.getResultInfo().getIssuer();
	}

	public String getSignCertSerial() {
		return settings.getResultInfo().getSerial();
	}

	public void setSignCertSerial(String value) {
		try {
			settings.getResultInfo().setSerial(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertThumbprint() {
		return settings.getResultInfo().getThumbprint();
	}

	public String getSignCertPassword() {
		return settings.getResultInfo().getPassword();
	}

	public String getSignCertAlias() {
		return settings.getResultInfo().getAlias();
	}

	public void setSignCertAlias(String value) {
		try {
			settings.getResultInfo().setAlias(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertProvider() {
		return settings.getResultInfo().getProvider();
	}

	public boolean isSignCertExportable() {
		return settings.getResultInfo().isExportable();
	}

	public String getSignCertContainer() {
		return settings.getResultInfo().getContainer();
	}

	/**
	 * The name is the result info's description.
	 */
	public String getSignCertName() {
		return settings.getResultInfo().getDescription();
	}

	public String getSignCertFormat() {
		return settings.getResultInfo().getFormat();
	}

	public void setSignCertFormat(String value) {
		try {
			settings.getResultInfo().setFormat(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public int getSignCertFlags() {
		return settings.getResultInfo().getFlags();
	}

	public String getSignCertLabel() {
		return settings.getResultInfo().getLabel();
	}

	public String getSignCertPath() {
		return settings.getResultInfo().getPath();
	}

	public byte[] getSignCertContent() {
		return settings.getResultInfo().getEncoded();
	}

	public void setSignCertContent(byte[] value) {
		try {
			settings.getResultInfo().setEncoded((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setSignCertContentRange(byte[] value, int start, int length) {
		try {
			settings.getResultInfo().setEncoded(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setSignCertContentText(String value) {
		try {
			settings.getResultInfo().setEncoded(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertHash() {
		return settings.getResultInfo().getHash();
	}

	public void setSignCertHash(String value) {
		try {
			settings.getResultInfo().setHash(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public int getSignCertType() {
		return settings.getResultInfo().getStoreType();
	}

	/**
	 * Same table as setCertTypeName, applied through setSignCertType to the result info.
	 */
	public void setSignCertTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("USER")) {
				setSignCertType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setSignCertType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setSignCertType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setSignCertType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setSignCertType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setSignCertType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setSignCertType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setSignCertType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setSignCertType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setSignCertType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setSignCertType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setSignCertType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setSignCertType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setSignCertType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setSignCertType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setSignCertType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setSignCertType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setSignCertType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setSignCertType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setSignCertType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setSignCertType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setSignCertType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setSignCertType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setSignCertType(99);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Same decoding as getCertTypeName, over the result info's store type.
	 */
	public String getSignCertTypeName() {
		try {
			int value = getSignCertType();
			switch (value) {
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				case 99: return "AUTO";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setSignCertType(int value) {
		try {
			settings.getResultInfo().setType(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setSignCertSecret(String value) {
		try {
			settings.getResultInfo().setSecret(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertSecret() {
		return settings.getResultInfo().getSecret();
	}

	public String getSignCertStore() {
		return settings.getResultInfo().getStorePath();
	}

	public void setSignCertScope(String value) {
		try {
			settings.getResultInfo().setScope(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertUsage() {
		return settings.getResultInfo().getUsage();
	}

	/**
	 * Usage and Purpose both read getUsage() of the result info.
	 */
	public String getSignCertPurpose() {
		return settings.getResultInfo().getUsage();
	}

	public String getSignCertOwner() {
		return settings.getResultInfo().getOwner();
	}

	public String getSignCertScope() {
		return settings.getResultInfo().getScope();
	}

	public int getSignCertLifetime() {
		return settings.getResultInfo().getExpiryDays();
	}

	public void setSignCertLifetime(int value) {
		try {
			settings.getResultInfo().setExpiryDays(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getSignCertExtra() {
		return settings.getResultInfo().getExtra();
	}

	/**
	 * AuthCert* accessors read the primary info afresh on each call. That object is the one
	 * installed by the CertBlob* setters.
	 */
	public String getAuthCertSubject() {
		return settings.getPrimaryInfo().getSubject();
	}

	public byte[] getAuthCertData() {
		return settings.getPrimaryInfo().getData();
	}

	/**
	 * Stores a clone of value, or null.
	 */
	public void setAuthCertData(byte[] value) {
		try {
			settings.getPrimaryInfo().setData((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setAuthCertDataRange(byte[] value, int start, int length) {
		try {
			settings.getPrimaryInfo().setData(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setAuthCertDataText(String value) {
		try {
			settings.getPrimaryInfo().setData(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertIssuer() {
		return settings.getPrimaryInfo().getIssuer();
	}

	public String getAuthCertSerial() {
		return settings.getPrimaryInfo().getSerial();
	}

	public void setAuthCertSerial(String value) {
		try {
			settings.getPrimaryInfo().setSerial(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertThumbprint() {
		return settings.getPrimaryInfo().getThumbprint();
	}

	public String getAuthCertPassword() {
		return settings.getPrimaryInfo().getPassword();
	}

	public String getAuthCertAlias() {
		return settings.getPrimaryInfo().getAlias();
	}

	public void setAuthCertAlias(String value) {
		try {
			settings.getPrimaryInfo().setAlias(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertProvider() {
		return settings.getPrimaryInfo().getProvider();
	}

	public boolean isAuthCertExportable() {
		return settings.getPrimaryInfo().isExportable();
	}

	public String getAuthCertContainer() {
		return settings.getPrimaryInfo().getContainer();
	}

	/**
	 * The name is the primary info's description.
	 */
	public String getAuthCertName() {
		return settings.getPrimaryInfo().getDescription();
	}

	public void setAuthCertFormat(String value) {
		try {
			settings.getPrimaryInfo().setFormat(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertFormat() {
		return settings.getPrimaryInfo().getFormat();
	}

	public int getAuthCertFlags() {
		return settings.getPrimaryInfo().getFlags();
	}

	/**
	 * Default-charset encoding into the encoded bytes; a null value throws NullPointerException
	 * outside the catch.
	 */
	public void setAuthCertContentText(String value) {
		try {
			settings.getPrimaryInfo().setEncoded(value.getBytes());
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setAuthCertHash(String value) {
		try {
			settings.getPrimaryInfo().setHash(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertLabel() {
		return settings.getPrimaryInfo().getLabel();
	}

	public String getAuthCertPath() {
		return settings.getPrimaryInfo().getPath();
	}

	public byte[] getAuthCertContent() {
		return settings.getPrimaryInfo().getEncoded();
	}

	public void setAuthCertContent(byte[] value) {
		try {
			settings.getPrimaryInfo().setEncoded((null != value ? value.clone() : null));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Stores the result of StringUtil.copySlice over value, start and length as the encoded bytes.
	 */
	public void setAuthCertContentRange(byte[] value, int start, int length) {
		try {
			settings.getPrimaryInfo().setEncoded(StringUtil.copySlice(value, start, length));
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertHash() {
		return settings.getPrimaryInfo().getHash();
	}

	public int getAuthCertType() {
		return settings.getPrimaryInfo().getStoreType();
	}

	/**
	 * Same table as getCertTypeName, over the primary info's store type.
	 */
	public String getAuthCertTypeName() {
		try {
			int value = getAuthCertType();
			switch (value) {
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				case 99: return "AUTO";
				default: throw new ApiException("The Enum value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setAuthCertType(int value) {
		try {
			settings.getPrimaryInfo().setType(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Case-insensitive inverse of getAuthCertTypeName, writing through setAuthCertType.
	 */
	public void setAuthCertTypeName(String value) {
		try {
			if (null == value) {
				throw new ApiException("The Enum string value can\'t be null.");
			}
			if (value.equalsIgnoreCase("USER")) {
				setAuthCertType(0);
			} else if (value.equalsIgnoreCase("MACHINE")) {
				setAuthCertType(1);
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				setAuthCertType(2);
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				setAuthCertType(3);
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				setAuthCertType(4);
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				setAuthCertType(5);
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				setAuthCertType(6);
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				setAuthCertType(7);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				setAuthCertType(8);
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				setAuthCertType(9);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				setAuthCertType(10);
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				setAuthCertType(11);
			} else if (value.equalsIgnoreCase("P7BBLOB")) {
				setAuthCertType(12);
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				setAuthCertType(13);
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				setAuthCertType(14);
			} else if (value.equalsIgnoreCase("PPKBLOB")) {
				setAuthCertType(15);
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				setAuthCertType(16);
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				setAuthCertType(17);
			} else if (value.equalsIgnoreCase("JWKFILE")) {
				setAuthCertType(18);
			} else if (value.equalsIgnoreCase("JWKBLOB")) {
				setAuthCertType(19);
			} else if (value.equalsIgnoreCase("SECURITY_KEY")) {
				setAuthCertType(20);
			} else if (value.equalsIgnoreCase("BCFKSFILE")) {
				setAuthCertType(21);
			} else if (value.equalsIgnoreCase("BCFKSBLOB")) {
				setAuthCertType(22);
			} else if (value.equalsIgnoreCase("AUTO")) {
				setAuthCertType(99);
			} else {
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertSecret() {
		return settings.getPrimaryInfo().getSecret();
	}

	public void setAuthCertSecret(String value) {
		try {
			settings.getPrimaryInfo().setSecret(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertStore() {
		return settings.getPrimaryInfo().getStorePath();
	}

	public String getAuthCertUsage() {
		return settings.getPrimaryInfo().getUsage();
	}

	/**
	 * Usage and Purpose both read getUsage() of the primary info.
	 */
	public String getAuthCertPurpose() {
		return settings.getPrimaryInfo().getUsage();
	}

	public String getAuthCertOwner() {
		return settings.getPrimaryInfo().getOwner();
	}

	public String getAuthCertScope() {
		return settings.getPrimaryInfo().getScope();
	}

	public void setAuthCertScope(String value) {
		try {
			settings.getPrimaryInfo().setScope(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public int getAuthCertLifetime() {
		return settings.getPrimaryInfo().getExpiryDays();
	}

	public void setAuthCertLifetime(int value) {
		try {
			settings.getPrimaryInfo().setExpiryDays(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAuthCertExtra() {
		return settings.getPrimaryInfo().getExtra();
	}

	/**
	 * Constructor default is 60.
	 */
	public int getTimeout() {
		return settings.getTimeout();
	}

	public void setTimeout(int value) {
		try {
			settings.setTimeout(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getLocalAddress() {
		return settings.getLocalAddress();
	}

	public void setLocalAddress(String value) {
		try {
			settings.setLocalAddress(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getCharset() {
		return settings.getCharset();
	}

	public void setCharset(String value) {
		try {
			settings.setCharset(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Passes the header name and value straight to the engine; this class keeps no copy of either.
	 */
	public void setHeader(String hdrName, String value) {
		try {
			settings.setHeader(hdrName, value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Only the engine is reset; the listener field lives in this class and is left as it is.
	 */
	public void reset() {
		try {
			settings.reset();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Returns whatever the engine reports for hdrName, converting an engine failure like the
	 * setters do.
	 */
	public String getHeaderValue(String hdrName) {
		try {
			return settings.getHeaderValue(hdrName);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setRawHeader(String entry, String value) {
		try {
			settings.setRawHeader(entry, value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * disconnect, close and dispose each map to the engine method of the same name; the
	 * differences between them lie in the engine.
	 */
	public void disconnect() {
		try {
			settings.disconnect();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void close() {
		try {
			settings.close();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setBaseUrl(String value) {
		try {
			settings.setBaseUrl(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Passes the header type code and key through unchanged and returns the engine's answer.
	 */
	public String getMappedValue(int hdrType, String key) {
		try {
			return settings.getMappedValue(hdrType, key);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setCookie(String name, String value, String domain) {
		try {
			settings.setCookie(name, value, domain);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public String getAttribute(String key) {
		try {
			return settings.getAttribute(key);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void clearAll() {
		try {
			settings.clearAll();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void setUrl(String value) {
		try {
			settings.setUrl(value);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	public void abort() {
		try {
			settings.abort();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Only calls the engine, so any connection target must already have been set, for example
	 * through setUrl or connectTo.
	 */
	public void connect() {
		try {
			settings.connect();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Returns the engine's result string for the verb, URL and post data, with no processing in
	 * this class.
	 */
	public String execute(String httpVerb, String url, String postData) {
		try {
			return settings.execute(httpVerb, url, postData);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The engine writes to the caller's stream; this class neither flushes nor closes it.
	 */
	public void writeTo(OutputStream output) {
		try {
			settings.writeTo(output);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The engine reads from the caller's stream, which stays open as far as this class is
	 * concerned.
	 */
	public void readFrom(InputStream input) {
		try {
			settings.readFrom(input);
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * Lets the engine process pending events; any events it raises reach the callbacks below.
	 */
	public void processEvents() {
		try {
			settings.processEvents();
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The only method that checks settings for null first, so it does nothing when no engine is
	 * held.
	 */
	public void dispose() {
		try {
			if (null != settings) {
				settings.dispose();
			}
		} catch (ApiException exception) { 
			throw new ConnectionClosedException(exception);
		}
	}

	/**
	 * The engine's onMessage is relayed to the listener's onInfo, with the text unchanged.
	 */
	@Override
	public void onMessage(String message) {
		if (null != listener) {
			listener.onInfo(message);
		}
	}

	/**
	 * The engine's onError is relayed to the listener's onMessage, with the status code and text
	 * in the same order.
	 */
	@Override
	public void onError(int statusCode, String message) {
		if (null != listener) {
			listener.onMessage(statusCode, message);
		}
	}

	/**
	 * Relayed to the listener's onDetail with all four arguments in their original order.
	 */
	@Override
	public void onStatus(int responseVersion, String status, String headers, String headersParsed) {
		if (null != listener) {
			listener.onDetail(responseVersion, status, headers, headersParsed);
		}
	}

	/**
	 * The done array is passed by reference, so a value the listener stores in it is visible to
	 * the engine after this call returns.
	 */
	@Override
	public void onBinaryResult(byte[] chunk, String contentType, String transferredData, String transferredHeaders, boolean[] done) {
		if (null != listener) {
			listener.onBinaryResult(chunk, contentType, transferredData, transferredHeaders, done);
		}
	}

	/**
	 * Relayed to the listener's onNotice with the same text. When no listener is set, the notice
	 * is dropped.
	 */
	@Override
	public void onNotice(String message) {
		if (null != listener) {
			listener.onNotice(message);
		}
	}
}
