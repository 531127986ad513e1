/*
 * The toupper() attribute formatter. formatSingle ignores args and returns StringUtils2.toUpper of
 * the attribute value, and getDescription supplies the rsb:info metadata.
 */
package WelveVex;

public class UpperCaseFunction extends AttributeFormatter2 implements Function2 {

	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | toupper()]' desc='Returns the string represented by the attribute value with all characters converted to uppercase.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='An uppercase version of the attribute value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String attrVal, String[] args) throws DatabaseException {
		return StringUtils2.toUpper(attrVal);
	}
}
