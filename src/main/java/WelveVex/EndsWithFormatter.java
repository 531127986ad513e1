/*
 * An attribute formatter that tests whether the value ends with the first parameter and returns
 * one of two strings chosen by the caller, which default to "true" and "false".
 */
package WelveVex;

public class EndsWithFormatter extends AttributeFormatter2 implements Function2 {

    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | endswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute value ends with the specified parameter. Returns true (or iftrue) if the attribute ends with the value and false (or iffalse) if not.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string expected at the end.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value ends with the parameter value.' default= 'true' /><input name='iffalse' desc='The optional value returned if the attribute value does not end with the parameter value.' default= 'false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {
        // The substring is required, so an empty parameter array is rejected with a
        // DatabaseException naming this class.
        if (params.length < 1) {
            throw new DatabaseException(StringUtil2.getClassName(this), "You must set at least one parameter.");
        }
        // The second and third parameters are optional, e.g. params {"x", "yes"} gives trueString
        // "yes" and falseString "false".
        String trueString = params != null && params.length > 1 ? params[1] : "true";
        String falseString = params != null && params.length > 2 ? params[2] : "false";

        // The test uses String.endsWith, so it is case-sensitive, and an empty first parameter
        // always matches and returns the true string.
        return value.endsWith(params[0]) ? trueString : falseString;
    }
}
