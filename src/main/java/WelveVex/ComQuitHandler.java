package WelveVex;

final class ComQuitHandler extends AbstractMysqlCommand
{
	public ComQuitHandler(Channel channel, Logger2 logger)
	{
		super(channel, logger);
	}
	
	@Override
	public Response convert(CommandPacket command) throws Exception
	{
		// Logs the command at level 2.
		logger.log(2, 
				   connection.getConnectionId(),
				   CommandPacket.commandName(command.getCommand()));
		
		// The answer is a plain OK.
		return new OkResponseTask(connection, okPacket, false);
	}
}
