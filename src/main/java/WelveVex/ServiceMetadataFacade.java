/*
 * Presents a ServiceMetadataLookup through a flat property API. Most public getters and setters
 * read or write one field of the lookup, of one of its nested objects (firewall settings, HTTP
 * proxy, four certificate records), or of one element of its two indexed lists. Outside the
 * constructor, each ApiException caught here is rethrown as the unchecked
 * ConnectionClosedException. The constructor builds the lookup with this facade, or a supplied
 * handler, as its event target and writes defaults while the lookup's initializing flag is set.
 * Events arriving through the ClientEventListener methods are passed one-to-one to the current
 * RecordSink, or dropped while none is set. Many accessor names differ from the lookup field they
 * touch, so a value's meaning follows that field.
 */
package WelveVex;

import java.io.UnsupportedEncodingException;

public class ServiceMetadataFacade implements ClientEventListener {
	//<constants>
	public static final int AUTH_BASIC = 0;
	/**
	 * Auth scheme codes used by getAuthMethodName and getHttpProxyAuthMethodName. The matching
	 * name setters write the same numbers as literals rather than these constants, so a changed
	 * value here must also be changed in those setters.
	 */
	public static final int AUTH_DIGEST = 1;
	public static final int AUTH_PROPRIETARY = 2;
	public static final int AUTH_NONE = 3;
	public static final int AUTH_NTLM = 4;
	public static final int AUTH_NEGOTIATE = 5;
	/**
	 * Code 6 is accepted by the main auth method's name conversions only. The HTTP proxy auth
	 * conversions stop at 5.
	 */
	public static final int AUTH_OAUTH = 6;
	//</constants>

	//<fields>
	private ServiceMetadataLookup settings = null;
	/**
	 * Sink that receives every event forwarded by the notify methods. While it is null those
	 * events are silently discarded. It is set by the constructors and can be replaced at any time
	 * through setListener.
	 */
	private RecordSink listener = null;
	//</fields>

	//<constructors>
	public ServiceMetadataFacade() {
		// Chains to the one-argument constructor with no sink, so events raised before setListener
		// is called are lost.
		this(null);
	}

	public ServiceMetadataFacade(RecordSink listener) {
		// A null handler makes the facade itself the lookup's event target, which routes lookup
		// events through the notify methods to this listener.
		this(listener, null);
	}

	/**
	 * When eventHandler is non-null it replaces this facade as the lookup's second constructor
	 * argument. The lookup still receives this facade as its first argument.
	 */
	public ServiceMetadataFacade(RecordSink listener, Object eventHandler) {
		// Assigned before the lookup is built, so any event routed back to this facade during
		// construction or while defaults are written already finds the sink.
		this.listener = listener;
		try {
			// Chooses the event target: this facade when no handler is given, otherwise the
			// supplied handler.
			settings = (eventHandler == null) ? new ServiceMetadataLookup(this,this) : new ServiceMetadataLookup(this,eventHandler);
			// the flag stays set while the defaults below are applied
			settings.initializing = true;
			// Defaults written here are what a fresh instance reports before any setter runs:
			// inactive, auth code 0 (BASIC), empty strings, no processes.
			settings.setActive(false);
			// Code 0 matches AUTH_BASIC, so getAuthMethodName on a fresh instance returns "BASIC".
			settings.setAuthScheme(0);
			// The extension field is what getHost and setHost expose, so a fresh instance reports
			// an empty host.
			settings.setExtension("");
			// The participant id backs getUserName and setUserName.
			settings.setParticipantId("");
			// The participant scheme backs the facade's getPassword and setPassword, not the
			// lookup's password field.
			settings.setParticipantScheme("");
			// The lookup's password field backs getCharset and setCharset. It is not the charset
			// that getCertificateText reads, which comes from settings.getCharset().
			settings.setPassword("");
			// The process count backs getPort, so a fresh instance reports port 0.
			settings.setProcessCount(0);
			// The process extension backs getDomain and setDomain.
			settings.setProcessExtension("");
			// The process id backs getKeyPath and setKeyPath.
			settings.setProcessId("");
			// The process index starts at -1 (no process selected) rather than 0. Keep this value
			// if the defaults are reordered or reworked.
			settings.setProcessIndex(-1);
			// The process scheme backs getUserAgent. The process index set just above is what
			// getTimeout returns, so new ServiceMetadataFacade().getTimeout() yields -1.
			settings.setProcessScheme("");
			// The SML domain backs getServerCertificateInfo and setServerCertificateInfo.
			settings.setSmlDomain("");
			// The timeout starts at 60 seconds. getBufferSize returns this value until
			// setBufferSize changes it.
			settings.setTimeout(60);
			// The user field is written only by setTempDirectory. No getter in this class reads it
			// back.
			settings.setUser("");
		} catch (ApiException e) {

		}
		// Runs whether or not a default setter threw, because the ApiException is caught inside
		// the try. When a setter throws, the defaults after it in the sequence are skipped, but
		// the instance is still returned.
		settings.initializing = false;
	}
	//</constructors>

	//<methods>
	public void setListener(RecordSink listener) {
		// Takes effect for the next event, because each notify method reads the field at call
		// time.
		this.listener = listener;
	}

	/**
	 * Returns the raw stored code without a range check, so the value may be one that
	 * getAuthMethodName rejects.
	 */
	public int getAuthMethod() {
		return settings.getAuthScheme();
	}

