package cdata.jdbc.mysql;

import WelveVex.BaseConnection;
import WelveVex.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MySQLDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {

	
	
	/********************************************************************************
	 * Implementation of the metadata interface. Most of the behavior details are 
	 * implemented in the base class; product and driver version info is provided
	 * here as constant values.
	********************************************************************************/	
	
	public MySQLDatabaseMetaData(BaseConnection conn) {
		super(conn);
	}
	
	
	@Override
	 public String getDatabaseProductName() throws SQLException {
		// Fixed product name; it does not come from the server.
		return "Acme JDBC Driver for MySQL 2022";
 	}

		
	@Override
 	public String getDatabaseProductVersion() throws SQLException {
		// The product version and the driver version below are constants and must be kept in step
		// with the major and minor numbers.
		return "22.0.8462";
	}
	 
	
	@Override
	public int getDriverMajorVersion() {
		return 22;
	}

	
	@Override
	public int getDriverMinorVersion() {
		return 0;
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return "22.0.8462.0";
	}	
	
}
