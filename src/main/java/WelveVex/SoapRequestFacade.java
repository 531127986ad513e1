/*
 * Wraps one SoapRequest behind a flat property API, where each getter reads from the request or
 * from one of its sub-objects and each setter forwards the new value. The sub-objects are the
 * firewall and proxy settings, three certificate holders, and the cookie, namespace, parameter,
 * result and node lists. Every setter and action turns a checked ApiException into
 * ConnectionClosedException, so callers deal only with unchecked failures. Integer-coded settings
 * have paired Name accessors that turn codes into upper-case names and turn names back into codes
 * without regard to case, rejecting any value they do not know. The facade is also the request's
 * event sink: the request reports progress through the fire methods, which pass each event to the
 * current listener or drop it when none is set. The constructor builds the request and applies
 * defaults while the initializing flag is raised, so it must finish before any accessor is used.
 */
package WelveVex;

/**
 * Implements ClientEventSink so the request built in the constructor can call back into this
 * object; the fire methods at the end of the class carry those calls on to the listener.
 */
public class SoapRequestFacade implements ClientEventSink
{
	/**
	 * Auth scheme codes, matching the switch in getAuthSchemeName and the codes setAuthSchemeName
	 * passes on. The constructor starts the request at 0, which is AUTH_BASIC here; AUTH_NONE is
	 * 3, not 0.
	 */
	public static final int AUTH_BASIC = 0;
	public static final int AUTH_DIGEST = 1;
	public static final int AUTH_PROPRIETARY = 2;
	public static final int AUTH_NONE = 3;
	public static final int AUTH_NTLM = 4;
	public static final int AUTH_NEGOTIATE = 5;
	public static final int AUTH_OAUTH = 6;
	
	/**
	 * Codes for getFormat and setFormat. getFormatName turns 0, 1 and 2 into TEXT, XML and
	 * FULL_XML, and setFormatName turns those names back into the same codes.
	 */
	public static final int FORMAT_TEXT = 0;
	public static final int FORMAT_XML = 1;
	public static final int FORMAT_FULL_XML = 2;
	
	/**
	 * Codes for the request's redirect policy, which getProxyAuthScheme reads and
	 * setProxyAuthSchemeIndex writes. The constructor starts at 0 (REDIRECT_NEVER), and
	 * getProxyAuthSchemeName uses the same three names.
	 */
	public static final int REDIRECT_NEVER = 0;
	public static final int REDIRECT_ALWAYS = 1;
	public static final int REDIRECT_SAME_SCHEME = 2;
	
	/**
	 * The single request that every accessor, action and fire path works through; it is assigned
	 * only in the constructor and never replaced.
	 */
	private SoapRequest client = null;
	/**
	 * Target of the forwarded events. Null means events are silently dropped, and it can be
	 * swapped at any time through setListener.
	 */
	private ClientListener listener = null;
	
	/**
	 * Creates a facade with no listener and no owner; the three-argument constructor then passes
	 * the facade itself to the request as owner.
	 */
	public SoapRequestFacade( )
	{
		this( null );
	}
	
	/**
	 * No owner given, so the request's owner becomes this facade; events go to the listener from
	 * the start.
	 */
	public SoapRequestFacade( ClientListener listener )
	{
		this( listener, null);
	}
	
	/**
	 * The listener is stored before the request is created, so any event fired while the defaults
	 * are being applied already reaches it.
	 */
	public SoapRequestFacade( ClientListener listener, Object owner )
	{
		this.listener = listener;
		
		try
		{
			// Passes the facade as event sink first and the owner second; a null owner is replaced
			// by the facade itself, so the request never receives a null owner from here.
			this.client = new SoapRequest( this, (owner == null ? this : owner) );
			// defaults are applied while the request is flagged as initializing
			this.client.initializing = true;
			// Each default goes through the same setter the public API uses: inactive, empty
			// credentials and names, auth scheme 0 (BASIC), redirect policy 0 (NEVER), timeout 60
			// and transfer limit 0.
			this.client.setActive( false );
			this.client.setUser( "" );
			this.client.setPassword( "" );
			this.client.setHeaderKind(  "" );
			this.client.setAuthScheme( 0 );
			this.client.setRedirectPolicy(  0 );
			this.client.setMethodName(  "" );
			this.client.setValue(  "" );
			this.client.setHeaderSource(  "" );
			this.client.setSoapActionUri(  "" );
			// Seeds the encoding namespace with the standard SOAP encoding URI; getRedirectUrl and
			// setRedirectUrl read and write this same value later.
			this.client.setEncodingNamespace(  "http://schemas.xmlsoap.org/soap/encoding/" );
			this.client.setTimeout( 60 );
			this.client.setTransferLimit(  0L );
			this.client.setUrl(  "" );
			// Starts the Authorization header with an empty value; getLogFileMode and
			// setLogFileMode work on this same header.
			this.client.setHeader( "Authorization",  "" );
			// Starts the node selection at an empty path; setFileMode later changes it through the
			// same selectNode call.
			this.client.selectNode(  "" );
		}
		catch( ApiException ex )
		{		
		}
		// Cleared after the try block rather than inside it, so the flag comes down whether every
		// default was applied or one threw and was absorbed by the catch above.
		this.client.initializing = false;
	}
	
	/**
	 * Takes effect from the next event fired; passing null makes every fire method a no-op.
	 */
	public void setListener( ClientListener listener )
	{
		this.listener = listener;
	}
	
	public String getUser( )
	{
		return this.client.getUser( );
	}
	
