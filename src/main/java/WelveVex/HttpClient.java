package WelveVex;

public class HttpClient implements ProtocolListener3
{

	private AtomFeedClient engine = null;

	public static final int
	 	AUTH_BASIC = 0,
        AUTH_DIGEST = 1,
        AUTH_PROPRIETARY = 2,
        AUTH_NONE = 3,
        AUTH_NTLM = 4,
        AUTH_NEGOTIATE = 5,
        AUTH_OAUTH = 6,

        FORMAT_TEXT = 0,
        FORMAT_HTML = 1,
        FORMAT_XHTML = 2;

	private ProtocolListener6 listener = null;

	public HttpClient()
	{
		this(null);
	}

	public HttpClient(ProtocolListener6 listener)
	{
		this(listener, null);
	}

	public HttpClient(ProtocolListener6 listener, Object context)
	{
		this.listener = listener;

		try
		{
			// The engine gets this object for its callbacks, and gets the context if one is given
			// or this object if it is not, so the engine never receives a null context.
			engine = new AtomFeedClient(this, (context == null)?(this):(context));
			// defaults are applied while the engine is flagged as initializing
			engine.initializing = true;

		    engine.setFollowRedirects(false);

			
		    // Every default below is an empty string, zero or a fixed code, so a new client starts
		    // with no URL, no body limit and basic authentication.
		    engine.setUrl("");
            engine.setCharset("");
            engine.setAuthSchemeCode(AUTH_BASIC);
            engine.setRedirectCode(0);
            engine.setRequestLine("");
            engine.setReferer("");
            engine.setSlug("");
            
            // The default timeout is 60. Callers change it through setTimeoutValue.
            engine.setTimeout(60);
            
            
            // A maximum length of 0L is the starting value. What zero means is up to the engine.
            engine.setMaxLength(0L);
            engine.setFilePath("");
			engine.setDefaultEncoding("");
		}
		catch (SqlException ex)
		{
			
		}
		// This runs after the catch block, so the initializing flag is cleared even when a default
		// setter fails. Because the empty catch swallows SqlException, a failure there leaves the
		// remaining defaults unset with no error reported to the caller.
		engine.initializing = false;
	}


	/**
	 * The listener can be swapped or set to null at any time. Every callback below checks for null
	 * before forwarding.
	 */
	public void setListener(ProtocolListener6 listener)
	{
		this.listener = listener;
	}

	
	public String getUrl()
	{
		return engine.getUrl();
	}

