package WelveVex;

/**
 * Takes COM_STMT_CLOSE: the prepared statement is logged and dropped. The client gets no answer.
 */
final class ComStmtCloseHandler extends AbstractMysqlCommand {
  private final ResultSetRegistry registry;

  public ComStmtCloseHandler(Channel connection, Logger2 logger, ResultSetRegistry registry) {
    super(connection, logger);
    this.registry = registry;
  }

  @Override
  public Response convert(CommandPacket packet) throws Exception {
    logger.log(3, connection.getConnectionId(),
        CommandPacket.commandName(packet.getCommand()) + " " + packet.getStatementId());
    registry.removeResult(packet.getStatementId());
    // Nothing is sent back.
    return new ByteArrayFlusher(null, connection.getOutput());
  }
}
