package WelveVex;

final class QueryNodeFactory extends AbstractMysqlCommand
{
	public QueryNodeFactory(Channel channel, Logger2 logger)
	{
		super(channel, logger);
	}
	
	@Override
	public Response convert(CommandPacket command) throws Exception
	{
		// Sends command 2 with the decoded argument, using the connection's encoding.
		session.sendCommand(2, 
				   connection.getEncoding(),
				   CommandPacket.decodeArgument(command.getArgument()));
		
		// The response is read through the connection's parser.
		return new SignedPayloadWriter(connection, parser, false);
	}
}
