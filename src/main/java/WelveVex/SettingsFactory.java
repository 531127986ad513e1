package WelveVex;

/**
 * Makes the settings of the connections of a connector. ConnectionFactory holds the connector's
 * default one (defaultFactory); the tree calls no member of it.
 */
public interface SettingsFactory {
}
