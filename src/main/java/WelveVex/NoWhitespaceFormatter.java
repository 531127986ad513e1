package WelveVex;

/**
 * Implements the nowhitespace() attribute formatter: the attribute value with every white-space
 * character removed. The extra arguments are ignored.
 */
public class NoWhitespaceFormatter extends AttributeFormatter2 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | nowhitespace()]' desc='Returns the string represented by the attribute value with all white-space characters removed.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The attribute value without white space.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String attrVal, String[] args) throws DatabaseException {
		StringBuilder sb = new StringBuilder(attrVal.length());
		for (int i = 0; i < attrVal.length(); i++) {
			if (!Character.isWhitespace(attrVal.charAt(i)))
				sb.append(attrVal.charAt(i));
		}
		return sb.toString();
	}
}
