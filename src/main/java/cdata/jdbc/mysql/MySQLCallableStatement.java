/*
 * Supplies the CallableStatement type for this driver by passing the procedure name, connection
 * and three integer settings unchanged to CallableStatementWrapper.
 * MySQLJDBCClassFactory.createCallableStatement creates it, using its sql argument as the
 * procedure name.
 */
package cdata.jdbc.mysql;

import WelveVex.BaseConnection;
import WelveVex.CallableStatementWrapper;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class MySQLCallableStatement extends CallableStatementWrapper implements CallableStatement {
	
	
	
	/********************************************************************************
	 * Implementation of the Callable Statement interface
	********************************************************************************/	
	
	public MySQLCallableStatement(String procName, BaseConnection conn, int recType, int paramType, int paramValue) throws SQLException {
		super(procName, conn, recType, paramType, paramValue);
	}
	
}
