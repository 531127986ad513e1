/*
 * DatabaseException for SQL function errors; the second constructor turns a caught exception into
 * detail text through StringUtil2.toMessage.
 */
package WelveVex;

public class SqlFunctionException extends DatabaseException
{
	public SqlFunctionException(String format, String detailed)
	{
		super(format, detailed);
	}

	public SqlFunctionException(String format, Exception error)
	{
        this(format, StringUtil2.toMessage(error));
	}
}
