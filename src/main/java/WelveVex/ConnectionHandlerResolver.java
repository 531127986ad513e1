package WelveVex;

public abstract class ConnectionHandlerResolver
{
	/**
	 * Maps a host and protocol to the handler that serves it; the listener receives its connection events.
	 */
	public abstract ConnectionHandler resolve(String host, String protocol, RemotingEventListener listener) throws DatabaseException;

}
