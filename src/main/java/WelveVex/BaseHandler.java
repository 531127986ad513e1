/*
 * Exposes an HttpClientCore as a flat set of properties and actions, and forwards the core's
 * callbacks to a BaseListener that can be replaced. The constructor builds the core with this
 * object as its ValueSink2. Every on* call the core makes therefore lands in the forwarding
 * methods at the end and reaches whichever listener is set at that moment. Almost every setter and
 * action calls one core method and rethrows a caught ApiException as ConnectionClosedException,
 * which the public methods need not declare. Getters pass values straight through. Integer codes
 * for auth scheme, redirect policy, firewall type, proxy fallback and the three kind properties
 * can also be read and written as names, through paired switch and if-else tables that must agree
 * entry for entry.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps an HttpClientCore and forwards its events to a BaseListener.
 */
public class BaseHandler implements ValueSink2
{

    /**
     * Auth scheme codes 0 to 6. getAuthSchemeName switches on these constants, but
     * setAuthSchemeName writes the same numbers as literals, so a change here must be repeated
     * there by hand.
     */
    public static final int AUTH_BASIC = 0;

    public static final int AUTH_DIGEST = 1;

    public static final int AUTH_PROPRIETARY = 2;

    public static final int AUTH_NONE = 3;

    public static final int AUTH_NTLM = 4;

    public static final int AUTH_NEGOTIATE = 5;

    public static final int AUTH_OAUTH = 6;

    /**
     * Redirect policy codes read back by getRedirectPolicyName. setRedirectPolicyName writes the
     * literals 0, 1 and 2, which equal these three constants.
     */
    public static final int REDIRECT_NEVER = 0;

    public static final int REDIRECT_ALWAYS = 1;

    public static final int REDIRECT_SAME_SCHEME = 2;

    /**
     * The wrapped core that every property and action below reads or writes through. It is
     * assigned only in the three-argument constructor and no method here replaces it.
     */
    private HttpClientCore connection = null;

    /**
     * Receiver of forwarded events. It may be null, in which case each on* method drops its event.
     * It is set by the constructors and can be replaced at any time by setListener.
     */
    private BaseListener listener = null;

    /**
     * Builds a handler with no listener, so core events are dropped until setListener is called.
     */
    public BaseHandler()
    {
        this((BaseListener) null);
    }

    /**
     * Passes a null target, which makes the core receive this handler as its second argument as
     * well as its first.
     */
    public BaseHandler(BaseListener listener)
    {
        this(listener, null);
    }

    public BaseHandler(BaseListener listener, Object targetObj)
    {
        // Assigned before the core exists, so an event the core raises while the defaults below
        // are applied already reaches this listener.
        this.listener = listener;

        // Create the component.
        try
        {
            // The connection gets this handler as its ValueSink2. Its events arrive in the on*
            // methods below and are forwarded to listener.
            this.connection = new HttpClientCore(this, targetObj == null ? this
                    : targetObj);

            // Marks that the defaults below are being applied.
            connection.initializing = true;

            // Configure the component defaults.
            connection.setAutoRedirect(false); // AutoRedirect

            // Text properties start as empty strings rather than null, so their getters return ""
            // on a fresh handler unless the core changes them.
            connection.setUrl(""); // Url

            connection.setVerbose(true); // Verbose

            connection.setUsername(""); // Username

            // 0 is AUTH_BASIC, so getAuthSchemeName on a fresh handler returns "BASIC".
            connection.setAuthScheme(0); // AuthScheme

            // 0 is REDIRECT_NEVER, which matches AutoRedirect being switched off two calls
            // earlier.
            connection.setRedirectPolicy(0); // RedirectPolicy

            connection.setKeyPassword(""); // KeyPassword

            connection.setPathPrefix(""); // PathPrefix

            connection.setCertAlias(""); // CertAlias

            // 60 is passed straight through. Its unit is whatever HttpClientCore.setTimeout uses.
            connection.setTimeout(60); // Timeout

            // ContentLength is a long property, so the default is written as 0L.
            connection.setContentLength(0L); // ContentLength

            connection.setRequestUrl(""); // RequestUrl

            connection.setLocation(""); // Location

        }
        catch (ApiException e)
        {
            // Ignore exception in constructor.
        }

        // Runs after the try, so the flag is cleared even when a default setter throws. In that
        // case the defaults after the failing one are skipped, and the handler is still returned
        // without an exception.
        connection.initializing = false;
    }

    /**
     * Swaps the event receiver. Events raised after this call go to the new listener, and passing
     * null silences them. A core that is still running keeps calling the same on* methods.
     */
    public void setListener(BaseListener listener)
    {
        this.listener = listener;
    }

    /**
     * Getters like this one call the core with no try block, so they do no wrapping. Only setters,
     * actions and getHeader convert ApiException.
     */
    public String getUrl()
    {
        return connection.getUrl();
    }

