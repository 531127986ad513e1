package WelveVex;

/**
 * <p>Wraps a DirectoryManager session and forwards its events to a listener.</p>
 */
public class DirectoryManagerFacade implements ReportSink {
    /**
     * These codes are used for both the session authentication type and the proxy authorization
     * scheme. The proxy scheme accepts only 0 to 5, so FORM_BASED and SPONLINE apply to the
     * session type alone.
     */
    public static final int AUTH_TYPE_BASIC = 0;
    public static final int AUTH_TYPE_DIGEST = 1;
    public static final int AUTH_TYPE_PROPRIETARY = 2;
    public static final int AUTH_TYPE_NONE = 3;
    public static final int AUTH_TYPE_NTLM = 4;
    public static final int AUTH_TYPE_NEGOTIATE = 5;
    public static final int AUTH_TYPE_FORM_BASED = 6;
    public static final int AUTH_TYPE_SPONLINE = 7;
    /**
     * Scope codes passed to setScope. The constructor's default of 0 is SCOPE_SITE_COLLECTION.
     */
    public static final int SCOPE_SITE_COLLECTION = 0;
    public static final int SCOPE_SITE = 1;
    /**
     * The session is created once in the constructor and is never replaced afterwards. Every
     * accessor below delegates to it and assumes it is non-null; only disposeSession checks for
     * null.
     */
    private DirectoryManager session = null;
    /**
     * The listener may be null at any time. Each report method checks it before forwarding, so
     * events are dropped while no listener is set.
     */
    private ReportListener listener = null;

    /**
     * <summary>Initializes a new instance of DirectoryManagerFacade.</summary>
     */
    public DirectoryManagerFacade() {
        this(null);
    }

    /**
     * <summary>Initializes a new instance of DirectoryManagerFacade using a listener object.</summary>
     * @param alistener Listener object or NULL.
     */
    public DirectoryManagerFacade(ReportListener alistener) {
        this(alistener, null);
    }

    /**
     * <summary>Initializes a new instance of DirectoryManagerFacade using a listener object and a context object.</summary>
     * @param alistener Listener object or NULL.
     * @param user Context object or NULL.
     */
    public DirectoryManagerFacade(ReportListener alistener, Object user) {
        // The listener is stored before the session is built, so events the session raises while
        // it is being set up can already reach it.
        listener = alistener;
        try {
            // When no context object is given, this wrapper serves as both the event sink and the
            // context.
            session = new DirectoryManager(this, user == null ? this : user);
            // The initializing flag stays true while the default values are applied, and is
            // cleared after the try block. Any handling the session ties to this flag sees these
            // writes as setup rather than user changes.
            session.initializing = true;
            session.setActive(false);
            // 4 is AUTH_TYPE_NTLM, 0 is SCOPE_SITE_COLLECTION, and the timeout defaults to 60.
            session.setAuthType(4);
            session.setLocalHost("");
            session.setScope(0);
            session.setTimeout(60);
            session.setDefaultName("");
            session.setDefaultValue("");
        } catch (ApiException exception) {
        }
        // This line runs even when a default failed, so the flag never stays true after
        // construction.
        session.initializing = false;
    }

    /**
     * <summary>Sets a new listener object.</summary>
     * @param value A new listener object or NULL.
     */
    public void setListener(ReportListener value) {
        listener = value;
    }

    /**
     * <summary>The authentication type.</summary>
     * @return An integer value that contains the authentication type.
     */
    public int getProxyTypeCode() {
        // Getters do not wrap exceptions, because only calls that may raise ApiException are
        // wrapped. The name getters below rely on this code.
        return session.getAuthType();
    }

