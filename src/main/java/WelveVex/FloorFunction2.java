/*
 * Implements FLOOR for a single argument: a null input gives null; any other value is read as a
 * double, rounded down, and returned as an int.
 */
package WelveVex;

public class FloorFunction2 extends BaseFunction
{
	public FloorFunction2()
	{
		super("FLOOR", 4, 1, 1);
	}

	@Override
	public Object invoke(FunctionCallContext cc, Object[] arguments) throws Exception
	{
		checkArgumentCount(arguments);

		if (isNullValue(arguments[0]))
			return null;

		double d = registry.toDouble(arguments[0], 0d);

		// Math.floor rounds toward negative infinity, so -2.5 becomes -3.0, not -2.0, before the
		// int conversion.
		return registry.toInt(Double.valueOf(Math.floor(d)), 0);
	}

}
