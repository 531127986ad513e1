/*
 * Date-range function named LAST_QUARTER. getValueType gives the first day of the quarter before
 * the current one, and getDefaultType gives the first day of the current quarter. Both are
 * midnight on day 1 and are formatted by the owner's writer.
 */
package WelveVex;

class LastQuarterRange extends DateRangeFunction
{
    public LastQuarterRange(final SessionContext session) {
        super(session);
    }
    
    @Override
    public String getName() {
        return "LAST_QUARTER";
    }
    
    @Override
    public ValueExpression getValueType() {
        // First day of the previous quarter
        final DateTimeValue d = new DateTimeValue();
        // Moves back to the first month of the previous quarter. For month 5, (5-1)%3+3 = 4, so
        // the date moves back four months to month 1. The start date is then built with day 1,
        // whatever day addMonths leaves.
        d.addMonths(-1 * ((d.getMonth() - 1) % 3 + 3));
        final DateTimeValue start = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start));
    }
    
    @Override
    public ValueExpression getDefaultType() {
        // First day of the current quarter
        final DateTimeValue d = new DateTimeValue();
        // For month 5, (5-1)%3 = 1, so the date moves back one month to month 4. For months 1, 4,
        // 7 and 10 it does not move.
        d.addMonths(-1 * ((d.getMonth() - 1) % 3));
        final DateTimeValue start = new DateTimeValue(d.getYear(), d.getMonth(), 1, 0, 0, 0);
        return new ValueExpression(ValueType.DATETIME, this.owner.getWriter().format(start));
    }
}
