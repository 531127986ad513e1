package WelveVex;

interface ErrorListener2
extends PacketHandler
{
	/**
	 * Error callbacks; they may throw to stop the operation in progress.
	 */
	public void handleError(
		ExecutionContext3 context)
		throws DatabaseException;
	
	public void handleErrorWithCause(
		ExecutionContext3 context,
		DatabaseException cause)
		throws DatabaseException;
	
	public void handleWarning(
		ExecutionContext3 context)
		throws DatabaseException;
}
