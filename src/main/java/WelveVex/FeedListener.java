package WelveVex;

/**
 * Callbacks for the start, end or failure of writing a feed.
 */
public interface FeedListener
{

	public void onStart(ExecutionContext3 ctx , ContentWriter output) throws DatabaseException;

	public void onComplete(ExecutionContext3 ctx , ContentWriter output) throws DatabaseException;

	public void onFailure(ExecutionContext3 ctx , ContentWriter output, DatabaseException ex) throws DatabaseException;

}
