/*
 * Reports facts about the running Java platform, read from system properties and chosen by an
 * optional detail name, with "java" as the answer when no detail is given or the name is not
 * recognised.
 */
package WelveVex;

import java.util.Properties;

public class PlatformFunction extends AttributeFormatter implements ConfigResolver
{
    @Override
    public String getDescription()
    {
        return "<rsb:info title='platform([detail])' desc='Returns various aspects of the current runtime.'><input name='detail' desc='The optional information sought about the platform. " +
        "If detail is not specified, Java or .NET is returned. The allowed values are osname, osversion, version, username.' " +
        "values='osname, osversion, version, username'/><output desc='The platform information.'/></rsb:info>";
    }

    @Override
    public String format(String attributeValue, String[] options) throws DatabaseException
    {
        String ret = "";
            if (options.length < 1)
                return "java";

            String detail = options[0];
            if (Utils.isNullOrEmpty(detail))
                return "java";

            Properties prop = System.getProperties();

            // Lowercasing makes the detail match regardless of case, so "OSName" also selects
            // os.name.
            detail = detail.toLowerCase();
            // Each known detail maps to one system property: version to java.version, osversion to
            // os.version, osname to os.name, username to user.name, and majorversion, which the
            // description does not list, to java.specification.version.
            if (detail.equals("version"))
                ret = prop.getProperty("java.version");
            else
            if (detail.equals("osversion"))
                ret = prop.getProperty("os.version");
            else
            if (detail.equals("osname"))
                ret = prop.getProperty("os.name");
            else
            if (detail.equals("username"))
                ret = prop.getProperty("user.name");
            else
            if (detail.equals("majorversion"))
                ret = prop.getProperty("java.specification.version");
            else
                ret = "java";
        return ret;
    }
}
