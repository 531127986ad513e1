/*
 * Exposes a WebDAV client resource, held in core, as flat properties and operations, and relays
 * that resource's events to one optional listener. Most setters and operations forward to core or
 * to one of its sub-objects (firewall, proxy, client, server or trusted key, or the cookie,
 * namespace, property, parameter and file lists) and rethrow SqlException as
 * WrappedDriverException. Integer codes have name accessors that translate both ways by
 * case-insensitive matching. Because the facade passes itself to core as its ProtocolSink, core's
 * events come back through the report and write methods at the end, which hand them to the
 * listener when one is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementing ProtocolSink lets the constructor hand this object to WebDavResource as its event
 * target. Each sink method at the end maps to one listener method with a different name.
 */
public class WebDavFacade implements ProtocolSink {
    /**
     * Authentication codes 0 to 6 are shared by getAuthType and getProxyAuthScheme.
     * getAuthTypeName names all seven, from BASIC to OAUTH, but the proxy name accessors stop at
     * NEGOTIATE (5).
     */
    public static final int AUTH_BASIC = 0;
    public static final int AUTH_DIGEST = 1;
    public static final int AUTH_PROPRIETARY = 2;
    public static final int AUTH_NONE = 3;
    public static final int AUTH_NTLM = 4;
    public static final int AUTH_NEGOTIATE = 5;
    public static final int AUTH_OAUTH = 6;

    /**
     * Depth codes stored through core.setDepth and read back by getRecursionMode. The constructor
     * starts at RECURSE_UNSPECIFIED (0), and only codes 0 to 3 have names.
     */
    public static final int RECURSE_UNSPECIFIED = 0;
    public static final int RECURSE_RESOURCE_ONLY = 1;
    public static final int RECURSE_IMMEDIATE_CHILDREN = 2;
    public static final int RECURSE_INFINITY = 3;

    /**
     * Redirect codes stored through core.setRedirectPolicy. REDIRECT_NEVER (0) is the constructor
     * default, and only 0, 1 and 2 have names in getRedirectModeName.
     */
    public static final int REDIRECT_NEVER = 0;
    public static final int REDIRECT_ALWAYS = 1;
    public static final int REDIRECT_SAME_SCHEME = 2;

    /**
     * The wrapped resource. Every accessor dereferences it; it is created once in the constructor
     * and never reassigned afterwards. Only dispose tests it for null before use.
     */
    private WebDavResource core = null;
    /**
     * Receiver of forwarded events, which may be null. When it is null, every sink method drops
     * its event without doing anything else.
     */
    private MllpEventListener listener = null;

    /**
     * Builds a facade with no listener, so events core raises are dropped until setListener
     * supplies one.
     */
    public WebDavFacade() {
        this(null);
    }

    /**
     * Same as the full constructor with owner null, which makes the facade itself core's owner.
     */
    public WebDavFacade(MllpEventListener listener) {
        this(listener, null);
    }

    /**
     * Stores the listener before core exists. The sink passed to core is always this facade; only
     * the owner argument can be chosen by the caller.
     */
    public WebDavFacade(MllpEventListener listener, Object owner) {
        this.listener = listener;

        try {
            // A null owner is replaced by this facade, so core always receives a non-null owner.
            // The first argument makes core report its events to the sink methods below.
            this.core = new WebDavResource(this, (owner == null) ? this : owner);
            // defaults are applied without raising events
            this.core.suppressEvents = true;
            // Defaults: empty user, password, request body, lock owner, lock scope, lock token
            // header, timestamp and charset; BASIC authentication, unspecified depth, redirects
            // set to never, lock timeout 0, connection timeout 60 and response limit 0.
            this.core.setCapturing(false);
            this.core.setUser("");
            this.core.setPassword("");
            this.core.setAuthScheme(AUTH_BASIC);
            this.core.setDepth(RECURSE_UNSPECIFIED);
            this.core.setRedirectPolicy(REDIRECT_NEVER);
            this.core.setRequestBody("");
            this.core.setLockOwner("");
            this.core.setLockScope("");
            this.core.setTimeout(0);
            this.core.setLockTokenHeader("");
            // Lock type is the only non-empty string default, so getLockType returns "write" until
            // it is changed.
            this.core.setLockType("write");
            this.core.setTimestamp("");
            this.core.setConnectionTimeout(60);
            this.core.setResponseLimit(0L);
            this.core.setCharset("");
        } catch (SqlException ex) {
        }

        // Events are turned back on outside the try, so setter calls made later by the application
        // raise core's events again.
        this.core.suppressEvents = false;
    }

    /**
     * Each sink method reads this field at the moment it is called, so the new listener receives
     * the next event core raises. Passing null stops forwarding without changing core.
     */
    public void setListener(MllpEventListener listener) {
        this.listener = listener;
    }

    public String getUser() {
        return core.getUser();
    }

