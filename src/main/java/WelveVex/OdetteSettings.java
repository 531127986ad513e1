package WelveVex;

/**
 * Adds no settings of its own beyond SettingsBase.
 */
public class OdetteSettings extends SettingsBase
{
}
