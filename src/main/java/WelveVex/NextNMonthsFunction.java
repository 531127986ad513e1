package WelveVex;

/**
 * NEXT_N_MONTHS function: from the first of the next month up to the first of the month index
 * months after it.
 */
class NextNMonthsFunction extends FunctionBase4 {

    public NextNMonthsFunction(Connection2 owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return "NEXT_N_MONTHS";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue d = new DateTimeValue();
        d.addMonths(1);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }

    @Override
    public ValueExpression getDefaultType() {
        // With index 3 in May the bound is the first of September.
        DateTimeValue d = new DateTimeValue();
        d.addMonths(1 + index);
        d = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(d));
    }
}
