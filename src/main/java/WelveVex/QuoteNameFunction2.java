/*
 * Wraps a string in delimiters. The opening delimiter is '[' when the closing one is ']', and is
 * otherwise the same character, and every closing delimiter inside the string is doubled. One or
 * two arguments are accepted; a null, empty or over-128-character string yields null.
 */
package WelveVex;

/**
 * Returns a string with a valid SQL Server delimiter added to make
 * the input string a valid SQL Server delimited identifier.
 */
public class QuoteNameFunction2 extends FormatterBase implements Function2
{
    @Override
    public String getDescription()
    {
        return "<rsb:info title='QUOTENAME(character_string [, quote_character])' desc='Returns a valid SQL Server-delimited identifier by adding the necessary delimiters to the specified Unicode string.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='character_string' desc='The string of Unicode character data. The string is limited to 128 characters. Inputs greater than 128 characters return null.' req='true' /><input name='quote_character' desc='The optional single character to be used as the delimiter. Can be a single quotation mark, a left or right bracket, or a double quotation mark. If quote_character is not specified brackets are used.' /><output desc='The quoted string.'/></rsb:info>";
    }

    /**
     * The argument count is checked before the content, so three arguments fail even when the
     * first is null.
     */
    @Override
    public String format3(String[] args) throws DatabaseException
    {
        if (args.length < 1)
            throw ErrorFactory.formatError(StringUtils2.nameOf(this),
                    "At least one parameter is required.", new Object[0]);
        if (args.length > 2)
        	throw ErrorFactory.formatError(StringUtils2.nameOf(this),
                    "You must set two parameters.", new Object[0]);
        if (args[0] == null || args[0].length() <= 0 || args[0].length() > 128)
            return null;
        String str = args[0];
        char delim;
        // Only the first character of the second argument counts; a missing or empty one means
        // brackets, and '[' is treated as ']'.
        if (args.length > 1 && args[1] != null && args[1].length() > 0)
            delim = args[1].charAt(0);
        else
            delim = ']';
        if (delim == '[')
            delim = ']';
        
        StringBuffer sb = new StringBuffer();

        if (delim == ']')
            sb.append('[');
        else
            sb.append(delim);
        // Example: a]b with brackets gives [a]]b], and it's with a single quote gives 'it''s'.
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            if (ch == delim)
            {            
                sb.append(ch).append(ch);
            }
            else
                sb.append(ch);
        }
        sb.append(delim);

        return sb.toString();
    }
}
