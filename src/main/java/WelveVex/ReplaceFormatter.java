/*
 * Replaces every occurrence of an old string in an attribute value with a new string, optionally
 * decoding the old value from hex first. getInfo returns markup that describes the syntax and
 * inputs, and format does the work on the value and the parameter array.
 */
package WelveVex;

/**
 * Replaces all occurrences of a string in the attribute value. When the third
 * parameter is true, the first parameter is a hex code of the character to
 * replace.
 */
public class ReplaceFormatter extends AttributeFormatter2 implements ConfigResolver
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | replace(oldvalue, newvalue[, ishex])]' desc='Replaces all occurrences of the first parameter in the string represented by the attribute value with the value of the second parameter.'>"
			+ "<ns prefix=String         name=http://formatters.example/formatters/string />"
			+ "<input name='oldvalue' desc='The string to be replaced.' required='true' />"
			+ "<input name='newvalue' desc='The string to replace all occurrences of the first parameter.' required='true' />"
			+ "<input name='ishex' desc='The optional boolean value specifying whether the first parameter is a hex representation of a character to replace. Default is false.' default='false' />"
			+ "<output desc='The attribute value with all occurrences of the first parameter replaced with the value of the second parameter.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String name, String[] parameters)
		throws DatabaseException
	{
		String v = name;
		// Both the old and the new value are read below, so fewer than two parameters is rejected
		// before the value is checked.
		if (parameters.length < 2)
		{
			throw new DatabaseException(
				StringUtils2.nameOf(this) , "You must set at least one parameter.");
		}
		// A null or empty value is returned as is, before any hex parsing happens.
		if (StringUtils2.isNullOrEmpty(v))
			return v;
		// The ishex flag is compared case-insensitively, so "TRUE" also enables decoding.
		if ((parameters.length > 2) && "true".equals(parameters[2].toLowerCase()))
		{
			// The decoded character overwrites the caller's array element, so the caller sees the
			// change.
			parameters[0] = hexToChar(parameters[0]);
		}
		// An empty old value makes the whole result the new value, e.g. "abc" with "" and "x"
		// gives "x".
		if (StringUtils2.isNullOrEmpty(parameters[0]))
			return parameters[1];
		else
			return StringUtils2.replace(v, parameters[0], parameters[1]);
	}

	private String hexToChar(String hex)
	{
		// For example, "41" parses to 65 and becomes a one-character string; input that is not hex
		// throws NumberFormatException.
		int dec = Integer.parseInt(hex, 16);
		return new Character((char) dec).toString();
	}
}