	/**
	 * Like every setter here, a checked SqlException from the engine is rethrown as the unchecked
	 * WrappedDriverException, so callers need no throws clause.
	 */
	public void setUrl(String value)
	{
		try
		{
			engine.setUrl(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public byte[] getBody()
	{
		return engine.getContent();
	}

	/**
	 * The array is cloned before it is handed to the engine, so later changes to the caller's
	 * array do not reach the stored body. Null is passed through unchanged.
	 */
	public void setBody(byte[] value)
	{
		try
		{
			engine.setContent((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Only the slice from startIndex of the given length is stored, through StringUtil.copyRange.
	 * For example, a 10-byte array with startIndex 2 and length 3 stores bytes 2 to 4.
	 */
	public void setBodyRange(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.setContent(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The parameter holds the text to encode. It is encoded with the engine's body charset, not
	 * with a charset chosen by the caller.
	 */
	public void setBodyText(String charset)
	{
		try
		{
			engine.setContent(StringUtil.encode(charset, engine.getBodyCharset()));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCharset()
	{
		return engine.getCharset();
	}

	public void setCharset(String value)
	{
		try
		{
			engine.setCharset(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getTimeout()
	{
		return engine.getTimeout();
	}

	public String getAuthScheme()
	{
		try
		{
			int value = getTimeout();

			switch (value)
			{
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
				case AUTH_OAUTH:
					return "OAUTH";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setAuthSchemeCode(int value)
	{
		try
		{
			engine.setAuthSchemeCode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Matching ignores case, so "basic" and "Basic" both select AUTH_BASIC. A null name or an
	 * unknown name throws WrappedDriverException and leaves the stored code unchanged.
	 */
	public void setAuthScheme(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("BASIC"))
			{
				setAuthSchemeCode(AUTH_BASIC);
			}
			else if (value.equalsIgnoreCase("DIGEST"))
			{
				setAuthSchemeCode(AUTH_DIGEST);
			}
			else if (value.equalsIgnoreCase("PROPRIETARY"))
			{
				setAuthSchemeCode(AUTH_PROPRIETARY);
			}
			else if (value.equalsIgnoreCase("NONE"))
			{
				setAuthSchemeCode(AUTH_NONE);
			}
			else if (value.equalsIgnoreCase("NTLM"))
			{
				setAuthSchemeCode(AUTH_NTLM);
			}
			else if (value.equalsIgnoreCase("NEGOTIATE"))
			{
				setAuthSchemeCode(AUTH_NEGOTIATE);
			}
			else if (value.equalsIgnoreCase("OAUTH"))
			{
				setAuthSchemeCode(AUTH_OAUTH);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The feed info object is set to null here. Every cookie, firewall and proxy accessor below
	 * dereferences it, so addCookie must be called before those accessors are used again.
	 */
	public void clearCookies()
	{
		try
		{
			engine.setFeedInfo((AtomFeed)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This replaces the feed info object with a fresh AtomFeed, which drops any values set on the
	 * previous one.
	 */
	public void addCookie()
	{
		try
		{
			engine.setFeedInfo(new AtomFeed());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieName()
	{
		return engine.getFeedInfo().getCookieName();
	}

	public void setCookieName(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieValue()
	{
		return engine.getFeedInfo().getCookieValue();
	}

	public void setCookieValue(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieDomain()
	{
		return engine.getFeedInfo().getCookieDomain();
	}

	public void setCookieDomain(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieDomain(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookiePath()
	{
		return engine.getFeedInfo().getCookiePath();
	}

	public void setCookiePath(String value)
	{
		try
		{
			engine.getFeedInfo().setCookiePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieExpiration()
	{
		return engine.getFeedInfo().getCookieExpiration();
	}

	public void setCookieExpiration(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieExpiration(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieComment()
	{
		return engine.getFeedInfo().getCookieComment();
	}

	public void setCookieComment(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieComment(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieNameList()
	{
		return engine.getFeedInfo().getCookieNameList();
	}

	public void setCookieNameList(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieNameList(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieSecure()
	{
		return engine.getFeedInfo().getCookieSecure();
	}

	public void setCookieSecure(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieSecure(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieVersion()
	{
		return engine.getFeedInfo().getCookieVersion();
	}

	public void setCookieVersion(String value)
	{
		try
		{
			engine.getFeedInfo().setCookieVersion(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getRequestHeader()
	{
		return engine.getFeedInfo().getRequestHeader();
	}

	public void setRequestHeader(String value)
	{
		try
		{
			engine.getFeedInfo().setRequestHeader(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallHost()
	{
		return engine.getFeedInfo().getFirewallHost();
	}

	public void setFirewallHost(String value)
	{
		try
		{
			engine.getFeedInfo().setFirewallHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallUser()
	{
		return engine.getFeedInfo().getFirewallUser();
	}

	public void setFirewallUser(String value)
	{
		try
		{
			engine.getFeedInfo().setFirewallUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallPassword()
	{
		return engine.getFeedInfo().getFirewallPassword();
	}

	public void setFirewallPassword(String value)
	{
		try
		{
			engine.getFeedInfo().setFirewallPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallPort()
	{
		return engine.getFeedInfo().getFirewallPort();
	}

	public void setFirewallPort(String value)
	{
		try
		{
			engine.getFeedInfo().setFirewallPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyHost()
	{
		return engine.getFeedInfo().getProxyHost();
	}

	public void setProxyHost(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyUser()
	{
		return engine.getFeedInfo().getProxyUser();
	}

	public void setProxyUser(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyPassword()
	{
		return engine.getFeedInfo().getProxyPassword();
	}

	public void setProxyPassword(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyPort()
	{
		return engine.getFeedInfo().getProxyPort();
	}

	public void setProxyPort(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyScheme()
	{
		return engine.getFeedInfo().getProxyScheme();
	}

	public void setProxyScheme(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFollowRedirects()
	{
		return engine.getFeedInfo().getFollowRedirects();
	}

	public void setFollowRedirects(String value)
	{
		try
		{
			engine.getFeedInfo().setFollowRedirects(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The value is an int code. getFirewallTypeName maps only 0, 1 and 2, and throws for any other
	 * code.
	 */
	public int getFirewallType()
	{
		return engine.getFeedInfo().getFirewallType();
	}

	
	public String getFirewallTypeName()
	{
		try
		{
			int value = getFirewallType();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Despite its name, this method writes the firewall type on the feed info object.
	 */
	public void setFollowRedirectsCode(int value)
	{
		try
		{
			engine.getFeedInfo().setFirewallType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Names map to the FORMAT_ constants: TEXT is 0, HTML is 1 and XHTML is 2. Matching ignores
	 * case.
	 */
	public void setFirewallTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setFollowRedirectsCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setFollowRedirectsCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setFollowRedirectsCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyAuthScheme()
	{
		return engine.getFeedInfo().getProxyAuthScheme();
	}

	public void setProxyAuthScheme(String value)
	{
		try
		{
			engine.getFeedInfo().setProxyAuthScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyTypeCode()
	{
		return engine.getFeedInfo().getProxyTypeCode();
	}

	/**
	 * Uses the same three-value mapping as the firewall type. A code outside 0 to 2 raises
	 * WrappedDriverException.
	 */
	public String getProxyTypeName()
	{
		try
		{
			int value = getProxyTypeCode();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxyTypeCode(int value)
	{
		try
		{
			engine.getFeedInfo().setProxyTypeCode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxyTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setProxyTypeCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setProxyTypeCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setProxyTypeCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSslProvider()
	{
		return engine.getFeedInfo().getSslProvider();
	}

	public void setSslProvider(String value)
	{
		try
		{
			engine.getFeedInfo().setSslProvider(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSslVersion()
	{
		return engine.getFeedInfo().getSslVersion();
	}

	
	/**
	 * The SSL version code is named with the FORMAT_ table, so only codes 0, 1 and 2 can be turned
	 * into a name.
	 */
	public String getSslVersionName()
	{
		try
		{
			int value = getSslVersion();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSslVersionCode(int value)
	{
		try
		{
			engine.getFeedInfo().setSslVersion(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSslVersionName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setSslVersionCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setSslVersionCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setSslVersionCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSslCertStore()
	{
		return engine.getFeedInfo().getSslCertStore();
	}

	public void setSslCertStore(String value)
	{
		try
		{
			engine.getFeedInfo().setSslCertStore(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public boolean isFollowingCookies()
	{
		return engine.isFollowingCookies();
	}

	public void setFollowingCookies(boolean value)
	{
		try
		{
			engine.setFollowingCookies(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getUserAgent()
	{
		return engine.getUserAgent();
	}

	public void setUserAgent(String value)
	{
		try
		{
			engine.setUserAgent(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Indexes are zero-based. These list methods are not wrapped in try blocks, so an out-of-range
	 * index raises the list's own exception directly.
	 */
	public void removeHeaderAt(int index)
	{
		engine.getCookies().removeElementAt(index);
	}

	public void clearHeaders()
	{
		engine.getCookies().clear();
	}

	public void addHeader()
	{
		engine.getCookies().add(new Cookie());
	}

	/**
	 * Each call appends a new Cookie. Entries with the same name are not merged, so duplicates
	 * stay as separate entries.
	 */
	public void addHeader(String name,String value)
	{
		engine.getCookies().add(new Cookie(name,value));
	}

	public int getHeaderCount()
	{
		return engine.getCookies().size();
	}

	/**
	 * The element is cast to Cookie, which assumes that only the add methods above ever put
	 * entries into this list.
	 */
	public String getHeaderName(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getName();
	}

	public String getHeaderValue(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getValue();
	}

	public String getHeaderField(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getField();
	}

	public void setHeaderField(int index,String value)
	{
		try
		{
			((Cookie)engine.getCookies().elementAt(index)).setField(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getHeaderNameAt(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getRawName();
	}

	public boolean isHeaderFlag(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).isFlag();
	}

	
	public String getHeaderText(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getText();
	}

	public void setHeaderText(int index,String value)
	{
		try
		{
			((Cookie)engine.getCookies().elementAt(index)).setText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void removeFieldAt(int index)
	{
		engine.getFields().removeElementAt(index);
	}

	public void clearFields()
	{
		engine.getFields().clear();
	}

	/**
	 * The overloads add an AtomEntry with none, one, two or three of name, value and type set.
	 * Each call appends a new entry.
	 */
	public void addField()
	{
		engine.getFields().add(new AtomEntry());
	}

	public void addField(String name)
	{
		engine.getFields().add(new AtomEntry(name));
	}

	public void addField(String name,String value)
	{
		engine.getFields().add(new AtomEntry(name,value));
	}

	public void addField(String name,String value,String type)
	{
		engine.getFields().add(new AtomEntry(name,value,type));
	}

	public int getFieldCount()
	{
		return engine.getFields().size();
	}

	public String getFieldName(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getName();
	}

	public void setFieldName(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getFieldValue(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getValue();
	}

	public void setFieldValue(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getFieldType(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getType();
	}

	public void setFieldType(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldPath(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getPath();
	}

	public void setFieldPath(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setPath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldFile(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getFile();
	}

	public void setFieldFile(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldMime(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getMime();
	}

	public void setFieldMime(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setMime(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldCharset(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getCharset();
	}

	public void setFieldCharset(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setCharset(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getFieldSize(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getSize();
	}

	public void setFieldSize(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setSize(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldData(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getData();
	}

	public void setFieldData(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setData(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldEncoding(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getEncoding();
	}

	public void setFieldEncoding(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setEncoding(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldTitle(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getTitle();
	}

	public void setFieldTitle(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldLabel(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getLabel();
	}

	public void setFieldLabel(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setLabel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldHint(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getHint();
	}

	public void setFieldHint(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setHint(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldDefault(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getDefault();
	}

	public void setFieldDefault(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setDefault(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldOption(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getOption();
	}

	public void setFieldOption(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setOption(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldGroup(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getGroup();
	}

	public void setFieldGroup(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setGroup(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldOrder(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getOrder();
	}

	public void setFieldOrder(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setOrder(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldRank(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getRank();
	}

	public void setFieldRank(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setRank(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldWeight(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getWeight();
	}

	public void setFieldWeight(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setWeight(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldScore(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getScore();
	}

	public void setFieldScore(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setScore(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldNote(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getNote();
	}

	public void setFieldNote(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setNote(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldTag(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getTag();
	}

	public void setFieldTag(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setTag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldFlag(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getFlag();
	}

	public void setFieldFlag(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setFlag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldMode(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getMode();
	}

	public void setFieldMode(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldKind(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getKind();
	}

	public void setFieldKind(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setKind(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public int getFieldIndex(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getIndex();
	}

	public void setFieldIndex(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldLength(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getLength();
	}

	public void setFieldLength(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldSummary(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getSummary();
	}

	public void setFieldSummary(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setSummary(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public int getFieldLevel(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getLevel();
	}

	public void setFieldLevel(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setLevel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldTitleText(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getTitleText();
	}

	public void setFieldTitleText(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setTitleText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getFieldTitleType(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getTitleType();
	}

	public void setFieldTitleType(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setTitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldUpdated(int index)
	{
		return ((AtomEntry)engine.getFields().elementAt(index)).getUpdated();
	}

	public void setFieldUpdated(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getFields().elementAt(index)).setUpdated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Despite its name, this method sets the firewall settings to null. Every Parts accessor
	 * dereferences that object, so clearPartsList must run before those accessors are used.
	 */
	public void setPartsList()
	{
		try
		{
			engine.setFirewallSettings((FirewallSettings)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This installs a fresh FirewallSettings, which drops any values set on the previous one.
	 */
	public void clearPartsList()
	{
		try
		{
			engine.setFirewallSettings(new FirewallSettings());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isPartsEnabled()
	{
		return engine.getFirewallSettings().isEnabled();
	}

	public void setPartsEnabled(boolean value)
	{
		try
		{
			engine.getFirewallSettings().setEnabled(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This returns the firewall settings type code, not a count. getPartsTypeName gives it a name.
	 */
	public int getPartsCount()
	{
		return engine.getFirewallSettings().getType();
	}

	
	/**
	 * The codes are not contiguous. NONE to SOCKS5 are 0 to 3, and SOCKS4A is 10. Any other code
	 * throws.
	 */
	public String getPartsTypeName()
	{
		try
		{
			int value = getPartsCount();

			switch (value)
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
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setPartsType(int value)
	{
		try
		{
			engine.getFirewallSettings().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This is the reverse of getPartsTypeName. For example, "socks4a" stores 10. Matching ignores
	 * case.
	 */
	public void setPartsTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("NONE"))
			{
				setPartsType(0);
			}
			else if (value.equalsIgnoreCase("TUNNEL"))
			{
				setPartsType(1);
			}
			else if (value.equalsIgnoreCase("SOCKS4"))
			{
				setPartsType(2);
			}
			else if (value.equalsIgnoreCase("SOCKS5"))
			{
				setPartsType(3);
			}
			else if (value.equalsIgnoreCase("SOCKS4A"))
			{
				setPartsType(10);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getPartsName()
	{
		return engine.getFirewallSettings().getName();
	}

	public void setPartsName(String value)
	{
		try
		{
			engine.getFirewallSettings().setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getPartsValue()
	{
		return engine.getFirewallSettings().getValue();
	}

	public void setPartsValue(String value)
	{
		try
		{
			engine.getFirewallSettings().setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getPartsSize()
	{
		return engine.getFirewallSettings().getSize();
	}

	public void setPartsSize(int value)
	{
		try
		{
			engine.getFirewallSettings().setSize(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getPartsFile()
	{
		return engine.getFirewallSettings().getFile();
	}

	public void setPartsFile(String value)
	{
		try
		{
			engine.getFirewallSettings().setFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Redirect codes: 0 is NEVER, 1 is ALWAYS and 2 is SAME_SCHEME. The constructor sets 0.
	 */
	public int getRedirectFlag()
	{
		return engine.getRedirectCode();
	}

	public String getRedirectFlagText()
	{
		try
		{
			int value = getRedirectFlag();

			switch (value)
			{
				case 0:
					return "NEVER";
				case 1:
					return "ALWAYS";
				case 2:
					return "SAME_SCHEME";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setRedirectCode(int value)
	{
		try
		{
			engine.setRedirectCode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Only the three redirect names are accepted, ignoring case. Anything else, including null,
	 * throws.
	 */
	public void setRedirectName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("NEVER"))
			{
				setRedirectCode(0);
			}
			else if (value.equalsIgnoreCase("ALWAYS"))
			{
				setRedirectCode(1);
			}
			else if (value.equalsIgnoreCase("SAME_SCHEME"))
			{
				setRedirectCode(2);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isRetrying()
	{
		return engine.isRetrying();
	}

	
	public String getLocation()
	{
		return engine.getLocation();
	}

	public void setLocation(String value)
	{
		try
		{
			engine.setLocation(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getRequestLine()
	{
		return engine.getRequestLine();
	}

	public void setRequestLine(String value)
	{
		try
		{
			engine.setRequestLine(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getResponseText()
	{
		return engine.getResponseText();
	}

	public void setResponseText(String value)
	{
		try
		{
			engine.setResponseText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * These cookie list methods operate on the engine's namespace list, which holds XmlNamespace
	 * elements.
	 */
	public void removeCookieAt(int index)
	{
		engine.getNamespaces().removeElementAt(index);
	}

	public void clearCookieList()
	{
		engine.getNamespaces().clear();
	}

	public void addCookieEntry()
	{
		engine.getNamespaces().add(new XmlNamespace());
	}

	public void addCookieEntry(String name,String value)
	{
		engine.getNamespaces().add(new XmlNamespace(name,value));
	}

	public int getCookieEntryCount()
	{
		return engine.getNamespaces().size();
	}

	public String getCookieEntryName(int index)
	{
		return ((XmlNamespace)engine.getNamespaces().elementAt(index)).getName();
	}

	public void setCookieEntryName(int index,String value)
	{
		try
		{
			((XmlNamespace)engine.getNamespaces().elementAt(index)).setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieEntryValue(int index)
	{
		return ((XmlNamespace)engine.getNamespaces().elementAt(index)).getValue();
	}

	public void setCookieEntryValue(int index,String value)
	{
		try
		{
			((XmlNamespace)engine.getNamespaces().elementAt(index)).setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieHeader()
	{
		return engine.getCookieHeader();
	}

	public void setCookieHeader(String value)
	{
		try
		{
			engine.setCookieHeader(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This counts the cookie entries list, which is separate from the namespace list above.
	 */
	public int getHeaderCountOfCookies()
	{
		return engine.getCookieEntries().size();
	}

	public String getCookieEntryDomain(int index)
	{
		return ((CookieEntry)engine.getCookieEntries().elementAt(index)).getDomain();
	}

	public void setCookieEntryDomain(int index,String value)
	{
		try
		{
			((CookieEntry)engine.getCookieEntries().elementAt(index)).setDomain(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieEntryPath(int index)
	{
		return ((CookieEntry)engine.getCookieEntries().elementAt(index)).getPath();
	}

	public void setCookieEntryPath(int index,String value)
	{
		try
		{
			((CookieEntry)engine.getCookieEntries().elementAt(index)).setPath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This reads and writes the engine's referer value.
	 */
	public String getCookieVersionText()
	{
		return engine.getReferer();
	}

	public void setCookieVersionText(String value)
	{
		try
		{
			engine.setReferer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This sets the proxy settings to null. The ProxyAuth accessors dereference that object, so
	 * setProxySettings must be called before they are used again.
	 */
	public void clearProxySettings()
	{
		try
		{
			engine.setProxySettings((ProxySettings)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxySettings()
	{
		try
		{
			engine.setProxySettings(new ProxySettings());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxySettings(String host,int port)
	{
		try
		{
			engine.setProxySettings(new ProxySettings(host,port));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxySettings(String host,int port,String user,String password)
	{
		try
		{
			engine.setProxySettings(new ProxySettings(host,port,user,password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyAuthCode()
	{
		return engine.getProxySettings().getAuthScheme();
	}

	/**
	 * The proxy name table covers codes 0 to 5. AUTH_OAUTH (6) is not listed, so code 6 throws
	 * here even though getAuthScheme accepts it.
	 */
	public String getProxyAuthName()
	{
		try
		{
			int value = getProxyAuthCode();

			switch (value)
			{
				case HttpClient.AUTH_BASIC:
					return "BASIC";
				case HttpClient.AUTH_DIGEST:
					return "DIGEST";
				case HttpClient.AUTH_PROPRIETARY:
					return "PROPRIETARY";
				case HttpClient.AUTH_NONE:
					return "NONE";
				case HttpClient.AUTH_NTLM:
					return "NTLM";
				case HttpClient.AUTH_NEGOTIATE:
					return "NEGOTIATE";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxyAuthCode(int value)
	{
		try
		{
			engine.getProxySettings().setAuthScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * OAUTH is rejected here because only the six proxy names are matched.
	 */
	public void setProxyAuthName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("BASIC"))
			{
				setProxyAuthCode(HttpClient.AUTH_BASIC);
			}
			else if (value.equalsIgnoreCase("DIGEST"))
			{
				setProxyAuthCode(HttpClient.AUTH_DIGEST);
			}
			else if (value.equalsIgnoreCase("PROPRIETARY"))
			{
				setProxyAuthCode(HttpClient.AUTH_PROPRIETARY);
			}
			else if (value.equalsIgnoreCase("NONE"))
			{
				setProxyAuthCode(HttpClient.AUTH_NONE);
			}
			else if (value.equalsIgnoreCase("NTLM"))
			{
				setProxyAuthCode(HttpClient.AUTH_NTLM);
			}
			else if (value.equalsIgnoreCase("NEGOTIATE"))
			{
				setProxyAuthCode(HttpClient.AUTH_NEGOTIATE);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public boolean isProxyAuthEnabled()
	{
		return engine.getProxySettings().isEnabled();
	}

	public void setProxyAuthEnabled(boolean value)
	{
		try
		{
			engine.getProxySettings().setEnabled(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyAuthHost()
	{
		return engine.getProxySettings().getHost();
	}

	public void setProxyAuthHost(String value)
	{
		try
		{
			engine.getProxySettings().setHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyAuthPort()
	{
		return engine.getProxySettings().getPort();
	}

	public void setProxyAuthPort(int value)
	{
		try
		{
			engine.getProxySettings().setPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyAuthUser()
	{
		return engine.getProxySettings().getUser();
	}

	public void setProxyAuthUser(String value)
	{
		try
		{
			engine.getProxySettings().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyAuthType()
	{
		return engine.getProxySettings().getConnectionMode();
	}

	/**
	 * The connection mode reuses the numeric FORMAT_ constants with different names: 0 is
	 * AUTOMATIC, 1 is ALWAYS, 2 is NEVER and 3 is TUNNEL.
	 */
	public String getProxyAuthTypeName()
	{
		try
		{
			int value = getProxyAuthType();

			switch (value)
			{
				case FORMAT_TEXT:
					return "AUTOMATIC";
				case FORMAT_HTML:
					return "ALWAYS";
				case FORMAT_XHTML:
					return "NEVER";
				case 3:
					return "TUNNEL";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setProxyAuthTypeCode(int value)
	{
		try
		{
			engine.getProxySettings().setConnectionMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This is the reverse of getProxyAuthTypeName. For example, "tunnel" stores 3.
	 */
	public void setProxyAuthTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("AUTOMATIC"))
			{
				setProxyAuthTypeCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("ALWAYS"))
			{
				setProxyAuthTypeCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("NEVER"))
			{
				setProxyAuthTypeCode(FORMAT_XHTML);
			}
			else if (value.equalsIgnoreCase("TUNNEL"))
			{
				setProxyAuthTypeCode(3);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyAuthRealm()
	{
		return engine.getProxySettings().getRealm();
	}

	public void setProxyAuthRealm(String value)
	{
		try
		{
			engine.getProxySettings().setRealm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyAuthToken()
	{
		return engine.getAuthToken();
	}

	public void setProxyAuthToken(String value)
	{
		try
		{
			engine.setAuthToken(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This reads and writes the engine's slug value, which the constructor sets to an empty
	 * string.
	 */
	public String getProxyAuthSecret()
	{
		return engine.getSlug();
	}

	public void setProxyAuthSecret(String value)
	{
		try
		{
			engine.setSlug(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Setting the key material to null makes every KeyMaterial accessor below fail until one of
	 * the setKeyMaterial overloads installs a new object.
	 */
	public void clearKeyMaterial()
	{
		try
		{
			engine.setKeyMaterial((KeyMaterial2)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial()
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(String secret)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(secret));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Byte arrays are cloned before a KeyMaterial2 is built from them, so the stored material does
	 * not change when the caller's array changes. Null arrays are passed through unchanged.
	 */
	public void setKeyMaterial(byte[] value)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2((value != null)?((byte[])value.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,String file,String password,String alias)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,file,password,alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,String file,String password,String alias,String tag)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,file,password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,String file,String password,byte[] value)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,file,password,(value != null)?((byte[])value.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,byte[] value,String password,String alias)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,byte[] value,String password,String alias,String tag)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterial(int keyType,byte[] value,String password,byte[] classProvider)
	{
		try
		{
			engine.setKeyMaterial(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,(classProvider != null)?((byte[])classProvider.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialName()
	{
		return engine.getKeyMaterial().getName();
	}

	
	public byte[] getKeyMaterialBytes()
	{
		return engine.getKeyMaterial().getBytes();
	}

	public void setKeyMaterialBytes(byte[] value)
	{
		try
		{
			engine.getKeyMaterial().setBytes((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Only the given slice is stored, as with setBodyRange.
	 */
	public void setKeyMaterialBytes(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getKeyMaterial().setBytes(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The text is converted with String.getBytes() using the platform default charset, so the
	 * stored bytes can differ between platforms. A null argument throws NullPointerException,
	 * which is not wrapped.
	 */
	public void setKeyMaterialText(String charset)
	{
		try
		{
			engine.getKeyMaterial().setBytes(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialPassword()
	{
		return engine.getKeyMaterial().getPassword();
	}

	
	public String getKeyMaterialAlias()
	{
		return engine.getKeyMaterial().getAlias();
	}

	public void setKeyMaterialAlias(String value)
	{
		try
		{
			engine.getKeyMaterial().setAlias(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialExtra()
	{
		return engine.getKeyMaterial().getExtra();
	}

	
	public String getKeyMaterialSubject()
	{
		return engine.getKeyMaterial().getSubject();
	}

	
	public String getKeyMaterialIssuer()
	{
		return engine.getKeyMaterial().getIssuer();
	}

	public void setKeyMaterialIssuer(String value)
	{
		try
		{
			engine.getKeyMaterial().setIssuer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialSerial()
	{
		return engine.getKeyMaterial().getSerial();
	}

	public boolean isKeyMaterialValid()
	{
		return engine.getKeyMaterial().isValid();
	}

	
	public String getKeyMaterialFormat()
	{
		return engine.getKeyMaterial().getFormat();
	}

	
	public String getKeyMaterialUsage()
	{
		return engine.getKeyMaterial().getUsage();
	}

	
	public String getKeyMaterialFingerprint()
	{
		return engine.getKeyMaterial().getFingerprint();
	}

	public void setKeyMaterialFingerprint(String value)
	{
		try
		{
			engine.getKeyMaterial().setFingerprint(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialLength()
	{
		return engine.getKeyMaterial().getLength();
	}

	
	public String getKeyMaterialStart()
	{
		return engine.getKeyMaterial().getStart();
	}

	
	public String getKeyMaterialEnd()
	{
		return engine.getKeyMaterial().getEnd();
	}

	
	public byte[] getKeyMaterialRaw()
	{
		return engine.getKeyMaterial().getRaw();
	}

	public void setKeyMaterialRaw(byte[] value)
	{
		try
		{
			engine.getKeyMaterial().setRaw((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialRaw(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getKeyMaterial().setRaw(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialRawText(String charset)
	{
		try
		{
			engine.getKeyMaterial().setRaw(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialSource()
	{
		return engine.getKeyMaterial().getSource();
	}

	public void setKeyMaterialSource(String value)
	{
		try
		{
			engine.getKeyMaterial().setSource(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialType()
	{
		return engine.getKeyMaterial().getType();
	}

	
	/**
	 * Codes 0 to 22 are contiguous and AUTO is 99. Codes 23 to 98 and all negative codes throw.
	 */
	public String getKeyMaterialTypeName()
	{
		try
		{
			int value = getKeyMaterialType();

			switch (value)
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
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialTypeCode(int value)
	{
		try
		{
			engine.getKeyMaterial().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This is the reverse of getKeyMaterialTypeName. For example, "auto" stores 99. Matching
	 * ignores case.
	 */
	public void setKeyMaterialTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("USER"))
			{
				setKeyMaterialTypeCode(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				setKeyMaterialTypeCode(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				setKeyMaterialTypeCode(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				setKeyMaterialTypeCode(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				setKeyMaterialTypeCode(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				setKeyMaterialTypeCode(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setKeyMaterialTypeCode(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setKeyMaterialTypeCode(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setKeyMaterialTypeCode(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setKeyMaterialTypeCode(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setKeyMaterialTypeCode(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				setKeyMaterialTypeCode(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				setKeyMaterialTypeCode(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setKeyMaterialTypeCode(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				setKeyMaterialTypeCode(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				setKeyMaterialTypeCode(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				setKeyMaterialTypeCode(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				setKeyMaterialTypeCode(17);
			}
			else if (value.equalsIgnoreCase("JWKFILE"))
			{
				setKeyMaterialTypeCode(18);
			}
			else if (value.equalsIgnoreCase("JWKBLOB"))
			{
				setKeyMaterialTypeCode(19);
			}
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
			{
				setKeyMaterialTypeCode(20);
			}
			else if (value.equalsIgnoreCase("BCFKSFILE"))
			{
				setKeyMaterialTypeCode(21);
			}
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
			{
				setKeyMaterialTypeCode(22);
			}
			else if (value.equalsIgnoreCase("AUTO"))
			{
				setKeyMaterialTypeCode(99);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialTag()
	{
		return engine.getKeyMaterial().getTag();
	}

	public void setKeyMaterialTag(String value)
	{
		try
		{
			engine.getKeyMaterial().setTag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialPath()
	{
		return engine.getKeyMaterial().getPath();
	}

	
	public String getKeyMaterialBegin()
	{
		return engine.getKeyMaterial().getBegin();
	}

	
	public String getKeyMaterialFinish()
	{
		return engine.getKeyMaterial().getFinish();
	}

	
	public String getKeyMaterialLabel()
	{
		return engine.getKeyMaterial().getLabel();
	}

	
	public String getKeyMaterialDetail()
	{
		return engine.getKeyMaterial().getDetail();
	}

	public void setKeyMaterialDetail(String value)
	{
		try
		{
			engine.getKeyMaterial().setDetail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyMaterialCount()
	{
		return engine.getKeyMaterial().getCount();
	}

	public void setKeyMaterialCount(int value)
	{
		try
		{
			engine.getKeyMaterial().setCount(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyMaterialNote()
	{
		return engine.getKeyMaterial().getNote();
	}

	/**
	 * The key info object is independent of the key material object, and clearing one does not
	 * affect the other.
	 */
	public void clearKeyMaterialInfo()
	{
		try
		{
			engine.setKeyInfo((KeyMaterial2)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo()
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(String secret)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(secret));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(byte[] value)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2((value != null)?((byte[])value.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,String file,String password,String alias)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,file,password,alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,String file,String password,String alias,String tag)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,file,password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,String file,String password,byte[] value)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,file,password,(value != null)?((byte[])value.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,byte[] value,String password,String alias)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,byte[] value,String password,String alias,String tag)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyMaterialInfo(int keyType,byte[] value,String password,byte[] classProvider)
	{
		try
		{
			engine.setKeyInfo(new KeyMaterial2(keyType,(value != null)?((byte[])value.clone()):(null),password,(classProvider != null)?((byte[])classProvider.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoName()
	{
		return engine.getKeyInfo().getName();
	}

	
	public byte[] getKeyInfoBytes()
	{
		return engine.getKeyInfo().getBytes();
	}

	public void setKeyInfoBytes(byte[] value)
	{
		try
		{
			engine.getKeyInfo().setBytes((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyInfoBytes(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getKeyInfo().setBytes(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Uses String.getBytes() with the platform default charset. A null argument throws
	 * NullPointerException.
	 */
	public void setKeyInfoText(String charset)
	{
		try
		{
			engine.getKeyInfo().setBytes(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoPassword()
	{
		return engine.getKeyInfo().getPassword();
	}

	
	public String getKeyInfoAlias()
	{
		return engine.getKeyInfo().getAlias();
	}

	public void setKeyInfoAlias(String value)
	{
		try
		{
			engine.getKeyInfo().setAlias(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoExtra()
	{
		return engine.getKeyInfo().getExtra();
	}

	
	public String getKeyInfoSubject()
	{
		return engine.getKeyInfo().getSubject();
	}

	
	public String getKeyInfoIssuer()
	{
		return engine.getKeyInfo().getIssuer();
	}

	public void setKeyInfoIssuer(String value)
	{
		try
		{
			engine.getKeyInfo().setIssuer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoSerial()
	{
		return engine.getKeyInfo().getSerial();
	}

	public boolean isKeyInfoValid()
	{
		return engine.getKeyInfo().isValid();
	}

	
	public String getKeyInfoFormat()
	{
		return engine.getKeyInfo().getFormat();
	}

	
	public String getKeyInfoUsage()
	{
		return engine.getKeyInfo().getUsage();
	}

	
	public String getKeyInfoFingerprint()
	{
		return engine.getKeyInfo().getFingerprint();
	}

	public void setKeyInfoFingerprint(String value)
	{
		try
		{
			engine.getKeyInfo().setFingerprint(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyInfoLength()
	{
		return engine.getKeyInfo().getLength();
	}

	
	public String getKeyInfoStart()
	{
		return engine.getKeyInfo().getStart();
	}

	
	public String getKeyInfoEnd()
	{
		return engine.getKeyInfo().getEnd();
	}

	
	public byte[] getKeyInfoRaw()
	{
		return engine.getKeyInfo().getRaw();
	}

	public void setKeyInfoRaw(byte[] value)
	{
		try
		{
			engine.getKeyInfo().setRaw((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyInfoRaw(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getKeyInfo().setRaw(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyInfoRawText(String charset)
	{
		try
		{
			engine.getKeyInfo().setRaw(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoSource()
	{
		return engine.getKeyInfo().getSource();
	}

	public void setKeyInfoSource(String value)
	{
		try
		{
			engine.getKeyInfo().setSource(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyInfoType()
	{
		return engine.getKeyInfo().getType();
	}

	
	public String getKeyInfoTypeName()
	{
		try
		{
			int value = getKeyInfoType();

			switch (value)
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
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyInfoTypeCode(int value)
	{
		try
		{
			engine.getKeyInfo().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setKeyInfoTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("USER"))
			{
				setKeyInfoTypeCode(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				setKeyInfoTypeCode(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				setKeyInfoTypeCode(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				setKeyInfoTypeCode(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				setKeyInfoTypeCode(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				setKeyInfoTypeCode(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setKeyInfoTypeCode(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setKeyInfoTypeCode(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setKeyInfoTypeCode(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setKeyInfoTypeCode(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setKeyInfoTypeCode(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				setKeyInfoTypeCode(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				setKeyInfoTypeCode(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setKeyInfoTypeCode(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				setKeyInfoTypeCode(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				setKeyInfoTypeCode(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				setKeyInfoTypeCode(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				setKeyInfoTypeCode(17);
			}
			else if (value.equalsIgnoreCase("JWKFILE"))
			{
				setKeyInfoTypeCode(18);
			}
			else if (value.equalsIgnoreCase("JWKBLOB"))
			{
				setKeyInfoTypeCode(19);
			}
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
			{
				setKeyInfoTypeCode(20);
			}
			else if (value.equalsIgnoreCase("BCFKSFILE"))
			{
				setKeyInfoTypeCode(21);
			}
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
			{
				setKeyInfoTypeCode(22);
			}
			else if (value.equalsIgnoreCase("AUTO"))
			{
				setKeyInfoTypeCode(99);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoTag()
	{
		return engine.getKeyInfo().getTag();
	}

	public void setKeyInfoTag(String value)
	{
		try
		{
			engine.getKeyInfo().setTag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoPath()
	{
		return engine.getKeyInfo().getPath();
	}

	
	public String getKeyInfoBegin()
	{
		return engine.getKeyInfo().getBegin();
	}

	
	public String getKeyInfoFinish()
	{
		return engine.getKeyInfo().getFinish();
	}

	
	public String getKeyInfoLabel()
	{
		return engine.getKeyInfo().getLabel();
	}

	
	public String getKeyInfoDetail()
	{
		return engine.getKeyInfo().getDetail();
	}

	public void setKeyInfoDetail(String value)
	{
		try
		{
			engine.getKeyInfo().setDetail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getKeyInfoCount()
	{
		return engine.getKeyInfo().getCount();
	}

	public void setKeyInfoCount(int value)
	{
		try
		{
			engine.getKeyInfo().setCount(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getKeyInfoNote()
	{
		return engine.getKeyInfo().getNote();
	}

	
	/**
	 * The signing key is only read from the engine. No setter here replaces it, so it must already
	 * exist on the engine.
	 */
	public String getSigningName()
	{
		return engine.getSigningKey().getName();
	}

	
	public byte[] getSigningBytes()
	{
		return engine.getSigningKey().getBytes();
	}

	public void setSigningBytes(byte[] value)
	{
		try
		{
			engine.getSigningKey().setBytes((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningBytes(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getSigningKey().setBytes(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Uses String.getBytes() with the platform default charset, as the other text setters do.
	 */
	public void setSigningText(String charset)
	{
		try
		{
			engine.getSigningKey().setBytes(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningPassword()
	{
		return engine.getSigningKey().getPassword();
	}

	
	public String getSigningAlias()
	{
		return engine.getSigningKey().getAlias();
	}

	public void setSigningAlias(String value)
	{
		try
		{
			engine.getSigningKey().setAlias(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningExtra()
	{
		return engine.getSigningKey().getExtra();
	}

	
	public String getSigningSubject()
	{
		return engine.getSigningKey().getSubject();
	}

	
	public String getSigningIssuer()
	{
		return engine.getSigningKey().getIssuer();
	}

	public void setSigningIssuer(String value)
	{
		try
		{
			engine.getSigningKey().setIssuer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningSerial()
	{
		return engine.getSigningKey().getSerial();
	}

	public boolean isSigningValid()
	{
		return engine.getSigningKey().isValid();
	}

	
	public String getSigningFormat()
	{
		return engine.getSigningKey().getFormat();
	}

	
	public String getSigningUsage()
	{
		return engine.getSigningKey().getUsage();
	}

	
	public String getSigningFingerprint()
	{
		return engine.getSigningKey().getFingerprint();
	}

	public void setSigningFingerprint(String value)
	{
		try
		{
			engine.getSigningKey().setFingerprint(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSigningLength()
	{
		return engine.getSigningKey().getLength();
	}

	
	public String getSigningStart()
	{
		return engine.getSigningKey().getStart();
	}

	
	public String getSigningEnd()
	{
		return engine.getSigningKey().getEnd();
	}

	
	public byte[] getSigningRaw()
	{
		return engine.getSigningKey().getRaw();
	}

	public void setSigningRaw(byte[] value)
	{
		try
		{
			engine.getSigningKey().setRaw((value != null)?((byte[])value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningRaw(byte[] value, int startIndex, int length)
	{
		try
		{
			engine.getSigningKey().setRaw(StringUtil.copyRange((value), startIndex, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningRawText(String charset)
	{
		try
		{
			engine.getSigningKey().setRaw(charset.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningSource()
	{
		return engine.getSigningKey().getSource();
	}

	public void setSigningSource(String value)
	{
		try
		{
			engine.getSigningKey().setSource(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSigningType()
	{
		return engine.getSigningKey().getType();
	}

	
	public String getSigningTypeName()
	{
		try
		{
			int value = getSigningType();

			switch (value)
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
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningTypeCode(int value)
	{
		try
		{
			engine.getSigningKey().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public void setSigningTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("USER"))
			{
				setSigningTypeCode(0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				setSigningTypeCode(1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				setSigningTypeCode(2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				setSigningTypeCode(3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				setSigningTypeCode(4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				setSigningTypeCode(5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				setSigningTypeCode(6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				setSigningTypeCode(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				setSigningTypeCode(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				setSigningTypeCode(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				setSigningTypeCode(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				setSigningTypeCode(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				setSigningTypeCode(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				setSigningTypeCode(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				setSigningTypeCode(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				setSigningTypeCode(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				setSigningTypeCode(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				setSigningTypeCode(17);
			}
			else if (value.equalsIgnoreCase("JWKFILE"))
			{
				setSigningTypeCode(18);
			}
			else if (value.equalsIgnoreCase("JWKBLOB"))
			{
				setSigningTypeCode(19);
			}
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
			{
				setSigningTypeCode(20);
			}
			else if (value.equalsIgnoreCase("BCFKSFILE"))
			{
				setSigningTypeCode(21);
			}
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
			{
				setSigningTypeCode(22);
			}
			else if (value.equalsIgnoreCase("AUTO"))
			{
				setSigningTypeCode(99);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningTag()
	{
		return engine.getSigningKey().getTag();
	}

	public void setSigningTag(String value)
	{
		try
		{
			engine.getSigningKey().setTag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningPath()
	{
		return engine.getSigningKey().getPath();
	}

	
	public String getSigningBegin()
	{
		return engine.getSigningKey().getBegin();
	}

	
	public String getSigningFinish()
	{
		return engine.getSigningKey().getFinish();
	}

	
	public String getSigningLabel()
	{
		return engine.getSigningKey().getLabel();
	}

	
	public String getSigningDetail()
	{
		return engine.getSigningKey().getDetail();
	}

	public void setSigningDetail(String value)
	{
		try
		{
			engine.getSigningKey().setDetail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSigningCount()
	{
		return engine.getSigningKey().getCount();
	}

	public void setSigningCount(int value)
	{
		try
		{
			engine.getSigningKey().setCount(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getSigningNote()
	{
		return engine.getSigningKey().getNote();
	}

	/**
	 * This reads the engine's getTimeoutValue, while the setter writes through setTimeout.
	 */
	public int getTimeoutValue()
	{
		return engine.getTimeoutValue();
	}

	public void setTimeoutValue(int value)
	{
		try
		{
			engine.setTimeout(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public byte[] getMessageBytes()
	{
		return engine.getMessageBytes();
	}

	public long getMaxLengthValue()
	{
		return engine.getMaxLength();
	}

	public void setMaxLengthValue(long value)
	{
		try
		{
			engine.setMaxLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getMessageText()
	{
		return engine.getMessageText();
	}

	/**
	 * This sets the entry to null. The Entry accessors dereference it, so addEntry must run before
	 * they are used again.
	 */
	public void clearEntry()
	{
		try
		{
			engine.setEntry((AtomEntry)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntry()
	{
		try
		{
			engine.setEntry(new AtomEntry());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Each addEntry overload replaces the current entry rather than appending one.
	 */
	public void addEntry(String text)
	{
		try
		{
			engine.setEntry(new AtomEntry(text));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntry(String name,String value)
	{
		try
		{
			engine.setEntry(new AtomEntry(name,value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntry(String name,String value,String format)
	{
		try
		{
			engine.setEntry(new AtomEntry(name,value,format));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryHost()
	{
		return engine.getEntry().getName();
	}

	public void setEntryHost(String value)
	{
		try
		{
			engine.getEntry().setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryPort()
	{
		return engine.getEntry().getValue();
	}

	public void setEntryPort(String value)
	{
		try
		{
			engine.getEntry().setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryUser()
	{
		return engine.getEntry().getType();
	}

	public void setEntryUser(String value)
	{
		try
		{
			engine.getEntry().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryPassword()
	{
		return engine.getEntry().getPath();
	}

	public void setEntryPassword(String value)
	{
		try
		{
			engine.getEntry().setPath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryRealm()
	{
		return engine.getEntry().getFile();
	}

	public void setEntryRealm(String value)
	{
		try
		{
			engine.getEntry().setFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryDomain()
	{
		return engine.getEntry().getMime();
	}

	public void setEntryDomain(String value)
	{
		try
		{
			engine.getEntry().setMime(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryScheme()
	{
		return engine.getEntry().getCharset();
	}

	public void setEntryScheme(String value)
	{
		try
		{
			engine.getEntry().setCharset(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This returns the entry's size field, which is named with the FORMAT_ table (0 to 2).
	 */
	public int getEntryFormat()
	{
		return engine.getEntry().getSize();
	}

	
	public String getEntryFormatName()
	{
		try
		{
			int value = getEntryFormat();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryFormatCode(int value)
	{
		try
		{
			engine.getEntry().setSize(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryFormatName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setEntryFormatCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setEntryFormatCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setEntryFormatCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryOwner()
	{
		return engine.getEntry().getData();
	}

	public void setEntryOwner(String value)
	{
		try
		{
			engine.getEntry().setData(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryToken()
	{
		return engine.getEntry().getEncoding();
	}

	public void setEntryToken(String value)
	{
		try
		{
			engine.getEntry().setEncoding(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntrySecret()
	{
		return engine.getEntry().getTitle();
	}

	public void setEntrySecret(String value)
	{
		try
		{
			engine.getEntry().setTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryNonce()
	{
		return engine.getEntry().getLabel();
	}

	public void setEntryNonce(String value)
	{
		try
		{
			engine.getEntry().setLabel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryDigest()
	{
		return engine.getEntry().getHint();
	}

	public void setEntryDigest(String value)
	{
		try
		{
			engine.getEntry().setHint(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryExtra()
	{
		return engine.getEntry().getDefault();
	}

	public void setEntryExtra(String value)
	{
		try
		{
			engine.getEntry().setDefault(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryNote()
	{
		return engine.getEntry().getOption();
	}

	public void setEntryNote(String value)
	{
		try
		{
			engine.getEntry().setOption(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryTitle()
	{
		return engine.getEntry().getGroup();
	}

	public void setEntryTitle(String value)
	{
		try
		{
			engine.getEntry().setGroup(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryLabel()
	{
		return engine.getEntry().getOrder();
	}

	public void setEntryLabel(String value)
	{
		try
		{
			engine.getEntry().setOrder(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryTag()
	{
		return engine.getEntry().getRank();
	}

	public void setEntryTag(String value)
	{
		try
		{
			engine.getEntry().setRank(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryMark()
	{
		return engine.getEntry().getWeight();
	}

	public void setEntryMark(String value)
	{
		try
		{
			engine.getEntry().setWeight(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryMemo()
	{
		return engine.getEntry().getScore();
	}

	public void setEntryMemo(String value)
	{
		try
		{
			engine.getEntry().setScore(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryStamp()
	{
		return engine.getEntry().getNote();
	}

	public void setEntryStamp(String value)
	{
		try
		{
			engine.getEntry().setNote(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryHint()
	{
		return engine.getEntry().getTag();
	}

	public void setEntryHint(String value)
	{
		try
		{
			engine.getEntry().setTag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryCode()
	{
		return engine.getEntry().getFlag();
	}

	public void setEntryCode(String value)
	{
		try
		{
			engine.getEntry().setFlag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryValue()
	{
		return engine.getEntry().getMode();
	}

	public void setEntryValue(String value)
	{
		try
		{
			engine.getEntry().setMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryText()
	{
		return engine.getEntry().getKind();
	}

	public void setEntryText(String value)
	{
		try
		{
			engine.getEntry().setKind(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This returns the entry's index field, which is named with the FORMAT_ table. Only 0, 1 and 2
	 * can be named.
	 */
	public int getEntryKind()
	{
		return engine.getEntry().getIndex();
	}

	
	public String getEntryKindName()
	{
		try
		{
			int value = getEntryKind();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryKindCode(int value)
	{
		try
		{
			engine.getEntry().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryKindName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setEntryKindCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setEntryKindCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setEntryKindCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryName()
	{
		return engine.getEntry().getLength();
	}

	public void setEntryName(String value)
	{
		try
		{
			engine.getEntry().setLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryData()
	{
		return engine.getEntry().getSummary();
	}

	public void setEntryData(String value)
	{
		try
		{
			engine.getEntry().setSummary(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The entry level is named with the same three-value FORMAT_ table.
	 */
	public int getEntryLevel()
	{
		return engine.getEntry().getLevel();
	}

	
	public String getEntryLevelName()
	{
		try
		{
			int value = getEntryLevel();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryLevelCode(int value)
	{
		try
		{
			engine.getEntry().setLevel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryLevelName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setEntryLevelCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setEntryLevelCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setEntryLevelCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryScope()
	{
		return engine.getEntry().getTitleText();
	}

	public void setEntryScope(String value)
	{
		try
		{
			engine.getEntry().setTitleText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * This returns the entry's title type, which is named with the FORMAT_ table.
	 */
	public int getEntryRank()
	{
		return engine.getEntry().getTitleType();
	}

	
	public String getEntryRankName()
	{
		try
		{
			int value = getEntryRank();

			switch (value)
			{
				case FORMAT_TEXT:
					return "TEXT";
				case FORMAT_HTML:
					return "HTML";
				case FORMAT_XHTML:
					return "XHTML";
				default:
					throw new SqlException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRankCode(int value)
	{
		try
		{
			engine.getEntry().setTitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRankName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new SqlException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("TEXT"))
			{
				setEntryRankCode(FORMAT_TEXT);
			}
			else if (value.equalsIgnoreCase("HTML"))
			{
				setEntryRankCode(FORMAT_HTML);
			}
			else if (value.equalsIgnoreCase("XHTML"))
			{
				setEntryRankCode(FORMAT_XHTML);
			}
			else
			{
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryGroup()
	{
		return engine.getEntry().getUpdated();
	}

	public void setEntryGroup(String value)
	{
		try
		{
			engine.getEntry().setUpdated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This reads and writes the engine's file path, which the constructor sets to an empty string.
	 */
	public String getEntryAddress()
	{
		return engine.getFilePath();
	}

	public void setEntryAddress(String value)
	{
		try
		{
			engine.setFilePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * This reads and writes the engine's default encoding.
	 */
	public String getEntryPath()
	{
		return engine.getDefaultEncoding();
	}

	public void setEntryPath(String value)
	{
		try
		{
			engine.setDefaultEncoding(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntryPair(String name,String value)
	{
		try
		{
			engine.addEntryPair(name,value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntryRecord(String text,String separators)
	{
		try
		{
			engine.addEntryRecord(text,separators);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryLookup(String text)
	{
		try
		{
			return engine.getEntryLookup(text);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryLookup(String value)
	{
		try
		{
			engine.setEntryLookup(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void resetEntries()
	{
		try
		{
			engine.resetEntries();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryMarker(String value)
	{
		try
		{
			engine.setEntryMarker(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryMarkerText(String text)
	{
		try
		{
			return engine.getEntryMarkerText(text);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryMarkerText(String value)
	{
		try
		{
			engine.setEntryMarkerText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void clearEntryMarkers()
	{
		try
		{
			engine.clearEntryMarkers();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRef(String value)
	{
		try
		{
			engine.setEntryRef(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRefName(String value)
	{
		try
		{
			engine.setEntryRefName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRefPath(String value)
	{
		try
		{
			engine.setEntryRefPath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRefText(String value)
	{
		try
		{
			engine.setEntryRefText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void clearEntryRefs()
	{
		try
		{
			engine.clearEntryRefs();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntryRefPair(String name,String value)
	{
		try
		{
			engine.addEntryRefPair(name,value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEntryRefUrl(String value)
	{
		try
		{
			engine.setEntryRefUrl(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The null check guards against a missing engine. dispose is the only cleanup done here, and
	 * the listener is left in place.
	 */
	public void close()
	{
		try
		{
			if (engine != null)
			{
			    engine.dispose();
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * All callbacks from the engine are forwarded unchanged to the current listener. When no
	 * listener is set, they are dropped.
	 */
	@Override
	public void onConnected(int type,String message)
	{
		if (listener != null)
		{
			listener.onConnected(type,message);
		}
	}

	@Override
	public void onConnectionStatus(String name,int value,String info)
	{
		if (listener != null)
		{
		    listener.onConnectionStatus(name,value,info);
		}
	}

	@Override
	public void onDisconnected(int value,String info)
	{
		if (listener != null)
		{
		    listener.onDisconnected(value,info);
		}
	}

	@Override
	public void onEndTransfer(int info)
	{
		if (listener != null)
		{
		    listener.onEndTransfer(info);
		}
	}

	@Override
	public void onError(int type,String message)
	{
		if (listener != null)
		{
			listener.onError(type,message);
		}
	}

	@Override
	public void onHeader(String name,String value)
	{
		if (listener != null)
		{
		    listener.onHeader(name,value);
		}
	}

	@Override
	public void onLog(int type,String name,String message)
	{
		if (listener != null)
		{
		    listener.onLog(type,name,message);
		}
	}

	/**
	 * The boolean array is passed through by reference, so a listener can write into it and the
	 * engine can see the change.
	 */
	@Override
	public void onRedirect(String name,boolean[] tag)
	{
		if (listener != null)
		{
			listener.onRedirect(name,tag);
		}
	}

	@Override
	public void onSetCookie(String name,String code,String domain,String path,String publicKey,boolean hasChanged)
	{
		if (listener != null)
		{
		    listener.onSetCookie(name,code,domain,path,publicKey,hasChanged);
		}
	}

	/**
	 * The byte array and the boolean array are forwarded without copying, so the listener works on
	 * the engine's own arrays.
	 */
	@Override
	public void onServerAuthentication(byte[] type,String code,String domain,String path,boolean[] tag)
	{
		if (listener != null)
		{
		    listener.onServerAuthentication(type,code,domain,path,tag);
		}
	}

	@Override
	public void onSslStatus(String value)
	{
		if (listener != null)
		{
		    listener.onSslStatus(value);
		}
	}

	@Override
	public void onStartTransfer(int value)
	{
		if (listener != null)
		{
		    listener.onStartTransfer(value);
		}
	}

	@Override
	public void onStatus(String name,int type,String message)
	{
		if (listener != null)
		{
		    listener.onStatus(name,type,message);
		}
	}

	/**
	 * The byte array is passed without cloning, unlike the setters above. The listener must copy
	 * it if it keeps the data.
	 */
	@Override
	public void onTransfer(int type,long name,int value,byte[] info)
	{
		if (listener != null)
		{
		    listener.onTransfer(type,name,value,info);
		}
	}
}
