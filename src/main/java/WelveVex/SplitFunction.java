/*
 * Picks one token from a delimited string, counting positive indexes from the right and negative
 * ones from the left. getXmlDescription gives its usage text.
 */
package WelveVex;

public class SplitFunction extends AttributeFormatter2 implements Function2 {
	
  @Override
  public String getXmlDescription ()
  {
    return "<rsb:info title='[rss:attr | rsplit(delimiter, integer_index)]' desc='Splits the string represented by the attribute value into tokens delimited with the first parameter and returns the token at the index specified by the second parameter; counts from the right.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' /><input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' /><output desc='The requested token.'/></rsb:info>";
  }
  
	@Override
	public String formatSingle(String value, String[] params) throws DatabaseException
	{		
	  if (params.length < 2)
	    throw new DatabaseException(StringUtils2.nameOf(this), "You must set two paramters.");
	  
	  // An unparseable index becomes 1, the last token.
	  int index = StringUtils2.toInt(params[1], 1);
    // Index 0 and an empty value both yield an empty string.
    if (index == 0 || StringUtils2.isEmpty(value))
      return "";
    String delim = params[0];
    if (StringUtils2.isEmpty(delim))
      delim = " ";
		String[] parts = StringUtils2.split(value, false, delim);
		int len = parts.length;
		
		int selectedIndex = 0;
		// If the split yields a, b, c: index 1 picks c, index 3 picks a, index -1 picks a and -2
		// picks b; 4 or -4 yield an empty string.
		if (index >= 1 && index <= len)
		  selectedIndex = len - index;
		else if (index < 0 && (len + index) >= 0)
      selectedIndex = -1 - index;
    else
      return "";
    
    return parts[selectedIndex];
	}	
	
}
