package WelveVex;

/**
 * An error of a file service operation: a file that could not be moved, deleted or created, or a
 * path the service cannot handle.
 */
public class ServiceException extends DatabaseException
{
	public ServiceException(String code, String message)
	{
		super(code, message);
	}
}
