package WelveVex;

/**
 * NEXT_90_DAYS function: from midnight today up to midnight 90 days ahead, as NEXT_N_DAYS with
 * 90 days.
 */
class Next90DaysFunction extends FunctionBase4 {

    public Next90DaysFunction(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "NEXT_90_DAYS";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue d = new DateTimeValue();
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue d = new DateTimeValue();
        d.addDays(90);
        d = new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