    /**
     * Every setter of this shape hands the value to the core unchanged. Any ApiException the core
     * throws comes back out as a ConnectionClosedException built from it, so callers handle a
     * single unchecked type.
     */
    public void setUrl(String value)
    {
        try
        {
            connection.setUrl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public boolean isVerbose()
    {
        return connection.isVerbose();
    }

    /**
     * Verbose starts as true from the constructor defaults.
     */
    public void setVerbose(boolean value)
    {
        try
        {
            connection.setVerbose(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * The constructor gives no default for the user agent, so this returns whatever the core
     * starts with until setUserAgent is called.
     */
    public String getUserAgent()
    {
        return connection.getUserAgent();
    }

    public void setUserAgent(String value)
    {
        try
        {
            connection.setUserAgent(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getUsername()
    {
        return connection.getUsername();
    }

    public void setUsername(String value)
    {
        try
        {
            connection.setUsername(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns the raw code. getAuthSchemeName gives its text form.
     */
    public int getAuthScheme()
    {
        return connection.getAuthScheme();
    }

    /**
     * Maps the core's code to a name through the AUTH_ constants. For example, 4 gives "NTLM" and
     * 6 gives "OAUTH". Any other value, such as 7, reaches the throw, and the catch below turns it
     * into ConnectionClosedException with the message The Enum value '7' is invalid.
     */
    public String getAuthSchemeName()
    {
        try
        {
            int value = getAuthScheme();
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
                break;
            }
            // Reached only when no case returned. The exception is thrown here only to be caught
            // by the enclosing catch and rethrown as ConnectionClosedException.
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setAuthScheme(int value)
    {
        try
        {
            connection.setAuthScheme(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Matches the name ignoring case, so "ntlm" and "NTLM" both store 4. Null and unknown names
     * throw ApiException, which the catch converts. A core failure inside setAuthScheme is already
     * converted there, so it passes through this catch untouched.
     */
    public void setAuthSchemeName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                // equalsIgnoreCase compares whole strings, so the branch order does not matter.
                // Each literal must equal the AUTH_ constant of the same name for the getter to
                // return the name that was set.
                if (strVal1.equalsIgnoreCase("BASIC"))
                    setAuthScheme(0);
                else if (strVal1.equalsIgnoreCase("DIGEST"))
                    setAuthScheme(1);
                else if (strVal1.equalsIgnoreCase("PROPRIETARY"))
                    setAuthScheme(2);
                else if (strVal1.equalsIgnoreCase("NONE"))
                    setAuthScheme(3);
                else if (strVal1.equalsIgnoreCase("NTLM"))
                    setAuthScheme(4);
                else if (strVal1.equalsIgnoreCase("NEGOTIATE"))
                    setAuthScheme(5);
                else if (strVal1.equalsIgnoreCase("OAUTH"))
                    setAuthScheme(6);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public boolean isDebug()
    {
        return connection.isDebug();
    }

    /**
     * Passes the flag to the core. Debug starts at whatever the core uses, since the constructor
     * does not set it.
     */
    public void setDebug(boolean value)
    {
        try
        {
            connection.setDebug(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getNamespace()
    {
        return connection.getNamespace();
    }

    /**
     * Namespace has no constructor default here. The core's starting value stands until this is
     * called.
     */
    public void setNamespace(String value)
    {
        try
        {
            connection.setNamespace(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Removes the cookie at that position in connection.getCookies(). Valid positions run from 0
     * to getCookieCount() - 1.
     */
    public void removeCookie(int index)
    {
        connection.getCookies().removeElementAt(index);
    }

    public void clearCookies()
    {
        // Empties the list returned by connection.getCookies(). getCookieCount() is 0 afterwards.
        connection.getCookies().clear();
    }

    /**
     * Adds a Cookie built by its no-argument constructor. Its name and value can then be filled in
     * by position through setCookieName and setCookieValue.
     */
    public void addCookie()
    {
        connection.getCookies().add(new Cookie());
    }

    /**
     * Adds a cookie that already holds the given name and value.
     */
    public void addCookie(String strName, String strValue)
    {
        connection.getCookies().add(new Cookie(strName, strValue));
    }

    /**
     * Counts the elements of the core's cookie list. This is the upper bound, exclusive, for every
     * index-based cookie accessor.
     */
    public int getCookieCount()
    {
        return connection.getCookies().size();
    }

    /**
     * Each cookie accessor casts the element to Cookie. The core's list must therefore hold only
     * Cookie objects, or the cast throws ClassCastException.
     */
    public String getCookieDomain(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).getDomain();
    }

    public String getCookieExpires(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).getExpires();
    }

    public String getCookieName(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).getName();
    }

    /**
     * Unlike the cookie getters, renaming can fail with ApiException from Cookie.setName. That
     * failure is rethrown as ConnectionClosedException.
     */
    public void setCookieName(int index, String value)
    {
        try
        {
            ((Cookie) connection.getCookies().elementAt(index)).setName(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCookiePath(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).getPath();
    }

    public boolean isCookieSecure(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).isSecure();
    }

    public String getCookieValue(int index)
    {
        return ((Cookie) connection.getCookies().elementAt(index)).getValue();
    }

    /**
     * Changes the value of an existing cookie in place. Nothing is added to the list.
     */
    public void setCookieValue(int index, String value)
    {
        try
        {
            ((Cookie) connection.getCookies().elementAt(index)).setValue(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sets the firewall to null rather than to default settings. resetFirewall is the counterpart
     * that installs a fresh settings object.
     */
    public void clearFirewall()
    {
        try
        {
            connection.setFirewall((FirewallSettings) null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Replaces the current firewall settings with a new FirewallSettings from its no-argument
     * constructor. Host, port, user, password and type set earlier are therefore dropped with the
     * old object.
     */
    public void resetFirewall()
    {
        try
        {
            connection.setFirewall(new FirewallSettings());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Each firewall accessor calls connection.getFirewall() anew. It acts on whichever settings
     * object clearFirewall, resetFirewall or the core last left there.
     */
    public boolean isFirewallAutoDetect()
    {
        return connection.getFirewall().isAutoDetect();
    }

    public void setFirewallAutoDetect(boolean value)
    {
        try
        {
            connection.getFirewall().setAutoDetect(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getFirewallType()
    {
        return connection.getFirewall().getType();
    }

    /**
     * Codes 0 to 3 map in order to NONE, TUNNEL, SOCKS4 and SOCKS5, and 10 maps to SOCKS4A. Codes
     * 4 to 9 and any other value throw and are converted, for example 5 gives The Enum value '5'
     * is invalid.
     */
    public String getFirewallTypeName()
    {
        try
        {
            int value = getFirewallType();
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setFirewallType(int value)
    {
        try
        {
            connection.getFirewall().setType(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Case-insensitive inverse of getFirewallTypeName. "socks4a" stores 10, not 4, so the two
     * tables must be kept in step when a type is added.
     */
    public void setFirewallTypeName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                // SOCKS4 is tested before SOCKS4A. Because equalsIgnoreCase compares whole
                // strings, "SOCKS4A" never matches the SOCKS4 branch.
                if (strVal1.equalsIgnoreCase("NONE"))
                    setFirewallType(0);
                else if (strVal1.equalsIgnoreCase("TUNNEL"))
                    setFirewallType(1);
                else if (strVal1.equalsIgnoreCase("SOCKS4"))
                    setFirewallType(2);
                else if (strVal1.equalsIgnoreCase("SOCKS5"))
                    setFirewallType(3);
                else if (strVal1.equalsIgnoreCase("SOCKS4A"))
                    setFirewallType(10);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getFirewallHost()
    {
        return connection.getFirewall().getHost();
    }

    /**
     * Writes the host into the current FirewallSettings object. After resetFirewall it must be set
     * again.
     */
    public void setFirewallHost(String value)
    {
        try
        {
            connection.getFirewall().setHost(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getFirewallPassword()
    {
        return connection.getFirewall().getPassword();
    }

    /**
     * Writes the password into the firewall settings object as a plain String.
     */
    public void setFirewallPassword(String value)
    {
        try
        {
            connection.getFirewall().setPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getFirewallPort()
    {
        return connection.getFirewall().getPort();
    }

    /**
     * The port is passed as an int with no range check in this class.
     */
    public void setFirewallPort(int value)
    {
        try
        {
            connection.getFirewall().setPort(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getFirewallUser()
    {
        return connection.getFirewall().getUser();
    }

    /**
     * Writes the user into the current firewall settings object.
     */
    public void setFirewallUser(String value)
    {
        try
        {
            connection.getFirewall().setUser(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns the raw code. getRedirectPolicyName gives its text form.
     */
    public int getRedirectPolicy()
    {
        return connection.getRedirectPolicy();
    }

    /**
     * Returns NEVER, ALWAYS or SAME_SCHEME for the REDIRECT_ codes 0, 1 and 2. Any other code, for
     * example 3, throws ConnectionClosedException.
     */
    public String getRedirectPolicyName()
    {
        try
        {
            int value = getRedirectPolicy();
            switch (value)
            {
            case REDIRECT_NEVER:
                return "NEVER";
            case REDIRECT_ALWAYS:
                return "ALWAYS";
            case REDIRECT_SAME_SCHEME:
                return "SAME_SCHEME";
            default:
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setRedirectPolicy(int value)
    {
        try
        {
            connection.setRedirectPolicy(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Case-insensitive, so "same_scheme" stores 2. The underscore is part of the name, so "SAME
     * SCHEME" is rejected as unknown.
     */
    public void setRedirectPolicyName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                if (strVal1.equalsIgnoreCase("NEVER"))
                    setRedirectPolicy(0);
                else if (strVal1.equalsIgnoreCase("ALWAYS"))
                    setRedirectPolicy(1);
                else if (strVal1.equalsIgnoreCase("SAME_SCHEME"))
                    setRedirectPolicy(2);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Store path, name, alias and password are separate core properties. This handler keeps none
     * of them itself.
     */
    public String getStorePath()
    {
        return connection.getStorePath();
    }

    public void setStorePath(String value)
    {
        try
        {
            connection.setStorePath(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getStoreName()
    {
        return connection.getStoreName();
    }

    public void setStoreName(String value)
    {
        try
        {
            connection.setStoreName(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getStoreAlias()
    {
        return connection.getStoreAlias();
    }

    public void setStoreAlias(String value)
    {
        try
        {
            connection.setStoreAlias(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reports the core's own load state. No method in this class loads the store.
     */
    public boolean isStoreLoaded()
    {
        return connection.isStoreLoaded();
    }

    public String getStorePassword()
    {
        return connection.getStorePassword();
    }

    public void setStorePassword(String value)
    {
        try
        {
            connection.setStorePassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the core-level KeyPassword, which the constructor set to "". The password of the key
     * object is a different value, read by getKeyPasswordValue.
     */
    public String getKeyPassword()
    {
        return connection.getKeyPassword();
    }

    public void setKeyPassword(String value)
    {
        try
        {
            connection.setKeyPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns the core's KeyStoreFile value. The setter that follows writes CertFile, which is
     * read back by getCertFile.
     */
    public String getKeyStoreFile()
    {
        return connection.getKeyStoreFile();
    }

    public void setCertFile(String value)
    {
        try
        {
            connection.setCertFile(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the core's PrivateKeyFile property. The setter below writes the same property.
     */
    public String getPrivateKeyFile()
    {
        return connection.getPrivateKeyFile();
    }

    public void setPrivateKeyFile(String value)
    {
        try
        {
            connection.setPrivateKeyFile(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Header rows are positions 0 to getHeaderCount() - 1 in the list returned by
     * connection.getHeaders(). Every row accessor casts the element to HeaderField.
     */
    public int getHeaderCount()
    {
        return connection.getHeaders().size();
    }

    public String getHeaderName(int row)
    {
        return ((HeaderField) connection.getHeaders().elementAt(row)).getName();
    }

    /**
     * Renames the HeaderField at that row in place. An ApiException from its setter is rethrown as
     * ConnectionClosedException.
     */
    public void setHeaderName(int row, String value)
    {
        try
        {
            ((HeaderField) connection.getHeaders().elementAt(row)).setName(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getHeaderValue(int row)
    {
        return ((HeaderField) connection.getHeaders().elementAt(row)).getValue();
    }

    /**
     * Changes only the value of the header at that row. Use setHeader to set a header by name.
     */
    public void setHeaderValue(int row, String value)
    {
        try
        {
            ((HeaderField) connection.getHeaders().elementAt(row)).setValue(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Starts as "" from the constructor defaults.
     */
    public String getPathPrefix()
    {
        return connection.getPathPrefix();
    }

    public void setPathPrefix(String value)
    {
        try
        {
            connection.setPathPrefix(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns what the core holds, with no copy made here. setPayload, by contrast, clones its
     * input.
     */
    public byte[] getPayload()
    {
        return connection.getPayload();
    }

    /**
     * Clones the caller's array before handing it over, so later edits to that array do not reach
     * the core. Null passes through as null.
     */
    public void setPayload(byte[] value)
    {
        try
        {
            connection.setPayload(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Hands the array, offset and length to StringUtil.copySlice and stores whatever array it
     * returns as the payload. An error copySlice throws is not an ApiException and is not
     * converted.
     */
    public void setPayloadRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.setPayload(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Encodes the text with the charset that connection.getCharset() reports at the moment of the
     * call. The byte form depends on that setting, unlike the credential, token and key text
     * setters, which use String.getBytes() with no charset.
     */
    public void setPayloadText(String value)
    {
        try
        {
            connection.setPayload(StringUtil.getBytesCharset(value, connection
                    .getCharset()));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getContentType()
    {
        return connection.getContentType();
    }

    /**
     * Passes the content type string to the core unchanged.
     */
    public void setContentType(String value)
    {
        try
        {
            connection.setContentType(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sets the proxy to null. resetProxy installs default ProxySettings instead, and the setProxy
     * overloads build a new object from explicit values.
     */
    public void clearProxy()
    {
        try
        {
            connection.setProxy((ProxySettings) null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Installs a ProxySettings from its no-argument constructor, discarding host, port, user,
     * password and schemes set earlier.
     */
    public void resetProxy()
    {
        try
        {
            connection.setProxy(new ProxySettings());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Builds a new ProxySettings from host and port only. Other proxy settings on the old object,
     * such as auth scheme and fallback scheme, are not carried over.
     */
    public void setProxy(String proxyHost, int proxyPort)
    {
        try
        {
            connection.setProxy(new ProxySettings(proxyHost, proxyPort));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Same as the two-argument form, but the proxy user and password also go to the ProxySettings
     * constructor.
     */
    public void setProxy(String proxyHost, int proxyPort, String proxyUser,
            String proxyPassword)
    {
        try
        {
            connection.setProxy(new ProxySettings(proxyHost, proxyPort, proxyUser,
                    proxyPassword));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the scheme from the current proxy object, which clearProxy, resetProxy or a setProxy
     * overload may have replaced.
     */
    public int getProxyAuthScheme()
    {
        return connection.getProxy().getAuthScheme();
    }

    /**
     * Covers codes 0 to 5 only. Unlike getAuthSchemeName there is no case for 6, so a proxy scheme
     * of 6 throws ConnectionClosedException here.
     */
    public String getProxyAuthSchemeName()
    {
        try
        {
            int value = getProxyAuthScheme();
            switch (value)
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setProxyAuthScheme(int value)
    {
        try
        {
            connection.getProxy().setAuthScheme(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Accepts BASIC through NEGOTIATE in any case and stores 0 to 5. "OAUTH" falls to the final
     * else and is rejected as an unknown name.
     */
    public void setProxyAuthSchemeName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                if (strVal1.equalsIgnoreCase("BASIC"))
                    setProxyAuthScheme(0);
                else if (strVal1.equalsIgnoreCase("DIGEST"))
                    setProxyAuthScheme(1);
                else if (strVal1.equalsIgnoreCase("PROPRIETARY"))
                    setProxyAuthScheme(2);
                else if (strVal1.equalsIgnoreCase("NONE"))
                    setProxyAuthScheme(3);
                else if (strVal1.equalsIgnoreCase("NTLM"))
                    setProxyAuthScheme(4);
                else if (strVal1.equalsIgnoreCase("NEGOTIATE"))
                    setProxyAuthScheme(5);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public boolean isProxyAutoDetect()
    {
        return connection.getProxy().isAutoDetect();
    }

    /**
     * Sets auto-detect on the proxy object currently held by the core.
     */
    public void setProxyAutoDetect(boolean value)
    {
        try
        {
            connection.getProxy().setAutoDetect(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getProxyPassword()
    {
        return connection.getProxy().getPassword();
    }

    /**
     * Writes the password into the current proxy object. A later setProxy or resetProxy replaces
     * it.
     */
    public void setProxyPassword(String value)
    {
        try
        {
            connection.getProxy().setPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getProxyPort()
    {
        return connection.getProxy().getPort();
    }

    /**
     * The port is passed as an int with no range check in this class.
     */
    public void setProxyPort(int value)
    {
        try
        {
            connection.getProxy().setPort(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getProxyHost()
    {
        return connection.getProxy().getHost();
    }

    public void setProxyHost(String value)
    {
        try
        {
            connection.getProxy().setHost(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns the raw fallback code. getProxyFallbackSchemeName gives its text form.
     */
    public int getProxyFallbackScheme()
    {
        return connection.getProxy().getFallbackScheme();
    }

    /**
     * Codes 0 to 3 read as AUTOMATIC, ALWAYS, NEVER and TUNNEL. Any other code, for example 4,
     * throws and is converted.
     */
    public String getProxyFallbackSchemeName()
    {
        try
        {
            int value = getProxyFallbackScheme();
            switch (value)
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setProxyFallbackScheme(int value)
    {
        try
        {
            connection.getProxy().setFallbackScheme(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Case-insensitive inverse of getProxyFallbackSchemeName, so "tunnel" stores 3. Null is
     * rejected before any comparison.
     */
    public void setProxyFallbackSchemeName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                if (strVal1.equalsIgnoreCase("AUTOMATIC"))
                    setProxyFallbackScheme(0);
                else if (strVal1.equalsIgnoreCase("ALWAYS"))
                    setProxyFallbackScheme(1);
                else if (strVal1.equalsIgnoreCase("NEVER"))
                    setProxyFallbackScheme(2);
                else if (strVal1.equalsIgnoreCase("TUNNEL"))
                    setProxyFallbackScheme(3);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getProxyUser()
    {
        return connection.getProxy().getUser();
    }

    /**
     * Writes the user into the current proxy object.
     */
    public void setProxyUser(String value)
    {
        try
        {
            connection.getProxy().setUser(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the CertFile property that setCertFile writes.
     */
    public String getCertFile()
    {
        return connection.getCertFile();
    }

    /**
     * CertAlias starts as "" from the constructor defaults.
     */
    public void setCertAlias(String value)
    {
        try
        {
            connection.setCertAlias(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCertSubject()
    {
        return connection.getCertSubject();
    }

    /**
     * Writes CertSubject as a plain core property. It does not touch the CertificateInfo set by
     * setCertificate.
     */
    public void setCertSubject(String value)
    {
        try
        {
            connection.setCertSubject(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sets the certificate to null. resetCertificate installs an empty CertificateInfo instead,
     * and the setCertificate overloads build one from their arguments.
     */
    public void clearCertificate()
    {
        try
        {
            connection.setCertificate((CertificateInfo) null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void resetCertificate()
    {
        try
        {
            connection.setCertificate(new CertificateInfo());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Wraps the path string in a CertificateInfo. This class itself does not open or check the
     * file.
     */
    public void setCertificate(String sSourceFile)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(sSourceFile));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Clones the bytes first, so the CertificateInfo does not share the caller's array. Null is
     * passed as null.
     */
    public void setCertificate(byte[] byteValue)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(byteValue != null ? byteValue
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * All four arguments go unchanged to the matching CertificateInfo constructor. This class
     * attaches no meaning to the int.
     */
    public void setCertificate(int iAuthScheme, String sURL, String sUsername, String sPassword)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, sURL, sUsername, sPassword));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Like the four-argument form, with a consumer key string added as a fifth constructor
     * argument.
     */
    public void setCertificate(int iAuthScheme, String sURL, String sUsername, String sPassword, String sConsumerKey)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, sURL, sUsername, sPassword, sConsumerKey));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Takes the consumer key as bytes in place of a password and clones them before use. Null is
     * passed through as null.
     */
    public void setCertificate(int iAuthScheme, String sURL, String sUsername, byte[] byteConsumerKey)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, sURL, sUsername, byteConsumerKey != null ? byteConsumerKey
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Takes the URL as bytes, cloned before use, while username and password stay strings.
     */
    public void setCertificate(int iAuthScheme, byte[] byteURL, String sUsername, String sPassword)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, sPassword));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCertificate(int iAuthScheme, byte[] byteURL, String sUsername, String sPassword, String sConsumerKey)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, sPassword, sConsumerKey));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Both byte arguments are cloned independently, and either may be null.
     */
    public void setCertificate(int iAuthScheme, byte[] byteURL, String sUsername, byte[] byteConsumerKey)
    {
        try
        {
            connection.setCertificate(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, byteConsumerKey != null ? byteConsumerKey
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Credential accessors call connection.getCredential() on every call. They act on whichever
     * object setCredential, resetCredential or clearCredential last left in the core.
     */
    public String getCredentialName()
    {
        return connection.getCredential().getName();
    }

    /**
     * Returned without a copy here. setCredentialData clones its input.
     */
    public byte[] getCredentialData()
    {
        return connection.getCredential().getData();
    }

    /**
     * Clones the caller's array, so later edits to it do not change the credential. Null is stored
     * as null.
     */
    public void setCredentialData(byte[] value)
    {
        try
        {
            connection.getCredential().setData(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Slices through StringUtil.copySlice, as setPayloadRange does, and stores the returned array
     * as the credential data.
     */
    public void setCredentialDataRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getCredential().setData(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * String.getBytes() with no charset uses the platform default charset, so the same text can
     * give different bytes on different machines. A null value throws NullPointerException from
     * getBytes, which the catch does not convert.
     */
    public void setCredentialDataText(String value)
    {
        try
        {
            connection.getCredential().setData(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * The credential's own password. getCredentialKeyPassword reads a separate field of the same
     * object.
     */
    public String getCredentialPassword()
    {
        return connection.getCredential().getPassword();
    }

    public String getCredentialKeyPassword()
    {
        return connection.getCredential().getKeyPassword();
    }

    public void setCredentialPassword(String value)
    {
        try
        {
            connection.getCredential().setPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCredentialAlias()
    {
        return connection.getCredential().getAlias();
    }

    public String getCredentialSubject()
    {
        return connection.getCredential().getSubject();
    }

    public String getCredentialIssuer()
    {
        return connection.getCredential().getIssuer();
    }

    /**
     * Writes the alias on the current credential object. Subject and issuer have getters only in
     * this class.
     */
    public void setCredentialAlias(String value)
    {
        try
        {
            connection.getCredential().setAlias(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCredentialDetail()
    {
        return connection.getCredential().getDetail();
    }

    /**
     * Reads hasFlag on the credential object.
     */
    public boolean isCredentialFlag()
    {
        return connection.getCredential().hasFlag();
    }

    public String getCredentialHost()
    {
        return connection.getCredential().getHost();
    }

    public String getCredentialSpec()
    {
        return connection.getCredential().getSpec();
    }

    public String getCredentialFormat()
    {
        return connection.getCredential().getFormat();
    }

    /**
     * Writes the format string on the credential object unchanged.
     */
    public void setCredentialFormat(String value)
    {
        try
        {
            connection.getCredential().setFormat(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getCredentialMode()
    {
        return connection.getCredential().getMode();
    }

    /**
     * Reads getStorePath from the credential object. This is unrelated to the core-level
     * getStorePath.
     */
    public String getCredentialStore()
    {
        return connection.getCredential().getStorePath();
    }

    public String getCredentialTarget()
    {
        return connection.getCredential().getTarget();
    }

    /**
     * Raw is a second byte field of the credential, separate from Data. It has the same clone,
     * slice and text setters.
     */
    public byte[] getCredentialRaw()
    {
        return connection.getCredential().getRaw();
    }

    public void setCredentialRaw(byte[] value)
    {
        try
        {
            connection.getCredential().setRaw(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCredentialRawRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getCredential().setRaw(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Same platform-charset encoding and null behaviour as setCredentialDataText.
     */
    public void setCredentialRawText(String value)
    {
        try
        {
            connection.getCredential().setRaw(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCredentialSource()
    {
        return connection.getCredential().getSource();
    }

    /**
     * Writes the source string on the credential object unchanged.
     */
    public void setCredentialSource(String value)
    {
        try
        {
            connection.getCredential().setSource(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Returns the raw kind code. getCredentialKindName gives its text form.
     */
    public int getCredentialKind()
    {
        return connection.getCredential().getKind();
    }

    /**
     * Maps codes 0 to 22 to kind names in order and 99 to AUTO. For example, 4 gives JKSFILE and
     * 21 gives BCFKSFILE. Codes 23 to 98, negatives and anything above 99 throw and are converted.
     */
    public String getCredentialKindName()
    {
        try
        {
            int value = getCredentialKind();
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCredentialKind(int value)
    {
        try
        {
            connection.getCredential().setKind(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Name-to-code table that must match getCredentialKindName entry for entry, so "auto" stores
     * 99. A core failure inside setCredentialKind is already converted there and passes through
     * this catch.
     */
    public void setCredentialKindName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                // Checked in listed order, so AUTO or an unknown name costs all 24
                // equalsIgnoreCase calls before it is stored or rejected.
                if (strVal1.equalsIgnoreCase("USER"))
                    setCredentialKind(0);
                else if (strVal1.equalsIgnoreCase("MACHINE"))
                    setCredentialKind(1);
                else if (strVal1.equalsIgnoreCase("PFXFILE"))
                    setCredentialKind(2);
                else if (strVal1.equalsIgnoreCase("PFXBLOB"))
                    setCredentialKind(3);
                else if (strVal1.equalsIgnoreCase("JKSFILE"))
                    setCredentialKind(4);
                else if (strVal1.equalsIgnoreCase("JKSBLOB"))
                    setCredentialKind(5);
                else if (strVal1.equalsIgnoreCase("PEMKEY_FILE"))
                    setCredentialKind(6);
                else if (strVal1.equalsIgnoreCase("PEMKEY_BLOB"))
                    setCredentialKind(7);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                    setCredentialKind(8);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                    setCredentialKind(9);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                    setCredentialKind(10);
                else if (strVal1.equalsIgnoreCase("P7BFILE"))
                    setCredentialKind(11);
                else if (strVal1.equalsIgnoreCase("P7BBLOB"))
                    setCredentialKind(12);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                    setCredentialKind(13);
                else if (strVal1.equalsIgnoreCase("PPKFILE"))
                    setCredentialKind(14);
                else if (strVal1.equalsIgnoreCase("PPKBLOB"))
                    setCredentialKind(15);
                else if (strVal1.equalsIgnoreCase("XMLFILE"))
                    setCredentialKind(16);
                else if (strVal1.equalsIgnoreCase("XMLBLOB"))
                    setCredentialKind(17);
                else if (strVal1.equalsIgnoreCase("JWKFILE"))
                    setCredentialKind(18);
                else if (strVal1.equalsIgnoreCase("JWKBLOB"))
                    setCredentialKind(19);
                else if (strVal1.equalsIgnoreCase("SECURITY_KEY"))
                    setCredentialKind(20);
                else if (strVal1.equalsIgnoreCase("BCFKSFILE"))
                    setCredentialKind(21);
                else if (strVal1.equalsIgnoreCase("BCFKSBLOB"))
                    setCredentialKind(22);
                else if (strVal1.equalsIgnoreCase("AUTO"))
                    setCredentialKind(99);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCredentialOwner()
    {
        return connection.getCredential().getOwner();
    }

    /**
     * Writes the owner on the credential object.
     */
    public void setCredentialOwner(String value)
    {
        try
        {
            connection.getCredential().setOwner(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getCredentialLabel()
    {
        return connection.getCredential().getLabel();
    }

    public String getCredentialScope()
    {
        return connection.getCredential().getScope();
    }

    public String getCredentialRealm()
    {
        return connection.getCredential().getRealm();
    }

    public String getCredentialRoot()
    {
        return connection.getCredential().getRoot();
    }

    /**
     * Named Uri, but reads getUrl on the credential object. setCredentialUri writes the same
     * field.
     */
    public String getCredentialUri()
    {
        return connection.getCredential().getUrl();
    }

    public void setCredentialUri(String value)
    {
        try
        {
            connection.getCredential().setUrl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getCredentialCount()
    {
        return connection.getCredential().getCount();
    }

    /**
     * Passes the count to the credential object unchanged.
     */
    public void setCredentialCount(int value)
    {
        try
        {
            connection.getCredential().setCount(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Read-only here. No setter for the type exists in this class.
     */
    public String getCredentialType()
    {
        return connection.getCredential().getType();
    }

    /**
     * Sets the credential to null. resetCredential installs a new empty CertificateInfo instead.
     */
    public void clearCredential()
    {
        try
        {
            connection.setCredential((CertificateInfo) null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void resetCredential()
    {
        try
        {
            connection.setCredential(new CertificateInfo());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Uses the same CertificateInfo constructors as the setCertificate overloads. The result
     * becomes the core's credential rather than its certificate, so the two are set independently.
     */
    public void setCredential(String sSourceFile)
    {
        try
        {
            connection.setCredential(new CertificateInfo(sSourceFile));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Clones the bytes before building the CertificateInfo. Null is passed as null.
     */
    public void setCredential(byte[] byteValue)
    {
        try
        {
            connection.setCredential(new CertificateInfo(byteValue != null ? byteValue
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * All four arguments go unchanged to the CertificateInfo constructor, and the result replaces
     * the credential.
     */
    public void setCredential(int iAuthScheme, String sURL, String sUsername, String sPassword)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, sURL, sUsername, sPassword));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCredential(int iAuthScheme, String sURL, String sUsername, String sPassword, String sConsumerKey)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, sURL, sUsername, sPassword, sConsumerKey));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * The consumer key bytes are cloned. The URL, username and scheme pass unchanged.
     */
    public void setCredential(int iAuthScheme, String sURL, String sUsername, byte[] byteConsumerKey)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, sURL, sUsername, byteConsumerKey != null ? byteConsumerKey
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCredential(int iAuthScheme, byte[] byteURL, String sUsername, String sPassword)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, sPassword));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setCredential(int iAuthScheme, byte[] byteURL, String sUsername, String sPassword, String sConsumerKey)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, sPassword, sConsumerKey));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Both byte arrays are cloned independently before the credential is built.
     */
    public void setCredential(int iAuthScheme, byte[] byteURL, String sUsername, byte[] byteConsumerKey)
    {
        try
        {
            connection.setCredential(new CertificateInfo(iAuthScheme, byteURL != null ? byteURL
                    .clone() : null, sUsername, byteConsumerKey != null ? byteConsumerKey
                    .clone() : null));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Token accessors mirror the credential ones but go through connection.getToken() on each
     * call. No method in this class replaces the token object itself.
     */
    public String getTokenName()
    {
        return connection.getToken().getName();
    }

    public byte[] getTokenData()
    {
        return connection.getToken().getData();
    }

    /**
     * Clones the caller's array, so later edits to it do not reach the token. Null is stored as
     * null.
     */
    public void setTokenData(byte[] value)
    {
        try
        {
            connection.getToken().setData(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setTokenDataRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getToken().setData(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Encodes with the platform default charset through String.getBytes(). A null value throws
     * NullPointerException, which is not converted.
     */
    public void setTokenDataText(String value)
    {
        try
        {
            connection.getToken().setData(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenPassword()
    {
        return connection.getToken().getPassword();
    }

    /**
     * A separate field from getTokenPassword, both read from the token object.
     */
    public String getTokenKeyPassword()
    {
        return connection.getToken().getKeyPassword();
    }

    public void setTokenPassword(String value)
    {
        try
        {
            connection.getToken().setPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenAlias()
    {
        return connection.getToken().getAlias();
    }

    public String getTokenSubject()
    {
        return connection.getToken().getSubject();
    }

    public String getTokenIssuer()
    {
        return connection.getToken().getIssuer();
    }

    public void setTokenAlias(String value)
    {
        try
        {
            connection.getToken().setAlias(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenDetail()
    {
        return connection.getToken().getDetail();
    }

    public boolean isTokenFlag()
    {
        return connection.getToken().hasFlag();
    }

    public String getTokenHost()
    {
        return connection.getToken().getHost();
    }

    public String getTokenSpec()
    {
        return connection.getToken().getSpec();
    }

    public String getTokenFormat()
    {
        return connection.getToken().getFormat();
    }

    public void setTokenFormat(String value)
    {
        try
        {
            connection.getToken().setFormat(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getTokenMode()
    {
        return connection.getToken().getMode();
    }

    /**
     * Reads getStorePath from the token object, not from the core.
     */
    public String getTokenStore()
    {
        return connection.getToken().getStorePath();
    }

    public String getTokenTarget()
    {
        return connection.getToken().getTarget();
    }

    public byte[] getTokenRaw()
    {
        return connection.getToken().getRaw();
    }

    /**
     * Raw is separate from Data on the token. Both clone their input.
     */
    public void setTokenRaw(byte[] value)
    {
        try
        {
            connection.getToken().setRaw(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setTokenRawRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getToken().setRaw(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Same platform-charset encoding and null behaviour as setTokenDataText.
     */
    public void setTokenRawText(String value)
    {
        try
        {
            connection.getToken().setRaw(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenSource()
    {
        return connection.getToken().getSource();
    }

    public void setTokenSource(String value)
    {
        try
        {
            connection.getToken().setSource(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getTokenKind()
    {
        return connection.getToken().getKind();
    }

    /**
     * Same table as getCredentialKindName: 0 to 22 by name, 99 as AUTO, anything else throws. For
     * example, 16 gives XMLFILE.
     */
    public String getTokenKindName()
    {
        try
        {
            int value = getTokenKind();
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setTokenKind(int value)
    {
        try
        {
            connection.getToken().setKind(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Inverse of getTokenKindName ignoring case, so "pemkey_blob" stores 7. Null and unknown names
     * throw ApiException, which is converted below.
     */
    public void setTokenKindName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                if (strVal1.equalsIgnoreCase("USER"))
                    setTokenKind(0);
                else if (strVal1.equalsIgnoreCase("MACHINE"))
                    setTokenKind(1);
                else if (strVal1.equalsIgnoreCase("PFXFILE"))
                    setTokenKind(2);
                else if (strVal1.equalsIgnoreCase("PFXBLOB"))
                    setTokenKind(3);
                else if (strVal1.equalsIgnoreCase("JKSFILE"))
                    setTokenKind(4);
                else if (strVal1.equalsIgnoreCase("JKSBLOB"))
                    setTokenKind(5);
                else if (strVal1.equalsIgnoreCase("PEMKEY_FILE"))
                    setTokenKind(6);
                else if (strVal1.equalsIgnoreCase("PEMKEY_BLOB"))
                    setTokenKind(7);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                    setTokenKind(8);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                    setTokenKind(9);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                    setTokenKind(10);
                else if (strVal1.equalsIgnoreCase("P7BFILE"))
                    setTokenKind(11);
                else if (strVal1.equalsIgnoreCase("P7BBLOB"))
                    setTokenKind(12);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                    setTokenKind(13);
                else if (strVal1.equalsIgnoreCase("PPKFILE"))
                    setTokenKind(14);
                else if (strVal1.equalsIgnoreCase("PPKBLOB"))
                    setTokenKind(15);
                else if (strVal1.equalsIgnoreCase("XMLFILE"))
                    setTokenKind(16);
                else if (strVal1.equalsIgnoreCase("XMLBLOB"))
                    setTokenKind(17);
                else if (strVal1.equalsIgnoreCase("JWKFILE"))
                    setTokenKind(18);
                else if (strVal1.equalsIgnoreCase("JWKBLOB"))
                    setTokenKind(19);
                else if (strVal1.equalsIgnoreCase("SECURITY_KEY"))
                    setTokenKind(20);
                else if (strVal1.equalsIgnoreCase("BCFKSFILE"))
                    setTokenKind(21);
                else if (strVal1.equalsIgnoreCase("BCFKSBLOB"))
                    setTokenKind(22);
                else if (strVal1.equalsIgnoreCase("AUTO"))
                    setTokenKind(99);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenOwner()
    {
        return connection.getToken().getOwner();
    }

    public void setTokenOwner(String value)
    {
        try
        {
            connection.getToken().setOwner(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenLabel()
    {
        return connection.getToken().getLabel();
    }

    public String getTokenScope()
    {
        return connection.getToken().getScope();
    }

    public String getTokenRealm()
    {
        return connection.getToken().getRealm();
    }

    public String getTokenRoot()
    {
        return connection.getToken().getRoot();
    }

    /**
     * Named Uri, but reads getUrl on the token object.
     */
    public String getTokenUri()
    {
        return connection.getToken().getUrl();
    }

    public void setTokenUri(String value)
    {
        try
        {
            connection.getToken().setUrl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getTokenCount()
    {
        return connection.getToken().getCount();
    }

    /**
     * Passes the count to the token object unchanged.
     */
    public void setTokenCount(int value)
    {
        try
        {
            connection.getToken().setCount(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTokenType()
    {
        return connection.getToken().getType();
    }

    /**
     * Key accessors go through connection.getKey() on each call. As with the token, nothing in
     * this class replaces the key object.
     */
    public String getKeyName()
    {
        return connection.getKey().getName();
    }

    public byte[] getKeyData()
    {
        return connection.getKey().getData();
    }

    /**
     * Clones the caller's array before storing it on the key object. Null is stored as null.
     */
    public void setKeyData(byte[] value)
    {
        try
        {
            connection.getKey().setData(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setKeyDataRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getKey().setData(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Encodes with the platform default charset, so non-ASCII text can give different bytes on
     * different machines.
     */
    public void setKeyDataText(String value)
    {
        try
        {
            connection.getKey().setData(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the key object's password, not the core-level KeyPassword that getKeyPassword returns.
     */
    public String getKeyPasswordValue()
    {
        return connection.getKey().getPassword();
    }

    public String getKeyKeyPassword()
    {
        return connection.getKey().getKeyPassword();
    }

    /**
     * Writes the key object's password. setKeyPassword changes the separate core-level value.
     */
    public void setKeyPasswordValue(String value)
    {
        try
        {
            connection.getKey().setPassword(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeyAlias()
    {
        return connection.getKey().getAlias();
    }

    public String getKeySubject()
    {
        return connection.getKey().getSubject();
    }

    public String getKeyIssuer()
    {
        return connection.getKey().getIssuer();
    }

    public void setKeyAlias(String value)
    {
        try
        {
            connection.getKey().setAlias(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeyDetail()
    {
        return connection.getKey().getDetail();
    }

    public boolean isKeyFlag()
    {
        return connection.getKey().hasFlag();
    }

    public String getKeyHost()
    {
        return connection.getKey().getHost();
    }

    public String getKeySpec()
    {
        return connection.getKey().getSpec();
    }

    public String getKeyFormat()
    {
        return connection.getKey().getFormat();
    }

    public void setKeyFormat(String value)
    {
        try
        {
            connection.getKey().setFormat(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getKeyMode()
    {
        return connection.getKey().getMode();
    }

    /**
     * Reads getStorePath from the key object. This is unrelated to getKeyStoreFile, which reads a
     * core property.
     */
    public String getKeyStore()
    {
        return connection.getKey().getStorePath();
    }

    public String getKeyTarget()
    {
        return connection.getKey().getTarget();
    }

    public byte[] getKeyRaw()
    {
        return connection.getKey().getRaw();
    }

    public void setKeyRaw(byte[] value)
    {
        try
        {
            connection.getKey().setRaw(value != null ? value.clone() : null);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setKeyRawRange(byte[] value, int offset, int length)
    {
        try
        {
            connection.getKey().setRaw(StringUtil.copySlice(value, offset, length));
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Same platform-charset encoding and null behaviour as setKeyDataText.
     */
    public void setKeyRawText(String value)
    {
        try
        {
            connection.getKey().setRaw(value.getBytes());
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeySource()
    {
        return connection.getKey().getSource();
    }

    public void setKeySource(String value)
    {
        try
        {
            connection.getKey().setSource(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getKeyKind()
    {
        return connection.getKey().getKind();
    }

    /**
     * Same code-to-name table as the credential and token kinds. For example, 99 gives AUTO, while
     * 23 throws The Enum value '23' is invalid.
     */
    public String getKeyKindName()
    {
        try
        {
            int value = getKeyKind();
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
                break;
            }
            throw new ApiException("The Enum value '" + value
                    + "' is invalid.");
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setKeyKind(int value)
    {
        try
        {
            connection.getKey().setKind(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Case-insensitive inverse of getKeyKindName. Null throws before any comparison, and a name
     * not in the list throws after all 24 comparisons.
     */
    public void setKeyKindName(String strVal1)
    {
        try
        {
            if (strVal1 == null)
                throw new ApiException("The Enum string value can't be null.");
            else
            {
                if (strVal1.equalsIgnoreCase("USER"))
                    setKeyKind(0);
                else if (strVal1.equalsIgnoreCase("MACHINE"))
                    setKeyKind(1);
                else if (strVal1.equalsIgnoreCase("PFXFILE"))
                    setKeyKind(2);
                else if (strVal1.equalsIgnoreCase("PFXBLOB"))
                    setKeyKind(3);
                else if (strVal1.equalsIgnoreCase("JKSFILE"))
                    setKeyKind(4);
                else if (strVal1.equalsIgnoreCase("JKSBLOB"))
                    setKeyKind(5);
                else if (strVal1.equalsIgnoreCase("PEMKEY_FILE"))
                    setKeyKind(6);
                else if (strVal1.equalsIgnoreCase("PEMKEY_BLOB"))
                    setKeyKind(7);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                    setKeyKind(8);
                else if (strVal1.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                    setKeyKind(9);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                    setKeyKind(10);
                else if (strVal1.equalsIgnoreCase("P7BFILE"))
                    setKeyKind(11);
                else if (strVal1.equalsIgnoreCase("P7BBLOB"))
                    setKeyKind(12);
                else if (strVal1.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                    setKeyKind(13);
                else if (strVal1.equalsIgnoreCase("PPKFILE"))
                    setKeyKind(14);
                else if (strVal1.equalsIgnoreCase("PPKBLOB"))
                    setKeyKind(15);
                else if (strVal1.equalsIgnoreCase("XMLFILE"))
                    setKeyKind(16);
                else if (strVal1.equalsIgnoreCase("XMLBLOB"))
                    setKeyKind(17);
                else if (strVal1.equalsIgnoreCase("JWKFILE"))
                    setKeyKind(18);
                else if (strVal1.equalsIgnoreCase("JWKBLOB"))
                    setKeyKind(19);
                else if (strVal1.equalsIgnoreCase("SECURITY_KEY"))
                    setKeyKind(20);
                else if (strVal1.equalsIgnoreCase("BCFKSFILE"))
                    setKeyKind(21);
                else if (strVal1.equalsIgnoreCase("BCFKSBLOB"))
                    setKeyKind(22);
                else if (strVal1.equalsIgnoreCase("AUTO"))
                    setKeyKind(99);
                else
                    throw new ApiException("The Enum string value '" + strVal1
                            + "' is invalid.");
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeyOwner()
    {
        return connection.getKey().getOwner();
    }

    public void setKeyOwner(String value)
    {
        try
        {
            connection.getKey().setOwner(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeyLabel()
    {
        return connection.getKey().getLabel();
    }

    public String getKeyScope()
    {
        return connection.getKey().getScope();
    }

    public String getKeyRealm()
    {
        return connection.getKey().getRealm();
    }

    public String getKeyRoot()
    {
        return connection.getKey().getRoot();
    }

    /**
     * Named Uri, but reads getUrl on the key object.
     */
    public String getKeyUri()
    {
        return connection.getKey().getUrl();
    }

    public void setKeyUri(String value)
    {
        try
        {
            connection.getKey().setUrl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getKeyCount()
    {
        return connection.getKey().getCount();
    }

    public void setKeyCount(int value)
    {
        try
        {
            connection.getKey().setCount(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getKeyType()
    {
        return connection.getKey().getType();
    }

    /**
     * Read-only here, taken from the core.
     */
    public String getDeviceName()
    {
        return connection.getDeviceName();
    }

    /**
     * Returns the core's value. The constructor default is 60.
     */
    public int getTimeout()
    {
        return connection.getTimeout();
    }

    /**
     * Any int is passed on without a range check in this class. A rejection by the core surfaces
     * as ConnectionClosedException.
     */
    public void setTimeout(int value)
    {
        try
        {
            connection.setTimeout(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Read-only here. No setter for the buffer size exists in this class.
     */
    public int getBufferSize()
    {
        return connection.getBufferSize();
    }

    /**
     * Returns the core's body bytes with no copy. getResponseBody gives a String instead.
     */
    public byte[] getBody()
    {
        return connection.getBody();
    }

    public long getContentLength()
    {
        return connection.getContentLength();
    }

    /**
     * Writes the content length as a long. The constructor starts it at 0.
     */
    public void setContentLength(long value)
    {
        try
        {
            connection.setContentLength(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Reads the core's method. It is written by setMethod, which calls connection.setHttpMethod.
     */
    public String getMethod()
    {
        return connection.getMethod();
    }

    public String getRequestUrl()
    {
        return connection.getRequestUrl();
    }

    /**
     * RequestUrl is a core property separate from Url. Both start as "".
     */
    public void setRequestUrl(String value)
    {
        try
        {
            connection.setRequestUrl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getResponseBody()
    {
        return connection.getResponseBody();
    }

    /**
     * Response body, status code, status text and reason phrase are writable as well as readable,
     * so a caller can set them on the core directly.
     */
    public void setResponseBody(String value)
    {
        try
        {
            connection.setResponseBody(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public int getStatusCode()
    {
        return connection.getStatusCode();
    }

    public void setStatusCode(int value)
    {
        try
        {
            connection.setStatusCode(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getStatusText()
    {
        return connection.getStatusText();
    }

    public void setStatusText(String value)
    {
        try
        {
            connection.setStatusText(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getReasonPhrase()
    {
        return connection.getReasonPhrase();
    }

    public void setReasonPhrase(String value)
    {
        try
        {
            connection.setReasonPhrase(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public String getLocation()
    {
        return connection.getLocation();
    }

    /**
     * Location starts as "" from the constructor defaults.
     */
    public void setLocation(String value)
    {
        try
        {
            connection.setLocation(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sets one header by name through the core. The row-based setters above edit existing rows
     * instead.
     */
    public void setHeader(String strKey, String strValue)
    {
        try
        {
            connection.setHeader(strKey, strValue);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Unlike the other getters, this one can fail with ApiException, so it is converted the way a
     * setter is.
     */
    public String getHeader(String strName)
    {
        try
        {
            return connection.getHeader(strName);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setHeaderValueText(String value)
    {
        try
        {
            connection.setHeaderValueText(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void clearHeaders()
    {
        try
        {
            connection.clearHeaders();
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setHeaderText(String value)
    {
        try
        {
            connection.setHeaderText(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * setSkipDownload builds its header line with this method, so its failures surface from here
     * as ConnectionClosedException.
     */
    public void setHeaderRaw(String value)
    {
        try
        {
            connection.setHeaderRaw(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Calls the core's resetHeaders, a different core method from the clearHeaders above.
     */
    public void resetHeaders()
    {
        try
        {
            connection.resetHeaders();
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setHeaderSource(String value)
    {
        try
        {
            connection.setHeaderSource(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void setHeaderKind(String value)
    {
        try
        {
            connection.setHeaderKind(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Calls the core's clearBody. resetBody below calls a different core method.
     */
    public void clearBody()
    {
        try
        {
            connection.clearBody();
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    public void resetBody()
    {
        try
        {
            connection.resetBody();
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Hands the stream to the core as it is. This method neither flushes nor closes it, so the
     * caller keeps ownership.
     */
    public void writeTo(OutputStream stream)
    {
        try
        {
            connection.writeTo(stream);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * The caller keeps ownership of the stream. It is passed to the core and not closed here.
     */
    public void readFrom(InputStream stream)
    {
        try
        {
            connection.readFrom(stream);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Applies a configuration setting, "Name=Value", or asks for one with "Name", and returns the
     * current value.
     */
    public String option(String setting)
    {
        try
        {
            // Whatever String the core's config method returns is passed back unchanged.
            return connection.config(setting);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sends a GET to url; the response is then in getBody and getResponseBody.
     */
    public void open(String url)
    {
        try
        {
            // A failure of the core's get call reaches the caller as ConnectionClosedException.
            connection.get(url);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Sends the payload to url with the method set by setMethod, POST when none is set.
     */
    public void post(String url)
    {
        try
        {
            // Calls connection.post with the URL only. The payload, content type and method are
            // whatever the core holds at this moment.
            connection.post(url);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Named setMethod, but calls connection.setHttpMethod. getMethod reads the value back through
     * connection.getMethod.
     */
    public void setMethod(String value)
    {
        try
        {
            connection.setHttpMethod(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * How many more times a request is sent when the connection fails.
     */
    /**
     * Asks the server to answer with the content in the response body instead of as a file to
     * download: sends the x-skip-download request header.
     */
    public void setSkipDownload(boolean value)
    {
        // String concatenation writes the boolean's text form, so the line is exactly
        // "x-skip-download: true" or "x-skip-download: false". Any failure is converted inside
        // setHeaderRaw.
        setHeaderRaw("x-skip-download: " + value);
    }

    /**
     * Passes the count to the core unchanged.
     */
    public void setRetryCount(int value)
    {
        try
        {
            connection.setRetryCount(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * How the proxy is reached: 0 automatic, 1 always over TLS, 2 never over TLS, 3 through a
     * CONNECT tunnel.
     */
    public void setProxySsl(int value)
    {
        // The value goes to connection.setProxySsl unchanged. This class checks no range.
        try
        {
            connection.setProxySsl(value);
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /** True while the connection to the server is open. */
    public boolean isConnected()
    {
        return connection.isConnected();
    }

    /** Puts every request setting back to its default, and drops the last response. */
    public void reset()
    {
        try
        {
            connection.reset();
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Checks the connection field for null before closing, and converts errors from the core's
     * close. Nothing here clears the field or the listener, so later calls still reach the same
     * core.
     */
    public void close()
    {
        try
        {
            if (this.connection != null)
            {
                connection.close();
            }
        }
        catch (ApiException e)
        {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Each on* method is a ValueSink2 callback from the core. It forwards its arguments unchanged
     * to the current listener, or drops the event when there is none.
     */
    @Override
    public void onColumnName(int index, String columnName)
    {
        // The listener field is read at call time, so setListener between two events decides who
        // receives the second.
        if (listener != null)
        {
            listener.onColumnName(index, columnName);
        }
    }

    @Override
    public void onTableColumn(String tableName, int index, String columnName)
    {
        // The table name, index and column name pass through unchanged.
        if (listener != null)
        {
            listener.onTableColumn(tableName, index, columnName);
        }
    }

    @Override
    public void onColumnLabel(int index, String columnLabel)
    {
        if (listener != null)
        {
            listener.onColumnLabel(index, columnLabel);
        }
    }

    @Override
    public void onRowIndex(int rowIndex)
    {
        // With no listener set, the row index is discarded and not kept for later.
        if (listener != null)
        {
            listener.onRowIndex(rowIndex);
        }
    }

    @Override
    public void onParameterName(int index, String parameterName)
    {
        if (listener != null)
        {
            listener.onParameterName(index, parameterName);
        }
    }

    @Override
    public void onKeyValue(String key, String value)
    {
        // Forwards one key and value pair. Neither string is checked for null here.
        if (listener != null)
        {
            listener.onKeyValue(key, value);
        }
    }

    @Override
    public void onIndexedText(int index, String key, String value)
    {
        if (listener != null)
        {
            listener.onIndexedText(index, key, value);
        }
    }

    @Override
    public void onFlagArray(String key, boolean[] values)
    {
        // The boolean array is passed by reference, not copied, so the listener sees the same
        // array the core supplied.
        if (listener != null)
        {
            listener.onFlagArray(key, values);
        }
    }

    @Override
    public void onColumnDescriptor(String name, String datatype, String direction, String dbtype, String precision, boolean fixed)
    {
        // All six descriptor values pass through unchanged, in the order the core supplied them.
        if (listener != null)
        {
            listener.onColumnDescriptor(name, datatype, direction, dbtype, precision, fixed);
        }
    }

    @Override
    public void onBinaryColumn(byte[] value, String rawName, String datatype, String direction, boolean[] flags)
    {
        // Both arrays are passed by reference. Any change the listener makes to them is visible to
        // the core.
        if (listener != null)
        {
            listener.onBinaryColumn(value, rawName, datatype, direction, flags);
        }
    }

    @Override
    public void onMessage(String message)
    {
        // Forwards the message text unchanged. Nothing is logged when no listener is set.
        if (listener != null)
        {
            listener.onMessage(message);
        }
    }

    @Override
    public void onCount(int count)
    {
        if (listener != null)
        {
            listener.onCount(count);
        }
    }

    @Override
    public void onNamedIndex(String key, int index, String value)
    {
        // Forwards the key, index and value in the same order the core supplied them.
        if (listener != null)
        {
            listener.onNamedIndex(key, index, value);
        }
    }

    @Override
    public void onLongBlock(int blockIndex, long offset, int size, byte[] data)
    {
        // Block index, offset, size and data go through as given. None of them is checked or
        // copied here.
        if (listener != null)
        {
            listener.onLongBlock(blockIndex, offset, size, data);
        }
    }
}
