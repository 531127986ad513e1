/*
 * An access-denied SQL error with code 5 and SQL state 42501, with or without a cause, that
 * converts to a non-transient JDBC exception.
 */
package WelveVex;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class AccessDeniedException2 extends SqlError {

  public AccessDeniedException2(String msg, String detail) {
    super(5, "42501", msg, detail, null);
  }

  public AccessDeniedException2(String msg, String detail, Throwable cause) {
    super(5, "42501", msg, detail, cause);
  }

  @Override
  public SQLException toSQLException() {
    // The converted exception carries this error's message, SQL state and cause.
    return new SQLNonTransientException(getMessage(), getSqlState(), getCause());
  }

}
