/*
 * Wraps one DriveItemRequest client behind property getters, property setters and action methods,
 * and relays the client's callbacks to an optional ServerEventListener2. The constructor creates
 * the client, passes this facade to it so the client can call back through the ResultListener
 * methods at the end, and applies startup defaults. Most accessors then read or write one client
 * value, one element of a client collection, or one field of an object the client hands out: the
 * firewall, the proxy, or one of three CertificateHolder objects. Methods that call into the
 * client in a way that can raise SqlException catch it and rethrow it as WrappedDriverException.
 * Since no method declares a throws clause, that exception is unchecked. Several int-coded
 * properties also have name-based twins that convert codes to names and back.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ResultListener so the client it owns can report events back through this object. Each
 * callback at the end of the class hands its arguments to the listener field, if one is set, and
 * does nothing else.
 */
public class DriveItemFacade implements ResultListener {
    /**
     * Codes for setEncryptionAlgorithmCode, with names supplied by getEncryptionAlgorithm and
     * setEncryptionAlgorithm. They run from 0 to 12 with no gaps, so any other stored int makes
     * getEncryptionAlgorithm throw.
     */
    public static final int ALGORITHM_AES = 0;
    public static final int ALGORITHM_BLOWFISH = 1;
    public static final int ALGORITHM_CAST = 2;
    public static final int ALGORITHM_DES = 3;
    public static final int ALGORITHM_IDEA = 4;
    public static final int ALGORITHM_RC2 = 5;
    public static final int ALGORITHM_RC4 = 6;
    public static final int ALGORITHM_TEA = 7;
    public static final int ALGORITHM_TRIPLE_DES = 8;
    public static final int ALGORITHM_TWOFISH = 9;
    public static final int ALGORITHM_RIJNDAEL = 10;
    public static final int ALGORITHM_CHA_CHA = 11;
    public static final int ALGORITHM_XSALSA_20 = 12;
    /**
     * Assigned only in the constructor and never reassigned in this class. Nearly every method
     * dereferences it without a null check; finishTransfer is the one method that tests it first.
     */
    private DriveItemRequest client;
    /**
     * Receives the forwarded callbacks. It may be null, and then each callback is dropped. It can
     * be replaced at any time through setListener.
     */
    private ServerEventListener2 listener;

    /**
     * Builds a facade with no listener and no second client argument, so the facade itself becomes
     * that argument.
     */
    public DriveItemFacade() {
        this(null);
    }

    /**
     * Delegates with a null second argument. The three-argument constructor turns that null into
     * the facade itself.
     */
    public DriveItemFacade(ServerEventListener2 serverEventListener) {
        this(serverEventListener, null);
    }

    /**
     * Creates the client and applies its startup defaults. The listener is stored before the
     * client is built, so callbacks the client makes during setup can already reach it.
     */
    public DriveItemFacade(ServerEventListener2 serverEventListener, Object obj) {
        this.client = null;
        this.listener = null;
        this.listener = serverEventListener;
        try {
            // The facade is both the first argument and, when obj is null, the second one. The
            // client therefore never receives a null second argument from this constructor.
            this.client = new DriveItemRequest(this, obj == null ? this : obj);
            // The client's initializing flag is true only while the defaults below are applied,
            // and it is set back to false after the try block.
            this.client.initializing = true;
            this.client.setStrictMode(false);
            // Defaults: strict mode off, empty hostname, encryption code 0 (ALGORITHM_AES), empty
            // client version, verbose off and a timeout value of 60.
            this.client.setHostname("");
            this.client.setEncryptionAlgorithmCode(0);
            this.client.setClientVersion("");
            this.client.setVerbose(false);
            this.client.setTimeoutValue(60);
        } catch (SqlException unused) {
        }
        // Runs after a clean setup and also after a swallowed SqlException. If one default setter
        // throws, the setters after it are skipped, yet the flag is still cleared here.
        this.client.initializing = false;
    }

    /**
     * Callbacks read the field each time they fire, so a new listener, or null, applies from the
     * next event on. Nothing here hands the old listener any pending events.
     */
    public void setListener(ServerEventListener2 serverEventListener) {
        this.listener = serverEventListener;
    }

    public String getHostname() {
        return this.client.getHostname();
    }

