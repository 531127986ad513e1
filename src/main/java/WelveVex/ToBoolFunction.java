package WelveVex;

/**
 * Formats a boolean value with the given false/true texts.
 */
public class ToBoolFunction extends AttributeFormatter2 implements Function2 {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | tobool([outputformat])]'"
            + " desc='Returns the boolean as a string specified by the parameter outputformat.'>"
            + "<input name='outputformat' desc='The output format specifier. <false value>,<true value> . e.g. yes,no<output desc='The"
            + " boolean value of the attribute formatted as specified.'/></rsb:info>";
    }

    /**
     * The format is "<false>,<true>", defaulting to "false,true". Input that cannot be read as a
     * boolean falls back to false. Fewer than two parts raises an error, extra parts are ignored,
     * and the chosen value is trimmed. For example, format "no, yes" with true input gives "yes".
     * Every error surfaces as a DatabaseException.
     */
    @Override
    public String formatSingle(String inputString, String[] properties) throws DatabaseException {

        try {
            String outputformat = null;

            if (properties != null && properties.length > 0) {
                outputformat = properties[0];
            } else {
                outputformat = "false,true";
            }

            boolean b = StringUtils2.toBoolean(inputString, false);

            String[] outputs = outputformat.split(",");
            if (outputs.length < 2) {
                throw new DatabaseException(StringUtils2.className(this),
                    "The outputformat argument of tobool must be a comma separated string of <false value>,<true value>");
            }
            if (b)
                return outputs[1].trim();
            return outputs[0].trim();
        } catch (Exception e) {
            throw new DatabaseException(StringUtils2.className(this),
                StringUtils2.getMessage(e));
        }
    }
}
