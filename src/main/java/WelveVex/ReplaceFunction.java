/*
 * Implements the REPLACE expression function by handing the source string, pattern and replacement
 * to one ReplaceFormatter shared by all instances.
 */
package WelveVex;

public class ReplaceFunction extends FunctionBase implements Function2 {
    private static final ReplaceFormatter replacer = new ReplaceFormatter();

    @Override
    public String describe() {
        return "<rsb:info title='REPLACE"
                + "(string_expression, string_pattern, string_replacement)' "
                + "desc='Replaces all occurrences of a string with another string.'>"
                + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                "<input name='string_expression' desc='The string expression to be searched. Can be a character or binary data type.' req='true' />" +
                "<input name='string_pattern' desc='The substring to be found. Cannot be an empty string.' req='true'/>" +
                "<input name='string_replacement' desc='The replacement string.' req='true'/>" +
                "<output desc='The new string.'/></rsb:info>";
    }

    @Override
    public String format3(String[] values) throws DatabaseException {
        // A missing array or any count other than three throws, while a null element inside the
        // array does not.
        if (values == null || values.length != 3) {
            throw ErrorFactory.formatError(FunctionInfo.nameOf(this), "You must set three parameters.");
        }
        // Any null argument makes the whole result null, so the formatter never receives a null.
        if (values[0] == null || values[1] == null || values[2] == null) {
            return null;
        }
        // The formatter gets the pattern and the replacement as its argument array, in that order.
        return replacer.formatSingle(values[0], new String[]{values[1], values[2]});
    }

}
