package WelveVex;

/**
 * The settings factory of this connector; see SettingsFactory.
 */
public class DefaultSettingsFactory implements SettingsFactory {
}
