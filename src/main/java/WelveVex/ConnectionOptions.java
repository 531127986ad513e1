/*
 * Holds connection and script-run settings as public fields that callers read and write directly,
 * with a static copy method that duplicates one set field by field. Separately, up to 64 boolean
 * flags live in the static flagBits word, shared by every instance and guarded by lock. setFlag
 * and isFlag both XOR with isDefaultFlag, so they agree on which bit value means true. The static
 * block sets initial flags when the class loads, before any instance exists.
 */
package WelveVex;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ConnectionOptions {
    public String host;
    /**
     * Starts at -1, as does timeout, and the copy carries the value over unchanged.
     */
    public int port = -1;
    public String database;
    public String schema;
    public String serverVersion;
    public boolean useUnicode;
    public String encoding;
    public Hashtable properties;
    public String timeZone;
    public String charset;
    public boolean autoReconnect;
    public boolean useSsl = false;
    public RecordWriter2 sslContext;
    /**
     * copy pushes these in index order, so the copy's stack keeps the same bottom-to-top order.
     */
    public Stack savedStates = new Stack();
    public Vector interceptors = new Vector();
    public String locale;
    public byte[] keyBytes;
    public boolean allowNulls;
    public String trustStore;
    public String tempDir;
    public String clientCert;
    public String keyAlias;
    public String keyPassword;
    public String proxyHost;
    public String logLevel;
    public String authPlugin;
    public String initSql;
    public String profileSql;
    public String loginTimeout;
    public String socketFactory;
    public String sessionVars;
    public String password;
    public String user;
    /** The time limit of a call; -1 leaves it to the callee. */
    public int timeout = -1;
    public boolean readOnly;
    public boolean strict;
    public boolean cachePrepStmts;
    public boolean verifyServer;
    // Options of a script run: where its files are, what it is asked for and how it answers.
    public Object caller;
    public String systemDirectory;
    public String fileName;
    public String documentType;
    public String postKey;
    public String profileSettings;
    public String contextStack;
    public String name;
    public String width;
    public String connectionUrl;
    public String settingsUrl;
    public String sno;
    public String metaLink;
    /** The text of the format options, each entry after a tab. */
    public String logText;
    public byte[] outputBytes;
    public boolean checkEmbeddedScripts;
    public boolean collectResults;
    public boolean cloneItems;
    public boolean copyItems;
    public boolean resetInput;
    public boolean silent;
    public boolean trusted;
    public boolean wrapItems;
    public boolean vertical;
    public boolean forceRefresh;
    public boolean includeMeta;
    /**
     * Static initializers run in text order, so lock and flagBits must stay above the static
     * block; moved below it, lock would still be null when the block synchronizes on it.
     */
    private static final Object lock = new Object();
    // each bit records a flag that differs from its default
    private static long flagBits = 0L;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_DEBUG = 1;
    public static final int FLAG_TRACE = 2;
    public static final int FLAG_PROFILE = 3;
    public static final int FLAG_LOG = 4;
    public static final int FLAG_AUTH = 10;
    public static final int FLAG_OPTION_40 = 40;
    public static final int FLAG_OPTION_41 = 41;
    public static final int FLAG_OPTION_55 = 55;

    /**
     * Strings and most references are shared with the source, and keyBytes and outputBytes go
     * through ByteStrings.copyOf. savedStates, properties and interceptors are new collections that hold
     * the same elements.
     */
    public static ConnectionOptions copy(ConnectionOptions config) {
        // The constructor gives the copy its own properties table and strict set to true; the
        // assignments below then overwrite strict.
        ConnectionOptions copy = new ConnectionOptions();
        
        copy.host = config.host;
        copy.useSsl = config.useSsl;
        copy.sslContext = config.sslContext;
        copy.database = config.database;
        copy.charset = config.charset;
        copy.timeZone = config.timeZone;
        copy.serverVersion = config.serverVersion;
        
        copy.keyBytes = ByteStrings.copyOf(config.keyBytes);
        copy.autoReconnect = config.autoReconnect;
        copy.cachePrepStmts = config.cachePrepStmts;
        copy.password = config.password;
        copy.user = config.user;
        copy.proxyHost = config.proxyHost;
        copy.useUnicode = config.useUnicode;
        copy.encoding = config.encoding;
        copy.allowNulls = config.allowNulls;
        copy.verifyServer = config.verifyServer;
        copy.strict = config.strict;
        copy.sessionVars = config.sessionVars;
        copy.initSql = config.initSql;
        copy.tempDir = config.tempDir;
        copy.trustStore = config.trustStore;
        copy.clientCert = config.clientCert;
        copy.keyAlias = config.keyAlias;
        copy.keyPassword = config.keyPassword;
        copy.profileSql = config.profileSql;
        copy.logLevel = config.logLevel;
        copy.loginTimeout = config.loginTimeout;
        copy.socketFactory = config.socketFactory;
        copy.authPlugin = config.authPlugin;
        copy.locale = config.locale;
        copy.schema = config.schema;
        copy.readOnly = config.readOnly;
        
        copy.port = config.port;
        copy.timeout = config.timeout;
        copy.caller = config.caller;
        copy.systemDirectory = config.systemDirectory;
        copy.fileName = config.fileName;
        copy.documentType = config.documentType;
        copy.postKey = config.postKey;
        copy.profileSettings = config.profileSettings;
        copy.contextStack = config.contextStack;
        copy.name = config.name;
        copy.width = config.width;
        copy.connectionUrl = config.connectionUrl;
        copy.settingsUrl = config.settingsUrl;
        copy.sno = config.sno;
        copy.metaLink = config.metaLink;
        copy.logText = config.logText;
        copy.outputBytes = ByteStrings.copyOf(config.outputBytes);
        copy.checkEmbeddedScripts = config.checkEmbeddedScripts;
        copy.collectResults = config.collectResults;
        copy.cloneItems = config.cloneItems;
        copy.copyItems = config.copyItems;
        copy.resetInput = config.resetInput;
        copy.silent = config.silent;
        copy.trusted = config.trusted;
        copy.wrapItems = config.wrapItems;
        copy.vertical = config.vertical;
        copy.forceRefresh = config.forceRefresh;
        copy.includeMeta = config.includeMeta;
        
        // Stack.get(0) is the bottom element, so pushing from index 0 upward rebuilds the same
        // order.
        for (int i = 0; i < config.savedStates.size(); i++) {
            copy.savedStates.push(config.savedStates.get(i));
        }
        
        // config.properties must be non-null. Its entries are put into the copy's own table, so
        // later puts on either table do not affect the other.
        for (Enumeration keys = config.properties.keys(); keys.hasMoreElements();) {
            Object o = keys.nextElement();
            copy.properties.put(o, config.properties.get(o));
        }
        
        copy.interceptors.addAll(config.interceptors);
        
        return copy;
    }
    
    /**
     * Indexes of 64 and above are ignored. A negative index is not checked here.
     */
    public static void setFlag(int index, boolean value) {
        if (index >= 64) {
            return;
        }
        
        synchronized (lock) {
            // Example for flag 2, whose isDefaultFlag is false: setFlag(2, false) gives false ^
            // false = false, so bit 2 is set, and isFlag(2) then reads false. For flag 1,
            // setFlag(1, true) gives true ^ true = false, so bit 1 is set, and isFlag(1) reads
            // true.
            if (value ^ isDefaultFlag(index)) {
                flagBits &= (1L << index ^ 0xFFFFFFFFFFFFFFFFL);
            } else {
                flagBits |= 1L << index;
            } 
        } 
    }
    
    public static boolean isFlag(int index) {
        // Indexes of 64 and above always read false, whatever their bits.
        if (index >= 64) {
            return false;
        }
        
        // With no bits set, the flags that isDefaultFlag names (0 and 1) read false and all others
        // read true; SchemaResolver and the static block below turn flags off from that start.
        return ((flagBits >> index & 0x1L) == 0L ^ isDefaultFlag(index));
    }
    
    /**
     * Only indexes 0 and 1 return true; every other index, in range or not, returns false.
     */
    private static boolean isDefaultFlag(int index) {
        if (index >= 64) {
            return false;
        }
        
        if (index == 1) {
            return true;
        }
        
        return (index == 0);
    }
    
    static {
        // Anything thrown inside is caught, so class loading goes on with whichever flags were
        // already set.
        synchronized (lock) {
            try {
                // enable debugging when the JVM runs with a JDWP agent
                if (StringUtil2.contains(ManagementFactory.getRuntimeMXBean().getInputArguments().toString(), "-agentlib:jdwp", true)) {
                    setFlag(1, true);
                }
                
                // Flags 2, 3 and 10 read true with no bits set, so these calls set their bits and
                // make them read false.
                setFlag(10, false);
                setFlag(2, false);
                setFlag(3, false);
            } catch (Throwable e) {}
        } 
    }
    
    public ConnectionOptions() {
        this.properties = new Hashtable();
        this.strict = true;
    }
}
