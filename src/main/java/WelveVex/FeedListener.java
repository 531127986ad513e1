package WelveVex;

/**
 * Callbacks for the start, end or failure of writing a feed.
 */
public interface FeedListener
{

	public void onStart(ScriptExecutionContext ctx , ContentWriter output) throws DatabaseException;

	public void onComplete(ScriptExecutionContext ctx , ContentWriter output) throws DatabaseException;

	public void onFailure(ScriptExecutionContext ctx , ContentWriter output, DatabaseException ex) throws DatabaseException;

}
