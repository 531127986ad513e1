/*
 * Wraps a ResultSet2 and a connection as a java.sql ResultSet by passing both to
 * AbstractResultSet. The package-private constructor means instances are created inside this
 * package, as MySQLJDBCClassFactory does.
 */
package cdata.jdbc.mysql;

import WelveVex.AbstractResultSet;
import WelveVex.BaseConnection;
import WelveVex.ResultSet2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQLResultSet extends AbstractResultSet implements ResultSet {
	
	
	/********************************************************************************
	* Implementation of the ResultSet interface
	********************************************************************************/	
	
	MySQLResultSet(ResultSet2 rs, BaseConnection conn) throws SQLException {
		super(rs, conn);
	}
	
}
