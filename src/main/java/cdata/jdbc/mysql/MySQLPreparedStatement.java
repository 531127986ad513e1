/*
 * Supplies the PreparedStatement type created by MySQLJDBCClassFactory, forwarding the SQL text,
 * connection and four integer settings unchanged to PreparedStatementBase.
 */
package cdata.jdbc.mysql;

import WelveVex.BaseConnection;
import WelveVex.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MySQLPreparedStatement extends PreparedStatementBase implements PreparedStatement {
	
	public MySQLPreparedStatement(String sql, BaseConnection conn, int recType, int paramType, int paramValue, int paramValue2) throws SQLException {
		super(sql, conn, recType, paramType, paramValue, paramValue2);
	}
	
}
