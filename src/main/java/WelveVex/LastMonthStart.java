/*
 * Produces DATETIME values, formatted by the owner's writer, for midnight on the first day of a
 * month.
 */
package WelveVex;

class LastMonthStart extends FunctionBase4 {
    public LastMonthStart(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "LAST_MONTH";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue start = new DateTimeValue();
        // Steps back one month before the day is forced to 1, so a call made in month M yields the
        // first of month M-1.
        start.addMonths(-1);
        DateTimeValue start2 = new DateTimeValue(start.getYear(), start.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start2));
    }

    @Override
    public ValueExpression getDefaultType() {
        // No shift here: the first day of the current month.
        DateTimeValue start = new DateTimeValue();
        DateTimeValue start2 = new DateTimeValue(start.getYear(), start.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start2));
    }
}
