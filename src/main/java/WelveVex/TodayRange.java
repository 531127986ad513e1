/*
 * Gives two date-only values, formatted by the owner's writer: getValueType is midnight of the
 * current date and getDefaultType is midnight of the next day.
 */
package WelveVex;

class TodayRange
    extends FunctionBase4 {

    public TodayRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "TODAY";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue today = new DateTimeValue();
        today = new DateTimeValue(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(today));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue today = new DateTimeValue();
        // Adding the day before truncating keeps month and year rollovers inside DateTimeValue,
        // for example the last day of a month turning into the first of the next.
        today.addDays(1);
        today = new DateTimeValue(today.getYear(), today.getMonth(), today.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().formatDateTime(today));
    }
}
