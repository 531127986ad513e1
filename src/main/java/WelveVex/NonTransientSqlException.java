/*
 * SQL error built with fixed values 7 and "08001" that converts itself to a standard
 * SQLNonTransientException carrying its message, state and cause.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class NonTransientSqlException extends SqlError {
	
    public NonTransientSqlException(String message, String state) {
        super(7, "08001", message, state, null);
    }

    public NonTransientSqlException(String message, String state, Throwable t) {
        super(7, "08001", message, state, t);
    }

    @Override
    public SQLException toSQLException() {
        return new SQLNonTransientException(getMessage(), getSqlState(), getCause());
    }
}
