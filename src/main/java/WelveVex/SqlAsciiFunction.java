package WelveVex;

/**
 * Built in SQL ASCII function.
 */
public class SqlAsciiFunction extends FormatterBase implements ConfigResolver
{
	// Describes the function, its input and its output.
	@Override
	public String describe()
	{
		return "<rsb:info title='ASCII(character_expression)' desc='Returns the ASCII code value of the left-most character of the character expression.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' req='true' /><output desc='The ASCII code value of the left-most character of the character expression.' xs:type='int'/></rsb:info>";
	}

	// Returns the code of the first character, or "0" when there is none.
	@Override
	public String format3(String[] arg)
		throws DatabaseException
	{
		// Empty array, null and empty string all fall through to "0", so callers cannot tell a
		// missing argument from a NUL character.
		if ((arg.length > 0) && (arg[0] != null) && (arg[0].length() > 0))
		{
			char c = arg[0].charAt(0);
			// This is the UTF-16 code unit, not a byte; "é" gives 233 and a surrogate pair yields
			// only its high half.
			int rv = (int) c;
			return (rv + "");
		}
		return "0";
	}
}