	/**
	 * Converts the stored code to its upper-case name. For example, a stored 4 yields "NTLM".
	 */
	public String getAuthMethodName() {
		try {
			int code = getAuthMethod();
			switch(code) {
				case AUTH_BASIC: return "BASIC";
				case AUTH_DIGEST: return "DIGEST";
				case AUTH_PROPRIETARY: return "PROPRIETARY";
				case AUTH_NONE: return "NONE";
				case AUTH_NTLM: return "NTLM";
				case AUTH_NEGOTIATE: return "NEGOTIATE";
				case AUTH_OAUTH: return "OAUTH";
				// Any code outside 0..6, for example 7 or -1, lands here. The message carries the
				// offending number.
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			// The ApiException from the default branch is wrapped, so callers see
			// ConnectionClosedException for an unknown code.
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Passes the value through unchecked. Any range validation is left to setAuthScheme, and its
	 * ApiException is wrapped here.
	 */
	public void setAuthMethod(int value) {
		try {
			settings.setAuthScheme(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Inverse of getAuthMethodName. The match ignores case, so "ntlm" and "NTLM" both store 4.
	 */
	public void setAuthMethodName(String value) {
		try {
			// A null name fails before any comparison, which also prevents a NullPointerException
			// from equalsIgnoreCase.
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			// setAuthMethod already turns lookup failures into ConnectionClosedException. That
			// exception is not an ApiException, so it passes through the outer catch unchanged.
			// Only the null and unknown-name cases are wrapped here.
			if (value.equalsIgnoreCase("BASIC")) setAuthMethod(0); 
			else if (value.equalsIgnoreCase("DIGEST")) setAuthMethod(1); 
			else if (value.equalsIgnoreCase("PROPRIETARY")) setAuthMethod(2); 
			else if (value.equalsIgnoreCase("NONE")) setAuthMethod(3); 
			else if (value.equalsIgnoreCase("NTLM")) setAuthMethod(4); 
			else if (value.equalsIgnoreCase("NEGOTIATE")) setAuthMethod(5); 
			else if (value.equalsIgnoreCase("OAUTH")) setAuthMethod(6); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Header accessors index the lookup's group-reference list, whose elements are NamedColumnRef
	 * objects and are cast on each read. Indices are zero-based. A bad index fails inside
	 * elementAt or removeElementAt with whatever that call throws, and because it is not an
	 * ApiException it is never wrapped.
	 */
	public void removeHeader(int index) {
		settings.getGroupReferences().removeElementAt( index );
	}
	/**
	 * Empties the list, so getHeaderCount returns 0 and any earlier index becomes invalid.
	 */
	public void clearHeaders() {
		settings.getGroupReferences().clear();
	}
	/**
	 * Appends a default NamedColumnRef at the end. Its index is getHeaderCount() - 1. For example,
	 * on an empty list, addHeader followed by setHeaderName(0, "x") names the new entry.
	 */
	public void addHeader() {
		settings.getGroupReferences().add( new NamedColumnRef() );
	}
	/**
	 * Current size of the group-reference list, which is the exclusive upper bound for every
	 * header index.
	 */
	public int getHeaderCount() {
		return settings.getGroupReferences().size();
	}

	/**
	 * The header name is stored in the element's table name field.
	 */
	public String getHeaderName(int index) {
		return ((NamedColumnRef) settings.getGroupReferences().elementAt( index )).getTableName();
	}
	/**
	 * Writes the table name of the element at index. Only ApiException from setTableName is
	 * wrapped.
	 */
	public void setHeaderName(int index, String value) {
		try {
			((NamedColumnRef) settings.getGroupReferences().elementAt( index )).setTableName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The header value is stored in the element's schema name field.
	 */
	public String getHeaderValue(int index) {
		return ((NamedColumnRef) settings.getGroupReferences().elementAt( index )).getSchemaName();
	}
	/**
	 * Writes the schema name. The same index rules as the other header accessors apply.
	 */
	public void setHeaderValue(int index, String value) {
		try {
			((NamedColumnRef) settings.getGroupReferences().elementAt( index )).setSchemaName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The header flag is stored in the element's alias field.
	 */
	public String getHeaderFlag(int index) {
		return ((NamedColumnRef) settings.getGroupReferences().elementAt( index )).getAlias();
	}
	/**
	 * Writes the alias of the element at index.
	 */
	public void setHeaderFlag(int index, String value) {
		try {
			((NamedColumnRef) settings.getGroupReferences().elementAt( index )).setAlias(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Certificate accessors index the lookup's endpoint list, whose elements are DocumentHeader
	 * objects. Removing an entry shifts the later entries down by one, so indices held by callers
	 * must be recomputed.
	 */
	public void removeCertificate(int index) {
		settings.getEndpoints().removeElementAt( index );
	}
	/**
	 * Empties the endpoint list. getCertificateCount becomes 0.
	 */
	public void clearCertificates() {
		settings.getEndpoints().clear();
	}
	/**
	 * Appends a default DocumentHeader. The new entry is at getCertificateCount() - 1.
	 */
	public void addCertificate() {
		settings.getEndpoints().add( new DocumentHeader() );
	}
	/**
	 * Exclusive upper bound for every certificate index.
	 */
	public int getCertificateCount() {
		return settings.getEndpoints().size();
	}

	/**
	 * Returns the element's content array as getContent gives it.
	 */
	public byte[] getCertificateBytes(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getContent();
	}
	/**
	 * Decodes the content with the lookup's charset, read once before the try so the error message
	 * can name it.
	 */
	public String getCertificateText(int index) {
		String charset = settings.getCharset();
		try {
			byte[] bytes = ((DocumentHeader) settings.getEndpoints().elementAt( index )).getContent();
			// An empty charset falls back to the platform default. Otherwise that charset is used,
			// for example "UTF-8". A non-empty but unknown name such as "bogus" raises
			// UnsupportedEncodingException.
			return (!"".equals(charset)) ? new String(bytes, charset) : new String(bytes);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		} catch(UnsupportedEncodingException ex) { throw new ConnectionClosedException(new ApiException("Cannot get Endpoints_Certificate as String using charset '" + charset + "'. " + ex.getMessage())); }
	}
	/**
	 * The caller's array is cloned, so later edits to it do not reach the stored content. A null
	 * value is stored as null.
	 */
	public void setCertificateBytes(int index, byte[] value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setContent( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}
	/**
	 * Stores the bytes that StringUtil.copySlice produces from value, offset and len.
	 */
	public void setCertificateBytesRange(int index, byte[] value, int offset, int len) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setContent(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes with the platform default charset, not the lookup charset that getCertificateText
	 * decodes with. A null value throws NullPointerException, which is not wrapped.
	 */
	public void setCertificateText(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setContent(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate alias lives in the element's name field.
	 */
	public String getCertificateAlias(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getName();
	}
	/**
	 * Writes the name field of the element at index.
	 */
	public void setCertificateAlias(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate path lives in the element's description field.
	 */
	public String getCertificatePath(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getDescription();
	}
	/**
	 * Writes the description field.
	 */
	public void setCertificatePath(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setDescription(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Reads the element's enabled flag directly.
	 */
	public boolean isCertificateEnabled(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).isEnabled();
	}
	/**
	 * Writes the element's enabled flag.
	 */
	public void setCertificateEnabled(int index, boolean value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setEnabled(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate secret lives in the element's title field.
	 */
	public String getCertificateSecret(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getTitle();
	}
	/**
	 * Writes the title field.
	 */
	public void setCertificateSecret(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setTitle(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate comment reads the element's subject field. getCertificateSubject reads the
	 * comment field, so the two facade names are crossed relative to the element.
	 */
	public String getCertificateComment(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getSubject();
	}
	/**
	 * Writes the element's subject field. Read it back through getCertificateComment, not
	 * getCertificateSubject.
	 */
	public void setCertificateComment(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setSubject(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate format lives in the element's author field.
	 */
	public String getCertificateFormat(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getAuthor();
	}
	/**
	 * Writes the author field.
	 */
	public void setCertificateFormat(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setAuthor(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The key file lives in the element's version field.
	 */
	public String getCertificateKeyFile(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getVersion();
	}
	/**
	 * Writes the version field.
	 */
	public void setCertificateKeyFile(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setVersion(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate description lives in the element's keywords field.
	 */
	public String getCertificateDescription(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getKeywords();
	}
	/**
	 * Writes the keywords field.
	 */
	public void setCertificateDescription(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setKeywords(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Reads the element's comment field. This is the counterpart of the crossing noted at
	 * getCertificateComment.
	 */
	public String getCertificateSubject(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getComment();
	}
	/**
	 * Writes the element's comment field. It is read back through getCertificateSubject.
	 */
	public void setCertificateSubject(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setComment(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The certificate issuer lives in the element's source field.
	 */
	public String getCertificateIssuer(int index) {
		return ((DocumentHeader) settings.getEndpoints().elementAt( index )).getSource();
	}
	/**
	 * Writes the source field.
	 */
	public void setCertificateIssuer(int index, String value) {
		try {
			((DocumentHeader) settings.getEndpoints().elementAt( index )).setSource(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The host is the lookup's extension field, which the constructor sets to an empty string.
	 */
	public String getHost() {
		return settings.getExtension();
	}

	/**
	 * Writes the extension field. setHost(null) hands null straight to the lookup.
	 */
	public void setHost(String value) {
		try {
			settings.setExtension(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Hands the lookup a null firewall setting. The proxy accessors below then work on whatever
	 * getFirewallSettings returns afterwards.
	 */
	public void clearSslOptions() {
		try {
			settings.setFirewallSettings((FirewallSettings) null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Hands the lookup a newly constructed FirewallSettings with that class's default values.
	 */
	public void resetSslOptions() {
		try {
			settings.setFirewallSettings(new FirewallSettings());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Each proxy accessor calls getFirewallSettings on every use, so it acts on the object the
	 * lookup returns at that moment.
	 */
	public boolean isProxyEnabled() {
		return settings.getFirewallSettings().isEnabled();
	}

	/**
	 * Mutates the object returned by getFirewallSettings. Only an ApiException from setEnabled is
	 * wrapped.
	 */
	public void setProxyEnabled(boolean value) {
		try {
			settings.getFirewallSettings().setEnabled(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the raw type code, which may be a value that getProxyTypeName rejects.
	 */
	public int getProxyType() {
		return settings.getFirewallSettings().getType();
	}

	/**
	 * The codes are not contiguous: 0 to 3 map to names and 10 maps to "SOCKS4A". Codes 4 to 9 and
	 * anything else fall to the exception.
	 */
	public String getProxyTypeName() {
		try {
			int code = getProxyType();
			switch(code) {
				case 0: return "NONE";
				case 1: return "TUNNEL";
				case 2: return "SOCKS4";
				case 3: return "SOCKS5";
				case 10: return "SOCKS4A";
				// Reached for any unmapped code, for example 5. The message names the code, and
				// the catch below wraps it.
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the type code with no range check here.
	 */
	public void setProxyType(int value) {
		try {
			settings.getFirewallSettings().setType(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive inverse of getProxyTypeName. For example, "socks4a" stores 10.
	 */
	public void setProxyTypeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			// A failure inside setProxyType is already a ConnectionClosedException and passes
			// through the outer catch unchanged.
			if (value.equalsIgnoreCase("NONE")) setProxyType(0); 
			else if (value.equalsIgnoreCase("TUNNEL")) setProxyType(1); 
			else if (value.equalsIgnoreCase("SOCKS4")) setProxyType(2); 
			else if (value.equalsIgnoreCase("SOCKS5")) setProxyType(3); 
			else if (value.equalsIgnoreCase("SOCKS4A")) setProxyType(10); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Proxy host as held by the firewall settings object.
	 */
	public String getProxyHost() {
		return settings.getFirewallSettings().getHost();
	}

	/**
	 * Writes the firewall host.
	 */
	public void setProxyHost(String value) {
		try {
			settings.getFirewallSettings().setHost(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Proxy user from the firewall settings.
	 */
	public String getProxyUser() {
		return settings.getFirewallSettings().getUser();
	}

	/**
	 * Writes the firewall user.
	 */
	public void setProxyUser(String value) {
		try {
			settings.getFirewallSettings().setUser(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Proxy port from the firewall settings.
	 */
	public int getProxyPort() {
		return settings.getFirewallSettings().getPort();
	}

	/**
	 * Writes the firewall port with no range check here.
	 */
	public void setProxyPort(int value) {
		try {
			settings.getFirewallSettings().setPort(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Proxy password from the firewall settings.
	 */
	public String getProxyPassword() {
		return settings.getFirewallSettings().getPassword();
	}

	/**
	 * Writes the firewall password.
	 */
	public void setProxyPassword(String value) {
		try {
			settings.getFirewallSettings().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The user name is the lookup's participant id.
	 */
	public String getUserName() {
		return settings.getParticipantId();
	}

	/**
	 * Writes the participant id.
	 */
	public void setUserName(String value) {
		try {
			settings.setParticipantId(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The facade password is the lookup's participant scheme. The lookup's own password field is
	 * exposed as getCharset.
	 */
	public String getPassword() {
		return settings.getParticipantScheme();
	}

	/**
	 * Writes the participant scheme.
	 */
	public void setPassword(String value) {
		try {
			settings.setParticipantScheme(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the lookup's password field, which starts as an empty string.
	 */
	public String getCharset() {
		return settings.getPassword();
	}

	/**
	 * Writes the lookup's password field. This has no effect on the charset that
	 * getCertificateText uses.
	 */
	public void setCharset(String value) {
		try {
			settings.setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The port is the lookup's process count, 0 on a fresh instance.
	 */
	public int getPort() {
		return settings.getProcessCount();
	}

	/**
	 * Writes the process count.
	 */
	public void setPort(int value) {
		try {
			settings.setProcessCount(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The domain is the lookup's process extension.
	 */
	public String getDomain() {
		return settings.getProcessExtension();
	}

	/**
	 * Writes the process extension.
	 */
	public void setDomain(String value) {
		try {
			settings.setProcessExtension(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The key path is the lookup's process id.
	 */
	public String getKeyPath() {
		return settings.getProcessId();
	}

	/**
	 * Writes the process id.
	 */
	public void setKeyPath(String value) {
		try {
			settings.setProcessId(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the lookup's process index, so the initial result is -1, not a duration. The
	 * lookup's own timeout is exposed as getBufferSize.
	 */
	public int getTimeout() {
		return settings.getProcessIndex();
	}

	/**
	 * Writes the process index.
	 */
	public void setTimeout(int value) {
		try {
			settings.setProcessIndex(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The user agent is the lookup's process scheme.
	 */
	public String getUserAgent() {
		return settings.getProcessScheme();
	}

	/**
	 * Writes the process scheme.
	 */
	public void setUserAgent(String value) {
		try {
			settings.setProcessScheme(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Hands the lookup a null proxy setting. The HTTP proxy accessors below read through
	 * getProxy(), which is a separate lookup getter.
	 */
	public void clearHttpProxy() {
		try {
			settings.setProxySettings((ProxySettings) null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Installs a ProxySettings built with its no-argument constructor.
	 */
	public void resetHttpProxy() {
		try {
			settings.setProxySettings(new ProxySettings());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Installs a proxy built from domain and port only. Nothing in the facade validates the port.
	 */
	public void setHttpProxy(String domain, int port) {
		try {
			settings.setProxySettings(new ProxySettings(domain, port));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Same as setHttpProxy, with user and password also passed to the constructor.
	 */
	public void setHttpProxyWithCredentials(String domain, int port, String user, String password) {
		try {
			settings.setProxySettings(new ProxySettings(domain, port, user, password));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Raw auth code from the object returned by getProxy.
	 */
	public int getHttpProxyAuthMethod() {
		return settings.getProxy().getAuthScheme();
	}

	/**
	 * Accepts codes 0 to 5 only. Code 6, which is AUTH_OAUTH and is valid for the main auth
	 * method, fails here.
	 */
	public String getHttpProxyAuthMethodName() {
		try {
			int code = getHttpProxyAuthMethod();
			switch(code) {
				case AUTH_BASIC: return "BASIC";
				case AUTH_DIGEST: return "DIGEST";
				case AUTH_PROPRIETARY: return "PROPRIETARY";
				case AUTH_NONE: return "NONE";
				case AUTH_NTLM: return "NTLM";
				case AUTH_NEGOTIATE: return "NEGOTIATE";
				// Any other code, including 6, raises ApiException, which is wrapped below.
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the proxy auth code without checking it.
	 */
	public void setHttpProxyAuthMethod(int value) {
		try {
			settings.getProxy().setAuthScheme(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive name to code conversion. "OAUTH" is not listed, so it throws like any other
	 * unknown name.
	 */
	public void setHttpProxyAuthMethodName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			// Failures inside setHttpProxyAuthMethod arrive as ConnectionClosedException and are
			// not wrapped a second time.
			if (value.equalsIgnoreCase("BASIC")) setHttpProxyAuthMethod(0); 
			else if (value.equalsIgnoreCase("DIGEST")) setHttpProxyAuthMethod(1); 
			else if (value.equalsIgnoreCase("PROPRIETARY")) setHttpProxyAuthMethod(2); 
			else if (value.equalsIgnoreCase("NONE")) setHttpProxyAuthMethod(3); 
			else if (value.equalsIgnoreCase("NTLM")) setHttpProxyAuthMethod(4); 
			else if (value.equalsIgnoreCase("NEGOTIATE")) setHttpProxyAuthMethod(5); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the proxy's auto-detect flag.
	 */
	public boolean isHttpProxyAuthEnabled() {
		return settings.getProxy().isAutoDetect();
	}

	/**
	 * Writes the proxy's auto-detect flag.
	 */
	public void setHttpProxyAuthEnabled(boolean value) {
		try {
			settings.getProxy().setAutoDetect(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * HTTP proxy user from getProxy.
	 */
	public String getHttpProxyUser() {
		return settings.getProxy().getUser();
	}

	/**
	 * Writes the HTTP proxy user.
	 */
	public void setHttpProxyUser(String value) {
		try {
			settings.getProxy().setUser(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the proxy's port field.
	 */
	public int getHttpProxyAuthFlags() {
		return settings.getProxy().getPort();
	}

	/**
	 * Writes the proxy's port field with no range check here.
	 */
	public void setHttpProxyAuthFlags(int value) {
		try {
			settings.getProxy().setPort(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * HTTP proxy password from getProxy.
	 */
	public String getHttpProxyPassword() {
		return settings.getProxy().getPassword();
	}

	/**
	 * Writes the HTTP proxy password.
	 */
	public void setHttpProxyPassword(String value) {
		try {
			settings.getProxy().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the proxy's SSL mode code.
	 */
	public int getHttpProxyMode() {
		return settings.getProxy().getSslMode();
	}

	/**
	 * Maps codes 0 to 3 to names. For example, 3 gives "TUNNEL" and 4 throws.
	 */
	public String getHttpProxyModeName() {
		try {
			int code = getHttpProxyMode();
			switch(code) {
				case 0: return "AUTOMATIC";
				case 1: return "ALWAYS";
				case 2: return "NEVER";
				case 3: return "TUNNEL";
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the SSL mode code unchecked.
	 */
	public void setHttpProxyMode(int value) {
		try {
			settings.getProxy().setSslMode(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive inverse of getHttpProxyModeName. For example, "never" stores 2.
	 */
	public void setHttpProxyModeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("AUTOMATIC")) setHttpProxyMode(0); 
			else if (value.equalsIgnoreCase("ALWAYS")) setHttpProxyMode(1); 
			else if (value.equalsIgnoreCase("NEVER")) setHttpProxyMode(2); 
			else if (value.equalsIgnoreCase("TUNNEL")) setHttpProxyMode(3); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * HTTP proxy host from getProxy.
	 */
	public String getHttpProxyHost() {
		return settings.getProxy().getHost();
	}

	/**
	 * Writes the HTTP proxy host.
	 */
	public void setHttpProxyHost(String value) {
		try {
			settings.getProxy().setHost(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The server certificate is the lookup's metadata record. Passing null empties it, and the
	 * server key accessors then depend on what getMetadata returns.
	 */
	public void clearServerCertificate() {
		try {
			settings.setMetadata((CertificateInfo) null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Replaces the metadata with a default CertificateInfo.
	 */
	public void resetServerCertificate() {
		try {
			settings.setMetadata(new CertificateInfo());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Builds the record from a file path. Any ApiException from that constructor is wrapped.
	 */
	public void setServerCertificateFromFile(String file) {
		try {
			settings.setMetadata(new CertificateInfo(file));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The data array is cloned before construction, so the caller may reuse it. Null passes
	 * through as null.
	 */
	public void setServerCertificateFromBytes(byte[] data) {
		try {
			settings.setMetadata(new CertificateInfo( (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Builds the record from a store type code, subject, store name and password.
	 */
	public void setServerCertificateFromStore(int type, String subject, String store, String password) {
		try {
			settings.setMetadata(new CertificateInfo(type, subject, store, password));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Same as setServerCertificateFromStore, with the extra storeKeyContainer argument.
	 */
	public void setServerCertificateFromStoreAlias(int type, String subject, String store, String password, String storeKeyContainer) {
		try {
			settings.setMetadata(new CertificateInfo(type, subject, store, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The password is a byte array here. It is cloned, and null passes through.
	 */
	public void setServerCertificateFromStoreBytes(int type, String subject, String store, byte[] password) {
		try {
			settings.setMetadata(new CertificateInfo(type, subject, store, (password != null) ? password.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Store contents are given as bytes and cloned. The password stays a String.
	 */
	public void setServerCertificateFromBytesStore(int type, byte[] bytes, String password, String storeKeyContainer) {
		try {
			settings.setMetadata(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Like setServerCertificateFromBytesStore, with a subject added before storeKeyContainer.
	 */
	public void setServerCertificateFromBytesStoreAlias(int type, byte[] bytes, String password, String subject, String storeKeyContainer) {
		try {
			settings.setMetadata(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, subject, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones both arrays independently. Either may be null.
	 */
	public void setServerCertificateFromBytePair(int type, byte[] bytes, String password, byte[] data) {
		try {
			settings.setMetadata(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The server key accessors call getMetadata on every use and act on the record currently
	 * installed.
	 */
	public String getServerKeyPath() {
		return settings.getMetadata().getPath();
	}

	/**
	 * Returns the record's byte content as getBytes gives it.
	 */
	public byte[] getServerKeyBytes() {
		return settings.getMetadata().getBytes();
	}

	/**
	 * Clones the caller's array before storing it. Null is stored as null.
	 */
	public void setServerKeyBytes(byte[] value) {
		try {
			settings.getMetadata().setBytes( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Stores the result of StringUtil.copySlice for the given offset and len.
	 */
	public void setServerKeyBytesRange(byte[] value, int offset, int len) {
		try {
			settings.getMetadata().setBytes(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes with the platform default charset. A null value throws NullPointerException, which
	 * is not wrapped.
	 */
	public void setServerKeyFromString(String value) {
		try {
			settings.getMetadata().setBytes(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Read-only from the facade. No setter for the alias exists here.
	 */
	public String getServerKeyAlias() {
		return settings.getMetadata().getAlias();
	}

	/**
	 * Password of the current metadata record.
	 */
	public String getServerKeyPassword() {
		return settings.getMetadata().getPassword();
	}

	/**
	 * Writes the record's password.
	 */
	public void setServerKeyPassword(String value) {
		try {
			settings.getMetadata().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * String type from getType, distinct from the integer getServerKeyTypeCode.
	 */
	public String getServerKeyType() {
		return settings.getMetadata().getType();
	}

	public String getServerKeyFormat() {
		return settings.getMetadata().getFormat();
	}

	/**
	 * Key alias of the record. It has no facade setter.
	 */
	public String getServerKeyTypeAlias() {
		return settings.getMetadata().getKeyAlias();
	}

	/**
	 * Writes the record's format string.
	 */
	public void setServerKeyFormat(String value) {
		try {
			settings.getMetadata().setFormat(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns the record's details string.
	 */
	public String getServerKeyDescriptor() {
		return settings.getMetadata().getDetails();
	}

	/**
	 * Enabled flag of the metadata record. It has no facade setter.
	 */
	public boolean isServerKeyEnabled() {
		return settings.getMetadata().isEnabled();
	}

	public String getServerKeyComment() {
		return settings.getMetadata().getComment();
	}

	public String getServerKeyIssuer() {
		return settings.getMetadata().getIssuer();
	}

	public String getServerKeySubject() {
		return settings.getMetadata().getSubject();
	}

	/**
	 * Writes the record's subject field. The value is read back through getServerKeySubject, not
	 * getServerKeyIssuer.
	 */
	public void setServerKeyIssuer(String value) {
		try {
			settings.getMetadata().setSubject(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Read-only flags of the metadata record.
	 */
	public int getServerKeyFlags() {
		return settings.getMetadata().getFlags();
	}

	public String getServerKeyPrefix() {
		return settings.getMetadata().getPrefix();
	}

	public String getServerKeySuffix() {
		return settings.getMetadata().getSuffix();
	}

	/**
	 * Raw bytes, kept separately from the content read by getServerKeyBytes.
	 */
	public byte[] getServerKeyRaw() {
		return settings.getMetadata().getRaw();
	}

	/**
	 * Clones the caller's array before storing it as the raw bytes.
	 */
	public void setServerKeyRaw(byte[] value) {
		try {
			settings.getMetadata().setRaw( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Raw bytes from StringUtil.copySlice over value, offset and len.
	 */
	public void setServerKeyRawRange(byte[] value, int offset, int len) {
		try {
			settings.getMetadata().setRaw(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes with the platform default charset into the raw field. A null value throws an
	 * unwrapped NullPointerException.
	 */
	public void setServerKeyFromBytesString(String value) {
		try {
			settings.getMetadata().setRaw(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Name of the metadata record.
	 */
	public String getServerKeyName() {
		return settings.getMetadata().getName();
	}

	/**
	 * Writes the record's name.
	 */
	public void setServerKeyName(String value) {
		try {
			settings.getMetadata().setName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Integer type code of the record, interpreted by getServerKeyTypeName.
	 */
	public int getServerKeyTypeCode() {
		return settings.getMetadata().getTypeCode();
	}

	/**
	 * Maps 0 to 22 and 99 to names. For example, 2 gives "PFXFILE" and 99 gives "AUTO". Codes 23
	 * to 98, negatives and anything else throw.
	 */
	public String getServerKeyTypeName() {
		try {
			int code = getServerKeyTypeCode();
			switch(code) {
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
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the type code without checking it.
	 */
	public void setServerKeyTypeCode(int value) {
		try {
			settings.getMetadata().setTypeCode(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive name to code conversion. For example, "jksblob" stores 5 and "auto" stores
	 * 99.
	 */
	public void setServerKeyTypeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			// Failures inside setServerKeyTypeCode are already ConnectionClosedException and pass
			// through unchanged.
			if (value.equalsIgnoreCase("USER")) setServerKeyTypeCode(0); 
			else if (value.equalsIgnoreCase("MACHINE")) setServerKeyTypeCode(1); 
			else if (value.equalsIgnoreCase("PFXFILE")) setServerKeyTypeCode(2); 
			else if (value.equalsIgnoreCase("PFXBLOB")) setServerKeyTypeCode(3); 
			else if (value.equalsIgnoreCase("JKSFILE")) setServerKeyTypeCode(4); 
			else if (value.equalsIgnoreCase("JKSBLOB")) setServerKeyTypeCode(5); 
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setServerKeyTypeCode(6); 
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setServerKeyTypeCode(7); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setServerKeyTypeCode(8); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setServerKeyTypeCode(9); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setServerKeyTypeCode(10); 
			else if (value.equalsIgnoreCase("P7BFILE")) setServerKeyTypeCode(11); 
			else if (value.equalsIgnoreCase("P7BBLOB")) setServerKeyTypeCode(12); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setServerKeyTypeCode(13); 
			else if (value.equalsIgnoreCase("PPKFILE")) setServerKeyTypeCode(14); 
			else if (value.equalsIgnoreCase("PPKBLOB")) setServerKeyTypeCode(15); 
			else if (value.equalsIgnoreCase("XMLFILE")) setServerKeyTypeCode(16); 
			else if (value.equalsIgnoreCase("XMLBLOB")) setServerKeyTypeCode(17); 
			else if (value.equalsIgnoreCase("JWKFILE")) setServerKeyTypeCode(18); 
			else if (value.equalsIgnoreCase("JWKBLOB")) setServerKeyTypeCode(19); 
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setServerKeyTypeCode(20); 
			else if (value.equalsIgnoreCase("BCFKSFILE")) setServerKeyTypeCode(21); 
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setServerKeyTypeCode(22); 
			else if (value.equalsIgnoreCase("AUTO")) setServerKeyTypeCode(99); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Location string of the metadata record.
	 */
	public String getServerKeyLocation() {
		return settings.getMetadata().getLocation();
	}

	/**
	 * Writes the record's location.
	 */
	public void setServerKeyLocation(String value) {
		try {
			settings.getMetadata().setLocation(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Read-only owner field.
	 */
	public String getServerKeyOwner() {
		return settings.getMetadata().getOwner();
	}

	/**
	 * Read-only fingerprint field.
	 */
	public String getServerKeyFingerprint() {
		return settings.getMetadata().getFingerprint();
	}

	/**
	 * Read-only algorithm field.
	 */
	public String getServerKeyAlgorithm() {
		return settings.getMetadata().getAlgorithm();
	}

	/**
	 * Read-only curve field.
	 */
	public String getServerKeyCurve() {
		return settings.getMetadata().getCurve();
	}

	/**
	 * Hash string of the record.
	 */
	public String getServerKeyHash() {
		return settings.getMetadata().getHash();
	}

	/**
	 * Writes the hash string.
	 */
	public void setServerKeyHash(String value) {
		try {
			settings.getMetadata().setHash(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Integer length field of the record.
	 */
	public int getServerKeyLength() {
		return settings.getMetadata().getLength();
	}

	/**
	 * Writes the length with no range check here.
	 */
	public void setServerKeyLength(int value) {
		try {
			settings.getMetadata().setLength(value);
		} catch (ApiException e) {
			// Only an ApiException from setLength is wrapped. Other runtime errors propagate as
			// they are.
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Read-only extra field.
	 */
	public String getServerKeyExtra() {
		return settings.getMetadata().getExtra();
	}

	/**
	 * Returns the lookup's SML domain string rather than any field of the metadata record.
	 */
	public String getServerCertificateInfo() {
		return settings.getSmlDomain();
	}

	/**
	 * Writes the SML domain.
	 */
	public void setServerCertificateInfo(String value) {
		try {
			settings.setSmlDomain(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * The client certificate is the lookup's secondary record. The client key accessors follow the
	 * same pattern as the server ones but go through getSecondaryInfo.
	 */
	public void clearClientCertificate() {
		try {
			settings.setSecondaryInfo((CertificateInfo) null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Replaces the secondary record with a default CertificateInfo.
	 */
	public void resetClientCertificate() {
		try {
			settings.setSecondaryInfo(new CertificateInfo());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Builds the secondary record from a file path.
	 */
	public void setClientCertificateFromFile(String file) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(file));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the data array before building the record.
	 */
	public void setClientCertificateFromBytes(byte[] data) {
		try {
			settings.setSecondaryInfo(new CertificateInfo( (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Store-based secondary record from a type code, subject, store name and password.
	 */
	public void setClientCertificateFromStore(int type, String subject, String store, String password) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, subject, store, password));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Store-based secondary record with the extra storeKeyContainer argument.
	 */
	public void setClientCertificateFromStoreAlias(int type, String subject, String store, String password, String storeKeyContainer) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, subject, store, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the byte-array password. Null passes through.
	 */
	public void setClientCertificateFromStoreBytes(int type, String subject, String store, byte[] password) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, subject, store, (password != null) ? password.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the store bytes. The password stays a String.
	 */
	public void setClientCertificateFromBytesStore(int type, byte[] bytes, String password, String storeKeyContainer) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Byte-store form with a subject and storeKeyContainer.
	 */
	public void setClientCertificateFromBytesStoreAlias(int type, byte[] bytes, String password, String subject, String storeKeyContainer) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, subject, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones each non-null array separately.
	 */
	public void setClientCertificateFromBytePair(int type, byte[] bytes, String password, byte[] data) {
		try {
			settings.setSecondaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Path of the secondary record.
	 */
	public String getClientKeyPath() {
		return settings.getSecondaryInfo().getPath();
	}

	public byte[] getClientKeyBytes() {
		return settings.getSecondaryInfo().getBytes();
	}

	/**
	 * Clones before storing the content bytes.
	 */
	public void setClientKeyBytes(byte[] value) {
		try {
			settings.getSecondaryInfo().setBytes( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Content from StringUtil.copySlice.
	 */
	public void setClientKeyBytesRange(byte[] value, int offset, int len) {
		try {
			settings.getSecondaryInfo().setBytes(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Platform default charset encoding. Null throws an unwrapped NullPointerException.
	 */
	public void setClientKeyFromString(String value) {
		try {
			settings.getSecondaryInfo().setBytes(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Read-only alias of the secondary record.
	 */
	public String getClientKeyAlias() {
		return settings.getSecondaryInfo().getAlias();
	}

	public String getClientKeyPassword() {
		return settings.getSecondaryInfo().getPassword();
	}

	/**
	 * Writes the secondary record's password.
	 */
	public void setClientKeyPassword(String value) {
		try {
			settings.getSecondaryInfo().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * String type, separate from getClientKeyTypeCode.
	 */
	public String getClientKeyType() {
		return settings.getSecondaryInfo().getType();
	}

	public String getClientKeyFormat() {
		return settings.getSecondaryInfo().getFormat();
	}

	public String getClientKeyTypeAlias() {
		return settings.getSecondaryInfo().getKeyAlias();
	}

	/**
	 * Writes the secondary record's format.
	 */
	public void setClientKeyFormat(String value) {
		try {
			settings.getSecondaryInfo().setFormat(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getClientKeyDescriptor() {
		return settings.getSecondaryInfo().getDetails();
	}

	/**
	 * Read-only enabled flag.
	 */
	public boolean isClientKeyEnabled() {
		return settings.getSecondaryInfo().isEnabled();
	}

	public String getClientKeyComment() {
		return settings.getSecondaryInfo().getComment();
	}

	public String getClientKeyIssuer() {
		return settings.getSecondaryInfo().getIssuer();
	}

	public String getClientKeySubject() {
		return settings.getSecondaryInfo().getSubject();
	}

	/**
	 * Writes the subject field. Read it back through getClientKeySubject.
	 */
	public void setClientKeyIssuer(String value) {
		try {
			settings.getSecondaryInfo().setSubject(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getClientKeyFlags() {
		return settings.getSecondaryInfo().getFlags();
	}

	public String getClientKeyPrefix() {
		return settings.getSecondaryInfo().getPrefix();
	}

	public String getClientKeySuffix() {
		return settings.getSecondaryInfo().getSuffix();
	}

	/**
	 * Raw bytes of the secondary record, separate from getClientKeyBytes.
	 */
	public byte[] getClientKeyRaw() {
		return settings.getSecondaryInfo().getRaw();
	}

	/**
	 * Clones before storing the raw bytes.
	 */
	public void setClientKeyRaw(byte[] value) {
		try {
			settings.getSecondaryInfo().setRaw( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Raw bytes from StringUtil.copySlice.
	 */
	public void setClientKeyRawRange(byte[] value, int offset, int len) {
		try {
			settings.getSecondaryInfo().setRaw(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes into the raw field with the platform default charset.
	 */
	public void setClientKeyFromBytesString(String value) {
		try {
			settings.getSecondaryInfo().setRaw(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getClientKeyName() {
		return settings.getSecondaryInfo().getName();
	}

	/**
	 * Writes the secondary record's name.
	 */
	public void setClientKeyName(String value) {
		try {
			settings.getSecondaryInfo().setName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getClientKeyTypeCode() {
		return settings.getSecondaryInfo().getTypeCode();
	}

	/**
	 * Same code table as getServerKeyTypeName: 0 to 22 and 99 are valid, and anything else throws.
	 */
	public String getClientKeyTypeName() {
		try {
			int code = getClientKeyTypeCode();
			switch(code) {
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
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the type code unchecked.
	 */
	public void setClientKeyTypeCode(int value) {
		try {
			settings.getSecondaryInfo().setTypeCode(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive name to code conversion. For example, "ppkfile" stores 14.
	 */
	public void setClientKeyTypeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setClientKeyTypeCode(0); 
			else if (value.equalsIgnoreCase("MACHINE")) setClientKeyTypeCode(1); 
			else if (value.equalsIgnoreCase("PFXFILE")) setClientKeyTypeCode(2); 
			else if (value.equalsIgnoreCase("PFXBLOB")) setClientKeyTypeCode(3); 
			else if (value.equalsIgnoreCase("JKSFILE")) setClientKeyTypeCode(4); 
			else if (value.equalsIgnoreCase("JKSBLOB")) setClientKeyTypeCode(5); 
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setClientKeyTypeCode(6); 
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setClientKeyTypeCode(7); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setClientKeyTypeCode(8); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setClientKeyTypeCode(9); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setClientKeyTypeCode(10); 
			else if (value.equalsIgnoreCase("P7BFILE")) setClientKeyTypeCode(11); 
			else if (value.equalsIgnoreCase("P7BBLOB")) setClientKeyTypeCode(12); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setClientKeyTypeCode(13); 
			else if (value.equalsIgnoreCase("PPKFILE")) setClientKeyTypeCode(14); 
			else if (value.equalsIgnoreCase("PPKBLOB")) setClientKeyTypeCode(15); 
			else if (value.equalsIgnoreCase("XMLFILE")) setClientKeyTypeCode(16); 
			else if (value.equalsIgnoreCase("XMLBLOB")) setClientKeyTypeCode(17); 
			else if (value.equalsIgnoreCase("JWKFILE")) setClientKeyTypeCode(18); 
			else if (value.equalsIgnoreCase("JWKBLOB")) setClientKeyTypeCode(19); 
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setClientKeyTypeCode(20); 
			else if (value.equalsIgnoreCase("BCFKSFILE")) setClientKeyTypeCode(21); 
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setClientKeyTypeCode(22); 
			else if (value.equalsIgnoreCase("AUTO")) setClientKeyTypeCode(99); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getClientKeyLocation() {
		return settings.getSecondaryInfo().getLocation();
	}

	/**
	 * Writes the secondary record's location.
	 */
	public void setClientKeyLocation(String value) {
		try {
			settings.getSecondaryInfo().setLocation(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getClientKeyOwner() {
		return settings.getSecondaryInfo().getOwner();
	}

	public String getClientKeyFingerprint() {
		return settings.getSecondaryInfo().getFingerprint();
	}

	public String getClientKeyAlgorithm() {
		return settings.getSecondaryInfo().getAlgorithm();
	}

	public String getClientKeyCurve() {
		return settings.getSecondaryInfo().getCurve();
	}

	public String getClientKeyHash() {
		return settings.getSecondaryInfo().getHash();
	}

	/**
	 * Writes the secondary record's hash.
	 */
	public void setClientKeyHash(String value) {
		try {
			settings.getSecondaryInfo().setHash(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getClientKeyLength() {
		return settings.getSecondaryInfo().getLength();
	}

	/**
	 * Writes the length with no range check here.
	 */
	public void setClientKeyLength(int value) {
		try {
			settings.getSecondaryInfo().setLength(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getClientKeyExtra() {
		return settings.getSecondaryInfo().getExtra();
	}

	/**
	 * The CA certificate is the lookup's primary record, reached through getPrimaryInfo by the CA
	 * key accessors below.
	 */
	public void clearCaCertificate() {
		try {
			settings.setPrimaryInfo((CertificateInfo) null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Replaces the primary record with a default CertificateInfo.
	 */
	public void resetCaCertificate() {
		try {
			settings.setPrimaryInfo(new CertificateInfo());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Builds the primary record from a file path.
	 */
	public void setCaCertificateFromFile(String file) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(file));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the data array before building the record.
	 */
	public void setCaCertificateFromBytes(byte[] data) {
		try {
			settings.setPrimaryInfo(new CertificateInfo( (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Store-based primary record.
	 */
	public void setCaCertificateFromStore(int type, String subject, String store, String password) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, subject, store, password));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Store-based primary record with storeKeyContainer.
	 */
	public void setCaCertificateFromStoreAlias(int type, String subject, String store, String password, String storeKeyContainer) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, subject, store, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the byte-array password.
	 */
	public void setCaCertificateFromStoreBytes(int type, String subject, String store, byte[] password) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, subject, store, (password != null) ? password.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones the store bytes.
	 */
	public void setCaCertificateFromBytesStore(int type, byte[] bytes, String password, String storeKeyContainer) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Byte-store form with a subject and storeKeyContainer.
	 */
	public void setCaCertificateFromBytesStoreAlias(int type, byte[] bytes, String password, String subject, String storeKeyContainer) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, subject, storeKeyContainer));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Clones each non-null array separately.
	 */
	public void setCaCertificateFromBytePair(int type, byte[] bytes, String password, byte[] data) {
		try {
			settings.setPrimaryInfo(new CertificateInfo(type, (bytes != null) ? bytes.clone() : null, password, (data != null) ? data.clone() : null));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyPath() {
		return settings.getPrimaryInfo().getPath();
	}

	public byte[] getCaKeyBytes() {
		return settings.getPrimaryInfo().getBytes();
	}

	/**
	 * Clones before storing the content.
	 */
	public void setCaKeyBytes(byte[] value) {
		try {
			settings.getPrimaryInfo().setBytes( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Content from StringUtil.copySlice.
	 */
	public void setCaKeyBytesRange(byte[] value, int offset, int len) {
		try {
			settings.getPrimaryInfo().setBytes(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Platform default charset encoding. Null throws an unwrapped NullPointerException.
	 */
	public void setCaKeyFromString(String value) {
		try {
			settings.getPrimaryInfo().setBytes(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyAlias() {
		return settings.getPrimaryInfo().getAlias();
	}

	public String getCaKeyPassword() {
		return settings.getPrimaryInfo().getPassword();
	}

	/**
	 * Writes the primary record's password.
	 */
	public void setCaKeyPassword(String value) {
		try {
			settings.getPrimaryInfo().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyType() {
		return settings.getPrimaryInfo().getType();
	}

	public String getCaKeyFormat() {
		return settings.getPrimaryInfo().getFormat();
	}

	public String getCaKeyTypeAlias() {
		return settings.getPrimaryInfo().getKeyAlias();
	}

	/**
	 * Writes the primary record's format.
	 */
	public void setCaKeyFormat(String value) {
		try {
			settings.getPrimaryInfo().setFormat(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyDescriptor() {
		return settings.getPrimaryInfo().getDetails();
	}

	public boolean isCaKeyEnabled() {
		return settings.getPrimaryInfo().isEnabled();
	}

	public String getCaKeyComment() {
		return settings.getPrimaryInfo().getComment();
	}

	public String getCaKeyIssuer() {
		return settings.getPrimaryInfo().getIssuer();
	}

	public String getCaKeySubject() {
		return settings.getPrimaryInfo().getSubject();
	}

	/**
	 * Writes the subject field. Read it back through getCaKeySubject.
	 */
	public void setCaKeyIssuer(String value) {
		try {
			settings.getPrimaryInfo().setSubject(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getCaKeyFlags() {
		return settings.getPrimaryInfo().getFlags();
	}

	public String getCaKeyPrefix() {
		return settings.getPrimaryInfo().getPrefix();
	}

	public String getCaKeySuffix() {
		return settings.getPrimaryInfo().getSuffix();
	}

	public byte[] getCaKeyRaw() {
		return settings.getPrimaryInfo().getRaw();
	}

	/**
	 * Clones before storing the raw bytes.
	 */
	public void setCaKeyRaw(byte[] value) {
		try {
			settings.getPrimaryInfo().setRaw( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Raw bytes from StringUtil.copySlice.
	 */
	public void setCaKeyRawRange(byte[] value, int offset, int len) {
		try {
			settings.getPrimaryInfo().setRaw(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes into the raw field with the platform default charset.
	 */
	public void setCaKeyFromBytesString(String value) {
		try {
			settings.getPrimaryInfo().setRaw(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyName() {
		return settings.getPrimaryInfo().getName();
	}

	/**
	 * Writes the primary record's name.
	 */
	public void setCaKeyName(String value) {
		try {
			settings.getPrimaryInfo().setName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getCaKeyTypeCode() {
		return settings.getPrimaryInfo().getTypeCode();
	}

	/**
	 * Same table as the other key type names. For example, 20 gives "SECURITY_KEY".
	 */
	public String getCaKeyTypeName() {
		try {
			int code = getCaKeyTypeCode();
			switch(code) {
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
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the type code unchecked.
	 */
	public void setCaKeyTypeCode(int value) {
		try {
			settings.getPrimaryInfo().setTypeCode(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive name to code conversion. For example, "bcfksblob" stores 22.
	 */
	public void setCaKeyTypeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setCaKeyTypeCode(0); 
			else if (value.equalsIgnoreCase("MACHINE")) setCaKeyTypeCode(1); 
			else if (value.equalsIgnoreCase("PFXFILE")) setCaKeyTypeCode(2); 
			else if (value.equalsIgnoreCase("PFXBLOB")) setCaKeyTypeCode(3); 
			else if (value.equalsIgnoreCase("JKSFILE")) setCaKeyTypeCode(4); 
			else if (value.equalsIgnoreCase("JKSBLOB")) setCaKeyTypeCode(5); 
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setCaKeyTypeCode(6); 
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setCaKeyTypeCode(7); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setCaKeyTypeCode(8); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setCaKeyTypeCode(9); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setCaKeyTypeCode(10); 
			else if (value.equalsIgnoreCase("P7BFILE")) setCaKeyTypeCode(11); 
			else if (value.equalsIgnoreCase("P7BBLOB")) setCaKeyTypeCode(12); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setCaKeyTypeCode(13); 
			else if (value.equalsIgnoreCase("PPKFILE")) setCaKeyTypeCode(14); 
			else if (value.equalsIgnoreCase("PPKBLOB")) setCaKeyTypeCode(15); 
			else if (value.equalsIgnoreCase("XMLFILE")) setCaKeyTypeCode(16); 
			else if (value.equalsIgnoreCase("XMLBLOB")) setCaKeyTypeCode(17); 
			else if (value.equalsIgnoreCase("JWKFILE")) setCaKeyTypeCode(18); 
			else if (value.equalsIgnoreCase("JWKBLOB")) setCaKeyTypeCode(19); 
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setCaKeyTypeCode(20); 
			else if (value.equalsIgnoreCase("BCFKSFILE")) setCaKeyTypeCode(21); 
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setCaKeyTypeCode(22); 
			else if (value.equalsIgnoreCase("AUTO")) setCaKeyTypeCode(99); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyLocation() {
		return settings.getPrimaryInfo().getLocation();
	}

	/**
	 * Writes the primary record's location.
	 */
	public void setCaKeyLocation(String value) {
		try {
			settings.getPrimaryInfo().setLocation(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyOwner() {
		return settings.getPrimaryInfo().getOwner();
	}

	public String getCaKeyFingerprint() {
		return settings.getPrimaryInfo().getFingerprint();
	}

	public String getCaKeyAlgorithm() {
		return settings.getPrimaryInfo().getAlgorithm();
	}

	public String getCaKeyCurve() {
		return settings.getPrimaryInfo().getCurve();
	}

	public String getCaKeyHash() {
		return settings.getPrimaryInfo().getHash();
	}

	/**
	 * Writes the primary record's hash.
	 */
	public void setCaKeyHash(String value) {
		try {
			settings.getPrimaryInfo().setHash(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getCaKeyLength() {
		return settings.getPrimaryInfo().getLength();
	}

	/**
	 * Writes the length with no range check here.
	 */
	public void setCaKeyLength(int value) {
		try {
			settings.getPrimaryInfo().setLength(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getCaKeyExtra() {
		return settings.getPrimaryInfo().getExtra();
	}

	/**
	 * Trusted key accessors go through getResultInfo. Unlike the other three records, the facade
	 * has no clear, reset or from methods for this one, so it only edits the object the lookup
	 * returns.
	 */
	public String getTrustedKeyPath() {
		return settings.getResultInfo().getPath();
	}

	public byte[] getTrustedKeyBytes() {
		return settings.getResultInfo().getBytes();
	}

	/**
	 * Clones before storing the content.
	 */
	public void setTrustedKeyBytes(byte[] value) {
		try {
			settings.getResultInfo().setBytes( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Content from StringUtil.copySlice.
	 */
	public void setTrustedKeyBytesRange(byte[] value, int offset, int len) {
		try {
			settings.getResultInfo().setBytes(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Platform default charset encoding. Null throws an unwrapped NullPointerException.
	 */
	public void setTrustedKeyFromString(String value) {
		try {
			settings.getResultInfo().setBytes(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyAlias() {
		return settings.getResultInfo().getAlias();
	}

	public String getTrustedKeyPassword() {
		return settings.getResultInfo().getPassword();
	}

	/**
	 * Writes the result record's password.
	 */
	public void setTrustedKeyPassword(String value) {
		try {
			settings.getResultInfo().setPassword(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyType() {
		return settings.getResultInfo().getType();
	}

	public String getTrustedKeyFormat() {
		return settings.getResultInfo().getFormat();
	}

	public String getTrustedKeyTypeAlias() {
		return settings.getResultInfo().getKeyAlias();
	}

	/**
	 * Writes the result record's format.
	 */
	public void setTrustedKeyFormat(String value) {
		try {
			settings.getResultInfo().setFormat(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyDescriptor() {
		return settings.getResultInfo().getDetails();
	}

	public boolean isTrustedKeyEnabled() {
		return settings.getResultInfo().isEnabled();
	}

	public String getTrustedKeyComment() {
		return settings.getResultInfo().getComment();
	}

	public String getTrustedKeyIssuer() {
		return settings.getResultInfo().getIssuer();
	}

	public String getTrustedKeySubject() {
		return settings.getResultInfo().getSubject();
	}

	/**
	 * Writes the subject field. Read it back through getTrustedKeySubject.
	 */
	public void setTrustedKeyIssuer(String value) {
		try {
			settings.getResultInfo().setSubject(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getTrustedKeyFlags() {
		return settings.getResultInfo().getFlags();
	}

	public String getTrustedKeyPrefix() {
		return settings.getResultInfo().getPrefix();
	}

	public String getTrustedKeySuffix() {
		return settings.getResultInfo().getSuffix();
	}

	public byte[] getTrustedKeyRaw() {
		return settings.getResultInfo().getRaw();
	}

	/**
	 * Clones before storing the raw bytes.
	 */
	public void setTrustedKeyRaw(byte[] value) {
		try {
			settings.getResultInfo().setRaw( (value != null) ? value.clone() : null);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Raw bytes from StringUtil.copySlice.
	 */
	public void setTrustedKeyRawRange(byte[] value, int offset, int len) {
		try {
			settings.getResultInfo().setRaw(StringUtil.copySlice(value, offset, len));
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Encodes into the raw field with the platform default charset.
	 */
	public void setTrustedKeyFromBytesString(String value) {
		try {
			settings.getResultInfo().setRaw(value.getBytes());
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyName() {
		return settings.getResultInfo().getName();
	}

	/**
	 * Writes the result record's name.
	 */
	public void setTrustedKeyName(String value) {
		try {
			settings.getResultInfo().setName(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getTrustedKeyTypeCode() {
		return settings.getResultInfo().getTypeCode();
	}

	/**
	 * Same code table as the other key type names. For example, 11 gives "P7BFILE".
	 */
	public String getTrustedKeyTypeName() {
		try {
			int code = getTrustedKeyTypeCode();
			switch(code) {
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
				default: throw new ApiException("The Enum value '" + code + "' is invalid.");
			}
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Writes the type code unchecked.
	 */
	public void setTrustedKeyTypeCode(int value) {
		try {
			settings.getResultInfo().setTypeCode(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Case-insensitive name to code conversion. For example, "xmlblob" stores 17.
	 */
	public void setTrustedKeyTypeName(String value) {
		try {
			if (value == null) throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER")) setTrustedKeyTypeCode(0); 
			else if (value.equalsIgnoreCase("MACHINE")) setTrustedKeyTypeCode(1); 
			else if (value.equalsIgnoreCase("PFXFILE")) setTrustedKeyTypeCode(2); 
			else if (value.equalsIgnoreCase("PFXBLOB")) setTrustedKeyTypeCode(3); 
			else if (value.equalsIgnoreCase("JKSFILE")) setTrustedKeyTypeCode(4); 
			else if (value.equalsIgnoreCase("JKSBLOB")) setTrustedKeyTypeCode(5); 
			else if (value.equalsIgnoreCase("PEMKEY_FILE")) setTrustedKeyTypeCode(6); 
			else if (value.equalsIgnoreCase("PEMKEY_BLOB")) setTrustedKeyTypeCode(7); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) setTrustedKeyTypeCode(8); 
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setTrustedKeyTypeCode(9); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setTrustedKeyTypeCode(10); 
			else if (value.equalsIgnoreCase("P7BFILE")) setTrustedKeyTypeCode(11); 
			else if (value.equalsIgnoreCase("P7BBLOB")) setTrustedKeyTypeCode(12); 
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setTrustedKeyTypeCode(13); 
			else if (value.equalsIgnoreCase("PPKFILE")) setTrustedKeyTypeCode(14); 
			else if (value.equalsIgnoreCase("PPKBLOB")) setTrustedKeyTypeCode(15); 
			else if (value.equalsIgnoreCase("XMLFILE")) setTrustedKeyTypeCode(16); 
			else if (value.equalsIgnoreCase("XMLBLOB")) setTrustedKeyTypeCode(17); 
			else if (value.equalsIgnoreCase("JWKFILE")) setTrustedKeyTypeCode(18); 
			else if (value.equalsIgnoreCase("JWKBLOB")) setTrustedKeyTypeCode(19); 
			else if (value.equalsIgnoreCase("SECURITY_KEY")) setTrustedKeyTypeCode(20); 
			else if (value.equalsIgnoreCase("BCFKSFILE")) setTrustedKeyTypeCode(21); 
			else if (value.equalsIgnoreCase("BCFKSBLOB")) setTrustedKeyTypeCode(22); 
			else if (value.equalsIgnoreCase("AUTO")) setTrustedKeyTypeCode(99); 
			else throw new ApiException("The Enum string value '" + value + "' is invalid.");
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyLocation() {
		return settings.getResultInfo().getLocation();
	}

	/**
	 * Writes the result record's location.
	 */
	public void setTrustedKeyLocation(String value) {
		try {
			settings.getResultInfo().setLocation(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyOwner() {
		return settings.getResultInfo().getOwner();
	}

	public String getTrustedKeyFingerprint() {
		return settings.getResultInfo().getFingerprint();
	}

	public String getTrustedKeyAlgorithm() {
		return settings.getResultInfo().getAlgorithm();
	}

	public String getTrustedKeyCurve() {
		return settings.getResultInfo().getCurve();
	}

	public String getTrustedKeyHash() {
		return settings.getResultInfo().getHash();
	}

	/**
	 * Writes the result record's hash.
	 */
	public void setTrustedKeyHash(String value) {
		try {
			settings.getResultInfo().setHash(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public int getTrustedKeyLength() {
		return settings.getResultInfo().getLength();
	}

	/**
	 * Writes the length with no range check here.
	 */
	public void setTrustedKeyLength(int value) {
		try {
			settings.getResultInfo().setLength(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	public String getTrustedKeyExtra() {
		return settings.getResultInfo().getExtra();
	}

	/**
	 * Returns the lookup's timeout field.
	 */
	public int getBufferSize() {
		return settings.getTimeout();
	}

	/**
	 * Writes the lookup's timeout field. No range is enforced by the facade.
	 */
	public void setBufferSize(int value) {
		try {
			settings.setTimeout(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Passes through the lookup's last error string unchanged.
	 */
	public String getLastError() {
		return settings.getLastError();
	}

	/**
	 * Writes the lookup's user field, which the constructor initialises to an empty string.
	 */
	public void setTempDirectory(String value) {
		try {
			settings.setUser(value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Returns whatever settings.config produces for the given string. Only ApiException is
	 * wrapped.
	 */
	public String lookupString(String dsn) {
		try {
			return settings.config(dsn);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Delegates to the lookup's reset. Which of the fields set above survive is decided by the
	 * lookup.
	 */
	public void reset() {
		try {
			settings.reset();
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Forwards the option and value pair to lookupDocument. The facade does not check the option
	 * name.
	 */
	public void setOption(String option, String value) {
		try {
			settings.lookupDocument(option, value);
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Starts the lookup by calling settings.lookup(). Events raised during it reach the notify
	 * methods when this facade is the event target.
	 */
	public void open() {
		try {
			settings.lookup();
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Skips the call when settings is null and wraps an ApiException from close.
	 */
	public void close() {
		try {
			if (settings != null) settings.close();
		} catch (ApiException e) {
			throw new ConnectionClosedException(e);
		}
	}

	/**
	 * Each notify method forwards its arguments unchanged to one RecordSink method and does
	 * nothing while listener is null. This one maps to writeString.
	 */
	@Override
	public void notifyTriple(String s1, String s2, String s3) {
		if (listener != null) listener.writeString(s1, s2, s3);
	}

	/**
	 * Maps to writeBytes. The byte array is passed as received, without cloning.
	 */
	@Override
	public void notifyBytes(String name, String value, byte[] data) {
		if (listener != null) listener.writeBytes(name, value, data);
	}

	/**
	 * Maps to writeIntString.
	 */
	@Override
	public void notifyIntString(int code, String text) {
		if (listener != null) listener.writeIntString(code, text);
	}

	/**
	 * Maps to writeIntStringPair.
	 */
	@Override
	public void notifyIntStringPair(int code, String first, String second) {
		if (listener != null) listener.writeIntStringPair(code, first, second);
	}

	/**
	 * Maps the six strings in order to writeRow.
	 */
	@Override
	public void notifySixStrings(String first, String second, String third, String fourth, String fifth, String sixth) {
		if (listener != null) listener.writeRow(first, second, third, fourth, fifth, sixth);
	}

	/**
	 * Maps to writeBooleans. The flags array is passed as received.
	 */
	@Override
	public void notifyBooleans(String name, boolean[] flags) {
		if (listener != null) listener.writeBooleans(name, flags);
	}

	/**
	 * Maps to writeBlob. The byte array is passed as received.
	 */
	public void notifyMixedBytes(String first, String second, String third, byte[] data) {
		if (listener != null) listener.writeBlob(first, second, third, data);
	}

	/**
	 * Maps to writeBinaryRow, keeping the argument order.
	 */
	@Override
	public void notifyBytesWithFlags(byte[] data, String first, String second, String third, boolean[] flags) {
		if (listener != null) listener.writeBinaryRow(data, first, second, third, flags);
	}

	/**
	 * A single message becomes a flush call on the sink.
	 */
	@Override
	public void notifyMessage(String s) {
		if (listener != null) listener.flush(s);
	}
	//</methods>
}
