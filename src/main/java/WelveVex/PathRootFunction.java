/*
 * Formatter that returns the root portion of a path string through StringUtil2.getPathRoot; a null
 * or empty input gives an empty string without calling it. getDocumentation supplies its
 * descriptor markup.
 */
package WelveVex;

public class PathRootFunction extends AttributeFormatter2 implements Function2 {
    @Override
    public String getDocumentation() {
        // @formatter:off
        String sInfo = "<rsb:info title='[rss:attr | " + StringUtil2.nameOf(this) + "()]' desc='Returns the root directory for the specified path string.'>"
                + "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
                + "<output desc='The root directory path.'/></rsb:info>";
        // @formatter:on
        return sInfo;
    }

    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {
        if (StringUtil2.isNullOrEmpty(value)) {
            return "";
        }

        return StringUtil2.getPathRoot(value);
    }
}
