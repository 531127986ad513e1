/*
 * A formatter that XML-encodes an attribute value; getInfo returns its usage description.
 */
package WelveVex;

public class XmlEncodeFormatter extends AttributeFormatter2 implements ConfigResolver
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | xmlencode([encodesurroundingwhitespace])]' desc='Converts the attribute value to a XML encoded string.'><input name='encodesurroundingwhitespace' desc='The optional boolean value that specifies whether to escape surrounding whitespace. Default is true.' values='true, false' def='true' /><ns prefix=String         name=http://www.vendor.example/formatters/string /><output desc='The result of XML encoding.'/></rsb:info>";
  }
  
  @Override
  public String formatSingle(String text, String[] args) throws DatabaseException
  {
    // Null or empty input gives an empty string; the optional first argument, default true,
    // controls whether surrounding whitespace is escaped.
    if(StringUtils2.isNullOrEmpty(text))
      return "";
    return StringUtils2.xmlEncode(text, args.length > 0 ? StringUtils2.toBoolean(args[0], true) : true);
  }
}
