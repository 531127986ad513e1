package cdata.jdbc.mysql;

import WelveVex.StatementNode;
import WelveVex.BaseConnection;
import WelveVex.BaseResultSetMetaData;
import WelveVex.ColumnInfo2;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The base class answers every column question from the info array and the source node.
 */
public class MySQLResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {
	
	
	/********************************************************************************
	 * Implementation of the result set metadata interface. The behavior is 
	 * implemented in the base class.
	********************************************************************************/	
	
	MySQLResultSetMetaData(BaseConnection conn, ColumnInfo2[] names, StatementNode from) throws SQLException {
		// The array is passed as is, so column numbers map to its positions.
		super(conn, names, from);
	}
	
}
