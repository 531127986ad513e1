/*
 * Provides the YESTERDAY date function. getValueType gives midnight at the start of the previous
 * day as a DATETIME literal rendered by the owner's writer, while getDefaultType gives midnight of
 * the current day.
 */
package WelveVex;

class YesterdayFunction extends DateRangeFunction {
	public YesterdayFunction(SessionContext info) {
		super(info);
	}

	@Override
	public String getName() {
		return "YESTERDAY";
	}

	@Override
	public ValueExpression getValueType() {
		DateTimeValue now = new DateTimeValue();
		// The day is shifted first and then truncated to midnight, using the year, month and day
		// of the shifted value.
		now.addDays(-1);

		DateTimeValue today = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().toLiteral(today));
	}

	@Override
	public ValueExpression getDefaultType() {
		DateTimeValue now = new DateTimeValue();
		DateTimeValue today = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().toLiteral(today));
	}
}
