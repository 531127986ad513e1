/*
 * Exception whose constructors pass a detail string or a cause to DriverException.
 */
package WelveVex;

public class QueryException extends DriverException
{

	public QueryException(String message, String detail)
	{
		super(message, detail);
	}

	public QueryException(String message, Exception cause)
	{
		super(message, cause);
	}

}
