package WelveVex;

/**
 * Takes COM_STMT_SEND_LONG_DATA: the data for a parameter of a prepared statement, which is added
 * to what the parameter got before and used when the statement is executed. The client gets no
 * answer.
 */
final class LongDataCommand extends AbstractMysqlCommand {
  private final ResultSetRegistry registry;

  public LongDataCommand(Channel connection, Logger2 logger, ResultSetRegistry registry) {
    super(connection, logger);
    this.registry = registry;
  }

  @Override
  public Response convert(CommandPacket packet) throws Exception {
    logger.log(3, connection.getConnectionId(),
        CommandPacket.commandName(packet.getCommand()) + " " + packet.getStatementId());
    RoutineInfo info = registry.getResult(packet.getStatementId());
    if (info == null)
      throw new DatabaseException("Connection", MessageCatalog.format("No prepared SQL statement."));
    // The payload is the 2-byte parameter number, low byte first, then the data.
    byte[] payload = packet.getPayload();
    if (payload.length < 2)
      throw new ProtocolException(3, MessageCatalog.format("The long data packet has no parameter number."));
    int parameter = (payload[0] & 0xff) | ((payload[1] & 0xff) << 8);
    if (parameter >= info.results.length)
      throw new DatabaseException("Connection", MessageCatalog.format("The parameter {0} is not in the statement.",
          new Object[]{parameter}));
    byte[] before = (byte[]) info.results[parameter];
    int length = payload.length - 2;
    int start = before == null ? 0 : before.length;
    byte[] data = new byte[start + length];
    if (before != null)
      System.arraycopy(before, 0, data, 0, start);
    System.arraycopy(payload, 2, data, start, length);
    info.results[parameter] = data;
    // Nothing is sent back.
    return new ByteArrayFlusher(null, connection.getOutput());
  }
}
