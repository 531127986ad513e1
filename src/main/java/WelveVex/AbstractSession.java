package WelveVex;

/**
 * A client connection of a server, as the server tracks it: the user it is bound to (none while
 * the connection is pending), its connection id, whether it is busy with a packet, and the time of
 * its last activity, which the idle and session timeouts are measured from.
 */
abstract class AbstractSession {
  private final String name;
  private final String connectionId;
  protected final AbstractServer server;
  private volatile ConnectionState state = ConnectionState.Idle;
  private volatile long timestamp = System.currentTimeMillis();

  protected AbstractSession(String name, String connectionId, AbstractServer server) {
    this.name = name;
    this.connectionId = connectionId;
    this.server = server;
  }

  /**
   * The user of the session; null while the connection is not bound to one.
   */
  public String getName() {
    return name;
  }

  public String getConnectionId() {
    return connectionId;
  }

  public ConnectionState getState() {
    return state;
  }

  public void setState(ConnectionState state) {
    this.state = state;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * The text the server reports for the session: the user it is bound to, or an empty text.
   */
  public String getMessage() {
    return name == null ? "" : name;
  }

  /**
   * The store of users and databases the session is served from: the catalog of its server.
   */
  public KeyValueStore2 getValueStore() {
    return server.catalog;
  }

  /**
   * Closes the connection of the session, when it is still open.
   */
  public void release() {
    if (server.isAccessible(connectionId)) {
      server.disconnect(connectionId);
    }
  }
}
