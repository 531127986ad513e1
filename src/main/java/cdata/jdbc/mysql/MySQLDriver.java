package cdata.jdbc.mysql;

import WelveVex.BaseDriver;
import WelveVex.CDataConnection;
import WelveVex.ConnectionProperties;
import WelveVex.DriverConstants;
import WelveVex.PooledSessionFactory;
import WelveVex.SqlErrors;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * MySQL JDBC Driver. Registers itself with java.sql.DriverManager when the class is loaded, and
 * opens MySQLConnection objects over the core connection that PooledSessionFactory makes from the URL.
 */
public class MySQLDriver extends BaseDriver {

	/**
	 * The runtime key set for every connection of this JVM that does not give its own "RTK".
	 */
	private static String runtimeKey = null;

	static {
		try {
			DriverManager.registerDriver(new MySQLDriver());
		} catch (SQLException ex) {
			throw new RuntimeException("Could not register the MySQL JDBC driver: " + ex.getMessage(), ex);
		}
	}

	public static void setRTK(String rtk) {
		runtimeKey = rtk;
	}

	/**
	 * Returns null for a URL of another driver, as java.sql.DriverManager expects. The properties
	 * are merged with the URL's settings (the URL wins), under names in lower case and without
	 * white space, the form the URL's settings take.
	 */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Hashtable<String, Object> restrictions = new Hashtable<String, Object>();
		if (info != null) {
			Enumeration<?> names = info.propertyNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				String value = info.getProperty(name);
				if (value != null) {
					restrictions.put(name.replaceAll("\\s+", "").toLowerCase(), value);
				}
			}
		}
		if (runtimeKey != null && !restrictions.containsKey("rtk")) {
			restrictions.put("rtk", runtimeKey);
		}
		try {
			ConnectionProperties core = PooledSessionFactory.getInstance().connectWithProperties(DriverConstants.datasourceName, url, restrictions);
			// The pool hands out no connection when PoolWaitTime runs out with all of them in use.
			if (core == null) {
				throw SqlErrors.createSqlException("No pooled connection became free within the PoolWaitTime.");
			}
			MySQLConnection connection = new MySQLConnection((CDataConnection) core);
			connection.setUrl(url);
			connection.setDriver(this, info);
			return connection;
		} catch (Exception ex) {
			throw SqlErrors.toSqlException(ex);
		}
	}
}
