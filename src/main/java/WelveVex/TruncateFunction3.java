package WelveVex;

/**
 * Formatter that keeps only the first count characters of the value.
 */
public class TruncateFunction3 extends AttributeFormatter2 implements Function2 {
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | truncate(integer_count)]' desc='Truncates the attribute value to the number of characters specified by the parameter.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='count' desc='The number of characters in the resulting string.' required='true' /><output desc='The truncated string.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String str, String[] params) throws DatabaseException {
        if (params.length < 1) {
            throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
        }
        // A count that doesn't parse falls back to 1.
        int count = StringUtil2.parseIntOrDefault(params[0], 1);
        // A negative count, or a string no longer than the count, returns the value unchanged. For
        // example "abcdef" with "3" gives "abc", and with "-1" gives "abcdef".
        return (count < 0 || str.length() <= count) ? str : str.substring(0, count);
    }
}
