/*
 * Implements the ASCII function: it returns the character code of the first character of its
 * single argument, null when that argument is null, and 0 when the string is empty.
 */
package WelveVex;

public class AsciiFunction extends BaseFunction {
    public AsciiFunction() {
        super("ASCII", 4, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext ctx, Object[] values) throws Exception {
        checkArgumentCount(values);
        if (isNullValue(values[0])) {
            return null;
        }
        String s = BaseObject.asString(values[0], "\0");
        // An empty string yields 0 instead of failing on charAt, so for example "" gives 0 and "A"
        // gives 65.
        return s.length() > 0 ? (int) s.charAt(0) : 0;
    }
}
