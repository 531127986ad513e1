/*
 * Formatter that picks its result by whether the attribute is null: args[0] (or an empty string)
 * when it is, args[1] (or the attribute itself) when it is not.
 */
package WelveVex;

public class DefaultValueFunction
extends AttributeFormatter implements ConfigResolver {
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | def([notexists][, exists])]' desc='Checks for the existence of an attribute and returns the specified parameter value if it does not.'><ns prefix=String         name=http://www.rssbus.com/formatters/string /><input name='notexists'    desc='The optional value to return if the attribute value does not exist.' default=''/><input name='exists' desc='The optional value to return if the original attribute exists. If not specified, the original value of the attribute is returned.'/><output desc='Returns the first parameter if the attribute does not exist, the second parameter if it does.'/></rsb:info>";
    }

    @Override
    public String format(String attrValue, String[] args) throws DatabaseException {
        // fmt is the result when the attribute exists. Example: format("a", {"x"}) returns "a",
        // format("a", {"x","y"}) returns "y", and format(null, {"x","y"}) returns "x".
        String fmt = (args = args).length < 2 ? attrValue : args[1];
        if (attrValue == null) {
            return args.length < 1 ? "" : args[0];
        }
        return fmt;
    }
}
