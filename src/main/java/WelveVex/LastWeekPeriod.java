/*
 * Produces the two LAST_WEEK dates as DATETIME values, formatted by the owner's writer and both
 * cut to midnight.
 */
package WelveVex;

/**
 * Implements the LAST_WEEK function.
 */
class LastWeekPeriod extends FunctionBase4 {
  public LastWeekPeriod(Connection2 owner) {
    super(owner);
  }

  @Override
  public String getName() {
    return "LAST_WEEK";
  }

  @Override
  public ValueExpression getValueType() {
    DateTimeValue d = new DateTimeValue();
    // Goes back seven days past the current week's start; with a day-of-week value of 3 that is 3
    // + 7 = 10 days.
    d.addDays(-1 * (d.getDayOfWeek() + 7));
    // Rebuilding from year, month and day with zero hour, minute and second drops the time of day.
    d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
  }

  @Override
  public ValueExpression getDefaultType() {
    DateTimeValue d = new DateTimeValue();
    // Goes back by the day-of-week value alone, which lands seven days after the date getValueType
    // gives.
    d.addDays(-1 * d.getDayOfWeek());
    d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
    return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
  }
}
