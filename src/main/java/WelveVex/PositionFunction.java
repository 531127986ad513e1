/*
 * POSITION(needle, text) returns the 1-based index of the first occurrence of needle in text, 0
 * when absent, or null when either argument is null.
 */
package WelveVex;

/**
 * Implementation of POSITION.
 * 
 */
public class PositionFunction extends BaseFunction
{
	/**
	 * Create a new position function
	 */
	public PositionFunction()
	{
		super("POSITION", 4, 2, 2); //$NON-NLS-1$
	}

	/*
	 * @see BaseFunction#invoke(FunctionCallContext, java.lang.Object[])
	 */
	@Override
	public Object invoke(FunctionCallContext request, Object[] argument)
		throws Exception
	{
		checkArgumentCount(argument);
			
		if (isNullValue(argument[0]) || isNullValue(argument[1]))
			return null;
		
		String source = BaseObject.toStringValue(argument[1], (String) null);
		// Example: POSITION('lo', 'hello') gives indexOf 3, plus 1, so 4; no match gives -1 + 1 =
		// 0.
		return Integer.valueOf(source.indexOf(BaseObject.toStringValue(argument[0], (String) null), 0) + 1);
	}

}
