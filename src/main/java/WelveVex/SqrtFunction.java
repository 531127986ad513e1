/*
 * Formatter returning the square root of the value parsed as a double; unparseable input counts as
 * 0.0, and negative input gives NaN from Math.sqrt before formatting.
 */
package WelveVex;

public class SqrtFunction extends FunctionBase3 implements Function2
{
 @Override
 public String getInfo()
 {
  return "<rsb:info title='[rss:attr | " + StringUtils2.nameOf(this) + "()]' desc='Returns the square root of the numeric attribute value.'><ns prefix=Math             name=http://www.rssbus.com/formatters/math /><output desc='The square root of the attribute value.'/></rsb:info>";
 }
 @Override
 public String formatSingle(String input, String[] args) throws DatabaseException
 {
  return StringUtils2.formatDouble(Math.sqrt(StringUtils2.parseDoubleOrDefault(input, 0.0D)));
 }
}
