/*
 * Gives two date-only values, each formatted as text by the owner's writer. getValueType is
 * midnight 90 days before the current date, and getDefaultType is midnight of the current date.
 */
package WelveVex;

class Last90DaysRange
    extends FunctionBase4 {

    public Last90DaysRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "LAST_90_DAYS";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue today = new DateTimeValue();
        today.addDays(-90);
        // Rebuilding from year, month and day drops the time of day, so the result is always
        // midnight.
        today = new DateTimeValue(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(today));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue today = new DateTimeValue();
        today = new DateTimeValue(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(today));
    }
}
