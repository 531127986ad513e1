/*
 * Builds NEXT_YEAR from a fresh DateTimeValue plus one year, keeping only that year at midnight on
 * January 1. The default does the same with two years, and both results are formatted through the
 * owner's writer.
 */
package WelveVex;

class NextYearFunction extends FunctionBase4 {

	public NextYearFunction(Connection2 owner3) {
		super(owner3);
	}

	@Override
	public String getName() {
		return "NEXT_YEAR";
	}

	@Override
	public ValueExpression getValueType() {
		DateTimeValue date = new DateTimeValue();
		date.addYears(1);
		// Rebuilding from the year alone drops month, day and time, so any moment in year Y
		// becomes Y-01-01 00:00:00.
		date = new DateTimeValue(date.getYear(), 1, 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, owner.getWriter().formatDate(date));
	}

	@Override
	public ValueExpression getDefaultType() {
		DateTimeValue date = new DateTimeValue();
		date.addYears(2);
		date = new DateTimeValue(date.getYear(), 1, 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, owner.getWriter().formatDate(date));
	}

}
