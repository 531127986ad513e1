/*
 * An SqlError built with fixed code 6 and state 08004, which converts to a JDBC
 * SQLTransientConnectionException carrying getMessage, getSqlState and getCause.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;

public class TransientConnectionException extends SqlError {
	public TransientConnectionException(String reason, String sqlState) {
		super(6, "08004", reason, sqlState, null);
	}

	public TransientConnectionException(String reason, String sqlState, Throwable cause) {
		super(6, "08004", reason, sqlState, cause);
	}

	@Override
	public SQLException toSqlException() {
		return new SQLTransientConnectionException(getMessage(), getSqlState(), getCause());
	}
}
