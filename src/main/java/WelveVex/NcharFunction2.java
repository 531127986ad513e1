/*
 * Implements the NCHAR expression function: its one argument is parsed as an integer and returned
 * as a one-character string.
 */
package WelveVex;

public class NcharFunction2 extends FunctionBase implements Function2 {

    @Override
    public String describe() {
        return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as "
                + "defined by the Unicode standard.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255. ' req=true/><output "
                + "desc='The Unicode character corresponding to the specified integer code.'/></rsb:info>";
    }

    @Override
    public String format3(String[] values) throws DatabaseException {
        if (values.length != 1) {
            throw ErrorFactory.formatError(FunctionInfo.nameOf(this),
                    "You must set one parameter.");
        }
        // A null argument yields a string holding the NUL character, not null.
        if (values[0] == null) {
            return "\0";
        }
        int charCode = -1;
        try {
            charCode = Integer.parseInt(values[0]);
        } catch (Exception e) {
            // not a number: charCode stays -1
        }
        // Non-numeric text leaves charCode at -1, so it gives null, as does any code outside 0 to
        // 65535; "65" gives "A".
        if (charCode < 0 || charCode > 65535) {
            return null;
        }
        return (char)charCode + "";
    }
}
