/*
 * Implements NEXT_N_DAYS as two date-time values at midnight, formatted by the owner's writer:
 * getValueType gives the current day and getDefaultType the day index days ahead.
 */
package WelveVex;

class NextNDaysFunction extends FunctionBase4 {
    public NextNDaysFunction(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "NEXT_N_DAYS";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue clock = new DateTimeValue();
        // Rebuilding the value from year, month and day drops the current time of day.
        DateTimeValue date = new DateTimeValue(clock.getYear(), clock.getMonth(), clock.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(date));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue clock = new DateTimeValue();
        // should advance the date by n days, and reset the time to 0:00:00
        clock.addDays(index);
        DateTimeValue date = new DateTimeValue(clock.getYear(), clock.getMonth(), clock.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(date));
    }
}
