package WelveVex;

/**
 * Formatter that rounds an attribute value up to a whole number.
 */
public class CeilingFormatter extends FunctionBase3 implements Function2 {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.simpleName(this) + "()]' desc='Returns the smallest integer greater than or equal to the numeric attribute value.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<output desc='The smallest integer greater than or equal to the specified attribute value.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String attributeValue, String[] args) throws DatabaseException {
		// Text that does not parse as a number is treated as 0, as with floor.
		return StringUtil2.formatNumber(Math.ceil(StringUtil2.parseDoubleOrDefault(attributeValue, 0.0)));
	}
}
