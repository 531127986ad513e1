package WelveVex;

/**
 * A connection the server opens inside itself for one of its own schemas (MYSQL under
 * INFORMATION_SCHEMA): its queries go to the connector set on it, not to a provider connection made
 * from the connection settings.
 */
class EmbeddedConnection extends ProviderConnection {

  private ConnectionFacade connector;

  public EmbeddedConnection(String loaderName) {
    super(loaderName);
  }

  /**
   * The connection that answers the queries; set before the connection is initialized.
   */
  public void setConnector(ConnectionFacade connector) {
    this.connector = connector;
  }

  /**
   * Without a connector the provider connection is made as for any connection.
   */
  @Override
  public ConnectionFacade createConnection(DispatchMode mode) throws Exception {
    if (this.connector != null) {
      return this.connector;
    }
    return super.createConnection(mode);
  }

  /**
   * Opens the connection with the properties set on it.
   */
  public void initialize() throws Exception {
    open();
  }
}
