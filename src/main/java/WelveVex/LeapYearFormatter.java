/*
 * Formatter that maps a year value to one of two strings depending on whether
 * DateTimeValue.isLeapYear holds for it, and supplies usage text as its description.
 */
package WelveVex;

public class LeapYearFormatter extends AttributeFormatter2 implements ConfigResolver {

	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil2.getFormatterName(this) + "([ifleap][, ifnotleap])]' "
				+ "desc='Returns true (or ifleap) if the 4-digit year represented by the attribute value is a leap year, "
				+ "false (or ifnotleap) otherwise.'>"
				+ "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />"
				+ "<input name='ifleap'    desc='The optional value returned if the attribute value is a leap year.' default='true'  />"
				+ "<input name='ifnotleap' desc='The optional value returned if the attribute value is not "
				+ "a leap year.' default='false' />" + "<output desc='True (or ifleap) if the year is leap. False (or ifnotleap) otherwise.' />"
				+ "</rsb:info>";
	}

	/**
	 * Args[0] replaces the leap result and Args[1] the non-leap result; with one argument, a
	 * non-leap year still gives "false". A blank value returns the non-leap result without any
	 * year test.
	 */
	@Override
	public String formatSingle(String Value, String[] Args) throws DatabaseException {
		String ifLeap = "true";
		String ifNotLeap = "false";
		if ((Args != null) && (Args.length > 0))
			ifLeap = Args[0];
		if ((Args != null) && (Args.length > 1))
			ifNotLeap = Args[1];
		if (StringUtil2.isBlank(Value))
			return ifNotLeap;
		else {
			boolean l = DateTimeValue.isLeapYear(StringUtil2.toInt(Value, 1));
			if (l)
				return ifLeap;
			else
				return ifNotLeap;
		}
	}
}
