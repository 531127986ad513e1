/*
 * Describes a formatter in the script info markup but refuses to run: getInfo returns the
 * descriptive tag, while format always throws a DatabaseException.
 */
package WelveVex;

public class ColorizeFormatter extends FunctionBase3 implements Function2
{
    public ColorizeFormatter()
    {
    }

    @Override
    public String getInfo()
    {
        StringBuilder sb = new StringBuilder();
        // The title embeds the name that StringUtil2.nameOf reports for this instance, so the text
        // follows that name.
        sb.append("<rsb:info title='[rss:attr | ");
        sb.append(StringUtil2.nameOf(this));
        sb.append("()]' ");
        sb.append("desc='Colorizes RSBScript for easier viewing.'>");
        sb.append("<ns prefix=HTML ");
        sb.append("            name=http://www.rssbus.com/formatters/html />");
        sb.append("<output desc='The colorized HTML string.' /></rsb:info>");
        return sb.toString();
    }

    @Override
    public String format(String value, String[] args) throws DatabaseException
    {
        throw new DatabaseException(StringUtil2.nameOf(this), "This formatter is not supported.");
    }

}
