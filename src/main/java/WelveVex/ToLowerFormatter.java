package WelveVex;

/**
 * Implements the tolower() attribute formatter. The extra arguments are ignored.
 */
public class ToLowerFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | tolower()]' desc='Returns the string represented by the attribute value with all characters converted to lowercase.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='A lowercase version of the attribute value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String attrVal, String[] args) throws DatabaseException {
		return StringUtil2.toLower(attrVal);
	}
}
