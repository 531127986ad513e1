/*
 * Produces DATETIME values, formatted by the owner's writer, for midnight at the start of a day a
 * fixed number of days after now.
 */
package WelveVex;

class TomorrowStart extends FunctionBase4 {
    public TomorrowStart(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "TOMORROW";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue start = new DateTimeValue();
        start.addDays(1);
        // Zeroing the time fields gives 00:00:00 of the day after today.
        DateTimeValue start2 = new DateTimeValue(start.getYear(), start.getMonth(), start.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start2));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue start = new DateTimeValue();
        // Shifts two days instead of one, giving midnight at the end of tomorrow, which is the
        // start of the day after.
        start.addDays(2);
        DateTimeValue start2 = new DateTimeValue(start.getYear(), start.getMonth(), start.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start2));
    }
}
