/*
 * Upper-cases the first character of an attribute value when it is a letter, leaving the rest as
 * is; null or empty input gives an empty string.
 */
package WelveVex;

public class CapitalizeFormatter extends AttributeFormatter2 implements ConfigResolver {
  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | capitalize()]' desc='Returns the original attribute value with only its first character capitalized.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The attribute value with its first letter capitalized.'/></rsb:info>";
  }

  @Override
  public String formatSingle(String attrValue, String[] parameters) throws DatabaseException {
    if (StringUtil2.isNullOrEmpty(attrValue)) {
      return "";
    }

    char c = attrValue.charAt(0);

    // Non-letters stay, so "9ab" is returned unchanged while "abc" becomes "Abc".
    if (Character.isLetter(c)) {
      c = Character.toUpperCase(c);
    }

    return c + attrValue.substring(1);
  }
}