	/**
	 * Setters share one pattern: forward the value to the request and rethrow any ApiException as
	 * ConnectionClosedException. That type needs no throws clause here, so the failure reaches
	 * callers unchecked, wrapping the original.
	 */
	public void setUser( String value )
	{
		try
		{
			this.client.setUser( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getPassword( )
	{
		return this.client.getPassword( );
	}
	
	/**
	 * The password is passed on as is; the constructor starts it as an empty string.
	 */
	public void setPassword( String value )
	{
		try
		{
			this.client.setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the Accept header from the request by name; the matching setter writes through
	 * setHeaderKind instead.
	 */
	public String getAccept( )
	{
		return this.client.getHeader( "Accept" );
	}
	
	/**
	 * Forwards to setHeaderKind, which the constructor seeds with an empty string.
	 */
	public void setAccept( String value )
	{
		try
		{
			this.client.setHeaderKind(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getAuthScheme( )
	{
		return this.client.getAuthScheme( );
	}
	
	/**
	 * Turns the code from getAuthScheme into a name; for example, 4 gives NTLM and 6 gives OAUTH.
	 * Any code outside 0 to 6 raises an ApiException inside the try, and the catch turns it into
	 * ConnectionClosedException whose wrapped message names the bad value.
	 */
	public String getAuthSchemeName( )
	{
		try
		{
			int enumIndex = this.getAuthScheme( );
			
			switch( enumIndex )
			{
				case 0:
					return "BASIC";
				case 1:
					return "DIGEST";
				case 2:
					return "PROPRIETARY";
				case 3:
					return "NONE";
				case 4:
					return "NTLM";
				case 5:
					return "NEGOTIATE";
				case 6:
					return "OAUTH";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * The code goes to the request unchecked by this facade; only the Name variant limits input to
	 * the seven known names.
	 */
	public void setAuthScheme( int value )
	{
		try
		{
			this.client.setAuthScheme( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Matches without regard to case, so "ntlm", "Ntlm" and "NTLM" all set 4. A null or unknown
	 * name raises ApiException inside the try and is wrapped once. A failure inside setAuthScheme
	 * already arrives as ConnectionClosedException, which this catch does not intercept, so it is
	 * not wrapped twice.
	 */
	public void setAuthSchemeName(String enumName) {
		try {
			// Null is rejected first because calling equalsIgnoreCase on a null name would raise
			// NullPointerException instead of the wrapped ApiException.
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("BASIC")) {
				this.setAuthScheme(0);
			} else if (enumName.equalsIgnoreCase("DIGEST")) {
				this.setAuthScheme(1);
			} else if (enumName.equalsIgnoreCase("PROPRIETARY")) {
				this.setAuthScheme(2);
			} else if (enumName.equalsIgnoreCase("NONE")) {
				this.setAuthScheme(3);
			} else if (enumName.equalsIgnoreCase("NTLM")) {
				this.setAuthScheme(4);
			} else if (enumName.equalsIgnoreCase("NEGOTIATE")) {
				this.setAuthScheme(5);
			} else if (enumName.equalsIgnoreCase("OAUTH")) {
				this.setAuthScheme(6);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reports the request's connection state through isConnected.
	 */
	public boolean isKeepAlive( )
	{
		return this.client.isConnected(  );
	}
	
	/**
	 * Forwards the flag to the request's setFlag; reading it back through isKeepAlive goes through
	 * isConnected instead.
	 */
	public void setKeepAlive( boolean value )
	{
		try
		{
			this.client.setFlag(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getContentType( )
	{
		return this.client.getContentType( );
	}
	
	/**
	 * Content type of the request; like the other setters, a rejection by the request ends as
	 * ConnectionClosedException.
	 */
	public void setContentType( String value )
	{
		try
		{
			this.client.setContentType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Positions run from 0 to getCookieCount() minus one, and this facade passes the index on
	 * without checking it.
	 */
	public void removeCookie( int index )
	{
		this.client.getCookies( ).removeElementAt( index );
	}
	
	/**
	 * Empties the whole cookie list, including entries that setHeaderValue added.
	 */
	public void clearCookies( )
	{
		this.client.getCookies( ).clear( );
	}
	
	/**
	 * Appends a Cookie built with no arguments; it then sits at getCookieCount() minus one, though
	 * only its domain and path have setters in this facade.
	 */
	public void addCookie( )
	{
		this.client.getCookies( ).add( new Cookie( ) );
	}
	
	/**
	 * No lookup by name happens before adding, so this facade does nothing to stop a second entry
	 * with the same name.
	 */
	public void addCookie( String name, String value )
	{
		this.client.getCookies( ).add( new Cookie(name, value) );
	}
	
	public int getCookieCount( )
	{
		return this.client.getCookies( ).size( );
	}
	
	/**
	 * Each cookie accessor casts the list element to Cookie; every insert made through this facade
	 * adds a Cookie, so the cast holds for those entries.
	 */
	public String getCookieName( int index )
	{
		return ( (Cookie) this.client.getCookies( ).elementAt( index ) ).getName( );
	}
	
	public String getCookieValue( int index )
	{
		return ( (Cookie)this.client.getCookies( ).elementAt( index ) ).getValue( );
	}
	
	public String getCookieDomain( int index )
	{
		return ( (Cookie)this.client.getCookies( ).elementAt( index ) ).getDomain( );
	}
	
	/**
	 * Edits the cookie in place in the list; the Cookie setter can throw ApiException, which is
	 * wrapped like the others.
	 */
	public void setCookieDomain( int index, String value )
	{
		try
		{
			( (Cookie)this.client.getCookies().elementAt( index ) ).setDomain( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the expiry as the Cookie stores it, as a string; nothing is parsed here.
	 */
	public String getCookieExpires( int index )
	{
		return ( (Cookie)this.client.getCookies( ).elementAt( index ) ).getExpires( );
	}
	
	/**
	 * Reads the secure flag of the cookie at that position; this facade has no setter for it.
	 */
	public boolean isCookieSecure( int index )
	{
		return ( (Cookie)this.client.getCookies( ).elementAt( index ) ).isSecure( );
	}
	
	public String getCookiePath( int index )
	{
		return ( (Cookie)this.client.getCookies( ).elementAt( index ) ).getPath( );
	}
	
	/**
	 * Edits the cookie's path in place, with the same index rules as setCookieDomain.
	 */
	public void setCookiePath( int index, String value )
	{
		try
		{
			( (Cookie)this.client.getCookies( ).elementAt( index ) ).setPath( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the SOAP action URI; getReturnValue reads the same value, and setReturnValue writes
	 * it.
	 */
	public String getSoapAction( )
	{
		return this.client.getSoapActionUri(  );
	}
	
	/**
	 * Returns the request's envelope namespace; there is no setter for it in this facade.
	 */
	public String getSoapEnvelope( )
	{
		return this.client.getEnvelopeNamespace(  );
	}
	
	/**
	 * Returns the request XML as getRequestXml produces it; this facade adds no caching.
	 */
	public String getSoapBody( )
	{
		return this.client.getRequestXml(  );
	}
	
	/**
	 * Hands the request a null FirewallSettings; the cast gives the null literal the parameter
	 * type that setFirewall takes.
	 */
	public void clearAuthorization( )
	{
		try
		{
			this.client.setFirewall( (FirewallSettings)null );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Installs a fresh FirewallSettings each time, replacing the previous object rather than
	 * resetting fields. The proxy accessors that follow all act on whatever getFirewall returns.
	 */
	public void setAuthorization( )
	{
		try
		{
			this.client.setFirewall( new FirewallSettings( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the enabled flag from the current firewall settings, with no null check in this
	 * facade.
	 */
	public boolean isProxyEnabled( )
	{
		return this.client.getFirewall( ).isEnabled( );
	}
	
	public void setProxyEnabled( boolean value )
	{
		try
		{
			this.client.getFirewall( ).setEnabled( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the raw type code; see getProxyTypeName for which codes have names.
	 */
	public int getProxyType( )
	{
		return this.client.getFirewall( ).getType( );
	}
	
	/**
	 * The codes are not contiguous: 0 to 3 are NONE, TUNNEL, SOCKS4 and SOCKS5, and 10 is SOCKS4A.
	 * So 4 to 9 and anything else fall to default and are reported as invalid.
	 */
	public String getProxyTypeName( )
	{
		try
		{
			int enumIndex = this.getProxyType( );
			
			switch( enumIndex )
			{
				case 0:
					return "NONE";
				case 1:
					return "TUNNEL";
				case 2:
					return "SOCKS4";
				case 3:
					return "SOCKS5";
				case 10:
					return "SOCKS4A";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Stores the type code on the firewall settings without checking it against the named values.
	 */
	public void setProxyType( int value )
	{
		try
		{
			this.client.getFirewall( ).setType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Mirrors getProxyTypeName, so "socks4a" sets 10, not 4. Each comparison is a whole-string
	 * match, which keeps SOCKS4 and SOCKS4A apart whatever their order.
	 */
	public void setProxyTypeName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("NONE")) {
				this.setProxyType(0);
			} else if (enumName.equalsIgnoreCase("TUNNEL")) {
				this.setProxyType(1);
			} else if (enumName.equalsIgnoreCase("SOCKS4")) {
				this.setProxyType(2);
			} else if (enumName.equalsIgnoreCase("SOCKS5")) {
				this.setProxyType(3);
			} else if (enumName.equalsIgnoreCase("SOCKS4A")) {
				this.setProxyType(10);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getProxyServer( )
	{
		return this.client.getFirewall( ).getHost( );
	}
	
	/**
	 * Sets the firewall host; the value is stored on the current settings object, not on the
	 * request.
	 */
	public void setProxyServer( String value )
	{
		try
		{
			this.client.getFirewall( ).setHost( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getProxyUserName( )
	{
		return this.client.getFirewall( ).getUser( );
	}
	
	/**
	 * Proxy credentials live on the firewall settings and are independent of the request's own
	 * user and password.
	 */
	public void setProxyUserName( String value )
	{
		try
		{
			this.client.getFirewall( ).setUser( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getProxyPort( )
	{
		return this.client.getFirewall( ).getPort( );
	}
	
	/**
	 * The port goes straight to the firewall settings, with no range check in this facade.
	 */
	public void setProxyPort( int value )
	{
		try
		{
			this.client.getFirewall( ).setPort( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getProxyPassword( )
	{
		return this.client.getFirewall( ).getPassword( );
	}
	
	/**
	 * The password is stored on the current firewall settings; installing new settings with
	 * setAuthorization replaces it along with everything else.
	 */
	public void setProxyPassword( String value )
	{
		try
		{
			this.client.getFirewall( ).setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the request's redirect policy code, the value the constructor set to 0;
	 * getProxyAuthSchemeName names it with the REDIRECT_ names.
	 */
	public int getProxyAuthScheme( )
	{
		return this.client.getRedirectPolicy(  );
	}
	
	/**
	 * Maps 0, 1 and 2 to NEVER, ALWAYS and SAME_SCHEME; any other policy code is reported as
	 * invalid and wrapped.
	 */
	public String getProxyAuthSchemeName( )
	{
		try
		{
			int enumIndex = this.getProxyAuthScheme( );
			
			switch( enumIndex )
			{
				case 0:
					return "NEVER";
				case 1:
					return "ALWAYS";
				case 2:
					return "SAME_SCHEME";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Writes the redirect policy; setProxyAuthSchemeName routes every accepted name through here.
	 */
	public void setProxyAuthSchemeIndex( int value )
	{
		try
		{
			this.client.setRedirectPolicy(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Accepts NEVER, ALWAYS or SAME_SCHEME in any case; for example, "same_scheme" sets 2 and
	 * "Never" sets 0.
	 */
	public void setProxyAuthSchemeName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("NEVER")) {
				this.setProxyAuthSchemeIndex(0);
			} else if (enumName.equalsIgnoreCase("ALWAYS")) {
				this.setProxyAuthSchemeIndex(1);
			} else if (enumName.equalsIgnoreCase("SAME_SCHEME")) {
				this.setProxyAuthSchemeIndex(2);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * True while the request reports no pending operation, the negation of isPending.
	 */
	public boolean isAutoRedirect( )
	{
		return !this.client.isPending( );
	}
	
	/**
	 * Reads the If-Modified-Since header by name; setTimeoutValue writes that same header, so the
	 * two share it.
	 */
	public String getTimeoutValue( )
	{
		return this.client.getHeader( "If-Modified-Since" );
	}
	
	public void setTimeoutValue( String value )
	{
		try
		{
			this.client.setHeader( "If-Modified-Since",  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getMethod( )
	{
		return this.client.getMethodName(  );
	}
	
	/**
	 * Sets the SOAP method name; the constructor starts it as an empty string.
	 */
	public void setMethod( String value )
	{
		try
		{
			this.client.setMethodName(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getMethodUri( )
	{
		return this.client.getMethodUri( );
	}
	
	/**
	 * Sets the namespace URI used for the method; this facade passes it on as given.
	 */
	public void setMethodUri( String value )
	{
		try
		{
			this.client.setMethodUri( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the request's value field, which setActionUri writes and the constructor seeds as
	 * empty.
	 */
	public String getActionUri( )
	{
		return this.client.getValue(  );
	}
	
	public void setActionUri( String value )
	{
		try
		{
			this.client.setValue(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the Referer header, while setServiceName writes through setHeaderSource; the two reach
	 * the request through different calls.
	 */
	public String getServiceName( )
	{
		return this.client.getHeader( "Referer" );
	}
	
	/**
	 * Forwards to setHeaderSource, which the constructor seeds with an empty string.
	 */
	public void setServiceName( String value )
	{
		try
		{
			this.client.setHeaderSource(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Namespace entries live in the list returned by getHeaders; each accessor casts its element
	 * to XmlNamespace, which every add in this facade inserts.
	 */
	public void removeNamespace( int index )
	{
		this.client.getHeaders(  ).removeElementAt( index );
	}
	
	/**
	 * Empties the namespace list; namespaces added later start again at position 0.
	 */
	public void clearNamespaces( )
	{
		this.client.getHeaders(  ).clear( );
	}
	
	public void addNamespace( )
	{
		this.client.getHeaders(  ).add( new XmlNamespace( ) );
	}
	
	/**
	 * The argument order flips between this method (prefix, uri) and the XmlNamespace constructor
	 * call (uri, prefix); keep both in mind when changing either signature.
	 */
	public void addNamespace( String prefix, String uri )
	{
		this.client.getHeaders(  ).add( new XmlNamespace(uri, prefix) );
	}
	
	public int getNamespaceCount( )
	{
		return this.client.getHeaders(  ).size( );
	}
	
	/**
	 * Reads the prefix of the namespace at a zero-based position; the facade passes the index on
	 * without checking it.
	 */
	public String getNamespacePrefix( int index )
	{
		return ( (XmlNamespace)this.client.getHeaders(  ).elementAt( index ) ).getPrefix( );
	}
	
	public void setNamespacePrefix( int index, String value )
	{
		try
		{
			( (XmlNamespace)this.client.getHeaders(  ).elementAt( index ) ).setPrefix( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getNamespaceUri( int index )
	{
		return ( (XmlNamespace)this.client.getHeaders(  ).elementAt( index ) ).getUri( );
	}
	
	/**
	 * Replaces the URI of an existing namespace entry in place; the prefix is left as it was.
	 */
	public void setNamespaceUri( int index, String value )
	{
		try
		{
			( (XmlNamespace)this.client.getHeaders(  ).elementAt( index ) ).setUri( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getEnvelopePrefix( )
	{
		return this.client.getEnvelopePrefix( );
	}
	
	/**
	 * Sets the prefix used for the SOAP envelope, separate from the prefixes in the namespace
	 * list.
	 */
	public void setEnvelopePrefix( String value )
	{
		try
		{
			this.client.setEnvelopePrefix( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * The index is zero-based, and later params shift down after a removal. The accessors below
	 * cast to TextAttachment, and the add methods keep that true.
	 */
	public void removeParam( int index )
	{
		this.client.getParameters(  ).removeElementAt( index );
	}
	
	public void clearParams( )
	{
		// Empties the parameter list; entries added later through addParameter go through the
		// request instead of this list.
		this.client.getParameters(  ).clear( );
	}
	
	/**
	 * Appends an empty TextAttachment; set its name and value afterwards through position
	 * getParamCount() minus one.
	 */
	public void addParam( )
	{
		this.client.getParameters(  ).add( new TextAttachment( ) );
	}
	
	/**
	 * Builds the TextAttachment here and appends it; contrast addParameter further down, which
	 * hands name and value to the request's own addParameter.
	 */
	public void addParam( String name, String value )
	{
		this.client.getParameters(  ).add( new TextAttachment(name, value) );
	}
	
	public int getParamCount( )
	{
		return this.client.getParameters(  ).size( );
	}
	
	/**
	 * Returns the parameter's content type; setParamAttributes writes the same field.
	 */
	public String getParamAttributes( int index )
	{
		return ( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).getContentType( );
	}
	
	public void setParamAttributes( int index, String value )
	{
		try
		{
			( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).setContentType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getParamName( int index )
	{
		return ( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).getName( );
	}
	
	/**
	 * Renames the parameter in place; its value and content type are left unchanged.
	 */
	public void setParamName( int index, String value )
	{
		try
		{
			( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).setName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads through getText, while setParamValue stores through write, so the value is reached by
	 * two different TextAttachment calls.
	 */
	public String getParamValue( int index )
	{
		return ( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).getText( );
	}
	
	/**
	 * The whole string goes through the attachment's write call; the ApiException it may raise is
	 * wrapped.
	 */
	public void setParamValue( int index, String value )
	{
		try
		{
			( (TextAttachment)this.client.getParameters(  ).elementAt( index ) ).write( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * These result accessors work on the list the request fills and cast each element to
	 * NamedText. This facade has no add or remove for that list.
	 */
	public int getResultParamCount( )
	{
		return this.client.getResponseHeaders(  ).size( );
	}
	
	/**
	 * Reads the name of a result entry at a zero-based position in the response header list.
	 */
	public String getResultParamName( int index )
	{
		return ( (NamedText)this.client.getResponseHeaders(  ).elementAt( index ) ).getName( );
	}
	
	/**
	 * Edits the NamedText at that position in place.
	 */
	public void setResultParamName( int index, String value )
	{
		try
		{
			( (NamedText)this.client.getResponseHeaders(  ).elementAt( index ) ).setName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getResultParamValue( int index )
	{
		return ( (NamedText)this.client.getResponseHeaders(  ).elementAt( index ) ).getValue( );
	}
	
	/**
	 * Overwrites the value of an existing result entry; no entry is created if the index is past
	 * the end.
	 */
	public void setResultParamValue( int index, String value )
	{
		try
		{
			( (NamedText)this.client.getResponseHeaders(  ).elementAt( index ) ).setValue( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Shares its value with getSoapAction: both read getSoapActionUri.
	 */
	public String getReturnValue( )
	{
		return this.client.getSoapActionUri(  );
	}
	
	/**
	 * Writes through setSoapActionUri, the same call the constructor used to seed an empty action.
	 */
	public void setReturnValue( String value )
	{
		try
		{
			this.client.setSoapActionUri(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getHeaderXml( )
	{
		return this.client.getHeaderXml(  );
	}
	
	/**
	 * Passes the header XML string to the request unchanged; getHeaderXml reads it back.
	 */
	public void setHeaderXml( String value )
	{
		try
		{
			this.client.setHeaderXml(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Sets the request's ProxySettings to null. initHttpProxy and both setHttpProxy overloads
	 * install a new object, replacing any earlier settings rather than editing them.
	 */
	public void clearHttpProxy( )
	{
		try
		{
			this.client.setProxy(  (ProxySettings)null );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Installs ProxySettings with their default values, ready for the field setters that follow.
	 */
	public void initHttpProxy( )
	{
		try
		{
			this.client.setProxy(  new ProxySettings( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Builds settings from server and port only; every other field takes whatever the
	 * ProxySettings constructor gives it.
	 */
	public void setHttpProxy( String server, int port )
	{
		try
		{
			this.client.setProxy(  new ProxySettings(server, port) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Builds settings that also carry credentials; this replaces any auth scheme or SSL mode set
	 * earlier on the previous object.
	 */
	public void setHttpProxy( String server, int port, String user, String password )
	{
		try
		{
			this.client.setProxy(  new ProxySettings(server, port, user, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the raw code; the accessors in this group read getProxy without a null check here.
	 */
	public int getHttpProxyAuthScheme( )
	{
		return this.client.getProxy(  ).getAuthScheme( );
	}
	
	/**
	 * Covers codes 0 to 5 with the same names as getAuthSchemeName; 6, which getAuthSchemeName
	 * calls OAUTH, is reported as invalid here.
	 */
	public String getHttpProxyAuthSchemeName( )
	{
		try
		{
			int enumIndex = this.getHttpProxyAuthScheme( );
			
			switch( enumIndex )
			{
				case 0:
					return "BASIC";
				case 1:
					return "DIGEST";
				case 2:
					return "PROPRIETARY";
				case 3:
					return "NONE";
				case 4:
					return "NTLM";
				case 5:
					return "NEGOTIATE";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Writes the code to the current proxy settings; only the Name variant limits it to known
	 * names.
	 */
	public void setHttpProxyAuthScheme( int value )
	{
		try
		{
			this.client.getProxy(  ).setAuthScheme( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Accepts BASIC through NEGOTIATE only, so "OAUTH" reaches the final branch and ends as
	 * ConnectionClosedException.
	 */
	public void setHttpProxyAuthSchemeName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("BASIC")) {
				this.setHttpProxyAuthScheme(0);
			} else if (enumName.equalsIgnoreCase("DIGEST")) {
				this.setHttpProxyAuthScheme(1);
			} else if (enumName.equalsIgnoreCase("PROPRIETARY")) {
				this.setHttpProxyAuthScheme(2);
			} else if (enumName.equalsIgnoreCase("NONE")) {
				this.setHttpProxyAuthScheme(3);
			} else if (enumName.equalsIgnoreCase("NTLM")) {
				this.setHttpProxyAuthScheme(4);
			} else if (enumName.equalsIgnoreCase("NEGOTIATE")) {
				this.setHttpProxyAuthScheme(5);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public boolean isHttpProxyAutoDetect( )
	{
		return this.client.getProxy(  ).isAutoDetect( );
	}
	
	/**
	 * Sets auto-detect on the current proxy settings; server and port are kept as they are.
	 */
	public void setHttpProxyAutoDetect( boolean value )
	{
		try
		{
			this.client.getProxy(  ).setAutoDetect( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getHttpProxyPassword( )
	{
		return this.client.getProxy(  ).getPassword( );
	}
	
	public void setHttpProxyPassword( String value )
	{
		try
		{
			this.client.getProxy(  ).setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getHttpProxyPort( )
	{
		return this.client.getProxy(  ).getPort( );
	}
	
	/**
	 * The port is stored on the proxy settings without a range check here.
	 */
	public void setHttpProxyPort( int value )
	{
		try
		{
			this.client.getProxy(  ).setPort( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getHttpProxyServer( )
	{
		return this.client.getProxy( ).getHost( );
	}
	
	public void setHttpProxyServer( String value )
	{
		try
		{
			this.client.getProxy( ).setHost( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getHttpProxySsl( )
	{
		return this.client.getProxy( ).getSslMode( );
	}
	
	/**
	 * Maps 0 to 3 to AUTOMATIC, ALWAYS, NEVER and TUNNEL; any other code read from getSslMode is
	 * reported as invalid.
	 */
	public String getHttpProxySslName( )
	{
		try
		{
			int enumIndex = this.getHttpProxySsl( );
			
			switch( enumIndex )
			{
				case 0:
					return "AUTOMATIC";
				case 1:
					return "ALWAYS";
				case 2:
					return "NEVER";
				case 3:
					return "TUNNEL";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Stores the SSL mode code as given; the Name setter is the only place that limits it to 0 to
	 * 3.
	 */
	public void setHttpProxySsl( int value )
	{
		try
		{
			this.client.getProxy( ).setSslMode( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Inverse of getHttpProxySslName; for example, "tunnel" sets 3 and "Automatic" sets 0.
	 */
	public void setHttpProxySslName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("AUTOMATIC")) {
				this.setHttpProxySsl(0);
			} else if (enumName.equalsIgnoreCase("ALWAYS")) {
				this.setHttpProxySsl(1);
			} else if (enumName.equalsIgnoreCase("NEVER")) {
				this.setHttpProxySsl(2);
			} else if (enumName.equalsIgnoreCase("TUNNEL")) {
				this.setHttpProxySsl(3);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getHttpProxyUser( )
	{
		return this.client.getProxy(  ).getUser( );
	}
	
	/**
	 * Proxy user, kept on the ProxySettings object and dropped whenever a new one is installed.
	 */
	public void setHttpProxyUser( String value )
	{
		try
		{
			this.client.getProxy(  ).setUser( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the request body; setRawBodyValue and setRedirectBody both write it through the same
	 * setRequestBody call.
	 */
	public String getRawBodyValue( )
	{
		return this.client.getRequestBody(  );
	}
	
	/**
	 * One of two setters for the request body; setRedirectBody makes the identical call.
	 */
	public void setRawBodyValue( String value )
	{
		try
		{
			this.client.setRequestBody(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the encoding namespace, seeded in the constructor; setRedirectUrl writes it.
	 */
	public String getRedirectUrl( )
	{
		return this.client.getEncodingNamespace(  );
	}
	
	/**
	 * Reads the request's localHost field directly, whereas setRedirectMethod goes through
	 * setLocalHostAddress.
	 */
	public String getRedirectMethod( )
	{
		return this.client.localHost;
	}
	
	public void setRedirectUrl( String value )
	{
		try
		{
			this.client.setEncodingNamespace(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the request's first parameter value.
	 */
	public String getResponseText( )
	{
		return this.client.getFirstParameterValue(  );
	}
	
	/**
	 * Forwards to setLocalHostAddress; getRedirectMethod reads the localHost field instead.
	 */
	public void setRedirectMethod( String value )
	{
		try
		{
			this.client.setLocalHostAddress(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getResponseBody( )
	{
		return this.client.getResponseBody( );
	}
	
	/**
	 * Writes the same request body as setRawBodyValue.
	 */
	public void setRedirectBody( String value )
	{
		try
		{
			this.client.setRequestBody(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * These methods work on the holder behind getSecondaryInfo. Clear sets it to null, and each
	 * init or set overload installs a new CertificateInfo, replacing the previous one whole.
	 */
	public void clearCertificate( )
	{
		try
		{
			this.client.setSecondaryInfo(  (CertificateInfo)null );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Installs a CertificateInfo with no arguments, so later field setters have an object to act
	 * on.
	 */
	public void initCertificate( )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Selects a certificate by subject string alone; the CertificateInfo constructor decides how
	 * that string is used.
	 */
	public void setCertificate( String subject )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(subject) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Clones the array before handing it over, so later writes to certificateData by the caller
	 * cannot reach the stored copy; null passes through as null.
	 */
	public void setCertificate( byte [] certificateData )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo((certificateData != null ? certificateData.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Store-based form: the location code, store name, subject and password go to the
	 * CertificateInfo constructor in that order.
	 */
	public void setCertificate( int location, String storeName, String subject, String password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, storeName, subject, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Same as the four-argument store form, with one more reserved string passed through by
	 * position.
	 */
	public void setCertificate( int location, String storeName, String subject, String reserved, String password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, storeName, subject, reserved, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * A password given as bytes is cloned like the certificate data; String passwords need no copy
	 * because Strings are immutable.
	 */
	public void setCertificate( int location, String storeName, String subject, byte [] password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, storeName, subject, (password != null ? password.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Certificate bytes plus location and strings; a non-null byte array is cloned in each of
	 * these byte-array forms.
	 */
	public void setCertificate( int location, byte [] certificateData, String reserved, String password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null) , reserved, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setCertificate( int location, byte [] certificateData, String reserved, String reserved2, String password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null) , reserved, reserved2, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Both byte arrays are cloned independently, and either may be null.
	 */
	public void setCertificate( int location, byte [] certificateData, String reserved, byte [] password )
	{
		try
		{
			this.client.setSecondaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null), reserved, (password != null ? password.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Each getter in this group reads getSecondaryInfo() directly, with no null check in this
	 * facade.
	 */
	public String getCertificateSubject( )
	{
		return this.client.getSecondaryInfo(  ).getSubject( );
	}
	
	/**
	 * Returns what getData returns; unlike the setters, this facade takes no copy here.
	 */
	public byte [] getCertificateData( )
	{
		return this.client.getSecondaryInfo(  ).getData( );
	}
	
	/**
	 * Clones the new data before storing it, the same as the constructor overloads.
	 */
	public void setCertificateData( byte [] value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setData( (value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Passes value, index and count to StringUtil.copyRange and stores its result as the data; no
	 * range check happens in this facade.
	 */
	public void setCertificateDataRange( byte [] value, int index, int count )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setData( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Encodes the text with getBytes(), which uses the platform default charset, so non-ASCII text
	 * can give different bytes on different platforms. A null value raises NullPointerException,
	 * which the ApiException catch does not intercept.
	 */
	public void setCertificateDataText( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setData( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateSerial( )
	{
		return this.client.getSecondaryInfo(  ).getSerial( );
	}
	
	public String getCertificateIssuer( )
	{
		return this.client.getSecondaryInfo(  ).getIssuer( );
	}
	
	/**
	 * Writes the serial on the current holder; the other identifying fields are left as they are.
	 */
	public void setCertificateSerial( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setSerial( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateAlias( )
	{
		return this.client.getSecondaryInfo(  ).getAlias( );
	}
	
	public String getCertificatePassword( )
	{
		return this.client.getSecondaryInfo(  ).getPassword( );
	}
	
	public String getCertificatePath( )
	{
		return this.client.getSecondaryInfo(  ).getPath( );
	}
	
	/**
	 * Stores the password string on the holder, replacing any password given through a constructor
	 * overload.
	 */
	public void setCertificatePassword( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateThumbprint( )
	{
		return this.client.getSecondaryInfo(  ).getThumbprint( );
	}
	
	/**
	 * Reads the holder's validity flag; the facade offers no way to set it.
	 */
	public boolean isCertificateValid( )
	{
		return this.client.getSecondaryInfo(  ).isValid( );
	}
	
	public String getCertificateHashAlgorithm( )
	{
		return this.client.getSecondaryInfo(  ).getHashAlgorithm( );
	}
	
	public String getCertificateStoreName( )
	{
		return this.client.getSecondaryInfo(  ).getStoreName( );
	}
	
	public String getCertificateLocation( )
	{
		return this.client.getSecondaryInfo(  ).getLocation( );
	}
	
	public void setCertificateLocation( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setLocation( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the holder's flags as a raw integer, with no names mapped here.
	 */
	public int getCertificateFlags( )
	{
		return this.client.getSecondaryInfo(  ).getFlags( );
	}
	
	public String getCertificateUsage( )
	{
		return this.client.getSecondaryInfo(  ).getUsage( );
	}
	
	public String getCertificateExtension( )
	{
		return this.client.getSecondaryInfo(  ).getExtension( );
	}
	
	/**
	 * Data and raw data are separate: the Data accessors use getData and setData, and the RawData
	 * ones use getEncoded and setEncoded on the same holder.
	 */
	public byte [] getCertificateRawData( )
	{
		return this.client.getSecondaryInfo(  ).getEncoded( );
	}
	
	/**
	 * Clones the encoded bytes before storing them; null stays null.
	 */
	public void setCertificateRawData( byte [] value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setEncoded( (value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Same copyRange path as setCertificateDataRange, but it stores into the encoded form.
	 */
	public void setCertificateRawDataRange( byte [] value, int index, int count )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setEncoded( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Encodes with the platform default charset, like setCertificateDataText, and raises
	 * NullPointerException on null.
	 */
	public void setCertificateRawText( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setEncoded( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateFriendlyName( )
	{
		return this.client.getSecondaryInfo(  ).getFriendlyName( );
	}
	
	/**
	 * Friendly name is a plain string field on the holder.
	 */
	public void setCertificateFriendlyName( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setFriendlyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the holder's store type code; the Name methods translate it.
	 */
	public int getCertificateFormat( )
	{
		return this.client.getSecondaryInfo(  ).getStoreType( );
	}
	
	/**
	 * Store-type codes 0 to 22 map in order from USER to BCFKSBLOB, and 99 means AUTO, so 23 to 98
	 * and negative codes are reported as invalid. The same table appears for the server and
	 * signing certificates.
	 */
	public String getCertificateFormatName( )
	{
		try
		{
			int enumIndex = this.getCertificateFormat( );
			
			switch( enumIndex )
			{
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
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * The store type goes to the holder as given; the Name setter below is the only path limited
	 * to known codes.
	 */
	public void setCertificateFormat( int value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setStoreType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Checks the names in code order and stops at the first whole-string match in any case; for
	 * example, "pfxblob" sets 3 and "auto" sets 99.
	 */
	public void setCertificateFormatName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("USER")) {
				this.setCertificateFormat(0);
			} else if (enumName.equalsIgnoreCase("MACHINE")) {
				this.setCertificateFormat(1);
			} else if (enumName.equalsIgnoreCase("PFXFILE")) {
				this.setCertificateFormat(2);
			} else if (enumName.equalsIgnoreCase("PFXBLOB")) {
				this.setCertificateFormat(3);
			} else if (enumName.equalsIgnoreCase("JKSFILE")) {
				this.setCertificateFormat(4);
			} else if (enumName.equalsIgnoreCase("JKSBLOB")) {
				this.setCertificateFormat(5);
			} else if (enumName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setCertificateFormat(6);
			} else if (enumName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setCertificateFormat(7);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setCertificateFormat(8);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setCertificateFormat(9);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setCertificateFormat(10);
			} else if (enumName.equalsIgnoreCase("P7BFILE")) {
				this.setCertificateFormat(11);
			} else if (enumName.equalsIgnoreCase("P7BBLOB")) {
				this.setCertificateFormat(12);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setCertificateFormat(13);
			} else if (enumName.equalsIgnoreCase("PPKFILE")) {
				this.setCertificateFormat(14);
			} else if (enumName.equalsIgnoreCase("PPKBLOB")) {
				this.setCertificateFormat(15);
			} else if (enumName.equalsIgnoreCase("XMLFILE")) {
				this.setCertificateFormat(16);
			} else if (enumName.equalsIgnoreCase("XMLBLOB")) {
				this.setCertificateFormat(17);
			} else if (enumName.equalsIgnoreCase("JWKFILE")) {
				this.setCertificateFormat(18);
			} else if (enumName.equalsIgnoreCase("JWKBLOB")) {
				this.setCertificateFormat(19);
			} else if (enumName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setCertificateFormat(20);
			} else if (enumName.equalsIgnoreCase("BCFKSFILE")) {
				this.setCertificateFormat(21);
			} else if (enumName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setCertificateFormat(22);
			} else if (enumName.equalsIgnoreCase("AUTO")) {
				this.setCertificateFormat(99);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateKeyName( )
	{
		return this.client.getSecondaryInfo(  ).getKeyName( );
	}
	
	/**
	 * Sets the key name on the current holder.
	 */
	public void setCertificateKeyName( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setKeyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificateDescription( )
	{
		return this.client.getSecondaryInfo(  ).getDescription( );
	}
	
	/**
	 * Converts the holder's version with String.valueOf; if getVersion gives the number 3, the
	 * result is "3".
	 */
	public String getCertificateVersion( )
	{
		return String.valueOf( this.client.getSecondaryInfo(  ).getVersion( ) );
	}
	
	/**
	 * Returns getUsageText, while getCertificateUsage returns getUsage; they are two separate
	 * reads on the holder.
	 */
	public String getCertificateKeyUsage( )
	{
		return this.client.getSecondaryInfo(  ).getUsageText( );
	}
	
	public String getCertificateEnhancedUsage( )
	{
		return this.client.getSecondaryInfo(  ).getEnhancedUsage( );
	}
	
	public String getCertificateUrl( )
	{
		return this.client.getSecondaryInfo(  ).getUrl( );
	}
	
	public void setCertificateUrl( String value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setUrl( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getCertificateExpiryDays( )
	{
		return this.client.getSecondaryInfo(  ).getExpiryDays( );
	}
	
	/**
	 * Writes the expiry in days as an int, with no check here on zero or negative values.
	 */
	public void setCertificateExpiryDays( int value )
	{
		try
		{
			this.client.getSecondaryInfo(  ).setExpiryDays( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getCertificatePassphrase( )
	{
		return this.client.getSecondaryInfo(  ).getPassphrase( );
	}
	
	/**
	 * The server-certificate group repeats the certificate group method for method but targets
	 * getPrimaryInfo and setPrimaryInfo, so the two holders are independent.
	 */
	public void clearServerCertificate( )
	{
		try
		{
			this.client.setPrimaryInfo(  (CertificateInfo)null );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Installs an empty primary holder for the field setters to act on.
	 */
	public void initServerCertificate( )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( String subject )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(subject) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Clones the bytes when they are non-null, as in the matching certificate overload.
	 */
	public void setServerCertificate( byte [] certificateData )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo((certificateData != null ? certificateData.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, String storeName, String subject, String password )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(location, storeName, subject, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, String storeName, String subject, String reserved, String password )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(location, storeName, subject, reserved, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, String storeName, String subject, byte [] password )
	{
		try
		{
			// Clones the byte password before building the holder; the store name and subject are
			// passed by reference.
			this.client.setPrimaryInfo(  new CertificateInfo(location, storeName, subject, (password != null ? password.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, byte [] certificateData, String reserved, String password )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null) , reserved, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, byte [] certificateData, String reserved, String reserved2, String password )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null) , reserved, reserved2, password) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificate( int location, byte [] certificateData, String reserved, byte [] password )
	{
		try
		{
			this.client.setPrimaryInfo(  new CertificateInfo(location, (certificateData != null ? certificateData.clone( ) : null), reserved, (password != null ? password.clone( ) : null)) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Server certificate getters read getPrimaryInfo() directly, with no null check here.
	 */
	public String getServerCertificateSubject( )
	{
		return this.client.getPrimaryInfo(  ).getSubject( );
	}
	
	public byte [] getServerCertificateData( )
	{
		return this.client.getPrimaryInfo(  ).getData( );
	}
	
	public void setServerCertificateData( byte [] value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setData( (value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Stores whatever StringUtil.copyRange returns for value, index and count as the server
	 * certificate data.
	 */
	public void setServerCertificateDataRange( byte [] value, int index, int count )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setData( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Uses the platform default charset, and raises NullPointerException on null, as in
	 * setCertificateDataText.
	 */
	public void setServerCertificateDataText( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setData( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateSerial( )
	{
		return this.client.getPrimaryInfo(  ).getSerial( );
	}
	
	public String getServerCertificateIssuer( )
	{
		return this.client.getPrimaryInfo(  ).getIssuer( );
	}
	
	public void setServerCertificateSerial( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setSerial( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateAlias( )
	{
		return this.client.getPrimaryInfo(  ).getAlias( );
	}
	
	public String getServerCertificatePassword( )
	{
		return this.client.getPrimaryInfo(  ).getPassword( );
	}
	
	public String getServerCertificatePath( )
	{
		return this.client.getPrimaryInfo(  ).getPath( );
	}
	
	public void setServerCertificatePassword( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateThumbprint( )
	{
		return this.client.getPrimaryInfo(  ).getThumbprint( );
	}
	
	public boolean isServerCertificateValid( )
	{
		return this.client.getPrimaryInfo(  ).isValid( );
	}
	
	public String getServerCertificateHashAlgorithm( )
	{
		return this.client.getPrimaryInfo(  ).getHashAlgorithm( );
	}
	
	public String getServerCertificateStoreName( )
	{
		return this.client.getPrimaryInfo(  ).getStoreName( );
	}
	
	public String getServerCertificateLocation( )
	{
		return this.client.getPrimaryInfo(  ).getLocation( );
	}
	
	public void setServerCertificateLocation( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setLocation( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getServerCertificateFlags( )
	{
		return this.client.getPrimaryInfo(  ).getFlags( );
	}
	
	public String getServerCertificateUsage( )
	{
		return this.client.getPrimaryInfo(  ).getUsage( );
	}
	
	public String getServerCertificateExtension( )
	{
		return this.client.getPrimaryInfo(  ).getExtension( );
	}
	
	public byte [] getServerCertificateRawData( )
	{
		return this.client.getPrimaryInfo(  ).getEncoded( );
	}
	
	/**
	 * Copies the array before storing it as the encoded form, so the caller's array stays
	 * separate.
	 */
	public void setServerCertificateRawData( byte [] value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setEncoded(  ( value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificateRawDataRange( byte [] value, int index, int count )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setEncoded( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Encodes the text with the platform default charset into the encoded form.
	 */
	public void setServerCertificateRawText( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setEncoded( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateFriendlyName( )
	{
		return this.client.getPrimaryInfo(  ).getFriendlyName( );
	}
	
	public void setServerCertificateFriendlyName( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setFriendlyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getServerCertificateFormat( )
	{
		return this.client.getPrimaryInfo(  ).getStoreType( );
	}
	
	/**
	 * Same store-type table as getCertificateFormatName: 0 to 22 in order, 99 for AUTO, and
	 * anything else invalid.
	 */
	public String getServerCertificateFormatName( )
	{
		try
		{
			int enumIndex = this.getServerCertificateFormat( );
			
			switch( enumIndex )
			{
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
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setServerCertificateFormat( int value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setStoreType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Same names and codes as setCertificateFormatName, applied to the primary holder.
	 */
	public void setServerCertificateFormatName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("USER")) {
				this.setServerCertificateFormat(0);
			} else if (enumName.equalsIgnoreCase("MACHINE")) {
				this.setServerCertificateFormat(1);
			} else if (enumName.equalsIgnoreCase("PFXFILE")) {
				this.setServerCertificateFormat(2);
			} else if (enumName.equalsIgnoreCase("PFXBLOB")) {
				this.setServerCertificateFormat(3);
			} else if (enumName.equalsIgnoreCase("JKSFILE")) {
				this.setServerCertificateFormat(4);
			} else if (enumName.equalsIgnoreCase("JKSBLOB")) {
				this.setServerCertificateFormat(5);
			} else if (enumName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setServerCertificateFormat(6);
			} else if (enumName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setServerCertificateFormat(7);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setServerCertificateFormat(8);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setServerCertificateFormat(9);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setServerCertificateFormat(10);
			} else if (enumName.equalsIgnoreCase("P7BFILE")) {
				this.setServerCertificateFormat(11);
			} else if (enumName.equalsIgnoreCase("P7BBLOB")) {
				this.setServerCertificateFormat(12);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setServerCertificateFormat(13);
			} else if (enumName.equalsIgnoreCase("PPKFILE")) {
				this.setServerCertificateFormat(14);
			} else if (enumName.equalsIgnoreCase("PPKBLOB")) {
				this.setServerCertificateFormat(15);
			} else if (enumName.equalsIgnoreCase("XMLFILE")) {
				this.setServerCertificateFormat(16);
			} else if (enumName.equalsIgnoreCase("XMLBLOB")) {
				this.setServerCertificateFormat(17);
			} else if (enumName.equalsIgnoreCase("JWKFILE")) {
				this.setServerCertificateFormat(18);
			} else if (enumName.equalsIgnoreCase("JWKBLOB")) {
				this.setServerCertificateFormat(19);
			} else if (enumName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setServerCertificateFormat(20);
			} else if (enumName.equalsIgnoreCase("BCFKSFILE")) {
				this.setServerCertificateFormat(21);
			} else if (enumName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setServerCertificateFormat(22);
			} else if (enumName.equalsIgnoreCase("AUTO")) {
				this.setServerCertificateFormat(99);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateKeyName( )
	{
		return this.client.getPrimaryInfo(  ).getKeyName( );
	}
	
	public void setServerCertificateKeyName( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setKeyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificateDescription( )
	{
		return this.client.getPrimaryInfo(  ).getDescription( );
	}
	
	/**
	 * String.valueOf on the primary holder's version, so a numeric 2 becomes "2".
	 */
	public String getServerCertificateVersion( )
	{
		return String.valueOf( this.client.getPrimaryInfo(  ).getVersion( ) );
	}
	
	public String getServerCertificateKeyUsage( )
	{
		return this.client.getPrimaryInfo(  ).getUsageText( );
	}
	
	public String getServerCertificateEnhancedUsage( )
	{
		return this.client.getPrimaryInfo(  ).getEnhancedUsage( );
	}
	
	public String getServerCertificateUrl( )
	{
		return this.client.getPrimaryInfo(  ).getUrl( );
	}
	
	public void setServerCertificateUrl( String value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setUrl( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getServerCertificateExpiryDays( )
	{
		return this.client.getPrimaryInfo(  ).getExpiryDays( );
	}
	
	public void setServerCertificateExpiryDays( int value )
	{
		try
		{
			this.client.getPrimaryInfo(  ).setExpiryDays( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getServerCertificatePassphrase( )
	{
		return this.client.getPrimaryInfo(  ).getPassphrase( );
	}
	
	/**
	 * The signing group reads and writes getResultInfo. Unlike the other two groups it has no
	 * clear, init or whole-object set methods here, so it can only edit the holder the request
	 * provides.
	 */
	public String getSigningCertificateSubject( )
	{
		return this.client.getResultInfo(  ).getSubject( );
	}
	
	public byte [] getSigningCertificateData( )
	{
		return this.client.getResultInfo(  ).getData( );
	}
	
	/**
	 * Clones the data before storing it on the result holder.
	 */
	public void setSigningCertificateData( byte [] value )
	{
		try
		{
			this.client.getResultInfo(  ).setData( (value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setSigningCertificateDataRange( byte [] value, int index, int count )
	{
		try
		{
			this.client.getResultInfo(  ).setData( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Uses the platform default charset, and raises NullPointerException on a null value.
	 */
	public void setSigningCertificateDataText( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setData( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateSerial( )
	{
		return this.client.getResultInfo(  ).getSerial( );
	}
	
	public String getSigningCertificateIssuer( )
	{
		return this.client.getResultInfo(  ).getIssuer( );
	}
	
	public void setSigningCertificateSerial( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setSerial( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateAlias( )
	{
		return this.client.getResultInfo(  ).getAlias( );
	}
	
	public String getSigningCertificatePassword( )
	{
		return this.client.getResultInfo(  ).getPassword( );
	}
	
	public String getSigningCertificatePath( )
	{
		return this.client.getResultInfo(  ).getPath( );
	}
	
	public void setSigningCertificatePassword( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setPassword( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateThumbprint( )
	{
		return this.client.getResultInfo(  ).getThumbprint( );
	}
	
	public boolean isSigningCertificateValid( )
	{
		return this.client.getResultInfo(  ).isValid( );
	}
	
	public String getSigningCertificateHashAlgorithm( )
	{
		return this.client.getResultInfo(  ).getHashAlgorithm( );
	}
	
	public String getSigningCertificateStoreName( )
	{
		return this.client.getResultInfo(  ).getStoreName( );
	}
	
	public String getSigningCertificateLocation( )
	{
		return this.client.getResultInfo(  ).getLocation( );
	}
	
	public void setSigningCertificateLocation( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setLocation( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getSigningCertificateFlags( )
	{
		return this.client.getResultInfo(  ).getFlags( );
	}
	
	public String getSigningCertificateUsage( )
	{
		return this.client.getResultInfo(  ).getUsage( );
	}
	
	public String getSigningCertificateExtension( )
	{
		return this.client.getResultInfo(  ).getExtension( );
	}
	
	public byte [] getSigningCertificateRawData( )
	{
		return this.client.getResultInfo(  ).getEncoded( );
	}
	
	public void setSigningCertificateRawData( byte [] value )
	{
		try
		{
			this.client.getResultInfo(  ).setEncoded( (value != null ? value.clone( ) : null) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setSigningCertificateRawDataRange( byte [] value, int index, int count )
	{
		try
		{
			// Stores the copyRange result as the signing holder's encoded form.
			this.client.getResultInfo(  ).setEncoded( StringUtil.copyRange(value, index, count) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setSigningCertificateRawText( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setEncoded( value.getBytes( ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateFriendlyName( )
	{
		return this.client.getResultInfo(  ).getFriendlyName( );
	}
	
	public void setSigningCertificateFriendlyName( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setFriendlyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getSigningCertificateFormat( )
	{
		return this.client.getResultInfo(  ).getStoreType( );
	}
	
	/**
	 * Same store-type table as the other two groups, with 99 for AUTO.
	 */
	public String getSigningCertificateFormatName( )
	{
		try
		{
			int enumIndex = this.getSigningCertificateFormat( );
			
			switch( enumIndex )
			{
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
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setSigningCertificateFormat( int value )
	{
		try
		{
			this.client.getResultInfo(  ).setStoreType( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Case-insensitive name lookup, applied to the result holder.
	 */
	public void setSigningCertificateFormatName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("USER")) {
				this.setSigningCertificateFormat(0);
			} else if (enumName.equalsIgnoreCase("MACHINE")) {
				this.setSigningCertificateFormat(1);
			} else if (enumName.equalsIgnoreCase("PFXFILE")) {
				this.setSigningCertificateFormat(2);
			} else if (enumName.equalsIgnoreCase("PFXBLOB")) {
				this.setSigningCertificateFormat(3);
			} else if (enumName.equalsIgnoreCase("JKSFILE")) {
				this.setSigningCertificateFormat(4);
			} else if (enumName.equalsIgnoreCase("JKSBLOB")) {
				this.setSigningCertificateFormat(5);
			} else if (enumName.equalsIgnoreCase("PEMKEY_FILE")) {
				this.setSigningCertificateFormat(6);
			} else if (enumName.equalsIgnoreCase("PEMKEY_BLOB")) {
				this.setSigningCertificateFormat(7);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				this.setSigningCertificateFormat(8);
			} else if (enumName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				this.setSigningCertificateFormat(9);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				this.setSigningCertificateFormat(10);
			} else if (enumName.equalsIgnoreCase("P7BFILE")) {
				this.setSigningCertificateFormat(11);
			} else if (enumName.equalsIgnoreCase("P7BBLOB")) {
				this.setSigningCertificateFormat(12);
			} else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				this.setSigningCertificateFormat(13);
			} else if (enumName.equalsIgnoreCase("PPKFILE")) {
				this.setSigningCertificateFormat(14);
			} else if (enumName.equalsIgnoreCase("PPKBLOB")) {
				this.setSigningCertificateFormat(15);
			} else if (enumName.equalsIgnoreCase("XMLFILE")) {
				this.setSigningCertificateFormat(16);
			} else if (enumName.equalsIgnoreCase("XMLBLOB")) {
				this.setSigningCertificateFormat(17);
			} else if (enumName.equalsIgnoreCase("JWKFILE")) {
				this.setSigningCertificateFormat(18);
			} else if (enumName.equalsIgnoreCase("JWKBLOB")) {
				this.setSigningCertificateFormat(19);
			} else if (enumName.equalsIgnoreCase("SECURITY_KEY")) {
				this.setSigningCertificateFormat(20);
			} else if (enumName.equalsIgnoreCase("BCFKSFILE")) {
				this.setSigningCertificateFormat(21);
			} else if (enumName.equalsIgnoreCase("BCFKSBLOB")) {
				this.setSigningCertificateFormat(22);
			} else if (enumName.equalsIgnoreCase("AUTO")) {
				this.setSigningCertificateFormat(99);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateKeyName( )
	{
		return this.client.getResultInfo(  ).getKeyName( );
	}
	
	public void setSigningCertificateKeyName( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setKeyName( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificateDescription( )
	{
		return this.client.getResultInfo(  ).getDescription( );
	}
	
	/**
	 * The version goes through String.valueOf, as in the other two groups.
	 */
	public String getSigningCertificateVersion( )
	{
		return String.valueOf( this.client.getResultInfo(  ).getVersion( ) );
	}
	
	public String getSigningCertificateKeyUsage( )
	{
		return this.client.getResultInfo(  ).getUsageText( );
	}
	
	public String getSigningCertificateEnhancedUsage( )
	{
		return this.client.getResultInfo(  ).getEnhancedUsage( );
	}
	
	public String getSigningCertificateUrl( )
	{
		return this.client.getResultInfo(  ).getUrl( );
	}
	
	public void setSigningCertificateUrl( String value )
	{
		try
		{
			this.client.getResultInfo(  ).setUrl( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getSigningCertificateExpiryDays( )
	{
		return this.client.getResultInfo(  ).getExpiryDays( );
	}
	
	public void setSigningCertificateExpiryDays( int value )
	{
		try
		{
			this.client.getResultInfo(  ).setExpiryDays( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getSigningCertificatePassphrase( )
	{
		return this.client.getResultInfo(  ).getPassphrase( );
	}
	
	/**
	 * Returns the request's status line.
	 */
	public String getServerLogPath( )
	{
		return this.client.getStatusLine(  );
	}
	
	public int getTimeout( )
	{
		return this.client.getTimeout( );
	}
	
	/**
	 * The constructor sets 60; this facade passes any value on, including zero or negative values.
	 */
	public void setTimeout( int value )
	{
		try
		{
			this.client.setTimeout( value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Returns the response bytes as the request holds them; this facade makes no copy.
	 */
	public byte [] getBodyBytes( )
	{
		return this.client.getResponseBytes(  );
	}
	
	public long getMaxLength( )
	{
		return this.client.getTransferLimit(  );
	}
	
	/**
	 * The transfer limit is a long and starts at 0 from the constructor.
	 */
	public void setMaxLength( long value )
	{
		try
		{
			this.client.setTransferLimit(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the request URL; setLogFilePath writes it, and the constructor seeds it empty.
	 */
	public String getLogFilePath( )
	{
		return this.client.getUrl(  );
	}
	
	/**
	 * Returns the response header text in one string.
	 */
	public String getLogFileName( )
	{
		return this.client.getResponseHeaderText(  );
	}
	
	public void setLogFilePath( String value )
	{
		try
		{
			this.client.setUrl(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reads the Authorization header the constructor seeded with an empty value.
	 */
	public String getLogFileMode( )
	{
		return this.client.getHeader( "Authorization" );
	}
	
	/**
	 * Writes the Authorization header by name, the same call the constructor used.
	 */
	public void setLogFileMode( String value )
	{
		try
		{
			this.client.setHeader( "Authorization",  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public int getFormat( )
	{
		return this.client.getParameterStyle(  );
	}
	
	/**
	 * Maps the parameter style to the FORMAT_ names; for example, 2 gives FULL_XML, and 3 or
	 * higher is reported as invalid.
	 */
	public String getFormatName( )
	{
		try
		{
			int enumIndex = this.getFormat( );
			
			switch( enumIndex )
			{
				case 0:
					return "TEXT";
				case 1:
					return "XML";
				case 2:
					return "FULL_XML";
				default:
					throw new ApiException("The Enum value '"+enumIndex+"' is invalid.");
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void setFormat( int value )
	{
		try
		{
			this.client.setParameterStyle(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Accepts TEXT, XML or FULL_XML in any case; for example, "full_xml" sets 2.
	 */
	public void setFormatName(String enumName) {
		try {
			if (enumName == null) {
				throw new ApiException("The Enum string value can't be null.");
			}
			if (enumName.equalsIgnoreCase("TEXT")) {
				this.setFormat(0);
			} else if (enumName.equalsIgnoreCase("XML")) {
				this.setFormat(1);
			} else if (enumName.equalsIgnoreCase("FULL_XML")) {
				this.setFormat(2);
			} else {
				throw new ApiException("The Enum string value '"+enumName+"' is invalid.");
			}

		} catch (ApiException ex) {
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Item accessors index the request's header nodes and cast each one to QualifiedAttribute.
	 * Name, value, type and flag return its local name, namespace URI, prefix and value.
	 */
	public int getItemCount( )
	{
		return this.client.getHeaderNodes(  ).size( );
	}
	
	public String getItemName( int index )
	{
		return ( (QualifiedAttribute)this.client.getHeaderNodes(  ).elementAt( index ) ).getLocalName( );
	}
	
	public String getItemValue( int index )
	{
		return ( (QualifiedAttribute)this.client.getHeaderNodes(  ).elementAt( index ) ).getNamespaceUri( );
	}
	
	public String getItemType( int index )
	{
		return ( (QualifiedAttribute)this.client.getHeaderNodes(  ).elementAt( index ) ).getPrefix( );
	}
	
	public String getItemFlag( int index )
	{
		return ( (QualifiedAttribute)this.client.getHeaderNodes(  ).elementAt( index ) ).getValue( );
	}
	
	/**
	 * Counts the body nodes; the entry accessors that follow read from the same list.
	 */
	public int getEntryCount( )
	{
		return this.client.getBodyNodes(  ).size( );
	}
	
	/**
	 * These entry accessors cast each element to XmlElement, and the index is zero-based.
	 */
	public String getEntryName( int index )
	{
		return ( (XmlElement)this.client.getBodyNodes(  ).elementAt( index ) ).getLocalName( );
	}
	
	/**
	 * The value is the element's namespace URI and the type is its prefix; the text content comes
	 * from getEntryFlag.
	 */
	public String getEntryValue( int index )
	{
		return ( (XmlElement)this.client.getBodyNodes(  ).elementAt( index ) ).getNamespaceUri( );
	}
	
	public String getEntryType( int index )
	{
		return ( (XmlElement)this.client.getBodyNodes(  ).elementAt( index ) ).getPrefix( );
	}
	
	public String getEntryFlag( int index )
	{
		return ( (XmlElement)this.client.getBodyNodes(  ).elementAt( index ) ).getText( );
	}
	
	/**
	 * Reads the node the request has selected: the name here, its namespace through
	 * getFileDirectory and its text through getFileOwner. setFileMode changes the selection.
	 */
	public String getFilePath( )
	{
		return this.client.getNodeName(  );
	}
	
	/**
	 * Calls selectFaultNode on the request, and getFileExtension reads getFaultValue.
	 */
	public String getFileName( )
	{
		return this.client.selectFaultNode(  );
	}
	
	public String getFileDirectory( )
	{
		return this.client.getNodeNamespace(  );
	}
	
	public String getFileExtension( )
	{
		return this.client.getFaultValue(  );
	}
	
	/**
	 * Changes the node selection through selectNode, the same call the constructor made with an
	 * empty path.
	 */
	public void setFileMode( String value )
	{
		try
		{
			this.client.selectNode(  value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public String getFileOwner( )
	{
		return this.client.getNodeText(  );
	}
	
	public String getFileGroup( )
	{
		return this.client.getXSubTree(  );
	}
	
	/**
	 * Appends a Cookie rather than a header, the same entry that addCookie(name, value) adds, so
	 * it shows up in getCookieCount and the cookie accessors.
	 */
	public void setHeaderValue( String fieldName, String fieldValue )
	{
		try
		{
			this.client.getCookies( ).add( new Cookie( fieldName, fieldValue ) );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Forwards the pair to the request's addHeaderValue; this facade keeps no copy.
	 */
	public void addAttribute( String name, String value )
	{
		try
		{
			this.client.addHeaderValue(  name, value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Hands the pair to the request, unlike addParam, which builds a TextAttachment in the
	 * parameter list itself.
	 */
	public void addParameter( String name, String value )
	{
		try
		{
			this.client.addParameter( name, value );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Looks up a node value by name; like the setters, an ApiException becomes
	 * ConnectionClosedException, so even this read can throw unchecked.
	 */
	public String getAttributeValue( String name )
	{
		try
		{
			return this.client.getNodeValue(  name );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Calls sendRequest on the request; any ApiException it raises comes out as
	 * ConnectionClosedException.
	 */
	public void resetState( )
	{
		try
		{
			this.client.sendRequest(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Passes name to the request's config call and returns its string result.
	 */
	public String getDefaultValue( String name )
	{
		try
		{
			return this.client.config(  name );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Runs the request's processEvents.
	 */
	public void clearState( )
	{
		try
		{
			this.client.processEvents(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Runs the request's readResponse.
	 */
	public void clearBuffers( )
	{
		try
		{
			this.client.readResponse(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reports whether the request has a node by that name, through hasNode.
	 */
	public boolean hasAttribute( String name )
	{
		try
		{
			return this.client.hasNode(  name );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Each session method makes one call on the request: closeSession calls abort, openSession
	 * openConnection, flushSession commit and disposeSession rollback.
	 */
	public void closeSession( )
	{
		try
		{
			this.client.abort(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void openSession( )
	{
		try
		{
			this.client.openConnection(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void flushSession( )
	{
		try
		{
			this.client.commit(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	public void disposeSession( )
	{
		try
		{
			this.client.rollback(  );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Reports through hasNodeValue, a separate test from hasAttribute's hasNode.
	 */
	public boolean hasFlag( String name )
	{
		try
		{
			return this.client.hasNodeValue(  name );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Looks up a parameter value by name on the request.
	 */
	public String getValue( String name )
	{
		try
		{
			return this.client.getParameterValue( name );
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * Checks the request for null before releasing it; the facade keeps its reference afterwards,
	 * so later accessors still call into the released request.
	 */
	public void release( )
	{
		try
		{
			if(this.client != null)
			{
				this.client.release( );
			}
		}
		catch( ApiException ex )
		{
			throw new ConnectionClosedException( ex );
		}
	}
	
	/**
	 * The request calls each fire method through ClientEventSink, and each passes its arguments
	 * unchanged to the listener or does nothing when the listener is null. The listener is read at
	 * call time, so setListener affects the very next event.
	 */
	@Override
	public void fireConnected(int statusCode, String description)
	{
		if(this.listener != null)
		{
			this.listener.onConnected( statusCode, description );
		}
	}
	
	/**
	 * Passes the event name along with the status code and description.
	 */
	@Override
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description)
	{
		if(this.listener != null)
		{
			this.listener.onConnectionStatus( connectionEvent, statusCode, description );
		}
	}
	
	@Override
	public void fireDisconnected(int statusCode, String description)
	{
		if(this.listener != null)
		{
			this.listener.onDisconnected( statusCode, description );
		}
	}
	
	@Override
	public void fireEndTransfer(int direction)
	{
		if(this.listener != null)
		{
			this.listener.onEndTransfer( direction );
		}
	}
	
	/**
	 * Passes the error code and text on; the facade itself neither logs nor throws here.
	 */
	@Override
	public void fireError(int errorCode, String description)
	{
		if(this.listener != null)
		{
			this.listener.onError( errorCode, description );
		}
	}
	
	/**
	 * Called once for each header field and value the request reports.
	 */
	@Override
	public void fireHeader(String field, String value)
	{
		if(this.listener != null)
		{
			this.listener.onHeader( field, value );
		}
	}
	
	/**
	 * Passes the level, message and log type on unchanged.
	 */
	@Override
	public void fireLog(int logLevel, String message, String logType)
	{
		if(this.listener != null)
		{
			this.listener.onLog( logLevel, message, logType );
		}
	}
	
	/**
	 * accept is an array so the listener can write into it; the same array object is on both
	 * sides, so the request sees any element the listener changes.
	 */
	@Override
	public void fireRedirect(String location, boolean [] accept)
	{
		if(this.listener != null)
		{
			this.listener.onRedirect( location, accept );
		}
	}
	
	/**
	 * Passes every cookie attribute the request reports; the facade does not add the cookie to its
	 * own list here.
	 */
	@Override
	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
		if(this.listener != null)
		{
			this.listener.onSetCookie( name, value, expires, domain, path, secure );
		}
	}
	
	/**
	 * The certificate bytes are passed without copying, and the listener answers through accept in
	 * the same way as fireRedirect.
	 */
	@Override
	public void fireSslServerAuthentication(byte [] certEncoded, String certSubject, String certIssuer, String status, boolean [] accept)
	{
		if(this.listener != null)
		{
			this.listener.onSslServerAuthentication( certEncoded, certSubject, certIssuer, status, accept );
		}
	}
	
	@Override
	public void fireSslStatus(String message)
	{
		if(this.listener != null)
		{
			this.listener.onSslStatus( message );
		}
	}
	
	@Override
	public void fireStartTransfer(int direction)
	{
		if(this.listener != null)
		{
			this.listener.onStartTransfer( direction );
		}
	}
	
	/**
	 * Passes the HTTP version, status code and description on to onStatus.
	 */
	public void fireStatus(String httpVersion, int statusCode, String description)
	{
		if(this.listener != null)
		{
			this.listener.onStatus( httpVersion, statusCode, description );
		}
	}
	
	/**
	 * Passes the direction, the byte count as a long and the percentage done.
	 */
	@Override
	public void fireTransfer(int direction, long bytesTransferred, int percentDone)
	{
		if(this.listener != null)
		{
			this.listener.onTransfer( direction, bytesTransferred, percentDone );
		}
	}
}
