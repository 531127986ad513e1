package WelveVex;

/**
 * NEXT_QUARTER function: from the first day of the next quarter up to the first day of the one
 * after it.
 */
class NextQuarterFunction extends FunctionBase4 {

    public NextQuarterFunction(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "NEXT_QUARTER";
    }

    @Override
    public ValueExpression getValueType() {
        // E.g. August: 3-(8-1)%3 = 2 months ahead gives October.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(3 - (d.getMonth() - 1) % 3);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // Three months past the value type's month, e.g. August gives January.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(3 - (d.getMonth() - 1) % 3 + 3);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
