/*
 * Implements a MASK script function that hides the middle of a string, keeping a given number of
 * leading and trailing characters and replacing each character between them with one mask
 * character; null or blank inputs yield null.
 */
package WelveVex;

public class MaskFunction extends BaseFunction
{

	public MaskFunction()
	{
		super("MASK", 12, 2, 4);
	}
	
	@Override
	public Object invoke(FunctionCallContext fconn, Object[] args) throws Exception
	{
		checkArgumentCount(args);
		if(isNullValue(args[0]) || isNullValue(args[1]))
			return null;
			
		String value = BaseObject.asString(args[0], (String)null);
		if(StringUtil2.isBlank(value))
			return null;
			
		String maskCharacter = BaseObject.asString(args[1], (String)null);
		if(StringUtil2.isBlank(maskCharacter))
			return null;
			
		// The mask must be a single character because it is appended once per masked position.
		if(maskCharacter.length() > 1)
			throw ErrorFactory4.newError("Function", ErrorFactory4.format("The value for mask_character must be a single character"));
		
		int prefix = 0;
		int suffix = 0;
		
		if(args.length > 2)
		{
			prefix = BaseObject.asInt(args[2], 0);
			if(prefix < 0)
				throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must provide a positive number for {0} index.", new Object[]{"start"}));
		}
		
		if(args.length > 3)
		{
			suffix = BaseObject.asInt(args[3], 0);
			if(suffix < 0)
				throw ErrorFactory4.newError("Function", ErrorFactory4.format("You must provide a positive number for {0} index.", new Object[]{"end"}));
		}
		
		// remain counts the masked characters. For example, "1234567890" with start 2 and end 3
		// gives 5 and the result "12*****890".
		int remain = value.length() - suffix - prefix;
		// When the kept ends cover the whole value, nothing is masked and the input comes back
		// unchanged.
		if(remain < 1)
			return value;
			
		StringBuilder result = new StringBuilder(value.substring(0, prefix));
		for(int i=0;i<remain;i++)
		{
			result.append(maskCharacter);
		}
		
		if(suffix > 0)
		{
			result.append(value.substring(value.length() - suffix));
		}
		
		return result.toString();
		
	}
}
