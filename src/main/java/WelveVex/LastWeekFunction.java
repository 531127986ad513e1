/*
 * Takes no arguments and returns the date seven days before today, as a DateTimeValue built from
 * only the current year, month and day.
 */
package WelveVex;

public class LastWeekFunction extends BaseFunction {
    public LastWeekFunction() {
        super("LAST_WEEK", 93, 0, 0);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] arguments) throws Exception {
        checkArgumentCount(arguments);
        DateTimeValue now = DateTimeValue.now();
        DateTimeValue date = new DateTimeValue(now.getYear(), now.getMonth(), now.getDay());
        date.addDays(-7);

        return date;
    }
}
