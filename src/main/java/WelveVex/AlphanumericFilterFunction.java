/*
 * Formatter that cuts a string down to its ASCII letters and digits; describe returns the info
 * block for the function under the name StringUtil2 gives it.
 */
package WelveVex;

public class AlphanumericFilterFunction extends AttributeFormatter2 implements ConfigResolver
{
	@Override
	public String describe()
	{
      return
						 new StringBuilder()
										   .append("<rsb:info title='[rss:attr | ")
										   .append(StringUtil2.functionName(this))
										   .append("()]' desc='Returns only the alphanumeric characters in a string.'>")
										   .append("<ns prefix=String         name=http://www.formatter-ns.example/formatters/string />")
										   .append("<output desc='An alphanumeric string.'/>")
										   .append("</rsb:info>").toString();
	}

	@Override
	public String formatSingle(String input, String[] args) throws DatabaseException
	{
		String destination = "";

		char[] chars = input.toCharArray();
		// Only a-z, A-Z and 0-9 are kept, so "a-b_1é" yields "ab1", and an empty input yields an
		// empty string.
		for (int i = 0; i < chars.length; i++)
		{
			char ch = chars[i];
			// is alphanumeric
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
				destination += ch;
		}

		return destination;
	}
}
