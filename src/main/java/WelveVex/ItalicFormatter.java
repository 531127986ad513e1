/*
 * Formatter that wraps a value in HTML i tags; describe returns the info markup that documents it.
 */
package WelveVex;

public class ItalicFormatter
  extends AttributeFormatter2
  implements ConfigResolver
{
  @Override
  public String describe()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<rsb:info title='[rss:attr | ").append(StringUtils2.getTypeName(this)).append("()]' desc='Renders the text represented by the attribute value in italics.'>");
    
    sb.append("<ns prefix=HTML             name=http://www.vendor.example/formatters/html />");
    
    sb.append("<output desc='The text rendered in italic typeface.' /></rsb:info>");
    
    return sb.toString();
  }
  
  @Override
  public String formatSingle(String value, String[] parameters)
    throws DatabaseException
  {
    // value is inserted without escaping and parameters are ignored; a null value becomes
    // <i>null</i>.
    return "<i>" + value + "</i>";
  }
}
