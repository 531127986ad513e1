/*
 * Decides whether an attribute value is uppercase and returns one of two strings that the caller
 * may override; getHelp gives the usage text and formatSingle does the check.
 */
package WelveVex;

public class IsUpperFormatter
  extends AttributeFormatter2 implements ConfigResolver
{
  @Override
  public String getHelp()
  {
    return "<rsb:info title='[rss:attr | isupper([ifupper][, ifnotupper])]'desc='Returns true (or ifupper) if all letters in the attribute value are uppercase and there is at least one character that is a letter, false (or ifnotupper) otherwise.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='ifupper' desc='The optional value returned if the attribute value is uppercase.' default= 'true' /><input name='ifnotupper' desc='The optional value returned if the attribute value is not uppercase.' default= 'false' /><output desc='The string true/false or ifupper/ifnotupper as described.'/></rsb:info>";
  }

  /**
   * An empty or null value counts as not uppercase. Every letter must pass Character.isUpperCase
   * and at least one letter is needed; digits, spaces and punctuation are not considered.
   */
  @Override
  public String formatSingle(String attrVal, String[] attrArgs)
    throws DatabaseException
  {
    String ifuppercase = "true";
    String ifnotuppercase = "false";

    // Arguments are positional: with attrArgs {"Y"} only the uppercase result changes, so the
    // method returns "Y" or "false".
    if ((attrArgs != null) && (attrArgs.length > 0)) ifuppercase = attrArgs[0];
    if ((attrArgs != null) && (attrArgs.length > 1)) ifnotuppercase = attrArgs[1];

    if (StringUtils2.isNullOrEmpty(attrVal)) return ifnotuppercase;

    boolean hasLetter = false;
    for (int i = 0; i < attrVal.length(); i++) {
      if (!Character.isLetter(attrVal.charAt(i))) continue;
      hasLetter = true;
      // The first letter that is not uppercase ends the scan, so "ABc1" returns the not-uppercase
      // value as soon as it reaches the c.
      if (!Character.isUpperCase(attrVal.charAt(i))) return ifnotuppercase;
    }
    // Reached only when no letter failed; "123" still gives the not-uppercase value because
    // hasLetter stays false.
    return hasLetter ? ifuppercase : ifnotuppercase;
  }
}
