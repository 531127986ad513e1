package WelveVex;

/**
 * Compares the attribute value with the first parameter value.
 * Returns true (or notequals) if they are not equal and false (or equals) if they are.
 */
public class NotEqualsFunction extends FunctionBase3
        implements Function2 {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | notequals(value[, notequals][, equals])]' desc='Compares the attribute value " +
                        "with the first parameter value. Returns true (or notequals) if they are not equal and false " +
                        "(or equals) if they are.'><ns prefix=String " +
                        "        name=http://www.formatters.example/formatters/string /><input name='value' " +
                        "desc='The string to compare with the attribute value.' required='true' /><input name='notequals' " +
                        "   desc='The optional value returned if the attribute value does not equal the value represented " +
                        "by the first parameter.' default= 'true' /><input name='equals'" +
                        " desc='The optional value returned if the attribute value equals the value represented by the first " +
                        "parameter.' default= 'false' /><output desc='The string true/false or equals/notequals as described.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] params) throws DatabaseException {
        // The comparison value is required; when it is missing, a DatabaseException is raised.
        if (params.length < 1)
            throw new DatabaseException(StringUtil2.getFunctionName(this), "You must set at least one parameter.");

        // Missing result strings default to "true" and "false"; for example, value "a" with params
        // {"a"} gives "false", and with {"b","yes","no"} gives "yes".
        String notEquals = (params != null && params.length > 1) ? params[1] : "true";
        String equals = (params != null && params.length > 2) ? params[2] : "false";
        // check if value equals to params[0]
        return value.equals(params[0]) ? equals : notEquals;
    }
}
