/*
 * Implements SQUARE: a null first argument gives null, otherwise that argument is converted to
 * double and multiplied by itself.
 */
package WelveVex;

public class SquareFunction extends Function {

    public SquareFunction() {
        super("SQUARE", 8, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args) throws Exception {
        checkArgumentCount(args);
        if (isNullValue(args[0])) {
            return null;
        }

        double x = registry.toDouble(args[0], 0.0);
        // For example, an argument converting to 3.0 returns 9.0.
        return x * x;
    }
}
