/*
 * Defines THIS_MONTH as the current month's range. getValueType yields midnight on the first of
 * this month and getDefaultType midnight on the first of next month, both written through the
 * owner's writer.
 */
package WelveVex;

class ThisMonthFunction extends DateRangeFunction
{
	public ThisMonthFunction(SessionContext owner)
	{
		super(owner);
	}

	@Override
	public String getName()
	{
		return "THIS_MONTH";
	}
	
	@Override
	public ValueExpression getValueType()
	{
		DateTimeValue dtNow = new DateTimeValue();
		DateTimeValue dtResult = new DateTimeValue(dtNow.getYear(), dtNow.getMonth(), 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, owner.getWriter().write(dtResult));
	}
	
	@Override
	public ValueExpression getDefaultType()
	{
		DateTimeValue dtNow = new DateTimeValue();
		dtNow.addMonths(1);
		DateTimeValue dtResult = new DateTimeValue(dtNow.getYear(), dtNow.getMonth(), 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().write(dtResult));
	}
}
