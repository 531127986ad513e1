/*
 * Computes midnight timestamps from today: getValueType gives the start of next week,
 * getDefaultType that date moved index weeks further, both formatted by the owner's writer.
 */
package WelveVex;

/**
 * The class for a custom function that returns the next nth weeks from current date.
 */
class NextNWeeks extends DateRangeFunction {
  public NextNWeeks(SessionContext context) {
    super(context);
  }
  @Override
  public String getName() {
    return "NEXT_N_WEEKS";
  }

  @Override
  public ValueExpression getValueType() {
    DateTimeValue dt = new DateTimeValue();
    dt.addDays(7 - dt.getDayOfWeek());
    dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dt));
  }

  @Override
  public ValueExpression getDefaultType() {
    DateTimeValue dt = new DateTimeValue();
    // With getDayOfWeek 3 and index 2 the date moves 4 + 14 = 18 days ahead before the time is cut
    // to midnight.
    dt.addDays(7 - dt.getDayOfWeek() + 7 * index);
    dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);
    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(dt));
  }
}
