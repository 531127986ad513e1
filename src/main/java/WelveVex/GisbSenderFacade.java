/*
 * Wraps one GisbSender engine in flat getter, setter and action methods. Most of them forward to
 * the engine or to one of its sub-objects: the cookie list, the custom-field list, the firewall
 * and proxy settings, the EdiData certificate settings, and three CertificateHolder objects
 * reached through getSecondaryInfo, getPrimaryInfo and getResultInfo. Methods that call a throwing
 * engine method catch the checked SqlException and rethrow it as WrappedDriverException, while
 * plain getters return engine values directly. Integer code properties have name variants that
 * translate codes to and from case-insensitive names. The facade also acts as the engine's
 * EventSink and relays each engine callback to an optional HttpSenderListener, under a listener
 * method name that differs from the callback name.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as both the public API and the EventSink handed to the engine it owns, so engine callbacks
 * come back into this object before they reach the listener.
 */
public class GisbSenderFacade implements EventSink {
	/**
	 * Created once in the three-argument constructor and not reassigned anywhere in this class.
	 * Every accessor dereferences it without a check; only closeHost tests it for null.
	 */
	private GisbSender engine = null;
	/**
	 * May stay null. Every forwarding callback at the end of the class checks it first, so events
	 * raised while it is null are dropped rather than failing.
	 */
	private HttpSenderListener listener = null;

	/**
	 * With no listener, engine events are discarded until setListener supplies one.
	 */
	public GisbSenderFacade() {
		this(null);
	}

	/**
	 * Passes a null connection, so the three-argument constructor substitutes this facade as the
	 * engine's second argument.
	 */
	public GisbSenderFacade(HttpSenderListener listener) {
		this(listener, null);
	}

	/**
	 * Builds the engine and then applies default values through the engine's own setters. The
	 * initializing flag is raised around those calls.
	 */
	public GisbSenderFacade(HttpSenderListener listener, Object sqlConnection) {
		this.listener = listener;
		try {
			// The first argument makes this object the engine's event sink. When sqlConnection is
			// null, the facade itself is passed in its place, so the engine receives a non-null
			// second argument in every case.
			engine = new GisbSender(this, (sqlConnection == null ? this : sqlConnection));
			// The flag is true only while the defaults below are applied, and it is cleared after
			// the try block.
			engine.initializing = true;
			// The defaults are applied in sequence inside one try. A SqlException from any setter
			// skips the setters after it, and the empty catch lets construction finish anyway with
			// the engine only partly set up.
			engine.setFlag(false);
			engine.setDataFrom("");
			engine.setDataTo("");
			engine.setEncryptionEnabled(false);
			engine.setVersion("1.6");
			engine.setLogFolder("");
			// This default receipt-security string is what getDataPath returns until setDataPath
			// replaces it.
			engine.setReceiptSecurity("signed-receipt-protocol=optional, pgp-signature; signed-receipt-micalg=optional, sha1, md5");
			engine.setReceiptTo("");
			engine.setReceiptReportType("gisb-acknowledgement-receipt");
			engine.setSignatureEnabled(false);
			engine.setMessageNote("");
			// The timeout starts at 60. getHostPort and setHostPort read and write this same
			// value.
			engine.setTimeout(60);
			engine.setUrl("");
			// The default user agent, readable and replaceable through getHostAgent and
			// setHostAgent.
			engine.setUserAgent("IPWorks EDI GISBSender Component - www.vendor.example");
		} catch (SqlException e) {
		}
		// This line sits outside the try, so the flag is cleared even when a default setter threw
		// and the catch swallowed the exception.
		engine.initializing = false;
	}

	/**
	 * Replaces the listener with no null check. Events raised after the call go to the new value,
	 * and a null value silences them.
	 */
	public void setListener(HttpSenderListener value) {
		listener = value;
	}

	/**
	 * Header methods index into the engine's cookie list. Removing an entry changes which entry
	 * later indexes refer to, so a caller holding indexes must refresh them, for example through
	 * getHeaderCount.
	 */
	public void removeHeader(int index) { engine.getCookies().removeElementAt(index);}

	public void clearHeaders() { engine.getCookies().clear();}

	/**
	 * Appends a Cookie built by its no-argument constructor. The new entry sits at index
	 * getHeaderCount() - 1, which the index-based setters can then fill in.
	 */
	public void addHeader() { engine.getCookies().add(new Cookie());}

	/**
	 * Both strings go to the two-argument Cookie constructor. Which header getter later returns
	 * each one depends on the Cookie fields that constructor fills.
	 */
	public void addHeader(String name, String value) { engine.getCookies().add(new Cookie(name, value));}

