package WelveVex;

public class MonthNameFunction2 extends FunctionBase3 implements Function2 {
	public MonthNameFunction2() {
	}

	/**
	 * Get help text for function.
	 *
	 * @return Function help syntax.
	 */
	@Override
	public String getHelpText() {
		return "<rsb:info title=\'[rss:attr | " + StringUtil2.nameOf(this)
				+ "()]\' desc=\'Returns the name of the month for the numeric value specified by the attribute value.\'>"
				+ "<ns prefix=\'Date\'           name=http://www.vendor.example/formatters/date />"
				+ "<output desc=\'The name of the month.\' /></rsb:info>";
	}

	/**
	 * Get output value based on single input.
	 *
	 * @param propertyValue The value to format.
	 * @param args          Format string to apply.
	 * @return Formatted output.
	 */
	@Override
	public String formatSingle(String propertyValue, String[] args)
			throws DatabaseException {
		// Month numbers run from 1 to 12; after the decrement they index this table from 0 to 11.
		String[] monthName = new String[] { "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };

		// Input that cannot be parsed falls back to 1, so it yields "January".
		int month = StringUtil2.parseIntOr(propertyValue, 1);

		// Numbers outside 1 to 12 return the input unchanged.
		if ((--month) >= 0 && month < monthName.length) {
			return monthName[month];
		}

		return propertyValue;
	}
}
