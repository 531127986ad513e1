/*
 * Formatter that strips leading white space from the attribute value. Its getInfo text uses the
 * class's own name as the function title.
 */
package WelveVex;

public class TrimFunction4 extends FunctionBase3 implements Function2
{

	@Override
	public java.lang.String getInfo()
	{
		return "<rsb:info title='[rss:attr | " + StringUtil2.getName(this) + "()]' desc='Trims leading white space from an attribute.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<output desc='The trimmed string.'/>" +
				"</rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] categories)
			throws DatabaseException
	{
		return StringUtil2.trimLeading(value);
	}

}
