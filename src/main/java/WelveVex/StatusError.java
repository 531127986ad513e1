package WelveVex;

/**
 * Raised when a source answers a request with a status that says the requested item does not
 * exist. Readers of pages treat it as an empty result unless ThrowsKeyNotFound is set.
 */
public class StatusError extends DatabaseException
{
	public StatusError(String sqlState, String message)
	{
		super(sqlState, message);
	}
}
