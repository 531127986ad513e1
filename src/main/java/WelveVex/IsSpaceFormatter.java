/*
 * Formatter that reports whether a string consists only of whitespace, returning caller-supplied
 * strings for the yes and no cases in place of true and false.
 */
package WelveVex;

public class IsSpaceFormatter extends FunctionBase3 implements Function2
{
  public IsSpaceFormatter()
  {
    super();
  }

  @Override
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | isspace([ifspace][, ifnotspace])]'"+ 
                  " desc='Return true (or ifspace) if there are only white-space characters"+
                  " in the attribute value and there is at least one character, "+
                  "false (or ifnotspace) otherwise.'>"+ 
                  "<ns prefix=String         name=http://www.vendor.example/formatters/string />"+
                  "<input name='ifspace' desc='The optional value returned if the attribute value is a space.' default= 'true' />"+
                  "<input name='ifnotspace' desc='The optional value returned if the attribute value is not a space.' default= 'false' />"+
                  "<output desc='The string true/false or ifspace/ifnotspace as described.'"+
                  "/></rsb:info>";
  }
    
  @Override
  public String format(String val, String[] params) throws DatabaseException
  {
    String[] split = {"true","false"};
    // Only the first two parameters are read; the first replaces true and the second replaces
    // false.
    if (params!=null && params.length>0) split[0] = params[0];
    if (params!=null && params.length>1) split[1] = params[1];
    if (StringUtils2.isNullOrEmpty(val)) return split[1]; 
    for (int j = 0; j < val.length(); j++)
    {
      // Uses Character.isWhitespace, so a space followed by a tab gives the first result. A
      // non-breaking space counts as non-whitespace and gives the second.
      if (!Character.isWhitespace(val.charAt(j)))
        return split[1];
    }
    return split[0];
  }
}
