package WelveVex;

/**
 * Thrown by an archiver's callbacks to stop the entries still to come once the operation was
 * aborted.
 */
class SkipEntryException extends SqlException
{
	SkipEntryException()
	{
		super(0, "The operation was aborted.");
	}
}
