package WelveVex;

/**
 * Returns true if all the characters in a value are digits.  If ifdigit is present, the return
 * value will be ifdigit if the attribute value is all digits, or "false" (or ifnotdigit)
 * otherwise.
 */
public class IsDigitFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "([ifdigit][, ifnotdigit])]' "
			+ "desc='Returns true (or ifdigit) if all characters in the attribute value are digits and there is at least one character, false (or ifnotdigit) otherwise.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='ifdigit' desc='The optional value returned if the attribute value is all digits.' default= 'true' />"
			+ "<input name='ifnotdigit' desc='The optional value returned if the attribute value is not all digits.' default= 'false' />"
			+ "<output desc='The string true/false or ifdigit/ifnotdigit as described.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String val, String[] args) throws DatabaseException {
		String ifdigit = args != null && args.length > 0 ? args[0] : "true";
		String ifnotdigit = args != null && args.length > 1 ? args[1] : "false";
		// A null or empty value never counts as digits; a sign or a decimal point is no digit.
		if (StringUtil2.isNullOrEmpty(val))
			return ifnotdigit;
		for (int i = 0; i < val.length(); i++) {
			if (!Character.isDigit(val.charAt(i)))
				return ifnotdigit;
		}
		return ifdigit;
	}
}
