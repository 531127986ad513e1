package WelveVex;

/**
 * An operation that a call resolves its op to (see Utils.resolveUrlResource): a script, a remote
 * feed or a remote operation, run in the caller's context.
 */
public interface OperationDefinition
{
	/**
	 * Runs the operation; the call passes false for readOp.
	 */
	void execute(ExecutionContext3 context, boolean readOp) throws DatabaseException;
}
