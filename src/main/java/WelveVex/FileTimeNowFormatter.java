/*
 * Returns the current date and time, formatted with the "file" pattern of DateTimeValue, and
 * describes itself in script info markup.
 */
package WelveVex;

public class FileTimeNowFormatter extends AttributeFormatter implements Function2
{
    public FileTimeNowFormatter()
    {
    }

    @Override
    public String getInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info title='[rss:attr | ");
        // The title uses the lower-cased name from StringUtil2.nameOf.
        sb.append((StringUtil2.nameOf(this)).toLowerCase());
        sb.append("()]'");
        sb.append(" desc='Returns the date and time for the current system file time.'>");
        sb.append("<ns prefix='Date' ");
        sb.append("          name=http://www.rssbus.com/formatters/date />");
        sb.append("<output desc='Current system file time expressed as a date and time.'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public String format(String value, String[] args) throws DatabaseException
    {
        // The attribute value and arguments are ignored; every call reads the clock afresh.
        return DateTimeValue.now().format("file");
    }
}
