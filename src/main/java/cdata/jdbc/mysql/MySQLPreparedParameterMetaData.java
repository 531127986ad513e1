/*
 * Gives prepared statements a ParameterMetaData implementation. The bound parameter values and
 * column list pass unchanged to PreparedParamMetaData, which supplies all behaviour.
 * MySQLJDBCClassFactory.createPreparedParameterMetaData creates it.
 */
package cdata.jdbc.mysql;

import WelveVex.ColumnInfoList;
import WelveVex.ColumnValue;
import WelveVex.PreparedParamMetaData;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class MySQLPreparedParameterMetaData extends PreparedParamMetaData implements ParameterMetaData {
	
	
	/********************************************************************************
	 * Implementation of the parameter metadata interface for prepared statements.
	********************************************************************************/	
	
	public MySQLPreparedParameterMetaData(List<ColumnValue> parameters, ColumnInfoList cols) throws SQLException {
		super(parameters, cols);
	}
	
}