    /**
     * Forwards the value to core and turns any SqlException into a WrappedDriverException, which
     * the method throws without declaring it. Nearly every setter below follows the same pattern,
     * so callers do not handle SqlException directly.
     */
    public void setUser(String value) {
        try {
            core.setUser(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getPassword() {
        return core.getPassword();
    }

    public void setPassword(String value) {
        try {
            core.setPassword(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns core's stored scheme code. getAuthTypeName only has names for codes 0 to 6.
     */
    public int getAuthType() {
        return core.getAuthScheme();
    }

    /**
     * Maps the current code to its upper-case name; for example, 4 gives "NTLM". Any other code,
     * such as 7, builds a SqlException with the message "The Enum value '7' is invalid.", which
     * the surrounding catch wraps at once into WrappedDriverException.
     */
    public String getAuthTypeName() {
        try {
            int value = getAuthType();
            switch (value) {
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes the code to core without checking it against the AUTH_ constants. Any rejection comes
     * from core.setAuthScheme and is wrapped here.
     */
    public void setAuthType(int value) {
        try {
            core.setAuthScheme(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Matches names in any letter case, so "ntlm" and "Ntlm" both select AUTH_NTLM (4). Null and
     * unknown names raise SqlException inside the try, and that exception is wrapped. A
     * WrappedDriverException thrown by setAuthType passes through the catch unchanged, because
     * only SqlException is caught.
     */
    public void setAuthTypeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("BASIC")) {
                setAuthType(AUTH_BASIC);
            } else if (name.equalsIgnoreCase("DIGEST")) {
                setAuthType(AUTH_DIGEST);
            } else if (name.equalsIgnoreCase("PROPRIETARY")) {
                setAuthType(AUTH_PROPRIETARY);
            } else if (name.equalsIgnoreCase("NONE")) {
                setAuthType(AUTH_NONE);
            } else if (name.equalsIgnoreCase("NTLM")) {
                setAuthType(AUTH_NTLM);
            } else if (name.equalsIgnoreCase("NEGOTIATE")) {
                setAuthType(AUTH_NEGOTIATE);
            } else if (name.equalsIgnoreCase("OAUTH")) {
                setAuthType(AUTH_OAUTH);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public boolean isPassiveMode() {
        return core.isPassiveMode();
    }

    public void setPassiveMode(boolean value) {
        try {
            core.setPassiveMode(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Cookie indexes run from 0 to getCookieCount()-1. There is no try block, so whatever the list
     * throws for an index outside that range reaches the caller as it is.
     */
    public void removeCookie(int index) {
        core.getCookies().removeElementAt(index);
    }

    /**
     * Empties core's cookie list in place, so the next cookie added gets index 0.
     */
    public void clearCookies() {
        core.getCookies().clear();
    }

    /**
     * Appends a Cookie made by its no-argument constructor at the end of the list. The
     * two-argument overload passes the name and value to the Cookie constructor instead.
     */
    public void addCookieEntry() {
        core.getCookies().add(new Cookie());
    }

    public void addCookieEntry(String name, String value) {
        core.getCookies().add(new Cookie(name, value));
    }

    public int getCookieCount() {
        return core.getCookies().size();
    }

    /**
     * Each cookie getter casts the list element to Cookie and reads one field. The element is
     * looked up again on every call, so a removal in between changes which cookie an index refers
     * to.
     */
    public String getCookieDomain(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).getDomain();
    }

    public String getCookieExpires(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).getExpires();
    }

    public String getCookieName(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).getName();
    }

    /**
     * Name and value are the only cookie fields the facade can write; domain, expires, path and
     * secure are read-only here. The setter edits the Cookie in the list in place and wraps any
     * SqlException it raises.
     */
    public void setCookieName(int index, String value) {
        try {
            ((Cookie) core.getCookies().elementAt(index)).setName(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getCookiePath(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).getPath();
    }

    public boolean isCookieSecure(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).isSecure();
    }

    public String getCookieValue(int index) {
        return ((Cookie) core.getCookies().elementAt(index)).getValue();
    }

    public void setCookieValue(int index, String value) {
        try {
            ((Cookie) core.getCookies().elementAt(index)).setValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Reads core's depth code: either the value set by setRecursionMode or the constructor default
     * RECURSE_UNSPECIFIED (0).
     */
    public int getRecursionMode() {
        return core.getDepth();
    }

    /**
     * Names depth codes 0 to 3; for example, RECURSE_IMMEDIATE_CHILDREN (2) gives
     * "IMMEDIATE_CHILDREN". Any other stored code raises a wrapped SqlException.
     */
    public String getRecursionModeName() {
        try {
            int value = getRecursionMode();
            switch (value) {
                case RECURSE_UNSPECIFIED:
                    return "UNSPECIFIED";
                case RECURSE_RESOURCE_ONLY:
                    return "RESOURCE_ONLY";
                case RECURSE_IMMEDIATE_CHILDREN:
                    return "IMMEDIATE_CHILDREN";
                case RECURSE_INFINITY:
                    return "INFINITY";
                default:
                    throw new SqlException("The Enum value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setRecursionMode(int value) {
        try {
            core.setDepth(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Accepts the four names in any letter case and forwards the matching code through
     * setRecursionMode, so "infinity" selects 3. A null or unknown string gives a wrapped
     * SqlException before core is called.
     */
    public void setRecursionModeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("UNSPECIFIED")) {
                setRecursionMode(RECURSE_UNSPECIFIED);
            } else if (name.equalsIgnoreCase("RESOURCE_ONLY")) {
                setRecursionMode(RECURSE_RESOURCE_ONLY);
            } else if (name.equalsIgnoreCase("IMMEDIATE_CHILDREN")) {
                setRecursionMode(RECURSE_IMMEDIATE_CHILDREN);
            } else if (name.equalsIgnoreCase("INFINITY")) {
                setRecursionMode(RECURSE_INFINITY);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Hands core null as the firewall, whereas resetFirewall installs a new FirewallSettings. The
     * firewall accessors below all call methods on core.getFirewall() directly.
     */
    public void clearFirewall() {
        try {
            core.setFirewall((FirewallSettings) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void resetFirewall() {
        try {
            core.setFirewall(new FirewallSettings());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Firewall accessors read and edit the object core.getFirewall() returns, in place, until
     * clearFirewall or resetFirewall hands core a different one.
     */
    public boolean isFirewallAutoDetect() {
        return core.getFirewall().isAutoDetect();
    }

    public void setFirewallAutoDetect(boolean value) {
        try {
            core.getFirewall().setAutoDetect(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getFirewallType() {
        return core.getFirewall().getType();
    }

    /**
     * Firewall type codes are not contiguous: 0 to 3 name NONE, TUNNEL, SOCKS4 and SOCKS5, and 10
     * names SOCKS4A. Codes 4 to 9, and any others, raise a wrapped SqlException; for example, 4
     * gives "The Enum value '4' is invalid.".
     */
    public String getFirewallTypeName() {
        try {
            int value = getFirewallType();
            switch (value) {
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setFirewallType(int value) {
        try {
            core.getFirewall().setType(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Reverses getFirewallTypeName, so "socks4a" selects 10, not 4. The SOCKS4 test comes before
     * SOCKS4A, but equalsIgnoreCase needs a full match, so the order does not change the result.
     */
    public void setFirewallTypeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("NONE")) {
                setFirewallType(0);
            } else if (name.equalsIgnoreCase("TUNNEL")) {
                setFirewallType(1);
            } else if (name.equalsIgnoreCase("SOCKS4")) {
                setFirewallType(2);
            } else if (name.equalsIgnoreCase("SOCKS5")) {
                setFirewallType(3);
            } else if (name.equalsIgnoreCase("SOCKS4A")) {
                setFirewallType(10);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getFirewallHost() {
        return core.getFirewall().getHost();
    }

    public void setFirewallHost(String value) {
        try {
            core.getFirewall().setHost(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getFirewallPassword() {
        return core.getFirewall().getPassword();
    }

    public void setFirewallPassword(String value) {
        try {
            core.getFirewall().setPassword(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The port is passed on as given, with no range check in the facade.
     */
    public int getFirewallPort() {
        return core.getFirewall().getPort();
    }

    public void setFirewallPort(int value) {
        try {
            core.getFirewall().setPort(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getFirewallUser() {
        return core.getFirewall().getUser();
    }

    public void setFirewallUser(String value) {
        try {
            core.getFirewall().setUser(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getRedirectMode() {
        return core.getRedirectPolicy();
    }

    /**
     * Names redirect codes 0 to 2; for example, REDIRECT_SAME_SCHEME (2) gives "SAME_SCHEME". Any
     * other code raises a wrapped SqlException.
     */
    public String getRedirectModeName() {
        try {
            int value = getRedirectMode();
            switch (value) {
                case REDIRECT_NEVER:
                    return "NEVER";
                case REDIRECT_ALWAYS:
                    return "ALWAYS";
                case REDIRECT_SAME_SCHEME:
                    return "SAME_SCHEME";
                default:
                    throw new SqlException("The Enum value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setRedirectMode(int value) {
        try {
            core.setRedirectPolicy(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getRedirectModeName, so "same_scheme" selects 2. Null and
     * unknown names raise a wrapped SqlException before core is touched.
     */
    public void setRedirectModeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("NEVER")) {
                setRedirectMode(REDIRECT_NEVER);
            } else if (name.equalsIgnoreCase("ALWAYS")) {
                setRedirectMode(REDIRECT_ALWAYS);
            } else if (name.equalsIgnoreCase("SAME_SCHEME")) {
                setRedirectMode(REDIRECT_SAME_SCHEME);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Read-only here: the facade has no setter for compression.
     */
    public boolean isCompression() {
        return core.isCompression();
    }

    /**
     * Holds the empty string set by the constructor until setRequestBody changes it.
     */
    public String getRequestBody() {
        return core.getRequestBody();
    }

    public void setRequestBody(String value) {
        try {
            core.setRequestBody(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getLocalPath() {
        return core.getLocalPath();
    }

    public void setLocalPath(String value) {
        try {
            core.setLocalPath(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Lock owner and lock scope start as empty strings. The facade passes them to core without
     * looking at their contents.
     */
    public String getLockOwner() {
        return core.getLockOwner();
    }

    public void setLockOwner(String value) {
        try {
            core.setLockOwner(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getLockScope() {
        return core.getLockScope();
    }

    public void setLockScope(String value) {
        try {
            core.setLockScope(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Lock timeout maps to core's general timeout field, getTimeout and setTimeout, which starts
     * at 0. The connection timeout has separate accessors further down.
     */
    public int getLockTimeout() {
        return core.getTimeout();
    }

    public void setLockTimeout(int value) {
        try {
            core.setTimeout(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getLockTokenHeader() {
        return core.getLockTokenHeader();
    }

    public void setLockTokenHeader(String value) {
        try {
            core.setLockTokenHeader(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getLockType() {
        return core.getLockType();
    }

    public void setLockType(String value) {
        try {
            core.setLockType(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Namespace entries are XmlNamespace objects in core's namespace list, indexed from 0 to
     * getNamespaceCount()-1. Remove, clear and add act on that list directly, with no SqlException
     * handling.
     */
    public void removeNamespace(int index) {
        core.getNamespaces().removeElementAt(index);
    }

    public void clearNamespaces() {
        core.getNamespaces().clear();
    }

    /**
     * Appends an XmlNamespace made by its default constructor; setNamespacePrefix and
     * setNamespaceUri can fill it in afterwards.
     */
    public void addNamespaceEntry() {
        core.getNamespaces().add(new XmlNamespace());
    }

    public void addNamespaceEntry(String prefix, String uri) {
        core.getNamespaces().add(new XmlNamespace(prefix, uri));
    }

    public int getNamespaceCount() {
        return core.getNamespaces().size();
    }

    /**
     * Looks the entry up by index and casts it to XmlNamespace on each call. Only the setters wrap
     * SqlException.
     */
    public String getNamespacePrefix(int index) {
        return ((XmlNamespace) core.getNamespaces().elementAt(index)).getPrefix();
    }

    public void setNamespacePrefix(int index, String value) {
        try {
            ((XmlNamespace) core.getNamespaces().elementAt(index)).setPrefix(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getNamespaceUri(int index) {
        return ((XmlNamespace) core.getNamespaces().elementAt(index)).getUri();
    }

    public void setNamespaceUri(int index, String value) {
        try {
            ((XmlNamespace) core.getNamespaces().elementAt(index)).setUri(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getValue() {
        return core.getValue();
    }

    public void setValue(String value) {
        try {
            core.setValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Parameters are MessageHeader objects in core's params list. The facade maps key to the
     * header's name and value to its text, and offers no way to add or remove entries.
     */
    public int getParamCount() {
        return core.getParams().size();
    }

    public String getParamKey(int index) {
        return ((MessageHeader) core.getParams().elementAt(index)).getName();
    }

    public void setParamKey(int index, String value) {
        try {
            ((MessageHeader) core.getParams().elementAt(index)).setName(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getParamValue(int index) {
        return ((MessageHeader) core.getParams().elementAt(index)).getText();
    }

    public void setParamValue(int index, String value) {
        try {
            ((MessageHeader) core.getParams().elementAt(index)).setText(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Holds the empty string set by the constructor until setTimestamp changes it.
     */
    public String getTimestamp() {
        return core.getTimestamp();
    }

    public void setTimestamp(String value) {
        try {
            core.setTimestamp(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Entries are DavProperty objects held in the core's properties list; the index runs
     * 0..getEntryCount()-1.
     */
    public void removeEntry(int index) {
        core.getProperties().removeElementAt(index);
    }

    public void clearEntries() {
        core.getProperties().clear();
    }

    /**
     * Appends a DavProperty made by its no-argument constructor. addEntryNamed passes the name to
     * the one-argument constructor instead.
     */
    public void addEntry() {
        core.getProperties().add(new DavProperty());
    }

    public void addEntryNamed(String name) {
        core.getProperties().add(new DavProperty(name));
    }

    public int getEntryCount() {
        return core.getProperties().size();
    }

    /**
     * Label, owner, group, flags and meta can be read and written, while alias is read-only
     * through the facade. Each call looks the DavProperty up again by index.
     */
    public String getEntryLabel(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getLabel();
    }

    public void setEntryLabel(int index, String value) {
        try {
            ((DavProperty) core.getProperties().elementAt(index)).setLabel(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getEntryOwner(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getOwner();
    }

    public void setEntryOwner(int index, String value) {
        try {
            ((DavProperty) core.getProperties().elementAt(index)).setOwner(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getEntryGroup(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getGroup();
    }

    public void setEntryGroup(int index, String value) {
        try {
            ((DavProperty) core.getProperties().elementAt(index)).setGroup(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Flags are an int passed through as given. The facade does not look at individual bits.
     */
    public int getEntryFlags(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getFlags();
    }

    public void setEntryFlags(int index, int value) {
        try {
            ((DavProperty) core.getProperties().elementAt(index)).setFlags(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getEntryAlias(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getAlias();
    }

    public String getEntryMeta(int index) {
        return ((DavProperty) core.getProperties().elementAt(index)).getMeta();
    }

    public void setEntryMeta(int index, String value) {
        try {
            ((DavProperty) core.getProperties().elementAt(index)).setMeta(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * clearProxy hands core null, resetProxy hands it a new default ProxySettings, and the
     * setProxy overloads hand it a ProxySettings built from their arguments. Each of these gives
     * core a new object; the proxy setters further down instead edit the object core.getProxy()
     * returns.
     */
    public void clearProxy() {
        try {
            core.setProxy((ProxySettings) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void resetProxy() {
        try {
            core.setProxy(new ProxySettings());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setProxy(String host, int port) {
        try {
            core.setProxy(new ProxySettings(host, port));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Also carries credentials: username and password go to the ProxySettings constructor as
     * given.
     */
    public void setProxy(String host, int port, String username, String password) {
        try {
            core.setProxy(new ProxySettings(host, port, username, password));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getProxyAuthScheme() {
        return core.getProxy().getAuthScheme();
    }

    /**
     * Names proxy scheme codes 0 to 5 only. Unlike getAuthTypeName it has no OAUTH case, so a
     * stored AUTH_OAUTH (6) raises "The Enum value '6' is invalid." wrapped in
     * WrappedDriverException.
     */
    public String getProxyAuthSchemeName() {
        try {
            int value = getProxyAuthScheme();
            switch (value) {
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
                default:
                    throw new SqlException("The Enum value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setProxyAuthScheme(int value) {
        try {
            core.getProxy().setAuthScheme(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Accepts the six names from BASIC to NEGOTIATE in any letter case. "OAUTH" falls to the final
     * else and raises a wrapped SqlException, even though setProxyAuthScheme(6) passes 6 straight
     * on to the proxy settings.
     */
    public void setProxyAuthSchemeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("BASIC")) {
                setProxyAuthScheme(AUTH_BASIC);
            } else if (name.equalsIgnoreCase("DIGEST")) {
                setProxyAuthScheme(AUTH_DIGEST);
            } else if (name.equalsIgnoreCase("PROPRIETARY")) {
                setProxyAuthScheme(AUTH_PROPRIETARY);
            } else if (name.equalsIgnoreCase("NONE")) {
                setProxyAuthScheme(AUTH_NONE);
            } else if (name.equalsIgnoreCase("NTLM")) {
                setProxyAuthScheme(AUTH_NTLM);
            } else if (name.equalsIgnoreCase("NEGOTIATE")) {
                setProxyAuthScheme(AUTH_NEGOTIATE);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public boolean isProxyAutoDetect() {
        return core.getProxy().isAutoDetect();
    }

    /**
     * Edits the current proxy object in place, as do the password, port, host, SSL mode and user
     * setters below.
     */
    public void setProxyAutoDetect(boolean value) {
        try {
            core.getProxy().setAutoDetect(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getProxyPassword() {
        return core.getProxy().getPassword();
    }

    public void setProxyPassword(String value) {
        try {
            core.getProxy().setPassword(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getProxyPort() {
        return core.getProxy().getPort();
    }

    public void setProxyPort(int value) {
        try {
            core.getProxy().setPort(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getProxyHost() {
        return core.getProxy().getHost();
    }

    public void setProxyHost(String value) {
        try {
            core.getProxy().setHost(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getProxySslMode() {
        return core.getProxy().getSslMode();
    }

    /**
     * Proxy SSL codes 0 to 3 name AUTOMATIC, ALWAYS, NEVER and TUNNEL; for example, 3 gives
     * "TUNNEL". Any other code raises a wrapped SqlException.
     */
    public String getProxySslModeName() {
        try {
            int value = getProxySslMode();
            switch (value) {
                case 0:
                    return "AUTOMATIC";
                case 1:
                    return "ALWAYS";
                case 2:
                    return "NEVER";
                case 3:
                    return "TUNNEL";
                default:
                    throw new SqlException("The Enum value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setProxySslMode(int value) {
        try {
            core.getProxy().setSslMode(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getProxySslModeName: "never" selects 2 and "tunnel" selects 3.
     */
    public void setProxySslModeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("AUTOMATIC")) {
                setProxySslMode(0);
            } else if (name.equalsIgnoreCase("ALWAYS")) {
                setProxySslMode(1);
            } else if (name.equalsIgnoreCase("NEVER")) {
                setProxySslMode(2);
            } else if (name.equalsIgnoreCase("TUNNEL")) {
                setProxySslMode(3);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getProxyUser() {
        return core.getProxy().getUser();
    }

    public void setProxyUser(String value) {
        try {
            core.getProxy().setUser(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getSessionId() {
        return core.getSessionId();
    }

    public void setSessionId(String value) {
        try {
            core.setSessionId(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Files are FileInfo objects in core's resources list and are read-only through the facade.
     * Every getter looks the element up by an index from 0 to getFileCount()-1.
     */
    public int getFileCount() {
        return core.getResources().size();
    }

    public String getFileLabel(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getLabel();
    }

    /**
     * Size is returned as a String, not as a number.
     */
    public String getFileSize(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getSize();
    }

    public String getFileDate(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getDate();
    }

    public String getFileOwner(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getOwner();
    }

    public String getFileMode(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getMode();
    }

    public String getFileTarget(int index) {
        return ((FileInfo) core.getResources().elementAt(index)).getTarget();
    }

    /**
     * Hands core null instead of a CertificateHolder. resetClientKey, just below, installs an
     * empty holder instead.
     */
    public void clearClientKey() {
        try {
            core.setClientKey((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Replaces the client key with a freshly constructed CertificateHolder.
     */
    public void resetClientKey() {
        try {
            core.setClientKey(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds a CertificateHolder from a single string and hands it to core, replacing the client
     * key object rather than editing it.
     */
    public void setClientKey(String value) {
        try {
            core.setClientKey(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setClientKey(byte[] value) {
        try {
            // byte arrays are copied so later changes by the caller do not leak in
            core.setClientKey(new CertificateHolder((value != null) ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The four-string and five-string overloads pass the int and the strings unchanged to the
     * matching CertificateHolder constructor.
     */
    public void setClientKey(int value, String value2, String value3, String value4) {
        try {
            core.setClientKey(new CertificateHolder(value, value2, value3, value4));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setClientKey(int value, String value2, String value3, String value4, String value5) {
        try {
            core.setClientKey(new CertificateHolder(value, value2, value3, value4, value5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Like the string form, except that the last argument is a byte array. The array is cloned
     * before the holder sees it, and null stays null.
     */
    public void setClientKey(int value, String value2, String value3, byte[] value4) {
        try {
            core.setClientKey(new CertificateHolder(value, value2, value3, (value4 != null) ? value4.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Here the second argument is the byte array. It is cloned, so the caller may reuse its buffer
     * once this method returns.
     */
    public void setClientKey(int value, byte[] value2, String value3, String value4) {
        try {
            core.setClientKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3, value4));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setClientKey(int value, byte[] value2, String value3, String value4, String value5) {
        try {
            core.setClientKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3, value4, value5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Both byte arrays are cloned separately. Either may be null, and a null is passed on as null
     * rather than as an empty array.
     */
    public void setClientKey(int value, byte[] value2, String value3, byte[] value4) {
        try {
            core.setClientKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3,
                    (value4 != null) ? value4.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeyPath() {
        return core.getClientKey().getPath();
    }

    /**
     * The facade makes no copy on the way out, unlike the byte-array setters.
     */
    public byte[] getClientKeyBytes() {
        return core.getClientKey().getBytes();
    }

    /**
     * Sets the holder's bytes from a clone of value, or from null when value is null. It edits the
     * current client key object in place rather than replacing it.
     */
    public void setClientKeyBytes(byte[] value) {
        try {
            core.getClientKey().setBytes((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The slice comes from TextCodec.copySlice given value, offset and length. The facade checks
     * no bounds before that call.
     */
    public void setClientKeyBytesRange(byte[] value, int offset, int length) {
        try {
            core.getClientKey().setBytes(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * String.getBytes() encodes with the platform's default charset, so non-ASCII text can give
     * different bytes on different machines. A null value throws NullPointerException, which is
     * not wrapped.
     */
    public void setClientKeyText(String value) {
        try {
            core.getClientKey().setBytes(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Read-only: the facade has no setter for the key password.
     */
    public String getClientKeyPassword() {
        return core.getClientKey().getPassword();
    }

    public String getClientKeyAlias() {
        return core.getClientKey().getAlias();
    }

    public void setClientKeyAlias(String value) {
        try {
            core.getClientKey().setAlias(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeyIssuer() {
        return core.getClientKey().getIssuer();
    }

    public String getClientKeySubject() {
        return core.getClientKey().getSubject();
    }

    public String getClientKeyThumbprint() {
        return core.getClientKey().getThumbprint();
    }

    public void setClientKeyThumbprint(String value) {
        try {
            core.getClientKey().setThumbprint(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeySerial() {
        return core.getClientKey().getSerial();
    }

    /**
     * Enabled, issuer, subject, serial, usage, digest, version, algorithm and curve are read-only
     * through the facade.
     */
    public boolean isClientKeyEnabled() {
        return core.getClientKey().isEnabled();
    }

    public String getClientKeyUsage() {
        return core.getClientKey().getUsage();
    }

    public String getClientKeyDigest() {
        return core.getClientKey().getDigest();
    }

    public String getClientKeyFormat() {
        return core.getClientKey().getFormat();
    }

    public void setClientKeyFormat(String value) {
        try {
            core.getClientKey().setFormat(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getClientKeyVersion() {
        return core.getClientKey().getVersion();
    }

    public String getClientKeyAlgorithm() {
        return core.getClientKey().getAlgorithm();
    }

    public String getClientKeyCurve() {
        return core.getClientKey().getCurve();
    }

    /**
     * Raw bytes are a separate field from getClientKeyBytes. The same clone, slice and text rules
     * apply to setClientKeyRaw and its two variants.
     */
    public byte[] getClientKeyRaw() {
        return core.getClientKey().getRaw();
    }

    public void setClientKeyRaw(byte[] value) {
        try {
            core.getClientKey().setRaw((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setClientKeyRawRange(byte[] value, int offset, int length) {
        try {
            core.getClientKey().setRaw(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Like setClientKeyText, this uses the platform default charset and throws an unwrapped
     * NullPointerException for null.
     */
    public void setClientKeyRawText(String value) {
        try {
            core.getClientKey().setRaw(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeyStore() {
        return core.getClientKey().getStorePath();
    }

    public void setClientKeyStore(String value) {
        try {
            core.getClientKey().setStorePath(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getClientKeyStoreType() {
        return core.getClientKey().getStoreType();
    }

    /**
     * Store type codes run from 0 to 22 without gaps, plus 99 for AUTO; for example, 6 gives
     * "PEMKEY_FILE" and 99 gives "AUTO". Codes 23 to 98, and any others, raise a wrapped
     * SqlException.
     */
    public String getClientKeyStoreTypeName() {
        try {
            int value = getClientKeyStoreType();
            switch (value) {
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setClientKeyStoreType(int value) {
        try {
            core.getClientKey().setStoreType(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Each name is compared whole and in any letter case, so "pfxfile" selects 2. The 24 tests run
     * in order, and the first match sets the code through setClientKeyStoreType.
     */
    public void setClientKeyStoreTypeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setClientKeyStoreType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setClientKeyStoreType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setClientKeyStoreType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setClientKeyStoreType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setClientKeyStoreType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setClientKeyStoreType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setClientKeyStoreType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setClientKeyStoreType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setClientKeyStoreType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setClientKeyStoreType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setClientKeyStoreType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setClientKeyStoreType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setClientKeyStoreType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setClientKeyStoreType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setClientKeyStoreType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setClientKeyStoreType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setClientKeyStoreType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setClientKeyStoreType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setClientKeyStoreType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setClientKeyStoreType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setClientKeyStoreType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setClientKeyStoreType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setClientKeyStoreType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setClientKeyStoreType(99);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeyComment() {
        return core.getClientKey().getComment();
    }

    public void setClientKeyComment(String value) {
        try {
            core.getClientKey().setComment(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getClientKeyOwner() {
        return core.getClientKey().getOwner();
    }

    public String getClientKeyProvider() {
        return core.getClientKey().getProvider();
    }

    public String getClientKeyHash() {
        return core.getClientKey().getHash();
    }

    /**
     * Concatenating with "" turns the value getBits returns into its string form; for example, an
     * int 2048 becomes "2048".
     */
    public String getClientKeyBits() {
        return "" + core.getClientKey().getBits();
    }

    public String getClientKeyLength() {
        return "" + core.getClientKey().getLength();
    }

    /**
     * Integer.parseInt turns "256" into 256. A non-numeric or null value throws
     * NumberFormatException, which the catch does not wrap, since only SqlException is caught.
     */
    public void setClientKeyLength(String value) {
        try {
            core.getClientKey().setLength(Integer.parseInt(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Size is exchanged as an int, whereas length is exchanged as a string. The setter calls
     * setSizeValue.
     */
    public int getClientKeySize() {
        return core.getClientKey().getSize();
    }

    public void setClientKeySize(int value) {
        try {
            core.getClientKey().setSizeValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Reads the same getFormat value as getClientKeyFormat.
     */
    public String getClientKeyFormatHint() {
        return core.getClientKey().getFormat();
    }

    /**
     * The server key accessors mirror the client key ones but act on core.getServerKey().
     * clearServerKey hands core null, and resetServerKey hands it a new CertificateHolder.
     */
    public void clearServerKey() {
        try {
            core.setServerKey((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void resetServerKey() {
        try {
            core.setServerKey(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(String value) {
        try {
            core.setServerKey(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The array is cloned before the holder is built, so the caller's later edits do not reach it.
     * A null array is passed on as null.
     */
    public void setServerKey(byte[] value) {
        try {
            core.setServerKey(new CertificateHolder((value != null) ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, String value2, String value3, String value4) {
        try {
            core.setServerKey(new CertificateHolder(value, value2, value3, value4));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, String value2, String value3, String value4, String value5) {
        try {
            core.setServerKey(new CertificateHolder(value, value2, value3, value4, value5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, String value2, String value3, byte[] value4) {
        try {
            core.setServerKey(new CertificateHolder(value, value2, value3, (value4 != null) ? value4.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, byte[] value2, String value3, String value4) {
        try {
            core.setServerKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3, value4));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, byte[] value2, String value3, String value4, String value5) {
        try {
            core.setServerKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3, value4, value5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKey(int value, byte[] value2, String value3, byte[] value4) {
        try {
            core.setServerKey(new CertificateHolder(value, (value2 != null) ? value2.clone() : null, value3,
                    (value4 != null) ? value4.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyPath() {
        return core.getServerKey().getPath();
    }

    public byte[] getServerKeyBytes() {
        return core.getServerKey().getBytes();
    }

    public void setServerKeyBytes(byte[] value) {
        try {
            core.getServerKey().setBytes((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKeyBytesRange(byte[] value, int offset, int length) {
        try {
            core.getServerKey().setBytes(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Uses the platform default charset, and a null string throws an unwrapped
     * NullPointerException.
     */
    public void setServerKeyText(String value) {
        try {
            core.getServerKey().setBytes(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyPassword() {
        return core.getServerKey().getPassword();
    }

    public String getServerKeyAlias() {
        return core.getServerKey().getAlias();
    }

    public void setServerKeyAlias(String value) {
        try {
            core.getServerKey().setAlias(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyIssuer() {
        return core.getServerKey().getIssuer();
    }

    public String getServerKeySubject() {
        return core.getServerKey().getSubject();
    }

    public String getServerKeyThumbprint() {
        return core.getServerKey().getThumbprint();
    }

    public void setServerKeyThumbprint(String value) {
        try {
            core.getServerKey().setThumbprint(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeySerial() {
        return core.getServerKey().getSerial();
    }

    public boolean isServerKeyEnabled() {
        return core.getServerKey().isEnabled();
    }

    public String getServerKeyUsage() {
        return core.getServerKey().getUsage();
    }

    public String getServerKeyDigest() {
        return core.getServerKey().getDigest();
    }

    public String getServerKeyFormat() {
        return core.getServerKey().getFormat();
    }

    public void setServerKeyFormat(String value) {
        try {
            core.getServerKey().setFormat(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getServerKeyVersion() {
        return core.getServerKey().getVersion();
    }

    public String getServerKeyAlgorithm() {
        return core.getServerKey().getAlgorithm();
    }

    public String getServerKeyCurve() {
        return core.getServerKey().getCurve();
    }

    public byte[] getServerKeyRaw() {
        return core.getServerKey().getRaw();
    }

    public void setServerKeyRaw(byte[] value) {
        try {
            core.getServerKey().setRaw((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKeyRawRange(byte[] value, int offset, int length) {
        try {
            core.getServerKey().setRaw(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKeyRawText(String value) {
        try {
            core.getServerKey().setRaw(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyStore() {
        return core.getServerKey().getStorePath();
    }

    public void setServerKeyStore(String value) {
        try {
            core.getServerKey().setStorePath(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getServerKeyStoreType() {
        return core.getServerKey().getStoreType();
    }

    /**
     * Uses the same code table as the client key store type: 0 to 22 and 99. Any other code raises
     * a wrapped SqlException.
     */
    public String getServerKeyStoreTypeName() {
        try {
            int value = getServerKeyStoreType();
            switch (value) {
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setServerKeyStoreType(int value) {
        try {
            core.getServerKey().setStoreType(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getServerKeyStoreTypeName; for example, "jwkblob" selects 19.
     */
    public void setServerKeyStoreTypeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setServerKeyStoreType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setServerKeyStoreType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setServerKeyStoreType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setServerKeyStoreType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setServerKeyStoreType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setServerKeyStoreType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setServerKeyStoreType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setServerKeyStoreType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setServerKeyStoreType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setServerKeyStoreType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setServerKeyStoreType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setServerKeyStoreType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setServerKeyStoreType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setServerKeyStoreType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setServerKeyStoreType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setServerKeyStoreType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setServerKeyStoreType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setServerKeyStoreType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setServerKeyStoreType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setServerKeyStoreType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setServerKeyStoreType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setServerKeyStoreType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setServerKeyStoreType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setServerKeyStoreType(99);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyComment() {
        return core.getServerKey().getComment();
    }

    public void setServerKeyComment(String value) {
        try {
            core.getServerKey().setComment(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyOwner() {
        return core.getServerKey().getOwner();
    }

    public String getServerKeyProvider() {
        return core.getServerKey().getProvider();
    }

    public String getServerKeyHash() {
        return core.getServerKey().getHash();
    }

    public String getServerKeyBits() {
        return "" + core.getServerKey().getBits();
    }

    public String getServerKeyLength() {
        return "" + core.getServerKey().getLength();
    }

    /**
     * A malformed string escapes from Integer.parseInt as NumberFormatException, not as
     * WrappedDriverException.
     */
    public void setServerKeyLength(String value) {
        try {
            core.getServerKey().setLength(Integer.parseInt(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getServerKeySize() {
        return core.getServerKey().getSize();
    }

    public void setServerKeySize(int value) {
        try {
            core.getServerKey().setSizeValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerKeyFormatHint() {
        return core.getServerKey().getFormat();
    }

    /**
     * Unlike the client and server keys, the trusted key has no clear, reset or whole-object
     * setter in the facade. Each trusted key accessor works on whatever object
     * core.getTrustedKey() returns.
     */
    public String getTrustedKeyPath() {
        return core.getTrustedKey().getPath();
    }

    public byte[] getTrustedKeyBytes() {
        return core.getTrustedKey().getBytes();
    }

    /**
     * Clones the array so the caller's buffer stays separate, and passes null through as null.
     */
    public void setTrustedKeyBytes(byte[] value) {
        try {
            core.getTrustedKey().setBytes((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setTrustedKeyBytesRange(byte[] value, int offset, int length) {
        try {
            core.getTrustedKey().setBytes(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Encodes with the platform default charset, and a null value throws an unwrapped
     * NullPointerException.
     */
    public void setTrustedKeyText(String value) {
        try {
            core.getTrustedKey().setBytes(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyPassword() {
        return core.getTrustedKey().getPassword();
    }

    public String getTrustedKeyAlias() {
        return core.getTrustedKey().getAlias();
    }

    public void setTrustedKeyAlias(String value) {
        try {
            core.getTrustedKey().setAlias(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyIssuer() {
        return core.getTrustedKey().getIssuer();
    }

    public String getTrustedKeySubject() {
        return core.getTrustedKey().getSubject();
    }

    public String getTrustedKeyThumbprint() {
        return core.getTrustedKey().getThumbprint();
    }

    public void setTrustedKeyThumbprint(String value) {
        try {
            core.getTrustedKey().setThumbprint(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeySerial() {
        return core.getTrustedKey().getSerial();
    }

    public boolean isTrustedKeyEnabled() {
        return core.getTrustedKey().isEnabled();
    }

    public String getTrustedKeyUsage() {
        return core.getTrustedKey().getUsage();
    }

    public String getTrustedKeyDigest() {
        return core.getTrustedKey().getDigest();
    }

    public String getTrustedKeyFormat() {
        return core.getTrustedKey().getFormat();
    }

    public void setTrustedKeyFormat(String value) {
        try {
            core.getTrustedKey().setFormat(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getTrustedKeyVersion() {
        return core.getTrustedKey().getVersion();
    }

    public String getTrustedKeyAlgorithm() {
        return core.getTrustedKey().getAlgorithm();
    }

    public String getTrustedKeyCurve() {
        return core.getTrustedKey().getCurve();
    }

    public byte[] getTrustedKeyRaw() {
        return core.getTrustedKey().getRaw();
    }

    public void setTrustedKeyRaw(byte[] value) {
        try {
            core.getTrustedKey().setRaw((value != null) ? value.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setTrustedKeyRawRange(byte[] value, int offset, int length) {
        try {
            core.getTrustedKey().setRaw(TextCodec.copySlice(value, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setTrustedKeyRawText(String value) {
        try {
            core.getTrustedKey().setRaw(value.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyStore() {
        return core.getTrustedKey().getStorePath();
    }

    public void setTrustedKeyStore(String value) {
        try {
            core.getTrustedKey().setStorePath(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getTrustedKeyStoreType() {
        return core.getTrustedKey().getStoreType();
    }

    /**
     * Shares the store type table with the client and server keys; for example, 21 gives
     * "BCFKSFILE".
     */
    public String getTrustedKeyStoreTypeName() {
        try {
            int value = getTrustedKeyStoreType();
            switch (value) {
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
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setTrustedKeyStoreType(int value) {
        try {
            core.getTrustedKey().setStoreType(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * "auto" in any letter case selects 99, and an unmatched name raises a wrapped SqlException.
     */
    public void setTrustedKeyStoreTypeName(String name) {
        try {
            if (name == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setTrustedKeyStoreType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setTrustedKeyStoreType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setTrustedKeyStoreType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setTrustedKeyStoreType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setTrustedKeyStoreType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setTrustedKeyStoreType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setTrustedKeyStoreType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setTrustedKeyStoreType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setTrustedKeyStoreType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setTrustedKeyStoreType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setTrustedKeyStoreType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setTrustedKeyStoreType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setTrustedKeyStoreType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setTrustedKeyStoreType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setTrustedKeyStoreType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setTrustedKeyStoreType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setTrustedKeyStoreType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setTrustedKeyStoreType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setTrustedKeyStoreType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setTrustedKeyStoreType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setTrustedKeyStoreType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setTrustedKeyStoreType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setTrustedKeyStoreType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setTrustedKeyStoreType(99);
            } else {
                throw new SqlException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyComment() {
        return core.getTrustedKey().getComment();
    }

    public void setTrustedKeyComment(String value) {
        try {
            core.getTrustedKey().setComment(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyOwner() {
        return core.getTrustedKey().getOwner();
    }

    public String getTrustedKeyProvider() {
        return core.getTrustedKey().getProvider();
    }

    public String getTrustedKeyHash() {
        return core.getTrustedKey().getHash();
    }

    public String getTrustedKeyBits() {
        return "" + core.getTrustedKey().getBits();
    }

    public String getTrustedKeyLength() {
        return "" + core.getTrustedKey().getLength();
    }

    /**
     * Parses with Integer.parseInt, so text that is not an integer throws NumberFormatException
     * without wrapping.
     */
    public void setTrustedKeyLength(String value) {
        try {
            core.getTrustedKey().setLength(Integer.parseInt(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public int getTrustedKeySize() {
        return core.getTrustedKey().getSize();
    }

    public void setTrustedKeySize(int value) {
        try {
            core.getTrustedKey().setSizeValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getTrustedKeyFormatHint() {
        return core.getTrustedKey().getFormat();
    }

    /**
     * Read-only: the facade has no setter for the log directory.
     */
    public String getLogDirectory() {
        return core.getLogDirectory();
    }

    /**
     * Starts at 60 from the constructor.
     */
    public int getConnectionTimeout() {
        return core.getConnectionTimeout();
    }

    public void setConnectionTimeout(int value) {
        try {
            core.setConnectionTimeout(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The facade makes no copy of the response bytes before returning them.
     */
    public byte[] getRawResponse() {
        return core.getRawResponse();
    }

    /**
     * Starts at 0L from the constructor and is passed to core as a long.
     */
    public long getResponseLimit() {
        return core.getResponseLimit();
    }

    public void setResponseLimit(long value) {
        try {
            core.setResponseLimit(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getServerBanner() {
        return core.getServerBanner();
    }

    public String getCharset() {
        return core.getCharset();
    }

    public void setCharset(String value) {
        try {
            core.setCharset(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Goes through core.addCookie, unlike addCookieEntry, which appends a Cookie to the list
     * directly. Because it goes through core, it can raise SqlException, which is wrapped here.
     */
    public void addCookie(String name, String value) {
        try {
            core.addCookie(name, value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Each operation from here on delegates to one core method, often under a different name, and
     * wraps its SqlException. copyResource calls core.copy with the source first and the
     * destination second.
     */
    public void copyResource(String source, String destination) {
        try {
            core.copy(source, destination);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns core's result for the given string unchanged.
     */
    public String config(String value) {
        try {
            return core.config(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Both strings go to core.customRequest in the order given.
     */
    public void customRequest(String value, String value2) {
        try {
            core.customRequest(value, value2);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void deleteResource(String value) {
        try {
            core.delete(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void doEvents() {
        try {
            core.processEvents();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls core.propfind with the given string; findPropertyNames, below, calls core.propname.
     */
    public void findProperties(String value) {
        try {
            core.propfind(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void findPropertyNames(String value) {
        try {
            core.propname(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns core.getPropertyValue for the name. setProperty, by contrast, passes a name and
     * value to core.setProperty.
     */
    public String getProperty(String value) {
        try {
            return core.getPropertyValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void getResource(String value) {
        try {
            core.get(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls core.disconnect. This is separate from dispose, which calls core.dispose.
     */
    public void interrupt() {
        try {
            core.disconnect();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void listDirectory(String value) {
        try {
            core.listDirectory(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void lockResource(String value) {
        try {
            core.lock(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Delegates to core.makeCollection.
     */
    public void makeDirectory(String value) {
        try {
            core.makeCollection(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Source first and destination second, as in copyResource.
     */
    public void moveResource(String source, String destination) {
        try {
            core.move(source, destination);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void patchProperties(String value) {
        try {
            core.proppatch(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes the caller's array to core without cloning it, unlike the key setters.
     */
    public void postToUrl(String value, byte[] data) {
        try {
            core.postToUrl(value, data);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void putResource(String value) {
        try {
            core.put(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Delegates to core.reset. The constructor sets its defaults through its own setter calls, not
     * through this method.
     */
    public void reset() {
        try {
            core.reset();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The facade keeps no reference to the stream; it passes it straight to core.writeTo.
     */
    public void setDownloadStream(OutputStream stream) {
        try {
            core.writeTo(stream);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void setProperty(String name, String value) {
        try {
            core.setProperty(name, value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The facade keeps no reference to the stream; it passes it straight to core.readFrom.
     */
    public void setUploadStream(InputStream stream) {
        try {
            core.readFrom(stream);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public void unlockResource(String value) {
        try {
            core.unlock(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * This is the only method that tests core for null before using it. The field stays set after
     * core.dispose returns.
     */
    public void dispose() {
        try {
            if (core != null) {
                core.dispose();
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Each sink method forwards its arguments unchanged to one listener method with a different
     * name; here reportStatusCode goes to onConnect. If no listener is set, nothing happens.
     */
    @Override
    public void reportStatusCode(int param1, String param2) {
        if (listener != null) {
            listener.onConnect(param1, param2);
        }
    }

    /**
     * Goes to onMessage with the string, int and string in the same order.
     */
    @Override
    public void reportNamedCount(String param1, int param2, String param3) {
        if (listener != null) {
            listener.onMessage(param1, param2, param3);
        }
    }

    /**
     * All six strings pass to onSetup in order.
     */
    @Override
    public void reportSixFields(String param1, String param2, String param3, String param4, String param5, String param6) {
        if (listener != null) {
            listener.onSetup(param1, param2, param3, param4, param5, param6);
        }
    }

    /**
     * Goes to onDisconnect.
     */
    @Override
    public void reportCodeMessage(int param1, String param2) {
        if (listener != null) {
            listener.onDisconnect(param1, param2);
        }
    }

    /**
     * Goes to onVersion.
     */
    @Override
    public void reportIndex(int param1) {
        if (listener != null) {
            listener.onVersion(param1);
        }
    }

    /**
     * Goes to onError.
     */
    @Override
    public void reportIndexedName(int param1, String param2) {
        if (listener != null) {
            listener.onError(param1, param2);
        }
    }

    /**
     * Goes to onFileEvent. reportSimplePair also takes two strings but reaches onStatusChange
     * instead.
     */
    @Override
    public void reportPair(String param1, String param2) {
        if (listener != null) {
            listener.onFileEvent(param1, param2);
        }
    }

    /**
     * Goes to onLog.
     */
    @Override
    public void reportTripleWithCode(int param1, String param2, String param3) {
        if (listener != null) {
            listener.onLog(param1, param2, param3);
        }
    }

    /**
     * The boolean array is handed to onAck as the same object, so any change the listener makes to
     * it changes the array passed in here.
     */
    @Override
    public void reportFlags(String param1, boolean[] param2) {
        if (listener != null) {
            listener.onAck(param1, param2);
        }
    }

    /**
     * Goes to onStatusChange.
     */
    @Override
    public void reportSimplePair(String param1, String param2) {
        if (listener != null) {
            listener.onStatusChange(param1, param2);
        }
    }

    /**
     * Goes to onMessageFinish with all six arguments in order.
     */
    @Override
    public void reportFullRecord(String param1, String param2, String param3, String param4, String param5, boolean param6) {
        if (listener != null) {
            listener.onMessageFinish(param1, param2, param3, param4, param5, param6);
        }
    }

    /**
     * Goes to onBlockAck. The byte array and boolean array are passed without copying.
     */
    @Override
    public void writeEntry(byte[] param1, String param2, String param3, String param4, boolean[] param5) {
        if (listener != null) {
            listener.onBlockAck(param1, param2, param3, param4, param5);
        }
    }

    /**
     * Goes to onText.
     */
    @Override
    public void writeHeader(String param1) {
        if (listener != null) {
            listener.onText(param1);
        }
    }

    /**
     * Goes to onLogLevel.
     */
    @Override
    public void reportCount(int count) {
        if (listener != null) {
            listener.onLogLevel(count);
        }
    }

    /**
     * Goes to onTimeout.
     */
    @Override
    public void reportRecord(String param1, int param2, String param3) {
        if (listener != null) {
            listener.onTimeout(param1, param2, param3);
        }
    }

    /**
     * Forwards the int, long, int and byte array to onBlockData in the same order, without copying
     * the array.
     */
    @Override
    public void reportBinaryBlock(int param1, long param2, int param4, byte[] param5) {
        if (listener != null) {
            listener.onBlockData(param1, param2, param4, param5);
        }
    }
}
