/*
 * Evaluates a textual expression given as the first parameter and passes the remaining parameters
 * to Expression as arguments. Syntax errors become an EngineException2 whose message can point at
 * the fault. runSelfTests parses sample expressions and prints whether each result string matches.
 */
package WelveVex;

public class CalcFunction implements Function2
{
	@Override
	public String getDescription()
	{
		return "<rsb:info title='[rss:attr | expr(expression[, param1][, param2]...)]' desc='Evaluates the mathematical expression.'>" +
			   "<ns prefix=String         name=http://www.vendor.example/formatters/string />" + 
			   "<input name='expression' desc='The expression.'/>" +
			   "<output desc='The value of the expression.'/>" +
			   "</rsb:info>";
	}

	@Override
	public String evaluate(String[] attrNames, String[] parameters) throws DatabaseException
	{
		// Fewer than one parameter is an error, while a null or empty expression is handed back as
		// given without parsing.
		if (parameters.length < 1)
			throw new DatabaseException(StringUtils2.getFunctionName(this), "You must set one parameter."); 
		
		String expr = parameters[0];
		if (StringUtils2.isNullOrEmpty(expr))
			return expr;
		
		try 
		{
			// args is empty when only the expression is given, so evaluate always gets a non-null
			// array here.
			String[] args = new String[parameters.length - 1];
			if (parameters.length > 1)
				System.arraycopy(parameters, 1, args, 0, parameters.length - 1);
			
			return Expression.parse(expr, 1).evaluate(args);
		}
		catch (CodedException e) 
		{
			String ret = "Invalid expression syntax.";
			if (e.getCode() > 0)
			{
				// Point a caret at the error position below the expression.
				ret += StringUtils2.LINE_BREAK + expr + StringUtils2.LINE_BREAK;
				// The error code is taken as a 1-based position: code 4 gives three spaces, which
				// puts the caret under the fourth character.
				for (int i=0; i<e.getCode()-1; i++) 
					ret += " ";
				
				ret += "^";
			}
			
			throw new EngineException2(ret);
		}
	}
		  
	public static void runSelfTests(String[] args)
	{
		checkCase("12+34+56+78+90", "270");
		checkCase("-15*2+3*(1+2)", "-21");
		checkCase("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
		checkCase("-1--1", "0");
		checkCase("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001");
		checkCase("~1|2&3^4", "-2");
		checkCase("true || true && false", "true");
		checkCase("1>=2 || 3!=4 && 5<=5", "true");
		checkCase("1+2-3* 4/5 >=6<=7", "true");
		checkCase("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
		checkCase("!!!!true+~~~~~2", "-2");
		// Checks that ** binds tighter than *: 3**3 is 27, and times 2 gives 54.
		checkCase("3**3*2", "54");
	}
	
	private static void checkCase(String expExp, String expVal)
	{
		try 
		{
			Expression expr = Expression.parse(expExp);
			String ret = expr.evaluate(null);
			if (ret.equals(expVal))
				System.out.println("Passed...");
			else
				System.out.println("Failed:[calc:" + expExp + ", expected:" + expVal + ", result:" + ret + "]...");
		} 
		catch (CodedException e) 
		{
			System.out.println("Failed:" + StringUtils2.getErrorMessage(e)); 
		}
	}
}
