package WelveVex;

import java.util.Vector;

/**
 * Dynamic item reached under <code>_settings</code>: the settings of the profile at the context's
 * settings location (see ProfileSettings), read-only. Each read sees the profile as it is then.
 */
class SettingsVariables extends DynamicTempItem
{
    public static final String settingsPrefix = "_settings";

    public String pattern = "*";
    private ScriptRunContext connection;

    public SettingsVariables(ScriptRunContext connection)
    {
        this.connection = connection;
        itemName = settingsPrefix;
    }

    private ProfileSettings profile()
    {
        return new ProfileSettings((connection.config == null) ? null : connection.config.getSettingsUrl());
    }

    @Override
    public Appender derive(String s, boolean flag)
    {
        SettingsVariables settingsVariables = new SettingsVariables(connection);
        settingsVariables.pattern = s;
        return settingsVariables;
    }

    @Override
    public String getProperty(String name, boolean decode) throws DatabaseException
    {
        return profile().getValue(name);
    }

    @Override
    public void setAttribute(String name, String value) throws DatabaseException
    {
        throw new DatabaseException("rsb", "The attribute " + name + " cannot be set.");
    }

    @Override
    public Vector getNames(String s, boolean flag)
    {
        if (s == null)
        {
            s = "*";
        }
        Vector all = profile().getNames();
        Vector names = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            String name = (String) all.elementAt(i);
            if (WildcardMatcher3.matchPattern(name, s) && WildcardMatcher3.matchPattern(name, pattern))
            {
                names.add(name);
            }
        }
        return names;
    }
}
