/*
 * Abstract request runner that takes a fetch size and is executed; create picks the implementation
 * by mode.
 */
package WelveVex;

public abstract class RequestHandler2
{
	public static final int PLAIN_MODE = 0;
	public static final int NOT_IMPLEMENTED_MODE = 1;

	public abstract void setFetchSize(int size) throws Exception;

	public abstract void execute() throws Exception;

	public static RequestHandler2 create(String processor, int mode) throws DatabaseException
	{
		// PLAIN_MODE gives a BusyGuard for the processor, NOT_IMPLEMENTED_MODE throws, and any
		// other mode returns null, so callers must check.
		switch (mode)
		{
			case PLAIN_MODE:
				return new BusyGuard(processor);
			case NOT_IMPLEMENTED_MODE:
				throw new DatabaseException("NotImplemented", "This feature is not yet implemented.");
			default:
				return null;
		}
	}
}
