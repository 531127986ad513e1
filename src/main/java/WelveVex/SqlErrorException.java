/*
 * Converts to a plain SQLException carrying this error's message and SQL state, with vendor code
 * 0.
 */
package WelveVex;

import java.sql.SQLException;

public class SqlErrorException extends SqlError {

	public SqlErrorException(String vendorCode, String sqlState, String message) {
		super(9, vendorCode, sqlState, message, null);
	}

	@Override
	public SQLException toSqlException() {
		return new SQLException(getMessage(), getSqlState(), 0);
	}
}
