/*
 * Counts the non-overlapping occurrences of the first argument in the attribute value and returns
 * the count as text. getDescription supplies the formatter's usage metadata.
 */
package WelveVex;

public class CountFormatter extends AttributeFormatter2
    implements Function2
{

    @Override
    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | count(substring)]' desc='Returns the number of occurrences in the attribute value of a substring specified by the first parameter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The substring to search for in the attribute value.' required='true' /><output desc='The number of occurrences of the substring.'/></rsb:info>";
    }


    @Override
    public String formatSingle(String input, String args[])
        throws DatabaseException
    {
        // Having no argument is an error. Arguments after the first are ignored.
        if(args.length < 1)
        {
            throw new DatabaseException(StringUtils2.getFunctionName(this), "You must set at least one parameter.");
        } else
        {
            String substring = args[0];
            int last = 0;
            int res = 0;
            int index;
            // Each match starts the next search just past its end, so "aa" in "aaaa" counts 2, not
            // 3. An empty substring skips the loop and yields 0.
            while(!StringUtils2.isEmpty(substring) && (index = input.indexOf(substring, last)) != -1)
            {
                last = index + substring.length();
                res++;
            }
            return StringUtils2.intToString(res);
        }
    }
}
