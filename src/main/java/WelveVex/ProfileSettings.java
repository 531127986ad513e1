package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The settings of the profile kept at the settings location: "name=value" lines in the file the
 * location names, or in settings.properties when it names a directory. A location without such a
 * file has no settings, and every value reads as null.
 */
class ProfileSettings
{
    static final String SETTINGS_FILE = "settings.properties";

    private Properties values = new Properties();

    public ProfileSettings(String settingsUrl) {
        if (StringUtils2.isNullOrEmpty(settingsUrl)) {
            return;
        }
        File file = new File(settingsUrl);
        if (file.isDirectory()) {
            file = new File(file, SETTINGS_FILE);
        }
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
        }
        catch (IOException ex) {
            values.clear();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The value of the named setting, or null when the profile has none.
     */
    public String getValue(String name) {
        return (name == null) ? null : values.getProperty(name);
    }

    /**
     * The names of the settings of the profile.
     */
    public Vector getNames() {
        Vector names = new Vector();
        for (Enumeration e = values.propertyNames(); e.hasMoreElements();) {
            names.add(e.nextElement());
        }
        return names;
    }
}
