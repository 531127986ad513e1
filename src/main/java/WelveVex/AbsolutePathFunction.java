package WelveVex;

/**
 * Formatter that returns the absolute path of a path string.
 *
 */
public class AbsolutePathFunction extends AttributeFormatter2 implements ConfigResolver
{
  /**
   * Descriptor text used for the formatter's help.
   */
  @Override
  public String getDescription()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "()]' desc='Returns the absolute path for the specified path string.'>" +
           "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
           "<output desc='The fully qualified location path.'/></rsb:info>";
  }

  @Override
  public String formatSingle(String value, String[] args) throws DatabaseException
  {
    // Null or empty input gives an empty string rather than a resolved path.
    if (StringUtil2.isEmpty(value))
      return "";
    return (StringUtil2.normalizePath(AppDataPaths.resolvePath(value)));
  }
}
