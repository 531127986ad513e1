package WelveVex;

/**
 * A connector's own connection handed to a database as its settings. Its properties are read by
 * name (getPropertyNames, getProperty) and turned once into the database's settings
 * (BaseDatabase.createConnectionConfig).
 */
public interface ConnectorConnection extends ConfigSource {
}
