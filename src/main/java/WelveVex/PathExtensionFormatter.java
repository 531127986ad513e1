/*
 * Returns the extension of the file named by the attribute value, dot included, or an empty
 * string. The file name is first taken from the path by FileNameFunction.
 */
package WelveVex;

public class PathExtensionFormatter extends AttributeFormatter2 implements ConfigResolver {

    @Override
    public String formatSingle(String val, String[] inValues)
            throws DatabaseException {
        // A null or empty value returns an empty string without calling FileNameFunction.
        if (StringUtils2.isNullOrEmpty(val)){
          return "";
        }
        FileNameFunction fff = new FileNameFunction();
        String name = fff.formatSingle(val, null);
        // 46 is the code of '.', and the last dot wins. For the file name "a.tar.gz" the result is
        // ".gz", and for "README" it is "".
        int ix = name.lastIndexOf(46);
        if (ix < 0)
          return "";
        return name.substring(ix);
    }

    @Override
    public String getDescription() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this)).append("()]' desc='Returns the file extension from the path represented by the attribute value.'>")
         .append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />")
         .append("<output desc=\"The extension of the file; i.e., '.htm'.\"/></rsb:info>").toString();
    }
}
