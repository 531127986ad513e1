package WelveVex;

/**
 * Formatter for the "CHAR" function
 */

public class CharFunction2 extends FormatterBase implements ConfigResolver {

    @Override
    public String getHelp() {
        return "<rsb:info title='CHAR(integer_expression)' desc='Converts the integer ASCII code to the corresponding character.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255.' req=true /><output desc='The character corresponding to the specified ASCII code. A value of null is returned if the integer is not in the range from 0 to 255.'/></rsb:info>";
    }

    @Override
    public String format3(String[] param1) throws DatabaseException {

        if (param1.length != 1)
            throw new DatabaseException("CHAR", ErrorFactory.format("You must set one parameter."));

        // A null argument gives a string holding the NUL character, not null.
        if (param1[0] == null)
            return "\0";

        // Stays -1 when parsing fails, so text such as "abc" fails the range check and returns
        // null.
        int idx = -1;

        try {
            idx = Integer.parseInt(param1[0]);
        } catch (Exception err) {
        }

        // For example, "65" returns "A" and "256" returns null.
        if (idx < 0 || idx > 0xFF)
            return null;

        return "" + ((char) idx);

    }

}
