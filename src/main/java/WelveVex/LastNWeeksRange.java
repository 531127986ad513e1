/*
 * Date range function LAST_N_WEEKS; its values are today's date moved back by its day-of-week
 * count and, for the value, by 7 more days per index, set to midnight.
 */
package WelveVex;

class LastNWeeksRange extends DateRangeFunction
{ 
  
  public LastNWeeksRange(SessionContext connection_)
  {
    super(connection_);
  }
  
  @Override
  public String getName()
  { 
    return "LAST_N_WEEKS"; 
  }
  
  @Override
  public ValueExpression getValueType()
  {
    DateTimeValue dateTime = new DateTimeValue();
    // E.g. a day-of-week of 3 and an index of 2 go back 17 days, then the time is dropped to
    // 00:00:00.
    dateTime.addDays(-1 * (dateTime.getDayOfWeek() + 7*index));
    dateTime = new DateTimeValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);

    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dateTime));
  }

  @Override
  public ValueExpression getDefaultType()
  {
    DateTimeValue dateTime = new DateTimeValue();
    // Same as getValueType with an index of 0.
    dateTime.addDays(-1 * (dateTime.getDayOfWeek()));
    dateTime = new DateTimeValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);

    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dateTime));
  }
  
}
