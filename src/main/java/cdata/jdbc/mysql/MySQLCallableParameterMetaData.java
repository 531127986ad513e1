/*
 * Exposes parameter metadata for callable statements through the java.sql ParameterMetaData
 * interface. The constructor passes the CallableParameterInfo straight to CallableParamMetaData,
 * which supplies all behaviour because this class adds no members.
 */
package cdata.jdbc.mysql;

import WelveVex.CallableParamMetaData;
import WelveVex.CallableParameterInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class MySQLCallableParameterMetaData extends CallableParamMetaData implements ParameterMetaData {
	
	
	/********************************************************************************
	 * Implementation of the parameter metadata interface for callable statements.
	********************************************************************************/	
	
	public MySQLCallableParameterMetaData(CallableParameterInfo callableInfo) throws SQLException {
		super(callableInfo);
	}
	
}
