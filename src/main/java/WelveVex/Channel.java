package WelveVex;

import java.nio.charset.Charset;

/**
 * A client connection of the MySQL server once the handshake is done: it tells the charsets of the
 * session, where its packets are written, the user and the default database of the session, and
 * the store of databases and users it works on. It also counts the sequence ids of the packets it
 * sends back for a command.
 */
abstract class Channel extends AbstractSession {

  private byte sequenceId;

  private KeyValueStore2 store;

  protected Channel(String name, String connectionId, AbstractServer server) {
    super(name, connectionId, server);
  }

  /**
   * The charset the client sends its text in.
   */
  public abstract Charset getCharset();

  /**
   * The collation id of the client charset.
   */
  public abstract int getCharsetWidth();

  /**
   * The charset the results are sent in.
   */
  public abstract Charset getStringCharset();

  /**
   * The collation id of the results charset.
   */
  public abstract int getStringCharsetWidth();

  /**
   * Where the packets sent to the client are written.
   */
  public abstract ByteSink getOutput();

  /**
   * The user and the default database of the session.
   */
  public abstract SchemaPair getSession();

  public abstract ScopeConfig getSettings();

  public abstract ConnectionListener getLocator();

  /**
   * Sets the sequence id of the packet the client sent last; the packets sent back count on from it.
   */
  public void setSequence(byte sequenceId) {
    this.sequenceId = sequenceId;
  }

  /**
   * The sequence id of the next packet sent to the client; it wraps after 255.
   */
  public byte nextSequenceId() {
    sequenceId = MysqlPacketHeader.increment(sequenceId);
    return sequenceId;
  }

  /**
   * Sets the store of the databases and users the session works on.
   */
  public void setSettings(KeyValueStore2 store) {
    this.store = store;
  }

  public KeyValueStore2 getStore() {
    return store;
  }

  /**
   * Whether the store holds a database of the given name.
   */
  public boolean hasDatabase(String name) {
    return name != null && store != null && store.getGroup(name) != null;
  }

  /**
   * The name of the default database of the session, or null when none is selected.
   */
  public String getDatabase() {
    SchemaPair session = getSession();
    if (session == null || session.column == null) {
      return null;
    }
    return session.column.getName();
  }

  /**
   * Whether the connection to the client is still open.
   */
  public boolean isOpen() {
    return server.isAccessible(getConnectionId());
  }
}
