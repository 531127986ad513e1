package WelveVex;

/**
 * LAST_N_QUARTERS function: from the first day of the quarter index quarters back up to the
 * first day of the current quarter.
 */
class LastQuartersRange extends FunctionBase4 {

    public LastQuartersRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "LAST_N_QUARTERS";
    }

    @Override
    public ValueExpression getValueType() {
        // E.g. May with index 2: (5-1)%3+6 = 7 months back gives October of the year before.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(-1 * ((d.getMonth() - 1) % 3 + 3 * index));
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // First day of the current quarter, so the current quarter is not in the range.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(-1 * ((d.getMonth() - 1) % 3));
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
