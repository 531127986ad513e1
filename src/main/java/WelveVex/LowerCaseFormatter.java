package WelveVex;

/**
 * Tests whether an attribute value is lower-case and returns one of two caller-chosen strings,
 * defaulting to true and false.
 */
public class LowerCaseFormatter extends FunctionBase3 implements Function2
{
    public LowerCaseFormatter()
    {
    }

    @Override
    public String getInfo()
    {
    	return "<rsb:info title='[rss:attr | islower([iflower][, ifnotlower])]'"
			+ "desc='Returns true (or iflower) if all letters in the attribute value are lowercase "
			+ "and there is at least one character that is a letter, false (or ifnotlower) otherwise.'>"
            + "<ns prefix=String         name=http://www.rssbus.com/formatters/string />"
			+ "<input name='iflower' desc='The optional value returned if the attribute value is lowercase.' default= 'true' />"
			+ "<input name='ifnotlower' desc='The optional value returned if the attribute value is not lowercase.' default= 'false' />"
			+ "<output desc='The string true/false or iflower/ifnotlower as described.'/>"
			+ "</rsb:info>";
    }

    @Override
    public String format(String val, String[] args) throws DatabaseException
    {
    	String iflower = "true";
    	String ifnotlower = "false";
    	
    	// The first argument replaces the lower-case result and the second, if present, the other
    	// result; with one argument the other result stays "false".
    	if (args != null && args.length > 0)
    	{
    		iflower = args[0];
    		if (args.length > 1)
    			ifnotlower = args[1];
    	}
    
    	// Values that StringUtil2.isEmpty accepts give the not-lower result without scanning.
    	if (StringUtil2.isEmpty(val))
    	{
    		return ifnotlower;
    	}

    	// Every letter must be lowercase and at least one letter is needed; digits, spaces and
    	// punctuation are not considered.
    	boolean hasLetter = false;
    	for (int i=0; i<val.length(); i++)
    	{
    		if (!Character.isLetter(val.charAt(i)))
    			continue;
    		hasLetter = true;
    		if (!Character.isLowerCase(val.charAt(i)))
    			return ifnotlower;
    	}
    	// For example "abc1" gives iflower, "aBc" returns at B with ifnotlower, and "123" has no
    	// letter so gives ifnotlower.
    	return hasLetter ? iflower : ifnotlower;
    }
}
