package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Class that manages a collection of DataSources, for sharing purposes.
 * 
 *
 */
public class DataSourceRegistry {

	private Hashtable<String, ScriptResolver> drivers;
	private Hashtable<String, ColumnStore> dataSources;
	private List<Invocable> interceptors;

	/**
	 * Default constructor.
	 */
	public DataSourceRegistry() {
		this.drivers = new Hashtable<String, ScriptResolver>();
		this.dataSources = new Hashtable<String, ColumnStore>();
	}

	/**
	 * Registers a DataSource type, linking the resolver to the given name
	 * 
	 * @param name
	 *            The name of data source provider
	 * @param resolver
	 *            The resolver that may be used to load datasource. 
	 */
	public void registerDriver(String name, ScriptResolver resolver) {
		this.drivers.put(name, resolver);
	}

	/**
	 * Returns or creates a DataSource with the given parameters.
	 * @throws DatabaseException if the data source cannot be created or opened
	 */
	public ColumnStore getDataSource(String name, String driver, String connectionInfo, String userId, List<Invocable> interceptors) throws DatabaseException {
		// userId and interceptors are not part of the key, so a cached source is returned
		// unchanged for any userId.
		ColumnStore dataSource = null;
		
		// Build a key from the driver, name and connection string. 
		String key = buildKey(name,driver,connectionInfo);		
		
		// Lookup, creation and insertion happen under one lock, so each key is opened once at
		// most.
		synchronized (this.dataSources) {
			if (this.dataSources.containsKey(key))
			{
				dataSource = this.dataSources.get(key);
			}
			else
			{
				dataSource = createDataSource(name,driver,connectionInfo, userId,interceptors);
				if (dataSource != null) {
					try {
						// The source is cached only after open succeeds; if open fails, nothing is
						// stored and DatabaseException is thrown.
						dataSource.open();
						this.dataSources.put(key, dataSource);
					} catch (Exception e) {
						throw new DatabaseException(null, ErrorCodeException.messageOf(e));
					}
				}
			}
			
		}
		return dataSource;
		
	}


	/**
	 * Closes all DataSources contained in this DataSourceRegistry.
	 * 
	 * @throws Exception
	 *             If a problem occurs during the registry closing.
	 */
	public void closeAll() throws Exception {
		// Entries are removed while enumerating Hashtable keys, and each removed source is closed.
		// If one close throws, the remaining entries stay registered.
		for (Enumeration<String> e = this.dataSources.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			ColumnStore dataSource = dataSources.remove(key);
			dataSource.close();
		}
		// Drivers are cleared too, so registerDriver must be called again before creating new
		// sources.
		this.drivers.clear();
	}

	private ColumnStore createDataSource(String name, String driver, String connectionInfo, String userId, List<Invocable> interceptors) throws DatabaseException
	{
		ColumnStore dataSource = null;
		// An unknown driver, or a resolver returning null, ends in the "Unable to load the driver"
		// error.
		if(this.drivers.containsKey(driver)) {
			ScriptResolver resolver = this.drivers.get(driver);
			try {
				dataSource = resolver.resolve(name,driver,connectionInfo,userId);
				if(interceptors!=null){
					// Interceptors are added only when a source is first created.
					for(Invocable inv : interceptors){
						dataSource.registerInvocable(inv);
					}
				}
			} catch (Exception e) {
				throw new DatabaseException(null,"Unable to create data source with driver '" + driver + "', "
						+ StringUtils2.describe(e));
			}
		}
		if (dataSource == null) {
			throw new DatabaseException(null, "Unable to load the driver '" + driver + "'. " );
		}
		return dataSource;
	}


	private static String buildKey(String name, String driver, String connectionInfo) {
		// Driver and name are prefixed with their lengths, so different triples produce
		// different keys; the connection string is the remainder.
		String d = String.valueOf(driver);
		String n = String.valueOf(name);
		return d.length()+":"+d+"_"+n.length()+":"+n+"_"+connectionInfo;
	}
}
