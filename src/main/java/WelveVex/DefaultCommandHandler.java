package WelveVex;

/**
 * Answers the commands no other handler takes: COM_PING, COM_SET_OPTION, COM_DEBUG, COM_REFRESH
 * and COM_RESET_CONNECTION get an OK packet; any other command gets an unknown command error.
 */
final class DefaultCommandHandler extends AbstractMysqlCommand {

  private static final int COM_REFRESH = 7;
  private static final int COM_DEBUG = 13;
  private static final int COM_PING = 14;
  private static final int COM_SET_OPTION = 27;
  private static final int COM_RESET_CONNECTION = 31;

  public DefaultCommandHandler(Channel connection, Logger2 logger) {
    super(connection, logger);
  }

  @Override
  public Response convert(CommandPacket packet) throws Exception {
    String name = CommandPacket.commandName(packet.getCommand());
    logger.log(3, connection.getConnectionId(), name);
    switch (packet.getCommand()) {
      case COM_REFRESH:
      case COM_DEBUG:
      case COM_PING:
      case COM_SET_OPTION:
      case COM_RESET_CONNECTION:
        return new OkResponseTask(connection, okPacket, false);
      default:
        String message = MessageCatalog.format("The command {0} is not supported.", new Object[]{name});
        logger.log(0, connection.getConnectionId(), message);
        return new ErrorResponseTask(connection, SqlErrorCode.UNKNOWN_COMMAND.withDescription(message));
    }
  }
}
