/*
 * Builds pooled connections on top of MySQLDataSource. A physical connection is opened through the
 * inherited getConnection with the given credentials, then wrapped in a MySQLPooledConnection that
 * a pool manager uses to hand out logical connections.
 */
package cdata.jdbc.mysql;

import WelveVex.SqlErrors;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class MySQLConnectionPoolDataSource extends MySQLDataSource implements ConnectionPoolDataSource {

	
	/********************************************************************************
	 * Implementation of the ConnectionPoolDataSource interface
	********************************************************************************/		
	
	public MySQLConnectionPoolDataSource() {
	}
	
	public MySQLConnectionPoolDataSource(String url) {
		super(url);
	}
	
	
	@Override
	public PooledConnection getPooledConnection() throws SQLException {
		// Null credentials add no user or password property, so only the settings in the URL
		// apply.
		return getPooledConnection(null, null);
	}

	@Override
	public PooledConnection getPooledConnection(String username, String password) throws SQLException {
		Connection physicalConnection = getConnection(username, password);
		// A JDBC driver's connect returns null for a URL it does not accept, so this check turns
		// that case into an SQLException instead of an empty pooled connection.
		if (physicalConnection == null) {
			throw SqlErrors.createSqlException("Invalid physical connection.");
		}
		return new MySQLPooledConnection(physicalConnection);
	}	
	
}
