/*
 * Declares DAYOFMONTH to the Function base with the values 4, 1 and 1, and hands each invocation
 * unchanged to one DayOfMonthImpl.
 */
package WelveVex;

public class DayOfMonthFunction extends Function {
    private DayOfMonthImpl impl;

    public DayOfMonthFunction() {
        super("DAYOFMONTH",
                4,
                1,
                1);

        impl = new DayOfMonthImpl();
    }

    public Object invoke(FunctionCallContext context, Object[] arr) throws Exception {
        return impl.invoke(context, arr);
    }
}