    /**
     * <summary>The authentication type.</summary>
     * @return A string value that contains the authentication type.
     */
    public String getProxyTypeName() {
        try {
            int code = getProxyTypeCode();
            // Codes 0 to 7 match the AUTH_TYPE_* constants. Any other stored code is reported as
            // ConnectionClosedException wrapping an ApiException.
            switch (code)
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
                    return "FORM_BASED";
                case 7:
                    return "SPONLINE";
                default:
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            // ApiException is converted to ConnectionClosedException, and this rule holds for
            // every wrapped call in the class. Callers therefore never see ApiException directly.
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The authentication type.</summary>
     * @param value An integer value that contains the authentication type. Allowed values include 0, 1, 2, 3, 4, 5, 6 and 7.
     */
    public void setProxyTypeCode(int value) {
        try {
            session.setAuthType(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The authentication type.</summary>
     * @param value A string value that contains the authentication type. Allowed values include BASIC, DIGEST, PROPRIETARY, etc.
     */
    public void setProxyTypeName(String value) {
        try {
            // A null name is rejected explicitly, because equalsIgnoreCase on null would otherwise
            // throw NullPointerException outside the wrapping.
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("BASIC")) {
                setProxyTypeCode(0);
            } else if (value.equalsIgnoreCase("DIGEST")) {
                setProxyTypeCode(1);
            } else if (value.equalsIgnoreCase("PROPRIETARY")) {
                setProxyTypeCode(2);
            } else if (value.equalsIgnoreCase("NONE")) {
                setProxyTypeCode(3);
            } else if (value.equalsIgnoreCase("NTLM")) {
                setProxyTypeCode(4);
            } else if (value.equalsIgnoreCase("NEGOTIATE")) {
                setProxyTypeCode(5);
            } else if (value.equalsIgnoreCase("FORM_BASED")) {
                setProxyTypeCode(6);
            } else if (value.equalsIgnoreCase("SPONLINE")) {
                setProxyTypeCode(7);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Clears the firewall settings.</summary>
     */
    public void clearCertificate() {
        try {
            // After this call, the firewall accessors below call methods on whatever getFirewall
            // returns. This class does not check that value for null.
            session.setFirewall((FirewallSettings) null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the firewall settings to defaults.</summary>
     */
    public void setCertificateDefault() {
        try {
            // This replaces any earlier firewall settings with a fresh default object, so values
            // set before are lost.
            session.setFirewall(new FirewallSettings());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies whether the firewall settings are enabled.</summary>
     * @return A boolean value that specifies whether the firewall settings are enabled.
     */
    public boolean isProxyEnabled() {
        return session.getFirewall().isEnabled();
    }

    /**
     * <summary>Specifies whether the firewall settings are enabled.</summary>
     * @param value A boolean value that specifies whether the firewall settings are enabled.
     */
    public void setProxyEnabled(boolean value) {
        try {
            session.getFirewall().setEnabled(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall type.</summary>
     * @return An integer value that contains the firewall type.
     */
    public int getProxyPortCode() {
        // Despite its name, this method returns the firewall type code, not a port. getProxyPort
        // returns the port.
        return session.getFirewall().getType();
    }

    /**
     * <summary>The firewall type.</summary>
     * @return A string value that contains the firewall type.
     */
    public String getProxyVersionName() {
        try {
            int code = getProxyPortCode();
            // The codes are not contiguous: 0 to 3, then 10 for SOCKS4A. Codes 4 to 9 are reported
            // as invalid.
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall type.</summary>
     * @param value An integer value that contains the firewall type. Allowed values include 0, 1, 2, 3 and 10.
     */
    public void setProxyPortCode(int value) {
        try {
            session.getFirewall().setType(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall type.</summary>
     * @param value A string value that contains the firewall type. Allowed values include NONE, TUNNEL, SOCKS4, SOCKS5 and SOCKS4A.
     */
    public void setProxyVersionName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("NONE")) {
                setProxyPortCode(0);
            } else if (value.equalsIgnoreCase("TUNNEL")) {
                setProxyPortCode(1);
            } else if (value.equalsIgnoreCase("SOCKS4")) {
                setProxyPortCode(2);
            } else if (value.equalsIgnoreCase("SOCKS5")) {
                setProxyPortCode(3);
            } else if (value.equalsIgnoreCase("SOCKS4A")) {
                // SOCKS4A maps to 10, not 4; it must stay in step with the switch in
                // getProxyVersionName.
                setProxyPortCode(10);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall host.</summary>
     * @return A string value that contains the firewall host.
     */
    public String getProxyHost() {
        return session.getFirewall().getHost();
    }

    /**
     * <summary>The firewall host.</summary>
     * @param value A string value that contains the firewall host.
     */
    public void setProxyHost(String value) {
        try {
            session.getFirewall().setHost(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall user name.</summary>
     * @return A string value that contains the firewall user name.
     */
    public String getProxyUser() {
        return session.getFirewall().getUser();
    }

    /**
     * <summary>The firewall user name.</summary>
     * @param value A string value that contains the firewall user name.
     */
    public void setProxyUser(String value) {
        try {
            session.getFirewall().setUser(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall port.</summary>
     * @return An integer value that contains the firewall port.
     */
    public int getProxyPort() {
        return session.getFirewall().getPort();
    }

    /**
     * <summary>The firewall port.</summary>
     * @param value An integer value that contains the firewall port.
     */
    public void setProxyPort(int value) {
        try {
            session.getFirewall().setPort(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The firewall password.</summary>
     * @return A string value that contains the firewall password.
     */
    public String getProxyPassword() {
        return session.getFirewall().getPassword();
    }

    /**
     * <summary>The firewall password.</summary>
     * @param value A string value that contains the firewall password.
     */
    public void setProxyPassword(String value) {
        try {
            session.getFirewall().setPassword(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Removes item from the collection of site settings.</summary>
     * @param index Index of item to remove from the collection of site settings.
     */
    public void removeGroupAt(int index) {
        // This removes from the groups collection, which holds ConnectionSettings6 items added by
        // addSite. An index outside the collection is not caught or wrapped here.
        session.getGroups().removeElementAt(index);
    }

    /**
     * <summary>Clears the collection of site settings.</summary>
     */
    public void clearSites() {
        session.getGroups().clear();
    }

    /**
     * <summary>Adds an empty site.</summary>
     */
    public void addSite() {
        // Each call appends one empty entry, so the new site's index is getSiteCount() - 1.
        session.getGroups().add(new ConnectionSettings6());
    }

    /**
     * <summary>The number of sites.</summary>
     * @return An integer value that contains the number of sites.
     */
    public int getSiteCount() {
        return session.getGroups().size();
    }

    /**
     * <summary>Server name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the server name.
     */
    public String getSiteServer(int id) {
        // This cast assumes that every element of the groups collection is a ConnectionSettings6,
        // which holds for entries added through addSite.
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getServer();
    }

    /**
     * <summary>Server name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value A string value that contains the server name.
     */
    public void setSiteServer(int id, String value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setServer(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Database name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the database name.
     */
    public String getSiteDatabase(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getDatabase();
    }

    /**
     * <summary>Database name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value A string value that contains the database name.
     */
    public void setSiteDatabase(int id, String value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setDatabase(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>User name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the user name.
     */
    public String getSiteUsername(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getUsername();
    }

    /**
     * <summary>Password of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the password.
     */
    public String getSitePassword(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getPassword();
    }

    /**
     * <summary>Password of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value A string value that contains the password.
     */
    public void setSitePassword(int id, String value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setPassword(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Catalog name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the catalog name.
     */
    public String getSiteCatalog(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getCatalog();
    }

    /**
     * <summary>Catalog name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value A string value that contains the catalog name.
     */
    public void setSiteCatalog(int id, String value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setCatalog(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Schema name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return A string value that contains the schema name.
     */
    public String getSiteSchema(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getSchema();
    }

    /**
     * <summary>Schema name of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value A string value that contains the schema name.
     */
    public void setSiteSchema(int id, String value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setSchema(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Timeout of the site.</summary>
     * @param id Site settings index in groups collection.
     * @return An integer value that contains the timeout.
     */
    public int getSiteTimeout(int id) {
        return ((ConnectionSettings6) session.getGroups().elementAt(id)).getTimeout();
    }

    /**
     * <summary>Timeout of the site.</summary>
     * @param id Site settings index in groups collection.
     * @param value An integer value that contains the timeout.
     */
    public void setSiteTimeout(int id, int value) {
        try {
            ((ConnectionSettings6) session.getGroups().elementAt(id)).setTimeout(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies if tunneling is enabled.</summary>
     * @return A boolean value that indicates if tunneling is enabled.
     */
    public boolean isTunnelEnabled() {
        return session.isTunnelEnabled();
    }

    /**
     * <summary>Local host.</summary>
     * @return A string value that contains the local host.
     */
    public String getLocalHost() {
        return session.getLocalHost();
    }

    /**
     * <summary>Local host.</summary>
     * @param value A string value that contains the local host.
     */
    public void setLocalHost(String value) {
        try {
            session.setLocalHost(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Clears the proxy settings.</summary>
     */
    public void clearProxy() {
        try {
            // After this call, the proxy accessors below call methods on whatever getProxySettings
            // returns. This class does not check that value for null.
            session.setProxySettings((ProxySettings) null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets proxy settings to default.</summary>
     */
    public void setDefaultProxy() {
        try {
            session.setProxySettings(new ProxySettings());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets proxy settings to some host.</summary>
     * @param aHost Proxy host.
     * @param aPort Proxy port.
     */
    public void setProxy(String aHost, int aPort) {
        try {
            // Each setProxy overload replaces the whole proxy settings object, so the auth scheme,
            // fallback and auto-detect values set earlier do not carry over.
            session.setProxySettings(new ProxySettings(aHost, aPort));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets proxy settings for some host with authentication.</summary>
     * @param aHost Proxy host.
     * @param aPort Proxy port.
     * @param aLogin Proxy login.
     * @param aPassword Proxy password.
     */
    public void setProxy(String aHost, int aPort, String aLogin, String aPassword) {
        try {
            session.setProxySettings(new ProxySettings(aHost, aPort, aLogin, aPassword));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The proxy authorization scheme.</summary>
     * @return An integer value that contains the proxy authorization scheme.
     */
    public int getAuthTypeCode() {
        return session.getProxySettings().getAuthScheme();
    }

    /**
     * <summary>The proxy authorization scheme.</summary>
     * @return A string value that contains the proxy authorization scheme.
     */
    public String getAuthTypeName() {
        try {
            int code = getAuthTypeCode();
            // The proxy scheme accepts only codes 0 to 5. FORM_BASED (6) and SPONLINE (7) are
            // valid for the session type but are reported as invalid here.
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The proxy authorization scheme.</summary>
     * @param value An integer value that contains the proxy authorization scheme. Allowed values include 0, 1, 2, 3, 4 and 5.
     */
    public void setAuthTypeCode(int value) {
        try {
            session.getProxySettings().setAuthScheme(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>The proxy authorization scheme.</summary>
     * @param value A string value that contains the proxy authorization scheme. Allowed values include BASIC, DIGEST, PROPRIETARY, etc.
     */
    public void setAuthTypeName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("BASIC")) {
                setAuthTypeCode(0);
            } else if (value.equalsIgnoreCase("DIGEST")) {
                setAuthTypeCode(1);
            } else if (value.equalsIgnoreCase("PROPRIETARY")) {
                setAuthTypeCode(2);
            } else if (value.equalsIgnoreCase("NONE")) {
                setAuthTypeCode(3);
            } else if (value.equalsIgnoreCase("NTLM")) {
                setAuthTypeCode(4);
            } else if (value.equalsIgnoreCase("NEGOTIATE")) {
                setAuthTypeCode(5);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies if proxy autodetection is on.</summary>
     * @return A boolean value that indicates if proxy autodetection is on.
     */
    public boolean isAuthAutoDetect() {
        return session.getProxySettings().isAutoDetect();
    }

    /**
     * <summary>Specifies if proxy autodetection is on.</summary>
     * @param value A boolean value that indicates if proxy autodetection is on.
     */
    public void setAuthAutoDetect(boolean value) {
        try {
            session.getProxySettings().setAutoDetect(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy password.</summary>
     * @return A string value that contains the proxy password.
     */
    public String getAuthPassword() {
        return session.getProxySettings().getPassword();
    }

    /**
     * <summary>Proxy password.</summary>
     * @param value A string value that contains the proxy password.
     */
    public void setAuthPassword(String value) {
        try {
            session.getProxySettings().setPassword(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy port.</summary>
     * @return An integer value that contains the proxy port.
     */
    public int getAuthPort() {
        return session.getProxySettings().getPort();
    }

    /**
     * <summary>Proxy port.</summary>
     * @param value An integer value that contains the proxy port.
     */
    public void setAuthPort(int value) {
        try {
            session.getProxySettings().setPort(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy host.</summary>
     * @return A string value that contains the proxy host.
     */
    public String getAuthHost() {
        return session.getProxySettings().getHost();
    }

    /**
     * <summary>Proxy host.</summary>
     * @param value A string value that contains the proxy host.
     */
    public void setAuthHost(String value) {
        try {
            session.getProxySettings().setHost(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy fallback scheme.</summary>
     * @return An integer value that contains the proxy fallback scheme.
     */
    public int getAuthFallbackScheme() {
        return session.getProxySettings().getFallbackScheme();
    }

    /**
     * <summary>Proxy fallback scheme.</summary>
     * @return A string value that contains the proxy fallback scheme.
     */
    public String getAuthFallbackSchemeName() {
        try {
            int code = getAuthFallbackScheme();
            // Fallback codes run 0 to 3, from AUTOMATIC to TUNNEL.
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy fallback scheme.</summary>
     * @param value An integer value that contains the proxy fallback scheme.
     */
    public void setAuthFallbackScheme(int value) {
        try {
            session.getProxySettings().setFallbackScheme(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy fallback scheme.</summary>
     * @param value A string value that contains the proxy fallback scheme. Allowed values include AUTOMATIC, ALWAYS, NEVER and TUNNEL.
     */
    public void setAuthFallbackSchemeName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("AUTOMATIC")) {
                setAuthFallbackScheme(0);
            } else if (value.equalsIgnoreCase("ALWAYS")) {
                setAuthFallbackScheme(1);
            } else if (value.equalsIgnoreCase("NEVER")) {
                setAuthFallbackScheme(2);
            } else if (value.equalsIgnoreCase("TUNNEL")) {
                setAuthFallbackScheme(3);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Proxy user name.</summary>
     * @return A string value that contains the proxy user name.
     */
    public String getAuthUser() {
        return session.getProxySettings().getUser();
    }

    /**
     * <summary>Proxy user name.</summary>
     * @param value A string value that contains the proxy user name.
     */
    public void setAuthUser(String value) {
        try {
            session.getProxySettings().setUser(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Removes item from the collection of role settings.</summary>
     * @param index Index of item to remove from the collection of role settings.
     */
    public void removeSiteAt(int index) {
        // Despite its name, this method removes from the roles collection, which holds
        // ConnectionSettings10 items added by addRole.
        session.getRoles().removeElementAt(index);
    }

    /**
     * <summary>Clears the collection of role settings.</summary>
     */
    public void clearRoles() {
        session.getRoles().clear();
    }

    /**
     * <summary>Adds a new role.</summary>
     */
    public void addRole() {
        // Each call appends one empty role, so its index is getRoleCount() - 1.
        session.getRoles().add(new ConnectionSettings10());
    }

    /**
     * <summary>The number of roles.</summary>
     * @return An integer value that contains the number of roles.
     */
    public int getRoleCount() {
        return session.getRoles().size();
    }

    /**
     * <summary>Host of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A string value that contains the host.
     */
    public String getRoleHost(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getHost();
    }

    /**
     * <summary>Host of the role.</summary>
     * @param id Role settings index in roles collection.
     * @param value A string value that contains the host.
     */
    public void setRoleHost(int id, String value) {
        try {
            ((ConnectionSettings10) session.getRoles().elementAt(id)).setHost(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies if the role is connected.</summary>
     * @param id Role settings index in roles collection.
     * @return A boolean value that indicates if the role is connected.
     */
    public boolean isRoleConnected(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getConnected();
    }

    /**
     * <summary>User name of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A string value that contains the user name.
     */
    public String getRoleUser(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getUser();
    }

    /**
     * <summary>Password of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A string value that contains the password.
     */
    public String getRolePassword(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getPassword();
    }

    /**
     * <summary>Password of the role.</summary>
     * @param id Role settings index in roles collection.
     * @param value A string value that contains the password.
     */
    public void setRolePassword(int id, String value) {
        try {
            ((ConnectionSettings10) session.getRoles().elementAt(id)).setPassword(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Database of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A string value that contains the database.
     */
    public String getRoleDatabase(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getDatabase();
    }

    /**
     * <summary>Database of the role.</summary>
     * @param id Role settings index in roles collection.
     * @param value A string value that contains the database.
     */
    public void setRoleDatabase(int id, String value) {
        try {
            ((ConnectionSettings10) session.getRoles().elementAt(id)).setDatabase(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Timeout of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A long value that contains the timeout.
     */
    public long getRoleTimeout(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getTimeout();
    }

    /**
     * <summary>Timeout of the role.</summary>
     * @param id Role settings index in roles collection.
     * @param value A long value that contains the timeout.
     */
    public void setRoleTimeout(int id, long value) {
        try {
            ((ConnectionSettings10) session.getRoles().elementAt(id)).setTimeout(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Charset of the role.</summary>
     * @param id Role settings index in roles collection.
     * @return A string value that contains the charset.
     */
    public String getRoleCharset(int id) {
        return ((ConnectionSettings10) session.getRoles().elementAt(id)).getCharset();
    }

    /**
     * <summary>Clears the site information.</summary>
     */
    public void clearSiteInfo() {
        try {
            // After this call, the site info accessors below call methods on whatever getSiteInfo
            // returns. This class does not check that value for null.
            session.setSiteInfo((ConnectionParameters) null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Resets the site information to defaults.</summary>
     */
    public void resetSiteInfo() {
        try {
            session.setSiteInfo(new ConnectionParameters());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Name of the site.</summary>
     * @return A string value that contains the name of the site.
     */
    public String getSiteInfoName() {
        return session.getSiteInfo().getName();
    }

    /**
     * <summary>Name of the site.</summary>
     * @param value A string value that contains the name of the site.
     */
    public void setSiteInfoName(String value) {
        try {
            session.getSiteInfo().setName(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Path of the site.</summary>
     * @return A string value that contains the path of the site.
     */
    public String getSiteInfoPath() {
        return session.getSiteInfo().getPath();
    }

    /**
     * <summary>Path of the site.</summary>
     * @param value A string value that contains the path of the site.
     */
    public void setSiteInfoPath(String value) {
        try {
            session.getSiteInfo().setPath(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Contains title of the site.</summary>
     * @return A string value that contains title of the site.
     */
    public String getSiteInfoTitle() {
        return session.getSiteInfo().getTitle();
    }

    /**
     * <summary>Contains title of the site.</summary>
     * @param value A string value that contains title of the site.
     */
    public void setSiteInfoTitle(String value) {
        try {
            session.getSiteInfo().setTitle(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Contains description of the site.</summary>
     * @return A string value that contains description of the site.
     */
    public String getSiteInfoDescription() {
        return session.getSiteInfo().getDescription();
    }

    /**
     * <summary>Contains description of the site.</summary>
     * @param value A string value that contains description of the site.
     */
    public void setSiteInfoDescription(String value) {
        try {
            session.getSiteInfo().setDescription(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Contains owner of the site.</summary>
     * @return A string value that contains owner of the site.
     */
    public String getSiteInfoOwner() {
        return session.getSiteInfo().getOwner();
    }

    /**
     * <summary>Contains owner of the site.</summary>
     * @param value A string value that contains owner of the site.
     */
    public void setSiteInfoOwner(String value) {
        try {
            session.getSiteInfo().setOwner(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Contains locale of the site.</summary>
     * @return A string value that contains locale of the site.
     */
    public String getSiteInfoLocale() {
        return session.getSiteInfo().getLocale();
    }

    /**
     * <summary>Contains locale of the site.</summary>
     * @param value A string value that contains locale of the site.
     */
    public void setSiteInfoLocale(String value) {
        try {
            session.getSiteInfo().setLocale(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Indicates template of the site.</summary>
     * @return An integer value that contains template of the site.
     */
    public int getSiteInfoTemplateCode() {
        return session.getSiteInfo().getTemplate();
    }

    /**
     * <summary>Indicates template of the site.</summary>
     * @return A string value that contains template of the site.
     */
    public String getSiteInfoTemplate() {
        try {
            int code = getSiteInfoTemplateCode();
            // Template codes run contiguously from 0 to 12. The setter from names below must keep
            // the same numbering.
            switch (code)
            {
                case 0:
                    return "TEAM_SITE";
                case 1:
                    return "BLANK_SITE";
                case 2:
                    return "DOCUMENT_WORKSPACE";
                case 3:
                    return "BASIC_MEETING_WORKSPACE";
                case 4:
                    return "BLANK_MEETING_WORKSPACE";
                case 5:
                    return "DECISION_MEETING_WORKSPACE";
                case 6:
                    return "SOCIAL_MEETING_WORKSPACE";
                case 7:
                    return "MULTIPAGE_MEETING_WORKSPACE";
                case 8:
                    return "BLOG_SITE";
                case 9:
                    return "WIKI_SITE";
                case 10:
                    return "BASIC_GROUP_WORK_SITE";
                case 11:
                    return "BLANK_GROUP_WORK_SITE";
                case 12:
                    return "CUSTOM_SITE";
                default:
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Indicates template of the site.</summary>
     * @param value An integer value that contains template of the site.
     */
    public void setSiteInfoTemplateCode(int value) {
        try {
            session.getSiteInfo().setTemplate(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Indicates template of the site.</summary>
     * @param value A string value that contains template of the site.
     */
    public void setSiteInfoTemplate(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("TEAM_SITE")) {
                setSiteInfoTemplateCode(0);
            } else if (value.equalsIgnoreCase("BLANK_SITE")) {
                setSiteInfoTemplateCode(1);
            } else if (value.equalsIgnoreCase("DOCUMENT_WORKSPACE")) {
                setSiteInfoTemplateCode(2);
            } else if (value.equalsIgnoreCase("BASIC_MEETING_WORKSPACE")) {
                setSiteInfoTemplateCode(3);
            } else if (value.equalsIgnoreCase("BLANK_MEETING_WORKSPACE")) {
                setSiteInfoTemplateCode(4);
            } else if (value.equalsIgnoreCase("DECISION_MEETING_WORKSPACE")) {
                setSiteInfoTemplateCode(5);
            } else if (value.equalsIgnoreCase("SOCIAL_MEETING_WORKSPACE")) {
                setSiteInfoTemplateCode(6);
            } else if (value.equalsIgnoreCase("MULTIPAGE_MEETING_WORKSPACE")) {
                setSiteInfoTemplateCode(7);
            } else if (value.equalsIgnoreCase("BLOG_SITE")) {
                setSiteInfoTemplateCode(8);
            } else if (value.equalsIgnoreCase("WIKI_SITE")) {
                setSiteInfoTemplateCode(9);
            } else if (value.equalsIgnoreCase("BASIC_GROUP_WORK_SITE")) {
                setSiteInfoTemplateCode(10);
            } else if (value.equalsIgnoreCase("BLANK_GROUP_WORK_SITE")) {
                setSiteInfoTemplateCode(11);
            } else if (value.equalsIgnoreCase("CUSTOM_SITE")) {
                setSiteInfoTemplateCode(12);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Scope: site collection or site.</summary>
     * @return An integer value that specifies the scope.
     */
    public int getScope() {
        return session.getScope();
    }

    /**
     * <summary>Scope: site collection or site.</summary>
     * @return A string value that specifies the scope.
     */
    public String getScopeName() {
        try {
            int code = getScope();
            // Only 0 and 1 are named here. Any other scope code stored by setScope is reported as
            // invalid when read back by name.
            switch (code)
            {
                case 0:
                    return "SITE_COLLECTION";
                case 1:
                    return "SITE";
                default:
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Scope: site collection or site.</summary>
     * @param value An integer value that specifies the scope.
     */
    public void setScope(int value) {
        try {
            session.setScope(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Scope: site collection or site.</summary>
     * @param value A string value that specifies the scope.
     */
    public void setScopeName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("SITE_COLLECTION")) {
                setScope(0);
            } else if (value.equalsIgnoreCase("SITE")) {
                setScope(1);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Clears the certificate.</summary>
     */
    public void clearCertificateInfo() {
        try {
            session.setCertificate((CertificateInfo) null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate to an empty one.</summary>
     */
    public void setDefaultCertificateInfo() {
        try {
            session.setCertificate(new CertificateInfo());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a string.</summary>
     * @param asn1 A certificate string.
     */
    public void setCertificateInfo(String asn1) {
        try {
            session.setCertificate(new CertificateInfo(asn1));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from an array of bytes.</summary>
     * @param data A binary representation of certificate.
     */
    public void setCertificateInfo(byte[] data) {
        try {
            // The array is cloned, so later changes the caller makes to its own array do not reach
            // the stored certificate. A null array is passed through as null.
            session.setCertificate(new CertificateInfo(data != null ? data.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a store.</summary>
     * @param type Certificate store type.
     */
    public void setCertificateInfo(int type, String storeName, String subject, String pinCode) {
        try {
            session.setCertificate(new CertificateInfo(type, storeName, subject, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a store.</summary>
     * @param type Certificate store type.
     */
    public void setCertificateInfo(int type, String storeName, String store, String subject, String pinCode) {
        try {
            session.setCertificate(new CertificateInfo(type, storeName, store, subject, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a store.</summary>
     * @param type Certificate store type.
     * @param data Binary data.
     */
    public void setCertificateInfo(int type, String storeName, String pinCode, byte[] data) {
        try {
            session.setCertificate(new CertificateInfo(type, storeName, pinCode, data != null ? data.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     */
    public void setCertificateInfo(int type, byte[] data, String storeName, String pinCode) {
        try {
            session.setCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     */
    public void setCertificateInfo(int type, byte[] data, String storeName, String store, String pinCode) {
        try {
            session.setCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, store, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     * @param secret Binary secret.
     */
    public void setCertificateInfo(int type, byte[] data, String storeName, byte[] secret) {
        try {
            // Both the data and the secret are copied. Each is passed as null if it was null.
            session.setCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, secret != null ? secret.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getPrimaryName() {
        return session.getPrimaryCertificate().getName();
    }

    public byte[] getPrimaryBytes() {
        // This returns whatever getData returns. Unlike the setters, it makes no copy here.
        return session.getPrimaryCertificate().getData();
    }

    public void setPrimaryBytes(byte[] value) {
        try {
            session.getPrimaryCertificate().setData(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setPrimaryBytesRange(byte[] buffer, int offset, int length) {
        try {
            // Only the bytes from offset to offset plus length are taken. For example, a buffer of
            // 10 bytes with offset 2 and length 3 stores bytes 2, 3 and 4. Range checks are left
            // to StringUtil.copySlice.
            session.getPrimaryCertificate().setData(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setPrimaryText(String value) {
        try {
            // getBytes uses the platform default charset, so the stored bytes can differ between
            // machines for non-ASCII text. A null value throws NullPointerException, which is not
            // wrapped.
            session.getPrimaryCertificate().setData(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getPrimaryContent() {
        return session.getPrimaryCertificate().getContent();
    }

    public String getPrimaryLocation() {
        return session.getPrimaryCertificate().getLocation();
    }

    public void setPrimaryContent(String value) {
        try {
            session.getPrimaryCertificate().setContent(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate issuer name.</summary>
     * @return A string value that contains certificate issuer name.
     */
    public String getPrimaryIssuer() {
        return session.getPrimaryCertificate().getIssuer();
    }

    /**
     * <summary>Subject name.</summary>
     * @return A string value that contains subject name.
     */
    public String getPrimarySubject() {
        return session.getPrimaryCertificate().getSubject();
    }

    public String getPrimaryThumbprint() {
        return session.getPrimaryCertificate().getThumbprint();
    }

    public void setPrimarySubject(String value) {
        try {
            session.getPrimaryCertificate().setSubject(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate serial number.</summary>
     * @return A string value that contains certificate serial number.
     */
    public String getPrimarySerial() {
        return session.getPrimaryCertificate().getSerial();
    }

    /**
     * <summary>Specifies whether the certificate is valid.</summary>
     * @return A boolean value that indicates whether the certificate is valid.
     */
    public boolean isPrimaryValid() {
        return session.getPrimaryCertificate().isValid();
    }

    /**
     * <summary>Expiration date.</summary>
     * @return A string value that contains expiration date.
     */
    public String getPrimaryExpiry() {
        return session.getPrimaryCertificate().getExpiry();
    }

    /**
     * <summary>Key algorithm.</summary>
     * @return A string value that contains key algorithm.
     */
    public String getPrimaryAlgorithm() {
        return session.getPrimaryCertificate().getAlgorithm();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @return A string value that specifies key usage.
     */
    public String getPrimaryUsage() {
        return session.getPrimaryCertificate().getUsage();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @param value A string value that specifies key usage.
     */
    public void setPrimaryUsage(String value) {
        try {
            session.getPrimaryCertificate().setUsage(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate version.</summary>
     * @return An integer value that contains certificate version.
     */
    public int getPrimaryVersion() {
        return session.getPrimaryCertificate().getVersion();
    }

    public String getPrimaryFormat() {
        return session.getPrimaryCertificate().getFormat();
    }

    public String getPrimaryProtection() {
        return session.getPrimaryCertificate().getProtection();
    }

    public byte[] getPrimaryEncoded() {
        return session.getPrimaryCertificate().getEncoded();
    }

    public void setPrimaryEncoded(byte[] value) {
        try {
            session.getPrimaryCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setPrimaryEncodedRange(byte[] buffer, int offset, int length) {
        try {
            session.getPrimaryCertificate().setEncoded(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setPrimaryEncodedText(String value) {
        try {
            session.getPrimaryCertificate().setEncoded(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate alias.</summary>
     * @return A string value that contains certificate alias.
     */
    public String getPrimaryAlias() {
        return session.getPrimaryCertificate().getAlias();
    }

    /**
     * <summary>Certificate alias.</summary>
     * @param value A string value that contains certificate alias.
     */
    public void setPrimaryAlias(String value) {
        try {
            session.getPrimaryCertificate().setAlias(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return An integer value that specifies certificate store kind.
     */
    public int getPrimaryKind() {
        return session.getPrimaryCertificate().getKind();
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return A string value that specifies certificate store kind.
     */
    public String getPrimaryKindName() {
        try {
            int code = getPrimaryKind();
            // Store kinds run contiguously from 0 to 22, with 99 for AUTO; codes 23 to 98 are
            // invalid. The same table is repeated for the secondary and tertiary certificates and
            // must be kept in step.
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value An integer value that specifies certificate store kind.
     */
    public void setPrimaryKind(int value) {
        try {
            session.getPrimaryCertificate().setKind(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value A string value that specifies certificate store kind.
     */
    public void setPrimaryKindName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setPrimaryKind(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setPrimaryKind(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setPrimaryKind(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setPrimaryKind(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setPrimaryKind(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setPrimaryKind(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setPrimaryKind(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setPrimaryKind(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setPrimaryKind(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setPrimaryKind(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setPrimaryKind(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setPrimaryKind(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setPrimaryKind(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setPrimaryKind(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setPrimaryKind(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setPrimaryKind(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setPrimaryKind(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setPrimaryKind(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setPrimaryKind(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setPrimaryKind(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setPrimaryKind(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setPrimaryKind(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setPrimaryKind(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                // AUTO maps to 99, not 23.
                setPrimaryKind(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getPrimaryStore() {
        return session.getPrimaryCertificate().getStorePath();
    }

    public void setPrimaryStore(String value) {
        try {
            session.getPrimaryCertificate().setStorePath(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getPrimaryPin() {
        return session.getPrimaryCertificate().getPin();
    }

    public String getPrimaryComment() {
        return session.getPrimaryCertificate().getComment();
    }

    public String getPrimaryFolder() {
        return session.getPrimaryCertificate().getFolder();
    }

    public String getPrimaryLabel() {
        return session.getPrimaryCertificate().getLabel();
    }

    public String getPrimaryTag() {
        return session.getPrimaryCertificate().getTag();
    }

    public void setPrimaryTag(String value) {
        try {
            session.getPrimaryCertificate().setTag(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public int getPrimaryFlags() {
        return session.getPrimaryCertificate().getFlags();
    }

    public void setPrimaryFlags(int value) {
        try {
            session.getPrimaryCertificate().setFlags(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getPrimaryOwner() {
        return session.getPrimaryCertificate().getOwner();
    }

    /**
     * <summary>Clears the alternative certificate.</summary>
     */
    public void clearAltCertificateInfo() {
        try {
            // This clears the alternative certificate through setAltCertificate. The secondary
            // accessors below read getSecondaryCertificate, which this class does not tie to it.
            session.setAltCertificate((CertificateInfo) null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate to an empty one.</summary>
     */
    public void setDefaultAltCertificateInfo() {
        try {
            session.setAltCertificate(new CertificateInfo());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a string.</summary>
     * @param asn1 A certificate string.
     */
    public void setAltCertificateInfo(String asn1) {
        try {
            session.setAltCertificate(new CertificateInfo(asn1));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from an array of bytes.</summary>
     * @param data A binary representation of certificate.
     */
    public void setAltCertificateInfo(byte[] data) {
        try {
            session.setAltCertificate(new CertificateInfo(data != null ? data.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a store.</summary>
     * @param type Certificate store type.
     */
    public void setAltCertificateInfo(int type, String storeName, String subject, String pinCode) {
        try {
            session.setAltCertificate(new CertificateInfo(type, storeName, subject, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a store.</summary>
     * @param type Certificate store type.
     */
    public void setAltCertificateInfo(int type, String storeName, String store, String subject, String pinCode) {
        try {
            session.setAltCertificate(new CertificateInfo(type, storeName, store, subject, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a store.</summary>
     * @param type Certificate store type.
     * @param data Binary data.
     */
    public void setAltCertificateInfo(int type, String storeName, String pinCode, byte[] data) {
        try {
            session.setAltCertificate(new CertificateInfo(type, storeName, pinCode, data != null ? data.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     */
    public void setAltCertificateInfo(int type, byte[] data, String storeName, String pinCode) {
        try {
            session.setAltCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     */
    public void setAltCertificateInfo(int type, byte[] data, String storeName, String store, String pinCode) {
        try {
            session.setAltCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, store, pinCode));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Sets the alternative certificate from a binary store.</summary>
     * @param type Certificate store type.
     * @param data Binary store data.
     * @param secret Binary secret.
     */
    public void setAltCertificateInfo(int type, byte[] data, String storeName, byte[] secret) {
        try {
            session.setAltCertificate(new CertificateInfo(type, data != null ? data.clone() : null, storeName, secret != null ? secret.clone() : null));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getSecondaryName() {
        return session.getSecondaryCertificate().getName();
    }

    public byte[] getSecondaryBytes() {
        return session.getSecondaryCertificate().getData();
    }

    public void setSecondaryBytes(byte[] value) {
        try {
            session.getSecondaryCertificate().setData(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setSecondaryBytesRange(byte[] buffer, int offset, int length) {
        try {
            session.getSecondaryCertificate().setData(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setSecondaryText(String value) {
        try {
            session.getSecondaryCertificate().setData(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getSecondaryContent() {
        return session.getSecondaryCertificate().getContent();
    }

    public String getSecondaryLocation() {
        return session.getSecondaryCertificate().getLocation();
    }

    public void setSecondaryContent(String value) {
        try {
            session.getSecondaryCertificate().setContent(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate issuer name.</summary>
     * @return A string value that contains certificate issuer name.
     */
    public String getSecondaryIssuer() {
        return session.getSecondaryCertificate().getIssuer();
    }

    /**
     * <summary>Subject name.</summary>
     * @return A string value that contains subject name.
     */
    public String getSecondarySubject() {
        return session.getSecondaryCertificate().getSubject();
    }

    public String getSecondaryThumbprint() {
        return session.getSecondaryCertificate().getThumbprint();
    }

    public void setSecondarySubject(String value) {
        try {
            session.getSecondaryCertificate().setSubject(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate serial number.</summary>
     * @return A string value that contains certificate serial number.
     */
    public String getSecondarySerial() {
        return session.getSecondaryCertificate().getSerial();
    }

    /**
     * <summary>Specifies whether the certificate is valid.</summary>
     * @return A boolean value that indicates whether the certificate is valid.
     */
    public boolean isSecondaryValid() {
        return session.getSecondaryCertificate().isValid();
    }

    /**
     * <summary>Expiration date.</summary>
     * @return A string value that contains expiration date.
     */
    public String getSecondaryExpiry() {
        return session.getSecondaryCertificate().getExpiry();
    }

    /**
     * <summary>Key algorithm.</summary>
     * @return A string value that contains key algorithm.
     */
    public String getSecondaryAlgorithm() {
        return session.getSecondaryCertificate().getAlgorithm();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @return A string value that specifies key usage.
     */
    public String getSecondaryUsage() {
        return session.getSecondaryCertificate().getUsage();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @param value A string value that specifies key usage.
     */
    public void setSecondaryUsage(String value) {
        try {
            session.getSecondaryCertificate().setUsage(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate version.</summary>
     * @return An integer value that contains certificate version.
     */
    public int getSecondaryVersion() {
        return session.getSecondaryCertificate().getVersion();
    }

    public String getSecondaryFormat() {
        return session.getSecondaryCertificate().getFormat();
    }

    public String getSecondaryProtection() {
        return session.getSecondaryCertificate().getProtection();
    }

    public byte[] getSecondaryEncoded() {
        return session.getSecondaryCertificate().getEncoded();
    }

    public void setSecondaryEncoded(byte[] value) {
        try {
            session.getSecondaryCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setSecondaryEncodedRange(byte[] buffer, int offset, int length) {
        try {
            session.getSecondaryCertificate().setEncoded(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setSecondaryEncodedText(String value) {
        try {
            session.getSecondaryCertificate().setEncoded(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate alias.</summary>
     * @return A string value that contains certificate alias.
     */
    public String getSecondaryAlias() {
        return session.getSecondaryCertificate().getAlias();
    }

    /**
     * <summary>Certificate alias.</summary>
     * @param value A string value that contains certificate alias.
     */
    public void setSecondaryAlias(String value) {
        try {
            session.getSecondaryCertificate().setAlias(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return An integer value that specifies certificate store kind.
     */
    public int getSecondaryKind() {
        return session.getSecondaryCertificate().getKind();
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return A string value that specifies certificate store kind.
     */
    public String getSecondaryKindName() {
        try {
            int code = getSecondaryKind();
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value An integer value that specifies certificate store kind.
     */
    public void setSecondaryKind(int value) {
        try {
            session.getSecondaryCertificate().setKind(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value A string value that specifies certificate store kind.
     */
    public void setSecondaryKindName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setSecondaryKind(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setSecondaryKind(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setSecondaryKind(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setSecondaryKind(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setSecondaryKind(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setSecondaryKind(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setSecondaryKind(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSecondaryKind(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSecondaryKind(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSecondaryKind(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSecondaryKind(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setSecondaryKind(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setSecondaryKind(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSecondaryKind(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setSecondaryKind(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setSecondaryKind(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setSecondaryKind(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setSecondaryKind(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setSecondaryKind(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setSecondaryKind(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setSecondaryKind(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setSecondaryKind(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setSecondaryKind(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setSecondaryKind(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getSecondaryStore() {
        return session.getSecondaryCertificate().getStorePath();
    }

    public void setSecondaryStore(String value) {
        try {
            session.getSecondaryCertificate().setStorePath(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getSecondaryPin() {
        return session.getSecondaryCertificate().getPin();
    }

    public String getSecondaryComment() {
        return session.getSecondaryCertificate().getComment();
    }

    public String getSecondaryFolder() {
        return session.getSecondaryCertificate().getFolder();
    }

    public String getSecondaryLabel() {
        return session.getSecondaryCertificate().getLabel();
    }

    public String getSecondaryTag() {
        return session.getSecondaryCertificate().getTag();
    }

    public void setSecondaryTag(String value) {
        try {
            session.getSecondaryCertificate().setTag(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public int getSecondaryFlags() {
        return session.getSecondaryCertificate().getFlags();
    }

    public void setSecondaryFlags(int value) {
        try {
            session.getSecondaryCertificate().setFlags(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getSecondaryOwner() {
        return session.getSecondaryCertificate().getOwner();
    }

    public String getTertiaryName() {
        return session.getTertiaryCertificate().getName();
    }

    public byte[] getTertiaryBytes() {
        return session.getTertiaryCertificate().getData();
    }

    public void setTertiaryBytes(byte[] value) {
        try {
            session.getTertiaryCertificate().setData(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setTertiaryBytesRange(byte[] buffer, int offset, int length) {
        try {
            session.getTertiaryCertificate().setData(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setTertiaryText(String value) {
        try {
            session.getTertiaryCertificate().setData(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getTertiaryContent() {
        return session.getTertiaryCertificate().getContent();
    }

    public String getTertiaryLocation() {
        return session.getTertiaryCertificate().getLocation();
    }

    public void setTertiaryContent(String value) {
        try {
            session.getTertiaryCertificate().setContent(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate issuer name.</summary>
     * @return A string value that contains certificate issuer name.
     */
    public String getTertiaryIssuer() {
        return session.getTertiaryCertificate().getIssuer();
    }

    /**
     * <summary>Subject name.</summary>
     * @return A string value that contains subject name.
     */
    public String getTertiarySubject() {
        return session.getTertiaryCertificate().getSubject();
    }

    public String getTertiaryThumbprint() {
        return session.getTertiaryCertificate().getThumbprint();
    }

    public void setTertiarySubject(String value) {
        try {
            session.getTertiaryCertificate().setSubject(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate serial number.</summary>
     * @return A string value that contains certificate serial number.
     */
    public String getTertiarySerial() {
        return session.getTertiaryCertificate().getSerial();
    }

    /**
     * <summary>Specifies whether the certificate is valid.</summary>
     * @return A boolean value that indicates whether the certificate is valid.
     */
    public boolean isTertiaryValid() {
        return session.getTertiaryCertificate().isValid();
    }

    /**
     * <summary>Expiration date.</summary>
     * @return A string value that contains expiration date.
     */
    public String getTertiaryExpiry() {
        return session.getTertiaryCertificate().getExpiry();
    }

    /**
     * <summary>Key algorithm.</summary>
     * @return A string value that contains key algorithm.
     */
    public String getTertiaryAlgorithm() {
        return session.getTertiaryCertificate().getAlgorithm();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @return A string value that specifies key usage.
     */
    public String getTertiaryUsage() {
        return session.getTertiaryCertificate().getUsage();
    }

    /**
     * <summary>Specifies key usage.</summary>
     * @param value A string value that specifies key usage.
     */
    public void setTertiaryUsage(String value) {
        try {
            session.getTertiaryCertificate().setUsage(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate version.</summary>
     * @return An integer value that contains certificate version.
     */
    public int getTertiaryVersion() {
        return session.getTertiaryCertificate().getVersion();
    }

    public String getTertiaryFormat() {
        return session.getTertiaryCertificate().getFormat();
    }

    public String getTertiaryProtection() {
        return session.getTertiaryCertificate().getProtection();
    }

    public byte[] getTertiaryEncoded() {
        return session.getTertiaryCertificate().getEncoded();
    }

    public void setTertiaryEncoded(byte[] value) {
        try {
            session.getTertiaryCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param buffer Source buffer.
     * @param offset Offset in the buffer.
     * @param length Number of bytes to take.
     */
    public void setTertiaryEncodedRange(byte[] buffer, int offset, int length) {
        try {
            session.getTertiaryCertificate().setEncoded(StringUtil.copySlice(buffer, offset, length));
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void setTertiaryEncodedText(String value) {
        try {
            session.getTertiaryCertificate().setEncoded(value.getBytes());
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Certificate alias.</summary>
     * @return A string value that contains certificate alias.
     */
    public String getTertiaryAlias() {
        return session.getTertiaryCertificate().getAlias();
    }

    /**
     * <summary>Certificate alias.</summary>
     * @param value A string value that contains certificate alias.
     */
    public void setTertiaryAlias(String value) {
        try {
            session.getTertiaryCertificate().setAlias(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return An integer value that specifies certificate store kind.
     */
    public int getTertiaryKind() {
        return session.getTertiaryCertificate().getKind();
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @return A string value that specifies certificate store kind.
     */
    public String getTertiaryKindName() {
        try {
            int code = getTertiaryKind();
            switch (code)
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
                    throw new ApiException("The Enum value '" + code + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value An integer value that specifies certificate store kind.
     */
    public void setTertiaryKind(int value) {
        try {
            session.getTertiaryCertificate().setKind(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Specifies certificate store kind.</summary>
     * @param value A string value that specifies certificate store kind.
     */
    public void setTertiaryKindName(String value) {
        try {
            if (value == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setTertiaryKind(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setTertiaryKind(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setTertiaryKind(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setTertiaryKind(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setTertiaryKind(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setTertiaryKind(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setTertiaryKind(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setTertiaryKind(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setTertiaryKind(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setTertiaryKind(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setTertiaryKind(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setTertiaryKind(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setTertiaryKind(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setTertiaryKind(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setTertiaryKind(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setTertiaryKind(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setTertiaryKind(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setTertiaryKind(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setTertiaryKind(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setTertiaryKind(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setTertiaryKind(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setTertiaryKind(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setTertiaryKind(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setTertiaryKind(99);
            } else {
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * Despite its name, this method returns the tertiary certificate's store, and it is the getter
     * paired with setTertiaryStore.
     */
    public String getCertificateFormatName() {
        return session.getTertiaryCertificate().getStorePath();
    }

    public void setTertiaryStore(String value) {
        try {
            session.getTertiaryCertificate().setStorePath(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getTertiaryPin() {
        return session.getTertiaryCertificate().getPin();
    }

    public String getTertiaryComment() {
        return session.getTertiaryCertificate().getComment();
    }

    public String getTertiaryFolder() {
        return session.getTertiaryCertificate().getFolder();
    }

    public String getTertiaryLabel() {
        return session.getTertiaryCertificate().getLabel();
    }

    public String getTertiaryTag() {
        return session.getTertiaryCertificate().getTag();
    }

    public void setTertiaryTag(String value) {
        try {
            session.getTertiaryCertificate().setTag(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public int getTertiaryFlags() {
        return session.getTertiaryCertificate().getFlags();
    }

    public void setTertiaryFlags(int value) {
        try {
            session.getTertiaryCertificate().setFlags(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getTertiaryOwner() {
        return session.getTertiaryCertificate().getOwner();
    }

    /**
     * <summary>Returns the timeout value.</summary>
     * @return An integer value that contains the timeout.
     */
    public int getConnectionCount() {
        // Despite its name, this method returns the session timeout, which the constructor sets to
        // 60 by default.
        return session.getTimeout();
    }

    /**
     * <summary>Sets the timeout value.</summary>
     * @param index An integer value that contains the timeout.
     */
    public void removeConnectionAt(int index) {
        try {
            // Despite its name, this method sets the session timeout to the given value; it
            // removes nothing.
            session.setTimeout(index);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getDefaultName() {
        return session.getDefaultName();
    }

    public void setDefaultName(String value) {
        try {
            session.setDefaultName(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public String getDefaultValue() {
        return session.getDefaultValue();
    }

    public void setDefaultValue(String value) {
        try {
            session.setDefaultValue(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Removes item from the collection of user settings.</summary>
     * @param index Index of item to remove from the collection of user settings.
     */
    public void removeUserAt(int index) {
        session.getUsers().removeElementAt(index);
    }

    /**
     * <summary>Clears the collection of user objects.</summary>
     */
    public void clearUsers() {
        session.getUsers().clear();
    }

    /**
     * <summary>Adds an empty user to the collection of user settings.</summary>
     */
    public void addUser() {
        // Each call appends one empty user, so its index is getUserCount() - 1. Items in the users
        // collection are cast to ConnectionSettings.
        session.getUsers().add(new ConnectionSettings());
    }

    /**
     * <summary>The number of users.</summary>
     * @return An integer value that contains the number of users.
     */
    public int getUserCount() {
        return session.getUsers().size();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserName(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getName();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public void setUserName(int id, String value) {
        try {
            ((ConnectionSettings) session.getUsers().elementAt(id)).setName(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserValue(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getValue();
    }

    /**
     * <summary>Specifies if user account is enabled.</summary>
     * @param id A user settings index in the collection.
     * @return A boolean value that indicates if user account is enabled.
     */
    public boolean isUserEnabled(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).isEnabled();
    }

    /**
     * <summary>Specifies if user account is read-only.</summary>
     * @param id A user settings index in the collection.
     * @return A boolean value that indicates if user account is read-only.
     */
    public boolean isUserReadOnly(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).isReadOnly();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserType(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getType();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public void setUserType(int id, String value) {
        try {
            ((ConnectionSettings) session.getUsers().elementAt(id)).setType(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserHost(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getHost();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public void setUserHost(int id, String value) {
        try {
            ((ConnectionSettings) session.getUsers().elementAt(id)).setHost(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserPort(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getPort();
    }

    /**
     * @param id A user settings index in the collection.
     */
    public void setUserPort(int id, String value) {
        try {
            ((ConnectionSettings) session.getUsers().elementAt(id)).setPort(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param id A user settings index in the collection.
     */
    public String getUserLogin(int id) {
        return ((ConnectionSettings) session.getUsers().elementAt(id)).getUser();
    }

    public void addGroups() {
        try {
            session.addGroups();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param groupName A group name.
     */
    public void addGroupsToRole(String groupName) {
        try {
            session.addGroupsToRole(groupName);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void addRoles() {
        try {
            session.addRoles();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void createSite() {
        try {
            session.createSite();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param groupId A group id.
     */
    public void addUsersToGroup(String groupId) {
        try {
            session.addUsersToGroup(groupId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param roleId A role id.
     */
    public void addUsersToRole(String roleId) {
        try {
            session.addUsersToRole(roleId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param value Value to search.
     * @return The name found by the session.
     */
    public String lookupName(String value) {
        try {
            return session.lookupName(value);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param groupId A group id.
     */
    public void removeGroup(String groupId) {
        try {
            session.removeGroup(groupId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param groupName A group name.
     * @param roleName A role name.
     */
    public void removeGroupFromRole(String groupName, String roleName) {
        try {
            session.removeGroupFromRole(groupName, roleName);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param roleName A role name.
     */
    public void removeRole(String roleName) {
        try {
            session.removeRole(roleName);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param urlDir url of site to delete.
     */
    public void deleteSite(String urlDir) {
        try {
            session.deleteSite(urlDir);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param userName username / login.
     */
    public void removeUserFromSite(String userName) {
        try {
            session.removeUserFromSite(userName);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param userId Id of a user to be removed.
     * @param groupId Id of group from which user will be removed.
     */
    public void removeUserFromGroup(String userId, String groupId) {
        try {
            session.removeUserFromGroup(userId, groupId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param userId Id of a user to be removed.
     * @param roleId Id of role from which the user will be removed.
     */
    public void removeUserFromRole(String userId, String roleId) {
        try {
            session.removeUserFromRole(userId, roleId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void reloadDirectory() {
        try {
            session.reloadDirectory();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void resetState() {
        try {
            session.resetState();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void fetchGroups() {
        try {
            session.fetchGroups();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param userId A user id.
     */
    public void fetchGroupsForUser(String userId) {
        try {
            session.fetchGroupsForUser(userId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void fetchRolesAndPermissions() {
        try {
            session.fetchRolesAndPermissions();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param groupId A group name.
     */
    public void fetchRolesForGroup(String groupId) {
        try {
            session.fetchRolesForGroup(groupId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * @param userId A user name.
     */
    public void fetchRolesForUser(String userId) {
        try {
            session.fetchRolesForUser(userId);
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void fetchUsers() {
        try {
            session.fetchUsers();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void closeConnection() {
        try {
            session.closeConnection();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void updateGroups() {
        try {
            session.updateGroups();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void updateRoleDefinitions() {
        try {
            session.updateRoleDefinitions();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    public void updateUsers() {
        try {
            session.updateUsers();
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Disposes internal object.</summary>
     */
    public void disposeSession() {
        try {
            // The null check lets dispose be skipped when no session exists. The method does not
            // clear the field, so other accessors can still reach the disposed session.
            if (session != null) {
                session.dispose();
            }
        } catch (ApiException exception) {
            throw new ConnectionClosedException(exception);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void report(int logLevel, String message) {
        // Events are dropped while no listener is set, and the listener can be swapped at any time
        // through setListener.
        if (listener != null) {
            listener.report(logLevel, message);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void report(String logLevel, String eventText, String objectName, String type, String userName) {
        if (listener != null) {
            listener.report(logLevel, eventText, objectName, type, userName);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void report(String keepConnection, boolean logMessage, String logMessageAuxiliary, String logMessageType, long logTime, String mixedType) {
        if (listener != null) {
            listener.report(keepConnection, logMessage, logMessageAuxiliary, logMessageType, logTime, mixedType);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void writeEntry(byte[] eventText, String userName, String data, String objectName, boolean[] textParameters) {
        if (listener != null) {
            listener.report(eventText, userName, data, objectName, textParameters);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void writeHeader(String logLevel) {
        if (listener != null) {
            listener.report(logLevel);
        }
    }

    /**
     * <summary>Forwards the event to the listener, if any.</summary>
     */
    @Override
    public void report(String filter, String logMessageTypes, boolean timeFormat, boolean maxRecords, String certificate, String eventData, String eventDate, String eventSource) {
        if (listener != null) {
            listener.report(filter, logMessageTypes, timeFormat, maxRecords, certificate, eventData, eventDate, eventSource);
        }
    }

}
