package WelveVex;

/**
 * This is the startswith() formatter. It returns iftrue or iffalse, which default to "true" and
 * "false".
 */
public class StartsWithFormatter extends AttributeFormatter2 implements Function2 {

    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' desc='Determines whether the attribute value starts with the specified parameter. Returns true (or iftrue) if the attribute starts with the value and false (or iffalse) if not.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string expected at the start.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' default= 'true' /><input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' default= 'false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {
        if (params == null || params.length < 1) {
            throw new DatabaseException(StringUtil2.getClassName(this), "You must set at least one parameter.");
        }
        String trueString = params.length > 1 ? params[1] : "true";
        String falseString = params.length > 2 ? params[2] : "false";

        // The match is case-sensitive, as with String.startsWith.
        return value.startsWith(params[0]) ? trueString : falseString;
    }
}
