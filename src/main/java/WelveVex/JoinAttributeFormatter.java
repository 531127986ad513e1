/*
 * Formatter that joins all attribute values with a delimiter; describe returns its usage markup.
 */
package WelveVex;

public class JoinAttributeFormatter implements ConfigResolver {
  @Override
  public String describe() {
    return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/><output desc='The concatenated values.'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args, String[] options)
    throws DatabaseException {
    // At least one value is required. The first option, when present, replaces the default comma.
    if (args == null || args.length < 1)
      throw new DatabaseException(StringUtils2.getName(this), "Attribute value is required.");

    String delim = ",";
    if (options != null && options.length > 0)
      delim = options[0];
    // Each value but the last is followed by the delimiter: values a, b, c with option | give
    // a|b|c, and a single value is returned alone.
    String ret = "";
    for (int i = 0; i < args.length; i++)
      ret += args[i] + (i == args.length - 1 ? "" : delim);
    return ret;
  }
}
