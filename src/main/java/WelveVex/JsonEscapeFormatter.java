/*
 * Attribute formatter that returns the attribute value escaped by StringUtil.jsonEscape, described
 * by getInfo as a single-line JSON-escaped string.
 */
package WelveVex;

public class JsonEscapeFormatter extends AttributeFormatter2 implements ConfigResolver
{
    public JsonEscapeFormatter()
    {
    }

    @Override
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | jsonescape()]' desc='Converts the attribute value to a JSON-escaped, single-line string.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A JSON-escaped version of the attribute value.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String data, String[] params) throws DatabaseException
    {
        // Parameters are not used; the result depends only on data.
        return StringUtil.jsonEscape(data);
    }
}
