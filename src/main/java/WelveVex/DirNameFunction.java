/*
 * Attribute formatter that returns the directory part of a path value. Empty input gives an empty
 * string, StringUtil2.getParentDirectory is tried first, and the path is cut by hand only if that
 * call throws.
 */
package WelveVex;

public class DirNameFunction extends AttributeFormatter2 implements ConfigResolver {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | " +
      StringUtil2.nameOf(this) +
      "()]' " +
      "desc='Returns the directory name from the path represented by the attribute value.'>" +
      "<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />" +
      "<output desc='The directory name.'/>" +
      "</rsb:info>";
  }

  @Override
  public String formatSingle(String attributeValue, String[] formatInfo) throws DatabaseException {
    if (StringUtil2.isNullOrEmpty(attributeValue)) {
      return "";
    }
    try
    {
      return StringUtil2.getParentDirectory(attributeValue);
    } catch (Exception ignored) {
    }
    // fall back to cutting the path at its last separator
    int separator = Math.max(attributeValue.lastIndexOf("\\"), attributeValue.lastIndexOf("/"));
    // With no separator the whole value is kept; for "a/b\c" the backslash is the later separator,
    // giving "a/b".
    String ret = attributeValue;
    if (separator >= 0) {
      ret = attributeValue.substring(0, separator);
    }

    // A "." or ".." left by the fallback cut becomes an empty string; this check never runs on the
    // getParentDirectory result.
    return (ret.equals("..")) || (ret.equals(".")) ? "" : ret;
  }
}
