package WelveVex;

/**
 * An operation that a call resolves its op to (see Utils.resolveUrlResource): a script, a remote
 * feed or a remote operation, run in the caller's context.
 */
public interface OperationDefinition
{
	/**
	 * Appends a path (with its query string) to the location the operation was made for.
	 */
	void setPath(String path);

	/**
	 * Runs the operation; the call passes false for readOp.
	 */
	void execute(ScriptExecutionContext context, boolean readOp) throws DatabaseException;

	/**
	 * The description of the operation: its inputs and outputs.
	 */
	OperationInfo getInfo(ScriptExecutionContext context) throws DatabaseException;
}
