/*
 * Rounds its first argument up to the nearest whole number after checking the argument count; a
 * null argument yields null.
 */
package WelveVex;

public class CeilingFunction extends BaseFunction {
    public CeilingFunction() {
        super("CEILING", 4, 1, 255);
    }

    @Override
    public Object invoke(FunctionCallContext row, Object[] args) throws Exception {
        checkArgumentCount(args);

        if (isNullValue(args[0])) {
            return null;
        }

        double d0 = registry.toDouble(args[0], 0.0D);
        return registry.wrap(Math.ceil(d0), 0);
    }
}
