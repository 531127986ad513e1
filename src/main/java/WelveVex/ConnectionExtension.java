package WelveVex;

/**
 * An extension that a connection loads by class name (table types, provider options, metadata
 * sources...). The connection hands itself to the extension once it is loaded.
 */
public interface ConnectionExtension {
  void setConnection(ConfigSource connection);

  ConfigSource getConnection();
}
