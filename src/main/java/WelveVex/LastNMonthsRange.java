package WelveVex;

/**
 * Expression node for LAST_N_MONTHS date range operations.
 *
 * <p>This class represents a SQL function that calculates a date range spanning
 * the last N months, from the first day of the month N months ago to the
 * first day of the current month.</p>
 *
 */
class LastNMonthsRange extends DateRangeFunction
{

    public LastNMonthsRange(SessionContext sql) {
        super(sql);
    }


    @Override
    public String getName() {
        return "LAST_N_MONTHS";
    }

    @Override
    public ValueExpression getValueType() {
        // Calculate date N months ago from current date
        DateTimeValue endDate = new DateTimeValue();
        // Moves back index months from now. For example, in May with index 3, the result is the
        // first of February at 00:00:00.
        endDate.addMonths(-1 * this.index);

        // Return first day of that month
        DateTimeValue firstDay = new DateTimeValue(endDate.getYear(), endDate.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(firstDay));
    }

    @Override
    public ValueExpression getDefaultType() {
        // The upper bound is the first day of the current month, so the current month is not in
        // the range.
        DateTimeValue endDate = new DateTimeValue();

        DateTimeValue firstDay = new DateTimeValue(endDate.getYear(), endDate.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, owner.getWriter().format(firstDay));
    }
}
