package WelveVex;

/**
 * NEXT_N_QUARTERS function: from the first day of the next quarter up to the first day of the
 * quarter index quarters after it.
 */
class LastNQuartersFunction extends FunctionBase4 {

    public LastNQuartersFunction(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "NEXT_N_QUARTERS";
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
        // Each step of index adds another three months past the start of the next quarter.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(3 - (d.getMonth() - 1) % 3 + 3 * index);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
