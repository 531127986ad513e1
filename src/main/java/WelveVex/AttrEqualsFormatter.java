/*
 * Compares an attribute value with a required first argument and returns one of two strings:
 * "true" or "false" by default, or the optional second and third arguments. getDescription returns
 * the markup that documents this call form and its three inputs.
 */
package WelveVex;

public class AttrEqualsFormatter extends AttributeFormatter2 implements ConfigResolver {

    @Override
    public String formatSingle(String val, String[] inValues)
            throws DatabaseException {
        String ifequals = "true";
        String ifnotequals = "false";

        // An empty argument array is rejected because inValues[0] is the value compared against.
        if (inValues.length < 1) {
            throw new DatabaseException(StringUtils2.nameOf(this), "You must set at least one parameter.");
        }
        // The second and third arguments each override one default on their own, so passing only
        // {"x", "yes"} still returns "false" on a mismatch.
        if (inValues.length > 1) {
            ifequals = inValues[1];
        }
        if (inValues.length > 2) {
            ifnotequals = inValues[2];
        }

        // String.equals compares case-sensitively. For example, val "a" with {"a", "yes"} returns
        // "yes", and with {"b", "yes"} returns "false".
        return val.equals(inValues[0]) ? ifequals : ifnotequals;
    }

    @Override
    public String getDescription() {
        return new StringBuilder().append("<rsb:info title='[rss:attr | ").append(StringUtils2.nameOf(this))
                .append("(value[, ifequals][, ifnotequals])]' desc='Compares the attribute value with the first parameter value and returns true (or ifequals) if they are equal and false (or ifnotequals) if they are not.'>")
                .append("<ns prefix=String         name=http://www.vendor.example/formatters/string />")
                .append("<input name='value' desc='The string to compare with the attribute value.' required='true' /><input name='ifequals' desc='The optional value returned if the attribute value equals the value represented by the first parameter.' default= 'true' /><input name='ifnotequals' desc='The optional value returned if the attribute value does not equal the value represented by the first parameter.' default= 'false' /><output desc='The string true/false or equals/notequals as described.'/></rsb:info>")
                .toString();
    }
}
