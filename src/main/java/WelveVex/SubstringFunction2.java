/*
 * Formatter that cuts a substring from an attribute value, using a start index and an optional
 * length taken from its parameters.
 */
package WelveVex;

public class SubstringFunction2 extends AttributeFormatter2
  implements ConfigResolver
{
  public String getDocumentation()
  {
    return "<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' desc='Returns a substring of the attribute value; starts at the index specified by the parameter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='index' desc='The zero-based index at which the substring starts.' required='true' /><input name='length' desc='The optional length of characters from the start index. A substring to the end of the string is returned if length is not specified.'/><output desc='The substring.'/></rsb:info>";
  }

  public String formatSingle(String arg, String[] arg0)
    throws DatabaseException

  {
    if (arg0.length < 1) {
      throw new DatabaseException(StringUtil2.nameOf(this), "You must set one parameter.");
    }

    if (StringUtil2.isEmpty(arg))
    {
      return "";
    }
    int j = StringUtil2.toInt(arg0[0], 0);
    // A negative index clamps to 0, and an index at or past the end returns empty.
    if (j < 0)
    {
      j = 0;
    }
    if (j >= arg.length())
    {
      return "";
    }
    int k = -1;
    if (arg0.length > 1) {
      k = StringUtil2.toInt(arg0[1], -1);
    }
    // A length of 0 returns empty, while a missing or negative length reads to the end.
    if (k == 0)
    {
      return "";
    }

    if (k < 0) {
      return arg.substring(j);
    }
    // For "abcdef" with index 2 and length 3, this gives "cde"; length 10 from index 4 is capped
    // at the end, giving "ef".
    return arg.substring(j, Math.min(arg.length(), j + k));
  }
}
