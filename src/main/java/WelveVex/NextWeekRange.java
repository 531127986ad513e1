/*
 * Supplies the two datetime values of the NEXT_WEEK function from the current date, formatted as
 * text by the owning connection's writer.
 */
package WelveVex;

/**
 * NEXT_WEEK function
 */
class NextWeekRange extends FunctionBase4 {

    public NextWeekRange(Connection2 connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return "NEXT_WEEK";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue d = new DateTimeValue();
        // Moves ahead by 7 minus the day-of-week value, so a value of 3 adds 4 days, and the next
        // line rebuilds the date at 00:00:00.
        d.addDays(7 - d.getDayOfWeek());
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME,
                owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // start of the week after next
        DateTimeValue d = new DateTimeValue();
        // Uses the same offset as getValueType plus 7 more days, so the result always falls
        // exactly one week later.
        d.addDays(7 - d.getDayOfWeek() + 7);
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME,
                owner.getWriter().format(d));
    }
}
