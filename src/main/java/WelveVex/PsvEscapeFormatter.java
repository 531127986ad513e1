/*
 * Formatter that turns an attribute value into a PSV-escaped, single-line string and describes
 * itself through getInfo metadata.
 */
package WelveVex;

public class PsvEscapeFormatter extends AttributeFormatter2 implements ConfigResolver
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | psvescape()]' " +
			"desc='Converts the attribute value to a PSV-escaped, " +
			"single-line string.'>"
			+ "<ns prefix=String" +
			"         name=http://www.vendor.example/formatters/string />" +
			"<output desc='A PSV-escaped version of the attribute value.'/>" +
			"</rsb:info>";
	}

	@Override
	public String formatSingle(String str, String[] parameters) throws DatabaseException
	{
		// Parameters are ignored; StringUtil2.psvEscape does all of the escaping.
		return StringUtil2.psvEscape(str);
	}
}
