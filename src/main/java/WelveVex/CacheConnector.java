/*
 * Reads cache settings from a CDataConnection's properties and lazily opens the caches those
 * settings describe. validate checks the settings and must run before getQueryCacheLimit reports
 * anything but -1. getMemoryCache and getFileCache open SQLite connections through a
 * DataContextFactory that is created on first use, and keep each connection in a wrapper field.
 * close releases every wrapper that was created and then closes the pooled contexts. getDriverName
 * picks the cache driver, and getConnectionString builds a default connection from cachelocation
 * for the Derby and Android providers.
 */
package WelveVex;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class CacheConnector {
	private CDataConnection properties;
	/**
	 * Stays -1 until validate finds a QueryCache property, then holds its parsed integer value.
	 */
	private int queryCacheLimit;
	private DataContextFactory connectionPool;
	private ResultSetManager cacheStore;
	private ExpiringKeyTracker memoryCache;
	private ValueResolver fileCache;
	/**
	 * Bound to CDataConnection.LOCK in the static initializer, so the file probe in
	 * getDefaultCachePath is serialised with any other code that locks on that object.
	 */
	private static Object syncLock;
	private static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	private static final String ANDROID_SQLITE_PROVIDER = "cdata.android.sqlite";
	/**
	 * Appended to folders by getDefaultCachePath and by the Derby connection string; it is public
	 * and mutable and defaults to "cache".
	 */
	public String cacheFileName;

	public CacheConnector(final CDataConnection properties) {
		queryCacheLimit = -1;
		cacheFileName = "cache";
		this.properties = properties;
	}

	public void validate() throws Exception {
		final String driver = getDriverName();
		final String connection = getConnectionString();
		// The connection check is skipped only for the default Derby driver (compared
		// case-insensitively), because Derby can run with no connection string; any other driver
		// fails with a null or empty connection.
		if (!driver.equalsIgnoreCase(getDefaultDriver())) {
			if (StringUtil2.isNullOrEmpty(connection)) {
				throw Messages3.createError("ConnectionException",
						"The Cache Connection property was not set.",
						new Object[0]);
			}
		}
		final String querycache = properties.getProperty("querycache");
		if (querycache != null && querycache.length() > 0) {
			queryCacheLimit = 0;
			try {
				queryCacheLimit = Integer.parseInt(querycache);
			} catch (Exception ex) {
				throw Messages3.createError("ConnectionException",
						"The QueryCache property requires a numeric value.",
						new Object[0]);
			}
		}
	}

	/**
	 * Each of the three cache closes swallows its own exception so one failure does not stop the
	 * rest; the connection pool is closed last and its exception propagates.
	 */
	public void close() throws Exception {
		if (memoryCache != null) {
			try {
				memoryCache.getOwner().close();
			} catch (Exception ex) {
			}
		}
		if (fileCache != null) {
			try {
				fileCache.getValue().close();
			} catch (Exception ex2) {
			}
		}
		if (cacheStore != null) {
			try {
				cacheStore.clearCache();
			} catch (Exception ex3) {
			}
		}
		if (connectionPool != null) {
			connectionPool.closeAll();
		}
	}

	public int getQueryCacheLimit() {
		return queryCacheLimit;
	}

	public ExpiringKeyTracker getMemoryCache(final boolean init) throws Exception {
		if (memoryCache == null && init) {
			final String cachelocation = properties.getProperty("QueryCacheLocation");
			String file;
			if (StringUtil2.isNullOrEmpty(cachelocation)) {
				file = ":memory:";
			} else {
				file = "//" + cachelocation;
			}
			final ConnectionContext4 context = createConnection(
					"org.sqlite.JDBC", "jdbc:sqlite:" + file);
			context.open();
			final ExpiringKeyTracker sqliteWrapper = new ExpiringKeyTracker();
			sqliteWrapper.setOwner(context);
			memoryCache = sqliteWrapper;
		}
		return memoryCache;
	}

	/**
	 * Opened once and reused. The path comes from getSqliteFilePath, so an unset cachelocation
	 * throws instead of opening anything; resolve runs on the wrapper before the connection is
	 * opened.
	 */
	public ValueResolver getFileCache() throws Exception {
		if (fileCache == null) {
			final String dbFile = getSqliteFilePath();
			if (StringUtil2.isNullOrEmpty(dbFile)) {
				throw Messages3.createError("ConnectionException",
						"The Cache Location property was not set.",
						new Object[0]);
			}
			final ConnectionContext4 context = createConnection(
					"org.sqlite.JDBC", "jdbc:sqlite://" + dbFile);
			final ValueResolver wrapper = new ValueResolver(dbFile);
			wrapper.resolve(null, dbFile);
			context.open();
			wrapper.setValue(context);
			fileCache = wrapper;
		}
		return fileCache;
	}

	public ResultSetManager getCacheStore() {
		if (cacheStore == null) {
			cacheStore = new ResultSetManager(properties, null);
		}
		return cacheStore;
	}

	/**
	 * A folder resolved from the connection location wins and is joined with cacheFileName.
	 * Special paths blank both folders, and the code then falls back to a name taken from the code
	 * source location, trimmed at the index found by lastIndexOf(46), and passes it to
	 * getAppDataPath.
	 */
	public String getDefaultCachePath() throws DatabaseException {
		String cacheUserFolder = "";
		final String appFolder = properties.getLocation();
		String userFolder = StringUtil2.resolveFolder(appFolder);
		String cacheCommonFolder = StringUtil2.getAppDataPath(properties.getLocation(), false);
		if (StringUtil2.isSpecialPath(appFolder)) {
			userFolder = "";
			cacheCommonFolder = "";
		}
		if (!StringUtil2.isNullOrEmpty(userFolder)) {
			return StringUtil2.combinePath(userFolder, cacheFileName);
		}
		if (!StringUtil2.isNullOrEmpty(cacheCommonFolder)) {
			StringUtil2.combinePath(cacheCommonFolder,
					cacheFileName);
		}
		try {
			final URL location = getClass().getProtectionDomain().getCodeSource()
					.getLocation();
			final String execPath = URLDecoder.decode(location.getPath(), "UTF-8");
			String tempFolder;
			tempFolder = execPath;
			if (tempFolder.startsWith("\\") || tempFolder.startsWith("/")) {
				tempFolder = tempFolder.substring(1);
			}
			cacheUserFolder = new File(tempFolder).getName();
			final int index = cacheUserFolder.lastIndexOf(46);
			if (index > -1) {
				cacheUserFolder = cacheUserFolder.substring(0, index);
			}
		} catch (Exception ex) {
		}
		String defaultFile = StringUtil2.getAppDataPath(cacheUserFolder, true);
		final String backupFile = defaultFile;
		boolean canAccess = true;
		// A missing file is created and then deleted again under the shared lock, so the probe
		// file never remains and concurrent probes cannot remove each other's file.
		synchronized (CacheConnector.syncLock) {
			final File file = new File(defaultFile);
			if (!file.exists()) {
				try {
					canAccess = file.createNewFile();
				} catch (Exception ex3) {
				} finally {
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception ex2) {
						}
					}
				}
				if (canAccess) {
					canAccess = true;
				} else {
					canAccess = file.exists();
				}
			}
			if (!canAccess) {
				canAccess = (file.canRead() || file.canWrite());
			}
		}
		if (!canAccess) {
			defaultFile = backupFile;
		}
		return defaultFile;
	}

	/**
	 * The store of the cached result sets (see getCacheStore).
	 */
	public ResultSetManager getResultSetManager() {
		return getCacheStore();
	}

	/**
	 * The cache provider that a cache statement uses when it names none (see getDriverName).
	 */
	public String getDefaultCacheProvider() {
		return getDriverName();
	}

	/**
	 * The cache connection that a cache statement uses when it names none (see
	 * getConnectionString).
	 */
	public String getDefaultCacheConnection() throws DatabaseException {
		return getConnectionString();
	}

	/**
	 * The path of the jar, or class folder, that the driver was loaded from.
	 */
	public String getInstallPath() throws DatabaseException {
		try {
			final URL location = getClass().getProtectionDomain().getCodeSource().getLocation();
			return new File(URLDecoder.decode(location.getPath(), "UTF-8")).getPath();
		} catch (Exception ex) {
			throw new DatabaseException("", "The install path of the driver can not be found.", ex);
		}
	}

	/**
	 * Lookup order is cachedriver, then cacheprovider, then the Derby default. For example, with
	 * no cachedriver, a cacheprovider of "x" and driver info named "Android JDBC Driver", the
	 * result is "cdata.android.sqlite".
	 */
	public String getDriverName() {
		String driver = null;
		driver = properties.getProperty("cachedriver");
		if (StringUtil2.isNullOrEmpty(driver)) {
			driver = properties.getProperty("cacheprovider");
			final String versionString = properties.getDriverInfo().getName();
			if (!StringUtil2.isNullOrEmpty(versionString)
					&& StringUtil2.equalsIgnoreCase(versionString, "Android JDBC Driver")) {
				driver = "cdata.android.sqlite";
			}
		}
		if (driver != null && driver.length() > 0) {
			return driver;
		}
		return getDefaultDriver();
	}

	/**
	 * An explicit cacheconnection always wins. For Derby with cachelocation "/c", the result is
	 * "jdbc:derby:/c/cache;create=true"; if combineValidPath throws, the bare location is used
	 * instead. Android uses the location or "cache.db". Any other driver with no cacheconnection
	 * returns null.
	 */
	public String getConnectionString() throws DatabaseException {
		String connection2 = null;
		final String driver = getDriverName();
		connection2 = properties.getProperty("cacheconnection");
		if (StringUtil2.isNullOrEmpty(connection2)) {
			final String location = getCacheLocation();
			if (driver.toLowerCase().equals(getDefaultDriver().toLowerCase())) {
				String dbLocation = location;
				if (!StringUtil2.isNullOrEmpty(dbLocation)) {
					try {
						dbLocation = StringUtil2.combineValidPath(dbLocation,
								cacheFileName);
					} catch (Exception ex) {
					}
					connection2 = "jdbc:derby:" + dbLocation + ";create=true";
				}
			} else if (StringUtil2.equalsIgnoreCase(driver, "cdata.android.sqlite")) {
				if (StringUtil2.isNullOrEmpty(location)) {
					connection2 = "cache.db";
				} else {
					connection2 = location;
				}
			}
		}
		return connection2;
	}

	/**
	 * If the connection's options cannot be read, a fresh CacheOptions is returned instead of an
	 * error.
	 */
	public CacheOptions getCacheConfig() {
		CacheOptions config = null;
		try {
			config = properties.getCacheOptions();
		} catch (Exception ex) {
			config = new CacheOptions();
		}
		return config;
	}

	private static String getDefaultDriver() {
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

	private String getCacheLocation() {
		String location = null;
		location = properties.getProperty("cachelocation");
		if (!StringUtil2.isNullOrEmpty(location)) {
			location = StringUtil2.expandPath(location);
		}
		return location;
	}

	private DataContextFactory getConnectionPool() {
		if (connectionPool == null) {
			connectionPool = new DataContextFactory(properties);
		}
		return connectionPool;
	}

	/**
	 * Hashtable.put throws NullPointerException on a null value, so getUserConnectionId must
	 * return a non-null id here.
	 */
	private ConnectionContext4 createConnection(final String driver,
			final String connection) {
		final Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("providername", driver);
		info.put("connectionstring", connection);
		info.put("userconnectionid", properties.getUserConnectionId());
		return getConnectionPool().createDataContext(driver, info);
	}

	/**
	 * Returns null or empty unchanged when cachelocation is unset; getFileCache turns that into an
	 * error.
	 */
	private String getSqliteFilePath() {
		String dbFile = properties.getProperty("cachelocation");
		if (!StringUtil2.isNullOrEmpty(dbFile)) {
			dbFile = StringUtil2.expandPath(dbFile);
			dbFile = PathUtils.joinPath(dbFile, "cache.db");
			return dbFile;
		}
		return dbFile;
	}

	static {
		CacheConnector.syncLock = CDataConnection.LOCK;
	}
}
