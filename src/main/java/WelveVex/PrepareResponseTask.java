package WelveVex;

/**
 * Answers COM_STMT_PREPARE: the prepare OK packet with the statement id and the column and
 * parameter counts, then a definition for each parameter and an EOF, then a definition for each
 * column and an EOF; a list that is empty is sent with no EOF.
 */
final class PrepareResponseTask extends ResponseTask {

  private final PrepareResult statement;

  public PrepareResponseTask(Channel clock, PrepareResult statement) {
    super(clock);
    this.statement = statement;
  }

  @Override
  public void execute() throws RuntimeException {
    byte[] bytes;
    try {
      bytes = MysqlPacketCodec.prepareOkPacket(clock, statement.statementId, statement.columns, statement.parameters,
          clock.getStringCharset());
    } catch (Exception e) {
      throw new RuntimeException(ErrorCodeException.messageOf(e), e);
    }
    clock.getOutput().write(bytes, 0, bytes.length);
  }

  @Override
  public long getRowCount() {
    return -1;
  }
}
