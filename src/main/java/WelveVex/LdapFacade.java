/*
 * Wraps one LdapConnection behind a flat API of ints, strings and byte arrays. Each property
 * getter reads straight from the session or from one of its parts (attribute list, firewall
 * settings, key, trust and sign stores), and most setters write through, rethrowing a SqlException
 * as WrappedDriverException. Integer options have paired name methods that map codes to upper-case
 * names and back, matching names without regard to case and rejecting null or unknown names. The
 * operation methods each forward one call to the session. As a DiagnosticLogger, the facade passes
 * each log callback to an optional ColumnWriter and drops it when none is set.
 */
package WelveVex;

import java.io.UnsupportedEncodingException;

/**
 * Implements DiagnosticLogger, and the constructor hands this facade to the LdapConnection it
 * builds; the callbacks at the end of the class are that interface's methods.
 */
public class LdapFacade implements DiagnosticLogger
{
    /**
     * The single connection that the accessors and operations delegate to. It is assigned only in
     * the constructor, so property values live in the session, not in this class.
     */
    private LdapConnection session;
    /**
     * Optional diagnostic sink. While it is null, each DiagnosticLogger callback below returns
     * without doing anything. It is set at construction and can be swapped later with setListener.
     */
    private ColumnWriter listener;
    /**
     * Authentication codes used by getAuthMethodName and setAuthMethodName. The values jump from 2
     * to 6, so codes 3 to 5 have no name and getAuthMethodName rejects them.
     */
    public static final int AUTH_SIMPLE = 0;
    public static final int AUTH_DIGEST_MD5 = 1;
    public static final int AUTH_NEGOTIATE = 2;
    public static final int AUTH_KERBEROS = 6;
    /**
     * Proxy type codes for the firewall settings. The name methods also handle a fifth type,
     * SOCKS4A with code 10, which has no constant here.
     */
    public static final int PROXY_NONE = 0;
    public static final int PROXY_TUNNEL = 1;
    public static final int PROXY_SOCKS4 = 2;
    public static final int PROXY_SOCKS5 = 3;
    /**
     * Search scope codes, matching the three names handled by getScopeName and setScopeName.
     */
    public static final int SCOPE_BASE_OBJECT = 0;
    public static final int SCOPE_SINGLE_LEVEL = 1;
    public static final int SCOPE_WHOLE_SUBTREE = 2;
    /**
     * Alias dereferencing codes 0 to 3, in the same order as the names produced by
     * getDerefAliasesName.
     */
    public static final int DEREF_NEVER = 0;
    public static final int DEREF_IN_SEARCHING = 1;
    public static final int DEREF_FINDING_BASE_OBJECT = 2;
    public static final int DEREF_ALWAYS = 3;
    
    /**
     * Builds a facade with no listener, so diagnostics are dropped until setListener supplies one.
     */
    public LdapFacade() {
        this(null);
    }
    
    /**
     * Delegates with a null second argument, which the main constructor replaces with this facade.
     */
    public LdapFacade(final ColumnWriter listener) {
        this(listener, null);
    }
    
    /**
     * Creates the connection and loads its defaults. This facade is the connection's first
     * argument and also its second when obj is null. The defaults are written in a fixed order
     * inside one try block: if a setter throws SqlException, the remaining defaults are skipped
     * and the exception is discarded.
     */
    public LdapFacade(final ColumnWriter listener, final Object obj) {
        // Both fields are cleared first. The listener is then assigned before the connection is
        // created, so any callback the connection makes while it is being set up already reaches
        // it.
        this.session = null;
        this.listener = null;
        this.listener = listener;
        try {
            // The second argument is the caller's object, or this facade when none was given.
            this.session = new LdapConnection(this, (obj == null) ? this : obj);
            // default settings are applied while the initializing flag is set
            this.session.initializing = true;
            // These defaults fix the starting state: simple auth, empty DN, page size 0, deref
            // never, attribute values returned, whole-subtree scope, no size or time limit, empty
            // charset and host, automatic TLS start and a 60-second timeout.
            this.session.setActive(false);
            this.session.setAuthMechanism(0);
            this.session.setBaseDn("");
            this.session.setPageSize(0);
            this.session.setDerefAliases(0);
            this.session.setReturnValues(true);
            this.session.setScope(2);
            this.session.setSizeLimit(0);
            this.session.setTimeLimit(0);
            this.session.setCharset("");
            this.session.setHost("");
            this.session.setSslStartMode(0);
            this.session.setTimeout(60);
        }
        catch (final SqlException ex) {}
        // Placed after the catch, so the initializing flag raised before the defaults is lowered
        // whether or not a default setter threw.
        this.session.initializing = false;
    }
    
    /**
     * Replaces the diagnostic sink at any time. Passing null turns each log callback into a no-op
     * from the next call on.
     */
    public void setListener(final ColumnWriter listener) {
        this.listener = listener;
    }
    
    /**
     * Reads the connection state straight from the session; isAutoReconnect reads the same value.
     */
    public boolean isConnected() {
        return this.session.isConnected();
    }
    