	 /**
	  * Reports the cookie list's size, which bounds the valid indexes for the header getters and
	  * setters.
	  */
	 public int getHeaderCount() {return engine.getCookies().size();}
	/**
	 * Reads the cookie's domain field, which no header setter in this class writes.
	 */
	public String getHeaderName(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).getDomain();}

	/**
	 * Reads the cookie's path field, which no header setter in this class writes.
	 */
	public String getHeaderDescription(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).getPath();}

	/**
	 * Reads the cookie's name field, which setHeaderValue writes.
	 */
	public String getHeaderValue(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).getName();}

	 /**
	  * Writes the cookie's name field, which getHeaderValue reads back. An index outside the list
	  * fails in the list's elementAt before any setter runs.
	  */
	 public void setHeaderValue(int index, String value) {
		try {
			((Cookie) engine.getCookies().elementAt(index)).setName(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Reads the cookie's expires field as the comment. No header setter in this class writes it.
	 */
	public String getHeaderComment(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).getExpires();}

	/**
	 * Reads the cookie's secure flag.
	 */
	public boolean isHeaderFlag(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).isSecure();}

	/**
	 * Reads the cookie's value field, which setHeaderType writes.
	 */
	public String getHeaderType(int index) {
	 return ((Cookie) engine.getCookies().elementAt(index)).getValue();}

	 /**
	  * Writes the cookie's value field, so getHeaderType returns what this method stored.
	  */
	 public void setHeaderType(int index, String value) {
		try {
			((Cookie) engine.getCookies().elementAt(index)).setValue(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	/**
	 * Attribute methods use the engine's custom-field list of NameValuePair2 entries. Index
	 * handling works the same way as for the header methods above.
	 */
	public void removeAttribute(int index) { engine.getCustomFields().removeElementAt(index);}

	public void clearAttributes() { engine.getCustomFields().clear();}

	/**
	 * Appends a pair of empty strings, to be filled by index through setAttributeName and
	 * setAttributeValue.
	 */
	public void addAttribute() { engine.getCustomFields().add(new NameValuePair2("", ""));}

	public void addAttribute(String name, String value) { engine.getCustomFields().add(new NameValuePair2(name, value));}

	 public int getAttributeCount() {return engine.getCustomFields().size();}
	public String getAttributeName(int index) {
	 return ((NameValuePair2) engine.getCustomFields().elementAt(index)).getName();}

	 /**
	  * Sets the name of the pair at the given index. getAttributeName reads the same field.
	  */
	 public void setAttributeName(int index, String value) {
		try {
			((NameValuePair2) engine.getCustomFields().elementAt(index)).setName(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public String getAttributeValue(int index) {
	 return ((NameValuePair2) engine.getCustomFields().elementAt(index)).getValue();}

	 /**
	  * Sets the value of the pair at the given index. getAttributeValue reads the same field.
	  */
	 public void setAttributeValue(int index, String value) {
		try {
			((NameValuePair2) engine.getCustomFields().elementAt(index)).setValue(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	 /**
	  * The sender is the engine's data-from value, which defaults to an empty string in the
	  * constructor.
	  */
	 public String getSender() {
		return engine.getDataFrom();
	}

	 public void setSender(String value) {
		try {
			engine.setDataFrom(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The receiver is the engine's data-to value, which also defaults to an empty string.
	  */
	 public String getReceiver() {
		return engine.getDataTo();
	}

	 public void setReceiver(String value) {
		try {
			engine.setDataTo(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the engine's encryption-enabled flag, which the constructor sets to false.
	  */
	 public boolean isSigned() {
		return engine.isEncryptionEnabled();
	}

	 /**
	  * Writes the same encryption-enabled flag that isSigned reads.
	  */
	 public void setSigned(boolean value) {
		try {
			engine.setEncryptionEnabled(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Hands null to the engine as its firewall settings. The proxy accessors below call methods on
	 * the current firewall object, so a resetProxy call supplies a fresh object for them to use.
	 */
	public void clearProxy() {
		try {
			engine.setFirewall((FirewallSettings) null);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Replaces the engine's firewall settings with a new default FirewallSettings, which discards
	 * any earlier host, port, user and password.
	 */
	public void resetProxy() {
		try {
			engine.setFirewall(new FirewallSettings());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Maps the use-proxy flag onto the firewall's auto-detect setting.
	  */
	 public boolean isUseProxy() {
		return engine.getFirewall().isAutoDetect();
	}

	 public void setUseProxy(boolean value) {
		try {
			engine.getFirewall().setAutoDetect(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the raw firewall type code, which getProxyTypeName translates into a name.
	  */
	 public int getProxyType() {
		return engine.getFirewall().getType();
	}

	 /**
	  * Translates the code to a name: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10 SOCKS4A. Any other
	  * code, for example 4, throws a SqlException that the catch at once rewraps. The caller
	  * therefore receives a WrappedDriverException carrying "The Enum value '4' is invalid.".
	  */
	 public String getProxyTypeName() {
		try {
			int t = getProxyType();
			switch (t) {
			 case 1: return "TUNNEL";
			 case 0: return "NONE";
			 case 2: return "SOCKS4";
			 case 10: return "SOCKS4A";
			 case 3: return "SOCKS5";
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Passes the code through with no range check in this method. Whether an unknown code is
	  * refused is up to FirewallSettings.setType.
	  */
	 public void setProxyType(int value) {
		try {
			engine.getFirewall().setType(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Matches names without regard to case, so "socks4a" sets code 10. A null or unknown name
	  * raises a SqlException that is wrapped below. A WrappedDriverException thrown by
	  * setProxyType passes through untouched because the catch takes only SqlException, and it
	  * must be unchecked, since these methods declare no throws clause.
	  */
	 public void setProxyTypeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("TUNNEL")) setProxyType(1);
			else if (value.equalsIgnoreCase("NONE")) setProxyType(0);
			else if (value.equalsIgnoreCase("SOCKS4")) setProxyType(2);
			else if (value.equalsIgnoreCase("SOCKS4A")) setProxyType(10);
			else if (value.equalsIgnoreCase("SOCKS5")) setProxyType(3);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the firewall host, which is written by setProxyUser, not by setProxyServer.
	  */
	 public String getProxyServer() {
		return engine.getFirewall().getHost();
	}

	 /**
	  * Stores the value as the firewall host, which getProxyServer then returns.
	  */
	 public void setProxyUser(String value) {
		try {
			engine.getFirewall().setHost(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the firewall password field, which setProxyServer writes.
	  */
	 public String getProxyUser() {
		return engine.getFirewall().getPassword();
	}

	 /**
	  * Stores the value as the firewall password, which getProxyUser then returns.
	  */
	 public void setProxyServer(String value) {
		try {
			engine.getFirewall().setPassword(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Port reads and writes both target the firewall's port field.
	  */
	 public int getProxyPort() {
		return engine.getFirewall().getPort();
	}

	 public void setProxyPort(int value) {
		try {
			engine.getFirewall().setPort(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the firewall user field, which setProxyPassword writes.
	  */
	 public String getProxyPassword() {
		return engine.getFirewall().getUser();
	}

	 /**
	  * Stores the value as the firewall user, which getProxyPassword then returns.
	  */
	 public void setProxyPassword(String value) {
		try {
			engine.getFirewall().setUser(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Hands null to the engine as its EdiData settings. The signing accessors below operate on the
	 * current EdiData object, so a reset or set call supplies a new one.
	 */
	public void clearSigningCert() {
		try {
			engine.setEdiData((CertificateSettings) null);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Replaces EdiData with a default CertificateSettings, discarding the data, input file,
	 * format, streams and name held by the old object.
	 */
	public void resetSigningCert() {
		try {
			engine.setEdiData(new CertificateSettings());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Copies the array first, so later changes to the caller's array do not reach the stored
	 * settings. A null array is passed on as null.
	 */
	public void setSigningCert(byte[] value, String password) {
		try {
			engine.setEdiData(new CertificateSettings((value != null ? value.clone() : null), password));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Builds the settings from a path and password instead of bytes. Reading the file is left to
	 * CertificateSettings.
	 */
	public void setSigningCert(String path, String password) {
		try {
			engine.setEdiData(new CertificateSettings(path, password));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the array that EdiData holds. No copy is made here, unlike the setters, which copy
	  * on the way in.
	  */
	 public byte[] getSigningBytes() {
		return engine.getEdiData().getData();
	}

	 public void setSigningBytes(byte[] value) {
		try {
			engine.getEdiData().setData((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Stores the result of TextCodec.copySlice over the given offset and length, rather than the
	  * caller's whole array.
	  */
	 public void setSigningBytes(byte[] value, int offset, int length) {
		try {
			engine.getEdiData().setData(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes with the platform default charset through String.getBytes(), unlike setDataText,
	  * which uses the engine's charset. A null value throws NullPointerException before the engine
	  * is called, and that exception is not wrapped.
	  */
	 public void setSigningText(String value) {
		try {
			engine.getEdiData().setData(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The signing path is the EdiData input-file field.
	  */
	 public String getSigningPath() {
		return engine.getEdiData().getInputFile();
	}

	 public void setSigningPath(String value) {
		try {
			engine.getEdiData().setInputFile(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the EdiData format field, which setSigningText2 writes. setSigningText writes the
	  * data bytes instead.
	  */
	 public String getSigningText() {
		return engine.getEdiData().getFormat();
	}

	 /**
	  * Writes the EdiData format, so getSigningText returns this value.
	  */
	 public void setSigningText2(String value) {
		try {
			engine.getEdiData().setFormat(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The stream is handed over as is, with no copy or wrapping.
	  */
	 public InputStream getSigningStream() {
		return engine.getEdiData().getInputStream();
	}

	 public void setSigningStream(InputStream value) {
		try {
			engine.getEdiData().setInputStream(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The signing alias is the EdiData name field.
	  */
	 public String getSigningAlias() {
		return engine.getEdiData().getName();
	}

	 public void setSigningAlias(String value) {
		try {
			engine.getEdiData().setName(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The output stream is held by EdiData and returned by reference.
	  */
	 public OutputStream getSigningOutputStream() {
		return engine.getEdiData().getOutputStream();
	}

	 public void setSigningOutputStream(OutputStream value) {
		try {
			engine.getEdiData().setOutputStream(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the engine's version value, which the constructor sets to "1.6".
	  */
	 public String getSigningStore() {
		return engine.getVersion();
	}

	 /**
	  * Overwrites the engine's version value, the same field that getSigningStore reads.
	  */
	 public void setSigningStore(String value) {
		try {
			engine.setVersion(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads and writes the engine's store password directly, not through EdiData.
	  */
	 public String getSigningStorePassword() {
		return engine.getStorePassword();
	}

	 public void setSigningStorePassword(String value) {
		try {
			engine.setStorePassword(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the engine's log file suffix. setSigningStoreType does not write that field.
	  */
	 public String getSigningStoreType() {
		return engine.getLogFileSuffix();
	}

	 /**
	  * Writes the engine's log folder, which getSigningStoreAlias then returns. The constructor
	  * sets it to an empty string.
	  */
	 public void setSigningStoreType(String value) {
		try {
			engine.setLogFolder(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the log folder written by setSigningStoreType or by the constructor default.
	  */
	 public String getSigningStoreAlias() {
		return engine.getLogFolder();
	}

	/**
	 * Hands null to the engine as its proxy settings. The auth accessors below all operate on this
	 * proxy object, so resetFirewall or setFirewall supplies a fresh one.
	 */
	public void clearFirewall() {
		try {
			engine.setProxy((ProxySettings) null);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Replaces the proxy settings with a default ProxySettings, discarding any host, port, user,
	 * password and scheme values.
	 */
	public void resetFirewall() {
		try {
			engine.setProxy(new ProxySettings());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Builds new proxy settings from host and port alone. Which auth getter then returns each
	 * value depends on the fields the ProxySettings constructor fills.
	 */
	public void setFirewall(String host, int port) {
		try {
			engine.setProxy(new ProxySettings(host, port));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * The four-argument variant also supplies user and password. Any earlier auth scheme and
	 * fallback setting are lost along with the replaced object.
	 */
	public void setFirewall(String host, int port, String user, String password) {
		try {
			engine.setProxy(new ProxySettings(host, port, user, password));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the proxy's raw auth scheme code, which getAuthSchemeName translates into a name.
	  */
	 public int getAuthScheme() {
		return engine.getProxy().getAuthScheme();
	}

	 /**
	  * Translates the code to a name: 0 BASIC, 1 DIGEST, 2 PROPRIETARY, 3 NONE, 4 NTLM, 5
	  * NEGOTIATE. Here NONE is code 3, unlike the proxy type list, where NONE is 0. Any other code
	  * ends in a WrappedDriverException.
	  */
	 public String getAuthSchemeName() {
		try {
			int t = getAuthScheme();
			switch (t) {
			 case 0: return "BASIC";
			 case 1: return "DIGEST";
			 case 2: return "PROPRIETARY";
			 case 3: return "NONE";
			 case 4: return "NTLM";
			 case 5: return "NEGOTIATE";
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setAuthScheme(int value) {
		try {
			engine.getProxy().setAuthScheme(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reverses getAuthSchemeName without regard to case, so "ntlm" sets code 4. A null or unknown
	  * name is reported through a wrapped SqlException.
	  */
	 public void setAuthSchemeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("BASIC")) setAuthScheme(0);
			else if (value.equalsIgnoreCase("DIGEST")) setAuthScheme(1);
			else if (value.equalsIgnoreCase("PROPRIETARY")) setAuthScheme(2);
			else if (value.equalsIgnoreCase("NONE")) setAuthScheme(3);
			else if (value.equalsIgnoreCase("NTLM")) setAuthScheme(4);
			else if (value.equalsIgnoreCase("NEGOTIATE")) setAuthScheme(5);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Maps authenticate onto the proxy's auto-detect flag.
	  */
	 public boolean isAuthenticate() {
		return engine.getProxy().isAutoDetect();
	}

	 public void setAuthenticate(boolean value) {
		try {
			engine.getProxy().setAutoDetect(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the proxy password field, which setAuthUser writes.
	  */
	 public String getAuthUser() {
		return engine.getProxy().getPassword();
	}

	 public void setAuthUser(String value) {
		try {
			engine.getProxy().setPassword(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The auth level is the proxy's port value.
	  */
	 public int getAuthLevel() {
		return engine.getProxy().getPort();
	}

	 public void setAuthLevel(int value) {
		try {
			engine.getProxy().setPort(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the proxy host field, which setAuthPassword writes.
	  */
	 public String getAuthPassword() {
		return engine.getProxy().getHost();
	}

	 public void setAuthPassword(String value) {
		try {
			engine.getProxy().setHost(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The auth mode is the proxy's fallback scheme code: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3
	  * TUNNEL.
	  */
	 public int getAuthMode() {
		return engine.getProxy().getFallbackScheme();
	}

	 public void setAuthMode(int value) {
		try {
			engine.getProxy().setFallbackScheme(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Translates the fallback code to a name. Any code outside 0 to 3 ends in a
	  * WrappedDriverException.
	  */
	 public String getAuthModeName() {
		try {
			int t = getAuthMode();
			switch (t) {
			 case 0: return "AUTOMATIC";
			 case 1: return "ALWAYS";
			 case 2: return "NEVER";
			 case 3: return "TUNNEL";
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reverses getAuthModeName without regard to case. "TUNNEL" here sets fallback code 3, while
	  * setProxyTypeName maps the same word to firewall type 1.
	  */
	 public void setAuthModeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("AUTOMATIC")) setAuthMode(0);
			else if (value.equalsIgnoreCase("ALWAYS")) setAuthMode(1);
			else if (value.equalsIgnoreCase("NEVER")) setAuthMode(2);
			else if (value.equalsIgnoreCase("TUNNEL")) setAuthMode(3);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the proxy user field, which setAuthDomain writes.
	  */
	 public String getAuthDomain() {
		return engine.getProxy().getUser();
	}

	 public void setAuthDomain(String value) {
		try {
			engine.getProxy().setUser(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the engine's PGP data array by reference, with no copy.
	  */
	 public byte[] getData() {
		return engine.getPgpData();
	}

	 /**
	  * Copies the array before storing it, so later changes by the caller do not reach the engine.
	  * A null array stays null.
	  */
	 public void setData(byte[] value) {
		try {
			engine.setPgpData((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Stores the TextCodec.copySlice result for the given offset and length.
	  */
	 public void setData(byte[] value, int offset, int length) {
		try {
			engine.setPgpData(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes the text with the charset the engine reports at the time of the call, so changing
	  * that charset afterwards does not re-encode data already stored.
	  */
	 public void setDataText(String value) {
		try {
			engine.setPgpData(TextCodec.getBytesCharset(value, engine.getCharset()));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the engine's receipt-security string, which the constructor sets to the
	  * signed-receipt default.
	  */
	 public String getDataPath() {
		return engine.getReceiptSecurity();
	}

	 public void setDataPath(String value) {
		try {
			engine.setReceiptSecurity(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 // No setter for DataContentType
	 public String getDataContentType() {
		// Read-only. It reports the content type the engine recorded for the received data.
		return engine.getReceivedContentType();
	}

	 /**
	  * Writes the engine's receipt-to value, which getDataCharset reads back. The constructor sets
	  * it to an empty string.
	  */
	 public void setDataCharset(String value) {
		try {
			engine.setReceiptTo(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDataCharset() {
		return engine.getReceiptTo();
	}

	 /**
	  * Returns the receipt report type, which the constructor sets to
	  * "gisb-acknowledgement-receipt".
	  */
	 public String getDataEncoding() {
		return engine.getReceiptReportType();
	}

	 public void setDataEncoding(String value) {
		try {
			engine.setReceiptReportType(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 // No setter for DataHeader
	 public String getDataHeader() {
		// Read-only. It returns the receipt headers the engine holds.
		return engine.getReceiptHeaders();
	}

	 // No setter for DataFooter
	 public String getDataFooter() {
		// Read-only. It returns the engine's request status.
		return engine.getRequestStatus();
	}

	 /**
	  * Returns the received payload, which none of the setDataRaw overloads write.
	  */
	 public byte[] getDataRaw() {
		return engine.getReceivedPayload();
	}

	 public byte[] getDataEncoded() {
		// The encoded getter reads the PGP key ring, which setDataRaw and setDataEncoded write;
		// getDataRaw reads the received payload instead.
		return engine.getPgpKeyRing();
	}

	 /**
	  * Copies the array into the PGP key ring. getDataEncoded returns it, and getDataRaw does not.
	  */
	 public void setDataRaw(byte[] value) {
		try {
			engine.setPgpKeyRing((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Stores a copySlice of the caller's array as the PGP key ring.
	  */
	 public void setDataRaw(byte[] value, int offset, int length) {
		try {
			engine.setPgpKeyRing(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setDataEncoded(String value) {
		try {
			// Encodes with the engine charset and replaces the PGP key ring, which getDataEncoded
			// then returns.
			engine.setPgpKeyRing(TextCodec.getBytesCharset(value, engine.getCharset()));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The data flag is the engine's signature-enabled setting, which the constructor sets to
	  * false.
	  */
	 public boolean isDataFlag() {
		return engine.isSignatureEnabled();
	}

	 public void setDataFlag(boolean value) {
		try {
			engine.setSignatureEnabled(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Hands null to the engine as its secondary info. All of the Encryption accessors below
	 * operate on this object.
	 */
	public void clearMimePart() {
		try {
			engine.setSecondaryInfo((CertificateHolder) null);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Replaces the secondary info with a default CertificateHolder, so Encryption getters report
	 * that object's defaults until its fields are set.
	 */
	public void resetMimePart() {
		try {
			engine.setSecondaryInfo(new CertificateHolder());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setSignerText(String value) {
		try {
			// Replaces the whole MIME part with a new CertificateHolder built from the text. It does
			// not touch the signer part.
			engine.setSecondaryInfo(new CertificateHolder(value));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Copies the bytes before building the holder. A null array is passed on as null.
	 */
	public void setMimePart(byte[] value) {
		try {
			engine.setSecondaryInfo(new CertificateHolder((value != null ? value.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Builds the holder from install type and component identifiers. The five-argument overload
	 * below adds a security component id.
	 */
	public void setMimePart(int installType, String componentName, String securityComponentClass, String containedPartId) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(installType, componentName, securityComponentClass, containedPartId));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setMimePart(int installType, String componentName, String securityComponentClass, String securityComponentId, String containedPartId) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(installType, componentName, securityComponentClass, securityComponentId, containedPartId));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	/**
	 * This overload and the next differ only in which argument is a byte array, so overload
	 * resolution follows the static argument types. A call passing bare null in both differing
	 * positions needs a cast to compile.
	 */
	public void setMimePart(int keyLevel, String keyId, String data, byte[] series) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(keyLevel, keyId, data, (series != null ? series.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setMimePart(int keyLevel, byte[] keyId, String data, String series) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), data, series));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The key id array is copied before use, and the other arguments are passed on unchanged.
	  */
	 public void setMimePart(int keyLevel, byte[] keyId, String keyName, String keyFile, String data) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), keyName, keyFile, data));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Both arrays are copied, so the holder does not share them with the caller.
	  */
	 public void setMimePart(int keyLevel, byte[] keyId, String keyName, byte[] keyFile) {
		try {
			engine.setSecondaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), keyName, (keyFile != null ? keyFile.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	 /**
	  * The Encryption getters and setters from here on read and write the holder that the MimePart
	  * methods install, not the one the EncryptionPart methods install.
	  */
	 public String getEncryptionAlias() {
		return engine.getSecondaryInfo().getAlias();
	}

	 /**
	  * Returns the holder's byte array by reference.
	  */
	 public byte[] getEncryptionBytes() {
		return engine.getSecondaryInfo().getBytes();
	}

	 public void setEncryptionBytes(byte[] value) {
		try {
			engine.getSecondaryInfo().setBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setEncryptionBytes(byte[] value, int offset, int length) {
		try {
			engine.getSecondaryInfo().setBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes with the platform default charset. A null value throws NullPointerException, which
	  * is not wrapped.
	  */
	 public void setEncryptionText(String value) {
		try {
			engine.getSecondaryInfo().setBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the holder's text, which setEncryptionText does not write directly. Whether it
	  * reflects bytes stored there depends on CertificateHolder.
	  */
	 public String getEncryptionText() {
		return engine.getSecondaryInfo().getText();
	}

	 public String getEncryptionPath() {
		return engine.getSecondaryInfo().getPath();
	}

	 public void setEncryptionPath(String value) {
		try {
			engine.getSecondaryInfo().setPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public InputStream getEncryptionStream() {
		return engine.getSecondaryInfo().getStream();
	}

	 /**
	  * The store getters read the holder's store path and store password. Only the store path has
	  * a setter here.
	  */
	 public String getEncryptionStore() {
		return engine.getSecondaryInfo().getStorePath();
	}

	 public String getEncryptionStorePassword() {
		return engine.getSecondaryInfo().getStorePassword();
	}

	 public void setEncryptionStore(String value) {
		try {
			engine.getSecondaryInfo().setStorePath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The store type is the holder's store name.
	  */
	 public String getEncryptionStoreType() {
		return engine.getSecondaryInfo().getStoreName();
	}

	 public boolean isEncryptionFlag() {
		return engine.getSecondaryInfo().isFlag();
	}

	 public String getEncryptionKeyAlias() {
		return engine.getSecondaryInfo().getKeyAlias();
	}

	 public String getEncryptionKeyPassword() {
		return engine.getSecondaryInfo().getKeyPassword();
	}

	 public String getEncryptionKeyType() {
		return engine.getSecondaryInfo().getPublicKeyAlgorithm();
	}

	 /**
	  * Passes the string to the holder's setKey.
	  */
	 public void setEncryptionKey(String value) {
		try {
			engine.getSecondaryInfo().setKey(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getEncryptionKeyLevel() {
		return engine.getSecondaryInfo().getKeyLevel();
	}

	 public String getEncryptionKeyName() {
		return engine.getSecondaryInfo().getKeyName();
	}

	 public String getEncryptionKeyFile() {
		return engine.getSecondaryInfo().getKeyFile();
	}

	 /**
	  * Returns the holder's key bytes by reference.
	  */
	 public byte[] getEncryptionKeyBytes() {
		return engine.getSecondaryInfo().getKeyBytes();
	}

	 /**
	  * Copies the key bytes before storing them. A null array stays null.
	  */
	 public void setEncryptionKeyBytes(byte[] value) {
		try {
			engine.getSecondaryInfo().setKeyBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setEncryptionKeyBytes(byte[] value, int offset, int length) {
		try {
			engine.getSecondaryInfo().setKeyBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes the key text with the platform default charset, and a null value is not guarded.
	  */
	 public void setEncryptionKeyText(String value) {
		try {
			engine.getSecondaryInfo().setKeyBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getEncryptionKeyPath() {
		return engine.getSecondaryInfo().getKeyPath();
	}

	 public void setEncryptionKeyPath(String value) {
		try {
			engine.getSecondaryInfo().setKeyPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the holder's key mode code, which getEncryptionKeyModeName names.
	  */
	 public int getEncryptionKeyMode() {
		return engine.getSecondaryInfo().getKeyMode();
	}

	 /**
	  * Codes 0 to 22 map to consecutive names and 99 maps to AUTO. Codes 23 to 98 and anything
	  * else, for example 50, end in a WrappedDriverException reporting the value.
	  */
	 public String getEncryptionKeyModeName() {
		try {
			int t = getEncryptionKeyMode();
			switch (t) {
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
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setEncryptionKeyMode(int value) {
		try {
			engine.getSecondaryInfo().setKeyMode(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reverses the key mode table without regard to case, for example "pemkey_file" gives 6 and
	  * "auto" gives 99. Underscores must match exactly.
	  */
	 public void setEncryptionKeyModeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setEncryptionKeyMode(0);
			else if (value.equalsIgnoreCase("MACHINE")) setEncryptionKeyMode(1);
			else if (value.equalsIgnoreCase("PFXFILE")) setEncryptionKeyMode(2);
			else if (value.equalsIgnoreCase("PFXBLOB")) setEncryptionKeyMode(3);
			else if (value.equalsIgnoreCase("JKSFILE")) setEncryptionKeyMode(4);
			else if (value.equalsIgnoreCase("JKSBLOB")) setEncryptionKeyMode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setEncryptionKeyMode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setEncryptionKeyMode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setEncryptionKeyMode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setEncryptionKeyMode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setEncryptionKeyMode(10);
			else if (value.equalsIgnoreCase("P7BFILE")) setEncryptionKeyMode(11);
			else if (value.equalsIgnoreCase("P7BBLOB")) setEncryptionKeyMode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setEncryptionKeyMode(13);
			else if (value.equalsIgnoreCase("PPKFILE")) setEncryptionKeyMode(14);
			else if (value.equalsIgnoreCase("PPKBLOB")) setEncryptionKeyMode(15);
			else if (value.equalsIgnoreCase("XMLFILE")) setEncryptionKeyMode(16);
			else if (value.equalsIgnoreCase("XMLBLOB")) setEncryptionKeyMode(17);
			else if (value.equalsIgnoreCase("JWKFILE")) setEncryptionKeyMode(18);
			else if (value.equalsIgnoreCase("JWKBLOB")) setEncryptionKeyMode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setEncryptionKeyMode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE")) setEncryptionKeyMode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setEncryptionKeyMode(22);
			else if (value.equalsIgnoreCase("AUTO")) setEncryptionKeyMode(99);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getEncryptionKeyFormat() {
		return engine.getSecondaryInfo().getKeyFormat();
	}

	 public void setEncryptionKeyFormat(String value) {
		try {
			engine.getSecondaryInfo().setKeyFormat(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the key id as the hex string the holder produces.
	  */
	 public String getEncryptionKeyId() {
		return engine.getSecondaryInfo().getKeyIdHex();
	}

	 public String getEncryptionKeyPrefix() {
		return engine.getSecondaryInfo().getKeyPrefix();
	}

	 public String getEncryptionKeySuffix() {
		return engine.getSecondaryInfo().getKeySuffix();
	}

	 public String getEncryptionKeyOwner() {
		return engine.getSecondaryInfo().getKeyOwner();
	}

	 public String getEncryptionKeyIssuer() {
		return engine.getSecondaryInfo().getKeyIssuer();
	}

	 public void setEncryptionKeyIssuer(String value) {
		try {
			engine.getSecondaryInfo().setKeyIssuer(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The key count is read and written on the same holder field.
	  */
	 public int getEncryptionKeyCount() {
		return engine.getSecondaryInfo().getKeyCount();
	}

	 public void setEncryptionKeyCount(int value) {
		try {
			engine.getSecondaryInfo().setKeyCount(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getEncryptionKeyExtra() {
		return engine.getSecondaryInfo().getKeyExtra();
	}

	/**
	 * Hands null to the engine as its primary info. All of the Decryption accessors below operate
	 * on this object.
	 */
	public void clearEncryptionPart() {
		try {
			engine.setPrimaryInfo((CertificateHolder) null);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Replaces the primary info with a default CertificateHolder, which discards its key, store
	 * and path settings.
	 */
	public void resetEncryptionPart() {
		try {
			engine.setPrimaryInfo(new CertificateHolder());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Builds the primary holder from a single string. It touches neither the secondary info nor
	 * the result info.
	 */
	public void setEncryptionPart(String value) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(value));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Copies the bytes before constructing the holder.
	 */
	public void setEncryptionPart(byte[] value) {
		try {
			engine.setPrimaryInfo(new CertificateHolder((value != null ? value.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setEncryptionPart(int installType, String componentName, String securityComponentClass, String containedPartId) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(installType, componentName, securityComponentClass, containedPartId));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setEncryptionPart(int installType, String componentName, String securityComponentClass, String securityComponentId, String containedPartId) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(installType, componentName, securityComponentClass, securityComponentId, containedPartId));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * As with the MimePart overloads, the static type of each argument decides which constructor
	 * runs.
	 */
	public void setEncryptionPart(int keyLevel, String keyId, String data, byte[] series) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(keyLevel, keyId, data, (series != null ? series.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setEncryptionPart(int keyLevel, byte[] keyId, String data, String series) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), data, series));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setEncryptionPart(int keyLevel, byte[] keyId, String keyName, String keyFile, String data) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), keyName, keyFile, data));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	public void setEncryptionPart(int keyLevel, byte[] keyId, String keyName, byte[] keyFile) {
		try {
			engine.setPrimaryInfo(new CertificateHolder(keyLevel, (keyId != null ? keyId.clone() : null), keyName, (keyFile != null ? keyFile.clone() : null)));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * The Decryption accessors from here on use the holder installed by the EncryptionPart
	  * methods.
	  */
	 public String getDecryptionAlias() {
		return engine.getPrimaryInfo().getAlias();
	}

	 /**
	  * Returns the primary holder's byte array by reference.
	  */
	 public byte[] getDecryptionBytes() {
		return engine.getPrimaryInfo().getBytes();
	}

	 public void setDecryptionBytes(byte[] value) {
		try {
			engine.getPrimaryInfo().setBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setDecryptionBytes(byte[] value, int offset, int length) {
		try {
			engine.getPrimaryInfo().setBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionText() {
		return engine.getPrimaryInfo().getText();
	}

	 /**
	  * Stores the text's default-charset bytes as the holder's bytes. getDecryptionText reads the
	  * holder's text field.
	  */
	 public void setDecryptionText(String value) {
		try {
			engine.getPrimaryInfo().setBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionPath() {
		return engine.getPrimaryInfo().getPath();
	}

	 public void setDecryptionPath(String value) {
		try {
			engine.getPrimaryInfo().setPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public InputStream getDecryptionStream() {
		return engine.getPrimaryInfo().getStream();
	}

	 public String getDecryptionStore() {
		return engine.getPrimaryInfo().getStorePath();
	}

	 public String getDecryptionStorePassword() {
		return engine.getPrimaryInfo().getStorePassword();
	}

	 /**
	  * Only the store path is settable. The store password and type are read-only here.
	  */
	 public void setDecryptionStore(String value) {
		try {
			engine.getPrimaryInfo().setStorePath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionStoreType() {
		return engine.getPrimaryInfo().getStoreName();
	}

	 public boolean isDecryptionFlag() {
		return engine.getPrimaryInfo().isFlag();
	}

	 public String getDecryptionKeyAlias() {
		return engine.getPrimaryInfo().getKeyAlias();
	}

	 public String getDecryptionKeyPassword() {
		return engine.getPrimaryInfo().getKeyPassword();
	}

	 public String getDecryptionKeyType() {
		return engine.getPrimaryInfo().getPublicKeyAlgorithm();
	}

	 public void setDecryptionKey(String value) {
		try {
			engine.getPrimaryInfo().setKey(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getDecryptionKeyLevel() {
		return engine.getPrimaryInfo().getKeyLevel();
	}

	 public String getDecryptionKeyName() {
		return engine.getPrimaryInfo().getKeyName();
	}

	 public String getDecryptionKeyFile() {
		return engine.getPrimaryInfo().getKeyFile();
	}

	 public byte[] getDecryptionKeyBytes() {
		return engine.getPrimaryInfo().getKeyBytes();
	}

	 /**
	  * Copies the key bytes, and null passes through as null.
	  */
	 public void setDecryptionKeyBytes(byte[] value) {
		try {
			engine.getPrimaryInfo().setKeyBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setDecryptionKeyBytes(byte[] value, int offset, int length) {
		try {
			engine.getPrimaryInfo().setKeyBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes with the platform default charset, and a null value is not guarded.
	  */
	 public void setDecryptionKeyText(String value) {
		try {
			engine.getPrimaryInfo().setKeyBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionKeyPath() {
		return engine.getPrimaryInfo().getKeyPath();
	}

	 public void setDecryptionKeyPath(String value) {
		try {
			engine.getPrimaryInfo().setKeyPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getDecryptionKeyMode() {
		return engine.getPrimaryInfo().getKeyMode();
	}

	 /**
	  * Uses the same code-to-name table as the encryption key mode. Unmapped codes end in a
	  * WrappedDriverException.
	  */
	 public String getDecryptionKeyModeName() {
		try {
			int t = getDecryptionKeyMode();
			switch (t) {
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
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setDecryptionKeyMode(int value) {
		try {
			engine.getPrimaryInfo().setKeyMode(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Case-insensitive reverse of the key mode table, writing the primary holder's key mode.
	  */
	 public void setDecryptionKeyModeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setDecryptionKeyMode(0);
			else if (value.equalsIgnoreCase("MACHINE")) setDecryptionKeyMode(1);
			else if (value.equalsIgnoreCase("PFXFILE")) setDecryptionKeyMode(2);
			else if (value.equalsIgnoreCase("PFXBLOB")) setDecryptionKeyMode(3);
			else if (value.equalsIgnoreCase("JKSFILE")) setDecryptionKeyMode(4);
			else if (value.equalsIgnoreCase("JKSBLOB")) setDecryptionKeyMode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setDecryptionKeyMode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setDecryptionKeyMode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setDecryptionKeyMode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setDecryptionKeyMode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setDecryptionKeyMode(10);
			else if (value.equalsIgnoreCase("P7BFILE")) setDecryptionKeyMode(11);
			else if (value.equalsIgnoreCase("P7BBLOB")) setDecryptionKeyMode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setDecryptionKeyMode(13);
			else if (value.equalsIgnoreCase("PPKFILE")) setDecryptionKeyMode(14);
			else if (value.equalsIgnoreCase("PPKBLOB")) setDecryptionKeyMode(15);
			else if (value.equalsIgnoreCase("XMLFILE")) setDecryptionKeyMode(16);
			else if (value.equalsIgnoreCase("XMLBLOB")) setDecryptionKeyMode(17);
			else if (value.equalsIgnoreCase("JWKFILE")) setDecryptionKeyMode(18);
			else if (value.equalsIgnoreCase("JWKBLOB")) setDecryptionKeyMode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setDecryptionKeyMode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE")) setDecryptionKeyMode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setDecryptionKeyMode(22);
			else if (value.equalsIgnoreCase("AUTO")) setDecryptionKeyMode(99);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionKeyFormat() {
		return engine.getPrimaryInfo().getKeyFormat();
	}

	 public void setDecryptionKeyFormat(String value) {
		try {
			engine.getPrimaryInfo().setKeyFormat(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the primary holder's key id in hex form.
	  */
	 public String getDecryptionKeyId() {
		return engine.getPrimaryInfo().getKeyIdHex();
	}

	 public String getDecryptionKeyPrefix() {
		return engine.getPrimaryInfo().getKeyPrefix();
	}

	 public String getDecryptionKeySuffix() {
		return engine.getPrimaryInfo().getKeySuffix();
	}

	 public String getDecryptionKeyOwner() {
		return engine.getPrimaryInfo().getKeyOwner();
	}

	 public String getDecryptionKeyIssuer() {
		return engine.getPrimaryInfo().getKeyIssuer();
	}

	 public void setDecryptionKeyIssuer(String value) {
		try {
			engine.getPrimaryInfo().setKeyIssuer(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getDecryptionKeyCount() {
		return engine.getPrimaryInfo().getKeyCount();
	}

	 /**
	  * Writes the key count on the primary holder.
	  */
	 public void setDecryptionKeyCount(int value) {
		try {
			engine.getPrimaryInfo().setKeyCount(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getDecryptionKeyExtra() {
		return engine.getPrimaryInfo().getKeyExtra();
	}

	 /**
	  * The Signer accessors from here on use the engine's result info. No method in this class
	  * replaces that object; they only change the fields of the current one.
	  */
	 public String getSignerAlias() {
		return engine.getResultInfo().getAlias();
	}

	 /**
	  * Returns the result holder's bytes by reference.
	  */
	 public byte[] getSignerBytes() {
		return engine.getResultInfo().getBytes();
	}

	 /**
	  * Copies the caller's array before storing it in the result holder.
	  */
	 public void setSignerBytes(byte[] value) {
		try {
			engine.getResultInfo().setBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setSignerBytes(byte[] value, int offset, int length) {
		try {
			engine.getResultInfo().setBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads the result holder's text. setSignerText writes the secondary info instead, and
	  * setSignerText2 stores bytes.
	  */
	 public String getSignerText() {
		return engine.getResultInfo().getText();
	}

	 /**
	  * Stores the text's default-charset bytes in the result holder. A null value throws
	  * NullPointerException, which is not wrapped.
	  */
	 public void setSignerText2(String value) {
		try {
			engine.getResultInfo().setBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerPath() {
		return engine.getResultInfo().getPath();
	}

	 public void setSignerPath(String value) {
		try {
			engine.getResultInfo().setPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public InputStream getSignerStream() {
		return engine.getResultInfo().getStream();
	}

	 public String getSignerStore() {
		return engine.getResultInfo().getStorePath();
	}

	 public String getSignerStorePassword() {
		return engine.getResultInfo().getStorePassword();
	}

	 /**
	  * Writes the result holder's store path, which getSignerStore reads back.
	  */
	 public void setSignerStore(String value) {
		try {
			engine.getResultInfo().setStorePath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerStoreType() {
		return engine.getResultInfo().getStoreName();
	}

	 public boolean isSignerFlag() {
		return engine.getResultInfo().isFlag();
	}

	 public String getSignerKeyAlias() {
		return engine.getResultInfo().getKeyAlias();
	}

	 public String getSignerKeyPassword() {
		return engine.getResultInfo().getKeyPassword();
	}

	 public String getSignerKeyType() {
		return engine.getResultInfo().getPublicKeyAlgorithm();
	}

	 public void setSignerKey(String value) {
		try {
			engine.getResultInfo().setKey(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getSignerKeyLevel() {
		return engine.getResultInfo().getKeyLevel();
	}

	 public String getSignerKeyName() {
		return engine.getResultInfo().getKeyName();
	}

	 public String getSignerKeyFile() {
		return engine.getResultInfo().getKeyFile();
	}

	 public byte[] getSignerKeyBytes() {
		return engine.getResultInfo().getKeyBytes();
	}

	 /**
	  * Copies the key bytes, and a null array passes through as null.
	  */
	 public void setSignerKeyBytes(byte[] value) {
		try {
			engine.getResultInfo().setKeyBytes((value != null ? value.clone() : null));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setSignerKeyBytes(byte[] value, int offset, int length) {
		try {
			engine.getResultInfo().setKeyBytes(TextCodec.copySlice(value, offset, length));
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Encodes with the platform default charset before storing the key bytes.
	  */
	 public void setSignerKeyText(String value) {
		try {
			engine.getResultInfo().setKeyBytes(value.getBytes());
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerKeyPath() {
		return engine.getResultInfo().getKeyPath();
	}

	 public void setSignerKeyPath(String value) {
		try {
			engine.getResultInfo().setKeyPath(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getSignerKeyMode() {
		return engine.getResultInfo().getKeyMode();
	}

	 /**
	  * Uses the same code-to-name table as the other key modes, applied to the result holder.
	  */
	 public String getSignerKeyModeName() {
		try {
			int t = getSignerKeyMode();
			switch (t) {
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
			}
			throw new SqlException("The Enum value '" + t + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public void setSignerKeyMode(int value) {
		try {
			engine.getResultInfo().setKeyMode(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Case-insensitive reverse of the key mode table for the result holder.
	  */
	 public void setSignerKeyModeName(String value) {
		try {
			if (value == null) throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setSignerKeyMode(0);
			else if (value.equalsIgnoreCase("MACHINE")) setSignerKeyMode(1);
			else if (value.equalsIgnoreCase("PFXFILE")) setSignerKeyMode(2);
			else if (value.equalsIgnoreCase("PFXBLOB")) setSignerKeyMode(3);
			else if (value.equalsIgnoreCase("JKSFILE")) setSignerKeyMode(4);
			else if (value.equalsIgnoreCase("JKSBLOB")) setSignerKeyMode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setSignerKeyMode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setSignerKeyMode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setSignerKeyMode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setSignerKeyMode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setSignerKeyMode(10);
			else if (value.equalsIgnoreCase("P7BFILE")) setSignerKeyMode(11);
			else if (value.equalsIgnoreCase("P7BBLOB")) setSignerKeyMode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setSignerKeyMode(13);
			else if (value.equalsIgnoreCase("PPKFILE")) setSignerKeyMode(14);
			else if (value.equalsIgnoreCase("PPKBLOB")) setSignerKeyMode(15);
			else if (value.equalsIgnoreCase("XMLFILE")) setSignerKeyMode(16);
			else if (value.equalsIgnoreCase("XMLBLOB")) setSignerKeyMode(17);
			else if (value.equalsIgnoreCase("JWKFILE")) setSignerKeyMode(18);
			else if (value.equalsIgnoreCase("JWKBLOB")) setSignerKeyMode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setSignerKeyMode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE")) setSignerKeyMode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setSignerKeyMode(22);
			else if (value.equalsIgnoreCase("AUTO")) setSignerKeyMode(99);
			else throw new SqlException("The Enum string value '" + value + "' is invalid.");
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerKeyFormat() {
		return engine.getResultInfo().getKeyFormat();
	}

	 public void setSignerKeyFormat(String value) {
		try {
			engine.getResultInfo().setKeyFormat(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerKeyId() {
		return engine.getResultInfo().getKeyIdHex();
	}

	 public String getSignerKeyPrefix() {
		return engine.getResultInfo().getKeyPrefix();
	}

	 public String getSignerKeySuffix() {
		return engine.getResultInfo().getKeySuffix();
	}

	 public String getSignerKeyOwner() {
		return engine.getResultInfo().getKeyOwner();
	}

	 public String getSignerKeyIssuer() {
		return engine.getResultInfo().getKeyIssuer();
	}

	 public void setSignerKeyIssuer(String value) {
		try {
			engine.getResultInfo().setKeyIssuer(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public int getSignerKeyCount() {
		return engine.getResultInfo().getKeyCount();
	}

	 /**
	  * Writes the key count on the result holder.
	  */
	 public void setSignerKeyCount(int value) {
		try {
			engine.getResultInfo().setKeyCount(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 public String getSignerKeyExtra() {
		return engine.getResultInfo().getKeyExtra();
	}

	 /**
	  * The host name is the engine's message note, which the constructor sets to an empty string.
	  */
	 public String getHostName() {
		return engine.getMessageNote();
	}

	 public void setHostName(String value) {
		try {
			engine.setMessageNote(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Returns the engine timeout, which the constructor sets to 60, not a port number.
	  */
	 public int getHostPort() {
		return engine.getTimeout();
	}

	 public void setHostPort(int value) {
		try {
			engine.setTimeout(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Read-only. It returns the engine's transaction id.
	  */
	 public String getHostUser() {
		return engine.getTransId();
	}

	 /**
	  * The host timeout is the engine URL, a string that the constructor sets to empty.
	  */
	 public String getHostTimeout() {
		return engine.getUrl();
	}

	 /**
	  * Stores the value as the engine URL.
	  */
	 public void setHostTimeout(String value) {
		try {
			engine.setUrl(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	 /**
	  * Reads and writes the engine's user agent, whose default comes from the constructor.
	  */
	 public String getHostAgent() {
		return engine.getUserAgent();
	}

	 public void setHostAgent(String value) {
		try {
			engine.setUserAgent(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}


	 /**
	  * Passes the string to engine.config and returns its result. A SqlException from config
	  * surfaces as WrappedDriverException.
	  */
	 public String getHostHeader(String value) {
		try {
			return engine.config(value);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Delegates to engine.reset. What that restores is decided inside the engine, not by the
	 * constructor defaults above.
	 */
	public void resetHost() {
		try {
			engine.reset();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Triggers engine.post. This is the method that sends, so the data, URL and certificate
	 * settings have to be set before it is called.
	 */
	public void connectHost() {
		try {
			engine.post();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Delegates to engine.disconnect.
	 */
	public void disconnectHost() {
		try {
			engine.disconnect();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Hands the two strings to engine.setPgpParam. Nothing is posted here.
	 */
	public void sendMessage(String message, String messageType) {
		try {
			engine.setPgpParam(message, messageType);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Gives the stream to the engine as its input. Sending still happens through connectHost.
	 */
	public void sendStream(InputStream stream) {
		try {
			engine.setInputStream(stream);
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Guards against a null engine before closing. Unlike the other methods, this one can be
	 * called without a dereference when the engine is null.
	 */
	public void closeHost() {
		try {
			if (engine != null) engine.close();
		} catch (SqlException e) {
			throw new WrappedDriverException(e);
		}
	}

	/**
	 * Engine status notices go to the listener's onInfo.
	 */
	@Override
	public void notifyStatus(int msgCode, String msgText) {
		if (listener != null) listener.onInfo(msgCode, msgText);
	}
	/**
	 * Engine warnings go to the listener's onError.
	 */
	@Override
	public void notifyWarning(int errCode, String description) {
		if (listener != null) listener.onError(errCode, description);
	}
	/**
	 * Forwards progress to the listener unchanged, and drops it when no listener is set.
	 */
	public void onProgress(int progress) {
		if (listener != null) listener.onProgress(progress);
	}
	/**
	 * Engine error notices go to the listener's onLog, with the first argument passed as the log
	 * level.
	 */
	@Override
	public void notifyError(int logLevel, String text) {
		if (listener != null) listener.onLog(logLevel, text);
	}
	/**
	 * Header name and value pairs from the engine reach the listener as onHeader.
	 */
	@Override
	public void notifyMessage(String headerName, String headerValue) {
		if (listener != null) listener.onHeader(headerName, headerValue);
	}
	/**
	 * Passes the text and the byte array on to onData, handing over the same array with no copy.
	 */
	@Override
	public void notifyBytes(String data, byte[] bytes) {
		if (listener != null) listener.onData(data, bytes);
	}
	/**
	 * All six transfer fields, including the end-of-file flag, pass through unchanged to
	 * onTransfer.
	 */
	public void onTransfer(String data, String info, String bytesTransferred, String percentDone, String text, boolean eof) {
		if (listener != null) listener.onTransfer(data, info, bytesTransferred, percentDone, text, eof);
	}
	/**
	 * Server authentication reaches the listener as onReceipt. The tamper array is the engine's
	 * own array, so a value the listener writes into it is what the engine sees after the call
	 * returns.
	 */
	@Override
	public void onServerAuthentication(byte[] data, String messageId, String messageHash, String signature, boolean[] tamper) {
		if (listener != null) listener.onReceipt(data, messageId, messageHash, signature, tamper);
	}
	/**
	 * Status text goes to the listener's onStatus.
	 */
	@Override
	public void onStatusMessage(String msg) {
		if (listener != null) listener.onStatus(msg);
	}
	/**
	 * Forwards the completion code to onComplete, or drops it when no listener is set.
	 */
	public void onComplete(int errCode) {
		if (listener != null) listener.onComplete(errCode);
	}
	/**
	 * The four data values reach the listener as onPacket, with the byte array passed by
	 * reference.
	 */
	@Override
	public void notifyData(int opCode, long size, int miscCode, byte[] txt) {
		if (listener != null) listener.onPacket(opCode, size, miscCode, txt);
	}

}
