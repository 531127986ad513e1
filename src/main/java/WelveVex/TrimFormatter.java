package WelveVex;

/**
 * This is the trimend() formatter: it trims trailing white space from an attribute.
 */
public class TrimFormatter extends AttributeFormatter2 implements Function2
{

	@Override
	public String getInfo()
	{
		// Only trailing white space is trimmed; leading spaces stay.
		return "<rsb:info title='[rss:attr | " + StringUtil2.getName(this) + "()]' desc='Trims trailing white space from an attribute.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<output desc='The trimmed string.'/>" +
				"</rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] categories)
			throws DatabaseException
	{
		return StringUtil2.trimRight(value);
	}

}
