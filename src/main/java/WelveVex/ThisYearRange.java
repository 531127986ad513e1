/*
 * Supplies the THIS_YEAR date range. getValueType returns midnight on January 1 of the current
 * year, and getDefaultType returns midnight on January 1 of the next year. Both pass through the
 * owner's writer adapt.
 */
package WelveVex;

class ThisYearRange extends FunctionBase4 {
  public ThisYearRange(Connection2 con) {
    super(con);
  }
  
  @Override
  public String getName() { return "THIS_YEAR"; }
  
  @Override
  public ValueExpression getValueType() {
    DateTimeValue now = new DateTimeValue();
    DateTimeValue firstDay = new DateTimeValue(now.getYear(), 1, 1, 0, 0, 0);
    
    return  new ValueExpression(ValueType.DATETIME, owner.getWriter().adapt(firstDay));
  }
  
  @Override
  public ValueExpression getDefaultType() {
    DateTimeValue nextYear = new DateTimeValue();
    // The year is taken after adding one to today. Any date in 2030 therefore gives 2031-01-01
    // 00:00:00.
    nextYear.addYears(1);
    
    DateTimeValue firstDay = new DateTimeValue(nextYear.getYear(), 1, 1, 0, 0, 0);
    
    return  new ValueExpression(ValueType.DATETIME, owner.getWriter().adapt(firstDay));
  }
}
