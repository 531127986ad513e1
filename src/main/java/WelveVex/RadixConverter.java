package WelveVex;

/**
 * The toradix formatter: the whole decimal number in the attribute value written in the radix
 * given by the parameter, 2 to 36, with lowercase letters for digits above 9.
 */
public class RadixConverter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | toradix(integer_radix)]' desc='Converts the integer attribute value to a string in the radix specified by the parameter.'>"
			+ "<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
			+ "<input name='radix' desc='The radix of the result, from 2 to 36.' required='true' />"
			+ "<output desc='The attribute value in the given radix.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException {
		if (params.length < 1)
			throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
		int radix = StringUtil2.toInt(params[0], 0);
		if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX)
			throw new DatabaseException(StringUtil2.nameOf(this), "The radix must be between 2 and 36: " + params[0]);
		try {
			return Long.toString(Long.parseLong(value.trim()), radix);
		} catch (NumberFormatException e) {
			throw new DatabaseException(StringUtil2.nameOf(this), "The attribute value is not an integer: " + value);
		}
	}
}
