/*
 * Returns the tangent of its first argument read as a double, or null for a null argument, with
 * the result passed through finiteOrNull.
 */
package WelveVex;

public class TanFunction extends BaseFunction {

	public TanFunction() {
		super("TAN", 8, 1, 1);
	}

    @Override
    public Object invoke(FunctionCallContext connection, Object[] arguments) throws Exception {
	    checkArgumentCount(arguments);
		if (isNullValue(arguments[0]))
			return null;
		else
			return finiteOrNull(Math.tan(BaseObject.asDouble(arguments[0], 0.0)));
	}
}
