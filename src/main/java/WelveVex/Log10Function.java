/*
 * LOG10 function: null for a null argument, otherwise the base-10 logarithm of the numeric
 * argument, passed through finiteOrNull.
 */
package WelveVex;

public class Log10Function extends BaseFunction {

	public Log10Function()
	{
		super("LOG10", 8, 1, 1);
	}

	public Object invoke(FunctionCallContext values2, Object[] args) throws Exception {
		checkArgumentCount(args);
		
		if (isNullValue(args[0]))
			return null;
		
		return finiteOrNull(Math.log10(BaseObject.toDouble(args[0], 1.0)));
	}
}
