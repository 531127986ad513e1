package WelveVex;

/**
 * THIS_QUARTER function: from the first day of the current quarter up to the first day of the
 * next one.
 */
class ThisQuarterRange extends FunctionBase4 {

    public ThisQuarterRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "THIS_QUARTER";
    }

    @Override
    public ValueExpression getValueType() {
        // E.g. August: (8-1)%3 = 1 month back gives July.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(-1 * ((d.getMonth() - 1) % 3));
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // E.g. August: 3-(8-1)%3 = 2 months ahead gives October.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(3 - (d.getMonth() - 1) % 3);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
