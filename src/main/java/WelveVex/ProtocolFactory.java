/*
 * Returns a connection handler for a protocol name, matched without regard to case.
 */
package WelveVex;

// Creates connection handlers for the supported remoting protocols
class ProtocolFactory extends ConnectionHandlerResolver
{
	public static String MYSQL_PROTOCOL = "MYSQL";
	public static String TDS_PROTOCOL = "TDS";

	@Override
	public ConnectionHandler resolve(String url, String protocol, RemotingEventListener listener) throws DatabaseException
	{
		ConnectionHandler ncmHandler = null;
		// Only MYSQL gets a handler: its listener is set and it is opened before the data-source
		// callback is registered. Every other name, TDS included, raises an error.
		if (protocol.equalsIgnoreCase(MYSQL_PROTOCOL))
		{
			ncmHandler = new RemotingConnectionHandler();
			((RemotingConnectionHandler)ncmHandler).setConnectionListener(listener);
			((RemotingConnectionHandler)ncmHandler).open();
			ncmHandler.registerCallback(url, new MySqlRemotingDataSourceFactory());
		}
		else
		{
			throw Messages2.formatError("",
					Messages2.format("The {0} protocol is not supported in this version of {1}.", new Object[] {protocol, protocol + " Remoting JDBC"}), new Object[0]);
		}
		return ncmHandler;
	}
}
