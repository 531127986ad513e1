/*
 * Returns "true" when either the attribute value or the first argument parses as true, and "false"
 * otherwise; a value that fails to parse counts as false instead of raising an error.
 */
package WelveVex;

/**
 * Returns the logical OR of the attribute value and the given parameter.
 */
public class OrFunction extends AttributeFormatter2 implements ConfigResolver {

    
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | or(value)]' " +
                "desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The boolean value to compare by.' required='true' />" +
                "<output desc='The binary OR of the two inputs.'/>" +
                "</rsb:info>";
    }

    @Override
    public String formatSingle(String val, String[] args) throws DatabaseException {
        // An empty argument list is rejected rather than treating the missing side as false.
        if (args.length < 1) {
            throw new DatabaseException(StringUtils2.nameOf(this), "You must provide at least one parameter.");
        }

        // The attribute is checked first, so when it parses as true args[0] is never examined.
        try {
            if (StringUtils2.parseBoolean(val, false))
                return "true";
        } catch (Exception ignored) {

        }

        try {
            if (StringUtils2.parseBoolean(args[0], false))
                return "true";
            return "false";
        } catch (Exception ignored) {

        }

        return "false";
    }
}
