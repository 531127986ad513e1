/*
 * Holds one provider session: its settings and connection URLs, a script event queue, a trace
 * logger built on that queue and a type locator, plus static settings shared by all sessions. The
 * constructor reads the settings profile and overwrites those static flags, so a later session's
 * profile overrides what an earlier one set. execute turns a request into a ScriptExecutionContext
 * wrapped in a ProcedureInvoker; the bindInput methods then fill its _input item and reapply the
 * _meta link. A static command registry keeps types, parameters and results in three parallel
 * vectors that share one index.
 */
package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ProviderSession
{
	static final String EMPTY = "";
	static final String CACHE_EXTENSION = ".cache";
	static final String TYPE_X = "x";
	
	static final String LOCAL_CACHE_URL = "rsbcache://local/";

	public static final String API_VERSION = "v2";
	/**
	 * Marker value for sno until code in this package assigns one; execute copies whatever sno
	 * holds into the context options.
	 */
	static final String INVALID_SNO = "INVALID_UNDEFINED_SNO";
	
    public static final String NAMESPACE_URI = "http://www.vendor.example/ns?RsbOps/" + API_VERSION + "/";
    public static final String ANONYMOUS_NAMESPACE_URI = "http://www.vendor.example/ns?RsbOps/" + API_VERSION + "/anonymous/";
	
	/**
	 * Static, so each constructor call rewrites it for every session in the process.
	 */
	public static boolean useNativeCaller = false;
	public static String stringSetting1 = EMPTY;
	public static String stringSetting2 = EMPTY;
	public static String stringSetting3 = EMPTY;
	public static String stringSetting4 = EMPTY;
	public static String stringSetting5 = EMPTY;
	public static String stringSetting6 = EMPTY;
	public static String stringSetting7 = EMPTY;
	public static String stringSetting8 = EMPTY;
	public static String stringSetting9 = EMPTY;
	public static boolean parseQuerystringForPost = true;
	private static Set pendingSet = null;
	private File[] tempFiles = null;
	
	public static String platform = "Java";

	/** Script paths of the user-written authentication and authorization handlers; null runs none. */
	public static String authenticationHandler = null;
	public static String authorizationHandler = null;
	/** Script paths that locate an item missing from disk (Utils.resolveItemPath) and that read an item kept in a database (Utils.fetchDatabaseScriptData); null runs none. */
	public static String pathResolverScript = null;
	public static String databaseScript = null;
	/** Script path of the event queued when another queued event fails (ScriptEventQueue); null or empty queues none. */
	public static String errorEventScript = null;

	/** The application's root and binary directories, as the _about item reports them; null when the host names none. */
	public String appRoot = null;
	public String appBin = null;
	/** The site's URL that script lists advertise (ScriptListOperation); null when the host names none. */
	public String siteUrl = null;

	private String settingsUrl = null;
	private String connectionUrl = null;
	private TraceLogger traceLogger = null;
	private ScriptEventQueue scriptQueue = null;
	/**
	 * Package-visible so other classes in the package can set it before execute copies it into the
	 * options.
	 */
	String sno = INVALID_SNO;
	private int retryCount = 0;

	private TypeLocator typeLocator = null;	
	
	/**
	 * commandTypes, commandParams and commandResults must always grow together: registerCommand
	 * adds one entry to each, so index i refers to the same command in all three.
	 */
	private static Hashtable registry = new Hashtable();
	private static Vector<Visitable2> commandTypes = new Vector<Visitable2>();
	private static Vector<MetadataTable[]> commandParams = new Vector<MetadataTable[]>();
	private static Vector<MetadataTable> commandResults = new Vector<MetadataTable>();
	
	public ProviderSession(String settingsUrl, String connectionUrl) throws DatabaseException {
		// A null settings URL becomes the empty string so ProfileSettings and execute always get a
		// non-null value.
		this.settingsUrl = (settingsUrl == null) ? EMPTY : settingsUrl;
		this.connectionUrl = connectionUrl;

		ProfileSettings profile = new ProfileSettings(this.settingsUrl);
		// The queue is built first because the trace logger takes it, and the type locator in turn
		// takes the logger.
		scriptQueue = new ScriptEventQueue(this);
		traceLogger = new TraceLogger(scriptQueue);
		typeLocator = new LibraryTypeLocator(this.connectionUrl, traceLogger);
		
		// Each option is read from the profile, with CloudMetadata.parseUrl for the same key as
		// the fallback argument.
		String useNative = StringUtil2.valueOrDefault(profile.getValue("use_native_java_caller"), CloudMetadata.parseUrl("use_native_java_caller"));
		useNativeCaller = "true".equalsIgnoreCase(useNative);
		String platformProvider = StringUtil2.valueOrDefault(profile.getValue("platform"), CloudMetadata.parseUrl("platform"));
		if (platformProvider != null) {
			// This one platform value forces useNativeCaller on, whatever use_native_java_caller
			// said; any non-null platform value also replaces the static platform.
			if (platformProvider.equalsIgnoreCase("google_app_engine")) {
				useNativeCaller = true;
			}
			platform = platformProvider;
		}
		String useManagedSecurityApi = StringUtil2.valueOrDefault(profile.getValue("use_managed_security_api"), CloudMetadata.parseUrl("use_managed_security_api"));
		if (!StringUtil2.isNullOrEmpty(useManagedSecurityApi)) {
			ComponentConfig config = new ComponentConfig();
			// Passed on as a single "UseManagedSecurityAPI=<value>" config line; an empty or
			// missing value leaves the config untouched.
			config.config("UseManagedSecurityAPI=" + useManagedSecurityApi);
		}
		{
			String parseQs = StringUtil2.valueOrDefault(profile.getValue("parse_querystring_for_post_request"), CloudMetadata.parseUrl("parse_querystring_for_post_request"));
			// Changed only when the option has a value; a value toBoolean cannot read falls back
			// to true.
			if (!StringUtil2.isNullOrEmpty(parseQs)) parseQuerystringForPost = StringUtil2.toBoolean(parseQs, true);
		}
	}
	
	public TypeLocator getTypeLocator() {
		return typeLocator;
	}
	
	public String getSettingsUrl() {
		return settingsUrl;
	}
	
	public String getConnectionUrl() {
		return connectionUrl;
	}
	
	public TraceLogger getTraceLogger() {
		return traceLogger;
	}
	
	public ScriptEventQueue getScriptQueue() {
		return scriptQueue;
	}
	
	public void logMessage(String message) {
		// Hands the message to the script queue's cancel; does nothing after release has cleared
		// the queue.
		if (scriptQueue != null) scriptQueue.cancel(message);
	}

	
	public RecordStore execute(ResponseHandler handler, OutputStream is, OutputStream os, ClassResolver2 classResolver, int operation) {
		RecordStore proc = null;
		ScriptExecutionContext conn = new ScriptExecutionContext(this, handler, is, os, classResolver, operation);
		SessionContext2 client = SessionContextHolder.get();
		// Request-derived data is added only when the current thread has a session context with
		// options, and never for operation 8.
		if (client != null && client.getOptions() != null && operation != 8) {
			applyMetaLink(conn);
			String httpMethod = client.getOptions().getHttpMethod().toLowerCase();
			String httpMethodXHeader = client.getOptions().getHeaderValue("X-HTTP-Method");
			// a POST may carry the real verb in the X-HTTP-Method header
			if (httpMethod.equalsIgnoreCase("post") && httpMethodXHeader != null) {
				conn.currentData().setRaw("data:httpmethod", httpMethodXHeader.toLowerCase());
			} else {
				conn.currentData().setRaw("data:httpmethod", httpMethod.toLowerCase());
			}
			String userAgent = client.getOptions().getHeaderValue("User-Agent");
			if (userAgent != null) conn.currentData().setRaw("data:useragent", userAgent.toLowerCase());
		}
		conn.options.connectionUrl = connectionUrl;
		
		// A new ProfileSettings is built for each call. Each key present overwrites one option
		// field, and an absent key leaves that field as the context set it.
		ProfileSettings profile = new ProfileSettings(settingsUrl);
		String proxyServer = profile.getValue("proxy_server");
		if (proxyServer != null) conn.options.trustStore = proxyServer;
		String proxyPort = profile.getValue("proxy_port");
		// Stored under the field names as they stand, so proxy_port ends up in options.clientCert.
		if (proxyPort != null) conn.options.clientCert = proxyPort;
		String proxyUser = profile.getValue("proxy_user");
		if (proxyUser != null) conn.options.keyAlias = proxyUser;
		String proxyPassword = profile.getValue("proxy_password");
		if (proxyPassword != null) conn.options.keyPassword = proxyPassword;
		String proxySsl = profile.getValue("proxy_ssl");
		if (proxySsl != null) conn.options.loginTimeout = proxySsl;
		String proxyAuthScheme = profile.getValue("proxy_authscheme");
		if (proxyAuthScheme != null) conn.options.logLevel = proxyAuthScheme;
		String proxyAuto = profile.getValue("proxy_auto");
		if (proxyAuto != null) conn.options.profileSql = proxyAuto;
		String sslEnabledProtocols = profile.getValue("ssl_enabled_protocols");
		if (sslEnabledProtocols != null) {
			// The parsed protocol value is stored in options.port.
			int sslProtocols = Utils.parseSslProtocols(sslEnabledProtocols);
			conn.options.port = sslProtocols;
		}
		conn.options.settingsUrl = settingsUrl;
		conn.options.sno = sno;
		proc = new ProcedureInvoker(conn);
		return proc;
	}

	private static void applyMetaLink(ScriptExecutionContext conn) {
		Metadata settings = conn.getItem("_settings");
		// metaLink becomes the HTTPForwardedHeader setting, or null when there is no _settings
		// item.
		String protocol = (settings != null) ? settings.getValue("HTTPForwardedHeader") : null;
		Appender meta = conn.getOrCreateItem("_meta");
		// The rss:link is the base URL with "?@html" appended.
		meta.setValue("rss:link", Utils.getBaseUrl() + "?@html");
		conn.options.metaLink = protocol;
	}
	
	public static void bindInputMap(RecordStore proc, Map input) throws DatabaseException {
		// Only a ProcedureInvoker, as returned by execute, is accepted; any other RecordStore
		// fails the cast.
		ScriptExecutionContext conn = ((ProcedureInvoker) proc).getConnection();
		bindInputMap(conn, input);
	}
	
	public static void bindInputMap(ScriptExecutionContext conn, Map input) throws DatabaseException {
		Appender in = conn.getOrCreateItem("_input");
		// Selects every field of _input before values are added.
		in.setSelection("*");
		
		if (input != null) {
			for (Enumeration<String> inputKeys = Collections.enumeration(input.keySet()); inputKeys.hasMoreElements();) {
				String key = inputKeys.nextElement();
				Object o = SystemUtils.mapGet(input, key);
				// A key that parseItemName rejects is turned into a safe name before use.
				if (Utils.parseItemName(key) == null) key = StringUtil2.toSafeName(key);
				if (o instanceof String) {
					in.addValue(key, (String) o);
				} else if (o instanceof List) {
					// Each list element is cast to String and added under the key plus "#"; for
					// example, {"ids": ["1","2"]} adds two values under "ids#".
					for (Object listItem : (List) o) {
						in.addValue(key+"#", (String) listItem);
					}
				} else if (o instanceof InputStream) {
					// Streams are attached under "stream:" plus the key rather than stored as
					// values; a value of any other type is skipped.
					InputStream stream = (InputStream) o;
					conn.attachInputStream("stream:"+key, stream);
				} else if (o instanceof OutputStream) {
					OutputStream stream = (OutputStream) o;
					conn.attachOutputStream("stream:"+key, stream);
				}
			}
		}

		// Format directives are applied only after every input value is in place.
		conn.applyFormatDirectives();
		applyMetaLink(conn);
	}
	
	public static void bindInputCommand(RecordStore pr, MetadataTable cs) throws DatabaseException {
		ProcedureInvoker proc = (ProcedureInvoker) pr;
		ScriptExecutionContext conn = proc.getConnection();
		Appender in = conn.getOrCreateItem("_input");
		in.setSelection("*");
		// Only an RssItemWrapper is accepted; its item is nested into _input without copying its
		// nodes.
		Appender csItem = ((RssItemWrapper) cs).getItem();
		boolean copyNodes = false;
		in.addNested(csItem, copyNodes);
		conn.applyFormatDirectives();
		applyMetaLink(conn);
	}	
	
	/**
	 * Safe to call twice, since the script queue is null-checked before shutdown.
	 */
	public void release() {
		if (scriptQueue != null) scriptQueue.shutdown();
		scriptQueue = null;
		traceLogger = null;
	}
	
	/**
	 * Releases the session when the object is finalized, in case release was never called.
	 */
	public void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public static Hashtable getRegistry() {
		return registry;
	}
	
	public static void registerCommand(Visitable2 type, MetadataTable[] params) {
		// A null type is ignored; the result slot starts as null until setCommandResult fills it.
		if (type != null) {
			commandTypes.add(type);
			commandParams.add(params);
			commandResults.add(null);
		}

	}
	
	/**
	 * Clears only the command registry; the Hashtable returned by getRegistry keeps its entries.
	 */
	public static void reset() {
		commandTypes = new Vector<Visitable2>();
		commandParams = new Vector<MetadataTable[]>();
		commandResults = new Vector<MetadataTable>();
	}
	
	// returns the last registered entry whose class matches, or -1
	public static int indexOfCommand(Visitable2 type) {
		int index = -1;
		for (int i = 0; i < commandTypes.size(); i++) {
			Visitable2 commandType = commandTypes.get(i);
			// Compares exact runtime classes, not equals, and keeps scanning, so if matching types
			// sit at 0 and 2 the result is 2.
			if (type.getClass() == commandType.getClass()) index = i;
		}
		return index;
	}
	
	public static MetadataTable[] getCommandParams(int index) {
		MetadataTable[] result = null;
		// An index of -1 gives null, while a command registered with null parameters gives an
		// empty array.
		if (index != -1) {
			result = commandParams.get(index);
			if (result == null) {
				result = new MetadataTable[0];
			}
		}
		return result;
	}
	
	public static void setCommandResult(MetadataTable result, int index) {
		// The index must come from indexOfCommand; Vector.set throws for an index outside the
		// registry.
		commandResults.set(index, result);
	}
	
	public static MetadataTable getCommandResult(Visitable2 type) {
		MetadataTable result = null;
		// Null both for an unregistered type and for one whose result was never set.
		int index = indexOfCommand(type);
		if (index != -1) {
			result = commandResults.get(index);
		}
		return result;
	}
}
