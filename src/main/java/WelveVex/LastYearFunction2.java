/*
 * Yields midnight on January 1 of the previous year as the value, and of the current year as the
 * default, both formatted by the owner's writer.
 */
package WelveVex;

class LastYearFunction2 extends FunctionBase4 {

    public LastYearFunction2(Connection2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_YEAR";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue date = new DateTimeValue();

        // Subtracting one year first, e.g. from year Y to Y-1, and then keeping only the year
        // drops month, day and time.
        date.addYears(-1);

        DateTimeValue date2 = new DateTimeValue(date.getYear(), 1, 1, 0, 0, 0);

        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(date2));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue date = new DateTimeValue();

        DateTimeValue date2 = new DateTimeValue(date.getYear(), 1, 1, 0, 0, 0);

        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(date2));
    }

}
