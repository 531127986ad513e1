/*
 * Exposes a SharePointListsClient engine as a flat set of property accessors and operations, and
 * passes the engine's DataRecordSink callbacks on to an optional ConnectionEventListener2. Every
 * method delegates. Scalar settings go straight to the engine. Header entries live in the engine's
 * field list and are addressed by index. Proxy, key-store and certificate settings are read and
 * written on the sub-objects returned by getFirewall, getProxy, getCertificate,
 * getSecondaryCertificate and getPublicCert. Enumerated settings have an integer accessor and a
 * string accessor that switch between the two forms, and outside the constructor every caught
 * SqlException is rethrown as WrappedDriverException.
 */
package WelveVex;

/**
 * Implements DataRecordSink so that the constructor can hand this facade to the engine as its
 * callback receiver. The overridden methods at the end of the class only forward to the listener.
 */
public class SharePointListsFacade
  implements DataRecordSink
{
  /**
   * Codes for the engine's auth scheme, shared by getAuthMethodValue and setAuthMethodValue.
   * getAuthMethod and setAuthMethod map the same numbers to names in this order. For example,
   * AUTH_NTLM is 4 and reads back as "NTLM". The constructor's default setAuthScheme(4) therefore
   * selects AUTH_NTLM.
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
   * Assigned once in the three-argument constructor. Every accessor below dereferences it
   * directly, and only closeEngine checks it for null first.
   */
  private SharePointListsClient engine = null;
  /**
   * May be null. Each sink callback tests it and drops the event when it is null, and setListener
   * can replace it at any time.
   */
  private ConnectionEventListener2 listener = null;

  /**
   * Creates a facade with no listener. The engine's second argument then defaults to this facade
   * as well.
   */
  public SharePointListsFacade() {
    this(null);
  }

  /**
   * Keeps the given listener and passes null as the extra object, so the three-argument
   * constructor substitutes this facade.
   */
  public SharePointListsFacade(ConnectionEventListener2 paramConnectionEventListener2) {
    this(paramConnectionEventListener2, null);
  }

  /**
   * Does the real construction. The engine always gets this facade as its first argument. Its
   * second argument is paramObject, or this facade when paramObject is null, so that slot is never
   * null.
   */
  public SharePointListsFacade(ConnectionEventListener2 paramConnectionEventListener2, Object paramObject) {
    this.listener = paramConnectionEventListener2;

    try {
      // The listener is stored before the engine exists, so any callback the engine makes while it
      // is being constructed or given defaults can already reach it.
      this.engine = new SharePointListsClient(this, paramObject == null ? this : paramObject);
      // defaults are applied while the engine is flagged as initializing
      this.engine.initializing = true;

      // Defaults: disabled, auth scheme 4 (AUTH_NTLM), an empty SSL server name, timeout 60, an
      // empty user agent and an empty local host. These are the values a new facade reports until
      // a setter changes them.
      this.engine.setEnabled(false);
      this.engine.setAuthScheme(4);
      this.engine.setSslServerName("");
      this.engine.setTimeout(60);
      this.engine.setUserAgent("");
      this.engine.setLocalHost("");
    } catch (SqlException localSqlException) {
    }
    // The flag is cleared outside the try, so it is reset even when a default setter throws. Such
    // a SqlException is swallowed, and the defaults after the failing call are simply not applied.
    this.engine.initializing = false;
  }

  /**
   * Takes effect for the next callback. Passing null silences all later events, and earlier events
   * are not replayed to a new listener.
   */
  public void setListener(ConnectionEventListener2 paramConnectionEventListener2)
  {
    this.listener = paramConnectionEventListener2;
  }

  /**
   * Returns the engine's raw code, normally one of the AUTH_ constants. This getter does not check
   * the range; the string getter below does.
   */
  public int getAuthMethodValue()
  {
    return this.engine.getAuthScheme();
  }

  /**
   * Maps the engine code to its name, from 0 BASIC through 7 SPONLINE in the order of the AUTH_
   * constants. Any other code, for example 9, falls out of the switch into the SqlException, and
   * the surrounding catch converts it to WrappedDriverException.
   */
  public String getAuthMethod()
  {
    try {
      int i = getAuthMethodValue();
      switch (i) { case 0:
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
        return "FORM_BASED";
      case 7:
        return "SPONLINE";
      }
      // The throw is inside the try on purpose, so an unknown code is reported through the same
      // WrappedDriverException path as any engine failure.
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Hands the number to the engine without a range check here. If the engine rejects it with
   * SqlException, that exception is wrapped.
   */
  public void setAuthMethodValue(int paramInt)
  {
    try
    {
      this.engine.setAuthScheme(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Inverse of getAuthMethod, matched without regard to case, so "ntlm" and "NTLM" both store 4. A
   * null string is rejected first, because calling equalsIgnoreCase on it would throw
   * NullPointerException. An unrecognised name throws after every comparison has failed and stores
   * nothing.
   */
  public void setAuthMethod(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      // Each branch goes through setAuthMethodValue, so engine failures here come back already
      // wrapped by that method.
      if (paramString.equalsIgnoreCase("BASIC")) { setAuthMethodValue(0); }
      else if (paramString.equalsIgnoreCase("DIGEST")) { setAuthMethodValue(1); }
      else if (paramString.equalsIgnoreCase("PROPRIETARY")) { setAuthMethodValue(2); }
      else if (paramString.equalsIgnoreCase("NONE")) { setAuthMethodValue(3); }
      else if (paramString.equalsIgnoreCase("NTLM")) { setAuthMethodValue(4); }
      else if (paramString.equalsIgnoreCase("NEGOTIATE")) { setAuthMethodValue(5); }
      else if (paramString.equalsIgnoreCase("FORM_BASED")) { setAuthMethodValue(6); }
      else if (paramString.equalsIgnoreCase("SPONLINE")) { setAuthMethodValue(7); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Removes by position, so every later header shifts down one index. Callers that kept indices of
   * later entries must adjust them after this call.
   */
  public void removeHeader(int paramInt)
  {
    this.engine.getFields().removeElementAt(paramInt);
  }

  /**
   * Empties the engine's field list. getHeaderCount then returns 0 and no index is valid until a
   * header is added.
   */
  public void clearHeaders() {
    this.engine.getFields().clear();
  }

  /**
   * Appends an entry built with the no-argument ListField constructor. Its index is
   * getHeaderCount() minus one after the call.
   */
  public void addHeader() {
    this.engine.getFields().add(new ListField());
  }

  /**
   * Appends a ListField built from two strings. Like every addHeader overload it adds at the end
   * and never inserts, so existing indices stay valid.
   */
  public void addHeader(String paramString1, String paramString2) {
    this.engine.getFields().add(new ListField(paramString1, paramString2));
  }

  /**
   * Same as the two-string form with a third string passed to the three-string ListField
   * constructor.
   */
  public void addHeader(String paramString1, String paramString2, String paramString3) {
    this.engine.getFields().add(new ListField(paramString1, paramString2, paramString3));
  }

  /**
   * Passes two strings and a boolean to the matching ListField constructor, then appends the entry
   * at the end of the list.
   */
  public void addHeader(String paramString1, String paramString2, boolean paramBoolean) {
    this.engine.getFields().add(new ListField(paramString1, paramString2, paramBoolean));
  }

  /**
   * The widest overload: three strings and a boolean go to the matching ListField constructor
   * before the entry is appended.
   */
  public void addHeader(String paramString1, String paramString2, String paramString3, boolean paramBoolean) {
    this.engine.getFields().add(new ListField(paramString1, paramString2, paramString3, paramBoolean));
  }

  /**
   * Size of the engine's field list. Valid indices for every header accessor run from 0 to this
   * value minus one.
   */
  public int getHeaderCount() {
    return this.engine.getFields().size();
  }

  /**
   * Each header accessor casts the element to ListField, so every element in the list must be a
   * ListField. All the add methods above keep that true.
   */
  public String getHeaderName(int paramInt) { return ((ListField)this.engine.getFields().elementAt(paramInt)).getCatalog(); } 
  /**
   * The header name is stored as the ListField catalog property. Only the setter can raise
   * SqlException, so only it wraps.
   */
  public void setHeaderName(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setCatalog(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header value is read from the ListField schema property, and setHeaderValue writes that
   * property.
   */
  public String getHeaderValue(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getSchema();
  }

  /**
   * Writes the schema property of the entry at the given index. The entry stays at the same
   * position in the list.
   */
  public void setHeaderValue(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setSchema(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header extra maps to the ListField filter property.
   */
  public String getHeaderExtra(int paramInt)
  {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getFilter();
  }

  /**
   * Sets the filter property. A SqlException from setFilter comes back as WrappedDriverException.
   */
  public void setHeaderExtra(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setFilter(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header description maps to the ListField name property, not to catalog, which
   * getHeaderName uses.
   */
  public String getHeaderDescription(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getName();
  }

  /**
   * Writes the ListField name property of the selected entry.
   */
  public void setHeaderDescription(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setName(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header path maps to the ListField orderBy property.
   */
  public String getHeaderPath(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getOrderBy();
  }

  /**
   * Writes orderBy on the selected entry. Any SqlException from it is wrapped.
   */
  public void setHeaderPath(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setOrderBy(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The enabled flag reads the ListField nullable property, and setHeaderEnabled writes it.
   */
  public boolean isHeaderEnabled(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).isNullable();
  }

  /**
   * Writes nullable on the selected entry.
   */
  public void setHeaderEnabled(int paramInt, boolean paramBoolean) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setNullable(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The secure flag reads the ListField readOnly property. This class has no setter for it, so it
   * can only be set through the ListField constructors or other code.
   */
  public boolean isHeaderSecure(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).isReadOnly();
  }

  /**
   * The header length maps to the ListField size property. It is separate from getHeaderSize,
   * which reads precision.
   */
  public int getHeaderLength(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getSize();
  }

  /**
   * Writes the size property. The first int is the index and the second is the new value.
   */
  public void setHeaderLength(int paramInt1, int paramInt2) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt1)).setSize(paramInt2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header type maps to the ListField table property.
   */
  public String getHeaderType(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getTable();
  }

  /**
   * Writes the table property of the selected entry.
   */
  public void setHeaderType(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setTable(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The required flag reads the ListField primaryKey property.
   */
  public boolean isHeaderRequired(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).isPrimaryKey();
  }

  /**
   * Writes primaryKey on the selected entry.
   */
  public void setHeaderRequired(int paramInt, boolean paramBoolean) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setPrimaryKey(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header format maps to the ListField defaultValue property.
   */
  public String getHeaderFormat(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getDefaultValue();
  }

  /**
   * Writes defaultValue on the selected entry.
   */
  public void setHeaderFormat(int paramInt, String paramString) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setDefaultValue(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The visible flag reads autoIncrement, not the ListField visible property. That property is
   * exposed through the cached accessors below, so the two pairs must not be swapped.
   */
  public boolean isHeaderVisible(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).isAutoIncrement();
  }

  /**
   * Writes autoIncrement on the selected entry.
   */
  public void setHeaderVisible(int paramInt, boolean paramBoolean) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setAutoIncrement(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The cached flag reads the ListField visible property.
   */
  public boolean isHeaderCached(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).isVisible();
  }

  /**
   * Writes the ListField visible property of the selected entry.
   */
  public void setHeaderCached(int paramInt, boolean paramBoolean) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt)).setVisible(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The header size maps to the ListField precision property, not to size, which the length
   * accessors use.
   */
  public int getHeaderSize(int paramInt) {
    return ((ListField)this.engine.getFields().elementAt(paramInt)).getPrecision();
  }

  /**
   * Writes precision. The first int is the index and the second is the new value.
   */
  public void setHeaderSize(int paramInt1, int paramInt2) {
    try { ((ListField)this.engine.getFields().elementAt(paramInt1)).setPrecision(paramInt2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Installs null as the engine's FirewallSettings. The proxy accessors below call methods on
   * whatever getFirewall() returns, without checking it first.
   */
  public void clearProxy() {
    try { this.engine.setFirewall((FirewallSettings)null); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Replaces the firewall object with a new FirewallSettings. Values set on the previous object
   * are not carried over.
   */
  public void setProxyDefault() {
    try { this.engine.setFirewall(new FirewallSettings()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The proxy-enabled flag reads the firewall autoDetect property.
   */
  public boolean isProxyEnabled() {
    return this.engine.getFirewall().isAutoDetect();
  }

  /**
   * Writes autoDetect on the current firewall object. A SqlException from it is wrapped.
   */
  public void setProxyEnabled(boolean paramBoolean) {
    try { this.engine.getFirewall().setAutoDetect(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Raw firewall type code. The string getter below decodes it.
   */
  public int getProxyTypeValue() {
    return this.engine.getFirewall().getType();
  }

  /**
   * Decodes the type: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10 SOCKS4A. Codes 4 to 9 have no name,
   * so reading one of them reaches the throw and surfaces as WrappedDriverException.
   */
  public String getProxyType() {
    try {
      int i = getProxyTypeValue();
      switch (i) { case 0:
        return "NONE";
      case 1:
        return "TUNNEL";
      case 2:
        return "SOCKS4";
      case 3:
        return "SOCKS5";
      case 10:
        return "SOCKS4A";
      }
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the code on the firewall without a range check here.
   */
  public void setProxyTypeValue(int paramInt)
  {
    try
    {
      this.engine.getFirewall().setType(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Case-insensitive inverse of getProxyType, for example "Socks4a" stores 10. Null is rejected
   * before any comparison, and an unknown name throws without storing anything.
   */
  public void setProxyType(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("NONE")) { setProxyTypeValue(0); }
      else if (paramString.equalsIgnoreCase("TUNNEL")) { setProxyTypeValue(1); }
      else if (paramString.equalsIgnoreCase("SOCKS4")) { setProxyTypeValue(2); }
      else if (paramString.equalsIgnoreCase("SOCKS5")) { setProxyTypeValue(3); }
      else if (paramString.equalsIgnoreCase("SOCKS4A")) { setProxyTypeValue(10); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The proxy server is the firewall host property.
   */
  public String getProxyServer() {
    return this.engine.getFirewall().getHost();
  }

  /**
   * Writes the firewall host. A SqlException from setHost is wrapped.
   */
  public void setProxyServer(String paramString) {
    try { this.engine.getFirewall().setHost(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the firewall getPassword value, and setProxyUser writes setPassword. The user name on
   * FirewallSettings is exposed through the proxy password accessors instead.
   */
  public String getProxyUser() {
    return this.engine.getFirewall().getPassword();
  }

  public void setProxyUser(String paramString) {
    try { this.engine.getFirewall().setPassword(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The port is read straight from the firewall object.
   */
  public int getProxyPort() {
    return this.engine.getFirewall().getPort();
  }

  /**
   * Writes the firewall port without a range check here.
   */
  public void setProxyPort(int paramInt) {
    try { this.engine.getFirewall().setPort(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the firewall getUser value, and setProxyPassword writes setUser.
   */
  public String getProxyPassword() {
    return this.engine.getFirewall().getUser();
  }

  public void setProxyPassword(String paramString) {
    try { this.engine.getFirewall().setUser(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Read-only from this facade. Nothing here sets the SSL-enabled state directly.
   */
  public boolean isSslEnabled() {
    return this.engine.isSslEnabled();
  }

  public String getSslServerName() {
    return this.engine.getSslServerName();
  }

  /**
   * The constructor starts this as an empty string, and any SqlException from the engine setter is
   * wrapped.
   */
  public void setSslServerName(String paramString) {
    try { this.engine.setSslServerName(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Sets the engine's ProxySettings to null. Every key-store accessor below works on the object
   * returned by getProxy() and calls it without a null check.
   */
  public void clearSslCertificate() {
    try { this.engine.setProxy((ProxySettings)null); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Replaces the ProxySettings with a new default instance, so values set on the previous one are
   * not kept.
   */
  public void setSslCertificateDefault() {
    try { this.engine.setProxy(new ProxySettings()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Builds the ProxySettings from a string and an int passed in this order, replacing the previous
   * object.
   */
  public void setSslServer(String paramString, int paramInt) {
    try { this.engine.setProxy(new ProxySettings(paramString, paramInt)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Builds the ProxySettings from a string, an int and two more strings, passed in the order
   * given, replacing the previous object.
   */
  public void setSslServerWithCredentials(String paramString1, int paramInt, String paramString2, String paramString3) {
    try { this.engine.setProxy(new ProxySettings(paramString1, paramInt, paramString2, paramString3)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store type is the ProxySettings authScheme code.
   */
  public int getKeyStoreTypeValue() {
    return this.engine.getProxy().getAuthScheme();
  }

  /**
   * Uses the first six auth names, 0 BASIC to 5 NEGOTIATE. Codes 6 and 7, which getAuthMethod
   * accepts, are not mapped here, so reading them throws.
   */
  public String getKeyStoreType() {
    try {
      int i = getKeyStoreTypeValue();
      switch (i) { case 0:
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
      }
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the code on ProxySettings without a range check here.
   */
  public void setKeyStoreTypeValue(int paramInt)
  {
    try
    {
      this.engine.getProxy().setAuthScheme(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Same matching as setAuthMethod but limited to six names, so "FORM_BASED" or "SPONLINE" throws
   * here. Example: "digest" stores 1.
   */
  public void setKeyStoreType(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("BASIC")) { setKeyStoreTypeValue(0); }
      else if (paramString.equalsIgnoreCase("DIGEST")) { setKeyStoreTypeValue(1); }
      else if (paramString.equalsIgnoreCase("PROPRIETARY")) { setKeyStoreTypeValue(2); }
      else if (paramString.equalsIgnoreCase("NONE")) { setKeyStoreTypeValue(3); }
      else if (paramString.equalsIgnoreCase("NTLM")) { setKeyStoreTypeValue(4); }
      else if (paramString.equalsIgnoreCase("NEGOTIATE")) { setKeyStoreTypeValue(5); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store enabled flag reads ProxySettings autoDetect.
   */
  public boolean isKeyStoreEnabled() {
    return this.engine.getProxy().isAutoDetect();
  }

  /**
   * Writes autoDetect on the current ProxySettings object.
   */
  public void setKeyStoreEnabled(boolean paramBoolean) {
    try { this.engine.getProxy().setAutoDetect(paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store path is the ProxySettings password property, and setKeyStorePath writes it.
   */
  public String getKeyStorePath() {
    return this.engine.getProxy().getPassword();
  }

  public void setKeyStorePath(String paramString) {
    try { this.engine.getProxy().setPassword(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store format is the ProxySettings port number.
   */
  public int getKeyStoreFormat() {
    return this.engine.getProxy().getPort();
  }

  /**
   * Writes the ProxySettings port. The int is passed on unchanged.
   */
  public void setKeyStoreFormat(int paramInt) {
    try { this.engine.getProxy().setPort(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store password is the ProxySettings host property.
   */
  public String getKeyStorePassword() {
    return this.engine.getProxy().getHost();
  }

  /**
   * Writes the ProxySettings host.
   */
  public void setKeyStorePassword(String paramString) {
    try { this.engine.getProxy().setHost(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store algorithm is the ProxySettings fallbackScheme code.
   */
  public int getKeyStoreAlgorithmValue() {
    return this.engine.getProxy().getFallbackScheme();
  }

  /**
   * Decodes fallbackScheme: 0 AUTOMATIC, 1 ALWAYS, 2 NEVER, 3 TUNNEL. Any other code throws and is
   * wrapped.
   */
  public String getKeyStoreAlgorithm() {
    try {
      int i = getKeyStoreAlgorithmValue();
      switch (i) { case 0:
        return "AUTOMATIC";
      case 1:
        return "ALWAYS";
      case 2:
        return "NEVER";
      case 3:
        return "TUNNEL";
      }
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the fallback code without a range check here.
   */
  public void setKeyStoreAlgorithmValue(int paramInt)
  {
    try
    {
      this.engine.getProxy().setFallbackScheme(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Case-insensitive inverse of the getter, for example "never" stores 2. Null or an unknown name
   * throws before anything is stored.
   */
  public void setKeyStoreAlgorithm(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("AUTOMATIC")) { setKeyStoreAlgorithmValue(0); }
      else if (paramString.equalsIgnoreCase("ALWAYS")) { setKeyStoreAlgorithmValue(1); }
      else if (paramString.equalsIgnoreCase("NEVER")) { setKeyStoreAlgorithmValue(2); }
      else if (paramString.equalsIgnoreCase("TUNNEL")) { setKeyStoreAlgorithmValue(3); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The key-store alias is the ProxySettings user property, and setKeyStoreAlias writes it.
   */
  public String getKeyStoreAlias() {
    return this.engine.getProxy().getUser();
  }

  public void setKeyStoreAlias(String paramString) {
    try { this.engine.getProxy().setUser(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Sets the engine's key store to null. Nothing in this class reads the key-store holder back.
   */
  public void clearKeyStoreData() {
    try { this.engine.setKeyStore((CertificateHolder)null); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Installs a new default CertificateHolder as the key store.
   */
  public void setKeyStoreDataDefault() {
    try { this.engine.setKeyStore(new CertificateHolder()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Replaces the key store with a CertificateHolder built from a single string.
   */
  public void setKeyStoreData(String paramString) {
    try { this.engine.setKeyStore(new CertificateHolder(paramString)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Clones the array before building the holder, so later writes to the caller's array are not
   * seen through this reference. A null array passes through as null without cloning.
   */
  public void setKeyStoreBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.setKeyStore(new CertificateHolder(paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Builds the key store from an int followed by three strings, in the order given.
   */
  public void setKeyStoreEntry(int paramInt, String paramString1, String paramString2, String paramString3) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramString1, paramString2, paramString3)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Same as setKeyStoreEntry with a fourth string passed to the five-argument CertificateHolder
   * constructor.
   */
  public void setKeyStoreEntryFull(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The trailing array is cloned, or left null, before it reaches the holder, in the same way as
   * in setKeyStoreBytes.
   */
  public void setKeyStoreEntryBytes(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramString1, paramString2, paramArrayOfByte != null ? paramArrayOfByte.clone() : null)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Here the array comes second and is cloned, or left null, before the two strings follow it.
   */
  public void setKeyStoreEntryBytesAlias(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Clones the array in second position and passes three strings after it.
   */
  public void setKeyStoreEntryBytesFull(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Both arrays are cloned independently, and a null in either position stays null.
   */
  public void setKeyStoreEntryBytesBoth(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try { this.engine.setKeyStore(new CertificateHolder(paramInt, paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The certificate accessors read and write properties of the holder returned by
   * getCertificate(). None of them replaces that holder.
   */
  public String getCertificateSubject() {
    return this.engine.getCertificate().getSubject();
  }

  /**
   * The facade returns getData's result without making a copy of its own.
   */
  public byte[] getCertificateData() {
    return this.engine.getCertificate().getData();
  }

  /**
   * Clones the input so the stored data is independent of the caller's array. Null is stored as
   * null.
   */
  public void setCertificateData(byte[] paramArrayOfByte) {
    try {
      this.engine.getCertificate().setData(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Passes the array, offset argument and length argument to TextCodec.copySlice unchanged and
   * stores what it returns. No clone is made here.
   */
  public void setCertificateDataRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getCertificate().setData(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Converts the text with String.getBytes(), which uses the platform default charset. A null
   * string throws NullPointerException, which this catch does not wrap.
   */
  public void setCertificateText(String paramString) {
    try { this.engine.getCertificate().setData(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getCertificateIssuer() {
    return this.engine.getCertificate().getIssuer();
  }

  public String getCertificateSerial() {
    return this.engine.getCertificate().getSerial();
  }

  /**
   * No matching getter exists. getCertificateSerial reads a different property.
   */
  public void setCertificatePath(String paramString) {
    try { this.engine.getCertificate().setPath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getCertificateThumbprint() {
    return this.engine.getCertificate().getThumbprint();
  }

  public String getCertificateSubjectAlt() {
    return this.engine.getCertificate().getSubjectAlt();
  }

  public String getCertificateFriendlyName() {
    return this.engine.getCertificate().getFriendlyName();
  }

  /**
   * Sets the store path. This class has no getter for it.
   */
  public void setCertificateStore(String paramString) {
    try { this.engine.getCertificate().setStorePath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getCertificateKeyId() {
    return this.engine.getCertificate().getKeyIdHex();
  }

  /**
   * Reports the holder's isValid result as is.
   */
  public boolean isCertificateValid() {
    return this.engine.getCertificate().isValid();
  }

  public String getCertificateAlgorithm() {
    return this.engine.getCertificate().getAlgorithm();
  }

  public String getCertificateHash() {
    return this.engine.getCertificate().getHash();
  }

  /**
   * Returns the holder's private-key text as a String.
   */
  public String getCertificatePrivateKey() {
    return this.engine.getCertificate().getPrivateKeyText();
  }

  /**
   * Write-only from this facade. No getter exposes the password afterwards.
   */
  public void setCertificatePassword(String paramString) {
    try { this.engine.getCertificate().setPassword(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public int getCertificateVersion() {
    return this.engine.getCertificate().getVersion();
  }

  public String getCertificateExpiry() {
    return this.engine.getCertificate().getExpiry();
  }

  /**
   * Despite the accessor name, this reads the holder's getIssueDate value.
   */
  public String getCertificateMetadata() {
    return this.engine.getCertificate().getIssueDate();
  }

  /**
   * Reads getBytes, a property separate from the getData value used by the certificate data
   * accessors above.
   */
  public byte[] getPublicKeyData() {
    return this.engine.getCertificate().getBytes();
  }

  /**
   * Clones the input into setBytes, or passes null, in the same way as setCertificateData does for
   * data.
   */
  public void setPublicKeyData(byte[] paramArrayOfByte) {
    try {
      this.engine.getCertificate().setBytes(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the result of TextCodec.copySlice on the bytes property rather than the data property.
   */
  public void setPublicKeyDataRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getCertificate().setBytes(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Encodes with the default charset into the bytes property. A null argument throws an unwrapped
   * NullPointerException.
   */
  public void setPublicKeyText(String paramString) {
    try { this.engine.getCertificate().setBytes(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder's getName value, and setPublicKeyPath writes setName.
   */
  public String getPublicKeyAlgorithm() {
    return this.engine.getCertificate().getName();
  }

  public void setPublicKeyPath(String paramString) {
    try { this.engine.getCertificate().setName(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder's getKeySize value. The format-name getter below decodes this same number.
   */
  public int getPublicKeyLength() {
    return this.engine.getCertificate().getKeySize();
  }

  /**
   * Decodes getKeySize: 0 USER through 22 BCFKSBLOB in sequence, then 99 AUTO. For example, 6
   * reads as "PEMKEY_FILE". Codes 23 to 98 and negatives throw.
   */
  public String getPublicKeyFormatName() {
    try {
      int i = getPublicKeyLength();
      switch (i) { case 0:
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
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Writes the holder type through setType. The format getters above read getKeySize instead.
   */
  public void setPublicKeyFormat(int paramInt)
  {
    try
    {
      this.engine.getCertificate().setType(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Case-insensitive inverse of getPublicKeyFormatName, for example "jwkblob" calls
   * setPublicKeyFormat(19) and "AUTO" stores 99. Null or an unknown name throws before anything is
   * stored.
   */
  public void setPublicKeyFormatName(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("USER")) { setPublicKeyFormat(0); }
      else if (paramString.equalsIgnoreCase("MACHINE")) { setPublicKeyFormat(1); }
      else if (paramString.equalsIgnoreCase("PFXFILE")) { setPublicKeyFormat(2); }
      else if (paramString.equalsIgnoreCase("PFXBLOB")) { setPublicKeyFormat(3); }
      else if (paramString.equalsIgnoreCase("JKSFILE")) { setPublicKeyFormat(4); }
      else if (paramString.equalsIgnoreCase("JKSBLOB")) { setPublicKeyFormat(5); }
      else if (paramString.equalsIgnoreCase("PEMKEY_FILE")) { setPublicKeyFormat(6); }
      else if (paramString.equalsIgnoreCase("PEMKEY_BLOB")) { setPublicKeyFormat(7); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_FILE")) { setPublicKeyFormat(8); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { setPublicKeyFormat(9); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { setPublicKeyFormat(10); }
      else if (paramString.equalsIgnoreCase("P7BFILE")) { setPublicKeyFormat(11); }
      else if (paramString.equalsIgnoreCase("P7BBLOB")) { setPublicKeyFormat(12); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { setPublicKeyFormat(13); }
      else if (paramString.equalsIgnoreCase("PPKFILE")) { setPublicKeyFormat(14); }
      else if (paramString.equalsIgnoreCase("PPKBLOB")) { setPublicKeyFormat(15); }
      else if (paramString.equalsIgnoreCase("XMLFILE")) { setPublicKeyFormat(16); }
      else if (paramString.equalsIgnoreCase("XMLBLOB")) { setPublicKeyFormat(17); }
      else if (paramString.equalsIgnoreCase("JWKFILE")) { setPublicKeyFormat(18); }
      else if (paramString.equalsIgnoreCase("JWKBLOB")) { setPublicKeyFormat(19); }
      else if (paramString.equalsIgnoreCase("SECURITY_KEY")) { setPublicKeyFormat(20); }
      else if (paramString.equalsIgnoreCase("BCFKSFILE")) { setPublicKeyFormat(21); }
      else if (paramString.equalsIgnoreCase("BCFKSBLOB")) { setPublicKeyFormat(22); }
      else if (paramString.equalsIgnoreCase("AUTO")) { setPublicKeyFormat(99); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder alias property, and setPublicKeyPassword writes setAlias.
   */
  public String getPublicKeyPassword() {
    return this.engine.getCertificate().getAlias();
  }

  public void setPublicKeyPassword(String paramString) {
    try { this.engine.getCertificate().setAlias(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder's getOwner value.
   */
  public String getPublicKeyHash() {
    return this.engine.getCertificate().getOwner();
  }

  public String getPublicKeyFingerprint() {
    return this.engine.getCertificate().getFingerprint();
  }

  /**
   * Reads the holder's getScope value.
   */
  public String getPublicKeyIdentifier() {
    return this.engine.getCertificate().getScope();
  }

  /**
   * Reads the holder's getLabel value.
   */
  public String getPublicKeyType() {
    return this.engine.getCertificate().getLabel();
  }

  /**
   * Reads the holder note, and setPublicKeyAlias writes setNote.
   */
  public String getPublicKeyAlias() {
    return this.engine.getCertificate().getNote();
  }

  public void setPublicKeyAlias(String paramString) {
    try { this.engine.getCertificate().setNote(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder count, and setPublicKeySize writes setCount.
   */
  public int getPublicKeySize() {
    return this.engine.getCertificate().getCount();
  }

  public void setPublicKeySize(int paramInt) {
    try { this.engine.getCertificate().setCount(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the holder's getComment value.
   */
  public String getPublicKeyEncoding() {
    return this.engine.getCertificate().getComment();
  }

  /**
   * Sets the engine's private-key holder to null. Nothing in this class reads that holder back.
   */
  public void clearPrivateKey() {
    try { this.engine.setPrivateKey((CertificateHolder)null); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Installs a new default CertificateHolder as the private key.
   */
  public void setPrivateKeyDefault() {
    try { this.engine.setPrivateKey(new CertificateHolder()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Uses the one-string CertificateHolder constructor, the same one that setKeyStoreData uses.
   */
  public void setPrivateKeyPath(String paramString) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramString)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Clones the array, or passes null, before building the holder.
   */
  public void setPrivateKeyData(byte[] paramArrayOfByte) {
    try {
      this.engine.setPrivateKey(new CertificateHolder(paramArrayOfByte != null ? paramArrayOfByte.clone() : null));
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * An int followed by three strings, passed in the order given.
   */
  public void setPrivateKeyEntry(int paramInt, String paramString1, String paramString2, String paramString3) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramString1, paramString2, paramString3)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Adds a fourth string and uses the five-argument constructor.
   */
  public void setPrivateKeyEntryFull(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramString1, paramString2, paramString3, paramString4)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The trailing array is cloned, or left null, before it reaches the holder.
   */
  public void setPrivateKeyEntryBytes(int paramInt, String paramString1, String paramString2, byte[] paramArrayOfByte) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramString1, paramString2, paramArrayOfByte != null ? paramArrayOfByte.clone() : null)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The array in second position is cloned, or left null, before the two strings follow it.
   */
  public void setPrivateKeyEntryBytesAlias(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Clones the array in second position and passes three strings after it.
   */
  public void setPrivateKeyEntryBytesFull(int paramInt, byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramArrayOfByte != null ? paramArrayOfByte.clone() : null, paramString1, paramString2, paramString3)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Both arrays are cloned independently, and a null in either position stays null.
   */
  public void setPrivateKeyEntryBytesBoth(int paramInt, byte[] paramArrayOfByte1, String paramString, byte[] paramArrayOfByte2) {
    try { this.engine.setPrivateKey(new CertificateHolder(paramInt, paramArrayOfByte1 != null ? paramArrayOfByte1.clone() : null, paramString, paramArrayOfByte2 != null ? paramArrayOfByte2.clone() : null)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The private-key accessors work on getSecondaryCertificate(), which has the same property set
   * as the certificate holder but is mapped to different accessor names.
   */
  public String getPrivateKeySubject() {
    return this.engine.getSecondaryCertificate().getSubject();
  }

  public byte[] getPrivateKeyData() {
    return this.engine.getSecondaryCertificate().getData();
  }

  /**
   * Clones the input into the secondary holder's data, or passes null.
   */
  public void setPrivateKeyBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondaryCertificate().setData(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the result of TextCodec.copySlice as the secondary holder's data. No clone is made
   * here.
   */
  public void setPrivateKeyBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getSecondaryCertificate().setData(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Encodes with the default charset. A null string throws an unwrapped NullPointerException.
   */
  public void setPrivateKeyText(String paramString) {
    try { this.engine.getSecondaryCertificate().setData(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the secondary holder's getIssuer value.
   */
  public String getPrivateKeyAlgorithm() {
    return this.engine.getSecondaryCertificate().getIssuer();
  }

  /**
   * Reads the secondary holder's getSerial value.
   */
  public String getPrivateKeyPath() {
    return this.engine.getSecondaryCertificate().getSerial();
  }

  /**
   * Writes the secondary holder path through setPath.
   */
  public void setPrivateKeyPassword(String paramString) {
    try { this.engine.getSecondaryCertificate().setPath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the secondary holder thumbprint.
   */
  public String getPrivateKeyIdentifier() {
    return this.engine.getSecondaryCertificate().getThumbprint();
  }

  /**
   * Reads the secondary holder's getSubjectAlt value.
   */
  public String getPrivateKeyFingerprint() {
    return this.engine.getSecondaryCertificate().getSubjectAlt();
  }

  /**
   * Reads the secondary holder's getFriendlyName value.
   */
  public String getPrivateKeyType() {
    return this.engine.getSecondaryCertificate().getFriendlyName();
  }

  /**
   * Writes the secondary holder store path through setStorePath.
   */
  public void setPrivateKeyAlias(String paramString) {
    try { this.engine.getSecondaryCertificate().setStorePath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the secondary holder's getKeyIdHex value.
   */
  public String getPrivateKeyHash() {
    return this.engine.getSecondaryCertificate().getKeyIdHex();
  }

  /**
   * Reports the secondary holder's isValid result.
   */
  public boolean isPrivateKeyEncrypted() {
    return this.engine.getSecondaryCertificate().isValid();
  }

  /**
   * Reads the secondary holder's getAlgorithm value.
   */
  public String getPrivateKeyFormat() {
    return this.engine.getSecondaryCertificate().getAlgorithm();
  }

  /**
   * Reads the secondary holder's getHash value.
   */
  public String getPrivateKeyEncoding() {
    return this.engine.getSecondaryCertificate().getHash();
  }

  /**
   * Returns the secondary holder's private-key text, so the result is a String.
   */
  public String getPrivateKeySize() {
    return this.engine.getSecondaryCertificate().getPrivateKeyText();
  }

  /**
   * Writes the secondary holder password through setPassword.
   */
  public void setPrivateKeyFormatName(String paramString) {
    try { this.engine.getSecondaryCertificate().setPassword(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public int getPrivateKeyVersion() {
    return this.engine.getSecondaryCertificate().getVersion();
  }

  public String getPrivateKeyExpiry() {
    return this.engine.getSecondaryCertificate().getExpiry();
  }

  public String getPrivateKeyIssueDate() {
    return this.engine.getSecondaryCertificate().getIssueDate();
  }

  /**
   * Reads the secondary holder's bytes property, separate from the data returned by
   * getPrivateKeyData.
   */
  public byte[] getPrivateKeyBytes() {
    return this.engine.getSecondaryCertificate().getBytes();
  }

  /**
   * Clones the input into the bytes property, or passes null.
   */
  public void setPrivateKeyBytesAlt(byte[] paramArrayOfByte) {
    try {
      this.engine.getSecondaryCertificate().setBytes(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the result of copySlice on the bytes property.
   */
  public void setPrivateKeyBytesPart(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getSecondaryCertificate().setBytes(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Encodes the string into the bytes property using the default charset.
   */
  public void setPrivateKeyTextAlt(String paramString) {
    try { this.engine.getSecondaryCertificate().setBytes(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPrivateKeyName() {
    return this.engine.getSecondaryCertificate().getName();
  }

  /**
   * Writes the secondary holder name through setName.
   */
  public void setPrivateKeyNameAlt(String paramString) {
    try { this.engine.getSecondaryCertificate().setName(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the secondary holder's getKeySize value. The name getter below decodes this number.
   */
  public int getPrivateKeyTypeValue() {
    return this.engine.getSecondaryCertificate().getKeySize();
  }

  /**
   * The same table as getPublicKeyFormatName: 0 USER through 22 BCFKSBLOB, then 99 AUTO. For
   * example, 3 reads as "PFXBLOB". Other values throw.
   */
  public String getPrivateKeyTypeName() {
    try {
      int i = getPrivateKeyTypeValue();
      switch (i) { case 0:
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
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Writes setType on the secondary holder. The getters above decode getKeySize instead.
   */
  public void setPrivateKeyTypeValue(int paramInt)
  {
    try
    {
      this.engine.getSecondaryCertificate().setType(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Case-insensitive inverse of the name getter, for example "ppkfile" stores 14. Null or an
   * unknown name throws before anything is stored.
   */
  public void setPrivateKeyTypeName(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("USER")) { setPrivateKeyTypeValue(0); }
      else if (paramString.equalsIgnoreCase("MACHINE")) { setPrivateKeyTypeValue(1); }
      else if (paramString.equalsIgnoreCase("PFXFILE")) { setPrivateKeyTypeValue(2); }
      else if (paramString.equalsIgnoreCase("PFXBLOB")) { setPrivateKeyTypeValue(3); }
      else if (paramString.equalsIgnoreCase("JKSFILE")) { setPrivateKeyTypeValue(4); }
      else if (paramString.equalsIgnoreCase("JKSBLOB")) { setPrivateKeyTypeValue(5); }
      else if (paramString.equalsIgnoreCase("PEMKEY_FILE")) { setPrivateKeyTypeValue(6); }
      else if (paramString.equalsIgnoreCase("PEMKEY_BLOB")) { setPrivateKeyTypeValue(7); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_FILE")) { setPrivateKeyTypeValue(8); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { setPrivateKeyTypeValue(9); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { setPrivateKeyTypeValue(10); }
      else if (paramString.equalsIgnoreCase("P7BFILE")) { setPrivateKeyTypeValue(11); }
      else if (paramString.equalsIgnoreCase("P7BBLOB")) { setPrivateKeyTypeValue(12); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { setPrivateKeyTypeValue(13); }
      else if (paramString.equalsIgnoreCase("PPKFILE")) { setPrivateKeyTypeValue(14); }
      else if (paramString.equalsIgnoreCase("PPKBLOB")) { setPrivateKeyTypeValue(15); }
      else if (paramString.equalsIgnoreCase("XMLFILE")) { setPrivateKeyTypeValue(16); }
      else if (paramString.equalsIgnoreCase("XMLBLOB")) { setPrivateKeyTypeValue(17); }
      else if (paramString.equalsIgnoreCase("JWKFILE")) { setPrivateKeyTypeValue(18); }
      else if (paramString.equalsIgnoreCase("JWKBLOB")) { setPrivateKeyTypeValue(19); }
      else if (paramString.equalsIgnoreCase("SECURITY_KEY")) { setPrivateKeyTypeValue(20); }
      else if (paramString.equalsIgnoreCase("BCFKSFILE")) { setPrivateKeyTypeValue(21); }
      else if (paramString.equalsIgnoreCase("BCFKSBLOB")) { setPrivateKeyTypeValue(22); }
      else if (paramString.equalsIgnoreCase("AUTO")) { setPrivateKeyTypeValue(99); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the secondary holder alias, and setPrivateKeyAliasName writes it.
   */
  public String getPrivateKeyAliasName() {
    return this.engine.getSecondaryCertificate().getAlias();
  }

  public void setPrivateKeyAliasName(String paramString) {
    try { this.engine.getSecondaryCertificate().setAlias(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPrivateKeyOwner() {
    return this.engine.getSecondaryCertificate().getOwner();
  }

  /**
   * Reads the secondary holder's getFingerprint value.
   */
  public String getPrivateKeyStore() {
    return this.engine.getSecondaryCertificate().getFingerprint();
  }

  /**
   * Reads the secondary holder's getScope value.
   */
  public String getPrivateKeyScope() {
    return this.engine.getSecondaryCertificate().getScope();
  }

  /**
   * Reads the secondary holder's getLabel value.
   */
  public String getPrivateKeyLabel() {
    return this.engine.getSecondaryCertificate().getLabel();
  }

  public String getPrivateKeyNote() {
    return this.engine.getSecondaryCertificate().getNote();
  }

  /**
   * Writes the secondary holder note through setNote.
   */
  public void setPrivateKeyNote(String paramString) {
    try { this.engine.getSecondaryCertificate().setNote(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public int getPrivateKeyCount() {
    return this.engine.getSecondaryCertificate().getCount();
  }

  /**
   * Writes the secondary holder count through setCount.
   */
  public void setPrivateKeyCount(int paramInt) {
    try { this.engine.getSecondaryCertificate().setCount(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPrivateKeyComment() {
    return this.engine.getSecondaryCertificate().getComment();
  }

  /**
   * The public-cert accessors work on getPublicCert() and follow the same property layout as the
   * certificate group above.
   */
  public String getPublicCertSubject() {
    return this.engine.getPublicCert().getSubject();
  }

  public byte[] getPublicCertData() {
    return this.engine.getPublicCert().getData();
  }

  /**
   * Clones the input into the public cert's data, or passes null.
   */
  public void setPublicCertData(byte[] paramArrayOfByte) {
    try {
      this.engine.getPublicCert().setData(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the result of copySlice as the public cert's data.
   */
  public void setPublicCertDataRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getPublicCert().setData(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Encodes the string with the default charset. A null argument throws an unwrapped
   * NullPointerException.
   */
  public void setPublicCertText(String paramString) {
    try { this.engine.getPublicCert().setData(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertIssuer() {
    return this.engine.getPublicCert().getIssuer();
  }

  public String getPublicCertSerial() {
    return this.engine.getPublicCert().getSerial();
  }

  /**
   * Writes the public cert path through setPath.
   */
  public void setPublicCertPath(String paramString) {
    try { this.engine.getPublicCert().setPath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertThumbprint() {
    return this.engine.getPublicCert().getThumbprint();
  }

  public String getPublicCertSubjectAlt() {
    return this.engine.getPublicCert().getSubjectAlt();
  }

  public String getPublicCertFriendlyName() {
    return this.engine.getPublicCert().getFriendlyName();
  }

  /**
   * Writes the public cert store path through setStorePath.
   */
  public void setPublicCertStore(String paramString) {
    try { this.engine.getPublicCert().setStorePath(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertKeyId() {
    return this.engine.getPublicCert().getKeyIdHex();
  }

  /**
   * Reports the public cert's isValid result.
   */
  public boolean isPublicCertValid() {
    return this.engine.getPublicCert().isValid();
  }

  public String getPublicCertAlgorithm() {
    return this.engine.getPublicCert().getAlgorithm();
  }

  public String getPublicCertHash() {
    return this.engine.getPublicCert().getHash();
  }

  /**
   * Returns the public cert's private-key text.
   */
  public String getPublicCertPrivateKey() {
    return this.engine.getPublicCert().getPrivateKeyText();
  }

  /**
   * Writes the public cert password. No getter exposes it.
   */
  public void setPublicCertPassword(String paramString) {
    try { this.engine.getPublicCert().setPassword(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public int getPublicCertVersion() {
    return this.engine.getPublicCert().getVersion();
  }

  public String getPublicCertExpiry() {
    return this.engine.getPublicCert().getExpiry();
  }

  public String getPublicCertIssueDate() {
    return this.engine.getPublicCert().getIssueDate();
  }

  /**
   * Reads the bytes property, separate from getPublicCertData.
   */
  public byte[] getPublicCertBytes() {
    return this.engine.getPublicCert().getBytes();
  }

  /**
   * Clones the input into the bytes property, or passes null.
   */
  public void setPublicCertBytes(byte[] paramArrayOfByte) {
    try {
      this.engine.getPublicCert().setBytes(paramArrayOfByte != null ? paramArrayOfByte.clone() : null);
    } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Stores the result of copySlice on the bytes property.
   */
  public void setPublicCertBytesRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    try { this.engine.getPublicCert().setBytes(TextCodec.copySlice(paramArrayOfByte, paramInt1, paramInt2)); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Encodes the string into the bytes property using the default charset.
   */
  public void setPublicCertTextAlt(String paramString) {
    try { this.engine.getPublicCert().setBytes(paramString.getBytes()); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertName() {
    return this.engine.getPublicCert().getName();
  }

  public void setPublicCertNameAlt(String paramString) {
    try { this.engine.getPublicCert().setName(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the public cert's getKeySize value. The name getter below decodes it.
   */
  public int getPublicCertTypeValue() {
    return this.engine.getPublicCert().getKeySize();
  }

  /**
   * Same decoding table as the other two holders: 0 to 22, then 99 AUTO. For example, 11 reads as
   * "P7BFILE". Other values throw.
   */
  public String getPublicCertTypeName() {
    try {
      int i = getPublicCertTypeValue();
      switch (i) { case 0:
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
      throw new SqlException("The Enum value '" + i + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Writes setType on the public cert. The getters above read getKeySize.
   */
  public void setPublicCertTypeValue(int paramInt)
  {
    try
    {
      this.engine.getPublicCert().setType(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Case-insensitive inverse, for example "bcfksfile" stores 21. Null or an unknown name throws
   * before anything is stored.
   */
  public void setPublicCertTypeName(String paramString)
  {
    try {
      if (paramString == null)
        throw new SqlException("The Enum string value can't be null.");
      if (paramString.equalsIgnoreCase("USER")) { setPublicCertTypeValue(0); }
      else if (paramString.equalsIgnoreCase("MACHINE")) { setPublicCertTypeValue(1); }
      else if (paramString.equalsIgnoreCase("PFXFILE")) { setPublicCertTypeValue(2); }
      else if (paramString.equalsIgnoreCase("PFXBLOB")) { setPublicCertTypeValue(3); }
      else if (paramString.equalsIgnoreCase("JKSFILE")) { setPublicCertTypeValue(4); }
      else if (paramString.equalsIgnoreCase("JKSBLOB")) { setPublicCertTypeValue(5); }
      else if (paramString.equalsIgnoreCase("PEMKEY_FILE")) { setPublicCertTypeValue(6); }
      else if (paramString.equalsIgnoreCase("PEMKEY_BLOB")) { setPublicCertTypeValue(7); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_FILE")) { setPublicCertTypeValue(8); }
      else if (paramString.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { setPublicCertTypeValue(9); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { setPublicCertTypeValue(10); }
      else if (paramString.equalsIgnoreCase("P7BFILE")) { setPublicCertTypeValue(11); }
      else if (paramString.equalsIgnoreCase("P7BBLOB")) { setPublicCertTypeValue(12); }
      else if (paramString.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { setPublicCertTypeValue(13); }
      else if (paramString.equalsIgnoreCase("PPKFILE")) { setPublicCertTypeValue(14); }
      else if (paramString.equalsIgnoreCase("PPKBLOB")) { setPublicCertTypeValue(15); }
      else if (paramString.equalsIgnoreCase("XMLFILE")) { setPublicCertTypeValue(16); }
      else if (paramString.equalsIgnoreCase("XMLBLOB")) { setPublicCertTypeValue(17); }
      else if (paramString.equalsIgnoreCase("JWKFILE")) { setPublicCertTypeValue(18); }
      else if (paramString.equalsIgnoreCase("JWKBLOB")) { setPublicCertTypeValue(19); }
      else if (paramString.equalsIgnoreCase("SECURITY_KEY")) { setPublicCertTypeValue(20); }
      else if (paramString.equalsIgnoreCase("BCFKSFILE")) { setPublicCertTypeValue(21); }
      else if (paramString.equalsIgnoreCase("BCFKSBLOB")) { setPublicCertTypeValue(22); }
      else if (paramString.equalsIgnoreCase("AUTO")) { setPublicCertTypeValue(99); } else
        throw new SqlException("The Enum string value '" + paramString + "' is invalid."); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the public cert alias, and the setter below writes it.
   */
  public String getPublicCertAliasName() {
    return this.engine.getPublicCert().getAlias();
  }

  public void setPublicCertAliasName(String paramString) {
    try { this.engine.getPublicCert().setAlias(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertOwner() {
    return this.engine.getPublicCert().getOwner();
  }

  /**
   * Reads the public cert's getFingerprint value.
   */
  public String getPublicCertStore() {
    return this.engine.getPublicCert().getFingerprint();
  }

  public String getPublicCertScope() {
    return this.engine.getPublicCert().getScope();
  }

  public String getPublicCertLabel() {
    return this.engine.getPublicCert().getLabel();
  }

  public String getPublicCertNote() {
    return this.engine.getPublicCert().getNote();
  }

  public void setPublicCertNote(String paramString) {
    try { this.engine.getPublicCert().setNote(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Reads the public cert count, and setPublicCertCount writes it.
   */
  public int getPublicCertCount() {
    return this.engine.getPublicCert().getCount();
  }

  public void setPublicCertCount(int paramInt) {
    try { this.engine.getPublicCert().setCount(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  public String getPublicCertComment() {
    return this.engine.getPublicCert().getComment();
  }

  /**
   * The constructor sets this to 60. The value is read back unchanged.
   */
  public int getTimeout() {
    return this.engine.getTimeout();
  }

  /**
   * Passes the value to the engine without a range check here.
   */
  public void setTimeout(int paramInt) {
    try { this.engine.setTimeout(paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Returns whatever the engine currently holds as its last message.
   */
  public String getLastMessage() {
    return this.engine.getLastMessage();
  }

  /**
   * Write-only here, and the constructor starts it as an empty string.
   */
  public void setUserAgent(String paramString) {
    try { this.engine.setUserAgent(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * The constructor starts this as an empty string.
   */
  public String getLocalHost() {
    return this.engine.getLocalHost();
  }

  public void setLocalHost(String paramString) {
    try { this.engine.setLocalHost(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Returns the string produced by the engine's createContentType for the two arguments, passed in
   * the order given.
   */
  public String computeDigest(String paramString1, String paramString2)
  {
    try {
      return this.engine.createContentType(paramString1, paramString2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to applyContentTypeToList with both strings in the order given.
   */
  public void setCredentials(String paramString1, String paramString2)
  {
    try {
      this.engine.applyContentTypeToList(paramString1, paramString2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's addList with the string and the int.
   */
  public void setServerPort(String paramString, int paramInt)
  {
    try {
      this.engine.addList(paramString, paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to addListWithTemplate with two strings and an int.
   */
  public void setServerAddress(String paramString1, String paramString2, int paramInt)
  {
    try {
      this.engine.addListWithTemplate(paramString1, paramString2, paramInt); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Returns the engine's result for the given string. Only SqlException is converted.
   */
  public String getItemValue(String paramString)
  {
    try {
      return this.engine.getItemValue(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's deleteContentType.
   */
  public void setRequestBody(String paramString)
  {
    try {
      this.engine.deleteContentType(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to deleteContentTypeFromList with both strings.
   */
  public void setRequestHeader(String paramString1, String paramString2)
  {
    try {
      this.engine.deleteContentTypeFromList(paramString1, paramString2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's deleteList.
   */
  public void setRequestPath(String paramString)
  {
    try {
      this.engine.deleteList(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getContentType, and any result is not returned to the caller.
   */
  public void setRequestMethod(String paramString)
  {
    try {
      this.engine.getContentType(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getList without returning a result.
   */
  public void setRequestVersion(String paramString)
  {
    try {
      this.engine.getList(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls getListContentType with both strings without returning a result.
   */
  public void setQueryParam(String paramString1, String paramString2)
  {
    try {
      this.engine.getListContentType(paramString1, paramString2); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's reset. This facade clears none of its own state here, and the
   * listener stays set.
   */
  public void reset()
  {
    try
    {
      this.engine.reset(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Returns the engine's value for the given name.
   */
  public String getResponseHeader(String paramString)
  {
    try {
      return this.engine.getResponseHeader(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's connect.
   */
  public void connect()
  {
    try
    {
      this.engine.connect(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getColumns.
   */
  public void disconnect()
  {
    try
    {
      this.engine.getColumns(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getContentTypes.
   */
  public void sendRequest()
  {
    try
    {
      this.engine.getContentTypes(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getLibraryCollection.
   */
  public void receiveResponse()
  {
    try
    {
      this.engine.getLibraryCollection(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls getListContentTypes with the given string.
   */
  public void setAccept(String paramString)
  {
    try {
      this.engine.getListContentTypes(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getListCollection.
   */
  public void startSession()
  {
    try
    {
      this.engine.getListCollection(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getWebCollection.
   */
  public void endSession()
  {
    try
    {
      this.engine.getWebCollection(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's getListTemplates.
   */
  public void flush()
  {
    try
    {
      this.engine.getListTemplates(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Delegates to the engine's abort, and a SqlException from it is wrapped like any other.
   */
  public void abort()
  {
    try
    {
      this.engine.abort(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Passes three strings to the engine's execute and returns its string result.
   */
  public String execute(String paramString1, String paramString2, String paramString3)
  {
    try {
      return this.engine.execute(paramString1, paramString2, paramString3); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's updateColumns.
   */
  public void skipBody()
  {
    try
    {
      this.engine.updateColumns(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's updateContentType.
   */
  public void setContentType(String paramString)
  {
    try {
      this.engine.updateContentType(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls updateListProperties with the three strings in the order given.
   */
  public void setMultipartField(String paramString1, String paramString2, String paramString3)
  {
    try {
      this.engine.updateListProperties(paramString1, paramString2, paramString3); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls the engine's updateList.
   */
  public void setAcceptLanguage(String paramString)
  {
    try {
      this.engine.updateList(paramString); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Calls updateListContentType with two strings and the boolean.
   */
  public void setFlag(String paramString1, String paramString2, boolean paramBoolean)
  {
    try {
      this.engine.updateListContentType(paramString1, paramString2, paramBoolean); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * Checks for null before closing. The engine reference is kept afterwards, so the other
   * accessors still reach the same engine object.
   */
  public void closeEngine()
  {
    try
    {
      if (this.engine != null)
        this.engine.close(); } catch (SqlException localSqlException) {
      throw new WrappedDriverException(localSqlException);
    }
  }

  /**
   * This addValue overload is chosen by its boolean fourth parameter and forwards all five
   * arguments, unchanged and in order, to onMessageReceived.
   */
  @Override
  public void addValue(String paramString1, String paramString2, String paramString3, boolean paramBoolean, String paramString4)
  {
    // With no listener the event is dropped, and nothing is kept for a listener that is set later.
    if (this.listener != null)
      this.listener.onMessageReceived(paramString1, paramString2, paramString3, paramBoolean, paramString4);
  }

  /**
   * Five strings select this overload, which forwards them to onConnectionInfo.
   */
  @Override
  public void addValue(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    if (this.listener != null)
      this.listener.onConnectionInfo(paramString1, paramString2, paramString3, paramString4, paramString5);
  }

  /**
   * Four strings and a trailing int select this overload, which forwards to onServerInfo.
   */
  @Override
  public void addValue(String paramString1, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    if (this.listener != null)
      this.listener.onServerInfo(paramString1, paramString2, paramString3, paramString4, paramInt);
  }

  /**
   * An int followed by one string selects this overload, which forwards to onErrorCode.
   */
  @Override
  public void addValue(int paramInt, String paramString)
  {
    if (this.listener != null)
      this.listener.onErrorCode(paramInt, paramString);
  }

  /**
   * The nine-argument overload forwards every value unchanged to onSessionOpened.
   */
  @Override
  public void addValue(String paramString1, int paramInt1, int paramInt2, String paramString2, String paramString3, String paramString4, String paramString5, int paramInt3, String paramString6)
  {
    if (this.listener != null)
      this.listener.onSessionOpened(paramString1, paramInt1, paramInt2, paramString2, paramString3, paramString4, paramString5, paramInt3, paramString6);
  }

  /**
   * The byte array and the boolean array are passed on as the same objects, not copies, so the
   * listener and the caller share them.
   */
  @Override
  public void writeEntry(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean)
  {
    if (this.listener != null)
      this.listener.onPayloadReceived(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
  }

  /**
   * Forwards the single string to onNotice.
   */
  @Override
  public void writeHeader(String paramString)
  {
    if (this.listener != null)
      this.listener.onNotice(paramString);
  }

  /**
   * Two strings select this overload, which forwards to onPairReceived.
   */
  @Override
  public void addValue(String paramString1, String paramString2)
  {
    if (this.listener != null)
      this.listener.onPairReceived(paramString1, paramString2);
  }

  /**
   * Four strings select this overload, which forwards to onQuadReceived.
   */
  @Override
  public void addValue(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (this.listener != null)
      this.listener.onQuadReceived(paramString1, paramString2, paramString3, paramString4);
  }
}
