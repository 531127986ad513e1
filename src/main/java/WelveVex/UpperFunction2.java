/*
 * Implements an UPPER formatter function that returns its single argument converted to uppercase.
 */
package WelveVex;

public class UpperFunction2 extends FormatterBase implements Function2
{
	@Override
	public String getInfo() 
	{
		return "<rsb:info"
			+" title='UPPER ( character_expression )'"
			+" desc='Returns the character expression with lowercase character data converted to uppercase.'"
			+">"
			+ "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"
		
			+"<input name='character_expression' desc='The character expression.' required='true' />"
			+"<output desc='The string in uppercase.'/>"
			+"</rsb:info>";
	} 
	
	@Override
	public String evaluate(String[] args) throws DatabaseException
	{
		// Exactly one argument is accepted; passing none or two both throw.
		if (args.length != 1)
			throw ErrorFactory.formatError("upper", "You must set one parameter.");
		
		// A null argument passes through as null instead of failing.
		if (args[0] == null)
			return null;
		
		// toUpperCase uses the default locale; for example, "abc" gives "ABC".
		return args[0].toUpperCase();
		
	}
	
}
