/*
 * Implements StatementFactory so that code holding only that interface gets this driver's JDBC
 * objects without naming the concrete classes. Each method returns a new MySQL-prefixed object and
 * passes its arguments through unchanged. The returned types sit on base classes from the WelveVex
 * package, such as MySQLResultSet on AbstractResultSet and MySQLSPResultSet on ForwardResultSet.
 */
package cdata.jdbc.mysql;

import WelveVex.StatementNode;
import WelveVex.BaseConnection;
import WelveVex.CallableParameterInfo;
import WelveVex.ColumnInfo2;
import WelveVex.ColumnInfoList;
import WelveVex.ColumnValue;
import WelveVex.ResultSet2;
import WelveVex.StatementFactory;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class MySQLJDBCClassFactory implements StatementFactory {
	
	@Override
	public Statement createStatement(BaseConnection conn, int recType, int paramType, int paramValue) throws SQLException {
		return new MySQLStatement(conn, recType, paramType, paramValue);
	}
	
	@Override
	public PreparedStatement createPreparedStatement(String sql, BaseConnection conn, int recType, int paramType, int paramValue, int paramValue2) throws SQLException {
		return new MySQLPreparedStatement(sql, conn, recType, paramType, paramValue, paramValue2);
	}

	@Override
	public ResultSet createResultSet(ResultSet2 set, BaseConnection conn) throws SQLException {
		return new MySQLResultSet(set, conn);
	}
	
	@Override
	public ResultSet createSPResultSet(ResultSet2 set, BaseConnection conn) throws SQLException {
		// Stored-procedure results get the ForwardResultSet-based MySQLSPResultSet rather than
		// MySQLResultSet.
		return new MySQLSPResultSet(set, conn);
	}
	
	@Override
	public CallableStatement createCallableStatement(String sql, BaseConnection conn, int recType, int paramType, int paramValue) throws SQLException {
		// The sql string becomes the procedure name of the callable statement.
		return new MySQLCallableStatement(sql, conn, recType, paramType, paramValue);
	}
	
	@Override
	public DatabaseMetaData createDatabaseMetaData(BaseConnection conn) throws SQLException {
		return new MySQLDatabaseMetaData(conn);
	}
	
	@Override
	public ResultSetMetaData createResultSetMetaData(BaseConnection conn, ColumnInfo2[] info, StatementNode from) throws SQLException {
		return new MySQLResultSetMetaData(conn, info, from);
	}
	
	@Override
	public ParameterMetaData createPreparedParameterMetaData(List<ColumnValue> parameters, ColumnInfoList info) throws SQLException {
		// Prepared and callable statements each get their own ParameterMetaData class. This one is
		// built from the bound parameter values and column info, and the callable one from
		// callable parameter info.
		return new MySQLPreparedParameterMetaData(parameters, info);
	}

	@Override
	public ParameterMetaData createCallableParameterMetaData(CallableParameterInfo callableInfo) throws SQLException {
		return new MySQLCallableParameterMetaData(callableInfo);
	}

}
