/*
 * Builds database access objects from a connection URL or a driver class name, and keeps connected
 * ones in a shared cache. getDataContext turns the URL and properties into a key. On a miss it
 * calls createDataContext, connects the result and stores it; createDataContext alone only picks
 * the class and never connects. createDataContextFromConnection starts from an open JDBC
 * Connection, derives a driver class name from the connection's runtime class and passes that name
 * to createDataContext as its url, without caching. closeAll rolls back, disconnects and drops
 * every cached entry.
 */
package WelveVex;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DataContextFactory {

	/** The providerNames mappings from Connection types */
	private static final String[] driverMappings = { 
			"com.microsoft.sqlserver.jdbc.SQLServerConnection", "com.microsoft.sqlserver.jdbc.SQLServerDriver", 
			"oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
			"oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
			"oracle.jdbc.driver.OracleConnection", "oracle.jdbc.driver.OracleDriver",
			"oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver",
			"org.sqlite.Conn", "org.sqlite.JDBC",
			"cdata.jdbc.mysql.MySQLConnection", "cdata.jdbc.mysql.MySQLDriver",
			"cdata.jdbc.mariadb.MariaDBConnection", "cdata.jdbc.mariadb.MariaDBDriver",
			"cdata.jdbc.azuresynapse.AzureSynapseConnection", "cdata.jdbc.azuresynapse.AzureSynapseDriver",
			"cdata.jdbc.singlestore.SingleStoreConnection", "cdata.jdbc.singlestore.SingleStoreDriver",
			"cdata.jdbc.postgresql.PostgreSQLConnection", "cdata.jdbc.postgresql.PostgreSQLDriver",
			"cdata.jdbc.redshift.RedshiftConnection", "cdata.jdbc.redshift.RedshiftDriver",
			"com.ibm.db2.jcc.DB2Connection", "com.ibm.db2.jcc.DB2Driver",
			"cdata.jdbc.db2.DB2Connection", "cdata.jdbc.db2.DB2Driver",
			"com.vertica.jdbc.Driver.VerticaConnection", "com.vertica.jdbc.Driver",
			"sap.jdbc4.sqlanywhere.IConnection", "sap.jdbc4.sqlanywhere.IDriver",
			"cdata.jdbc.apachekafka.ApacheKafkaConnection", "cdata.jdbc.apachekafka.ApacheKafkaDriver",
			"org.apache.derby.jdbc.EmbeddedConnection", "org.apache.derby.jdbc.EmbeddedDriver",
			"org.apache.derby.impl.jdbc.EmbedConnection", "org.apache.derby.jdbc.EmbeddedDriver",
			"org.mariadb.jdbc.MariaDbConnection", "org.mariadb.jdbc.Driver",
			"com.ibm.as400.access.AS400JDBCConnection", "com.ibm.as400.access.AS400JDBCDriver"
			};

	/** The cached data contexts. */
	private Hashtable<String, ConnectionContext4> cache = new Hashtable<String, ConnectionContext4>();

	/**
	 * Shared settings: handed to every ConnectionProperties3 built here, and used for the logger
	 * and the "_userconnection" lookup.
	 */
	protected ConnectionProperties appContext;

	/**
	 * Instantiates a new data context factory.
	 *
	 * @param context the context
	 */
	public DataContextFactory(ConnectionProperties context) {
		this.appContext = context;
	}

	/**
	 * Returns the cached data context, creating and connecting a new one if absent.
	 * 
	 * @param url the provider name
	 * @param props the props
	 * @return the data context
	 * @throws Exception the exception
	 */
	public ConnectionContext4 getDataContext(String url, Hashtable props) throws Exception {

		// The same URL with the same property entries should give the same key. buildCacheKey
		// orders the names through StringUtil2.sortedCopy instead of using Hashtable order.
		String Key = buildCacheKey(url, props);

		// The lock is held across creation and connect, so two callers with the same key cannot
		// both create a context, and every other caller waits while a connection attempt runs.
		synchronized (cache) {
			
			if (cache.containsKey(Key)) {
				return cache.get(Key);
			} else {				
				ConnectionContext4 ds = createDataContext(url, props);
				// Connect runs before the put: if it throws, nothing is cached and the exception
				// reaches the caller, so a later call starts over.
				ds.connect();
				cache.put(Key, ds);
				return ds;
			}
		}
	}

	/**
	 * Creates the data context.
	 * 
	 * @param url the provider name
	 * @param props the props
	 * @return the data context
	 */
	public ConnectionContext4 createDataContext(String url, Hashtable props) {
		BaseDatabase dc = null;
		ConnectionProperties3 connectionProperties = new ConnectionProperties3(props, appContext);
		// Every test gets the same url and the first match wins, so the order of this chain
		// decides the class when several tests would accept one name. A name no test accepts ends
		// in the final else.
		if (SqlServerDataAccess.isSqlServerDriver(url))
			dc = new SqlServerDataAccess(connectionProperties);
		else if (OracleDatabase.isOracleDriver(url))
		{
			// An existing storesuppercaseidentifiers entry is kept as the caller set it; only a
			// missing one defaults to "true". The put goes into the caller's table, so the entry
			// stays in props after the call, and connectionProperties is rebuilt after it.
			if (!props.containsKey("storesuppercaseidentifiers")) {
				props.put("storesuppercaseidentifiers", "true");
				connectionProperties = new ConnectionProperties3(props, appContext);
			}
			dc = new OracleDatabase(connectionProperties, url);
		}
		else if (SqliteDriver2.isSqliteDriver(url))
			dc = new SqliteDriver2(connectionProperties);
		else if (MySqlDataContext.isMySqlDriver(url))
			dc = new MySqlDataContext(connectionProperties);
		else if (PostgreSQLDataAccess.isPostgresUrl(url))
			dc = new PostgreSQLDataAccess(connectionProperties);
		else if (RedshiftDialect.isRedshiftUrl(url))
			dc = new RedshiftDialect(connectionProperties);
		else if (DB2DataProvider.acceptsUrl(url))
			dc = new DB2DataProvider(connectionProperties);
		else if (Db2Provider.isDb2Url(url))
			dc = new Db2Provider(connectionProperties);
		else if (Db2Provider.isAs400Driver(url))
			dc = new Db2Provider(connectionProperties, true);
		else if (AccessDriver.acceptsDriver(url))
			dc = new AccessDriver(connectionProperties);
		else if (DerbyDriver.isDerbyUrl(url))
			dc = new DerbyDriver(connectionProperties);
		else if (MariaDbDialect.isMariaDbUrl(url))
			dc = new MariaDbDialect(connectionProperties);
		else if (StringUtil2.startsWith(url, "cdata.jdbc.snowflake.SnowflakeDriver"))
			dc = new CdcTempTableDestination(connectionProperties);
		else if (SingleStoreDialect.isSingleStoreDriver(url))
			dc = new SingleStoreDialect(connectionProperties);
		else if (MariaDbProvider.isMariaDbDriver(url))
			dc = new MariaDbProvider(connectionProperties);
		else if (OracleOciDatabase.splitList(url))
			dc = new OracleOciDatabase(connectionProperties);
		else if (SqlServerProvider.splitList(url))
			dc = new SqlServerProvider(connectionProperties);
		else if (TeradataDatabase.splitList(url))
			dc = new TeradataDatabase(connectionProperties);
		else if (TeradataProvider.isDatabricksUrl(url))
			dc = new TeradataProvider(connectionProperties);
		else if (SynapseDriver.splitList(url))
			dc = new SynapseDriver(connectionProperties);
		else if (FirebirdProvider.isFirebirdUrl(url))
			dc = new FirebirdProvider(connectionProperties);
		else if (SqlAnywhereMetaData.stripParentheses(url))
			dc = new SqlAnywhereMetaData(connectionProperties);
		else if (ApacheKafkaDriver.splitList(url))
			dc = new ApacheKafkaDriver(connectionProperties);
		else if (url.startsWith("cdata.jdbc.")) {
			// Reached only after every more specific test above has failed, so any remaining name
			// with this prefix gets the generic class.
			dc = new CDataDatabase(connectionProperties);
		}
		else if(MockDataAccess.isMockConnection(url)) {
			dc = MockDataAccess.forConnection(connectionProperties);
		}
		else
			dc = new TempTableMetaData(connectionProperties);
		
		
		return dc;
	}

	/**
	 * Creates the data context from connection.
	 *
	 * @param connection the connection
	 * @param props the props
	 * @return the connection facade
	 */
	public ConnectionFacade createDataContextFromConnection(Connection connection, Hashtable props) {
		
		String connectionstring = null;
		String providerName = null;
		String conKey = null;
		String conType = null;

		//This is used for logging purposes   
		conKey = appContext.getProperty("_userconnection");
		// A missing _userconnection value becomes an empty string, so the log prefixes below and
		// the userconnectionid entry put into props are never null.
		if (StringUtil2.isNullOrEmpty(conKey)) {
			conKey = "";
			if (appContext != null && appContext.getLogger() != null)
				appContext.getLogger().log(2, "[" + conKey
						+ "|Q-Id]\t[" + "INFO" + "|" + "Connec" + "] RealDbDataContextFactory",
						"Retrieving the userConnectionId is failed. ConnectionType:" + conType, "INFO", "Connec");
		}

		// If the metadata call throws, connectionstring stays null and the check below returns
		// null after logging.
		try {
			connectionstring = connection.getMetaData().getURL();

			conType = connection.getClass().getName();
		}
		catch (Exception e) {			
			if (appContext != null && appContext.getLogger() != null)
				appContext.getLogger().log(2, "[" + conKey + "|Q-Id]\t[" + "INFO" + "|" + "Connec" + "] RealDbDataContextFactory",
						"Creating the RealDb data context is failed.", "INFO", "Connec");
		}
		// We can't process it further if connection string is null. 
		if (StringUtil2.isNullOrEmpty(connectionstring)) {
			// Null or empty URL: logged and null returned, with props still unchanged.
			if (appContext != null && appContext.getLogger() != null)
				appContext.getLogger().log(2,
						"[" + conKey + "|Q-Id]\t[" + "INFO" + "|" + "Connec" + "] RealDbDataContextFactory",
						"The connection string is null or empty.", "INFO", "Connec");
			return null;
		}
		if(StringUtil2.isNullOrEmpty(conType)){
			if (appContext != null && appContext.getLogger() != null)
				appContext.getLogger().log(2,
						"[" + conKey + "|Q-Id]\t[" + "INFO" + "|" + "Connec" + "] RealDbDataContextFactory",
						"The providerName is not found. Connection Type: " + conType, "INFO", "Connec");
			return null;
		}
		
		// Written into the caller's props before the driver name is known, so it stays there even
		// when the lookup below fails and null is returned.
		props.put("connectionstring", connectionstring);

		// driverMappings holds pairs: each even index is a connection class name and the next odd
		// index its driver class name. The case-insensitive comparison stops at the first match,
		// so a repeated connection name only ever yields its first driver.
		for (int i = 0; i < driverMappings.length; i += 2)
		{
			if (StringUtil2.equalsIgnoreCase(conType, driverMappings[i]))
			{
				providerName = driverMappings[i + 1];
				break;
			}
		}
			
		// If provider name is not found, then guess a provider name by replacing Connection in connection type with Driver
		if(StringUtil2.isNullOrEmpty(providerName)){
			// Fallback for an unlisted class: cut at the last "Connection" and append "Driver".
			// This also drops anything after that word, e.g. "a.b.FooConnectionImpl" gives
			// "a.b.FooDriver". sindex > 0 rules out a name that starts with "Connection" as well
			// as one that lacks it (-1).
			int sindex = conType.lastIndexOf("Connection");
			if (sindex > 0){
				providerName = conType.substring(0, sindex) + "Driver";
			}
		}
				
		if (StringUtil2.isNullOrEmpty(providerName)) {
			if (appContext != null && appContext.getLogger() != null)
				appContext.getLogger().log(2, "[" + conKey + "|Q-Id]\t[" + "INFO" + "|" + "Connec" + "] RealDbDataContextFactory",
						"Retrieving the ProviderName is failed. ConnectionType:" + conType, "INFO", "Connec");
			return null;
		}

		props.put("userconnectionid", conKey);
		props.put("providername", providerName);
		// The driver class name goes in as the url argument, so the tests in createDataContext see
		// a class name here. Unlike getDataContext, the result is neither connected nor cached.
		return createDataContext(providerName, props);
	}
	
	/**
	 * Closes all.
	 */
	public void closeAll() throws Exception {
		// Rolls back and disconnects every cached context and ignores their errors so one failure
		// does not stop the rest, then empties the cache.
		synchronized (cache) {
			
			Enumeration keys = cache.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ConnectionFacade dcs = cache.get(key);					
				try {
					dcs.rollback();
				}
				catch (Exception ex) {}
				try {
					dcs.disconnect();
				}
				catch (Exception ex) {}
			}
			cache.clear();
		}
	}

	/**
	 * Builds url;name='value';name='value'; with names in the order StringUtil2.sortedCopy
	 * returns, then passes it through StringUtil2.normalizeKey. For example, url "u" with names
	 * a=1 then b=2 gives "u;a='1';b='2';" before normalizing. A null or empty url contributes
	 * nothing.
	 */
	private static String buildCacheKey(String connectionString, Hashtable props) {
		StringBuilder result = new StringBuilder();

		if (!StringUtil2.isNullOrEmpty(connectionString))
			result.append(connectionString);

		StringBuilder builder2 = new StringBuilder();
		if (props != null) {
			List<String> keys = new ArrayList<String>();
			Enumeration enumer = props.keys();
			while (enumer.hasMoreElements()) {
				keys.add(((String) enumer.nextElement()));
			}
			
			String[] sortedKeys = StringUtil2.sortedCopy(keys.toArray(new String[keys.size()]));
			for (String key : sortedKeys) {
				// Keys and values are cast to String, so any other type throws ClassCastException.
				// A null value appends the text null between the quotes.
				builder2.append(key).append("='").append((String) props.get(key)).append("';");
			}
		}
		// The ";" separator is added only when both a url and at least one property are present;
		// with no properties the key is the url alone.
		if (builder2.length() > 0) {
			if (result.length() > 0)
				result.append(";");
			result.append(builder2.toString());
		}
		return StringUtil2.normalizeKey(result.toString());
	}
}
