package WelveVex;

/**
 * What an OK packet tells the client: the rows a statement changed, the last insert id, the
 * warning count and an info text.
 */
final class OkPacketInfo {
  public final long affectedRows;
  public final long lastInsertId;
  public final int warnings;
  public final String info;

  public OkPacketInfo(long affectedRows, long lastInsertId, int warnings, String info) {
    this.affectedRows = affectedRows;
    this.lastInsertId = lastInsertId;
    this.warnings = warnings;
    this.info = info;
  }
}
