package WelveVex;

/**
 * THIS_WEEK function: from the start of the current week up to the start of the next one.
 */
class ThisWeekRange extends FunctionBase4 {

    public ThisWeekRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "THIS_WEEK";
    }

    @Override
    public ValueExpression getValueType() {
        // Back to the day that opens the current week by the engine's day numbering, at midnight.
        DateTimeValue d = new DateTimeValue();
        d.addDays(-1 * d.getDayOfWeek());
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // Start of the next week, the same bound NEXT_WEEK starts from.
        DateTimeValue d = new DateTimeValue();
        d.addDays(7 - d.getDayOfWeek());
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
