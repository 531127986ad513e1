/*
 * Computes base raised to exponent as a double, returning null when either argument is null.
 */
package WelveVex;

/**
 * POWER(base, exponent) function.
 */
public class PowerFunction extends Function {

    /**
     * Constructs the POWER function.
     */
    public PowerFunction() {
        super("POWER", 8, 2, 2);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] inputs) throws Exception {
        // check
        checkArgumentCount(inputs);

        // check for nulls
        if (isNullValue(inputs[0]) || isNullValue(inputs[1])) {
            return null;
        }

        // Inputs are converted with 0.0 as the fallback; POWER(2, 10) gives 1024.0.
        double v1 = registry.toDouble(inputs[0], 0.0);
        double v2 = registry.toDouble(inputs[1], 0.0);
        return Math.pow(v1, v2);
    }
}
