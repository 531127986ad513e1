/*
 * Defines the ATAN function, which returns null for a null argument and otherwise applies
 * Math.atan to the argument converted to a double, with 0.0 as the conversion default.
 */
package WelveVex;

public class AtanFunction2 extends Function {
    public AtanFunction2() {
        super("ATAN", 8, 1, 1);
    }

    @Override
    public Object invoke(FunctionCallContext context, Object[] args)
            throws Exception {
        checkArgumentCount(args);
        if (isNullValue(args[0])) return null;
        return finiteOrNull(Math.atan(registry.toDouble(args[0], 0.0)));
    }

}
