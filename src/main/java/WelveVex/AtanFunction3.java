/*
 * Returns ATN2 of two arguments: null if either is a null value, otherwise Math.atan2(first,
 * second) filtered through finiteOrNull.
 */
package WelveVex;

public class AtanFunction3 extends BaseFunction
{
	public AtanFunction3()
	{
		super("ATN2", 8, 2, 2);
	}

	public java.lang.Object invoke(FunctionCallContext current, java.lang.Object[] args) throws Exception
	{
		checkArgumentCount(args);
		if (isNullValue(args[0]) || isNullValue(args[1]))
			return null;
		else
			return finiteOrNull(Math.atan2(BaseObject.toDouble(args[0], 0.0), BaseObject.toDouble(args[1], 0.0)));
	}
}
