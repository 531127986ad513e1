/*
 * Implements NEXT_MONTH. It returns the first day of a later month at 00:00:00 as DATETIME text,
 * formatted by the owner's writer.
 */
package WelveVex;

class NextMonthFunction extends FunctionBase4{
	public NextMonthFunction(Connection2 owner){
		super(owner);
	}
	
	@Override
	public String getName(){
		return "NEXT_MONTH";
	}
	
	@Override
	public ValueExpression getValueType(){
		DateTimeValue dto = new DateTimeValue();
		dto.addMonths(1);
		// Rebuilding with day 1 and zero time drops the day of month. A value on 15 April becomes
		// 1 April 00:00:00.
		dto = new DateTimeValue(dto.getYear(), dto.getMonth(), 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dto));
	}
	
	@Override
	public ValueExpression getDefaultType(){
		DateTimeValue dto = new DateTimeValue();
		// The default is two months ahead instead of one, set to the first of that month the same
		// way.
		dto.addMonths(2);
		dto = new DateTimeValue(dto.getYear(), dto.getMonth(), 1, 0, 0, 0);
		return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dto));
	}
}
