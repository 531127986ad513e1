/*
 * Callback contract for reporting errors, errors with a cause, and warnings during script
 * execution.
 */
package WelveVex;

interface ErrorListener2
extends PacketHandler
{
	public void handleError(
		ScriptExecutionContext context)
		throws DatabaseException;
	
	public void handleErrorWithCause(
		ScriptExecutionContext context,
		DatabaseException cause)
		throws DatabaseException;
	
	public void handleWarning(
		ScriptExecutionContext context)
		throws DatabaseException;
}
