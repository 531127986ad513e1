/*
 * CONTAINS function returning 1 when the second argument's text occurs in the first and 0
 * otherwise; a null first argument gives 0, a null second one an error.
 */
package WelveVex;

public class ContainsFunction extends Function {
	public ContainsFunction() {
		super("CONTAINS", 4, 1, 3);
	}

	@Override
	public Object invoke(FunctionCallContext context, Object[] parameters) throws Exception {
		checkArgumentCount(parameters);
		if (isNullValue(parameters[0]))
			return Integer.valueOf(0);
		if (isNullValue(parameters[1]))
			throw ErrorFactory4.newError("Function", ErrorFactory4.localize("The parameter is not a valid value."), new Object[0]);
		String str1 = registry.getString(parameters[0], null);
		String str2 = registry.getString(parameters[1], null);
		// An empty search text is found at index 0, so it gives 1.
		int pos = str1.indexOf(str2);
		return ((pos >= 0) ? Integer.valueOf(1) : Integer.valueOf(0));
	}
}
