/*
 * Implements HOUR: the argument is converted to a date-time and its hour returned, and a null
 * argument returns null.
 */
package WelveVex;

public class HourFunction extends Function {
    public HourFunction() {
        super("HOUR", 4, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] args) throws Exception {
        checkArgumentCount(args);

        if (isNullValue(args[0]))
            return null;

        return converter.toDateTime(args[0], new DateTimeValue()).getHour();
    }
}
