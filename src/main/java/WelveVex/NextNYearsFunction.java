/*
 * Supplies the NEXT_N_YEARS range bounds as DATETIME values formatted by the owner's writer, each
 * at midnight on the first of January.
 */
package WelveVex;

class NextNYearsFunction extends DateRangeFunction {
    public NextNYearsFunction(Connection2 connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return "NEXT_N_YEARS";
    }

    @Override
    public ValueExpression getValueType() {
        DateTimeValue nextYear = new DateTimeValue();
        nextYear.addYears(1);

        DateTimeValue value = new DateTimeValue(nextYear.getYear(), 1, 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(value));
    }

    @Override
    public ValueExpression getDefaultType() {
        DateTimeValue nextYear = new DateTimeValue();
        // The default bound moves 1 + index years ahead, so index 0 gives the start of next year
        // and index 2 the start of the year three ahead.
        nextYear.addYears(1 + this.index);

        DateTimeValue value = new DateTimeValue(nextYear.getYear(), 1, 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(value));

    }
}
