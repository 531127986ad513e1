/*
 * Presents an Atom feed client engine as a flat set of properties and operations. Public methods
 * read or write a value on the AtomFeedClient in engine, on an object the engine returns, or on an
 * element of one of its lists. Those objects are the feed info, the current feed entry, firewall
 * settings, proxy settings and three certificate holders; the lists hold cookies, entries,
 * namespaces and response headers. Integer codes are turned into case-insensitive names and back
 * by paired switch and if-chain methods, and SqlException from the engine is rethrown wrapped in
 * WrappedDriverException. The engine gets this facade as its callback target, and the
 * ProtocolListener3 methods at the end relay its events to an optional ProtocolListener6. The
 * create and clear methods swap whole nested objects, so field accessors act on whichever object
 * the engine holds when they run.
 */
package WelveVex;

public class AtomFeedFacade implements ProtocolListener3
{

	/**
	 * The single engine that every accessor and operation forwards to; it is created in the
	 * constructor and disposed by close.
	 */
	private AtomFeedClient engine = null;

	/**
	 * Codes shared by the enum-style properties. AUTH_* (0 to 6) name request and proxy auth
	 * schemes. FORMAT_* (0 to 2) are the TEXT/HTML/XHTML types of feed and entry fields, and the
	 * proxy SSL mode names reuse them by value. The two groups overlap, since AUTH_BASIC and
	 * FORMAT_TEXT are both 0, so a code only has meaning together with the property it came from.
	 */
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

	/**
	 * Receiver of relayed engine events; it may be null, and then the callbacks at the end of the
	 * class do nothing.
	 */
	private ProtocolListener6 listener = null;

	/**
	 * Builds a facade with no listener and no separate context; engine events are dropped until
	 * setListener supplies a receiver.
	 */
	public AtomFeedFacade()
	{
		this(null);
	}

	/**
	 * Same as the three-argument form with a null context, which makes the facade itself the
	 * context handed to the engine.
	 */
	public AtomFeedFacade(ProtocolListener6 listener)
	{
		this(listener, null);
	}

	/**
	 * Wires the engine to this facade and then applies the defaults. The engine receives this
	 * object first, and its ProtocolListener3 methods relay to listener.
	 */
	public AtomFeedFacade(ProtocolListener6 listener, Object context)
	{
		// Assigned before the engine is built, so relaying already works for anything the engine
		// reports while the defaults below are applied.
		this.listener = listener;

		try
		{
			// A null context is replaced by the facade itself, so this constructor never hands the
			// engine a null context.
			engine = new AtomFeedClient(this, (context == null)?(this):(context));
			// defaults are applied while the engine is flagged as initializing
			engine.initializing = true;

		    // Automatic redirect starts switched off. The redirect policy set just below is 0,
		    // which getRedirectFlagText names NEVER.
		    engine.setAutoRedirect(false);

			
		    // String properties start as empty strings rather than null. The auth scheme starts at
		    // AUTH_BASIC (0), so on a new facade getAuthScheme returns "BASIC".
		    engine.setUrl("");
            engine.setCharset("");
            engine.setAuthScheme(AUTH_BASIC);
            engine.setRedirectPolicy(0);
            engine.setContentType("");
            engine.setPassword("");
            engine.setSlug("");
            
            // Default timeout is 60 and content length is 0; getTimeoutValue and getMaxLengthValue
            // read these back.
            engine.setTimeout(60);
            
            
            engine.setContentLength(0L);
            engine.setFilePath("");
			engine.setUser("");
		}
		catch (SqlException ex)
		{
			
		}
		// Runs after the try even when a default setter threw, because the catch is empty. A
		// failure part way leaves the later defaults unapplied, but the engine still leaves
		// initializing mode.
		engine.initializing = false;
	}


	/**
	 * Replaces the receiver. Each callback reads the field when an event arrives, so the change
	 * applies from the next event on.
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
	 * Writes the engine URL. The try/catch turning SqlException into WrappedDriverException is the
	 * pattern most setters in this class follow.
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

	
	/**
	 * Returns the engine's content array as it comes back; unlike setBody, no copy is made here.
	 */
	public byte[] getBody()
	{
		return engine.getContent();
	}

