package WelveVex;

/**
 * Implements the getlength() attribute formatter: the number of characters in the attribute
 * value. The extra arguments are ignored.
 */
public class StringLengthFunction extends AttributeFormatter2 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | getlength()]' desc='Returns the number of characters in the string represented by the attribute value.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The length of the attribute value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String attrVal, String[] args) throws DatabaseException {
		return StringUtil2.valueOf(attrVal.length());
	}
}