    /**
     * Passes the string unchanged to the client. Any SqlException comes back as
     * WrappedDriverException, the same wrapping the other client-calling setters below use.
     */
    public void setHostname(String str) {
        try {
            this.client.setHostname(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's next-link value, which is the field setUsername writes.
     */
    public String getUsername() {
        return this.client.getNextLink();
    }

    /**
     * Stores the string as the client's next link, so getUsername returns it afterwards.
     */
    public void setUsername(String str) {
        try {
            this.client.setNextLink(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Reads the client's resource id. No method in this class writes that field.
     */
    public String getPassword() {
        return this.client.getResourceId();
    }

    /**
     * Returns the client's percent-complete value, which is held as a String. setDomain writes a
     * different client field, so this getter does not echo it.
     */
    public String getDomain() {
        return this.client.getPercentComplete();
    }

    /**
     * Returns the client's status string. This class provides no setter for it.
     */
    public String getWorkingDirectory() {
        return this.client.getStatus();
    }

    /**
     * Read-only here. This class has no setter that changes the client's port.
     */
    public int getPort() {
        return this.client.getPort();
    }

    /**
     * Returns the client's drive id, the same field setPassword writes.
     */
    public String getProxyHost() {
        return this.client.getDriveId();
    }

    /**
     * Stores the string as the client's drive id, which getProxyHost then returns.
     */
    public void setPassword(String str) {
        try {
            this.client.setDriveId(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's drives next-link, which is the value setDomain writes.
     */
    public String getLocalDirectory() {
        return this.client.getDrivesNextLink();
    }

    /**
     * Writes the client's drives next-link. getLocalDirectory reads it back, and getDomain does
     * not.
     */
    public void setDomain(String str) {
        try {
            this.client.setDrivesNextLink(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Size of the client's drive list. Valid indexes for the getEntry accessors run from 0 to this
     * count minus 1; a count of 3 allows 0, 1 and 2.
     */
    public int getEntryCount() {
        return this.client.getDrives().size();
    }

    /**
     * Like each getEntry accessor below, this fetches element i of the client's drive list with
     * elementAt and casts it to DriveInfo before reading one field. No range check is made here,
     * and an element that is not a DriveInfo raises ClassCastException.
     */
    public long getEntryModifiedTime(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getModifiedTime();
    }

    public String getEntryName(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getName();
    }

    public String getEntryPath(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getPath();
    }

    public String getEntryOwner(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getOwner();
    }

    public String getEntryGroup(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getGroup();
    }

    public String getEntryPermissions(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getPermissions();
    }

    /**
     * Reads DriveInfo.getSize. getEntryLength further down reads getLength, a separate accessor on
     * the same object.
     */
    public long getEntrySize(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getSize();
    }

    /**
     * Returns the entry's type as the raw int from DriveInfo. No name mapping is applied to it.
     */
    public int getEntryType(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getType();
    }

    public long getEntryAccessTime(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getAccessTime();
    }

    public int getEntryFlags(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getFlags();
    }

    /**
     * Reads DriveInfo.getLength, which differs from the getSize value that getEntrySize returns.
     */
    public long getEntryLength(int i) {
        return ((DriveInfo) this.client.getDrives().elementAt(i)).getLength();
    }

    /**
     * Raw code behind getEncryptionAlgorithm, as the client stores it.
     */
    public int getEncryptionAlgorithmCode() {
        return this.client.getEncryptionAlgorithmCode();
    }

    /**
     * Maps the stored code to a name through the ALGORITHM_* constants; 8 gives TRIPLE_DES and 12
     * gives XSALSA_20. A code outside 0 to 12 makes the default branch throw SqlException, which
     * the catch below turns into WrappedDriverException.
     */
    public String getEncryptionAlgorithm() {
        try {
            int encryptionAlgorithmCode = getEncryptionAlgorithmCode();
            switch (encryptionAlgorithmCode) {
                case ALGORITHM_AES /* 0 */:
                    return "AES";
                case ALGORITHM_BLOWFISH /* 1 */:
                    return "BLOWFISH";
                case ALGORITHM_CAST /* 2 */:
                    return "CAST";
                case ALGORITHM_DES /* 3 */:
                    return "DES";
                case ALGORITHM_IDEA /* 4 */:
                    return "IDEA";
                case ALGORITHM_RC2 /* 5 */:
                    return "RC2";
                case ALGORITHM_RC4 /* 6 */:
                    return "RC4";
                case ALGORITHM_TEA /* 7 */:
                    return "TEA";
                case ALGORITHM_TRIPLE_DES /* 8 */:
                    return "TRIPLE_DES";
                case ALGORITHM_TWOFISH /* 9 */:
                    return "TWOFISH";
                case ALGORITHM_RIJNDAEL /* 10 */:
                    return "RIJNDAEL";
                case ALGORITHM_CHA_CHA /* 11 */:
                    return "CHA_CHA";
                case ALGORITHM_XSALSA_20 /* 12 */:
                    return "XSALSA_20";
                default:
                    // Thrown only to be caught a few lines below. The message carries the
                    // offending code, so a stored 13 yields "The Enum value '13' is invalid."
                    // inside the wrapper.
                    throw new SqlException("The Enum value '" + encryptionAlgorithmCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * No range check happens in this method. If the client accepts an out-of-range int, that value
     * is stored and only fails later, when getEncryptionAlgorithm maps it.
     */
    public void setEncryptionAlgorithmCode(int i) {
        try {
            this.client.setEncryptionAlgorithmCode(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Inverse of getEncryptionAlgorithm. Names are matched with equalsIgnoreCase, so "aes", "Aes"
     * and "AES" all store 0. A null or unknown name throws SqlException, which reaches the caller
     * as WrappedDriverException.
     */
    public void setEncryptionAlgorithm(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("AES")) {
                // Each branch goes through setEncryptionAlgorithmCode, so the client setter and
                // its exception wrapping are the same as for a direct code call.
                setEncryptionAlgorithmCode(0);
            } else if (str.equalsIgnoreCase("BLOWFISH")) {
                setEncryptionAlgorithmCode(1);
            } else if (str.equalsIgnoreCase("CAST")) {
                setEncryptionAlgorithmCode(2);
            } else if (str.equalsIgnoreCase("DES")) {
                setEncryptionAlgorithmCode(3);
            } else if (str.equalsIgnoreCase("IDEA")) {
                setEncryptionAlgorithmCode(4);
            } else if (str.equalsIgnoreCase("RC2")) {
                setEncryptionAlgorithmCode(5);
            } else if (str.equalsIgnoreCase("RC4")) {
                setEncryptionAlgorithmCode(6);
            } else if (str.equalsIgnoreCase("TEA")) {
                setEncryptionAlgorithmCode(7);
            } else if (str.equalsIgnoreCase("TRIPLE_DES")) {
                setEncryptionAlgorithmCode(8);
            } else if (str.equalsIgnoreCase("TWOFISH")) {
                setEncryptionAlgorithmCode(9);
            } else if (str.equalsIgnoreCase("RIJNDAEL")) {
                setEncryptionAlgorithmCode(10);
            } else if (str.equalsIgnoreCase("CHA_CHA")) {
                setEncryptionAlgorithmCode(11);
            } else if (str.equalsIgnoreCase("XSALSA_20")) {
                setEncryptionAlgorithmCode(12);
            } else {
                // Reached by any non-null name not listed above, including the empty string and
                // names with extra spaces, because equalsIgnoreCase compares the whole string.
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Reads the client's cipher name. setCipherMode below writes a separately named client
     * property, not this one.
     */
    public String getCipherName() {
        return this.client.getCipherName();
    }

    public void setCipherMode(String str) {
        try {
            this.client.setCipherMode(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes null to the client's setFirewall. The proxy accessors below call getFirewall() with
     * no null check, and resetAuthenticationData is the method here that installs a fresh
     * FirewallSettings for them.
     */
    public void clearAuthenticationData() {
        try {
            this.client.setFirewall(null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Hands the client a new default FirewallSettings in place of the previous one. Values set
     * earlier through the proxy setters stay with the old object.
     */
    public void resetAuthenticationData() {
        try {
            this.client.setFirewall(new FirewallSettings());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * This getter and the other firewall-backed accessors act on whatever object getFirewall
     * returns at the moment of the call. Each call looks the object up again.
     */
    public boolean isProxyEnabled() {
        return this.client.getFirewall().isAutoDetect();
    }

    /**
     * Sets the firewall's auto-detect flag, which isProxyEnabled reads back.
     */
    public void setProxyEnabled(boolean z) {
        try {
            this.client.getFirewall().setAutoDetect(z);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Raw firewall type code. It is the int that getProxyType names and that setProxyType writes.
     */
    public int getProxyTypeCode() {
        return this.client.getFirewall().getType();
    }

    /**
     * Codes 0 to 3 and 10 have names. Code 10 is tested before the switch, and every other value
     * reaches the default branch; 3 gives SOCKS5, 10 gives SOCKS4A, and 5 throws.
     */
    public String getProxyType() {
        try {
            int proxyTypeCode = getProxyTypeCode();
            if (proxyTypeCode == 10) {
                return "SOCKS4A";
            }
            switch (proxyTypeCode) {
                case 0:
                    return "NONE";
                case 1:
                    return "TUNNEL";
                case 2:
                    return "SOCKS4";
                case 3:
                    return "SOCKS5";
                default:
                    throw new SqlException("The Enum value '" + proxyTypeCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Writes the code straight into the firewall object without a range check. getProxyType
     * reports an unnamed code only when it is read.
     */
    public void setProxyTypeCode(int i) {
        try {
            this.client.getFirewall().setType(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getProxyType. "socks4a" stores 10, the same special case that
     * getProxyType tests first, and null or an unknown name throws, wrapped as
     * WrappedDriverException.
     */
    public void setProxyType(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("NONE")) {
                setProxyTypeCode(0);
            } else if (str.equalsIgnoreCase("TUNNEL")) {
                setProxyTypeCode(1);
            } else if (str.equalsIgnoreCase("SOCKS4")) {
                setProxyTypeCode(2);
            } else if (str.equalsIgnoreCase("SOCKS5")) {
                setProxyTypeCode(3);
            } else if (str.equalsIgnoreCase("SOCKS4A")) {
                setProxyTypeCode(10);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the firewall's host field, which setProxyUsername writes.
     */
    public String getProxyUsername() {
        return this.client.getFirewall().getHost();
    }

    /**
     * Writes the firewall's host field, so getProxyUsername returns the new value.
     */
    public void setProxyUsername(String str) {
        try {
            this.client.getFirewall().setHost(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the firewall's password field as a String.
     */
    public String getProxyPassword() {
        return this.client.getFirewall().getPassword();
    }

    public void setProxyPassword(String str) {
        try {
            this.client.getFirewall().setPassword(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Reads the firewall's port. setProxyPort writes the same int without checking it here.
     */
    public int getProxyPort() {
        return this.client.getFirewall().getPort();
    }

    public void setProxyPort(int i) {
        try {
            this.client.getFirewall().setPort(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the firewall's user field, which setProxyDomain writes.
     */
    public String getProxyDomain() {
        return this.client.getFirewall().getUser();
    }

    /**
     * Writes the firewall's user field, the value getProxyDomain reads.
     */
    public void setProxyDomain(String str) {
        try {
            this.client.getFirewall().setUser(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Read-only here. No method in this class changes the client's keep-alive state.
     */
    public boolean isKeepAlive() {
        return this.client.isKeepAlive();
    }

    /**
     * Returns the client's server version. This class has no setter for it.
     */
    public String getServerVersion() {
        return this.client.getServerVersion();
    }

    public void setClientVersion(String str) {
        try {
            this.client.setClientVersion(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Reads the login message text. setLoginMessage below writes through a differently named
     * client setter.
     */
    public String getLoginMessageText() {
        return this.client.getLoginMessageText();
    }

    public void setLoginMessage(String str) {
        try {
            this.client.setLoginMessage(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's charset. setKeyText encodes with getCharsetName, a separate client
     * accessor.
     */
    public String getCharset() {
        return this.client.getCharset();
    }

    public void setCharset(String str) {
        try {
            this.client.setCharset(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getServerBanner() {
        return this.client.getServerBanner();
    }

    public void setServerBanner(String str) {
        try {
            this.client.setServerBanner(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public boolean isVerbose() {
        return this.client.isVerbose();
    }

    public void setVerbose(boolean z) {
        try {
            this.client.setVerbose(z);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Counts the client's response headers. The getAuthenticationName and getAuthenticationValue
     * methods and their setters index into the same collection and cast each element to NamedText.
     */
    public int getAuthenticationEntryCount() {
        return this.client.getResponseHeaders().size();
    }

    /**
     * Reads the name of the NamedText at index i. No range check is made here.
     */
    public String getAuthenticationName(int i) {
        return ((NamedText) this.client.getResponseHeaders().elementAt(i)).getName();
    }

    /**
     * Changes the NamedText at index i in place. Nothing is added or removed, so only entries
     * already in the collection can be changed.
     */
    public void setAuthenticationName(int i, String str) {
        try {
            ((NamedText) this.client.getResponseHeaders().elementAt(i)).setName(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the text part of the NamedText at index i, the part that setAuthenticationValue
     * writes.
     */
    public String getAuthenticationValue(int i) {
        return ((NamedText) this.client.getResponseHeaders().elementAt(i)).getText();
    }

    public void setAuthenticationValue(int i, String str) {
        try {
            ((NamedText) this.client.getResponseHeaders().elementAt(i)).setText(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes null to the client's setProxy. The add methods below do not append; each hands
     * setProxy one new ProxySettings, so the most recent call decides which object the proxy
     * accessors use.
     */
    public void clearAuthenticationEntries() {
        try {
            this.client.setProxy(null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Installs a default ProxySettings, replacing whatever setProxy held before.
     */
    public void addAuthenticationEntry() {
        try {
            this.client.setProxy(new ProxySettings());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Builds ProxySettings from a string and an int in the given order and installs it as the
     * client's proxy.
     */
    public void addAuthenticationEntryWithType(String str, int i) {
        try {
            this.client.setProxy(new ProxySettings(str, i));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Four-argument form: a string, an int, then two strings, passed unchanged to ProxySettings
     * and then to setProxy.
     */
    public void addAuthenticationEntryFull(String str, int i, String str2, String str3) {
        try {
            this.client.setProxy(new ProxySettings(str, i, str2, str3));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * This getter and the other proxy-backed accessors below call getProxy() with no null check.
     * They act on the ProxySettings most recently installed by one of the add methods.
     */
    public int getAuthenticationMethodCode() {
        return this.client.getProxy().getAuthScheme();
    }

    /**
     * Six codes, 0 to 5, have names. Code 3 is NONE, 4 is NTLM, and 6 or any negative code throws;
     * the exception leaves as WrappedDriverException.
     */
    public String getAuthenticationMethod() {
        try {
            int authenticationMethodCode = getAuthenticationMethodCode();
            switch (authenticationMethodCode) {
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
                    throw new SqlException("The Enum value '" + authenticationMethodCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Writes the proxy's auth scheme without a range check. getAuthenticationMethod rejects an
     * unnamed code only when it reads it back.
     */
    public void setAuthenticationMethodCode(int i) {
        try {
            this.client.getProxy().setAuthScheme(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getAuthenticationMethod. "ntlm" stores 4 and "none" stores 3,
     * while null or an unknown name throws, wrapped as WrappedDriverException.
     */
    public void setAuthenticationMethod(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("BASIC")) {
                setAuthenticationMethodCode(0);
            } else if (str.equalsIgnoreCase("DIGEST")) {
                setAuthenticationMethodCode(1);
            } else if (str.equalsIgnoreCase("PROPRIETARY")) {
                setAuthenticationMethodCode(2);
            } else if (str.equalsIgnoreCase("NONE")) {
                setAuthenticationMethodCode(3);
            } else if (str.equalsIgnoreCase("NTLM")) {
                setAuthenticationMethodCode(4);
            } else if (str.equalsIgnoreCase("NEGOTIATE")) {
                setAuthenticationMethodCode(5);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Backed by the proxy's auto-detect flag, which setAuthRetryAllowed writes.
     */
    public boolean isAuthRetryAllowed() {
        return this.client.getProxy().isAutoDetect();
    }

    public void setAuthRetryAllowed(boolean z) {
        try {
            this.client.getProxy().setAutoDetect(z);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the proxy's password field, the value setAuthenticationLabel writes.
     */
    public String getAuthenticationLabel() {
        return this.client.getProxy().getPassword();
    }

    public void setAuthenticationLabel(String str) {
        try {
            this.client.getProxy().setPassword(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the proxy's port as an int. setAuthenticationRetryCount writes the same field.
     */
    public int getAuthenticationRetryCount() {
        return this.client.getProxy().getPort();
    }

    public void setAuthenticationRetryCount(int i) {
        try {
            this.client.getProxy().setPort(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the proxy's host, the value setAuthenticationSecret writes.
     */
    public String getAuthenticationSecret() {
        return this.client.getProxy().getHost();
    }

    public void setAuthenticationSecret(String str) {
        try {
            this.client.getProxy().setHost(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Raw fallback-scheme code from the proxy, named by getRetryPolicy.
     */
    public int getRetryPolicyCode() {
        return this.client.getProxy().getFallbackScheme();
    }

    /**
     * Code 0 is handled before the switch and 1 to 3 inside it, so 0 to 3 are the named range. 2
     * gives NEVER, 3 gives TUNNEL, and 4 throws.
     */
    public String getRetryPolicy() {
        try {
            int retryPolicyCode = getRetryPolicyCode();
            if (retryPolicyCode == 0) {
                return "AUTOMATIC";
            }
            switch (retryPolicyCode) {
                case 1:
                    return "ALWAYS";
                case 2:
                    return "NEVER";
                case 3:
                    return "TUNNEL";
                default:
                    throw new SqlException("The Enum value '" + retryPolicyCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setRetryPolicyCode(int i) {
        try {
            this.client.getProxy().setFallbackScheme(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getRetryPolicy. "automatic" stores 0 and "tunnel" stores 3,
     * while null or an unknown name throws, wrapped as WrappedDriverException.
     */
    public void setRetryPolicy(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("AUTOMATIC")) {
                setRetryPolicyCode(0);
            } else if (str.equalsIgnoreCase("ALWAYS")) {
                setRetryPolicyCode(1);
            } else if (str.equalsIgnoreCase("NEVER")) {
                setRetryPolicyCode(2);
            } else if (str.equalsIgnoreCase("TUNNEL")) {
                setRetryPolicyCode(3);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the proxy's user field, which setRetryPolicyLabel writes.
     */
    public String getRetryPolicyLabel() {
        return this.client.getProxy().getUser();
    }

    public void setRetryPolicyLabel(String str) {
        try {
            this.client.getProxy().setUser(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Removes the single query-parameter element at index i. Unlike the client-calling setters,
     * this method and the three after it have no SqlException catch, so any exception from the
     * collection reaches the caller as is.
     */
    public void clearHeaders(int i) {
        this.client.getQueryParams().removeElementAt(i);
    }

    /**
     * Empties the query-parameter collection that getHeaderCount measures.
     */
    public void clearAllHeaders() {
        this.client.getQueryParams().clear();
    }

    /**
     * Appends a default SortKey. Its two parts can then be filled in through setHeaderName and
     * setHeaderValue at index getHeaderCount() - 1; after two adds on an empty collection, that
     * index is 1.
     */
    public void addHeader() {
        this.client.getQueryParams().add(new SortKey());
    }

    /**
     * Appends a SortKey built from the two strings in the order given.
     */
    public void addHeader(String str, String str2) {
        this.client.getQueryParams().add(new SortKey(str, str2));
    }

    public int getHeaderCount() {
        return this.client.getQueryParams().size();
    }

    /**
     * A header's name and value are the left and right parts of the SortKey at index i. Each
     * element is cast to SortKey before it is read.
     */
    public String getHeaderName(int i) {
        return ((SortKey) this.client.getQueryParams().elementAt(i)).getLeft();
    }

    /**
     * Changes the left part of an existing SortKey in place. Unlike the add and remove methods
     * above, this call wraps SqlException.
     */
    public void setHeaderName(int i, String str) {
        try {
            ((SortKey) this.client.getQueryParams().elementAt(i)).setLeft(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getHeaderValue(int i) {
        return ((SortKey) this.client.getQueryParams().elementAt(i)).getRight();
    }

    public void setHeaderValue(int i, String str) {
        try {
            ((SortKey) this.client.getQueryParams().elementAt(i)).setRight(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's remote id, which setCustomCommand writes.
     */
    public String getCustomCommandText() {
        return this.client.getRemoteId();
    }

    public void setCustomCommand(String str) {
        try {
            this.client.setRemoteId(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's remote path, the value setCustomText writes.
     */
    public String getRemotePath() {
        return this.client.getRemotePath();
    }

    public void setCustomText(String str) {
        try {
            this.client.setRemotePath(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns whatever array the client holds as its content. No copy is made in this method.
     */
    public byte[] getKeyData() {
        return this.client.getContent();
    }

    /**
     * Clones the caller's array before storing it, so later writes to bArr do not reach the stored
     * content. A null array is passed on as null.
     */
    public void setKeyData(byte[] bArr) {
        try {
            this.client.setContent(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes the array and the two ints to TextCodec.copySlice and stores that result, rather than
     * cloning the array here.
     */
    public void setKeyData(byte[] bArr, int i, int i2) {
        try {
            this.client.setContent(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Encodes the string with the client's charset name through TextCodec.getBytesCharset. The
     * certificate-holder Text setters below use String.getBytes(), which encodes with the platform
     * default charset.
     */
    public void setKeyText(String str) {
        try {
            this.client.setContent(TextCodec.getBytesCharset(str, this.client.getCharsetName()));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's children page link, the value setKeyPassphrase writes.
     */
    public String getKeyPassphrase() {
        return this.client.getChildrenPageLink();
    }

    public void setKeyPassphrase(String str) {
        try {
            this.client.setChildrenPageLink(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Removes the resource at index i. The no-argument overload below empties the whole
     * collection, and neither method catches SqlException.
     */
    public void clearKeyEntries(int i) {
        this.client.getResources().removeElementAt(i);
    }

    public void clearKeyEntries() {
        this.client.getResources().clear();
    }

    /**
     * Appends a default ConnectionSettings8 at index getKeyEntryCount()-1.
     */
    public void addKeyEntry() {
        this.client.getResources().add(new ConnectionSettings8());
    }

    /**
     * Size of the client's resource collection. The getKeyEntry and setEntry accessors index into
     * it and cast each element to ConnectionSettings8.
     */
    public int getKeyEntryCount() {
        return this.client.getResources().size();
    }

    /**
     * Returns the entry's type as an int.
     */
    public int getKeyEntryLength(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getType();
    }

    /**
     * Reads the entry's description. setKeyEntryPath writes the entry's path instead, and
     * getKeyEntryAlias returns that path.
     */
    public String getKeyEntryPath(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getDescription();
    }

    /**
     * Reads the enabled flag of entry i. No method in this class sets it.
     */
    public boolean isKeyEntryEnabled(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).isEnabled();
    }

    public String getKeyEntryAlias(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getPath();
    }

    /**
     * Writes the entry's path, which getKeyEntryAlias reads back.
     */
    public void setKeyEntryPath(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setPath(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntryOwnerUrl(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getUrl();
    }

    public String getKeyEntryHost(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getHost();
    }

    public String getKeyEntryHash(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getHash();
    }

    /**
     * Returns the entry's hash-algorithm int, which setKeyEntryMode writes.
     */
    public int getKeyEntryHashAlgorithm(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getHashAlgorithm();
    }

    /**
     * Sets the hash algorithm of entry i to i2. The index comes first and the new value second.
     */
    public void setKeyEntryMode(int i, int i2) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setHashAlgorithm(i2);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntrySalt(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getSalt();
    }

    /**
     * Writes the entry's salt, read back by getKeyEntrySalt.
     */
    public void setEntrySalt(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setSalt(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntryIv(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getIv();
    }

    public String getKeyEntryKey(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getKey();
    }

    public String getKeyEntryTag(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getTag();
    }

    /**
     * Writes the entry's tag, the value getKeyEntryTag returns.
     */
    public void setEntryTag(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setTag(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntryCipher(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getCipher();
    }

    /**
     * Writes the entry's cipher string, returned by getKeyEntryCipher.
     */
    public void setEntryCipher(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setCipher(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntryMac(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getMac();
    }

    /**
     * Writes the entry's MAC string, returned by getKeyEntryMac.
     */
    public void setEntryMac(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setMac(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyEntryKeyDerivation(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getKeyDerivation();
    }

    /**
     * Writes the entry's key-derivation string, returned by getKeyEntryKeyDerivation.
     */
    public void setEntryKeyDerivation(int i, String str) {
        try {
            ((ConnectionSettings8) this.client.getResources().elementAt(i)).setKeyDerivation(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the entry's timestamp as the raw long stored in ConnectionSettings8.
     */
    public long getKeyEntryTimestamp(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getTimestamp();
    }

    /**
     * Returns the entry's count field.
     */
    public int getKeyEntryFlags(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getCount();
    }

    /**
     * Returns the entry's signature string.
     */
    public String getKeyEntryNote(int i) {
        return ((ConnectionSettings8) this.client.getResources().elementAt(i)).getSignature();
    }

    /**
     * Returns the client's upload URL, the value setUploadUrl writes.
     */
    public String getUploadUrl() {
        return this.client.getUploadUrl();
    }

    public void setUploadUrl(String str) {
        try {
            this.client.setUploadUrl(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's search page link, the value setSearchPageLink writes.
     */
    public String getSearchPageLink() {
        return this.client.getSearchPageLink();
    }

    public void setSearchPageLink(String str) {
        try {
            this.client.setSearchPageLink(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Sets the key material to null. The add variants below each replace it with a single new
     * CertificateHolder instead of appending.
     */
    public void clearFilters() {
        try {
            this.client.setKeyMaterial((CertificateHolder) null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Installs an empty CertificateHolder as the key material. The getPrivateKey accessors then
     * read and write that object.
     */
    public void addFilter() {
        try {
            this.client.setKeyMaterial(new CertificateHolder());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Builds the holder from a single string and installs it as key material.
     */
    public void addFilterText(String str) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(str));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Clones the array before building the holder, so the holder receives a copy and not bArr
     * itself. A null array stays null.
     */
    public void addFilterBytes(byte[] bArr) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(bArr != null ? bArr.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * String-only form: a type code, then three strings, all passed to CertificateHolder
     * unchanged.
     */
    public void addFilterWithMask(int i, String str, String str2, String str3) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, str, str2, str3));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Adds a fourth string to the form above and passes all five arguments to CertificateHolder
     * unchanged.
     */
    public void addFilterFull(int i, String str, String str2, String str3, String str4) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, str, str2, str3, str4));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The trailing byte array is cloned when it is non-null. The int and the two strings pass
     * through as given.
     */
    public void addFilterBytesMask(int i, String str, String str2, byte[] bArr) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, str, str2, bArr != null ? bArr.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Here the byte array is the second argument; it is cloned before use, and the two strings
     * follow it.
     */
    public void addFilterBytesAlt(int i, byte[] bArr, String str, String str2) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, str2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void addFilterBytesFull(int i, byte[] bArr, String str, String str2, String str3) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, str2, str3));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Each of the two byte arrays is cloned separately when it is non-null, so either may be null
     * without affecting the other.
     */
    public void addFilterBytesPair(int i, byte[] bArr, String str, byte[] bArr2) {
        try {
            this.client.setKeyMaterial(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, bArr2 != null ? bArr2.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The getPrivateKey accessors read the CertificateHolder installed by clearFilters or the
     * addFilter methods, each time through getKeyMaterial.
     */
    public String getPrivateKeyFile() {
        return this.client.getKeyMaterial().getFile();
    }

    /**
     * Returns the holder's data array without making a copy here.
     */
    public byte[] getPrivateKeyData() {
        return this.client.getKeyMaterial().getData();
    }

    /**
     * Clones the array before handing it to the holder, so the caller can reuse bArr afterwards.
     */
    public void setPrivateKeyData(byte[] bArr) {
        try {
            this.client.getKeyMaterial().setData(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes the array and the two ints to TextCodec.copySlice and stores its result as the
     * holder's data.
     */
    public void setPrivateKeyData(byte[] bArr, int i, int i2) {
        try {
            this.client.getKeyMaterial().setData(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Uses String.getBytes() with the platform default charset. A null str throws
     * NullPointerException, which the SqlException catch does not intercept.
     */
    public void setPrivateKeyText(String str) {
        try {
            this.client.getKeyMaterial().setData(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the holder's password field. This class has no matching setter for it.
     */
    public String getPrivateKeyPassword() {
        return this.client.getKeyMaterial().getPassword();
    }

    public String getPrivateKeyAlias() {
        return this.client.getKeyMaterial().getAlias();
    }

    /**
     * Writes the holder's alias, the value getPrivateKeyAlias returns.
     */
    public void setPrivateKeyAlias(String str) {
        try {
            this.client.getKeyMaterial().setAlias(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrivateKeyAlgorithm() {
        return this.client.getKeyMaterial().getAlgorithm();
    }

    public String getPrivateKeyType() {
        return this.client.getKeyMaterial().getType();
    }

    public String getPrivateKeyFingerprint() {
        return this.client.getKeyMaterial().getFingerprint();
    }

    /**
     * Writes the holder's fingerprint string, which getPrivateKeyFingerprint reads back.
     */
    public void setPrivateKeyFingerprint(String str) {
        try {
            this.client.getKeyMaterial().setFingerprint(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrivateKeyHost() {
        return this.client.getKeyMaterial().getHost();
    }

    public boolean isPrivateKeyEnabled() {
        return this.client.getKeyMaterial().isEnabled();
    }

    public String getPrivateKeyComment() {
        return this.client.getKeyMaterial().getComment();
    }

    public String getPrivateKeyOwner() {
        return this.client.getKeyMaterial().getOwner();
    }

    public String getPrivateKeyGroup() {
        return this.client.getKeyMaterial().getGroup();
    }

    public void setPrivateKeyGroup(String str) {
        try {
            this.client.getKeyMaterial().setGroup(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the holder's permission as an int.
     */
    public int getPrivateKeyPermission() {
        return this.client.getKeyMaterial().getPermission();
    }

    public String getPrivateKeyValue() {
        return this.client.getKeyMaterial().getValue();
    }

    public String getPrivateKeyLabel() {
        return this.client.getKeyMaterial().getLabel();
    }

    /**
     * Returns the holder's bytes field, which is separate from the data field that
     * getPrivateKeyData reads.
     */
    public byte[] getPrivateKeyBytes() {
        return this.client.getKeyMaterial().getBytes();
    }

    /**
     * Clones the array before storing it as the holder's bytes. A null array stays null.
     */
    public void setPrivateKeyBytes(byte[] bArr) {
        try {
            this.client.getKeyMaterial().setBytes(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setPrivateKeyBytes(byte[] bArr, int i, int i2) {
        try {
            this.client.getKeyMaterial().setBytes(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Same platform-default encoding and null behaviour as setPrivateKeyText, but the result goes
     * to the bytes field.
     */
    public void setPrivateKeyBytesText(String str) {
        try {
            this.client.getKeyMaterial().setBytes(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getPrivateKeyNote() {
        return this.client.getKeyMaterial().getNote();
    }

    /**
     * Writes the holder's note, returned by getPrivateKeyNote.
     */
    public void setPrivateKeyNote(String str) {
        try {
            this.client.getKeyMaterial().setNote(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Raw store-type code of the key-material holder, which getKeyStoreType turns into a name.
     */
    public int getKeyStoreTypeCode() {
        return this.client.getKeyMaterial().getTypeCode();
    }

    /**
     * Codes 0 to 22 have names, and 99 maps to AUTO, which is tested before the switch; 23 to 98
     * and any other value throw. For example, 4 gives JKSFILE, 99 gives AUTO and 50 fails.
     */
    public String getKeyStoreType() {
        try {
            int keyStoreTypeCode = getKeyStoreTypeCode();
            if (keyStoreTypeCode == 99) {
                return "AUTO";
            }
            switch (keyStoreTypeCode) {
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
                default:
                    throw new SqlException("The Enum value '" + keyStoreTypeCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Writes the holder's type code without a range check. getKeyStoreType reports an unnamed code
     * only when it reads it.
     */
    public void setKeyStoreTypeCode(int i) {
        try {
            this.client.getKeyMaterial().setTypeCode(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getKeyStoreType. "jksfile" stores 4 and "auto" stores 99, while
     * null or an unknown name throws, wrapped as WrappedDriverException.
     */
    public void setKeyStoreType(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("USER")) {
                setKeyStoreTypeCode(0);
            } else if (str.equalsIgnoreCase("MACHINE")) {
                setKeyStoreTypeCode(1);
            } else if (str.equalsIgnoreCase("PFXFILE")) {
                setKeyStoreTypeCode(2);
            } else if (str.equalsIgnoreCase("PFXBLOB")) {
                setKeyStoreTypeCode(3);
            } else if (str.equalsIgnoreCase("JKSFILE")) {
                setKeyStoreTypeCode(4);
            } else if (str.equalsIgnoreCase("JKSBLOB")) {
                setKeyStoreTypeCode(5);
            } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
                setKeyStoreTypeCode(6);
            } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
                setKeyStoreTypeCode(7);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setKeyStoreTypeCode(8);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setKeyStoreTypeCode(9);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setKeyStoreTypeCode(10);
            } else if (str.equalsIgnoreCase("P7BFILE")) {
                setKeyStoreTypeCode(11);
            } else if (str.equalsIgnoreCase("P7BBLOB")) {
                setKeyStoreTypeCode(12);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setKeyStoreTypeCode(13);
            } else if (str.equalsIgnoreCase("PPKFILE")) {
                setKeyStoreTypeCode(14);
            } else if (str.equalsIgnoreCase("PPKBLOB")) {
                setKeyStoreTypeCode(15);
            } else if (str.equalsIgnoreCase("XMLFILE")) {
                setKeyStoreTypeCode(16);
            } else if (str.equalsIgnoreCase("XMLBLOB")) {
                setKeyStoreTypeCode(17);
            } else if (str.equalsIgnoreCase("JWKFILE")) {
                setKeyStoreTypeCode(18);
            } else if (str.equalsIgnoreCase("JWKBLOB")) {
                setKeyStoreTypeCode(19);
            } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
                setKeyStoreTypeCode(20);
            } else if (str.equalsIgnoreCase("BCFKSFILE")) {
                setKeyStoreTypeCode(21);
            } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
                setKeyStoreTypeCode(22);
            } else if (str.equalsIgnoreCase("AUTO")) {
                setKeyStoreTypeCode(99);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * These key-store accessors read the same getKeyMaterial holder as the getPrivateKey
     * accessors. The holder set by clearKeyStore and addKeyStore is a different client property.
     */
    public String getKeyStoreFile() {
        return this.client.getKeyMaterial().getKeyStoreFile();
    }

    public void setKeyStoreFile(String str) {
        try {
            this.client.getKeyMaterial().setKeyStoreFile(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the holder's key-store password. This class has no matching setter.
     */
    public String getKeyStorePassword() {
        return this.client.getKeyMaterial().getKeyStorePassword();
    }

    public String getKeyStoreAlias() {
        return this.client.getKeyMaterial().getKeyAlias();
    }

    public String getKeyStoreEntry() {
        return this.client.getKeyMaterial().getKeyEntry();
    }

    public String getKeyStoreLabel() {
        return this.client.getKeyMaterial().getKeyLabel();
    }

    public String getKeyStorePath() {
        return this.client.getKeyMaterial().getKeyPath();
    }

    /**
     * Writes the holder's key-store path. getKeyStorePath returns the holder's key path through
     * getKeyPath.
     */
    public void setKeyStorePath(String str) {
        try {
            this.client.getKeyMaterial().setKeyStorePath(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the holder's key-store count, the int that setKeyStoreCount writes.
     */
    public int getKeyStoreCount() {
        return this.client.getKeyMaterial().getKeyStoreCount();
    }

    public void setKeyStoreCount(int i) {
        try {
            this.client.getKeyMaterial().setKeyStoreCount(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getKeyStoreHost() {
        return this.client.getKeyMaterial().getKeyStoreHost();
    }

    /**
     * Passes null to the client's setPrivateKey. The addKeyStore overloads below each install one
     * new CertificateHolder through setPrivateKey, replacing the old one rather than appending.
     */
    public void clearKeyStore() {
        try {
            this.client.setPrivateKey((CertificateHolder) null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Installs an empty CertificateHolder through setPrivateKey.
     */
    public void addKeyStoreEntry() {
        try {
            this.client.setPrivateKey(new CertificateHolder());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void addKeyStore(String str) {
        try {
            this.client.setPrivateKey(new CertificateHolder(str));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Clones the array before building the holder; a null array stays null.
     */
    public void addKeyStore(byte[] bArr) {
        try {
            this.client.setPrivateKey(new CertificateHolder(bArr != null ? bArr.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Passes a type code and three strings to CertificateHolder unchanged and installs the result
     * through setPrivateKey.
     */
    public void addKeyStore(int i, String str, String str2, String str3) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, str, str2, str3));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void addKeyStore(int i, String str, String str2, String str3, String str4) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, str, str2, str3, str4));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The trailing byte array is cloned when it is non-null, and the other arguments pass through
     * as given.
     */
    public void addKeyStore(int i, String str, String str2, byte[] bArr) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, str, str2, bArr != null ? bArr.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The byte array is the second argument here; it is cloned before the holder is built.
     */
    public void addKeyStore(int i, byte[] bArr, String str, String str2) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, str2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void addKeyStore(int i, byte[] bArr, String str, String str2, String str3) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, str2, str3));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Both byte arrays are cloned independently, and each one may be null.
     */
    public void addKeyStore(int i, byte[] bArr, String str, byte[] bArr2) {
        try {
            this.client.setPrivateKey(new CertificateHolder(i, bArr != null ? bArr.clone() : null, str, bArr2 != null ? bArr2.clone() : null));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The getCertificate accessors read the holder returned by the client's getCertificate. No
     * method in this class installs or replaces that holder.
     */
    public String getCertificateFile() {
        return this.client.getCertificate().getFile();
    }

    public byte[] getCertificateData() {
        return this.client.getCertificate().getData();
    }

    /**
     * Clones the array before storing it as the certificate holder's data.
     */
    public void setCertificateData(byte[] bArr) {
        try {
            this.client.getCertificate().setData(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Stores the result of TextCodec.copySlice for the array and the two ints, instead of a clone
     * made here.
     */
    public void setCertificateData(byte[] bArr, int i, int i2) {
        try {
            this.client.getCertificate().setData(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Encodes with String.getBytes() and the platform default charset. A null str raises
     * NullPointerException, which is not wrapped.
     */
    public void setCertificateText(String str) {
        try {
            this.client.getCertificate().setData(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificatePassword() {
        return this.client.getCertificate().getPassword();
    }

    public String getCertificateAlias() {
        return this.client.getCertificate().getAlias();
    }

    /**
     * Writes the certificate holder's alias, the value getCertificateAlias reads.
     */
    public void setCertificateAlias(String str) {
        try {
            this.client.getCertificate().setAlias(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateAlgorithm() {
        return this.client.getCertificate().getAlgorithm();
    }

    public String getCertificateType() {
        return this.client.getCertificate().getType();
    }

    public String getCertificateFingerprint() {
        return this.client.getCertificate().getFingerprint();
    }

    /**
     * Writes the certificate fingerprint string, returned by getCertificateFingerprint.
     */
    public void setCertificateFingerprint(String str) {
        try {
            this.client.getCertificate().setFingerprint(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateHost() {
        return this.client.getCertificate().getHost();
    }

    public boolean isCertificateEnabled() {
        return this.client.getCertificate().isEnabled();
    }

    public String getCertificateComment() {
        return this.client.getCertificate().getComment();
    }

    public String getCertificateOwner() {
        return this.client.getCertificate().getOwner();
    }

    public String getCertificateGroup() {
        return this.client.getCertificate().getGroup();
    }

    public void setCertificateGroup(String str) {
        try {
            this.client.getCertificate().setGroup(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getCertificatePermission() {
        return this.client.getCertificate().getPermission();
    }

    public String getCertificateValue() {
        return this.client.getCertificate().getValue();
    }

    public String getCertificateLabel() {
        return this.client.getCertificate().getLabel();
    }

    public byte[] getCertificateBytes() {
        return this.client.getCertificate().getBytes();
    }

    /**
     * Clones the array into the certificate holder's bytes field, which is separate from its data
     * field.
     */
    public void setCertificateBytes(byte[] bArr) {
        try {
            this.client.getCertificate().setBytes(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setCertificateBytes(byte[] bArr, int i, int i2) {
        try {
            this.client.getCertificate().setBytes(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Platform-default encoding into the bytes field. A null str throws NullPointerException
     * before the holder is touched.
     */
    public void setCertificateBytesText(String str) {
        try {
            this.client.getCertificate().setBytes(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateNote() {
        return this.client.getCertificate().getNote();
    }

    public void setCertificateNote(String str) {
        try {
            this.client.getCertificate().setNote(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Raw store-type code of the certificate holder, which getCertificateStoreType names.
     */
    public int getCertificateTypeCode() {
        return this.client.getCertificate().getTypeCode();
    }

    /**
     * Uses the same table as getKeyStoreType: 0 to 22 named, 99 as AUTO, and other values
     * throwing. It reads the certificate holder's code instead of the key material's.
     */
    public String getCertificateStoreType() {
        try {
            int certificateTypeCode = getCertificateTypeCode();
            if (certificateTypeCode == 99) {
                return "AUTO";
            }
            switch (certificateTypeCode) {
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
                default:
                    throw new SqlException("The Enum value '" + certificateTypeCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setCertificateTypeCode(int i) {
        try {
            this.client.getCertificate().setTypeCode(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getCertificateStoreType. "pfxfile" stores 2 and "auto" stores
     * 99.
     */
    public void setCertificateStoreType(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("USER")) {
                setCertificateTypeCode(0);
            } else if (str.equalsIgnoreCase("MACHINE")) {
                setCertificateTypeCode(1);
            } else if (str.equalsIgnoreCase("PFXFILE")) {
                setCertificateTypeCode(2);
            } else if (str.equalsIgnoreCase("PFXBLOB")) {
                setCertificateTypeCode(3);
            } else if (str.equalsIgnoreCase("JKSFILE")) {
                setCertificateTypeCode(4);
            } else if (str.equalsIgnoreCase("JKSBLOB")) {
                setCertificateTypeCode(5);
            } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
                setCertificateTypeCode(6);
            } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
                setCertificateTypeCode(7);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setCertificateTypeCode(8);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setCertificateTypeCode(9);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setCertificateTypeCode(10);
            } else if (str.equalsIgnoreCase("P7BFILE")) {
                setCertificateTypeCode(11);
            } else if (str.equalsIgnoreCase("P7BBLOB")) {
                setCertificateTypeCode(12);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setCertificateTypeCode(13);
            } else if (str.equalsIgnoreCase("PPKFILE")) {
                setCertificateTypeCode(14);
            } else if (str.equalsIgnoreCase("PPKBLOB")) {
                setCertificateTypeCode(15);
            } else if (str.equalsIgnoreCase("XMLFILE")) {
                setCertificateTypeCode(16);
            } else if (str.equalsIgnoreCase("XMLBLOB")) {
                setCertificateTypeCode(17);
            } else if (str.equalsIgnoreCase("JWKFILE")) {
                setCertificateTypeCode(18);
            } else if (str.equalsIgnoreCase("JWKBLOB")) {
                setCertificateTypeCode(19);
            } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
                setCertificateTypeCode(20);
            } else if (str.equalsIgnoreCase("BCFKSFILE")) {
                setCertificateTypeCode(21);
            } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
                setCertificateTypeCode(22);
            } else if (str.equalsIgnoreCase("AUTO")) {
                setCertificateTypeCode(99);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateKeyStoreFile() {
        return this.client.getCertificate().getKeyStoreFile();
    }

    /**
     * Writes the certificate holder's key-store file, returned by getCertificateKeyStoreFile.
     */
    public void setCertificateKeyStoreFile(String str) {
        try {
            this.client.getCertificate().setKeyStoreFile(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateKeyStorePassword() {
        return this.client.getCertificate().getKeyStorePassword();
    }

    public String getCertificateKeyAlias() {
        return this.client.getCertificate().getKeyAlias();
    }

    public String getCertificateKeyEntry() {
        return this.client.getCertificate().getKeyEntry();
    }

    public String getCertificateKeyLabel() {
        return this.client.getCertificate().getKeyLabel();
    }

    public String getCertificateKeyPath() {
        return this.client.getCertificate().getKeyPath();
    }

    /**
     * Writes the key-store path. getCertificateKeyPath reads the holder's key path through
     * getKeyPath.
     */
    public void setCertificateKeyStorePath(String str) {
        try {
            this.client.getCertificate().setKeyStorePath(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getCertificateKeyStoreCount() {
        return this.client.getCertificate().getKeyStoreCount();
    }

    /**
     * Writes the certificate holder's key-store count without a range check here.
     */
    public void setCertificateKeyStoreCount(int i) {
        try {
            this.client.getCertificate().setKeyStoreCount(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getCertificateKeyStoreHost() {
        return this.client.getCertificate().getKeyStoreHost();
    }

    /**
     * The getExtraKey accessors mirror the certificate ones but go through the client's
     * getExtraKey. No method here replaces that holder.
     */
    public String getExtraKeyFile() {
        return this.client.getExtraKey().getFile();
    }

    public byte[] getExtraKeyData() {
        return this.client.getExtraKey().getData();
    }

    /**
     * Clones the array before storing it as the extra-key holder's data.
     */
    public void setExtraKeyData(byte[] bArr) {
        try {
            this.client.getExtraKey().setData(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Stores the TextCodec.copySlice result for the array and the two ints.
     */
    public void setExtraKeyData(byte[] bArr, int i, int i2) {
        try {
            this.client.getExtraKey().setData(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Encodes with the platform default charset. A null str throws NullPointerException, which is
     * not wrapped.
     */
    public void setExtraKeyText(String str) {
        try {
            this.client.getExtraKey().setData(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyPassword() {
        return this.client.getExtraKey().getPassword();
    }

    public String getExtraKeyAlias() {
        return this.client.getExtraKey().getAlias();
    }

    /**
     * Writes the extra-key holder's alias, which getExtraKeyAlias reads back.
     */
    public void setExtraKeyAlias(String str) {
        try {
            this.client.getExtraKey().setAlias(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyAlgorithm() {
        return this.client.getExtraKey().getAlgorithm();
    }

    public String getExtraKeyType() {
        return this.client.getExtraKey().getType();
    }

    public String getExtraKeyFingerprint() {
        return this.client.getExtraKey().getFingerprint();
    }

    public void setExtraKeyFingerprint(String str) {
        try {
            this.client.getExtraKey().setFingerprint(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyHost() {
        return this.client.getExtraKey().getHost();
    }

    public boolean isExtraKeyEnabled() {
        return this.client.getExtraKey().isEnabled();
    }

    public String getExtraKeyComment() {
        return this.client.getExtraKey().getComment();
    }

    public String getExtraKeyOwner() {
        return this.client.getExtraKey().getOwner();
    }

    public String getExtraKeyGroup() {
        return this.client.getExtraKey().getGroup();
    }

    public void setExtraKeyGroup(String str) {
        try {
            this.client.getExtraKey().setGroup(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getExtraKeyPermission() {
        return this.client.getExtraKey().getPermission();
    }

    public String getExtraKeyValue() {
        return this.client.getExtraKey().getValue();
    }

    public String getExtraKeyLabel() {
        return this.client.getExtraKey().getLabel();
    }

    public byte[] getExtraKeyBytes() {
        return this.client.getExtraKey().getBytes();
    }

    /**
     * Clones the array into the extra-key holder's bytes field.
     */
    public void setExtraKeyBytes(byte[] bArr) {
        try {
            this.client.getExtraKey().setBytes(bArr != null ? bArr.clone() : null);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setExtraKeyBytes(byte[] bArr, int i, int i2) {
        try {
            this.client.getExtraKey().setBytes(TextCodec.copySlice(bArr, i, i2));
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Platform-default encoding into the bytes field. Null input fails before the holder is
     * reached.
     */
    public void setExtraKeyBytesText(String str) {
        try {
            this.client.getExtraKey().setBytes(str.getBytes());
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyNote() {
        return this.client.getExtraKey().getNote();
    }

    public void setExtraKeyNote(String str) {
        try {
            this.client.getExtraKey().setNote(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Raw store-type code of the extra-key holder.
     */
    public int getExtraKeyTypeCode() {
        return this.client.getExtraKey().getTypeCode();
    }

    /**
     * Uses the same table as getKeyStoreType and getCertificateStoreType: 0 to 22 named, 99 as
     * AUTO, and other values throwing.
     */
    public String getExtraKeyStoreType() {
        try {
            int extraKeyTypeCode = getExtraKeyTypeCode();
            if (extraKeyTypeCode == 99) {
                return "AUTO";
            }
            switch (extraKeyTypeCode) {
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
                default:
                    throw new SqlException("The Enum value '" + extraKeyTypeCode + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public void setExtraKeyTypeCode(int i) {
        try {
            this.client.getExtraKey().setTypeCode(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Case-insensitive inverse of getExtraKeyStoreType. "ppkblob" stores 15 and "auto" stores 99.
     */
    public void setExtraKeyStoreType(String str) {
        try {
            if (str == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (str.equalsIgnoreCase("USER")) {
                setExtraKeyTypeCode(0);
            } else if (str.equalsIgnoreCase("MACHINE")) {
                setExtraKeyTypeCode(1);
            } else if (str.equalsIgnoreCase("PFXFILE")) {
                setExtraKeyTypeCode(2);
            } else if (str.equalsIgnoreCase("PFXBLOB")) {
                setExtraKeyTypeCode(3);
            } else if (str.equalsIgnoreCase("JKSFILE")) {
                setExtraKeyTypeCode(4);
            } else if (str.equalsIgnoreCase("JKSBLOB")) {
                setExtraKeyTypeCode(5);
            } else if (str.equalsIgnoreCase("PEMKEY_FILE")) {
                setExtraKeyTypeCode(6);
            } else if (str.equalsIgnoreCase("PEMKEY_BLOB")) {
                setExtraKeyTypeCode(7);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setExtraKeyTypeCode(8);
            } else if (str.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setExtraKeyTypeCode(9);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setExtraKeyTypeCode(10);
            } else if (str.equalsIgnoreCase("P7BFILE")) {
                setExtraKeyTypeCode(11);
            } else if (str.equalsIgnoreCase("P7BBLOB")) {
                setExtraKeyTypeCode(12);
            } else if (str.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setExtraKeyTypeCode(13);
            } else if (str.equalsIgnoreCase("PPKFILE")) {
                setExtraKeyTypeCode(14);
            } else if (str.equalsIgnoreCase("PPKBLOB")) {
                setExtraKeyTypeCode(15);
            } else if (str.equalsIgnoreCase("XMLFILE")) {
                setExtraKeyTypeCode(16);
            } else if (str.equalsIgnoreCase("XMLBLOB")) {
                setExtraKeyTypeCode(17);
            } else if (str.equalsIgnoreCase("JWKFILE")) {
                setExtraKeyTypeCode(18);
            } else if (str.equalsIgnoreCase("JWKBLOB")) {
                setExtraKeyTypeCode(19);
            } else if (str.equalsIgnoreCase("SECURITY_KEY")) {
                setExtraKeyTypeCode(20);
            } else if (str.equalsIgnoreCase("BCFKSFILE")) {
                setExtraKeyTypeCode(21);
            } else if (str.equalsIgnoreCase("BCFKSBLOB")) {
                setExtraKeyTypeCode(22);
            } else if (str.equalsIgnoreCase("AUTO")) {
                setExtraKeyTypeCode(99);
            } else {
                throw new SqlException("The Enum string value '" + str + "' is invalid.");
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyStoreFile() {
        return this.client.getExtraKey().getKeyStoreFile();
    }

    public void setExtraKeyStoreFile(String str) {
        try {
            this.client.getExtraKey().setKeyStoreFile(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyStorePassword() {
        return this.client.getExtraKey().getKeyStorePassword();
    }

    public String getExtraKeyStoreAlias() {
        return this.client.getExtraKey().getKeyAlias();
    }

    public String getExtraKeyStoreEntry() {
        return this.client.getExtraKey().getKeyEntry();
    }

    public String getExtraKeyStoreLabel() {
        return this.client.getExtraKey().getKeyLabel();
    }

    public String getExtraKeyStorePath() {
        return this.client.getExtraKey().getKeyPath();
    }

    /**
     * Writes the extra-key path. getExtraKeyStorePath reads the holder's key path through
     * getKeyPath.
     */
    public void setExtraKeyStorePath(String str) {
        try {
            this.client.getExtraKey().setKeyStorePath(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public int getExtraKeyStoreCount() {
        return this.client.getExtraKey().getKeyStoreCount();
    }

    public void setExtraKeyStoreCount(int i) {
        try {
            this.client.getExtraKey().setKeyStoreCount(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    public String getExtraKeyStoreHost() {
        return this.client.getExtraKey().getKeyStoreHost();
    }

    /**
     * Returns the client's transfer limit as a long, written by setTransferLimit.
     */
    public long getTransferLimit() {
        return this.client.getTransferLimit();
    }

    public void setTransferLimit(long j) {
        try {
            this.client.setTransferLimit(j);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's timeout value, which the constructor sets to 60.
     */
    public int getTimeoutValue() {
        return this.client.getTimeoutValue();
    }

    /**
     * Passes the int to the client unchecked here, and client rejections come back as
     * WrappedDriverException.
     */
    public void setTimeoutValue(int i) {
        try {
            this.client.setTimeoutValue(i);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's compression flag, which setCompressionEnabled writes.
     */
    public boolean isCompressionEnabled() {
        return this.client.isCompressionEnabled();
    }

    public void setCompressionEnabled(boolean z) {
        try {
            this.client.setCompressionEnabled(z);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's resumeUpload. This method and the action methods after it each make one
     * client call and turn a SqlException from it into WrappedDriverException.
     */
    public void clearAuthentication() {
        try {
            this.client.resumeUpload();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the client's addQueryParam with str as the first argument and str2 as the second.
     */
    public void setCredentials(String str, String str2) {
        try {
            this.client.addQueryParam(str, str2);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the client's header value for the given name. A lookup that raises SqlException
     * surfaces as WrappedDriverException.
     */
    public String getHeaderValueByName(String str) {
        try {
            return this.client.getHeaderValue(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the client's copyItem with the two strings in the order given.
     */
    public void setEnvironmentPair(String str, String str2) {
        try {
            this.client.copyItem(str, str2);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the String that the client's createFolder produces for the given argument.
     */
    public String getEnvironmentValue(String str) {
        try {
            return this.client.createFolder(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the String that the client's createLink produces for the given flag.
     */
    public String getStrictModeStatus(boolean z) {
        try {
            return this.client.createLink(z);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's deleteItem.
     */
    public void clearLocale() {
        try {
            this.client.deleteItem();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's downloadContent.
     */
    public void clearCache() {
        try {
            this.client.downloadContent();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's fetchLatestDelta.
     */
    public void resetConnection() {
        try {
            this.client.fetchLatestDelta();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's fetchDrive.
     */
    public void openConnection() {
        try {
            this.client.fetchDrive();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's fetchItem.
     */
    public void closeConnection() {
        try {
            this.client.fetchItem();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's interrupt.
     */
    public void flushBuffers() {
        try {
            this.client.interrupt();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's listChanges.
     */
    public void startSession() {
        try {
            this.client.listChanges();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's listDrives. getEntryCount and the getEntry accessors read the client's
     * drive list through getDrives.
     */
    public void stopSession() {
        try {
            this.client.listDrives();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's listResources. getKeyEntryCount reads the client's resource collection
     * through getResources.
     */
    public void enableTracing() {
        try {
            this.client.listResources();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's checkCopyStatus.
     */
    public void disableTracing() {
        try {
            this.client.checkCopyStatus();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's getUploadStatus and does not return its result.
     */
    public void resetTracing() {
        try {
            this.client.getUploadStatus();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the client's moveItem with the given string.
     */
    public void setEntryPath(String str) {
        try {
            this.client.moveItem(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's reset. The client object itself stays the same, because the field is
     * never reassigned.
     */
    public void disposeClient() {
        try {
            this.client.reset();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the client's searchItems with the given string.
     */
    public void setKeyEntryPassphrase(String str) {
        try {
            this.client.searchItems(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Calls the client's sendRequest with the three strings in the order given.
     */
    public void connectWithCredentials(String str, String str2, String str3) {
        try {
            this.client.sendRequest(str, str2, str3);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Hands the stream to the client's writeTo. This method neither closes nor flushes the stream.
     */
    public void writeTo(OutputStream outputStream) {
        try {
            this.client.writeTo(outputStream);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Hands the stream to the client's readFrom. This method does not close the stream.
     */
    public void readFrom(InputStream inputStream) {
        try {
            this.client.readFrom(inputStream);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Invokes the client's updateResource.
     */
    public void fetchItemMetadata() {
        try {
            this.client.updateResource();
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Returns the String that the client's uploadFile produces for the given argument.
     */
    public String setFileNamePatternResult(String str) {
        try {
            return this.client.uploadFile(str);
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * The only method that checks client for null before using it. When the field is null the call
     * does nothing.
     */
    public void finishTransfer() {
        try {
            if (this.client != null) {
                this.client.dispose();
            }
        } catch (SqlException e) {
            throw new WrappedDriverException(e);
        }
    }

    /**
     * Forwards the six values unchanged, in the same order, to listener.onEvent. With no listener
     * set, the event is discarded.
     */
    @Override // ResultListener
    public void onSession(String s, String s1, String s2, int i, String s3, String s4) {
        // The field is read at call time, so a listener set through setListener after construction
        // receives this event.
        if (listener != null) {
            listener.onEvent(s, s1, s2, i, s3, s4);
        }
    }

    /**
     * Forwards the level int to listener.onCode when a listener is set.
     */
    @Override // ResultListener
    public void sendLevel(int i) {
        if (listener != null) {
            listener.onCode(i);
        }
    }

    /**
     * Forwards the int and the message to listener.onMessage when a listener is set.
     */
    @Override // ResultListener
    public void sendMessage(int i, String s) {
        if (listener != null) {
            listener.onMessage(i, s);
        }
    }

    /**
     * Passes the flags array reference on without copying it, so any writes the listener makes to
     * the array are visible to the caller that supplied it.
     */
    @Override // ResultListener
    public void onFlags(int i, int i2, boolean[] flags) {
        if (listener != null) {
            listener.onFlags(i, i2, flags);
        }
    }

    /**
     * Forwards the pair to listener.onPair when a listener is set.
     */
    @Override // ResultListener
    public void handlePair(String s, String s1) {
        if (listener != null) {
            listener.onPair(s, s1);
        }
    }

    /**
     * Forwards the int and the two strings to listener.onTriple when a listener is set.
     */
    @Override // ResultListener
    public void sendEntry(int i, String s, String s1) {
        if (listener != null) {
            listener.onTriple(i, s, s1);
        }
    }

    /**
     * Forwards the int, the two longs and the second int to listener.onRange in the same order.
     */
    @Override // ResultListener
    public void sendRange(int i, long l, long l1, int i2) {
        if (listener != null) {
            listener.onRange(i, l, l1, i2);
        }
    }

    /**
     * Forwards all ten values, in order, to listener.onDetail. The long and the boolean keep their
     * positions.
     */
    @Override // ResultListener
    public void onRecord(String s, String s1, String s2, String s3, int i, String s4, String s5, long l, String s6, boolean b) {
        if (listener != null) {
            listener.onDetail(s, s1, s2, s3, i, s4, s5, l, s6, b);
        }
    }

    /**
     * The byte and flag arrays go to listener.onData as the same references, with no copy made
     * here.
     */
    @Override // ResultListener
    public void writeEntry(byte[] bytes, String s, String s1, String s2, boolean[] flags) {
        if (listener != null) {
            listener.onData(bytes, s, s1, s2, flags);
        }
    }

    /**
     * Forwards the single string to listener.onText when a listener is set.
     */
    @Override // ResultListener
    public void writeHeader(String s) {
        if (listener != null) {
            listener.onText(s);
        }
    }

    /**
     * Forwards the int to listener.onStatus when a listener is set.
     */
    @Override // ResultListener
    public void sendSize(int i) {
        if (listener != null) {
            listener.onStatus(i);
        }
    }

    /**
     * Forwards the int, the long, the second int and the byte array reference to listener.onPacket
     * in the same order.
     */
    @Override // ResultListener
    public void sendData(int i, long j, int i2, byte[] bytes) {
        if (listener != null) {
            listener.onPacket(i, j, i2, bytes);
        }
    }
}
