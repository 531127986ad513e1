/*
 * Returns the first count characters of its first argument, or null when either argument is null;
 * a negative count raises an error.
 */
package WelveVex;

public class LeftFunction2 extends Function
{
    public LeftFunction2() {
        super("LEFT", 12, 2, 2);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        if (isNullValue(args[0]) || isNullValue(args[1])) {
            return null;
        }
        String arg0S = registry.getString(args[0], (String) null);
        int count = registry.getInt(args[1], 0);
        if (count < 0) {
            throw ErrorFactory4.newError("Function", ErrorFactory4.format("The count value requires a positive number."), new Object[0]);
        }
        // A count past the end returns the whole string: ("abc", 5) gives "abc".
        return arg0S.substring(0, Math.min(arg0S.length(), count));
    }
}
