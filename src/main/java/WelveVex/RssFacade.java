/*
 * Wraps one RssComponent behind a flat set of getters, setters and actions. Most of them make a
 * single delegating call, either to the component or to a sub-object fetched from it on every
 * call: the channel, firewall, proxy settings, the objects behind getCertInfo, getKeyInfo and
 * getSshKeyInfo, and the cookie, item, namespace and response-header lists. Integer codes for auth
 * type, tunnel type, redirect policy, SSL mode, RSS version and store kind have name translators
 * that switch on the code or compare names case-insensitively. Outside the constructor, every
 * catch rethrows ApiException wrapped in ConnectionClosedException, so callers catch that type
 * instead. DiagnosticListener callbacks are each forwarded to one ProtocolWriter3 method and
 * dropped while no writer is set.
 */
package WelveVex;

public class RssFacade implements DiagnosticListener {
  /**
   * Auth codes as stored by setAuthType; getAuthTypeName and setAuthTypeByName use the same
   * numbering, BASIC at 0 through OAUTH at 6.
   */
  public static final int AUTH_BASIC = 0;
  public static final int AUTH_DIGEST = 1;
  public static final int AUTH_PROPRIETARY = 2;
  public static final int AUTH_NONE = 3;
  public static final int AUTH_NTLM = 4;
  public static final int AUTH_NEGOTIATE = 5;
  public static final int AUTH_OAUTH = 6;

  /**
   * Redirect codes matching getRedirectPolicyName and setRedirectPolicyByName: 0 NEVER, 1 ALWAYS,
   * 2 SAME_SCHEME.
   */
  public static final int REDIRECT_NEVER = 0;
  public static final int REDIRECT_ALWAYS = 1;
  public static final int REDIRECT_SAME_SCHEME = 2;

  /**
   * These match the names used by getKeyStoreTypeName and setKeyStoreTypeByName, which read and
   * write the proxy settings' SSL mode: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL.
   */
  public static final int PROXY_AUTOMATIC = 0;
  public static final int PROXY_ALWAYS = 1;
  public static final int PROXY_NEVER = 2;
  public static final int PROXY_TUNNEL = 3;
  /**
   * The one backing component. It is assigned only in the constructor, and every accessor below
   * dereferences it, directly or through one of its sub-objects.
   */
  private RssComponent component = null;
  /**
   * Receives forwarded callbacks. While it is null, every callback at the bottom of the class
   * returns without doing anything. setListener can swap it at any time.
   */
  private ProtocolWriter3 listener = null;

  /**
   * The cast picks the single-listener constructor over the two-argument one. That constructor
   * then passes a null second argument, so the component ends up with this facade in both slots.
   */
  public RssFacade() {
    this((ProtocolWriter3) null);
  }

  /**
   * Delegates with a null second argument, so the component again gets this facade in place of the
   * extra object.
   */
  public RssFacade(ProtocolWriter3 eventListener) {
    this(eventListener, null);
  }

  /**
   * Main constructor. The listener is stored before the component is built, so a callback made
   * while the defaults are applied can already reach it.
   */
  public RssFacade(ProtocolWriter3 eventListener, Object obj) {
    this.listener = eventListener;
    try {
      // The first argument is always this facade. The second is the caller's object, or the facade
      // itself when that object is null.
      this.component = new RssComponent(this, obj == null ? this : obj);

      // Defaults are applied while the component is flagged as initializing
      this.component.initializing = true;

      // This is the same setFlag call that setAuthEnabled makes. It starts the flag at false.
      this.component.setFlag(false);

      // Host, user, URL, store path and options all start as empty strings rather than null.
      this.component.setHost("");

      this.component.setUser("");

      // 0 is AUTH_BASIC, so getAuthTypeName reports "BASIC" on a fresh instance until setAuthType
      // changes it.
      this.component.setAuthScheme(0);

      // 0 is REDIRECT_NEVER, so getRedirectPolicyName starts out returning "NEVER".
      this.component.setRedirectPolicy(0);

      this.component.setUrl("");

      this.component.setStorePath("");

      // In getVersionName, 3 maps to "VERSION_200", so that is the version a new instance reports.
      this.component.setRssVersion(3);

      // getTimeout returns 60 until setTimeout replaces it.
      this.component.setTimeout(60);

      // getLimit reads this back as 0 until setLimit is called.
      this.component.setContentLength(0L);

      this.component.setOptions("");

    } catch (ApiException e) {
    }
    // This sits outside the try, so the flag is cleared even when a default setter threw. A throw
    // in the middle skips every default after it, and those properties keep whatever the component
    // started with.
    this.component.initializing = false;
  }

  /**
   * The listener can be replaced or set to null after construction. Only the callbacks delivered
   * after the change see the new value.
   */
  public void setListener(ProtocolWriter3 eventListener) {
    this.listener = eventListener;
  }

  /**
   * Returns "" on a new instance, because of the constructor default.
   */
  public String getHost() {
    return this.component.getHost();
  }

