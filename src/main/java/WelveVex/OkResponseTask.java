package WelveVex;

/**
 * Answers a command with an OK packet built from the given context.
 */
final class OkResponseTask extends ResponseTask {

  private final OkPacketInfo context;
  private final boolean moreResults;

  public OkResponseTask(Channel clock, OkPacketInfo context, boolean moreResults) {
    super(clock);
    this.context = context;
    this.moreResults = moreResults;
  }

  @Override
  public void execute() throws RuntimeException {
    byte[] packet = MysqlPacketCodec.okPacket(clock.nextSequenceId(), context.affectedRows, context.lastInsertId,
        context.warnings, context.info, moreResults, clock.getStringCharset());
    clock.getOutput().write(packet, 0, packet.length);
  }

  @Override
  public long getRowCount() {
    // An OK packet sends no rows.
    return -1;
  }
}
