/*
 * Data-error exception whose two constructors both pass 8 to SqlError, and which converts to a
 * java.sql.SQLDataException with the same message, SQL state and cause.
 */
package WelveVex;

import java.sql.SQLDataException;
import java.sql.SQLException;

public class SqlDataException extends SqlError {
    public SqlDataException(String text, String code, String server) {
        super(8 ,text,code, server, null);
    }
    public SqlDataException(String text, String code, String server, Throwable reason) {
        super(8 ,text, code, server,reason);
    }

    @Override
    public SQLException toSQLException() {
        return new SQLDataException(getMessage() , getSqlState(), getCause() );
    }
}
