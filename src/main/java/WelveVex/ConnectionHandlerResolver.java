package WelveVex;

public abstract class ConnectionHandlerResolver
{
	/**
	 * Maps a host, database and table reference to the handler that serves it.
	 */
	public abstract ConnectionHandler resolve(String host, String database, RemotingEventListener table) throws DatabaseException;

}
