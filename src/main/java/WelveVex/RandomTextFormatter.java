/*
 * Formatter that returns a string of random characters whose length is set by its optional single
 * parameter.
 */
package WelveVex;

public class RandomTextFormatter extends AttributeFormatter implements Function2
{
	public RandomTextFormatter() 
	{ 
		super(); 
	}
		
	@Override
	public String getDescription()
	{
		return "<rsb:info title='[ rss:attr | randomtext([integer_count])]' desc='Returns random text for the specified amount of characters.'>"+ 
						"<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />"+ 
						"<input name='count' desc='The optional number of characters to return. The default is 8.' default='8'/>"+
						"<output desc='The random text.'/></rsb:info>";
	}	

    @Override
    public String format(String rawValue, String[] parameters) throws DatabaseException
    {
      int length = 8;
      // The count is read only when exactly one parameter is given, and any exception while
      // parsing keeps 8. A zero or negative count yields an empty string.
      if (parameters.length == 1)
      {
        try 
        { 
        	length = StringUtils2.parseIntOrDefault(parameters[0], 8); 
        } 
        catch (Exception e) {}
      }
            
      String result = "";
	  for (int j = 0; j < length; j++)
      {
        // Even positions take a character offset from 0, odd multiples of 3 an offset from A, and
        // other odd positions an offset from a. For the default length of 8 the pattern is digit,
        // lower, digit, upper, digit, lower, digit, lower.
        if (j % 2 == 0)
          result += (char) (0x30 + StringUtils2.randomInt(10));
        else if (j % 3 == 0)
          result += (char) (0x41 + StringUtils2.randomInt(26));
        else
          result += (char) (0x61 + StringUtils2.randomInt(26));
      }
      
      return result;
    }  
}
