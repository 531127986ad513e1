/*
 * Implements CURRENT_TIME by reading the clock once and returning either a time-only value or a
 * date-time with a fixed date part, chosen by the UseRSBTime connection setting.
 */
package WelveVex;

public class CurrentTimeFunction extends Function {
    public CurrentTimeFunction() {
        super("CURRENT_TIME", 92, 0, 0);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args)
            throws Exception {
        this.checkArgumentCount(args);
        DateTimeValue value = DateTimeValue.now();
        if (evaluateBooleanArg(ctx.getConnectionConfig(), ConnectorProperty.UseRSBTime, false)) {
            return TimeValue4.of(
                    value.getHour(), value.getMinute(),
                    value.getSecond(), value.getMillisecond());
        }

        // Without UseRSBTime the date is pinned to year 1, month 1, day 1, so only the hour,
        // minute, second and millisecond from now carry information.
        DateTimeValue result = new DateTimeValue(1, 1, 1,
                value.getHour(), value.getMinute(), value.getSecond(), value.getMillisecond());
        result.setWeekOffset(2);
        return result;
    }
}
