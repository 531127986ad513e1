package WelveVex;

/**
 * Answers a command with an error packet.
 */
final class ErrorResponseTask extends ResponseTask {

  private final SqlErrorCode error;

  public ErrorResponseTask(Channel clock, SqlErrorCode error) {
    super(clock);
    this.error = error;
  }

  @Override
  public void execute() throws RuntimeException {
    byte[] packet = MysqlPacketCodec.errorPacket(clock.nextSequenceId(), error, clock.getStringCharset());
    clock.getOutput().write(packet, 0, packet.length);
  }

  @Override
  public long getRowCount() {
    // An error packet sends no rows.
    return -1;
  }
}