	/**
	 * The array is cloned before it reaches the engine, so later changes to the caller's array do
	 * not alter the stored content; null passes through as null.
	 */
	public void setBody(byte[] value)
	{
		try
		{
			engine.setContent((value != null)?(value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores whatever StringUtil.copyRange produces from value, startIndex and length; bounds
	 * handling is left to that helper.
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
	 * The argument is encoded through StringUtil.getBytesCharset together with the engine's
	 * charset at the time of the call. setCharset must therefore come first if it is to decide the
	 * bytes stored here.
	 */
	public void setBodyText(String charset)
	{
		try
		{
			engine.setContent(StringUtil.getBytesCharset(charset, engine.getCharset()));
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

	/**
	 * Writes the engine charset that setBodyText reads when it encodes text; the constructor
	 * starts it as an empty string.
	 */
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

	/**
	 * Returns the engine's auth-scheme code (an AUTH_* value); getTimeoutValue reads the timeout.
	 * getAuthScheme derives its name from this value.
	 */
	public int getTimeout()
	{
		return engine.getAuthScheme();
	}

	/**
	 * Maps the code from getTimeout to a name, for example 1 to "DIGEST". A code outside 0 to 6
	 * raises SqlException inside the try, which the catch at once rethrows as
	 * WrappedDriverException.
	 */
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

	/**
	 * Stores the raw code with no range check here. If the engine accepts a code outside 0 to 6,
	 * getAuthScheme will throw when reading it back.
	 */
	public void setAuthSchemeCode(int value)
	{
		try
		{
			engine.setAuthScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive name to code: "ntlm" becomes AUTH_NTLM (4), and "OAuth" becomes 6. Null and
	 * unknown names raise SqlException, which the catch wraps. An engine failure is wrapped inside
	 * setAuthSchemeCode itself.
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
	 * Hands the engine null as its feed info. The feed-info accessors that follow all call through
	 * getFeedInfo, so afterwards they act on whatever the engine returns.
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
	 * Installs a newly constructed AtomFeed as feed info. The feed-info accessors below act on
	 * that object from now on, not on the previous one.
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

	
	/**
	 * Author email of the feed info. getCookieValue and getCookieDomain with their setters cover
	 * the author's name and URI.
	 */
	public String getCookieName()
	{
		return engine.getFeedInfo().getAuthorEmail();
	}

	public void setCookieName(String value)
	{
		try
		{
			engine.getFeedInfo().setAuthorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Author name of the feed info; its setter wraps SqlException like the other feed-info
	 * setters.
	 */
	public String getCookieValue()
	{
		return engine.getFeedInfo().getAuthorName();
	}

	public void setCookieValue(String value)
	{
		try
		{
			engine.getFeedInfo().setAuthorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieDomain()
	{
		return engine.getFeedInfo().getAuthorUri();
	}

	public void setCookieDomain(String value)
	{
		try
		{
			engine.getFeedInfo().setAuthorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The path, expiration and comment accessors cover the label, scheme and term of the feed
	 * category.
	 */
	public String getCookiePath()
	{
		return engine.getFeedInfo().getCategoryLabel();
	}

	public void setCookiePath(String value)
	{
		try
		{
			engine.getFeedInfo().setCategoryLabel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieExpiration()
	{
		return engine.getFeedInfo().getCategoryScheme();
	}

	public void setCookieExpiration(String value)
	{
		try
		{
			engine.getFeedInfo().setCategoryScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieComment()
	{
		return engine.getFeedInfo().getCategoryTerm();
	}

	public void setCookieComment(String value)
	{
		try
		{
			engine.getFeedInfo().setCategoryTerm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The name-list, secure and version accessors cover the email, name and URI of the feed
	 * contributor.
	 */
	public String getCookieNameList()
	{
		return engine.getFeedInfo().getContributorEmail();
	}

	public void setCookieNameList(String value)
	{
		try
		{
			engine.getFeedInfo().setContributorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getCookieSecure()
	{
		return engine.getFeedInfo().getContributorName();
	}

	public void setCookieSecure(String value)
	{
		try
		{
			engine.getFeedInfo().setContributorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieVersion()
	{
		return engine.getFeedInfo().getContributorUri();
	}

	public void setCookieVersion(String value)
	{
		try
		{
			engine.getFeedInfo().setContributorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Generator of the feed info; setRequestHeader writes the same field.
	 */
	public String getRequestHeader()
	{
		return engine.getFeedInfo().getGenerator();
	}

	public void setRequestHeader(String value)
	{
		try
		{
			engine.getFeedInfo().setGenerator(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The firewall host and firewall user accessors cover the feed's icon and id.
	 */
	public String getFirewallHost()
	{
		return engine.getFeedInfo().getIcon();
	}

	public void setFirewallHost(String value)
	{
		try
		{
			engine.getFeedInfo().setIcon(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallUser()
	{
		return engine.getFeedInfo().getId();
	}

	public void setFirewallUser(String value)
	{
		try
		{
			engine.getFeedInfo().setId(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The firewall password and port accessors, with the proxy host, user, password and port
	 * accessors after them, cover the feed link's href, hreflang, length, rel, title and type, in
	 * that order.
	 */
	public String getFirewallPassword()
	{
		return engine.getFeedInfo().getLinkHref();
	}

	public void setFirewallPassword(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkHref(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFirewallPort()
	{
		return engine.getFeedInfo().getLinkHreflang();
	}

	public void setFirewallPort(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkHreflang(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyHost()
	{
		return engine.getFeedInfo().getLinkLength();
	}

	public void setProxyHost(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyUser()
	{
		return engine.getFeedInfo().getLinkRel();
	}

	public void setProxyUser(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkRel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyPassword()
	{
		return engine.getFeedInfo().getLinkTitle();
	}

	public void setProxyPassword(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getProxyPort()
	{
		return engine.getFeedInfo().getLinkType();
	}

	public void setProxyPort(String value)
	{
		try
		{
			engine.getFeedInfo().setLinkType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Logo of the feed info; the follow-redirects accessors below cover its rights text.
	 */
	public String getProxyScheme()
	{
		return engine.getFeedInfo().getLogo();
	}

	public void setProxyScheme(String value)
	{
		try
		{
			engine.getFeedInfo().setLogo(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFollowRedirects()
	{
		return engine.getFeedInfo().getRights();
	}

	public void setFollowRedirects(String value)
	{
		try
		{
			engine.getFeedInfo().setRights(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Rights type code of the feed info. It is one of FORMAT_* when it was set through
	 * setFirewallTypeName.
	 */
	public int getFirewallType()
	{
		return engine.getFeedInfo().getRightsType();
	}

	
	/**
	 * Names the rights type: 0 gives TEXT, 1 HTML and 2 XHTML, and any other code comes out as a
	 * WrappedDriverException.
	 */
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
	 * Sets the rights type code with no range check here; setFirewallTypeName is the name-based
	 * route and calls this.
	 */
	public void setFollowRedirectsCode(int value)
	{
		try
		{
			engine.getFeedInfo().setRightsType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive name to rights type code, for example "xhtml" stores 2. Null or an unknown
	 * name is rejected before the feed info is touched.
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

	
	/**
	 * Subtitle text of the feed info. The proxy type accessors below carry its type code.
	 */
	public String getProxyAuthScheme()
	{
		return engine.getFeedInfo().getSubtitle();
	}

	public void setProxyAuthScheme(String value)
	{
		try
		{
			engine.getFeedInfo().setSubtitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyTypeCode()
	{
		return engine.getFeedInfo().getSubtitleType();
	}

	/**
	 * Same three-way mapping as getFirewallTypeName, applied to the subtitle type.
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
			engine.getFeedInfo().setSubtitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive subtitle type name to code, for example "Html" stores FORMAT_HTML, that is
	 * 1.
	 */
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

	
	/**
	 * Title text of the feed info. The SSL version accessors below carry its title type code.
	 */
	public String getSslProvider()
	{
		return engine.getFeedInfo().getTitle();
	}

	public void setSslProvider(String value)
	{
		try
		{
			engine.getFeedInfo().setTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSslVersion()
	{
		return engine.getFeedInfo().getTitleType();
	}

	
	/**
	 * Names the feed title type using the FORMAT_* codes; codes other than 0, 1 and 2 are reported
	 * as invalid.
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
			engine.getFeedInfo().setTitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive title type name to code; null and unknown names raise SqlException, which
	 * is wrapped.
	 */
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

	
	/**
	 * Updated value of the feed info, stored and returned as a string.
	 */
	public String getSslCertStore()
	{
		return engine.getFeedInfo().getUpdated();
	}

	public void setSslCertStore(String value)
	{
		try
		{
			engine.getFeedInfo().setUpdated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Reports engine.isConnected(). setFollowingCookies calls engine.setFlag, which is a different
	 * engine call, so a value written there need not be what this returns.
	 */
	public boolean isFollowingCookies()
	{
		return engine.isConnected();
	}

	public void setFollowingCookies(boolean value)
	{
		try
		{
			engine.setFlag(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * User agent of the engine, passed straight through in both directions.
	 */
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
	 * Cookie list operations on engine.getCookies(). The index goes to the list with no range
	 * check here, and these list calls are not inside a try.
	 */
	public void removeHeaderAt(int index)
	{
		engine.getCookies().removeElementAt(index);
	}

	public void clearHeaders()
	{
		engine.getCookies().clear();
	}

	/**
	 * Appends a Cookie built with no arguments. The two-argument overload and addEntryPair both
	 * append Cookie(name, value); addEntryPair also wraps SqlException.
	 */
	public void addHeader()
	{
		engine.getCookies().add(new Cookie());
	}

	public void addHeader(String name,String value)
	{
		engine.getCookies().add(new Cookie(name,value));
	}

	public int getHeaderCount()
	{
		return engine.getCookies().size();
	}

	/**
	 * Every indexed getter casts the element to Cookie, so an element of another type in this list
	 * fails with ClassCastException.
	 */
	public String getHeaderName(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getName();
	}

	public String getHeaderValue(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getValue();
	}

	/**
	 * Returns the same cookie name as getHeaderName; setHeaderField is the setter for it.
	 */
	public String getHeaderField(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getName();
	}

	public void setHeaderField(int index,String value)
	{
		try
		{
			((Cookie)engine.getCookies().elementAt(index)).setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Path of the cookie at index; no method in this class writes it.
	 */
	public String getHeaderNameAt(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getPath();
	}

	/**
	 * Secure flag of the cookie at index; read-only in this class.
	 */
	public boolean isHeaderFlag(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).isSecure();
	}

	
	/**
	 * Same value as getHeaderValue; setHeaderText writes it on the cookie at index.
	 */
	public String getHeaderText(int index)
	{
		return ((Cookie)engine.getCookies().elementAt(index)).getValue();
	}

	public void setHeaderText(int index,String value)
	{
		try
		{
			((Cookie)engine.getCookies().elementAt(index)).setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Operations on the engine's entries list of AtomEntry objects. Indexes go to the list
	 * unchecked, and the add, remove, clear and count calls are not wrapped in a try.
	 */
	public void removeFieldAt(int index)
	{
		engine.getEntries().removeElementAt(index);
	}

	public void clearFields()
	{
		engine.getEntries().clear();
	}

	/**
	 * The addField overloads differ only in how many strings they pass to the AtomEntry
	 * constructor: none, one, two or three. How those strings are used is decided by AtomEntry.
	 */
	public void addField()
	{
		engine.getEntries().add(new AtomEntry());
	}

	public void addField(String name)
	{
		engine.getEntries().add(new AtomEntry(name));
	}

	public void addField(String name,String value)
	{
		engine.getEntries().add(new AtomEntry(name,value));
	}

	public void addField(String name,String value,String type)
	{
		engine.getEntries().add(new AtomEntry(name,value,type));
	}

	public int getFieldCount()
	{
		return engine.getEntries().size();
	}

	/**
	 * Indexed entry accessors cast the list element to AtomEntry and read or write one of its
	 * fields, here the author email. Their setters wrap SqlException.
	 */
	public String getFieldName(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getAuthorEmail();
	}

	public void setFieldName(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setAuthorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Author name of the entry at index; getFieldType and setFieldType cover the author URI.
	 */
	public String getFieldValue(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getAuthorName();
	}

	public void setFieldValue(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setAuthorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getFieldType(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getAuthorUri();
	}

	public void setFieldType(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setAuthorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The path, file and mime accessors cover the category label, scheme and term of the entry at
	 * index.
	 */
	public String getFieldPath(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getCategoryLabel();
	}

	public void setFieldPath(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setCategoryLabel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldFile(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getCategoryScheme();
	}

	public void setFieldFile(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setCategoryScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldMime(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getCategoryTerm();
	}

	public void setFieldMime(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setCategoryTerm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Content text of the entry at index; getFieldSize and setFieldSize carry its content type
	 * code.
	 */
	public String getFieldCharset(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getContent();
	}

	public void setFieldCharset(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setContent(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Content type code of the entry at index, passed as a raw int. This is the field
	 * getEntryFormatName names TEXT/HTML/XHTML for the current feed entry; list entries have no
	 * name mapping here.
	 */
	public int getFieldSize(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getContentType();
	}

	public void setFieldSize(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setContentType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The data, encoding and label accessors cover the contributor email, name and URI of the
	 * entry at index.
	 */
	public String getFieldData(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getContributorEmail();
	}

	public void setFieldData(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setContributorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldEncoding(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getContributorName();
	}

	public void setFieldEncoding(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setContributorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldTitle(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getTitle();
	}

	public void setFieldTitle(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldLabel(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getContributorUri();
	}

	public void setFieldLabel(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setContributorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldHint(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getCopyright();
	}

	public void setFieldHint(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setCopyright(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldDefault(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getCreated();
	}

	public void setFieldDefault(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setCreated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldOption(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getId();
	}

	public void setFieldOption(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setId(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldGroup(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getIssued();
	}

	public void setFieldGroup(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setIssued(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The order, rank, weight, score, note and tag accessors cover the entry link's href,
	 * hreflang, length, rel, title and type.
	 */
	public String getFieldOrder(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkHref();
	}

	public void setFieldOrder(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkHref(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldRank(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkHreflang();
	}

	public void setFieldRank(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkHreflang(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldWeight(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkLength();
	}

	public void setFieldWeight(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldScore(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkRel();
	}

	public void setFieldScore(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkRel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldNote(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkTitle();
	}

	public void setFieldNote(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldTag(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getLinkType();
	}

	public void setFieldTag(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setLinkType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The flag, mode and kind accessors cover the modified, published and rights fields of the
	 * entry at index.
	 */
	public String getFieldFlag(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getModified();
	}

	public void setFieldFlag(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setModified(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldMode(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getPublished();
	}

	public void setFieldMode(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setPublished(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldKind(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getRights();
	}

	public void setFieldKind(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setRights(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Rights type code of the entry at index, raw int with no name mapping in this class.
	 */
	public int getFieldIndex(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getRightsType();
	}

	public void setFieldIndex(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setRightsType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Source of the entry at index; getFieldSummary and its setter cover the summary text.
	 */
	public String getFieldLength(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getSource();
	}

	public void setFieldLength(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setSource(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getFieldSummary(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getSummary();
	}

	public void setFieldSummary(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setSummary(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Summary type code of the entry at index, read and written as a raw int.
	 */
	public int getFieldLevel(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getSummaryType();
	}

	public void setFieldLevel(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setSummaryType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Serialises the whole entry with toXmlString rather than reading one field. setFieldTitleText
	 * passes a string to that entry's parseXml.
	 */
	public String getFieldTitleText(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).toXmlString();
	}

	public void setFieldTitleText(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).parseXml(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Title type code of the entry at index; getFieldTitle and setFieldTitle carry the title text
	 * itself.
	 */
	public int getFieldTitleType(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getTitleType();
	}

	public void setFieldTitleType(int index,int value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setTitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Updated value of the entry at index, as a string.
	 */
	public String getFieldUpdated(int index)
	{
		return ((AtomEntry)engine.getEntries().elementAt(index)).getUpdated();
	}

	public void setFieldUpdated(int index,String value)
	{
		try
		{
			((AtomEntry)engine.getEntries().elementAt(index)).setUpdated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Gives the engine null firewall settings. clearPartsList is the method that installs a new
	 * FirewallSettings object.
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

	/**
	 * Enabled flag of the firewall settings. Every firewall accessor here calls through
	 * getFirewallSettings, so it acts on the object installed last.
	 */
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
	 * Returns the firewall type code held by the firewall settings; getPartsTypeName turns it into
	 * a name.
	 */
	public int getPartsCount()
	{
		return engine.getFirewallSettings().getType();
	}

	
	/**
	 * Codes 0 to 3 map to NONE, TUNNEL, SOCKS4 and SOCKS5, and SOCKS4A sits at 10. A code in the
	 * gap, such as 4, comes out as a WrappedDriverException.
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

	/**
	 * Writes the firewall type code with no range check here; setPartsTypeName is the name-based
	 * route.
	 */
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
	 * Inverse of getPartsTypeName: "socks4a" stores 10 and "Tunnel" stores 1. The match ignores
	 * case, and null or any other name is rejected.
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

	
	/**
	 * Firewall host. The value, size and file accessors below carry the firewall password, port
	 * and user.
	 */
	public String getPartsName()
	{
		return engine.getFirewallSettings().getHost();
	}

	public void setPartsName(String value)
	{
		try
		{
			engine.getFirewallSettings().setHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getPartsValue()
	{
		return engine.getFirewallSettings().getPassword();
	}

	public void setPartsValue(String value)
	{
		try
		{
			engine.getFirewallSettings().setPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getPartsSize()
	{
		return engine.getFirewallSettings().getPort();
	}

	public void setPartsSize(int value)
	{
		try
		{
			engine.getFirewallSettings().setPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getPartsFile()
	{
		return engine.getFirewallSettings().getUser();
	}

	public void setPartsFile(String value)
	{
		try
		{
			engine.getFirewallSettings().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Redirect policy code of the engine; it is 0 right after construction.
	 */
	public int getRedirectFlag()
	{
		return engine.getRedirectPolicy();
	}

	/**
	 * 0 is NEVER, 1 ALWAYS and 2 SAME_SCHEME; any other code is reported as invalid through
	 * WrappedDriverException.
	 */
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
			engine.setRedirectPolicy(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive redirect name to code, for example "same_scheme" stores 2; null and unknown
	 * names are rejected.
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

	/**
	 * Reports engine.isPending(); nothing in this class sets it.
	 */
	public boolean isRetrying()
	{
		return engine.isPending();
	}

	
	/**
	 * Location value of the engine, read and written without conversion.
	 */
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

	
	/**
	 * Content type of the engine; getContentType further down returns the same engine value.
	 */
	public String getRequestLine()
	{
		return engine.getContentType();
	}

	public void setRequestLine(String value)
	{
		try
		{
			engine.setContentType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Response body text of the engine; getBodyText returns the same value, and setResponseText
	 * writes it.
	 */
	public String getResponseText()
	{
		return engine.getResponseBody();
	}

	public void setResponseText(String value)
	{
		try
		{
			engine.setResponseBody(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Operations on the engine's namespace list of XmlNamespace objects, with the same unchecked
	 * indexing and no try as the other list helpers.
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

	/**
	 * Appends XmlNamespace(name, value); addEntryRecord is another route into the engine, through
	 * engine.addNamespace.
	 */
	public void addCookieEntry(String name,String value)
	{
		engine.getNamespaces().add(new XmlNamespace(name,value));
	}

	public int getCookieEntryCount()
	{
		return engine.getNamespaces().size();
	}

	/**
	 * URI of the namespace at index; getCookieEntryValue and setCookieEntryValue carry its prefix.
	 */
	public String getCookieEntryName(int index)
	{
		return ((XmlNamespace)engine.getNamespaces().elementAt(index)).getUri();
	}

	public void setCookieEntryName(int index,String value)
	{
		try
		{
			((XmlNamespace)engine.getNamespaces().elementAt(index)).setUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieEntryValue(int index)
	{
		return ((XmlNamespace)engine.getNamespaces().elementAt(index)).getPrefix();
	}

	public void setCookieEntryValue(int index,String value)
	{
		try
		{
			((XmlNamespace)engine.getNamespaces().elementAt(index)).setPrefix(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getValue(); setCookieHeader writes it through engine.setValue.
	 */
	public String getCookieHeader()
	{
		return engine.getValue();
	}

	public void setCookieHeader(String value)
	{
		try
		{
			engine.setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Response headers are read straight from the engine's responseHeaders field rather than
	 * through a getter, and their elements are cast to HeaderField.
	 */
	public int getHeaderCountOfCookies()
	{
		return engine.responseHeaders.size();
	}

	public String getCookieEntryDomain(int index)
	{
		return ((HeaderField)engine.responseHeaders.elementAt(index)).getName();
	}

	/**
	 * Renames the header at index, wrapping SqlException; setCookieEntryPath writes that header's
	 * value.
	 */
	public void setCookieEntryDomain(int index,String value)
	{
		try
		{
			((HeaderField)engine.responseHeaders.elementAt(index)).setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getCookieEntryPath(int index)
	{
		return ((HeaderField)engine.responseHeaders.elementAt(index)).getValue();
	}

	public void setCookieEntryPath(int index,String value)
	{
		try
		{
			((HeaderField)engine.responseHeaders.elementAt(index)).setValue(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Engine password, which the constructor starts as an empty string.
	 */
	public String getCookieVersionText()
	{
		return engine.getPassword();
	}

	public void setCookieVersionText(String value)
	{
		try
		{
			engine.setPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Sets the engine's proxy to null. The proxy accessors below call through getProxy, so they
	 * act on whatever object is installed at the time.
	 */
	public void clearProxySettings()
	{
		try
		{
			engine.setProxy((ProxySettings)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The three setProxySettings overloads install a new ProxySettings built from no arguments,
	 * from host and port, or from host, port, user and password.
	 */
	public void setProxySettings()
	{
		try
		{
			engine.setProxy(new ProxySettings());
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
			engine.setProxy(new ProxySettings(host,port));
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
			engine.setProxy(new ProxySettings(host,port,user,password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Auth scheme code of the proxy settings, in the AUTH_* numbering.
	 */
	public int getProxyAuthCode()
	{
		return engine.getProxy().getAuthScheme();
	}

	/**
	 * Like getAuthScheme but without an OAUTH case: codes 0 to 5 get names, and a stored 6 is
	 * reported as invalid.
	 */
	public String getProxyAuthName()
	{
		try
		{
			int value = getProxyAuthCode();

			switch (value)
			{
				case AtomFeedFacade.AUTH_BASIC:
					return "BASIC";
				case AtomFeedFacade.AUTH_DIGEST:
					return "DIGEST";
				case AtomFeedFacade.AUTH_PROPRIETARY:
					return "PROPRIETARY";
				case AtomFeedFacade.AUTH_NONE:
					return "NONE";
				case AtomFeedFacade.AUTH_NTLM:
					return "NTLM";
				case AtomFeedFacade.AUTH_NEGOTIATE:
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
			engine.getProxy().setAuthScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Accepts the six names getProxyAuthName produces; "OAUTH" falls into the invalid branch here,
	 * whereas setAuthScheme accepts it.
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
				setProxyAuthCode(AtomFeedFacade.AUTH_BASIC);
			}
			else if (value.equalsIgnoreCase("DIGEST"))
			{
				setProxyAuthCode(AtomFeedFacade.AUTH_DIGEST);
			}
			else if (value.equalsIgnoreCase("PROPRIETARY"))
			{
				setProxyAuthCode(AtomFeedFacade.AUTH_PROPRIETARY);
			}
			else if (value.equalsIgnoreCase("NONE"))
			{
				setProxyAuthCode(AtomFeedFacade.AUTH_NONE);
			}
			else if (value.equalsIgnoreCase("NTLM"))
			{
				setProxyAuthCode(AtomFeedFacade.AUTH_NTLM);
			}
			else if (value.equalsIgnoreCase("NEGOTIATE"))
			{
				setProxyAuthCode(AtomFeedFacade.AUTH_NEGOTIATE);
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
	 * Reads the auto-detect flag of the proxy settings; setProxyAuthEnabled writes it.
	 */
	public boolean isProxyAuthEnabled()
	{
		return engine.getProxy().isAutoDetect();
	}

	public void setProxyAuthEnabled(boolean value)
	{
		try
		{
			engine.getProxy().setAutoDetect(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host of the proxy settings; the port, user and realm accessors below work the same way.
	 */
	public String getProxyAuthHost()
	{
		return engine.getProxy().getHost();
	}

	public void setProxyAuthHost(String value)
	{
		try
		{
			engine.getProxy().setHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyAuthPort()
	{
		return engine.getProxy().getPort();
	}

	public void setProxyAuthPort(int value)
	{
		try
		{
			engine.getProxy().setPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyAuthUser()
	{
		return engine.getProxy().getUser();
	}

	public void setProxyAuthUser(String value)
	{
		try
		{
			engine.getProxy().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * SSL mode code of the proxy settings.
	 */
	public int getProxyAuthType()
	{
		return engine.getProxy().getSslMode();
	}

	/**
	 * Reuses the FORMAT_* values as codes: 0 is AUTOMATIC, 1 ALWAYS, 2 NEVER and 3 TUNNEL.
	 * Changing the FORMAT_* values would shift these names too.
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
			engine.getProxy().setSslMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Writes the same 0 to 3 codes as getProxyAuthTypeName reads, for example "never" stores
	 * FORMAT_XHTML, that is 2.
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
		return engine.getProxy().getRealm();
	}

	public void setProxyAuthRealm(String value)
	{
		try
		{
			engine.getProxy().setRealm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Reads the request header named Referer through engine.getHeader; setProxyAuthToken writes
	 * the same header.
	 */
	public String getProxyAuthToken()
	{
		return engine.getHeader("Referer");
	}

	public void setProxyAuthToken(String value)
	{
		try
		{
			engine.setHeader("Referer", value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Slug of the engine, an empty string after construction.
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
	 * Removes the engine's key material by passing null; the setKeyMaterial overloads install a
	 * new CertificateHolder instead.
	 */
	public void clearKeyMaterial()
	{
		try
		{
			engine.setKeyMaterial((CertificateHolder)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The setKeyMaterial overloads map one to one onto CertificateHolder constructors: no
	 * arguments, a single string, a single array, or a key type with a file or array, a password,
	 * and an alias, tag or second array.
	 */
	public void setKeyMaterial()
	{
		try
		{
			engine.setKeyMaterial(new CertificateHolder());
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
			engine.setKeyMaterial(new CertificateHolder(secret));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Byte arrays are cloned before a CertificateHolder is built from them, so the stored material does
	 * not change when the caller's array changes. Null arrays are passed through unchanged.
	 */
	public void setKeyMaterial(byte[] value)
	{
		try
		{
			engine.setKeyMaterial(new CertificateHolder((value != null)?(value.clone()):(null)));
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
			engine.setKeyMaterial(new CertificateHolder(keyType,file,password,alias));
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
			engine.setKeyMaterial(new CertificateHolder(keyType,file,password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The array argument is cloned before use, while file and password are passed unchanged.
	 */
	public void setKeyMaterial(int keyType,String file,String password,byte[] value)
	{
		try
		{
			engine.setKeyMaterial(new CertificateHolder(keyType,file,password,(value != null)?(value.clone()):(null)));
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
			engine.setKeyMaterial(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,alias));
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
			engine.setKeyMaterial(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,alias,tag));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently, and either may be null.
	 */
	public void setKeyMaterial(int keyType,byte[] value,String password,byte[] classProvider)
	{
		try
		{
			engine.setKeyMaterial(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,(classProvider != null)?(classProvider.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Key material accessors call through getKeyMaterial, so they act on the holder installed
	 * last. The byte getters return the holder's array as it comes back, while the byte setters
	 * clone their argument.
	 */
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
			engine.getKeyMaterial().setBytes((value != null)?(value.clone()):(null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice StringUtil.copyRange produces; bounds handling belongs to that helper.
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
	 * Encodes the argument with String.getBytes(), the platform default charset, unlike
	 * setBodyText, which uses the engine charset. A null argument throws NullPointerException
	 * before the holder is reached.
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

	/**
	 * Writes through setIssuerName, while getKeyMaterialIssuer reads getIssuer.
	 */
	public void setKeyMaterialIssuer(String value)
	{
		try
		{
			engine.getKeyMaterial().setIssuerName(value);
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

	/**
	 * Writes through setThumbprint, while the getter above reads getFingerprint.
	 */
	public void setKeyMaterialFingerprint(String value)
	{
		try
		{
			engine.getKeyMaterial().setThumbprint(value);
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
		return engine.getKeyMaterial().getNotBefore();
	}

	
	public String getKeyMaterialEnd()
	{
		return engine.getKeyMaterial().getNotAfter();
	}

	
	public byte[] getKeyMaterialRaw()
	{
		return engine.getKeyMaterial().getRaw();
	}

	public void setKeyMaterialRaw(byte[] value)
	{
		try
		{
			engine.getKeyMaterial().setRaw((value != null)?(value.clone()):(null));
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

	/**
	 * Same platform-default encoding as setKeyMaterialText, but the bytes go to setRaw.
	 */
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

	/**
	 * Store type code of the key material holder.
	 */
	public int getKeyMaterialType()
	{
		return engine.getKeyMaterial().getStoreType();
	}

	
	/**
	 * Codes 0 to 22 have names and AUTO is 99, so 3 gives PFXBLOB; 23 to 98 and negative codes are
	 * reported as invalid.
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
			engine.getKeyMaterial().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Linear case-insensitive search over the 24 names, for example "jwkblob" stores 19. The same
	 * table appears in the key info and signing key methods, so a new store type must be added to
	 * all six mapping methods.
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
		return engine.getKeyMaterial().getDate();
	}

	
	public String getKeyMaterialFinish()
	{
		return engine.getKeyMaterial().getExpiry();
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
	 * Second CertificateHolder slot, which the engine keeps apart from key material through
	 * setKeyInfo and getKeyInfo. This method clears it, the setKeyMaterialInfo overloads install
	 * it, and the getKeyInfo* accessors read it.
	 */
	public void clearKeyMaterialInfo()
	{
		try
		{
			engine.setKeyInfo((CertificateHolder)null);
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
			engine.setKeyInfo(new CertificateHolder());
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
			engine.setKeyInfo(new CertificateHolder(secret));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Clones the array before building the holder, so the caller's array can change afterwards
	 * without affecting it.
	 */
	public void setKeyMaterialInfo(byte[] value)
	{
		try
		{
			engine.setKeyInfo(new CertificateHolder((value != null)?(value.clone()):(null)));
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
			engine.setKeyInfo(new CertificateHolder(keyType,file,password,alias));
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
			engine.setKeyInfo(new CertificateHolder(keyType,file,password,alias,tag));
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
			engine.setKeyInfo(new CertificateHolder(keyType,file,password,(value != null)?(value.clone()):(null)));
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
			engine.setKeyInfo(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,alias));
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
			engine.setKeyInfo(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,alias,tag));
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
			// Both arrays are cloned independently before the holder is built.
			engine.setKeyInfo(new CertificateHolder(keyType,(value != null)?(value.clone()):(null),password,(classProvider != null)?(classProvider.clone()):(null)));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Key info accessors call through getKeyInfo and mirror the key material accessors field for
	 * field.
	 */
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
			engine.getKeyInfo().setBytes((value != null)?(value.clone()):(null));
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
	 * Encodes with the platform default charset through String.getBytes(); a null argument throws
	 * before the holder is reached.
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

	/**
	 * Writes through setIssuerName; setKeyInfoFingerprint likewise writes through setThumbprint.
	 */
	public void setKeyInfoIssuer(String value)
	{
		try
		{
			engine.getKeyInfo().setIssuerName(value);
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
			engine.getKeyInfo().setThumbprint(value);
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
		return engine.getKeyInfo().getNotBefore();
	}

	
	public String getKeyInfoEnd()
	{
		return engine.getKeyInfo().getNotAfter();
	}

	
	public byte[] getKeyInfoRaw()
	{
		return engine.getKeyInfo().getRaw();
	}

	public void setKeyInfoRaw(byte[] value)
	{
		try
		{
			engine.getKeyInfo().setRaw((value != null)?(value.clone()):(null));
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
		return engine.getKeyInfo().getStoreType();
	}

	
	/**
	 * Same 24-entry table as getKeyMaterialTypeName, applied to the key info holder.
	 */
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
			engine.getKeyInfo().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Same case-insensitive table as setKeyMaterialTypeName; for example "auto" stores 99.
	 */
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
		return engine.getKeyInfo().getDate();
	}

	
	public String getKeyInfoFinish()
	{
		return engine.getKeyInfo().getExpiry();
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
	 * Signing key accessors act on engine.getSigningKey(). No method in this class installs or
	 * clears that holder, so these accessors only change fields of the object the engine supplies.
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
			engine.getSigningKey().setBytes((value != null)?(value.clone()):(null));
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
	 * Platform-default encoding through String.getBytes(), as in the other certificate text
	 * setters.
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
			engine.getSigningKey().setIssuerName(value);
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
			engine.getSigningKey().setThumbprint(value);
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
		return engine.getSigningKey().getNotBefore();
	}

	
	public String getSigningEnd()
	{
		return engine.getSigningKey().getNotAfter();
	}

	
	public byte[] getSigningRaw()
	{
		return engine.getSigningKey().getRaw();
	}

	public void setSigningRaw(byte[] value)
	{
		try
		{
			engine.getSigningKey().setRaw((value != null)?(value.clone()):(null));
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
		return engine.getSigningKey().getStoreType();
	}

	
	/**
	 * Same 24-entry store type table, applied to the signing key.
	 */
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
			engine.getSigningKey().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Case-insensitive name to signing store type, for example "p7bfile" stores 11; null and
	 * unknown names are rejected.
	 */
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
		return engine.getSigningKey().getDate();
	}

	
	public String getSigningFinish()
	{
		return engine.getSigningKey().getExpiry();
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
	 * Timeout of the engine, 60 after construction; getTimeout above returns the auth scheme
	 * instead.
	 */
	public int getTimeoutValue()
	{
		return engine.getTimeout();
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

	
	/**
	 * Reads engine.getBody(), which is a different engine call from getBody's getContent and
	 * getBodyBytes's getPayload.
	 */
	public byte[] getMessageBytes()
	{
		return engine.getBody();
	}

	/**
	 * Content length of the engine, a long starting at 0.
	 */
	public long getMaxLengthValue()
	{
		return engine.getContentLength();
	}

	public void setMaxLengthValue(long value)
	{
		try
		{
			engine.setContentLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Returns engine.getResponseHeaderText().
	 */
	public String getMessageText()
	{
		return engine.getResponseHeaderText();
	}

	/**
	 * Single current entry on the engine, separate from the entries list. clearEntry gives it
	 * null, and the addEntry overloads install a new AtomEntry built from their arguments.
	 */
	public void clearEntry()
	{
		try
		{
			engine.setFeedEntry((AtomEntry)null);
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
			engine.setFeedEntry(new AtomEntry());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void addEntry(String text)
	{
		try
		{
			engine.setFeedEntry(new AtomEntry(text));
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
			engine.setFeedEntry(new AtomEntry(name,value));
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
			engine.setFeedEntry(new AtomEntry(name,value,format));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Current-entry accessors call through getFeedEntry. Where they overlap with the list-entry
	 * accessors they map to the same fields, for example author email here and in getFieldName.
	 */
	public String getEntryHost()
	{
		return engine.getFeedEntry().getAuthorEmail();
	}

	public void setEntryHost(String value)
	{
		try
		{
			engine.getFeedEntry().setAuthorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryPort()
	{
		return engine.getFeedEntry().getAuthorName();
	}

	public void setEntryPort(String value)
	{
		try
		{
			engine.getFeedEntry().setAuthorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryUser()
	{
		return engine.getFeedEntry().getAuthorUri();
	}

	public void setEntryUser(String value)
	{
		try
		{
			engine.getFeedEntry().setAuthorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The password, realm and domain accessors cover the category label, scheme and term of the
	 * current entry.
	 */
	public String getEntryPassword()
	{
		return engine.getFeedEntry().getCategoryLabel();
	}

	public void setEntryPassword(String value)
	{
		try
		{
			engine.getFeedEntry().setCategoryLabel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryRealm()
	{
		return engine.getFeedEntry().getCategoryScheme();
	}

	public void setEntryRealm(String value)
	{
		try
		{
			engine.getFeedEntry().setCategoryScheme(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryDomain()
	{
		return engine.getFeedEntry().getCategoryTerm();
	}

	public void setEntryDomain(String value)
	{
		try
		{
			engine.getFeedEntry().setCategoryTerm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Content text of the current entry; getEntryFormat carries its type code.
	 */
	public String getEntryScheme()
	{
		return engine.getFeedEntry().getContent();
	}

	public void setEntryScheme(String value)
	{
		try
		{
			engine.getFeedEntry().setContent(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getEntryFormat()
	{
		return engine.getFeedEntry().getContentType();
	}

	
	/**
	 * Names the content type of the current entry: 0 TEXT, 1 HTML, 2 XHTML, any other code
	 * reported as invalid.
	 */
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
			engine.getFeedEntry().setContentType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive name to content type code for the current entry, for example "text" stores
	 * 0.
	 */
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

	
	/**
	 * The owner, token and nonce accessors cover the contributor email, name and URI, and
	 * getEntrySecret reads the title.
	 */
	public String getEntryOwner()
	{
		return engine.getFeedEntry().getContributorEmail();
	}

	public void setEntryOwner(String value)
	{
		try
		{
			engine.getFeedEntry().setContributorEmail(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryToken()
	{
		return engine.getFeedEntry().getContributorName();
	}

	public void setEntryToken(String value)
	{
		try
		{
			engine.getFeedEntry().setContributorName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntrySecret()
	{
		return engine.getFeedEntry().getTitle();
	}

	public void setEntrySecret(String value)
	{
		try
		{
			engine.getFeedEntry().setTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryNonce()
	{
		return engine.getFeedEntry().getContributorUri();
	}

	public void setEntryNonce(String value)
	{
		try
		{
			engine.getFeedEntry().setContributorUri(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryDigest()
	{
		return engine.getFeedEntry().getCopyright();
	}

	public void setEntryDigest(String value)
	{
		try
		{
			engine.getFeedEntry().setCopyright(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryExtra()
	{
		return engine.getFeedEntry().getCreated();
	}

	public void setEntryExtra(String value)
	{
		try
		{
			engine.getFeedEntry().setCreated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryNote()
	{
		return engine.getFeedEntry().getId();
	}

	public void setEntryNote(String value)
	{
		try
		{
			engine.getFeedEntry().setId(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryTitle()
	{
		return engine.getFeedEntry().getIssued();
	}

	public void setEntryTitle(String value)
	{
		try
		{
			engine.getFeedEntry().setIssued(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The label, tag, mark, memo, stamp and hint accessors cover the link's href, hreflang,
	 * length, rel, title and type.
	 */
	public String getEntryLabel()
	{
		return engine.getFeedEntry().getLinkHref();
	}

	public void setEntryLabel(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkHref(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryTag()
	{
		return engine.getFeedEntry().getLinkHreflang();
	}

	public void setEntryTag(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkHreflang(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryMark()
	{
		return engine.getFeedEntry().getLinkLength();
	}

	public void setEntryMark(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkLength(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryMemo()
	{
		return engine.getFeedEntry().getLinkRel();
	}

	public void setEntryMemo(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkRel(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryStamp()
	{
		return engine.getFeedEntry().getLinkTitle();
	}

	public void setEntryStamp(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkTitle(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryHint()
	{
		return engine.getFeedEntry().getLinkType();
	}

	public void setEntryHint(String value)
	{
		try
		{
			engine.getFeedEntry().setLinkType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * The code, value and text accessors cover the modified, published and rights fields of the
	 * current entry.
	 */
	public String getEntryCode()
	{
		return engine.getFeedEntry().getModified();
	}

	public void setEntryCode(String value)
	{
		try
		{
			engine.getFeedEntry().setModified(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryValue()
	{
		return engine.getFeedEntry().getPublished();
	}

	public void setEntryValue(String value)
	{
		try
		{
			engine.getFeedEntry().setPublished(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryText()
	{
		return engine.getFeedEntry().getRights();
	}

	public void setEntryText(String value)
	{
		try
		{
			engine.getFeedEntry().setRights(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getEntryKind()
	{
		return engine.getFeedEntry().getRightsType();
	}

	
	/**
	 * Names the rights type of the current entry with the FORMAT_* codes.
	 */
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
			engine.getFeedEntry().setRightsType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive rights type name to code for the current entry.
	 */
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
		return engine.getFeedEntry().getSource();
	}

	public void setEntryName(String value)
	{
		try
		{
			engine.getFeedEntry().setSource(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	public String getEntryData()
	{
		return engine.getFeedEntry().getSummary();
	}

	public void setEntryData(String value)
	{
		try
		{
			engine.getFeedEntry().setSummary(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getEntryLevel()
	{
		return engine.getFeedEntry().getSummaryType();
	}

	
	/**
	 * Names the summary type of the current entry with the FORMAT_* codes.
	 */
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
			engine.getFeedEntry().setSummaryType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive summary type name to code for the current entry.
	 */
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

	
	/**
	 * Serialises the current entry with toXmlString; setEntryScope passes a string to its
	 * parseXml.
	 */
	public String getEntryScope()
	{
		return engine.getFeedEntry().toXmlString();
	}

	public void setEntryScope(String value)
	{
		try
		{
			engine.getFeedEntry().parseXml(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getEntryRank()
	{
		return engine.getFeedEntry().getTitleType();
	}

	
	/**
	 * Names the title type of the current entry with the FORMAT_* codes.
	 */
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
			engine.getFeedEntry().setTitleType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive title type name to code for the current entry; null and unknown names are
	 * rejected.
	 */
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
		return engine.getFeedEntry().getUpdated();
	}

	public void setEntryGroup(String value)
	{
		try
		{
			engine.getFeedEntry().setUpdated(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * File path of the engine, an empty string after construction.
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
	 * User of the engine, an empty string after construction.
	 */
	public String getEntryPath()
	{
		return engine.getUser();
	}

	public void setEntryPath(String value)
	{
		try
		{
			engine.setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Appends Cookie(name, value) to the same list addHeader(name, value) uses, but inside a try
	 * that wraps SqlException.
	 */
	public void addEntryPair(String name,String value)
	{
		try
		{
			engine.getCookies().add(new Cookie(name,value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Hands text and separators to engine.addNamespace.
	 */
	public void addEntryRecord(String text,String separators)
	{
		try
		{
			engine.addNamespace(text,separators);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Returns engine.config(text), the same call getNamedSection makes.
	 */
	public String getEntryLookup(String text)
	{
		try
		{
			return engine.config(text);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The operation methods from here to setEntryRefUrl each forward to one engine call and wrap
	 * SqlException. Here the call is sendRawPost; the later ones are processEvents, putRaw,
	 * getProperty, get, disconnect, postEntry, putEntry, loadFromUrl, postMedia, reset,
	 * setProperty and saveToFile.
	 */
	public void setEntryLookup(String value)
	{
		try
		{
			engine.sendRawPost(value);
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
			engine.processEvents();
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
			engine.putRaw(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	
	/**
	 * Reads engine.getProperty(text); addEntryRefPair writes through engine.setProperty(name,
	 * value).
	 */
	public String getEntryMarkerText(String text)
	{
		try
		{
			return engine.getProperty(text);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Calls engine.get with the value; what is fetched and where results land is decided by the
	 * engine.
	 */
	public void setEntryMarkerText(String value)
	{
		try
		{
			engine.get(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Calls engine.disconnect with no arguments.
	 */
	public void clearEntryMarkers()
	{
		try
		{
			engine.disconnect();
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
			engine.postEntry(value);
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
			engine.putEntry(value);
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
			engine.loadFromUrl(value);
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
			engine.postMedia(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Calls engine.reset with no arguments.
	 */
	public void clearEntryRefs()
	{
		try
		{
			engine.reset();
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
			engine.setProperty(name,value);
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
			engine.saveToFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * A configuration setting of the engine by name.
	 */
	public String getNamedSection(String name)
	{
		try
		{
			return engine.config(name);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The body of the last response as text.
	 */
	public String getBodyText()
	{
		return engine.getResponseBody();
	}

	/**
	 * The content type the requests are sent with.
	 */
	public String getContentType()
	{
		return engine.getContentType();
	}

	/**
	 * The body the requests are sent with.
	 */
	public byte[] getBodyBytes()
	{
		return engine.getPayload();
	}

	/**
	 * Returns engine.getMethod().
	 */
	public String getMethod()
	{
		return engine.getMethod();
	}

	/**
	 * The first line of the last response, for example "HTTP/1.1 200 OK".
	 */
	public String getStatusLine()
	{
		return engine.getStatusLine();
	}

	/**
	 * Disposes the engine if there is one. The field is not cleared afterwards, so a second close
	 * calls dispose again, and other methods still reach the disposed engine.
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
	 * ProtocolListener3 callbacks from the engine. Each one passes its arguments unchanged to one
	 * ProtocolListener6 method when a listener is set and drops them otherwise; this one relays to
	 * onError.
	 */
	@Override
	public void putString(int type,String message)
	{
		if (listener != null)
		{
			listener.onError(type,message);
		}
	}

	/**
	 * Relays to onNamedEvent in the same argument order.
	 */
	@Override
	public void putIndexedString(String name,int value,String info)
	{
		if (listener != null)
		{
		    listener.onNamedEvent(name,value,info);
		}
	}

	/**
	 * Relays to onWarning.
	 */
	@Override
	public void putTypedString(int value,String info)
	{
		if (listener != null)
		{
		    listener.onWarning(value,info);
		}
	}

	/**
	 * Relays its int to onCode.
	 */
	@Override
	public void endRow(int info)
	{
		if (listener != null)
		{
		    listener.onCode(info);
		}
	}

	/**
	 * Relays to onNotice.
	 */
	@Override
	public void putNamedString(int type,String message)
	{
		if (listener != null)
		{
			listener.onNotice(type,message);
		}
	}

	@Override
	public void putPair(String name,String value)
	{
		if (listener != null)
		{
		    listener.onPair(name,value);
		}
	}

	@Override
	public void putTriple(int type,String name,String message)
	{
		if (listener != null)
		{
		    listener.onTriple(type,name,message);
		}
	}

	/**
	 * The boolean array is passed on without a copy, so the listener sees the engine's array.
	 */
	@Override
	public void putFlags(String name,boolean[] tag)
	{
		if (listener != null)
		{
			listener.onFlags(name,tag);
		}
	}

	/**
	 * Relays all six arguments to onDetails in the same order.
	 */
	@Override
	public void putColumn(String name,String code,String domain,String path,String publicKey,boolean hasChanged)
	{
		if (listener != null)
		{
		    listener.onDetails(name,code,domain,path,publicKey,hasChanged);
		}
	}

	/**
	 * Relays to onBlob; the byte and boolean arrays are passed on without a copy.
	 */
	@Override
	public void writeEntry(byte[] type,String code,String domain,String path,boolean[] tag)
	{
		if (listener != null)
		{
		    listener.onBlob(type,code,domain,path,tag);
		}
	}

	/**
	 * Relays to onName.
	 */
	@Override
	public void writeHeader(String value)
	{
		if (listener != null)
		{
		    listener.onName(value);
		}
	}

	/**
	 * Relays to onCount.
	 */
	@Override
	public void putInt(int value)
	{
		if (listener != null)
		{
		    listener.onCount(value);
		}
	}

	/**
	 * Relays to onRecordEvent.
	 */
	@Override
	public void putAliasedValue(String name,int type,String message)
	{
		if (listener != null)
		{
		    listener.onRecordEvent(name,type,message);
		}
	}

	/**
	 * Relays to onBinary with the same four arguments, including the long second argument; the
	 * array is not copied.
	 */
	@Override
	public void onData(int type,long name,int value,byte[] info)
	{
		if (listener != null)
		{
		    listener.onBinary(type,name,value,info);
		}
	}
}
