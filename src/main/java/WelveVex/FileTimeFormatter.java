/*
 * Attribute formatter that treats the attribute value as a file path and returns that file's
 * last-modified time, read with File.lastModified and formatted by DateTimeValue with the "s"
 * pattern.
 */
package WelveVex;

import java.io.File;
import java.util.Date;

public class FileTimeFormatter extends AttributeFormatter2 implements ConfigResolver
{
    public FileTimeFormatter()
    {
    }

    @Override
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | " + StringUtil.getTypeName(this) + "()]' desc='Returns the creation time of the file represented by the attribute value.'>" +
                "<ns prefix=\'Path\'           name=\'http://www.vendor.example/formatters/path\' />" +
                "<output desc='The creation time of a file.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String data, String[] params) throws DatabaseException
    {
        if (StringUtil.isNullOrEmpty(data))
        {
            // Null or empty input yields an empty string instead of a time.
            return "";
        }
        else
        {
            File file = new File(data);
            // File.lastModified returns 0 for a file that does not exist, so such a path formats
            // as the epoch.
            return new DateTimeValue(new Date(file.lastModified())).format("s");
        }
    }
}