  /**
   * All setters share this shape: the component call may raise ApiException, which is rethrown
   * inside a ConnectionClosedException built from it. None of these methods declares the
   * exception, so callers do not have to catch it.
   */
  public void setHost(String str) {
    try {
      this.component.setHost(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Backed by the component's user field, which the constructor sets to "".
   */
  public String getUserName() {
    return this.component.getUser();
  }

  public void setUserName(String str) {
    try {
      this.component.setUser(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the raw stored code without checking it; only getAuthTypeName rejects codes it cannot
   * name.
   */
  public int getAuthType() {
    return this.component.getAuthScheme();
  }

  /**
   * Translates the stored code into its name. For example, a code of 4 returns "NTLM".
   */
  public String getAuthTypeName() {
    try {
      int authType = getAuthType();
      switch (authType) {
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
        // Any code outside 0–6, such as 7, throws here. The enclosing catch turns that into a
        // ConnectionClosedException carrying the message "The Enum value '7' is invalid."
        default:
          throw new ApiException("The Enum value '" + authType + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Passes the int through unchecked; range rules, if any, are left to the component's
   * setAuthScheme.
   */
  public void setAuthType(int i) {
    try {
      this.component.setAuthScheme(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Inverse of getAuthTypeName. Matching ignores case, so "ntlm" and "NTLM" both store 4, and
   * getAuthTypeName then returns "NTLM".
   */
  public void setAuthTypeByName(String str) {
    try {

      // The null check must come first: the equalsIgnoreCase calls below are made on str itself
      // and would otherwise throw NullPointerException, which the catch would not turn into a
      // ConnectionClosedException.
      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("BASIC")) {
        // This goes through the public setAuthType, whose own catch already wraps component
        // failures. The outer catch here therefore handles the null and unknown-name errors raised
        // in this method.
        setAuthType(0);
      } else if (str.equalsIgnoreCase("DIGEST")) {
        setAuthType(1);
      } else if (str.equalsIgnoreCase("PROPRIETARY")) {
        setAuthType(2);
      } else if (str.equalsIgnoreCase("NONE")) {
        setAuthType(3);
      } else if (str.equalsIgnoreCase("NTLM")) {
        setAuthType(4);
      } else if (str.equalsIgnoreCase("NEGOTIATE")) {
        setAuthType(5);
      } else if (str.equalsIgnoreCase("OAUTH")) {
        setAuthType(6);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Hands the component a null channel. The getProxy* and setProxy* accessors below all fetch the
   * channel again on each call.
   */
  public void clearCredentials() {
    try {
      this.component.setChannel((RssChannel) null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Gives the component a freshly built RssChannel made with its no-argument constructor.
   */
  public void resetCredentials() {
    try {
      this.component.setChannel(new RssChannel());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Builds the channel from the two strings. Which channel fields they fill is decided by
   * RssChannel's two-argument constructor, not here.
   */
  public void setCredentials(String str, String str2) {
    try {
      this.component.setChannel(new RssChannel(str, str2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getProxyHost() {
    return this.component.getChannel().getCategory();
  }

  public void setProxyHost(String str) {
    try {
      this.component.getChannel().setCategory(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The port is stored as a String in the channel's category-domain field; no number parsing
   * happens here.
   */
  public String getProxyPort() {
    return this.component.getChannel().getCategoryDomain();
  }

  public void setProxyPort(String str) {
    try {
      this.component.getChannel().setCategoryDomain(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getProxyUser() {
    return this.component.getChannel().getCopyright();
  }

  public void setProxyUser(String str) {
    try {
      this.component.getChannel().setCopyright(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads the channel's description field; setProxyPassword writes it.
   */
  public String getProxyPassword() {
    return this.component.getChannel().getDescription();
  }

  public void setProxyPassword(String str) {
    try {
      this.component.getChannel().setDescription(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyDomain on the channel's docs field.
   */
  public String getProxyDomain() {
    return this.component.getChannel().getDocs();
  }

  public void setProxyDomain(String str) {
    try {
      this.component.getChannel().setDocs(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyWorkstation on the channel's generator field.
   */
  public String getProxyWorkstation() {
    return this.component.getChannel().getGenerator();
  }

  public void setProxyWorkstation(String str) {
    try {
      this.component.getChannel().setGenerator(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyRealm on the channel's image-description field.
   */
  public String getProxyRealm() {
    return this.component.getChannel().getImageDescription();
  }

  public void setProxyRealm(String str) {
    try {
      this.component.getChannel().setImageDescription(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyCertificate on the channel's image-height field, which is a String here.
   */
  public String getProxyCertificate() {
    return this.component.getChannel().getImageHeight();
  }

  public void setProxyCertificate(String str) {
    try {
      this.component.getChannel().setImageHeight(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyAgent on the channel's image-link field.
   */
  public String getProxyAgent() {
    return this.component.getChannel().getImageLink();
  }

  public void setProxyAgent(String str) {
    try {
      this.component.getChannel().setImageLink(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyAccount on the channel's image-title field.
   */
  public String getProxyAccount() {
    return this.component.getChannel().getImageTitle();
  }

  public void setProxyAccount(String str) {
    try {
      this.component.getChannel().setImageTitle(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyScheme on the channel's image-URL field.
   */
  public String getProxyScheme() {
    return this.component.getChannel().getImageUrl();
  }

  public void setProxyScheme(String str) {
    try {
      this.component.getChannel().setImageUrl(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyLogin on the channel's image-width field.
   */
  public String getProxyLogin() {
    return this.component.getChannel().getImageWidth();
  }

  public void setProxyLogin(String str) {
    try {
      this.component.getChannel().setImageWidth(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyToken on the channel's language field.
   */
  public String getProxyToken() {
    return this.component.getChannel().getLanguage();
  }

  public void setProxyToken(String str) {
    try {
      this.component.getChannel().setLanguage(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyCookie on the channel's last-build-date field, which is held as a String.
   */
  public String getProxyCookie() {
    return this.component.getChannel().getLastBuildDate();
  }

  public void setProxyCookie(String str) {
    try {
      this.component.getChannel().setLastBuildDate(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyHeader on the channel's link field.
   */
  public String getProxyHeader() {
    return this.component.getChannel().getLink();
  }

  public void setProxyHeader(String str) {
    try {
      this.component.getChannel().setLink(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyBody on the channel's managing-editor field.
   */
  public String getProxyBody() {
    return this.component.getChannel().getManagingEditor();
  }

  public void setProxyBody(String str) {
    try {
      this.component.getChannel().setManagingEditor(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyQuery on the channel's pubDate field.
   */
  public String getProxyQuery() {
    return this.component.getChannel().getPubDate();
  }

  public void setProxyQuery(String str) {
    try {
      this.component.getChannel().setPubDate(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyPath on the channel's skipDays field.
   */
  public String getProxyPath() {
    return this.component.getChannel().getSkipDays();
  }

  public void setProxyPath(String str) {
    try {
      this.component.getChannel().setSkipDays(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyEncoding on the channel's skipHours field.
   */
  public String getProxyEncoding() {
    return this.component.getChannel().getSkipHours();
  }

  public void setProxyEncoding(String str) {
    try {
      this.component.getChannel().setSkipHours(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyMimeType on the channel's title field.
   */
  public String getProxyMimeType() {
    return this.component.getChannel().getTitle();
  }

  public void setProxyMimeType(String str) {
    try {
      this.component.getChannel().setTitle(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyFilter on the channel's ttl field, which is kept as a String.
   */
  public String getProxyFilter() {
    return this.component.getChannel().getTtl();
  }

  public void setProxyFilter(String str) {
    try {
      this.component.getChannel().setTtl(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Paired with setProxyCharset on the channel's webMaster field.
   */
  public String getProxyCharset() {
    return this.component.getChannel().getWebMaster();
  }

  public void setProxyCharset(String str) {
    try {
      this.component.getChannel().setWebMaster(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads the component's isConnected result, while setAuthEnabled below writes through setFlag.
   * The value read back therefore comes from a different component member than the one written.
   */
  public boolean isAuthEnabled() {
    return this.component.isConnected();
  }

  /**
   * Uses the same setFlag call the constructor makes to start this flag at false.
   */
  public void setAuthEnabled(boolean z) {
    try {
      this.component.setFlag(z);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The header methods all work on the component's cookie list. Indexes are passed straight to the
   * list with no range check here, and list failures are not wrapped.
   */
  public void removeHeaderAt(int i) {
    this.component.getCookies().removeElementAt(i);
  }

  /**
   * Empties the whole list, so getHeaderCount returns 0 afterwards.
   */
  public void clearHeaders() {
    this.component.getCookies().clear();
  }

  /**
   * Appends a Cookie built with the no-argument constructor; its name and value are whatever that
   * constructor sets.
   */
  public void addHeader() {
    this.component.getCookies().add(new Cookie());
  }

  /**
   * Appends one entry at the end, so its index is getHeaderCount() - 1 after the call. Duplicate
   * names are not checked, so two pairs with the same name both stay.
   */
  public void addHeaderPair(String str, String str2) {
    this.component.getCookies().add(new Cookie(str, str2));
  }

  public int getHeaderCount() {
    return this.component.getCookies().size();
  }

  public String getHeaderName(int i) {
    // The cast holds for entries added through this class, because every add to this list here
    // (addHeader, addHeaderPair, submitPair) adds a Cookie.
    return ((Cookie) this.component.getCookies().elementAt(i)).getName();
  }

  public String getHeaderValue(int i) {
    return ((Cookie) this.component.getCookies().elementAt(i)).getValue();
  }

  /**
   * This reads the same cookie name as getHeaderName; setHeaderLabel below is the matching writer.
   */
  public String getHeaderLabel(int i) {
    return ((Cookie) this.component.getCookies().elementAt(i)).getName();
  }

  public void setHeaderLabel(int i, String str) {
    try {
      ((Cookie) this.component.getCookies().elementAt(i)).setName(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the cookie's path field.
   */
  public String getHeaderEncoding(int i) {
    return ((Cookie) this.component.getCookies().elementAt(i)).getPath();
  }

  /**
   * Returns the cookie's secure flag.
   */
  public boolean isHeaderFlag(int i) {
    return ((Cookie) this.component.getCookies().elementAt(i)).isSecure();
  }

  /**
   * This reads the same cookie value as getHeaderValue; setHeaderAlias below writes it.
   */
  public String getHeaderAlias(int i) {
    return ((Cookie) this.component.getCookies().elementAt(i)).getValue();
  }

  public void setHeaderAlias(int i, String str) {
    try {
      ((Cookie) this.component.getCookies().elementAt(i)).setValue(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Hands the component a null firewall. The tunnel accessors below fetch the firewall again on
   * every call.
   */
  public void resetTunnel() {
    try {
      this.component.setFirewall((FirewallSettings) null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Installs FirewallSettings made with the no-argument constructor; its starting type, host and
   * port come from that constructor.
   */
  public void initTunnel() {
    try {
      this.component.setFirewall(new FirewallSettings());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair reads and writes the firewall's enabled flag.
   */
  public boolean isTunnelEnabled() {
    return this.component.getFirewall().isEnabled();
  }

  public void setTunnelEnabled(boolean isEnabled) {
    try {
      this.component.getFirewall().setEnabled(isEnabled);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getTunnelType() {
    return this.component.getFirewall().getType();
  }

  /**
   * The codes are not contiguous: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10 SOCKS4A. A code in the
   * gap, such as 4, throws the invalid-value error, while 10 returns "SOCKS4A".
   */
  public String getTunnelTypeName() {
    try {
      int code = getTunnelType();
      switch (code) {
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
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Stores the int unchecked, so a code that getTunnelTypeName cannot name, such as 4, is accepted
   * here and only rejected when read back by name.
   */
  public void setTunnelType(int i) {
    try {
      this.component.getFirewall().setType(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Case-insensitive inverse of getTunnelTypeName; for example, "socks4a" stores 10, not 4.
   */
  public void setTunnelTypeByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("NONE")) {
        setTunnelType(0);
      } else if (str.equalsIgnoreCase("TUNNEL")) {
        setTunnelType(1);
      } else if (str.equalsIgnoreCase("SOCKS4")) {
        setTunnelType(2);
      } else if (str.equalsIgnoreCase("SOCKS5")) {
        setTunnelType(3);
      } else if (str.equalsIgnoreCase("SOCKS4A")) {
        setTunnelType(10);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the firewall's host field.
   */
  public String getTunnelHost() {
    return this.component.getFirewall().getHost();
  }

  public void setTunnelHost(String str) {
    try {
      this.component.getFirewall().setHost(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the firewall's user field.
   */
  public String getTunnelUser() {
    return this.component.getFirewall().getUser();
  }

  public void setTunnelUser(String str) {
    try {
      this.component.getFirewall().setUser(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The port is an int here, unlike the String-typed proxy port on the channel.
   */
  public int getTunnelPort() {
    return this.component.getFirewall().getPort();
  }

  public void setTunnelPort(int i) {
    try {
      this.component.getFirewall().setPort(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the firewall's password field.
   */
  public String getTunnelPassword() {
    return this.component.getFirewall().getPassword();
  }

  public void setTunnelPassword(String str) {
    try {
      this.component.getFirewall().setPassword(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the stored redirect code; the constructor sets it to 0 (REDIRECT_NEVER).
   */
  public int getRedirectPolicy() {
    return this.component.getRedirectPolicy();
  }

  /**
   * Maps 0, 1 and 2 to NEVER, ALWAYS and SAME_SCHEME. Any other code, for example 3, ends in a
   * ConnectionClosedException.
   */
  public String getRedirectPolicyName() {
    try {
      int code = getRedirectPolicy();
      switch (code) {
        case 0:
          return "NEVER";
        case 1:
          return "ALWAYS";
        case 2:
          return "SAME_SCHEME";
        default:
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setRedirectPolicy(int i) {
    try {
      this.component.setRedirectPolicy(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Case-insensitive: "same_scheme" stores 2. Null or an unknown name throws before any call to
   * setRedirectPolicy.
   */
  public void setRedirectPolicyByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("NEVER")) {
        setRedirectPolicy(0);
      } else if (str.equalsIgnoreCase("ALWAYS")) {
        setRedirectPolicy(1);
      } else if (str.equalsIgnoreCase("SAME_SCHEME")) {
        setRedirectPolicy(2);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reports the component's isPending result; no setter here writes it.
   */
  public boolean isFlagSet() {
    return this.component.isPending();
  }

  /**
   * This pair reads and writes the component's user-agent value. The constructor sets no default
   * for it.
   */
  public String getUserAgent() {
    return this.component.getUserAgent();
  }

  public void setUserAgent(String str) {
    try {
      this.component.setUserAgent(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The param methods work on the component's item list of RssItem entries. As with headers,
   * indexes go straight to the list with no range check.
   */
  public void removeParamAt(int i) {
    this.component.getItems().removeElementAt(i);
  }

  public void clearParams() {
    this.component.getItems().clear();
  }

  /**
   * Appends an RssItem built with the no-argument constructor.
   */
  public void addParam() {
    this.component.getItems().add(new RssItem());
  }

  /**
   * Appends an RssItem built from the two strings; which item fields they land in is up to
   * RssItem's constructor.
   */
  public void addParamPair(String str, String str2) {
    this.component.getItems().add(new RssItem(str, str2));
  }

  public int getParamCount() {
    return this.component.getItems().size();
  }

  /**
   * This pair uses the item's author field.
   */
  public String getParamName(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getAuthor();
  }

  public void setParamName(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setAuthor(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's category field.
   */
  public String getParamValue(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getCategory();
  }

  public void setParamValue(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setCategory(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's category-domain field.
   */
  public String getParamType(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getCategoryDomain();
  }

  public void setParamType(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setCategoryDomain(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's comments field.
   */
  public String getParamFlag(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getComments();
  }

  public void setParamFlag(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setComments(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's description field.
   */
  public String getParamExtra(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getDescription();
  }

  public void setParamExtra(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setDescription(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's enclosure-length field, held as a String.
   */
  public String getParamFormat(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getEnclosureLength();
  }

  public void setParamFormat(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setEnclosureLength(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's enclosure-type field.
   */
  public String getParamEncoding(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getEnclosureType();
  }

  public void setParamEncoding(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setEnclosureType(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's enclosure-URL field.
   */
  public String getParamMime(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getEnclosureUrl();
  }

  public void setParamMime(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setEnclosureUrl(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's guid field.
   */
  public String getParamCharset(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getGuid();
  }

  public void setParamCharset(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setGuid(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Boolean pair over the item's permaLink flag.
   */
  public boolean isParamRequired(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).isPermaLink();
  }

  public void setParamRequired(int i, boolean z) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setPermaLink(z);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's link field.
   */
  public String getParamDefault(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getLink();
  }

  public void setParamDefault(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setLink(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's pubDate field.
   */
  public String getParamOwner(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getPubDate();
  }

  public void setParamOwner(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setPubDate(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's source field.
   */
  public String getParamPath(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getSource();
  }

  public void setParamPath(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setSource(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's source-URL field.
   */
  public String getParamScope(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getSourceUrl();
  }

  public void setParamScope(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setSourceUrl(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the item's title field.
   */
  public String getParamLabel(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getTitle();
  }

  public void setParamLabel(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).setTitle(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the item's XML text from getXml.
   */
  public String getParamTag(int i) {
    return ((RssItem) this.component.getItems().elementAt(i)).getXml();
  }

  public void setParamTag(int i, String str) {
    try {
      ((RssItem) this.component.getItems().elementAt(i)).findAttribute(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the component's URL, which the constructor sets to "".
   */
  public String getBaseUrl() {
    return this.component.getUrl();
  }

  public void setBaseUrl(String str) {
    try {
      this.component.setUrl(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the component's path prefix.
   */
  public String getRootDir() {
    return this.component.getPathPrefix();
  }

  public void setRootDir(String str) {
    try {
      this.component.setPathPrefix(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The file methods work on the component's namespace list of XmlNamespace entries. Indexes are
   * not range-checked here.
   */
  public void removeFileAt(int i) {
    this.component.getNamespaces().removeElementAt(i);
  }

  public void clearFiles() {
    this.component.getNamespaces().clear();
  }

  /**
   * Appends an XmlNamespace built with the no-argument constructor.
   */
  public void addFile() {
    this.component.getNamespaces().add(new XmlNamespace());
  }

  /**
   * Appends an XmlNamespace built from the two strings; assignPair further down goes through the
   * component's addNamespace instead.
   */
  public void addFilePair(String str, String str2) {
    this.component.getNamespaces().add(new XmlNamespace(str, str2));
  }

  public int getFileCount() {
    return this.component.getNamespaces().size();
  }

  /**
   * This pair uses the namespace's URI.
   */
  public String getFileName(int i) {
    return ((XmlNamespace) this.component.getNamespaces().elementAt(i)).getUri();
  }

  public void setFileName(int i, String str) {
    try {
      ((XmlNamespace) this.component.getNamespaces().elementAt(i)).setUri(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the namespace's prefix.
   */
  public String getFileData(int i) {
    return ((XmlNamespace) this.component.getNamespaces().elementAt(i)).getPrefix();
  }

  public void setFileData(int i, String str) {
    try {
      ((XmlNamespace) this.component.getNamespaces().elementAt(i)).setPrefix(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads the encoding straight from the component's encoder field, while the setter goes through
   * setEncoding.
   */
  public String getCharsetName() {
    return this.component.encoder.getEncoding();
  }

  public void setCharsetName(String str) {
    try {
      this.component.setEncoding(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Counts the component's responseHeaders list. Nothing in this class adds to or removes from it,
   * so its entries come from the component.
   */
  public int getCookieCount() {
    return this.component.responseHeaders.size();
  }

  /**
   * The index is not range-checked. This pair reads and writes a HeaderField's name in place.
   */
  public String getCookieName(int i) {
    return ((HeaderField) this.component.responseHeaders.elementAt(i)).getName();
  }

  public void setCookieName(int i, String str) {
    try {
      ((HeaderField) this.component.responseHeaders.elementAt(i)).setName(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair reads and writes the value of the HeaderField at the given index.
   */
  public String getCookieValue(int i) {
    return ((HeaderField) this.component.responseHeaders.elementAt(i)).getValue();
  }

  public void setCookieValue(int i, String str) {
    try {
      ((HeaderField) this.component.responseHeaders.elementAt(i)).setValue(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the component's store path, which the constructor sets to "".
   */
  public String getCertPath() {
    return this.component.getStorePath();
  }

  public void setCertPath(String str) {
    try {
      this.component.setStorePath(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Hands the component null proxy settings. The SSL and key-store-type accessors below fetch the
   * proxy settings again on each call.
   */
  public void clearCert() {
    try {
      this.component.setProxy((ProxySettings) null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Installs ProxySettings built with the no-argument constructor.
   */
  public void initCert() {
    try {
      this.component.setProxy(new ProxySettings());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Builds ProxySettings from a String and an int; the meaning of each is set by that constructor.
   */
  public void setCertificateFile(String str, int i) {
    try {
      this.component.setProxy(new ProxySettings(str, i));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Four-argument form of the same replacement, with the arguments passed in the given order.
   */
  public void setCertificateFull(String str, int i, String str2, String str3) {
    try {
      this.component.setProxy(new ProxySettings(str, i, str2, str3));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the proxy settings' auth-scheme code.
   */
  public int getSslVersionCode() {
    return this.component.getProxy().getAuthScheme();
  }

  /**
   * Maps 0–5 to the same names as getAuthTypeName. Any other code, 6 included, takes the default
   * branch and throws.
   */
  public String getSslVersionName() {
    try {
      int code = getSslVersionCode();
      switch (code) {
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
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Writes the proxy settings' auth scheme, without a range check here.
   */
  public void setSslVersion(int i) {
    try {
      this.component.getProxy().setAuthScheme(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Accepts the six names that getSslVersionName produces, ignoring case; for example, "negotiate"
   * stores 5. Any other string throws.
   */
  public void setSslVersionByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("BASIC")) {
        setSslVersion(0);
      } else if (str.equalsIgnoreCase("DIGEST")) {
        setSslVersion(1);
      } else if (str.equalsIgnoreCase("PROPRIETARY")) {
        setSslVersion(2);
      } else if (str.equalsIgnoreCase("NONE")) {
        setSslVersion(3);
      } else if (str.equalsIgnoreCase("NTLM")) {
        setSslVersion(4);
      } else if (str.equalsIgnoreCase("NEGOTIATE")) {
        setSslVersion(5);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Boolean pair over the proxy settings' auto-detect flag.
   */
  public boolean isSslEnabled() {
    return this.component.getProxy().isAutoDetect();
  }

  public void setSslEnabled(boolean z) {
    try {
      this.component.getProxy().setAutoDetect(z);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the proxy settings' password field.
   */
  public String getSslProtocol() {
    return this.component.getProxy().getPassword();
  }

  public void setSslProtocol(String str) {
    try {
      this.component.getProxy().setPassword(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Int pair over the proxy settings' port.
   */
  public int getSslPort() {
    return this.component.getProxy().getPort();
  }

  public void setSslPort(int i) {
    try {
      this.component.getProxy().setPort(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the proxy settings' host field.
   */
  public String getSslCipher() {
    return this.component.getProxy().getHost();
  }

  public void setSslCipher(String str) {
    try {
      this.component.getProxy().setHost(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the proxy settings' SSL-mode code, numbered like the PROXY_ constants.
   */
  public int getKeyStoreTypeCode() {
    return this.component.getProxy().getSslMode();
  }

  /**
   * Maps 0–3 to AUTOMATIC, ALWAYS, NEVER and TUNNEL, matching PROXY_AUTOMATIC through
   * PROXY_TUNNEL. Codes from 4 upward throw.
   */
  public String getKeyStoreTypeName() {
    try {
      int code = getKeyStoreTypeCode();
      switch (code) {
        case 0:
          return "AUTOMATIC";
        case 1:
          return "ALWAYS";
        case 2:
          return "NEVER";
        case 3:
          return "TUNNEL";
        default:
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreType(int i) {
    try {
      this.component.getProxy().setSslMode(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Case-insensitive inverse; for example, "tunnel" stores 3, which equals PROXY_TUNNEL.
   */
  public void setKeyStoreTypeByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("AUTOMATIC")) {
        setKeyStoreType(0);
      } else if (str.equalsIgnoreCase("ALWAYS")) {
        setKeyStoreType(1);
      } else if (str.equalsIgnoreCase("NEVER")) {
        setKeyStoreType(2);
      } else if (str.equalsIgnoreCase("TUNNEL")) {
        setKeyStoreType(3);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the proxy settings' user field.
   */
  public String getKeyStorePath() {
    return this.component.getProxy().getUser();
  }

  public void setKeyStorePath(String str) {
    try {
      this.component.getProxy().setUser(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads the component's localHost field directly, while the setter goes through
   * setLocalHostAddress.
   */
  public String getLocalAddress() {
    return this.component.localHost;
  }

  public void setLocalAddress(String str) {
    try {
      this.component.setLocalHostAddress(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the component's XML value.
   */
  public String getLogFile() {
    return this.component.getXml();
  }

  public void setLogFile(String str) {
    try {
      this.component.setXml(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getVersionCode() {
    return this.component.getRssVersion();
  }

  /**
   * Maps 0–3 to VERSION_UNDEFINED, VERSION_091, VERSION_092 and VERSION_200. The constructor
   * default of 3 therefore reads back as VERSION_200.
   */
  public String getVersionName() {
    try {
      int code = getVersionCode();
      switch (code) {
        case 0:
          return "VERSION_UNDEFINED";
        case 1:
          return "VERSION_091";
        case 2:
          return "VERSION_092";
        case 3:
          return "VERSION_200";
        default:
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setVersion(int i) {
    try {
      this.component.setRssVersion(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Case-insensitive: "version_091" stores 1. Null or an unknown name throws before setVersion is
   * reached.
   */
  public void setVersionByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("VERSION_UNDEFINED")) {
        setVersion(0);
      } else if (str.equalsIgnoreCase("VERSION_091")) {
        setVersion(1);
      } else if (str.equalsIgnoreCase("VERSION_092")) {
        setVersion(2);
      } else if (str.equalsIgnoreCase("VERSION_200")) {
        setVersion(3);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void clearKeyCert() {
    try {
      this.component.setKeyCert((CertificateInfo) null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void initKeyCert() {
    try {
      this.component.setKeyCert(new CertificateInfo());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The single-String constructor of CertificateInfo decides how the text is read.
   */
  public void setKeyData(String str) {
    try {
      this.component.setKeyCert(new CertificateInfo(str));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The array is cloned, so the caller changing its bytes afterwards does not alter what the new
   * CertificateInfo received. Null is passed on as null.
   */
  public void setKeyBytes(byte[] bArr) {
    try {
      this.component.setKeyCert(new CertificateInfo(bArr != null ? bArr.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Overloads from here to setKeyFull4Both differ only in which CertificateInfo constructor they
   * select, by whether each argument is a String or a byte array.
   */
  public void setKeyFull4(int i, String str, String str2, String str3) {
    try {
      this.component.setKeyCert(new CertificateInfo(i, str, str2, str3));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyFull5(int i, String str, String str2, String str3, String str4) {
    try {
      this.component.setKeyCert(new CertificateInfo(i, str, str2, str3, str4));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Only the trailing array is cloned; the String arguments are immutable and passed as they are.
   */
  public void setKeyFull4Bytes(int i, String str, String str2, byte[] bArr) {
    try {
      this.component.setKeyCert(new CertificateInfo(i, str, str2, bArr != null ? bArr.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyFull4Raw(int i, byte[] bArr, String str, String str2) {
    try {
      this.component.setKeyCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, str2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyFull5Raw(int i, byte[] bArr, String str, String str2, String str3) {
    try {
      this.component.setKeyCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, str2, str3));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyFull4Both(int i, byte[] bArr, String str, byte[] bArr2) {
    try {
      // Both arrays are cloned independently, and each one that is null stays null.
      this.component.setKeyCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, bArr2 != null ? bArr2.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The getCert* and setCert* methods below all act on the object returned by getCertInfo at the
   * moment of the call.
   */
  public String getCertAuthor() {
    return this.component.getCertInfo().getSubject();
  }

  public byte[] getCertBytes() {
    return this.component.getCertInfo().getPayload();
  }

  /**
   * Clones the array so later edits by the caller do not reach the stored encoding.
   */
  public void setCertPayload(byte[] bArr) {
    try {
      this.component.getCertInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The slice is cut by StringUtil.copySlice from the array and the two ints, so the rules for the
   * range are those of copySlice.
   */
  public void setCertEncodedSlice(byte[] bArr, int i, int i2) {
    try {
      this.component.getCertInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * String.getBytes uses the platform default charset, so the stored bytes can differ between
   * machines for non-ASCII text. A null string throws NullPointerException, which is not wrapped.
   */
  public void setCertEncodedText(String str) {
    try {
      this.component.getCertInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertAlias() {
    return this.component.getCertInfo().getAlias();
  }

  public String getCertFormat() {
    return this.component.getCertInfo().getFormat();
  }

  public void setCertFormat(String str) {
    try {
      this.component.getCertInfo().setFormat(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertExtra() {
    return this.component.getCertInfo().getExtra();
  }

  public String getCertPassword() {
    return this.component.getCertInfo().getPassword();
  }

  public String getCertName() {
    return this.component.getCertInfo().getName();
  }

  public void setCertNameValue(String str) {
    try {
      this.component.getCertInfo().setName(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertDescription() {
    return this.component.getCertInfo().getDescription();
  }

  public boolean isCertExportable() {
    return this.component.getCertInfo().isExportable();
  }

  public String getCertPin() {
    return this.component.getCertInfo().getPin();
  }

  public String getCertAlgorithm() {
    return this.component.getCertInfo().getAlgorithm();
  }

  public String getCertUsage() {
    return this.component.getCertInfo().getUsage();
  }

  public void setCertUsage(String str) {
    try {
      this.component.getCertInfo().setUsage(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getCertBits() {
    return this.component.getCertInfo().getBits();
  }

  public String getCertFingerprint() {
    return this.component.getCertInfo().getFingerprint();
  }

  public String getCertIssuer() {
    return this.component.getCertInfo().getIssuer();
  }

  /**
   * Returns whatever getEncoded yields, as received, with no copy made here.
   */
  public byte[] getCertEncoded() {
    return this.component.getCertInfo().getEncoded();
  }

  /**
   * Same call as setCertPayload: both clone and store through setEncoded.
   */
  public void setCertEncoded(byte[] bArr) {
    try {
      this.component.getCertInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setCertEncodedSlice.
   */
  public void setCertEncodedSliceAlt(byte[] bArr, int i, int i2) {
    try {
      this.component.getCertInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setCertEncodedText, and subject to the same default-charset and null behaviour.
   */
  public void setCertEncodedText2(String str) {
    try {
      this.component.getCertInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertEncodedLabel() {
    return this.component.getCertInfo().getLabel();
  }

  public void setCertEncodedLabel(String str) {
    try {
      this.component.getCertInfo().setLabel(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getCertStoreKindCode() {
    return this.component.getCertInfo().getStoreKind();
  }

  /**
   * Codes 0–22 map to names in order, and 99 maps to "AUTO". Anything else, for example 23 or 98,
   * throws the invalid-value error.
   */
  public String getCertStoreKindName() {
    try {
      int code = getCertStoreKindCode();
      switch (code) {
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
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setCertStoreKind(int i) {
    try {
      this.component.getCertInfo().setStoreKind(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Case-insensitive inverse of the table above: "auto" stores 99 and "pemkey_file" stores 6. Each
   * name appears once, so branch order does not change the result.
   */
  public void setCertStoreKindByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("USER")) {
        setCertStoreKind(0);
      } else if (str.equalsIgnoreCase("MACHINE")) {
        setCertStoreKind(1);
      } else if (str.equalsIgnoreCase("PFXFILE")) {
        setCertStoreKind(2);
      } else if (str.equalsIgnoreCase("PFXBLOB")) {
        setCertStoreKind(3);
      } else if (str.equalsIgnoreCase("JKSFILE")) {
        setCertStoreKind(4);
      } else if (str.equalsIgnoreCase("JKSBLOB")) {
        setCertStoreKind(5);
      } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
        setCertStoreKind(6);
      } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
        setCertStoreKind(7);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setCertStoreKind(8);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setCertStoreKind(9);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setCertStoreKind(10);
      } else if (str.equalsIgnoreCase("P7BFILE")) {
        setCertStoreKind(11);
      } else if (str.equalsIgnoreCase("P7BBLOB")) {
        setCertStoreKind(12);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setCertStoreKind(13);
      } else if (str.equalsIgnoreCase("PPKFILE")) {
        setCertStoreKind(14);
      } else if (str.equalsIgnoreCase("PPKBLOB")) {
        setCertStoreKind(15);
      } else if (str.equalsIgnoreCase("XMLFILE")) {
        setCertStoreKind(16);
      } else if (str.equalsIgnoreCase("XMLBLOB")) {
        setCertStoreKind(17);
      } else if (str.equalsIgnoreCase("JWKFILE")) {
        setCertStoreKind(18);
      } else if (str.equalsIgnoreCase("JWKBLOB")) {
        setCertStoreKind(19);
      } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
        setCertStoreKind(20);
      } else if (str.equalsIgnoreCase("BCFKSFILE")) {
        setCertStoreKind(21);
      } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
        setCertStoreKind(22);
      } else if (str.equalsIgnoreCase("AUTO")) {
        setCertStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair reads and writes the info object's store hash.
   */
  public String getCertStoreSecret() {
    return this.component.getCertInfo().getStoreHash();
  }

  public void setCertStoreSecret(String str) {
    try {
      this.component.getCertInfo().setStoreHash(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertStoreAlias() {
    return this.component.getCertInfo().getStoreAlias();
  }

  public String getCertStoreLabel() {
    return this.component.getCertInfo().getStoreSubject();
  }

  public String getCertStoreOwner() {
    return this.component.getCertInfo().getStoreThumb();
  }

  /**
   * Reads the same getIssuer value that getCertIssuer returns.
   */
  public String getCertStoreIssuer() {
    return this.component.getCertInfo().getIssuer();
  }

  public String getCertStoreSerial() {
    return this.component.getCertInfo().getStoreSerial();
  }

  /**
   * The getter reads getStoreSerial while this setter writes through setSerial.
   */
  public void setCertStoreSerial(String str) {
    try {
      this.component.getCertInfo().setSerial(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads getStoreFlags; setCertStoreIndex below writes the same value through setStoreFlags.
   */
  public int getCertStoreCount() {
    return this.component.getCertInfo().getStoreFlags();
  }

  public void setCertStoreIndex(int i) {
    try {
      this.component.getCertInfo().setStoreFlags(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getCertStoreFile() {
    return this.component.getCertInfo().getFile();
  }

  /**
   * The getKey* and setKey* methods below mirror the getCert* group one for one, but act on the
   * object returned by getKeyInfo.
   */
  public String getKeyAuthor() {
    return this.component.getKeyInfo().getSubject();
  }

  public byte[] getKeyBytes() {
    return this.component.getKeyInfo().getPayload();
  }

  /**
   * Clones the array before setEncoded, as the certificate counterpart does.
   */
  public void setKeyPayload(byte[] bArr) {
    try {
      this.component.getKeyInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Range rules come from StringUtil.copySlice.
   */
  public void setKeyEncodedSlice(byte[] bArr, int i, int i2) {
    try {
      this.component.getKeyInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Uses the platform default charset; a null string throws NullPointerException, which is not
   * wrapped.
   */
  public void setKeyEncodedText(String str) {
    try {
      this.component.getKeyInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyAlias() {
    return this.component.getKeyInfo().getAlias();
  }

  public String getKeyFormat() {
    return this.component.getKeyInfo().getFormat();
  }

  public void setKeyFormat(String str) {
    try {
      this.component.getKeyInfo().setFormat(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyExtra() {
    return this.component.getKeyInfo().getExtra();
  }

  public String getKeyPassword() {
    return this.component.getKeyInfo().getPassword();
  }

  public String getKeyName() {
    return this.component.getKeyInfo().getName();
  }

  public void setKeyNameValue(String str) {
    try {
      this.component.getKeyInfo().setName(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyDescription() {
    return this.component.getKeyInfo().getDescription();
  }

  public boolean isKeyExportable() {
    return this.component.getKeyInfo().isExportable();
  }

  public String getKeyPin() {
    return this.component.getKeyInfo().getPin();
  }

  public String getKeyAlgorithm() {
    return this.component.getKeyInfo().getAlgorithm();
  }

  public String getKeyUsage() {
    return this.component.getKeyInfo().getUsage();
  }

  public void setKeyUsage(String str) {
    try {
      this.component.getKeyInfo().setUsage(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getKeyBits() {
    return this.component.getKeyInfo().getBits();
  }

  public String getKeyFingerprint() {
    return this.component.getKeyInfo().getFingerprint();
  }

  public String getKeyIssuer() {
    return this.component.getKeyInfo().getIssuer();
  }

  public byte[] getKeyEncoded() {
    return this.component.getKeyInfo().getEncoded();
  }

  /**
   * Same call as setKeyPayload.
   */
  public void setKeyEncoded(byte[] bArr) {
    try {
      this.component.getKeyInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setKeyEncodedSlice.
   */
  public void setKeyEncodedSliceAlt(byte[] bArr, int i, int i2) {
    try {
      this.component.getKeyInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setKeyEncodedText.
   */
  public void setKeyEncodedText2(String str) {
    try {
      this.component.getKeyInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyEncodedLabel() {
    return this.component.getKeyInfo().getLabel();
  }

  public void setKeyEncodedLabel(String str) {
    try {
      this.component.getKeyInfo().setLabel(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getKeyStoreKindCode() {
    return this.component.getKeyInfo().getStoreKind();
  }

  /**
   * Same 0–22 plus 99 table as getCertStoreKindName. Any other code throws.
   */
  public String getKeyStoreKindName() {
    try {
      int code = getKeyStoreKindCode();
      switch (code) {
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
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreKind(int i) {
    try {
      this.component.getKeyInfo().setStoreKind(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same names and codes as setCertStoreKindByName, but stored on the key info object.
   */
  public void setKeyStoreKindByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("USER")) {
        setKeyStoreKind(0);
      } else if (str.equalsIgnoreCase("MACHINE")) {
        setKeyStoreKind(1);
      } else if (str.equalsIgnoreCase("PFXFILE")) {
        setKeyStoreKind(2);
      } else if (str.equalsIgnoreCase("PFXBLOB")) {
        setKeyStoreKind(3);
      } else if (str.equalsIgnoreCase("JKSFILE")) {
        setKeyStoreKind(4);
      } else if (str.equalsIgnoreCase("JKSBLOB")) {
        setKeyStoreKind(5);
      } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
        setKeyStoreKind(6);
      } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
        setKeyStoreKind(7);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setKeyStoreKind(8);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setKeyStoreKind(9);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setKeyStoreKind(10);
      } else if (str.equalsIgnoreCase("P7BFILE")) {
        setKeyStoreKind(11);
      } else if (str.equalsIgnoreCase("P7BBLOB")) {
        setKeyStoreKind(12);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setKeyStoreKind(13);
      } else if (str.equalsIgnoreCase("PPKFILE")) {
        setKeyStoreKind(14);
      } else if (str.equalsIgnoreCase("PPKBLOB")) {
        setKeyStoreKind(15);
      } else if (str.equalsIgnoreCase("XMLFILE")) {
        setKeyStoreKind(16);
      } else if (str.equalsIgnoreCase("XMLBLOB")) {
        setKeyStoreKind(17);
      } else if (str.equalsIgnoreCase("JWKFILE")) {
        setKeyStoreKind(18);
      } else if (str.equalsIgnoreCase("JWKBLOB")) {
        setKeyStoreKind(19);
      } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
        setKeyStoreKind(20);
      } else if (str.equalsIgnoreCase("BCFKSFILE")) {
        setKeyStoreKind(21);
      } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
        setKeyStoreKind(22);
      } else if (str.equalsIgnoreCase("AUTO")) {
        setKeyStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * This pair uses the key info object's store hash.
   */
  public String getKeyStoreSecret() {
    return this.component.getKeyInfo().getStoreHash();
  }

  public void setKeyStoreSecret(String str) {
    try {
      this.component.getKeyInfo().setStoreHash(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyStoreAlias() {
    return this.component.getKeyInfo().getStoreAlias();
  }

  public String getKeyStoreLabel() {
    return this.component.getKeyInfo().getStoreSubject();
  }

  public String getKeyStoreOwner() {
    return this.component.getKeyInfo().getStoreThumb();
  }

  /**
   * Reads the same getIssuer value as getKeyIssuer.
   */
  public String getKeyStoreIssuer() {
    return this.component.getKeyInfo().getIssuer();
  }

  public String getKeyStoreSerial() {
    return this.component.getKeyInfo().getStoreSerial();
  }

  /**
   * Writes through setSerial, while getKeyStoreSerial reads getStoreSerial.
   */
  public void setKeyStoreSerial(String str) {
    try {
      this.component.getKeyInfo().setSerial(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads getStoreFlags; setKeyStoreIndex writes it.
   */
  public int getKeyStoreCount() {
    return this.component.getKeyInfo().getStoreFlags();
  }

  public void setKeyStoreIndex(int i) {
    try {
      this.component.getKeyInfo().setStoreFlags(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getKeyStoreFile() {
    return this.component.getKeyInfo().getFile();
  }

  /**
   * This family replaces the component's key-store certificate. The constructors are chosen in the
   * same way as in the setKeyCert family above.
   */
  public void clearKeyStore() {
    try {
      this.component.setKeyStoreCert((CertificateInfo) null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void initKeyStore() {
    try {
      this.component.setKeyStoreCert(new CertificateInfo());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreText(String str) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(str));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The array is cloned before it reaches the constructor, and null is passed on as null.
   */
  public void setKeyStoreBytes(byte[] bArr) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(bArr != null ? bArr.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreFull4(int i, String str, String str2, String str3) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, str, str2, str3));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreFull5(int i, String str, String str2, String str3, String str4) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, str, str2, str3, str4));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreFull4Bytes(int i, String str, String str2, byte[] bArr) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, str, str2, bArr != null ? bArr.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreFull4Raw(int i, byte[] bArr, String str, String str2) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, str2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setKeyStoreFull5Raw(int i, byte[] bArr, String str, String str2, String str3) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, str2, str3));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Both arrays are cloned independently before construction.
   */
  public void setKeyStoreFull4Both(int i, byte[] bArr, String str, byte[] bArr2) {
    try {
      this.component.setKeyStoreCert(new CertificateInfo(i, bArr != null ? bArr.clone() : null, str, bArr2 != null ? bArr2.clone() : null));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The getSshKey* and setSshKey* methods mirror the getCert* group but act on the object returned
   * by getSshKeyInfo.
   */
  public String getSshKeyAuthor() {
    return this.component.getSshKeyInfo().getSubject();
  }

  public byte[] getSshKeyBytes() {
    return this.component.getSshKeyInfo().getPayload();
  }

  /**
   * Clones before setEncoded, so later edits by the caller are not seen.
   */
  public void setSshKeyPayload(byte[] bArr) {
    try {
      this.component.getSshKeyInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Range rules come from StringUtil.copySlice.
   */
  public void setSshKeyEncodedSlice(byte[] bArr, int i, int i2) {
    try {
      this.component.getSshKeyInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Uses the platform default charset; a null string throws NullPointerException, which is not
   * wrapped.
   */
  public void setSshKeyEncodedText(String str) {
    try {
      this.component.getSshKeyInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSshKeyAlias() {
    return this.component.getSshKeyInfo().getAlias();
  }

  public String getSshKeyFormat() {
    return this.component.getSshKeyInfo().getFormat();
  }

  public void setSshKeyFormat(String str) {
    try {
      this.component.getSshKeyInfo().setFormat(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSshKeyExtra() {
    return this.component.getSshKeyInfo().getExtra();
  }

  public String getSshKeyPassword() {
    return this.component.getSshKeyInfo().getPassword();
  }

  public String getSshKeyName() {
    return this.component.getSshKeyInfo().getName();
  }

  public void setSshKeyNameValue(String str) {
    try {
      this.component.getSshKeyInfo().setName(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSshKeyDescription() {
    return this.component.getSshKeyInfo().getDescription();
  }

  public boolean isSshKeyExportable() {
    return this.component.getSshKeyInfo().isExportable();
  }

  public String getSshKeyPin() {
    return this.component.getSshKeyInfo().getPin();
  }

  public String getSshKeyAlgorithm() {
    return this.component.getSshKeyInfo().getAlgorithm();
  }

  public String getSshKeyUsage() {
    return this.component.getSshKeyInfo().getUsage();
  }

  public void setSshKeyUsage(String str) {
    try {
      this.component.getSshKeyInfo().setUsage(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getSshKeyBits() {
    return this.component.getSshKeyInfo().getBits();
  }

  public String getSshKeyFingerprint() {
    return this.component.getSshKeyInfo().getFingerprint();
  }

  public String getSshKeyIssuer() {
    return this.component.getSshKeyInfo().getIssuer();
  }

  public byte[] getSshKeyEncoded() {
    return this.component.getSshKeyInfo().getEncoded();
  }

  /**
   * Same call as setSshKeyPayload.
   */
  public void setSshKeyEncoded(byte[] bArr) {
    try {
      this.component.getSshKeyInfo().setEncoded(bArr != null ? bArr.clone() : null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setSshKeyEncodedSlice.
   */
  public void setSshKeyEncodedSliceAlt(byte[] bArr, int i, int i2) {
    try {
      this.component.getSshKeyInfo().setEncoded(StringUtil.copySlice(bArr, i, i2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same as setSshKeyEncodedText.
   */
  public void setSshKeyEncodedText2(String str) {
    try {
      this.component.getSshKeyInfo().setEncoded(str.getBytes());
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSshKeyEncodedLabel() {
    return this.component.getSshKeyInfo().getLabel();
  }

  public void setSshKeyEncodedLabel(String str) {
    try {
      this.component.getSshKeyInfo().setLabel(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getSshKeyKindCode() {
    return this.component.getSshKeyInfo().getStoreKind();
  }

  /**
   * Same 0–22 plus 99 table as the certificate and key variants.
   */
  public String getSshKeyKindName() {
    try {
      int code = getSshKeyKindCode();
      switch (code) {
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
          throw new ApiException("The Enum value '" + code + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setSshKeyKind(int i) {
    try {
      this.component.getSshKeyInfo().setStoreKind(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Same case-insensitive names as the other store-kind setters, stored on the SSH key info
   * object.
   */
  public void setSshKeyKindByName(String str) {
    try {

      if (str == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (str.equalsIgnoreCase("USER")) {
        setSshKeyKind(0);
      } else if (str.equalsIgnoreCase("MACHINE")) {
        setSshKeyKind(1);
      } else if (str.equalsIgnoreCase("PFXFILE")) {
        setSshKeyKind(2);
      } else if (str.equalsIgnoreCase("PFXBLOB")) {
        setSshKeyKind(3);
      } else if (str.equalsIgnoreCase("JKSFILE")) {
        setSshKeyKind(4);
      } else if (str.equalsIgnoreCase("JKSBLOB")) {
        setSshKeyKind(5);
      } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
        setSshKeyKind(6);
      } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
        setSshKeyKind(7);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setSshKeyKind(8);
      } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setSshKeyKind(9);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setSshKeyKind(10);
      } else if (str.equalsIgnoreCase("P7BFILE")) {
        setSshKeyKind(11);
      } else if (str.equalsIgnoreCase("P7BBLOB")) {
        setSshKeyKind(12);
      } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setSshKeyKind(13);
      } else if (str.equalsIgnoreCase("PPKFILE")) {
        setSshKeyKind(14);
      } else if (str.equalsIgnoreCase("PPKBLOB")) {
        setSshKeyKind(15);
      } else if (str.equalsIgnoreCase("XMLFILE")) {
        setSshKeyKind(16);
      } else if (str.equalsIgnoreCase("XMLBLOB")) {
        setSshKeyKind(17);
      } else if (str.equalsIgnoreCase("JWKFILE")) {
        setSshKeyKind(18);
      } else if (str.equalsIgnoreCase("JWKBLOB")) {
        setSshKeyKind(19);
      } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
        setSshKeyKind(20);
      } else if (str.equalsIgnoreCase("BCFKSFILE")) {
        setSshKeyKind(21);
      } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
        setSshKeyKind(22);
      } else if (str.equalsIgnoreCase("AUTO")) {
        setSshKeyKind(99);
      } else {
        throw new ApiException("The Enum string value '" + str + "' is invalid.");
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads the store hash, which setSshKeyAlias2 below writes.
   */
  public String getSshKeySecret() {
    return this.component.getSshKeyInfo().getStoreHash();
  }

  public void setSshKeyAlias2(String str) {
    try {
      this.component.getSshKeyInfo().setStoreHash(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads getStoreAlias, which no setter here writes.
   */
  public String getSshKeyAlias2() {
    return this.component.getSshKeyInfo().getStoreAlias();
  }

  public String getSshKeyLabel2() {
    return this.component.getSshKeyInfo().getStoreSubject();
  }

  public String getSshKeyOwner2() {
    return this.component.getSshKeyInfo().getStoreThumb();
  }

  /**
   * Reads the same getIssuer value as getSshKeyIssuer.
   */
  public String getSshKeyIssuer2() {
    return this.component.getSshKeyInfo().getIssuer();
  }

  public String getSshKeySerial2() {
    return this.component.getSshKeyInfo().getStoreSerial();
  }

  /**
   * Writes through setSerial, while getSshKeySerial2 reads getStoreSerial.
   */
  public void setSshKeySerial2(String str) {
    try {
      this.component.getSshKeyInfo().setSerial(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads getStoreFlags; setSshKeyIndex writes it.
   */
  public int getSshKeyCount() {
    return this.component.getSshKeyInfo().getStoreFlags();
  }

  public void setSshKeyIndex(int i) {
    try {
      this.component.getSshKeyInfo().setStoreFlags(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSshKeyFile() {
    return this.component.getSshKeyInfo().getFile();
  }

  /**
   * Returns 60 on a new instance, from the constructor default.
   */
  public int getTimeout() {
    return this.component.getTimeout();
  }

  public void setTimeout(int i) {
    try {
      this.component.setTimeout(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the component's body bytes as getBody gives them, with no copy made here.
   */
  public byte[] getContentBytes() {
    return this.component.getBody();
  }

  /**
   * This pair uses the component's content length, a long that starts at 0 from the constructor.
   */
  public long getLimit() {
    return this.component.getContentLength();
  }

  public void setLimit(long l) {
    try {
      this.component.setContentLength(l);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the component's response-header text, not the body; the body comes from
   * getContentBytes.
   */
  public String getContentString() {
    return this.component.getResponseHeaderText();
  }

  /**
   * This pair uses the component's options string, which the constructor sets to "".
   */
  public String getOptions() {
    return this.component.getOptions();
  }

  public void setOptions(String str) {
    try {
      this.component.setOptions(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Adds to the same cookie list as addHeaderPair, so the new entry is counted by getHeaderCount
   * and read through the header accessors.
   */
  public void submitPair(String str, String str2) {
    try {
      this.component.getCookies().add(new Cookie(str, str2));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Hands all three strings to the component's addItem unchanged.
   */
  public void submitTriple(String str, String str2, String str3) {
    try {
      this.component.addItem(str, str2, str3);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Passes the pair to the component's addNamespace rather than building an XmlNamespace here as
   * addFilePair does.
   */
  public void assignPair(String str, String str2) {
    try {
      this.component.addNamespace(str, str2);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the component's config result for the given string unchanged.
   */
  public String configure(String str) {
    try {
      return this.component.config(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Runs the component's processEvents. Any callbacks it triggers on this facade are forwarded to
   * the listener as described below.
   */
  public void process() {
    try {
      this.component.processEvents();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Passes the text to the component's processText.
   */
  public void processText(String str) {
    try {
      this.component.processText(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Read side of storePair: returns the component's getProperty result for the name.
   */
  public String fetchValue(String str) {
    try {
      return this.component.getProperty(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Calls the component's get with the given string.
   */
  public void processSource(String str) {
    try {
      this.component.get(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Calls the component's disconnect.
   */
  public void resetState() {
    try {
      this.component.disconnect();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Returns the component's getCustomValue result; saveTarget is the matching setCustomValue call.
   */
  public String resolve(String str) {
    try {
      return this.component.getCustomValue(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Passes the text to the component's post.
   */
  public void applyText(String str) {
    try {
      this.component.post(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Calls the component's loadFile; writeTarget below calls saveFile.
   */
  public void openSource(String str) {
    try {
      this.component.loadFile(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void saveTarget(String str) {
    try {
      this.component.setCustomValue(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Calls the component's reset.
   */
  public void cancel() {
    try {
      this.component.reset();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Calls the component's setProperty with the name first and the value second.
   */
  public void storePair(String str, String str2) {
    try {
      this.component.setProperty(str, str2);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void writeTarget(String str) {
    try {
      this.component.saveFile(str);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The null check keeps this from throwing NullPointerException when the component was never
   * created.
   */
  public void dispose() {
    try {
      if (this.component != null) {
        this.component.dispose();
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Like every callback below, this forwards its arguments unchanged to a single listener method,
   * and returns without effect while the listener is null. The component was handed this facade as
   * its first argument in the constructor.
   */
  @Override
  public void reportError(int i, String str) {
    if (this.listener != null) {
      this.listener.writeIntStringAlt(i, str);
    }
  }

  /**
   * Forwards a string, an int and a string, in that order, to writeStringIntString.
   */
  @Override
  public void reportFieldError(String str, int i, String str2) {
    if (this.listener != null) {
      this.listener.writeStringIntString(str, i, str2);
    }
  }

  /**
   * Goes to writeIntStringTail, a different writer method from the one reportError uses.
   */
  @Override
  public void reportWarning(int i, String str) {
    if (this.listener != null) {
      this.listener.writeIntStringTail(i, str);
    }
  }

  /**
   * Forwards the int to the listener's writeInt.
   */
  @Override
  public void clearLevel(int i) {
    if (this.listener != null) {
      this.listener.writeInt(i);
    }
  }

  /**
   * Forwards the code and text to writeIntString.
   */
  @Override
  public void reportMessage(int i, String str) {
    if (this.listener != null) {
      this.listener.writeIntString(i, str);
    }
  }

  /**
   * Forwards both strings to writeStringPair.
   */
  @Override
  public void reportInfo(String str, String str2) {
    if (this.listener != null) {
      this.listener.writeStringPair(str, str2);
    }
  }

  /**
   * Forwards the int and both strings to writeIntStringPair.
   */
  @Override
  public void reportDetail(int i, String str, String str2) {
    if (this.listener != null) {
      this.listener.writeIntStringPair(i, str, str2);
    }
  }

  /**
   * Despite the setter-like name, nothing is stored on this facade; the pair only goes to
   * writeStringPairAlt.
   */
  @Override
  public void setOption(String str, String str2) {
    if (this.listener != null) {
      this.listener.writeStringPairAlt(str, str2);
    }
  }

  /**
   * Passes the int and all nine strings through in the same order to writeColumnRecord.
   */
  @Override
  public void reportRecord(int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
    if (this.listener != null) {
      this.listener.writeColumnRecord(i, str, str2, str3, str4, str5, str6, str7, str8, str9);
    }
  }

  /**
   * The boolean array is passed by reference and not copied, so the listener sees the caller's own
   * array.
   */
  @Override
  public void setFlags(String str, boolean[] zArr) {
    if (this.listener != null) {
      this.listener.writeStringFlags(str, zArr);
    }
  }

  /**
   * Forwards five strings and the flag to writeFiveStringsFlag.
   */
  @Override
  public void logEvent(String str, String str2, String str3, String str4, String str5, boolean z) {
    if (this.listener != null) {
      this.listener.writeFiveStringsFlag(str, str2, str3, str4, str5, z);
    }
  }

  /**
   * The byte and boolean arrays reach the listener uncloned, unlike the key setters above, which
   * clone before storing.
   */
  @Override
  public void writeEntry(byte[] bArr, String str, String str2, String str3, boolean[] zArr) {
    if (this.listener != null) {
      this.listener.writeBytesAndStrings(bArr, str, str2, str3, zArr);
    }
  }

  /**
   * Forwards the string to writeString.
   */
  @Override
  public void writeHeader(String str) {
    if (this.listener != null) {
      this.listener.writeString(str);
    }
  }

  /**
   * Nothing is stored on this facade; the int only goes to writeIntTail.
   */
  @Override
  public void setLevel(int i) {
    if (this.listener != null) {
      this.listener.writeIntTail(i);
    }
  }

  /**
   * Forwards the string, int and string to writeStringIntTail.
   */
  @Override
  public void reportStatus(String str, int i, String str2) {
    if (this.listener != null) {
      this.listener.writeStringIntTail(str, i, str2);
    }
  }

  /**
   * Forwards the int, long, int and byte array unchanged to writeLongBytes; the array is not
   * copied.
   */
  @Override
  public void writeChunk(int i, long j, int i2, byte[] bArr) {
    if (this.listener != null) {
      this.listener.writeLongBytes(i, j, i2, bArr);
    }
  }
}
