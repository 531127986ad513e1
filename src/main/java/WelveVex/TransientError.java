package WelveVex;

import java.sql.SQLException;
import java.sql.SQLTransientException;

/**
 * SQL error with SQLState 08001 that converts to SQLTransientException, keeping the message and
 * cause.
 */
public class TransientError extends SqlError
{
	public TransientError(String reason, String originator)
	{
		super(4, "08001", reason, originator, null);
	}

	public TransientError(String reason, String originator, Throwable e)
	{
		super(4, "08001", reason, originator, e);
	}

	@Override
	public SQLException toSqlException()
	{
		return new SQLTransientException(getMessage(), "08001", getCause());
	}
}
