/*
 * Combines the attribute value, as a parent path, with a child path. An absolute child wins, a
 * parent starting with "~" is resolved segment by segment here, and any other parent goes to
 * StringUtils2.combinePath.
 */
package WelveVex;

public class PathCombineFunction extends FunctionBase3 implements Function2 {

    @Override
    public String getDocumentation() {
        return "<rsb:info title='[rss:attr | pathcombine(path)]' desc='Combines two path strings.'>" +
                "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
                "<input name='path' desc='The path to be combined with the path represented by the attribute value.' required='true'/>" +
                "<output desc='The combined path.' />" +
                "</rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] args) throws DatabaseException {
        if (args.length < 1) {
            throw new DatabaseException(StringUtils2.getClassName(this), "You must set one parameter.");
        }
        String parentPath = value;
        String childPath = args[0];
        if (childPath.startsWith("/")) {
            return childPath;
        }
        String result;
        if (parentPath.startsWith("~")) {
            // Trailing slashes are removed first so each segment is joined with exactly one "/".
            // For example, parent "~/a/b/" and child "../c" give "~/a/b", then "~/a", then
            // "~/a/c".
            result = trimTrailing(parentPath, '/');
            String[] parts = childPath.split("/");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("..")) {
                    // A ".." with no segment left to remove is kept in the result.
                    int slash = result.lastIndexOf('/');
                    // With no slash, or with a kept ".." as the last segment, nothing can be
                    // removed: "~" plus ".." gives "~/..", and a second ".." gives "~/../..".
                    if (slash < 0 || result.substring(slash + 1).equals(".."))
                        result += "/..";
                    else
                        result = result.substring(0, slash);
                } else {
                    result += "/" + parts[i];
                }
            }
            // split drops trailing empty strings, so a child ending in "/" loses that slash and it
            // is added back here.
            if (childPath.endsWith("/") && !result.endsWith("/"))
                result += "/";
        } else {
            result = StringUtils2.combinePath(parentPath, childPath);
        }
        return result;
    }

    private String trimTrailing(String s, char ch) {
        String result = s;
        // Walks back from the end while the character matches, so "~//" becomes "~".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (s.charAt(i) == ch) {
                result = result.substring(0, result.length() - 1);
            } else {
                break;
            }
        }
        return result;
    }

}
