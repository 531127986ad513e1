package WelveVex;

/**
 * THIS_MONTH function: from the first of the current month up to the first of the next one.
 */
class ThisMonthRange extends FunctionBase4 {

    public ThisMonthRange(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "THIS_MONTH";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue d = new DateTimeValue();
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue d = new DateTimeValue();
        d.addMonths(1);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
