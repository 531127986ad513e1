/*
 * Acts as a JDBC DataSource whose only state is a connection URL and a log writer. Each
 * getConnection call builds a Properties object from the optional user and password and passes it,
 * with the URL, to a new MySQLDriver. The URL is also what getReference exports, together with the
 * concrete class name, so MySQLDataSourceObjectFactory can rebuild the same kind of data source
 * from a JNDI lookup. MySQLConnectionPoolDataSource reuses the URL and the getConnection path.
 */
package cdata.jdbc.mysql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * MySQLDataSource implements the javax.sql.DataSource
 * interface and acts as a factory to create connections. 
 */
public class MySQLDataSource implements Referenceable, DataSource {
	
	/**
	 * Named in every Reference as the factory class, so a JNDI lookup of this object is resolved
	 * by MySQLDataSourceObjectFactory.
	 */
	private static final String OBJECT_FACTORY_CLASS = MySQLDataSourceObjectFactory.class.getName(); 
	public static final String REF_NAME_CLASS = "class";
	/**
	 * Key for the URL address in the Reference. The factory rejects a reference whose value under
	 * this key is missing or empty.
	 */
	public static final String REF_NAME_URL = "_url";
	public static final String PROPERTY_NAME_USER = "user"; 
	public static final String PROPERTY_NAME_PWD = "password";
	
	private String url;
	private PrintWriter logWriter;
	
	
	/********************************************************************************
	 * Implementation of the DataSource interface
	********************************************************************************/	
	
	public MySQLDataSource() {
		this(null);
	}
	
	public MySQLDataSource(String url) {
		this.url = url;
	}
	
	
	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(null, null);
	}

	
	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		Properties props = new Properties();
		// Each credential is set only when it is given, so a null leaves that property absent
		// rather than empty.
		if (password != null)
			props.setProperty(PROPERTY_NAME_PWD, password);
		if (username != null)
			props.setProperty(PROPERTY_NAME_USER, username);
        // A new driver object is made on every call, and the URL is null here unless the
        // constructor or a setter supplied one.
        return new MySQLDriver().connect(url, props);
	}
	
	public void setRTK(String rtk) {
		MySQLDriver.setRTK(rtk);
	}
	
	
	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}
	
	
	@Override
	public void setLogWriter(PrintWriter logWriter) throws SQLException {
		this.logWriter = logWriter;
	}
	
	
	@Override
	public void setLoginTimeout(int sec) throws SQLException {
		// TODO: We are currently ignoring the LoginTimeout.
	}
	
	
	@Override
	public int getLoginTimeout() throws SQLException {
		// TODO: We are currently ignoring the LoginTimeout.		
		return 0;
	}
	
	
	@Override	
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
	
	
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return (T) this;
	}

	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	
	@Override
	public Reference getReference() {
		Reference reference = new Reference(
			getClass().getName(), 
			OBJECT_FACTORY_CLASS,
			null
		);
		// Storing getClass().getName() rather than a fixed name means a pooled subclass is
		// recorded as itself, which the factory compares against.
		reference.add(new StringRefAddr(REF_NAME_CLASS, getClass().getName()));
        reference.add(new StringRefAddr(REF_NAME_URL, url));
        return reference;
	}

	
	/********************************************************************************
	* URL Methods, available in both spellings.
	********************************************************************************/	
	
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }	
	
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }	
}