    /**
     * Forwards to the session. A SqlException comes back as WrappedDriverException, the pattern
     * most setters and operations below follow.
     */
    public void setActive(final boolean b) {
        try {
            this.session.setActive(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Attribute indexes are 0-based positions in the session's attribute list, valid from 0 to
     * getAttributeCount() minus 1. The list-editing methods catch no SqlException, so errors from
     * the list reach the caller as thrown.
     */
    public void removeAttribute(final int index) {
        this.session.getAttributes().removeElementAt(index);
    }
    
    /**
     * Empties the session's attribute list, after which getAttributeCount returns 0.
     */
    public void clearAttributes() {
        this.session.getAttributes().clear();
    }
    
    /**
     * Each addAttribute form adds one new AttributeValue built from the arguments given. Only
     * AttributeValue objects are added by this class, and the casts in the indexed accessors
     * depend on that.
     */
    public void addAttribute() {
        this.session.getAttributes().add(new AttributeValue());
    }
    
    public void addAttribute(final String s) {
        this.session.getAttributes().add(new AttributeValue(s));
    }
    
    public void addAttribute(final String s, final String s2) {
        this.session.getAttributes().add(new AttributeValue(s, s2));
    }
    
    /**
     * The int goes to the AttributeValue constructor as its third argument; how it is stored is
     * decided there.
     */
    public void addAttribute(final String s, final String s2, final int n) {
        this.session.getAttributes().add(new AttributeValue(s, s2, n));
    }
    
    /**
     * Size of the attribute list, which is the exclusive upper bound for each indexed attribute
     * method.
     */
    public int getAttributeCount() {
        return this.session.getAttributes().size();
    }
    
    /**
     * Casts the element at index to AttributeValue and returns its name.
     */
    public String getAttributeName(final int index) {
        return ((AttributeValue)this.session.getAttributes().elementAt(index)).getName();
    }
    
    /**
     * Renames the entry at index. A SqlException from AttributeValue.setName is wrapped here.
     */
    public void setAttributeString(final int index, final String name) {
        try {
            ((AttributeValue)this.session.getAttributes().elementAt(index)).setName(name);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * The type reported is the entry's modification operation code, as given by getModOp.
     */
    public int getAttributeType(final int index) {
        return ((AttributeValue)this.session.getAttributes().elementAt(index)).getModOp();
    }
    
    /**
     * Writes the entry's modification operation code. A rejection by setModOp comes back as
     * WrappedDriverException.
     */
    public void setAttributeType(final int index, final int modOp) {
        try {
            ((AttributeValue)this.session.getAttributes().elementAt(index)).setModOp(modOp);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns the decoded value as the entry gives it. Unlike the setters, which clone their
     * input, this method makes no copy.
     */
    public byte[] getAttributeBytes(final int index) {
        return ((AttributeValue)this.session.getAttributes().elementAt(index)).getDecodedValue();
    }
    
    /**
     * Converts the decoded bytes to text with the session's charset. An empty charset selects the
     * platform default through the one-argument String constructor; otherwise the named charset is
     * used, so with UTF-8 the bytes 0x41 0x42 give AB.
     */
    public String getAttributeValue(final int index) {
        final String charset = this.session.getCharset();
        try {
            // Any SqlException raised while fetching or converting the value is rethrown below as
            // WrappedDriverException.
            final byte[] decodedValue = ((AttributeValue)this.session.getAttributes().elementAt(index)).getDecodedValue();
            return (!"".equals(charset)) ? new String(decodedValue, charset) : new String(decodedValue);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
        catch (final UnsupportedEncodingException ex2) {
            // An unknown charset name becomes a new SqlException whose message quotes the charset
            // and the JDK message, then is wrapped like any other failure.
            throw new WrappedDriverException(new SqlException("Cannot get Attributes_Value as String using charset '" + charset + "'. " + ex2.getMessage()));
        }
    }
    
    /**
     * Stores a clone, so later changes to the caller's array do not reach the entry; null passes
     * through as null. Bytes go in through setEncodedValue while getAttributeBytes reads
     * getDecodedValue, so what reads back depends on AttributeValue's conversion between the two.
     */
    public void setAttributeBytes(final int index, final byte[] array) {
        try {
            ((AttributeValue)this.session.getAttributes().elementAt(index)).setEncodedValue((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Stores whatever StringUtil.copySlice builds from the array and the two ints. This method
     * does no range checking of its own.
     */
    public void setAttributeBytesRange(final int index, final byte[] array, final int n, final int n2) {
        try {
            ((AttributeValue)this.session.getAttributes().elementAt(index)).setEncodedValue(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Encodes with String.getBytes(), the platform default charset, not the session charset that
     * getAttributeValue uses. A null string throws NullPointerException, which the catch does not
     * wrap.
     */
    public void setAttributeStringBytes(final int index, final String s) {
        try {
            ((AttributeValue)this.session.getAttributes().elementAt(index)).setEncodedValue(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Raw authentication code from the session, not checked against the constants here.
     */
    public int getAuthMethod() {
        return this.session.getAuthMechanism();
    }
    
    /**
     * Maps the stored code to its name, so 6 gives KERBEROS. Any other code, such as 3, raises
     * SqlException with an invalid Enum value message, which the catch turns into
     * WrappedDriverException.
     */
    public String getAuthMethodName() {
        try {
            final int authMethod = this.getAuthMethod();
            switch (authMethod) {
                case 0: {
                    return "SIMPLE";
                }
                case 1: {
                    return "DIGEST_MD5";
                }
                case 2: {
                    return "NEGOTIATE";
                }
                case 6: {
                    return "KERBEROS";
                }
                default: {
                    throw new SqlException("The Enum value '" + authMethod + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the code through unchanged; any validation belongs to the session.
     */
    public void setAuthMethod(final int n) {
        try {
            this.session.setAuthMechanism(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Matches names case-insensitively, so kerberos and Kerberos both store 6. Null and unknown
     * names throw SqlException here. Because setAuthMethod already wraps the session's own
     * SqlException, the final catch only sees the two exceptions raised in this method. The other
     * name setters work the same way.
     */
    public void setAuthMethodName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("SIMPLE")) {
                this.setAuthMethod(0);
            }
            else if (s.equalsIgnoreCase("DIGEST_MD5")) {
                this.setAuthMethod(1);
            }
            else if (s.equalsIgnoreCase("NEGOTIATE")) {
                this.setAuthMethod(2);
            }
            else {
                if (!s.equalsIgnoreCase("KERBEROS")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setAuthMethod(6);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Reads the same session flag as isConnected, not a separate reconnect setting.
     */
    public boolean isAutoReconnect() {
        return this.session.isConnected();
    }
    
    /**
     * Writes the session's connected flag through setConnected, the value both isConnected and
     * isAutoReconnect read.
     */
    public void setAutoReconnect(final boolean b) {
        try {
            this.session.setConnected(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Backed by the session's delete-old-RDN flag, which setCompressed also writes.
     */
    public boolean isCompressed() {
        return this.session.isDeleteOldRdn();
    }
    
    public void setCompressed(final boolean b) {
        try {
            this.session.setDeleteOldRdn(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns the session's base DN, the same value as getBaseDn, so setServerName and setBaseDn
     * overwrite each other.
     */
    public String getServerName() {
        return this.session.getBaseDn();
    }
    
    public void setServerName(final String s) {
        try {
            this.session.setBaseDn(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Removes the firewall settings by storing null in the session.
     */
    public void clearExtraOptions() {
        try {
            this.session.setFirewall((FirewallSettings)null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Installs a new FirewallSettings with its constructor defaults. The proxy accessors below act
     * on whatever object getFirewall returns.
     */
    public void initExtraOptions() {
        try {
            this.session.setFirewall(new FirewallSettings());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Each proxy accessor calls getFirewall() first, so it needs firewall settings to be present
     * in the session.
     */
    public boolean isProxyEnabled() {
        return this.session.getFirewall().isEnabled();
    }
    
    public void setProxyEnabled(final boolean b) {
        try {
            this.session.getFirewall().setEnabled(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Raw proxy type code, including 10 for SOCKS4A, which has no constant.
     */
    public int getProxyType() {
        return this.session.getFirewall().getType();
    }
    
    /**
     * Five codes have names, 0 to 3 and 10. For example, 10 gives SOCKS4A, while 4 fails with an
     * invalid Enum value error wrapped as WrappedDriverException.
     */
    public String getProxyTypeName() {
        try {
            final int proxyType = this.getProxyType();
            switch (proxyType) {
                case 0: {
                    return "NONE";
                }
                case 1: {
                    return "TUNNEL";
                }
                case 2: {
                    return "SOCKS4";
                }
                case 3: {
                    return "SOCKS5";
                }
                case 10: {
                    return "SOCKS4A";
                }
                default: {
                    throw new SqlException("The Enum value '" + proxyType + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Writes the code into the firewall settings with no range check in this method.
     */
    public void setProxyType(final int n) {
        try {
            this.session.getFirewall().setType(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Case-insensitive lookup, so socks4a stores 10. Null and unknown names fail as in
     * setAuthMethodName.
     */
    public void setProxyTypeName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("NONE")) {
                this.setProxyType(0);
            }
            else if (s.equalsIgnoreCase("TUNNEL")) {
                this.setProxyType(1);
            }
            else if (s.equalsIgnoreCase("SOCKS4")) {
                this.setProxyType(2);
            }
            else if (s.equalsIgnoreCase("SOCKS5")) {
                this.setProxyType(3);
            }
            else {
                if (!s.equalsIgnoreCase("SOCKS4A")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setProxyType(10);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Proxy host as held by the current firewall settings.
     */
    public String getProxyHost() {
        return this.session.getFirewall().getHost();
    }
    
    /**
     * Writes the proxy host; a SqlException from FirewallSettings is wrapped.
     */
    public void setProxyHost(final String s) {
        try {
            this.session.getFirewall().setHost(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Proxy user name from the firewall settings.
     */
    public String getProxyUser() {
        return this.session.getFirewall().getUser();
    }
    
    public void setProxyUser(final String s) {
        try {
            this.session.getFirewall().setUser(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Port as stored in the firewall settings. setProxyPort writes it without a range check here.
     */
    public int getProxyPort() {
        return this.session.getFirewall().getPort();
    }
    
    public void setProxyPort(final int n) {
        try {
            this.session.getFirewall().setPort(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns the proxy password string as the firewall settings hold it.
     */
    public String getProxyPassword() {
        return this.session.getFirewall().getPassword();
    }
    
    public void setProxyPassword(final String s) {
        try {
            this.session.getFirewall().setPassword(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Search is reported as allowed when the session reports itself idle.
     */
    public boolean isSearchAllowed() {
        return this.session.isIdle();
    }
    
    /**
     * Shared with getReadTimeout and setReadTimeout, which read and write the same session size
     * limit. The constructor sets it to 0.
     */
    public int getSizeLimit() {
        return this.session.getSizeLimit();
    }
    
    public void setSizeLimit(final int n) {
        try {
            this.session.setSizeLimit(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * The base DN, empty after construction, is also the value behind getServerName.
     */
    public String getBaseDn() {
        return this.session.getBaseDn();
    }
    
    public void setBaseDn(final String s) {
        try {
            this.session.setBaseDn(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Session time limit, also exposed as the write timeout; 0 after construction.
     */
    public int getTimeLimit() {
        return this.session.getTimeLimit();
    }
    
    public void setTimeLimit(final int n) {
        try {
            this.session.setTimeLimit(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Page size, 0 after construction.
     */
    public int getPageSize() {
        return this.session.getPageSize();
    }
    
    public void setPageSize(final int n) {
        try {
            this.session.setPageSize(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns the session's bind password; setFilter writes that same value.
     */
    public String getFilter() {
        return this.session.getBindPassword();
    }
    
    public void setFilter(final String s) {
        try {
            this.session.setBindPassword(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Counts the session's entry list, whose elements getExtension reads as LdapReferral.
     */
    public int getExtensionCount() {
        return this.session.getEntries().size();
    }
    
    /**
     * Casts the element at a 0-based index to LdapReferral and returns its value. Valid indexes
     * run from 0 to getExtensionCount() minus 1.
     */
    public String getExtension(final int index) {
        return ((LdapReferral)this.session.getEntries().elementAt(index)).getValue();
    }
    
    /**
     * Returns the session's result code.
     */
    public int getCacheLimit() {
        return this.session.getResultCode();
    }
    
    /**
     * Returns the session's error message.
     */
    public String getCacheName() {
        return this.session.getErrorMessage();
    }
    
    /**
     * Returns the session's matched DN.
     */
    public String getCacheKey() {
        return this.session.getMatchedDn();
    }
    
    /**
     * Raw dereference code, 0 after construction.
     */
    public int getDerefAliases() {
        return this.session.getDerefAliases();
    }
    
    /**
     * Codes 0 to 3 map to NEVER, IN_SEARCHING, FINDING_BASE_OBJECT and ALWAYS. Any other code
     * fails and is wrapped as WrappedDriverException.
     */
    public String getDerefAliasesName() {
        try {
            final int derefAliases = this.getDerefAliases();
            switch (derefAliases) {
                case 0: {
                    return "NEVER";
                }
                case 1: {
                    return "IN_SEARCHING";
                }
                case 2: {
                    return "FINDING_BASE_OBJECT";
                }
                case 3: {
                    return "ALWAYS";
                }
                default: {
                    throw new SqlException("The Enum value '" + derefAliases + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the code through unchanged to the session.
     */
    public void setDerefAliases(final int n) {
        try {
            this.session.setDerefAliases(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Name-to-code lookup that ignores case, so always gives 3. Null and unknown names throw, as
     * in the other name setters.
     */
    public void setDerefAliasesName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("NEVER")) {
                this.setDerefAliases(0);
            }
            else if (s.equalsIgnoreCase("IN_SEARCHING")) {
                this.setDerefAliases(1);
            }
            else if (s.equalsIgnoreCase("FINDING_BASE_OBJECT")) {
                this.setDerefAliases(2);
            }
            else {
                if (!s.equalsIgnoreCase("ALWAYS")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setDerefAliases(3);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Reads the session's return-values flag, true after construction, which setChaseReferrals
     * also writes.
     */
    public boolean isChaseReferrals() {
        return this.session.isReturnValues();
    }
    
    public void setChaseReferrals(final boolean b) {
        try {
            this.session.setReturnValues(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Search scope code, 2 (whole subtree) after construction.
     */
    public int getScope() {
        return this.session.getScope();
    }
    
    /**
     * Only 0, 1 and 2 have names. A stored 3 throws an invalid Enum value error, which is wrapped.
     */
    public String getScopeName() {
        try {
            final int scope = this.getScope();
            switch (scope) {
                case 0: {
                    return "BASE_OBJECT";
                }
                case 1: {
                    return "SINGLE_LEVEL";
                }
                case 2: {
                    return "WHOLE_SUBTREE";
                }
                default: {
                    throw new SqlException("The Enum value '" + scope + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Writes the scope code without checking it against the three constants.
     */
    public void setScope(final int n) {
        try {
            this.session.setScope(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Case-insensitive, so single_level stores 1. Null and unknown names throw before the session
     * is touched.
     */
    public void setScopeName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("BASE_OBJECT")) {
                this.setScope(0);
            }
            else if (s.equalsIgnoreCase("SINGLE_LEVEL")) {
                this.setScope(1);
            }
            else {
                if (!s.equalsIgnoreCase("WHOLE_SUBTREE")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setScope(2);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Reads the same session field as getSizeLimit, so setReadTimeout(50) makes getSizeLimit
     * return 50 as well.
     */
    public int getReadTimeout() {
        return this.session.getSizeLimit();
    }
    
    public void setReadTimeout(final int n) {
        try {
            this.session.setSizeLimit(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Reads the same field as getTimeLimit, so the two setter pairs overwrite each other.
     */
    public int getWriteTimeout() {
        return this.session.getTimeLimit();
    }
    
    public void setWriteTimeout(final int n) {
        try {
            this.session.setTimeLimit(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Charset name, empty after construction. getAttributeValue treats an empty name as the
     * platform default.
     */
    public String getCharset() {
        return this.session.getCharset();
    }
    
    public void setCharset(final String s) {
        try {
            this.session.setCharset(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Server port as held by the session. The constructor sets no default for it.
     */
    public int getPort() {
        return this.session.getPort();
    }
    
    public void setPort(final int n) {
        try {
            this.session.setPort(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Host name, empty after construction.
     */
    public String getHost() {
        return this.session.getHost();
    }
    
    public void setHost(final String s) {
        try {
            this.session.setHost(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Stores null as the session certificate.
     */
    public void clearCertificate() {
        try {
            this.session.setCertificate((CertificateInfo)null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Installs an empty CertificateInfo as the session certificate.
     */
    public void newCertificate() {
        try {
            this.session.setCertificate(new CertificateInfo());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Builds the certificate from a single string argument.
     */
    public void setCertificateFile(final String s) {
        try {
            this.session.setCertificate(new CertificateInfo(s));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Clones the bytes before building the CertificateInfo, so the caller can reuse its array.
     * Null passes through as null.
     */
    public void setCertificateBytes(final byte[] array) {
        try {
            this.session.setCertificate(new CertificateInfo((array != null) ? array.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * The setCertificate overloads differ only in argument types. Each byte array is cloned first;
     * strings and the int go to the matching CertificateInfo constructor unchanged.
     */
    public void setCertificate(final int n, final String s, final String s2, final String s3) {
        try {
            this.session.setCertificate(new CertificateInfo(n, s, s2, s3));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setCertificate(final int n, final String s, final String s2, final String s3, final String s4) {
        try {
            this.session.setCertificate(new CertificateInfo(n, s, s2, s3, s4));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Here the fourth argument is the byte array, cloned when it is not null.
     */
    public void setCertificate(final int n, final String s, final String s2, final byte[] array) {
        try {
            this.session.setCertificate(new CertificateInfo(n, s, s2, (array != null) ? array.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Here the second argument is the byte array.
     */
    public void setCertificate(final int n, final byte[] array, final String s, final String s2) {
        try {
            this.session.setCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, s2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setCertificate(final int n, final byte[] array, final String s, final String s2, final String s3) {
        try {
            this.session.setCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, s2, s3));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Both arrays are cloned independently, and either may be null.
     */
    public void setCertificate(final int n, final byte[] array, final String s, final byte[] array2) {
        try {
            this.session.setCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, (array2 != null) ? array2.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Key store values come from session.getKeyStore() on each call; this class caches no store
     * object.
     */
    public String getKeyStoreFile() {
        return this.session.getKeyStore().getStoreFile();
    }
    
    /**
     * Returns the store bytes as the key store gives them, without cloning here.
     */
    public byte[] getKeyStoreBytes() {
        return this.session.getKeyStore().getStoreBytes();
    }
    
    /**
     * Clones the input before storing it; null stays null.
     */
    public void setKeyStoreBytes(final byte[] array) {
        try {
            this.session.getKeyStore().setStoreBytes((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Stores the slice built by StringUtil.copySlice, with no range check in this method.
     */
    public void setKeyStoreBytesRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getKeyStore().setStoreBytes(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Encodes the text with String.getBytes() in the platform default charset. Null text throws
     * NullPointerException, which is not wrapped.
     */
    public void setKeyStoreText(final String s) {
        try {
            this.session.getKeyStore().setStoreBytes(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Password stored on the key store object.
     */
    public String getKeyStorePassword() {
        return this.session.getKeyStore().getStorePassword();
    }
    
    /**
     * Alias currently set on the key store, written by setKeyStoreAlias.
     */
    public String getKeyStoreAlias() {
        return this.session.getKeyStore().getAlias();
    }
    
    public void setKeyStorePassword(final String s) {
        try {
            this.session.getKeyStore().setStorePassword(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Subject, issuer, thumbprint and serial can only be read through this class; no setters exist
     * for them here.
     */
    public String getKeyStoreSubject() {
        return this.session.getKeyStore().getSubject();
    }
    
    public String getKeyStoreIssuer() {
        return this.session.getKeyStore().getIssuer();
    }
    
    public String getKeyStoreThumbprint() {
        return this.session.getKeyStore().getThumbprint();
    }
    
    public void setKeyStoreAlias(final String s) {
        try {
            this.session.getKeyStore().setAlias(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getKeyStoreSerial() {
        return this.session.getKeyStore().getSerial();
    }
    
    /**
     * Exportable flag as reported by the key store; there is no setter for it here.
     */
    public boolean isKeyStoreExportable() {
        return this.session.getKeyStore().isExportable();
    }
    
    /**
     * Container, provider and name are readable, but only the container has a setter here.
     */
    public String getKeyStoreContainer() {
        return this.session.getKeyStore().getContainer();
    }
    
    public String getKeyStoreProvider() {
        return this.session.getKeyStore().getProvider();
    }
    
    public String getKeyStoreName() {
        return this.session.getKeyStore().getName();
    }
    
    public void setKeyStoreContainer(final String s) {
        try {
            this.session.getKeyStore().setContainer(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Flags, label and secret can only be read through this class.
     */
    public int getKeyStoreFlags() {
        return this.session.getKeyStore().getFlags();
    }
    
    public String getKeyStoreLabel() {
        return this.session.getKeyStore().getLabel();
    }
    
    public String getKeyStoreSecret() {
        return this.session.getKeyStore().getSecret();
    }
    
    /**
     * Data bytes as returned by the key store; setKeyStoreData clones on the way in.
     */
    public byte[] getKeyStoreData() {
        return this.session.getKeyStore().getData();
    }
    
    public void setKeyStoreData(final byte[] array) {
        try {
            this.session.getKeyStore().setData((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Same slicing path as setKeyStoreBytesRange, but it fills the data field instead of the store
     * bytes.
     */
    public void setKeyStoreDataRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getKeyStore().setData(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Encodes with the platform default charset; null text is not wrapped.
     */
    public void setKeyStoreDataText(final String s) {
        try {
            this.session.getKeyStore().setData(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Hash string held by the key store; setKeyStoreHash writes it.
     */
    public String getKeyStoreHash() {
        return this.session.getKeyStore().getHash();
    }
    
    public void setKeyStoreHash(final String s) {
        try {
            this.session.getKeyStore().setHash(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Raw kind code from the key store.
     */
    public int getKeyStoreKind() {
        return this.session.getKeyStore().getKind();
    }
    
    /**
     * Codes 0 to 22 and 99 have names, 99 being AUTO. A code between 23 and 98 throws an invalid
     * Enum value error, which is wrapped. The trust and sign store versions use the same table.
     */
    public String getKeyStoreKindName() {
        try {
            final int kind = this.getKeyStoreKind();
            switch (kind) {
                case 0: {
                    return "USER";
                }
                case 1: {
                    return "MACHINE";
                }
                case 2: {
                    return "PFXFILE";
                }
                case 3: {
                    return "PFXBLOB";
                }
                case 4: {
                    return "JKSFILE";
                }
                case 5: {
                    return "JKSBLOB";
                }
                case 6: {
                    return "PEMKEY_FILE";
                }
                case 7: {
                    return "PEMKEY_BLOB";
                }
                case 8: {
                    return "PUBLIC_KEY_FILE";
                }
                case 9: {
                    return "PUBLIC_KEY_BLOB";
                }
                case 10: {
                    return "SSHPUBLIC_KEY_BLOB";
                }
                case 11: {
                    return "P7BFILE";
                }
                case 12: {
                    return "P7BBLOB";
                }
                case 13: {
                    return "SSHPUBLIC_KEY_FILE";
                }
                case 14: {
                    return "PPKFILE";
                }
                case 15: {
                    return "PPKBLOB";
                }
                case 16: {
                    return "XMLFILE";
                }
                case 17: {
                    return "XMLBLOB";
                }
                case 18: {
                    return "JWKFILE";
                }
                case 19: {
                    return "JWKBLOB";
                }
                case 20: {
                    return "SECURITY_KEY";
                }
                case 21: {
                    return "BCFKSFILE";
                }
                case 22: {
                    return "BCFKSBLOB";
                }
                case 99: {
                    return "AUTO";
                }
                default: {
                    throw new SqlException("The Enum value '" + kind + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Writes the kind code unchanged; the key store decides whether it is acceptable.
     */
    public void setKeyStoreKind(final int n) {
        try {
            this.session.getKeyStore().setKind(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Checks names in table order without regard to case, so pfxblob gives 3. The last branch
     * accepts only AUTO and throws for anything else, including null, which is caught at the top.
     */
    public void setKeyStoreKindName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("USER")) {
                this.setKeyStoreKind(0);
            }
            else if (s.equalsIgnoreCase("MACHINE")) {
                this.setKeyStoreKind(1);
            }
            else if (s.equalsIgnoreCase("PFXFILE")) {
                this.setKeyStoreKind(2);
            }
            else if (s.equalsIgnoreCase("PFXBLOB")) {
                this.setKeyStoreKind(3);
            }
            else if (s.equalsIgnoreCase("JKSFILE")) {
                this.setKeyStoreKind(4);
            }
            else if (s.equalsIgnoreCase("JKSBLOB")) {
                this.setKeyStoreKind(5);
            }
            else if (s.equalsIgnoreCase("PEMKEY_FILE")) {
                this.setKeyStoreKind(6);
            }
            else if (s.equalsIgnoreCase("PEMKEY_BLOB")) {
                this.setKeyStoreKind(7);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                this.setKeyStoreKind(8);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                this.setKeyStoreKind(9);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                this.setKeyStoreKind(10);
            }
            else if (s.equalsIgnoreCase("P7BFILE")) {
                this.setKeyStoreKind(11);
            }
            else if (s.equalsIgnoreCase("P7BBLOB")) {
                this.setKeyStoreKind(12);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                this.setKeyStoreKind(13);
            }
            else if (s.equalsIgnoreCase("PPKFILE")) {
                this.setKeyStoreKind(14);
            }
            else if (s.equalsIgnoreCase("PPKBLOB")) {
                this.setKeyStoreKind(15);
            }
            else if (s.equalsIgnoreCase("XMLFILE")) {
                this.setKeyStoreKind(16);
            }
            else if (s.equalsIgnoreCase("XMLBLOB")) {
                this.setKeyStoreKind(17);
            }
            else if (s.equalsIgnoreCase("JWKFILE")) {
                this.setKeyStoreKind(18);
            }
            else if (s.equalsIgnoreCase("JWKBLOB")) {
                this.setKeyStoreKind(19);
            }
            else if (s.equalsIgnoreCase("SECURITY_KEY")) {
                this.setKeyStoreKind(20);
            }
            else if (s.equalsIgnoreCase("BCFKSFILE")) {
                this.setKeyStoreKind(21);
            }
            else if (s.equalsIgnoreCase("BCFKSBLOB")) {
                this.setKeyStoreKind(22);
            }
            else {
                if (!s.equalsIgnoreCase("AUTO")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setKeyStoreKind(99);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Source string of the key store; setKeyStoreSource writes it.
     */
    public String getKeyStoreSource() {
        return this.session.getKeyStore().getSource();
    }
    
    public void setKeyStoreSource(final String s) {
        try {
            this.session.getKeyStore().setSource(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Author, usage, owner and comment can only be read here, while algorithm and size also have
     * setters.
     */
    public String getKeyStoreAuthor() {
        return this.session.getKeyStore().getAuthor();
    }
    
    /**
     * Converts whatever getVersion returns to text with String.valueOf.
     */
    public String getKeyStoreVersion() {
        return String.valueOf(this.session.getKeyStore().getVersion());
    }
    
    public String getKeyStoreUsage() {
        return this.session.getKeyStore().getUsage();
    }
    
    public String getKeyStoreOwner() {
        return this.session.getKeyStore().getOwner();
    }
    
    public String getKeyStoreAlgorithm() {
        return this.session.getKeyStore().getAlgorithm();
    }
    
    public void setKeyStoreAlgorithm(final String s) {
        try {
            this.session.getKeyStore().setAlgorithm(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Size value held by the key store, writable through setKeyStoreSize.
     */
    public int getKeyStoreSize() {
        return this.session.getKeyStore().getSize();
    }
    
    public void setKeyStoreSize(final int n) {
        try {
            this.session.getKeyStore().setSize(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getKeyStoreComment() {
        return this.session.getKeyStore().getComment();
    }
    
    /**
     * The client certificate methods offer the same forms as the certificate methods above, but
     * they fill the session's client certificate slot.
     */
    public void clearClientCertificate() {
        try {
            this.session.setClientCertificate((CertificateInfo)null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Installs an empty CertificateInfo as the client certificate.
     */
    public void newClientCertificate() {
        try {
            this.session.setClientCertificate(new CertificateInfo());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setClientCertificateFile(final String s) {
        try {
            this.session.setClientCertificate(new CertificateInfo(s));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Clones the bytes before building the client certificate; null stays null.
     */
    public void setClientCertificateBytes(final byte[] array) {
        try {
            this.session.setClientCertificate(new CertificateInfo((array != null) ? array.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Strings and the int pass unchanged to the four-argument CertificateInfo constructor.
     */
    public void setClientCertificate(final int n, final String s, final String s2, final String s3) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, s, s2, s3));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setClientCertificate(final int n, final String s, final String s2, final String s3, final String s4) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, s, s2, s3, s4));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * The fourth argument is cloned when it is not null.
     */
    public void setClientCertificate(final int n, final String s, final String s2, final byte[] array) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, s, s2, (array != null) ? array.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setClientCertificate(final int n, final byte[] array, final String s, final String s2) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, s2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setClientCertificate(final int n, final byte[] array, final String s, final String s2, final String s3) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, s2, s3));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Both arrays are cloned independently before the client certificate is built.
     */
    public void setClientCertificate(final int n, final byte[] array, final String s, final byte[] array2) {
        try {
            this.session.setClientCertificate(new CertificateInfo(n, (array != null) ? array.clone() : null, s, (array2 != null) ? array2.clone() : null));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Trust store accessors mirror the key store ones and read session.getTrustStore() on each
     * call.
     */
    public String getTrustStoreFile() {
        return this.session.getTrustStore().getStoreFile();
    }
    
    public byte[] getTrustStoreBytes() {
        return this.session.getTrustStore().getStoreBytes();
    }
    
    /**
     * Clones the input before storing it in the trust store; null stays null.
     */
    public void setTrustStoreBytes(final byte[] array) {
        try {
            this.session.getTrustStore().setStoreBytes((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setTrustStoreBytesRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getTrustStore().setStoreBytes(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Platform default encoding, as with setKeyStoreText.
     */
    public void setTrustStoreText(final String s) {
        try {
            this.session.getTrustStore().setStoreBytes(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStorePassword() {
        return this.session.getTrustStore().getStorePassword();
    }
    
    public String getTrustStoreAlias() {
        return this.session.getTrustStore().getAlias();
    }
    
    public void setTrustStorePassword(final String s) {
        try {
            this.session.getTrustStore().setStorePassword(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Subject, issuer, thumbprint and serial of the trust store can only be read here.
     */
    public String getTrustStoreSubject() {
        return this.session.getTrustStore().getSubject();
    }
    
    public String getTrustStoreIssuer() {
        return this.session.getTrustStore().getIssuer();
    }
    
    public String getTrustStoreThumbprint() {
        return this.session.getTrustStore().getThumbprint();
    }
    
    public void setTrustStoreAlias(final String s) {
        try {
            this.session.getTrustStore().setAlias(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStoreSerial() {
        return this.session.getTrustStore().getSerial();
    }
    
    public boolean isTrustStoreExportable() {
        return this.session.getTrustStore().isExportable();
    }
    
    public String getTrustStoreContainer() {
        return this.session.getTrustStore().getContainer();
    }
    
    public String getTrustStoreProvider() {
        return this.session.getTrustStore().getProvider();
    }
    
    public String getTrustStoreName() {
        return this.session.getTrustStore().getName();
    }
    
    public void setTrustStoreContainer(final String s) {
        try {
            this.session.getTrustStore().setContainer(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public int getTrustStoreFlags() {
        return this.session.getTrustStore().getFlags();
    }
    
    public String getTrustStoreLabel() {
        return this.session.getTrustStore().getLabel();
    }
    
    public String getTrustStoreSecret() {
        return this.session.getTrustStore().getSecret();
    }
    
    public byte[] getTrustStoreData() {
        return this.session.getTrustStore().getData();
    }
    
    /**
     * Clones the data before storing it; getTrustStoreData returns the stored array without a copy
     * here.
     */
    public void setTrustStoreData(final byte[] array) {
        try {
            this.session.getTrustStore().setData((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setTrustStoreDataRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getTrustStore().setData(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setTrustStoreDataText(final String s) {
        try {
            this.session.getTrustStore().setData(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStoreHash() {
        return this.session.getTrustStore().getHash();
    }
    
    public void setTrustStoreHash(final String s) {
        try {
            this.session.getTrustStore().setHash(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public int getTrustStoreKind() {
        return this.session.getTrustStore().getKind();
    }
    
    /**
     * Same code table as getKeyStoreKindName, read from the trust store.
     */
    public String getTrustStoreKindName() {
        try {
            final int kind = this.getTrustStoreKind();
            switch (kind) {
                case 0: {
                    return "USER";
                }
                case 1: {
                    return "MACHINE";
                }
                case 2: {
                    return "PFXFILE";
                }
                case 3: {
                    return "PFXBLOB";
                }
                case 4: {
                    return "JKSFILE";
                }
                case 5: {
                    return "JKSBLOB";
                }
                case 6: {
                    return "PEMKEY_FILE";
                }
                case 7: {
                    return "PEMKEY_BLOB";
                }
                case 8: {
                    return "PUBLIC_KEY_FILE";
                }
                case 9: {
                    return "PUBLIC_KEY_BLOB";
                }
                case 10: {
                    return "SSHPUBLIC_KEY_BLOB";
                }
                case 11: {
                    return "P7BFILE";
                }
                case 12: {
                    return "P7BBLOB";
                }
                case 13: {
                    return "SSHPUBLIC_KEY_FILE";
                }
                case 14: {
                    return "PPKFILE";
                }
                case 15: {
                    return "PPKBLOB";
                }
                case 16: {
                    return "XMLFILE";
                }
                case 17: {
                    return "XMLBLOB";
                }
                case 18: {
                    return "JWKFILE";
                }
                case 19: {
                    return "JWKBLOB";
                }
                case 20: {
                    return "SECURITY_KEY";
                }
                case 21: {
                    return "BCFKSFILE";
                }
                case 22: {
                    return "BCFKSBLOB";
                }
                case 99: {
                    return "AUTO";
                }
                default: {
                    throw new SqlException("The Enum value '" + kind + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setTrustStoreKind(final int n) {
        try {
            this.session.getTrustStore().setKind(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Same name table and case rules as setKeyStoreKindName, writing to the trust store.
     */
    public void setTrustStoreKindName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("USER")) {
                this.setTrustStoreKind(0);
            }
            else if (s.equalsIgnoreCase("MACHINE")) {
                this.setTrustStoreKind(1);
            }
            else if (s.equalsIgnoreCase("PFXFILE")) {
                this.setTrustStoreKind(2);
            }
            else if (s.equalsIgnoreCase("PFXBLOB")) {
                this.setTrustStoreKind(3);
            }
            else if (s.equalsIgnoreCase("JKSFILE")) {
                this.setTrustStoreKind(4);
            }
            else if (s.equalsIgnoreCase("JKSBLOB")) {
                this.setTrustStoreKind(5);
            }
            else if (s.equalsIgnoreCase("PEMKEY_FILE")) {
                this.setTrustStoreKind(6);
            }
            else if (s.equalsIgnoreCase("PEMKEY_BLOB")) {
                this.setTrustStoreKind(7);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                this.setTrustStoreKind(8);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                this.setTrustStoreKind(9);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                this.setTrustStoreKind(10);
            }
            else if (s.equalsIgnoreCase("P7BFILE")) {
                this.setTrustStoreKind(11);
            }
            else if (s.equalsIgnoreCase("P7BBLOB")) {
                this.setTrustStoreKind(12);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                this.setTrustStoreKind(13);
            }
            else if (s.equalsIgnoreCase("PPKFILE")) {
                this.setTrustStoreKind(14);
            }
            else if (s.equalsIgnoreCase("PPKBLOB")) {
                this.setTrustStoreKind(15);
            }
            else if (s.equalsIgnoreCase("XMLFILE")) {
                this.setTrustStoreKind(16);
            }
            else if (s.equalsIgnoreCase("XMLBLOB")) {
                this.setTrustStoreKind(17);
            }
            else if (s.equalsIgnoreCase("JWKFILE")) {
                this.setTrustStoreKind(18);
            }
            else if (s.equalsIgnoreCase("JWKBLOB")) {
                this.setTrustStoreKind(19);
            }
            else if (s.equalsIgnoreCase("SECURITY_KEY")) {
                this.setTrustStoreKind(20);
            }
            else if (s.equalsIgnoreCase("BCFKSFILE")) {
                this.setTrustStoreKind(21);
            }
            else if (s.equalsIgnoreCase("BCFKSBLOB")) {
                this.setTrustStoreKind(22);
            }
            else {
                if (!s.equalsIgnoreCase("AUTO")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setTrustStoreKind(99);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStoreSource() {
        return this.session.getTrustStore().getSource();
    }
    
    public void setTrustStoreSource(final String s) {
        try {
            this.session.getTrustStore().setSource(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStoreAuthor() {
        return this.session.getTrustStore().getAuthor();
    }
    
    /**
     * Converts the trust store version to text with String.valueOf.
     */
    public String getTrustStoreVersion() {
        return String.valueOf(this.session.getTrustStore().getVersion());
    }
    
    public String getTrustStoreUsage() {
        return this.session.getTrustStore().getUsage();
    }
    
    public String getTrustStoreOwner() {
        return this.session.getTrustStore().getOwner();
    }
    
    public String getTrustStoreAlgorithm() {
        return this.session.getTrustStore().getAlgorithm();
    }
    
    public void setTrustStoreAlgorithm(final String s) {
        try {
            this.session.getTrustStore().setAlgorithm(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Size value held by the trust store.
     */
    public int getTrustStoreSize() {
        return this.session.getTrustStore().getSize();
    }
    
    public void setTrustStoreSize(final int n) {
        try {
            this.session.getTrustStore().setSize(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getTrustStoreComment() {
        return this.session.getTrustStore().getComment();
    }
    
    /**
     * Reads the session's useSsl flag; setSignEnabled writes the same flag.
     */
    public boolean isSignEnabled() {
        return this.session.isUseSsl();
    }
    
    public void setSignEnabled(final boolean b) {
        try {
            this.session.setUseSsl(b);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Sign store accessors mirror the key and trust store ones, using session.getSignStore().
     */
    public String getSignStoreFile() {
        return this.session.getSignStore().getStoreFile();
    }
    
    public byte[] getSignStoreBytes() {
        return this.session.getSignStore().getStoreBytes();
    }
    
    /**
     * Clones the input before storing it in the sign store; null stays null.
     */
    public void setSignStoreBytes(final byte[] array) {
        try {
            this.session.getSignStore().setStoreBytes((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setSignStoreBytesRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getSignStore().setStoreBytes(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Platform default encoding; null text throws NullPointerException, which is not wrapped.
     */
    public void setSignStoreText(final String s) {
        try {
            this.session.getSignStore().setStoreBytes(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStorePassword() {
        return this.session.getSignStore().getStorePassword();
    }
    
    public String getSignStoreAlias() {
        return this.session.getSignStore().getAlias();
    }
    
    public void setSignStorePassword(final String s) {
        try {
            this.session.getSignStore().setStorePassword(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreSubject() {
        return this.session.getSignStore().getSubject();
    }
    
    public String getSignStoreIssuer() {
        return this.session.getSignStore().getIssuer();
    }
    
    public String getSignStoreThumbprint() {
        return this.session.getSignStore().getThumbprint();
    }
    
    public void setSignStoreAlias(final String s) {
        try {
            this.session.getSignStore().setAlias(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreSerial() {
        return this.session.getSignStore().getSerial();
    }
    
    public boolean isSignStoreExportable() {
        return this.session.getSignStore().isExportable();
    }
    
    public String getSignStoreContainer() {
        return this.session.getSignStore().getContainer();
    }
    
    public String getSignStoreProvider() {
        return this.session.getSignStore().getProvider();
    }
    
    public String getSignStoreName() {
        return this.session.getSignStore().getName();
    }
    
    public void setSignStoreContainer(final String s) {
        try {
            this.session.getSignStore().setContainer(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public int getSignStoreFlags() {
        return this.session.getSignStore().getFlags();
    }
    
    public String getSignStoreLabel() {
        return this.session.getSignStore().getLabel();
    }
    
    public String getSignStoreSecret() {
        return this.session.getSignStore().getSecret();
    }
    
    public byte[] getSignStoreData() {
        return this.session.getSignStore().getData();
    }
    
    /**
     * Clones the data before storing it in the sign store.
     */
    public void setSignStoreData(final byte[] array) {
        try {
            this.session.getSignStore().setData((array != null) ? array.clone() : null);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setSignStoreDataRange(final byte[] array, final int n, final int n2) {
        try {
            this.session.getSignStore().setData(StringUtil.copySlice(array, n, n2));
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setSignStoreDataText(final String s) {
        try {
            this.session.getSignStore().setData(s.getBytes());
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreHash() {
        return this.session.getSignStore().getHash();
    }
    
    public void setSignStoreHash(final String s) {
        try {
            this.session.getSignStore().setHash(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public int getSignStoreKind() {
        return this.session.getSignStore().getKind();
    }
    
    /**
     * Same code table as getKeyStoreKindName, read from the sign store.
     */
    public String getSignStoreKindName() {
        try {
            final int kind = this.getSignStoreKind();
            switch (kind) {
                case 0: {
                    return "USER";
                }
                case 1: {
                    return "MACHINE";
                }
                case 2: {
                    return "PFXFILE";
                }
                case 3: {
                    return "PFXBLOB";
                }
                case 4: {
                    return "JKSFILE";
                }
                case 5: {
                    return "JKSBLOB";
                }
                case 6: {
                    return "PEMKEY_FILE";
                }
                case 7: {
                    return "PEMKEY_BLOB";
                }
                case 8: {
                    return "PUBLIC_KEY_FILE";
                }
                case 9: {
                    return "PUBLIC_KEY_BLOB";
                }
                case 10: {
                    return "SSHPUBLIC_KEY_BLOB";
                }
                case 11: {
                    return "P7BFILE";
                }
                case 12: {
                    return "P7BBLOB";
                }
                case 13: {
                    return "SSHPUBLIC_KEY_FILE";
                }
                case 14: {
                    return "PPKFILE";
                }
                case 15: {
                    return "PPKBLOB";
                }
                case 16: {
                    return "XMLFILE";
                }
                case 17: {
                    return "XMLBLOB";
                }
                case 18: {
                    return "JWKFILE";
                }
                case 19: {
                    return "JWKBLOB";
                }
                case 20: {
                    return "SECURITY_KEY";
                }
                case 21: {
                    return "BCFKSFILE";
                }
                case 22: {
                    return "BCFKSBLOB";
                }
                case 99: {
                    return "AUTO";
                }
                default: {
                    throw new SqlException("The Enum value '" + kind + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setSignStoreKind(final int n) {
        try {
            this.session.getSignStore().setKind(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Same name table and case rules as setKeyStoreKindName, writing to the sign store.
     */
    public void setSignStoreKindName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("USER")) {
                this.setSignStoreKind(0);
            }
            else if (s.equalsIgnoreCase("MACHINE")) {
                this.setSignStoreKind(1);
            }
            else if (s.equalsIgnoreCase("PFXFILE")) {
                this.setSignStoreKind(2);
            }
            else if (s.equalsIgnoreCase("PFXBLOB")) {
                this.setSignStoreKind(3);
            }
            else if (s.equalsIgnoreCase("JKSFILE")) {
                this.setSignStoreKind(4);
            }
            else if (s.equalsIgnoreCase("JKSBLOB")) {
                this.setSignStoreKind(5);
            }
            else if (s.equalsIgnoreCase("PEMKEY_FILE")) {
                this.setSignStoreKind(6);
            }
            else if (s.equalsIgnoreCase("PEMKEY_BLOB")) {
                this.setSignStoreKind(7);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                this.setSignStoreKind(8);
            }
            else if (s.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                this.setSignStoreKind(9);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                this.setSignStoreKind(10);
            }
            else if (s.equalsIgnoreCase("P7BFILE")) {
                this.setSignStoreKind(11);
            }
            else if (s.equalsIgnoreCase("P7BBLOB")) {
                this.setSignStoreKind(12);
            }
            else if (s.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                this.setSignStoreKind(13);
            }
            else if (s.equalsIgnoreCase("PPKFILE")) {
                this.setSignStoreKind(14);
            }
            else if (s.equalsIgnoreCase("PPKBLOB")) {
                this.setSignStoreKind(15);
            }
            else if (s.equalsIgnoreCase("XMLFILE")) {
                this.setSignStoreKind(16);
            }
            else if (s.equalsIgnoreCase("XMLBLOB")) {
                this.setSignStoreKind(17);
            }
            else if (s.equalsIgnoreCase("JWKFILE")) {
                this.setSignStoreKind(18);
            }
            else if (s.equalsIgnoreCase("JWKBLOB")) {
                this.setSignStoreKind(19);
            }
            else if (s.equalsIgnoreCase("SECURITY_KEY")) {
                this.setSignStoreKind(20);
            }
            else if (s.equalsIgnoreCase("BCFKSFILE")) {
                this.setSignStoreKind(21);
            }
            else if (s.equalsIgnoreCase("BCFKSBLOB")) {
                this.setSignStoreKind(22);
            }
            else {
                if (!s.equalsIgnoreCase("AUTO")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setSignStoreKind(99);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreSource() {
        return this.session.getSignStore().getSource();
    }
    
    public void setSignStoreSource(final String s) {
        try {
            this.session.getSignStore().setSource(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreAuthor() {
        return this.session.getSignStore().getAuthor();
    }
    
    /**
     * Converts the sign store version to text with String.valueOf.
     */
    public String getSignStoreVersion() {
        return String.valueOf(this.session.getSignStore().getVersion());
    }
    
    public String getSignStoreUsage() {
        return this.session.getSignStore().getUsage();
    }
    
    public String getSignStoreOwner() {
        return this.session.getSignStore().getOwner();
    }
    
    public String getSignStoreAlgorithm() {
        return this.session.getSignStore().getAlgorithm();
    }
    
    public void setSignStoreAlgorithm(final String s) {
        try {
            this.session.getSignStore().setAlgorithm(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public int getSignStoreSize() {
        return this.session.getSignStore().getSize();
    }
    
    public void setSignStoreSize(final int n) {
        try {
            this.session.getSignStore().setSize(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public String getSignStoreComment() {
        return this.session.getSignStore().getComment();
    }
    
    /**
     * Returns the session's SSL start mode, 0 (AUTOMATIC) after construction.
     */
    public int getCertificateVerification() {
        return this.session.getSslStartMode();
    }
    
    /**
     * Codes 0 to 3 name AUTOMATIC, IMPLICIT, EXPLICIT and NONE; any other code fails and is
     * wrapped.
     */
    public String getCertificateVerificationName() {
        try {
            final int verification = this.getCertificateVerification();
            switch (verification) {
                case 0: {
                    return "AUTOMATIC";
                }
                case 1: {
                    return "IMPLICIT";
                }
                case 2: {
                    return "EXPLICIT";
                }
                case 3: {
                    return "NONE";
                }
                default: {
                    throw new SqlException("The Enum value '" + verification + "' is invalid.");
                }
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    public void setCertificateVerification(final int n) {
        try {
            this.session.setSslStartMode(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Case-insensitive, so explicit stores 2. Null and unknown names throw before the session is
     * called.
     */
    public void setCertificateVerificationName(final String s) {
        try {
            if (s == null) {
                throw new SqlException("The Enum string value can't be null.");
            }
            if (s.equalsIgnoreCase("AUTOMATIC")) {
                this.setCertificateVerification(0);
            }
            else if (s.equalsIgnoreCase("IMPLICIT")) {
                this.setCertificateVerification(1);
            }
            else if (s.equalsIgnoreCase("EXPLICIT")) {
                this.setCertificateVerification(2);
            }
            else {
                if (!s.equalsIgnoreCase("NONE")) {
                    throw new SqlException("The Enum string value '" + s + "' is invalid.");
                }
                this.setCertificateVerification(3);
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Reads the session timeout, which the constructor sets to 60.
     */
    public int getBufferSize() {
        return this.session.getTimeout();
    }
    
    /**
     * Writes the session timeout through setTimeout.
     */
    public void setBufferSize(final int n) {
        try {
            this.session.setTimeout(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes n to the session's abandon call.
     */
    public void setMaxResults(final int n) {
        try {
            this.session.abandon(n);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's add call.
     */
    public void open() {
        try {
            this.session.add();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns the session's getAttributeValue result for the given string. This is separate from
     * the indexed attribute list read by getAttributeValue(int).
     */
    public String readValue(final String s) {
        try {
            return this.session.getAttributeValue(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's bind call.
     */
    public void close() {
        try {
            this.session.bind();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the three strings to changePassword in the same order.
     */
    public void sendCommand(final String s, final String s2, final String s3) {
        try {
            this.session.changePassword(s, s2, s3);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's compare call.
     */
    public void start() {
        try {
            this.session.compare();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns what the session's config call gives for the string.
     */
    public String lookupName(final String s) {
        try {
            return this.session.config(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's delete call.
     */
    public void stop() {
        try {
            this.session.delete();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's doEvents call.
     */
    public void flush() {
        try {
            this.session.doEvents();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the array to extendedRequest as is, without the cloning the property setters do.
     */
    public void sendData(final String s, final byte[] array) {
        try {
            this.session.extendedRequest(s, array);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's disconnect call.
     */
    public void disconnect() {
        try {
            this.session.disconnect();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's listComputers call.
     */
    public void reconnect() {
        try {
            this.session.listComputers();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the string to listGroupMembers.
     */
    public void setOption(final String s) {
        try {
            this.session.listGroupMembers(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's listGroups call.
     */
    public void commit() {
        try {
            this.session.listGroups();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the string to listUserGroups.
     */
    public void runQuery(final String s) {
        try {
            this.session.listUserGroups(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's abort call.
     */
    public void abort() {
        try {
            this.session.abort();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the string to modifyRdn.
     */
    public void setTarget(final String s) {
        try {
            this.session.modifyRdn(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the string to moveTo.
     */
    public void setLabel(final String s) {
        try {
            this.session.moveTo(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's reset call.
     */
    public void init() {
        try {
            this.session.reset();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Passes the string to the session's search call.
     */
    public void setVersion(final String s) {
        try {
            this.session.search(s);
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Forwards to the session's release call.
     */
    public void release() {
        try {
            this.session.release();
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * The only method that checks the session for null before using it.
     */
    public void dispose() {
        try {
            if (this.session != null) {
                this.session.dispose();
            }
        }
        catch (final SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Each callback below passes its arguments unchanged to one ColumnWriter method and skips the
     * call when no listener is set; this one goes to writeRecord.
     */
    @Override
    public void logMixed(final String s, final String s2, final String s3, final int n, final String s4) {
        if (this.listener != null) {
            this.listener.writeRecord(s, s2, s3, n, s4);
        }
    }
    
    /**
     * Goes to writeText.
     */
    @Override
    public void logMessage(final int n, final String s) {
        if (this.listener != null) {
            this.listener.writeText(n, s);
        }
    }
    
    /**
     * Goes to writeKeyedValue.
     */
    @Override
    public void logTagged(final String s, final int n, final String s2) {
        if (this.listener != null) {
            this.listener.writeKeyedValue(s, n, s2);
        }
    }
    
    /**
     * Goes to writeLabel.
     */
    @Override
    public void logWarning(final int n, final String s) {
        if (this.listener != null) {
            this.listener.writeLabel(n, s);
        }
    }
    
    /**
     * Goes to writeComment.
     */
    @Override
    public void logError(final int n, final String s) {
        if (this.listener != null) {
            this.listener.writeComment(n, s);
        }
    }
    
    /**
     * Goes to writeBinary, with the byte array passed as is.
     */
    @Override
    public void logBinary(final int n, final String s, final int n2, final String s2, final String s3, final byte[] array) {
        if (this.listener != null) {
            this.listener.writeBinary(n, s, n2, s2, s3, array);
        }
    }
    
    /**
     * Goes to writeEntry with three strings.
     */
    @Override
    public void logStrings(final String s, final String s2, final String s3) {
        if (this.listener != null) {
            this.listener.writeEntry(s, s2, s3);
        }
    }
    
    /**
     * Goes to writeSection.
     */
    @Override
    public void logWithDetail(final int n, final String s, final String s2) {
        if (this.listener != null) {
            this.listener.writeSection(n, s, s2);
        }
    }
    
    /**
     * Goes to writePair.
     */
    @Override
    public void logWithCode(final int n, final String s, final int n2, final String s2) {
        if (this.listener != null) {
            this.listener.writePair(n, s, n2, s2);
        }
    }
    
    /**
     * Goes to writePairWithFlag.
     */
    @Override
    public void logWithCodeWarning(final int n, final String s, final int n2, final String s2) {
        if (this.listener != null) {
            this.listener.writePairWithFlag(n, s, n2, s2);
        }
    }
    
    /**
     * Goes to writeFlagged, with the flag array passed as is.
     */
    @Override
    public void logWithFlags(final int n, final String s, final int n2, final String s2, final boolean[] array) {
        if (this.listener != null) {
            this.listener.writeFlagged(n, s, n2, s2, array);
        }
    }
    
    /**
     * Goes to writeHeader.
     */
    @Override
    public void logDebug(final int n, final String s) {
        if (this.listener != null) {
            this.listener.writeHeader(n, s);
        }
    }
    
    /**
     * Goes to writeFooter.
     */
    @Override
    public void logTrace(final int n, final String s) {
        if (this.listener != null) {
            this.listener.writeFooter(n, s);
        }
    }
    
    /**
     * The two TLS events go to different writer methods: the server certificate and a status line.
     */
    @Override
    public void writeEntry(final byte[] array, final String s, final String s2, final String s3, final boolean[] array2) {
        // Goes to writeBlob, passing both arrays without cloning.
        if (this.listener != null) {
            this.listener.writeBlob(array, s, s2, s3, array2);
        }
    }
    
    /**
     * Goes to writeLine.
     */
    @Override
    public void writeHeader(final String s) {
        if (this.listener != null) {
            this.listener.writeLine(s);
        }
    }
    
    /**
     * Goes to writeRow, with the five strings in the same order.
     */
    @Override
    public void logFiveStrings(final String s, final String s2, final String s3, final String s4, final String s5) {
        if (this.listener != null) {
            this.listener.writeRow(s, s2, s3, s4, s5);
        }
    }
}
