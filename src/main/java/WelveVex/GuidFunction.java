/*
 * Formatter that ignores its input string and returns a freshly generated GUID.
 */
package WelveVex;

public class GuidFunction extends AttributeFormatter implements ConfigResolver
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | guid([printslashes])]' desc='Returns a new GUID.  If true is specified as a parameter, the slashes will be included.'><ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc /><input name='printslashes' desc='The optional boolean value specifying whether to include slashes in the new GUID.' default='False'/><output desc='The new GUID.'/></rsb:info>";
  }

  @Override
  public String format(String string, String[] args)
    throws DatabaseException
  {
    boolean dashes = false;

    // Only the first argument is read, with false as the fallback, so a null or empty argument
    // array leaves dashes off.
    if ((args != null) && (args.length > 0)) {
      dashes = StringUtils2.toBoolean(args[0], false);
    }
    String ret = StringUtils2.newGuid();

    // By default every hyphen is stripped; a true first argument keeps them.
    if (!dashes) {
      ret = ret.replaceAll("-", "");
    }

    return ret;
  }
}
