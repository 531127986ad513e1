/*
 * Implements FDMONTH: it reads the first argument as a date, with the current date-time as the
 * fallback, and optionally shifts it by a month offset. It returns day 1 of that year and month,
 * so day 20 with offset -1 gives day 1 of the previous month.
 */
package WelveVex;

public class FirstDayOfMonthFunction extends Function {
    public FirstDayOfMonthFunction() {
        super("FDMONTH", 93, 1, 2);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args)
            throws Exception {
        this.checkArgumentCount(args);
        DateTimeValue time = BaseObject.asDateTime(args[0], DateTimeValue.now());
        if (args.length >= 2) {
            int offset = BaseObject.asInt(args[1], 0);
            time.addMonths(offset);
        }
        return new DateTimeValue(time.getYear(), time.getMonth(), 1);
    }
}
