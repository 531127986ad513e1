/*
 * Implements STARTSWITH ignoring case. After the argument count check, a null in either argument
 * gives 0; otherwise the result is 1 when the upper-cased first string begins with the upper-cased
 * second.
 */
package WelveVex;

public class StartsWithFunction extends Function
{
	public StartsWithFunction()
	{
		super("STARTSWITH", 4, 2, 2);
	}

    @Override
    public Object invoke(FunctionCallContext context, Object[] tokens) throws Exception
    {
    	checkArgumentCount(tokens);

		// Check for NULLs
		if (isNullValue(tokens[0]) || isNullValue(tokens[1]))
			return (0);

    	// Return whether A STARTS WITH B
    	return (registry.asString(tokens[0], "").toUpperCase().startsWith
    		(registry.asString(tokens[1], "").toUpperCase()) ? 1 : 0);
    }
}
