/*
 * Result set for stored-procedure output, built on ForwardResultSet by
 * MySQLJDBCClassFactory.createSPResultSet. Its package-private constructor keeps creation inside
 * this package.
 */
package cdata.jdbc.mysql;

import WelveVex.BaseConnection;
import WelveVex.ForwardResultSet;
import WelveVex.ResultSet2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MySQLSPResultSet extends ForwardResultSet implements ResultSet {
	
	MySQLSPResultSet(ResultSet2 rs, BaseConnection conn) throws SQLException {
		super(rs, conn);
	}
	
}
