/*
 * Attribute formatter that inserts a given string into the attribute value at a given zero-based
 * position.
 */
package WelveVex;

public class InsertStringFormatter extends AttributeFormatter2 implements ConfigResolver
{
    public InsertStringFormatter()
    {
    }

    @Override
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | insert(integer_index, string)]' desc='Inserts the specified string at the specified index.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='index' desc='The zero-based index of the position in the original value where the new string should be inserted.' required='true' /><input name='string' desc='The string to insert into the original value.' required='true' /><output desc='The updated string.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String data, String[] params) throws DatabaseException
    {
        // Both the index and the string are required; any further parameters are ignored.
        if (params.length < 2)
        {
            throw new DatabaseException(StringUtil.getTypeName(this), "Not enough arguments.");
        }
        else
        {
            // The parsed index is clamped to the range 0 to data.length(). For "abc" with string
            // X, an index of 5 becomes 3 and gives "abcX", and -2 becomes 0 and gives "Xabc".
            int index = Math.min(Math.max(StringUtil.parseInt(params[0], 0), 0), data.length());
            String value = params[1];
            return data.substring(0, index) + value + data.substring(index);
        }
    }
}
